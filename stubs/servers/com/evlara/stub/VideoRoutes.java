package com.evlara.stub;

import com.evlara.android.BaseConfig;
import com.evlara.android.ConfigKeys;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the ad server's rewarded-video part: the config answer of InterstitialRoutes, plus
 * X-Evlara-Video (base64 of {"video": "<address>"}) when the slot names a "video" file of
 * stubs/ad-media. The slot's adType is 8; its provider's extras carry the reward
 * ({"type", "amount"}) and the player's Volume:
 *
 *   "<slot id>": { "adType": 8, "video": "reward.mp4", "orientation": 0, "providers": [ { ...,
 *       "extras": { "reward": { "type": "Gems", "amount": 5 }, "Volume": "0.5" }, "ads": [...] } ] }
 */
public class VideoRoutes {
    static void register(final AdServer server) {
        server.route(ConfigKeys.CONFIG_PATH, r -> {
            AdServer.Answer answer = InterstitialRoutes.config(server, r);
            try {
                JSONObject slot = InterstitialRoutes.slot(server, r.params().get(BaseConfig.KEY_PLACEMENT));
                if (slot != null && slot.has("video")) {
                    String video = new JSONObject().put(BaseConfig.KEY_VIDEO, server.base() + "/media/" + slot.getString("video")).toString();
                    answer.header("X-Evlara-Video", Base64.getEncoder().encodeToString(video.getBytes(StandardCharsets.UTF_8)));
                }
                return answer;
            } catch (JSONException e) {
                return AdServer.Answer.json(500, "{}");
            }
        });
    }
}
