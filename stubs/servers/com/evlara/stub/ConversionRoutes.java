package com.evlara.stub;

/*
 * Stand-in for the ad server's conversion endpoints (ConversionTracker): /conversion/event takes
 * an item's conversion event, /conversion/package a package seen running; each with pkg and tv.
 * AdServer records them; the answer says whether both values came.
 */
public class ConversionRoutes {
    static void register(AdServer server) {
        server.route("/conversion/", r -> {
            boolean ok = r.params().containsKey("pkg") && r.params().containsKey("tv");
            return AdServer.Answer.json(ok ? 200 : 400, "{\"c\":" + (ok ? 0 : 400) + "}");
        });
    }
}
