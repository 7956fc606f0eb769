/*
 * Task-tracking API. begin checks the task ID and type and dispatches a TaskEvent tagged "start";
 * complete and failed check only the ID and send "success" or "failure". Props are a flat JSON
 * object holding "taskID" plus "taskType" or "reason". Every method returns silently without a
 * CAAgent context and logs a warning on bad input.
 */
package com.cocos.analytics;

import android.text.TextUtils;

import com.cocos.analytics.event.TaskEvent;
import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CATask {
    /**
     * 通用任务类型
     * */
    public final static int  GuideLine =1;
    public final static int  MainLine =2;
    public final static int  BranchLine =3;
    public final static int  Daily  =4;
    public final static int  Activity =5;
    /**
     * Other is 100, not 6, so the accepted type codes are 1 to 5 and 100.
     */
    public final static int  Other  =100;


    /**
     * 开始任务事件
     * @param taskID	任务ID
     * @param taskType	任务类型  参照
     *                {@link #GuideLine} , {@link #MainLine}, {@link #BranchLine}, {@link #Daily}, {@link #Activity}, {@link #Other}
     * */
    public static void begin(String taskID, int taskType) {
        // Before CAAgent.init there is no context, and nothing is sent or logged.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if (TextUtils.isEmpty(taskID))
        {
            Logger.logWarning("taskID would not be an empty string!");
            return;
        }

        // Only the six constants pass: taskType 5 or 100 is accepted, while 0, 6 or 99 logs a
        // warning and dispatches nothing.
        if(taskType != GuideLine && taskType != MainLine && taskType != BranchLine && taskType != Daily && taskType != Activity && taskType != Other)
        {
            Logger.logWarning("taskType would be CATask.GuideLine, CATask.MainLine, CATask.BranchLine, CATask.Daily, CATask.Activity, CATask.Other!");
            return;
        }

        JSONObject props = new JSONObject();

        try {
            props.put("taskID",taskID);
            props.put("taskType",taskType);
        } catch (JSONException e) {
            // A failing put is only logged; the event still goes out.
            Logger.logThrowable(e);
        }

        TaskEvent event = new TaskEvent(CAAgent.sharedInstance().getContext(), "start", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 完成任务事件
     * @param taskID	任务ID
     */
    public static void complete(String taskID){
        // complete takes no type, so a task's type is recorded only by begin.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if(TextUtils.isEmpty(taskID))
        {
            Logger.logWarning("taskID would not be an empty string!");
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("taskID",taskID);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        TaskEvent event = new TaskEvent(CAAgent.sharedInstance().getContext(), "success", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 任务失败事件
     * @param taskID	任务ID
     * @param reason	为事件发生原因
     */
    public static void failed(String taskID, String reason){
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // reason is not checked; a null reason drops the "reason" key, because org.json's put
        // removes keys mapped to null.
        if(TextUtils.isEmpty(taskID))
        {
            Logger.logWarning("taskID would not be an empty string!");
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("taskID",taskID);
            props.put("reason",reason);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        TaskEvent event = new TaskEvent(CAAgent.sharedInstance().getContext(), "failure", props);
        CAAgent.sharedInstance().dispatch(event);
    }
}
