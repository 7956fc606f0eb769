/*
 * Tests NativeAd.parseAds on responses built here. Each response is an object with a platform and
 * an ads array. In each entry, the icon array, the image object and both tracker arrays are put as
 * JSON strings rather than nested values, alongside the texts, click redirect and id. The tests
 * check every field read, which parts are optional, and that a broken entry stops parsing while
 * the entries before it are kept.
 */
package com.evlara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdParseTest {

    private static JSONObject image(int size, String url) throws JSONException {
        // A square image, so width and height are both the given size.
        return new JSONObject().put(AdConstants.WIDTH, size).put(AdConstants.HEIGHT, size).put(AdConstants.URL, url);
    }

    private static JSONObject entry(String id, boolean withIcon) throws JSONException {
        JSONArray icons = new JSONArray();
        if (withIcon) {
            // Without an icon, the array is left empty; the parser should then leave the icon
            // null.
            icons.put(image(24, "http://h/icon-" + id + ".png"));
        }
        // The nested arrays and the image object are stored as their toString(), so the parser
        // must parse these strings itself.
        return new JSONObject().put(AdConstants.ICON, icons.toString())
                .put(AdConstants.IMAGE, image(80, "http://h/main-" + id + ".png").toString())
                .put(AdConstants.REDIRECT, "http://h/click-" + id).put(AdConstants.ACTION, "Install")
                .put(AdConstants.NAME, "Title " + id).put(AdConstants.DESC, "Desc " + id).put(AdConstants.ID, id)
                .put(AdConstants.JS_IMPRESSION_URL, new JSONArray(Arrays.asList("http://h/imp-" + id)).toString())
                .put(AdConstants.JS_CLICK_URL, new JSONArray(Arrays.asList("http://h/clk-" + id)).toString());
    }

    private static String response(JSONObject... entries) throws JSONException {
        return new JSONObject().put(AdConstants.PLATFORM, "evlara").put(AdConstants.ADS, new JSONArray(Arrays.asList(entries))).toString();
    }

    @Test
    public void readsEveryEntryWithItsImagesTextsAndTrackers() throws Exception {
        JSONObject noTrackers = entry("a3", true);
        // Trackers are removed from the third entry to show that their absence yields empty lists
        // rather than an error.
        noTrackers.remove(AdConstants.JS_IMPRESSION_URL);
        noTrackers.remove(AdConstants.JS_CLICK_URL);
        LinkedList ads = NativeAd.parseAds(response(entry("a1", true), entry("a2", false), noTrackers));

        assertEquals(3, ads.size());
        NativeAd.NativeAdData first = (NativeAd.NativeAdData) ads.get(0);
        assertEquals("Title a1", first.title);
        assertEquals("Desc a1", first.description);
        assertEquals("Install", first.actionName);
        assertEquals("http://h/click-a1", first.getClickUrl());
        assertEquals("evlara", first.getPlatform());
        assertEquals("http://h/icon-a1.png", first.icon.getUrl());
        assertEquals(24, first.icon.width);
        assertEquals("http://h/main-a1.png", first.getImage().getUrl());
        assertEquals(80, first.getImage().height);
        assertEquals(Arrays.asList("http://h/imp-a1"), first.getImpressUrls());
        assertEquals(Arrays.asList("http://h/clk-a1"), first.getClickUrls());
        // An empty icon array leaves the icon out.
        assertNull(((NativeAd.NativeAdData) ads.get(1)).icon);
        // trackers are optional
        assertTrue(((NativeAd.NativeAdData) ads.get(2)).getImpressUrls().isEmpty());
        assertTrue(((NativeAd.NativeAdData) ads.get(2)).getClickUrls().isEmpty());
    }

    @Test
    public void aBrokenEntryEndsParsingAndKeepsTheEntriesBefore() throws Exception {
        JSONObject noImage = entry("b2", true);
        // Entry b2 loses its image, which breaks parsing at that entry.
        noImage.remove(AdConstants.IMAGE);
        LinkedList ads = NativeAd.parseAds(response(entry("b1", true), noImage, entry("b3", true)));
        // Only b1 remains: b3 comes after the broken entry and is dropped as well.
        assertEquals(1, ads.size());
        assertEquals("b1", ((NativeAd.NativeAdData) ads.get(0)).getId());

        // No entries, no ads key, and input that is not JSON all give an empty list.
        assertTrue(NativeAd.parseAds(response()).isEmpty());
        assertTrue(NativeAd.parseAds("{}").isEmpty());
        assertTrue(NativeAd.parseAds("not json").isEmpty());
    }
}
