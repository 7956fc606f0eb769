package com.evlara.android;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The ad requests: a GET through RequestSender to the server address setting plus the path, with
 * the JSON's fields, "a" and "b" (the extra values, when set) and the SDK's numbers as query
 * params. sdk and api (the two ints) have no role the callers show: they are sent as they are.
 */
public class HttpService {
    public static HttpResponse request(Context ctx, String path, JSONObject json, int sdk, String extraA,
                                       String extraB, int api, String version, ReportBuilder summary) {
        Map params = new HashMap();
        for (Iterator it = json.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            RequestSender.addToMapList(params, key, json.optString(key));
        }
        if (extraA != null) {
            RequestSender.addToMapList(params, "a", extraA);
        }
        if (extraB != null) {
            RequestSender.addToMapList(params, "b", extraB);
        }
        RequestSender.addToMapList(params, "sdk", String.valueOf(sdk));
        RequestSender.addToMapList(params, "api", String.valueOf(api));
        RequestSender.addToMapList(params, "ver", version);
        return RequestSender.fetchWithParams(ctx, Endpoints.getServer() + path, null, "UTF-8", params, summary);
    }
}
