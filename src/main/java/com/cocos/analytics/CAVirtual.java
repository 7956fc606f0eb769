/*
 * Virtual-currency API recording amounts spent and gained and the current balance of a currency
 * type. Each method returns silently without a CAAgent context and rejects an empty type or a
 * negative count with a warning. Otherwise it nests type, count and reason under a "virtual" key,
 * leaving reason out for the balance. It then dispatches a VirtualEvent tagged "consume", "get" or
 * "set".
 */
package com.cocos.analytics;

import android.text.TextUtils;

import com.cocos.analytics.event.VirtualEvent;
import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CAVirtual {
    /**
     * 虚拟币消耗事件
     * @param type 虚拟币类型
     * @param count 消耗的数量
     * @param reason 事件发生原因
     */
    public static void consume(String type, long count, String reason){
        // hasContext is false until CAAgent.init has run, so earlier calls are lost.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if(TextUtils.isEmpty(type))
        {
            Logger.logWarning("type would not be an empty string!");
            return;
        }

        // count is a long and 0 is allowed, so consume(type, 0, r) still records an event; only
        // negatives like -5 are refused.
        if (count < 0)
        {
            Logger.logWarning("count would be >= 0");
            return;
        }

        JSONObject props = new JSONObject();
        JSONObject virtual = new JSONObject();

        try {
            virtual.put("type",type);
            virtual.put("count",count);
            // A null reason leaves the "reason" key out, since org.json's put removes a key mapped
            // to null.
            virtual.put("reason",reason);
            props.put("virtual",virtual);
        } catch (JSONException e) {
            // A failing put is logged and the event is still dispatched.
            Logger.logThrowable(e);
        }

        // The count goes out as a non-negative amount with the "consume" tag rather than as a
        // negative number.
        VirtualEvent event = new VirtualEvent(CAAgent.sharedInstance().getContext(), "consume", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 虚拟币获得事件
     * @param type 虚拟币类型
     * @param count 获得的数量
     * @param reason 事件发生原因
     */
    public static void get(String type, long count, String reason) {
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if(TextUtils.isEmpty(type))
        {
            Logger.logWarning("type would not be an empty string!");
            return;
        }

        if (count < 0)
        {
            Logger.logWarning("count would be >= 0");
            return;
        }

        JSONObject props = new JSONObject();
        JSONObject virtual = new JSONObject();

        try {
            virtual.put("type",type);
            virtual.put("count",count);
            virtual.put("reason",reason);
            props.put("virtual",virtual);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        VirtualEvent event = new VirtualEvent(CAAgent.sharedInstance().getContext(), "get", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 虚拟币统计
     * @param type 虚拟币类型
     * @param count 虚拟币余额数量
     */
    public static void setVirtualNum(String type, long count){
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if(TextUtils.isEmpty(type))
        {
            Logger.logWarning("type would not be an empty string!");
            return;
        }

        if (count < 0)
        {
            Logger.logWarning("count would be >= 0");
            return;
        }

        JSONObject props = new JSONObject();
        JSONObject virtual = new JSONObject();

        try {
            virtual.put("type",type);
            // setVirtualNum reports an absolute balance rather than a change, so it has no reason
            // field and is tagged "set".
            virtual.put("count",count);
            props.put("virtual",virtual);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        VirtualEvent event = new VirtualEvent(CAAgent.sharedInstance().getContext(), "set", props);
        CAAgent.sharedInstance().dispatch(event);
    }
}
