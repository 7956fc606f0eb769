package com.evlara.stub;

/*
 * Stand-in for the ad server's config and provider data answers (used by every ad kind, first
 * written for the interstitial), plus the interstitial template page. Answers are computed from
 * the request and the inventory's slots:
 *
 *   "slots": { "<slot id>": { "code": 0, "adType": 0, "concurrent": 0, "displayFlag": 1,
 *       "orientation": 0, "providers": [ { "name": "evlara", "class": "<adapter class>",
 *       "priority": 1, "code": 0, "extras": { "<key>": "<value>" }, "api": 0,
 *       "ads": [ { "id", "name", "description", "action", "image", "width", "height", "click" } ] } ] } }
 *
 * A slot's non-zero "code" refuses the slot; a provider's non-zero "code" refuses its data.
 */
public class InterstitialRoutes {
}
