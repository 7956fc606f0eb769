/*
 * Item-tracking API for buying, consuming and getting items. Each method returns silently without
 * a CAAgent context, and logs a warning and returns on invalid input. Otherwise it nests its
 * fields in an "item" JSON object under props and dispatches an ItemEvent tagged "buy", "consume"
 * or "get". buy also records the virtual currency spent.
 */
package com.cocos.analytics;

import android.text.TextUtils;

import com.cocos.analytics.event.ItemEvent;
import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CAItem {

    /**
     *买入道具事件
     * @param itemID	道具ID
     * @param itemType	道具类别
     * @param itemCount	为需要购买的个数
     * @param consumePoint	为道具消费点（表明该道具是通过哪个环节消费的）
     * @param virtualType	为虚拟币的类别
     * @param virtualCoin	花费虚拟币的数量
     */
    public static void buy(String itemID, String itemType, int itemCount, int virtualCoin, String virtualType, String consumePoint) {
        // hasContext stays false until CAAgent.init has stored a context.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // consumePoint is not checked and may be null or empty. A null value leaves the
        // "consumePoint" key out, since org.json's put removes a key whose value is null.
        if (TextUtils.isEmpty(itemID) || TextUtils.isEmpty(itemType) || TextUtils.isEmpty(virtualType))
        {
            Logger.logWarning("itemID, itemType and virtualType would not be an empty string!");
            return;
        }

        // itemCount must be at least 1, while virtualCoin below may be 0, so buy(id, type, 1, 0,
        // ...) records a free purchase.
        if (itemCount <= 0)
        {
            Logger.logWarning("itemCount would be > 0");
            return;
        }

        if (virtualCoin < 0)
        {
            Logger.logWarning("virtualCoin would be >= 0");
            return;
        }

        JSONObject props = new JSONObject();
        JSONObject item = new JSONObject();

        try {
            item.put("itemID",itemID);
            item.put("itemType",itemType);
            item.put("itemCount",itemCount);
            item.put("virtualCoin",virtualCoin);
            item.put("virtualType",virtualType);
            item.put("consumePoint",consumePoint);
            props.put("item",item);
        } catch (JSONException e) {
            // A failing put is only logged; the event is still dispatched with the fields set
            // before the failure.
            Logger.logThrowable(e);
        }

        // The action string is the only thing that tells buy apart from consume and get in the
        // dispatched event.
        ItemEvent event = new ItemEvent(CAAgent.sharedInstance().getContext(), "buy", props);
        CAAgent.sharedInstance().dispatch(event);
    }



    /**
     * 消耗道具事件
     * @param itemID	道具ID
     * @param itemType	道具类别
     * @param itemCount	为消耗的个数
     * @param reason	为事件发生原因
     */
    public static void consume(String itemID, String itemType, int itemCount, String reason){
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // Only itemID and itemType are required; reason may be null, in which case the "reason"
        // key is left out.
        if(TextUtils.isEmpty(itemID) || TextUtils.isEmpty(itemType))
        {
            Logger.logWarning("itemID and itemType would not be an empty string!");
            return;
        }

        // Zero or negative counts are rejected, e.g. consume(id, type, 0, r) sends nothing.
        if (itemCount <= 0)
        {
            Logger.logWarning("itemCount would be > 0");
            return;
        }

        JSONObject props = new JSONObject();
        JSONObject item = new JSONObject();

        try {
            item.put("itemID",itemID);
            item.put("itemType",itemType);
            item.put("itemCount",itemCount);
            item.put("reason",reason);
            props.put("item",item);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        ItemEvent event = new ItemEvent(CAAgent.sharedInstance().getContext(), "consume", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 获取道具事件
     * @param itemID	道具ID
     * @param itemType	道具类别
     * @param itemCount	为获取的个数
     * @param reason	为事件发生原因
     */
    public static void get(String itemID, String itemType, int itemCount, String reason){
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // Same checks as consume; only the action string "get" differs.
        if(TextUtils.isEmpty(itemID) || TextUtils.isEmpty(itemType))
        {
            Logger.logWarning("itemID and itemType would not be an empty string!");
            return;
        }

        if (itemCount <= 0)
        {
            Logger.logWarning("itemCount would be > 0");
            return;
        }

        JSONObject props = new JSONObject();
        JSONObject item = new JSONObject();

        try {
            item.put("itemID",itemID);
            item.put("itemType",itemType);
            item.put("itemCount",itemCount);
            item.put("reason",reason);
            props.put("item",item);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        ItemEvent event = new ItemEvent(CAAgent.sharedInstance().getContext(), "get", props);
        CAAgent.sharedInstance().dispatch(event);
    }
}
