package com.cocos.analytics.event;

import android.content.Context;

import com.cocos.analytics.util.AnalyticsConfig;
import com.cocos.analytics.util.Logger;
import com.cocos.analytics.util.PreferenceStore;
import com.cocos.analytics.util.SessionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event as it is uploaded. Everything is read when the event is built, so the uid is the one
 * stored at that moment.
 */
public abstract class AnalyticsEvent {

    private final JSONObject json = new JSONObject();

    protected AnalyticsEvent(Context context, String kind, String action, JSONObject props) {
        try {
            json.put("kind", kind);
            json.put("action", action);
            json.put("props", props);
            json.put("time", System.currentTimeMillis());
            json.put("session", SessionUtils.getSession(context));
            json.put("appId", AnalyticsConfig.getAppId());
            json.put("channel", AnalyticsConfig.getChannelId());
            json.put("uid", new PreferenceStore(context).getString("uid", ""));
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
    }

    /** props with the given pairs; a null value leaves out its key. */
    static JSONObject props(String... pairs) {
        JSONObject props = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) props.put(pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
        return props;
    }

    public JSONObject toJson() { return json; }
}
