/*
 * Payment-tracking API covering the begin, cancel, failure and success of an order. All four
 * methods run the same steps. They return silently without a CAAgent context and reject empty
 * string fields or a non-positive amount with a warning. Otherwise they copy the five arguments
 * into a flat JSON props object and dispatch a PaymentEvent tagged "start", "canceled", "failure"
 * or "success". No state is kept between calls, so a success without a prior begin is dispatched
 * just the same.
 */
package com.cocos.analytics;

import android.text.TextUtils;

import com.cocos.analytics.event.PaymentEvent;
import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CAPayment {

    /**
     * 调用此方法记录发起支付。
     * @param amount 支付金额
     * @param orderID 订单ID
     * @param payType 支付类型
     * @param iapID 商品ID
     * @param currencyType 货币类型(根据ISO 4217标准)
     */
    public static void payBegin(int amount,
                                String orderID,
                                String payType,
                                String iapID,
                                String currencyType) {
        // Without a context from CAAgent.init the call is dropped and nothing is logged.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // All four strings are required; TextUtils.isEmpty treats null and "" alike, so
        // payBegin(100, null, ...) is rejected.
        if (TextUtils.isEmpty(orderID) ||
                TextUtils.isEmpty(payType) ||
                TextUtils.isEmpty(iapID) ||
                TextUtils.isEmpty(currencyType))
        {
            Logger.logWarning("orderID, payType, iapID and currencyType would not be an empty string!");
            return;
        }

        // amount is an int and must be at least 1. 0 and negatives are rejected after the string
        // checks, so empty strings are reported first when both are bad.
        if (amount <= 0)
        {
            Logger.logWarning("amount would be > 0");
            return;
        }

        JSONObject props = new JSONObject();

        try {
            // The amount is stored under the key "value", not "amount". The props stay flat,
            // unlike the nested "item" object CAItem builds.
            props.put("value",amount);
            props.put("orderID",orderID);
            props.put("payType",payType);
            props.put("iapID",iapID);
            props.put("currencyType",currencyType);
        } catch (JSONException e) {
            // A failing put is only logged; the event is still dispatched with the keys set so
            // far.
            Logger.logThrowable(e);
        }

        PaymentEvent event = new PaymentEvent(CAAgent.sharedInstance().getContext(), "start", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 调用此方法记录支付取消。
     * @param amount 支付金额
     * @param orderID 订单ID
     * @param payType 支付类型
     * @param iapID 商品ID
     * @param currencyType 货币类型(根据ISO 4217标准)
     */
    public static void payCanceled(int amount,
                                   String orderID,
                                   String payType,
                                   String iapID,
                                   String currencyType) {
        // payCanceled repeats payBegin's checks and props; only the "canceled" tag differs.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if (TextUtils.isEmpty(orderID) ||
                TextUtils.isEmpty(payType) ||
                TextUtils.isEmpty(iapID) ||
                TextUtils.isEmpty(currencyType))
        {
            Logger.logWarning("orderID, payType, iapID and currencyType would not be an empty string!");
            return;
        }

        if (amount <= 0)
        {
            Logger.logWarning("amount would be > 0");
            return;
        }

        JSONObject props = new JSONObject();

        try {
            props.put("value",amount);
            props.put("orderID",orderID);
            props.put("payType",payType);
            props.put("iapID",iapID);
            props.put("currencyType",currencyType);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        // The tag is spelled "canceled", with one l.
        PaymentEvent event = new PaymentEvent(CAAgent.sharedInstance().getContext(), "canceled", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 调用此方法记录支付失败。
     * @param amount 支付金额
     * @param orderID 订单ID
     * @param payType 支付类型
     * @param iapID 商品ID
     * @param currencyType 货币类型(根据ISO 4217标准)
     */
    public static void payFailed(int amount,
                                 String orderID,
                                 String payType,
                                 String iapID,
                                 String currencyType) {
        // Same validation as payBegin; an empty field or an amount of 0 means no failure event is
        // recorded.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if (TextUtils.isEmpty(orderID) ||
                TextUtils.isEmpty(payType) ||
                TextUtils.isEmpty(iapID) ||
                TextUtils.isEmpty(currencyType))
        {
            Logger.logWarning("orderID, payType, iapID and currencyType would not be an empty string!");
            return;
        }

        if (amount <= 0)
        {
            Logger.logWarning("amount would be > 0");
            return;
        }

        JSONObject props = new JSONObject();

        try {
            props.put("value",amount);
            props.put("orderID",orderID);
            props.put("payType",payType);
            props.put("iapID",iapID);
            props.put("currencyType",currencyType);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        // Tagged "failure", the same word CALevels and CATask use for their failures.
        PaymentEvent event = new PaymentEvent(CAAgent.sharedInstance().getContext(), "failure", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 调用此方法记录支付成功。
     * @param amount 支付金额
     * @param orderID 订单ID
     * @param payType 支付类型
     * @param iapID 商品ID
     * @param currencyType 货币类型(根据ISO 4217标准)
     */
    public static void paySuccess(int amount,
                                  String orderID,
                                  String payType,
                                  String iapID,
                                  String currencyType) {
        // Same validation as payBegin, so a paySuccess with a zero amount is dropped with the
        // "amount would be > 0" warning.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if (TextUtils.isEmpty(orderID) ||
                TextUtils.isEmpty(payType) ||
                TextUtils.isEmpty(iapID) ||
                TextUtils.isEmpty(currencyType))
        {
            Logger.logWarning("orderID, payType, iapID and currencyType would not be an empty string!");
            return;
        }

        if (amount <= 0)
        {
            Logger.logWarning("amount would be > 0");
            return;
        }

        JSONObject props = new JSONObject();

        try {
            // Same five keys as payBegin, e.g.
            // {"value":600,"orderID":"o1","payType":"card","iapID":"gem_pack","currencyType":"USD"}.
            props.put("value",amount);
            props.put("orderID",orderID);
            props.put("payType",payType);
            props.put("iapID",iapID);
            props.put("currencyType",currencyType);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        // CAAgent.dispatch returns without sending if it has no dispatcher.
        PaymentEvent event = new PaymentEvent(CAAgent.sharedInstance().getContext(), "success", props);
        CAAgent.sharedInstance().dispatch(event);
    }
}
