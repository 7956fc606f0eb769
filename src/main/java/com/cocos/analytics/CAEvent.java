/*
 * Custom-event API. Each method checks that CAAgent holds a context and rejects a null or empty
 * event name with a warning. It then dispatches a CustomEvent carrying the name and a phase
 * string. The three methods differ only in that phase: "success" for onEvent, "start" for
 * onEventStart and "end" for onEventEnd.
 */
package com.cocos.analytics;

import android.text.TextUtils;

import com.cocos.analytics.event.AnalyticsEvent;
import com.cocos.analytics.event.CustomEvent;
import com.cocos.analytics.util.Logger;

public class CAEvent {



    /**
     * 用于自定义事件（即全部模式中的自定义模式）
     * @param eventName	事件名称
     */
    public static void onEvent(String eventName) {
        // Before CAAgent.init there is no context, so the call is dropped silently rather than
        // logged.
        if (!CAAgent.sharedInstance().hasContext()) return;

        if (TextUtils.isEmpty(eventName)) {
            Logger.logWarning("eventName would not be an empty string!");
            return;
        }

        AnalyticsEvent event = new CustomEvent(CAAgent.sharedInstance().getContext(), "success", eventName);
        CAAgent.sharedInstance().dispatch(event);
    }



    /**
     * 用于自定义事件（即全部模式中的自定义模式）
     * @param eventName	事件名称
     */
    public static void onEventStart(String eventName) {
        if (!CAAgent.sharedInstance().hasContext()) return;

        if (TextUtils.isEmpty(eventName)) {
            Logger.logWarning("eventName would not be an empty string!");
            return;
        }

        // Start and end are sent as separate events; nothing here pairs them or checks that a
        // start came first.
        AnalyticsEvent event = new CustomEvent(CAAgent.sharedInstance().getContext(), "start", eventName);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 用于自定义事件（即全部模式中的自定义模式）
     * @param eventName	事件名称
     */
    public static void onEventEnd(String eventName) {
        if (!CAAgent.sharedInstance().hasContext()) return;

        if (TextUtils.isEmpty(eventName)) {
            Logger.logWarning("eventName would not be an empty string!");
            return;
        }

        AnalyticsEvent event = new CustomEvent(CAAgent.sharedInstance().getContext(), "end", eventName);
        CAAgent.sharedInstance().dispatch(event);
    }
}
