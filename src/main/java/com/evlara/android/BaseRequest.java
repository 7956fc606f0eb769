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
    protected final ReportBuilder summary;

    public BaseRequest(Context context, HttpRequest request, TaskResult result, ReportBuilder summary) {
        this.mContext = context.getApplicationContext();
        this.request = request;
        this.result = result;
        this.summary = summary;
    }

    protected abstract void addDeviceParams(JSONObject report);

    @Override
    public void run() {
        try {
            JSONObject report = summary.toJson();
            report.put("url", request.getUrl());
            report.put("method", request.getMethod());
            report.put("code", result.getCode());
            addDeviceParams(report);
            HttpHelper.post(mContext, Endpoints.getFailureReportUrl(), report.toString().getBytes("UTF-8"));
        } catch (Throwable ignored) {
        }
    }
}
