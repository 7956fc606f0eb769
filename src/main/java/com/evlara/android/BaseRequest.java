package com.evlara.android;

import android.content.Context;

import org.json.JSONObject;

/**
 * Posts the failure report of a request that brought no text to Endpoints.getFailureReportUrl():
 * the summary's fields, the request's url and method, the answer's code, and the device params
 * that the subclass adds.
 */
public abstract class BaseRequest implements Runnable {
    protected final Context mContext;
    protected final HttpRequest request;
    protected final TaskResult result;
    protected final ReportBuilder data;

    public BaseRequest(Context context, HttpRequest request, TaskResult result, ReportBuilder data) {
        this.mContext = context.getApplicationContext();
        this.request = request;
        this.result = result;
        this.data = data;
    }

    protected abstract void addDeviceParams(JSONObject install);

    @Override
    public void run() {
        try {
            JSONObject install = data.toJson();
            install.put("url", request.getUrl());
            install.put("method", request.getMethod());
            install.put("code", result.getCode());
            addDeviceParams(install);
            HttpHelper.post(mContext, Endpoints.getFailureReportUrl(), install.toString().getBytes("UTF-8"));
        } catch (Throwable ignored) {
        }
    }
}
