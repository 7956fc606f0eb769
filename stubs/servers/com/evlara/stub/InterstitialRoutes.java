package com.evlara.stub;

import com.evlara.android.AdConstants;
import com.evlara.android.BaseConfig;
import com.evlara.android.ConfigKeys;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the ad server's config answer (ConfigKeys.CONFIG_PATH) and provider data answer
 * (ConfigKeys.PROVIDER_PATH), which every ad kind asks, and for the interstitial's template page.
 * Both answers are computed from the request and the inventory's slots (stubs/ad-inventory.json):
 *
 *   "slots": { "<slot id>": { "code": 0, "adType": 0, "concurrent": 0, "displayFlag": 1,
 *       "orientation": 0, "eparam": "3", "wait": 1, "providers": [ { "name": "evlara", "class": "<adapter>",
 *       "priority": 1, "code": 0, "api": 0, "extras": { "<key>": "<value>" },
 *       "ads": [ { "id", "name", "description", "action", "image", "width", "height", "click" } ] } ] } }
 *
 * A slot's non-zero code refuses the slot (X-Evlara-Code; an unknown slot gets 404); a provider's
 * refuses its data. The request's "extra" names the one provider asked for. X-Evlara-Rsd carries
 * the slot id, which the data request sends back as "a". Image names are files of stubs/ad-media
 * (optional "icon" too); the interstitial reads eparam as the web page's wait in seconds, api 0 as
 * the template page and api 1 as inline HTML. The optional "wait" (seconds) goes out as
 * X-Evlara-Wait, after which the SDK runs its report and uploads what it stored.
 */
public class InterstitialRoutes {
    private static final String TEMPLATE = "/interstitial/template.html";

    static void register(final AdServer server) {
        server.route(ConfigKeys.CONFIG_PATH, r -> config(server, r));
        server.route(ConfigKeys.PROVIDER_PATH, r -> data(server, r));
        server.route(TEMPLATE, r -> html(page(null)));
    }

    static JSONObject slot(AdServer server, String id) throws JSONException {
        return new JSONObject(server.inventory()).getJSONObject("slots").optJSONObject(String.valueOf(id));
    }

    static AdServer.Answer config(AdServer server, AdServer.Request r) {
        try {
            String id = r.params().get(BaseConfig.KEY_PLACEMENT);
            String only = r.params().get(BaseConfig.KEY_EXTRA);
            JSONObject slot = slot(server, id);
            int code = slot == null ? 404 : slot.optInt("code");
            AdServer.Answer answer = AdServer.Answer.json(200, "{}").header("X-Evlara-Code", String.valueOf(code));
            if (code != 0) {
                return answer;
            }
            if (slot.has("wait")) {
                answer.header("X-Evlara-Wait", String.valueOf(slot.getInt("wait")));
            }
            JSONArray listed = new JSONArray();
            JSONArray providers = slot.getJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                JSONObject p = providers.getJSONObject(i);
                if (only == null || only.equals(p.getString("name"))) {
                    listed.put(new JSONObject().put(BaseConfig.KEY_PROVIDER_NAME, p.getString("name"))
                            .put(BaseConfig.KEY_PROVIDER_CLASS, p.getString("class"))
                            .put(BaseConfig.KEY_PRIORITY, p.getInt("priority"))
                            .put(BaseConfig.KEY_EXTRAS, p.optJSONObject("extras") == null ? "{}" : p.getJSONObject("extras").toString()));
                }
            }
            return answer.header("X-Evlara-Ad-Type", String.valueOf(slot.optInt("adType", Integer.parseInt(r.params().get(BaseConfig.KEY_AD_TYPE)))))
                    .header("X-Evlara-Rsd", id)
                    .header("X-Evlara-Eparam", slot.optString("eparam", "0"))
                    .header("X-Evlara-Concurrent", String.valueOf(slot.optInt("concurrent")))
                    .header("X-Evlara-Orientation", String.valueOf(slot.optInt("orientation")))
                    .header("X-Evlara-Display-Flag", String.valueOf(slot.optInt("displayFlag")))
                    .header("X-Evlara-Providers", Base64.getEncoder().encodeToString(listed.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            return AdServer.Answer.json(500, "{}");
        }
    }

    private static AdServer.Answer data(AdServer server, AdServer.Request r) {
        try {
            String slotId = r.params().get("a");
            String name = r.params().get("provider");
            JSONObject slot = slot(server, slotId);
            JSONArray providers = slot == null ? new JSONArray() : slot.getJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                JSONObject p = providers.getJSONObject(i);
                if (p.getString("name").equals(name)) {
                    int code = p.optInt("code");
                    String body = code != 0 ? "{}" : adData(server.base(), slotId, p).toString();
                    return AdServer.Answer.json(200, body).header("X-Evlara-Code", String.valueOf(code));
                }
            }
            return AdServer.Answer.json(200, "{}").header("X-Evlara-Code", "404");
        } catch (JSONException e) {
            return AdServer.Answer.json(500, "{}");
        }
    }

    /** The ad JSON that NativeAd.parseAds and TrackingMediationAdapter.parseResponse read. */
    static JSONObject adData(String base, String slotId, JSONObject provider) throws JSONException {
        JSONArray ads = new JSONArray();
        JSONArray given = provider.getJSONArray("ads");
        for (int i = 0; i < given.length(); i++) {
            JSONObject ad = given.getJSONObject(i);
            String track = base + "/track/%s?slot=" + slotId + "&provider=" + provider.getString("name") + "&ad=" + ad.getString("id");
            JSONObject image = new JSONObject().put(AdConstants.WIDTH, ad.getInt("width"))
                    .put(AdConstants.HEIGHT, ad.getInt("height")).put(AdConstants.URL, base + "/media/" + ad.getString("image"));
            JSONArray icon = new JSONArray();
            if (ad.has("icon")) {
                icon.put(new JSONObject().put(AdConstants.WIDTH, 48).put(AdConstants.HEIGHT, 48)
                        .put(AdConstants.URL, base + "/media/" + ad.getString("icon")));
            }
            JSONObject entry = new JSONObject()
                    .put(AdConstants.ID, ad.getString("id"))
                    .put(AdConstants.NAME, ad.getString("name"))
                    .put(AdConstants.DESC, ad.optString("description"))
                    .put(AdConstants.ACTION, ad.optString("action", "Open"))
                    .put(AdConstants.REDIRECT, ad.getString("click"))
                    .put(AdConstants.IMAGE, image.toString())
                    .put(AdConstants.ICON, icon.toString())
                    .put(AdConstants.RATE, ad.optInt("rating"))
                    .put(AdConstants.CATEGORY, ad.optInt("category"))
                    .put(AdConstants.PACKAGE_NAME, ad.optString("package"))
                    .put(AdConstants.SIZE, ad.optString("size"))
                    .put(AdConstants.JS_IMPRESSION_URL, new JSONArray().put(String.format(track, "impression")).toString())
                    .put(AdConstants.JS_CLICK_URL, new JSONArray().put(String.format(track, "click")).toString())
                    .put(BaseConfig.INTERVAL, 30)
                    .put("api", provider.optInt("api"));
            if (provider.optInt("api") == 1) {
                entry.put(AdConstants.URL, base + "/interstitial/").put(AdConstants.TEMPLATE_HTML, page(entry.toString()));
            } else {
                entry.put(AdConstants.TEMPLATE_URL, base + TEMPLATE);
            }
            ads.put(entry);
        }
        return new JSONObject().put(AdConstants.PLATFORM, provider.getString("name")).put(AdConstants.ADS, ads);
    }

    /**
     * The ad page: with adJson null the template, which reads the ad data from the bridge and
     * reports adLoaded; else a page of that one ad, loaded once the page has finished.
     */
    static String page(String adJson) {
        String ad = adJson != null ? adJson
                : "JSON.parse(evlara.getData())." + AdConstants.ADS + "[0]";
        return "<!DOCTYPE html><html><body style=\"margin:0;background:#000\">"
                + "<img id=\"ad\" style=\"width:100%\" onclick=\"clicked()\">"
                + "<button style=\"position:fixed;top:0;right:0\" onclick=\"evlara.adClose('{}')\">Close</button>"
                + "<script>var ad = " + ad + ";"
                + "document.getElementById('ad').src = JSON.parse(ad." + AdConstants.IMAGE + ")." + AdConstants.URL + ";"
                + "function done(code, params) {}"
                + "function clicked() { evlara.adClick(JSON.stringify({a: 'done', b: ad." + AdConstants.REDIRECT + "})); }"
                + (adJson == null ? "evlara.adLoaded(JSON.stringify({a: 'done'}));" : "")
                + "</script></body></html>";
    }

    private static AdServer.Answer html(String page) {
        return new AdServer.Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
