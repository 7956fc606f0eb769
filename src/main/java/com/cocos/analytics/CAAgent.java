package com.cocos.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.analytics.event.AnalyticsEvent;
import com.cocos.analytics.event.PauseEvent;
import com.cocos.analytics.event.StartEvent;
import com.cocos.analytics.dispatch.EventDispatcher;
import com.cocos.analytics.util.AnalyticsConfig;
import com.cocos.analytics.util.Logger;
import com.cocos.analytics.util.PreferenceStore;
import com.cocos.analytics.util.SessionUtils;

import java.lang.ref.WeakReference;

/**
 * Process-wide agent that holds the context and the event dispatcher. It is reached through
 * sharedInstance().
 */
public class CAAgent {

    /**
     * The application context of the one passed in, held weakly. It lives as long as the process,
     * so a paused activity that is later collected does not stop tracking.
     */
    private WeakReference contextRef;

    CAAgent(){
        dispatcher = new EventDispatcher();
    }

    /**
     * This null initializer runs before the constructor body, so the dispatcher assigned in the
     * constructor is the value that stays.
     */
    private EventDispatcher dispatcher = null;

    public static CAAgent sharedInstance(){
        return AgentHolder.instance;
    }

    final void dispatch(AnalyticsEvent event){
        if(null == dispatcher) return;

        dispatcher.dispatch(event);
    }

    /**
     * Returns null before init.
     */
    public Context getContext(){ return null == contextRef ? null : (Context) contextRef.get(); }

    private void setContext(Context context) { contextRef = new WeakReference(context.getApplicationContext());}

    final boolean hasContext(){
        return getContext() != null;
    }


    /**
     * 初始化用户行为统计
     * @param context context 应用上下文
     * @param channelID 应用渠道
     * @param appID 应用id
     * @param appSecret 应用秘钥
     * */
    public static synchronized void init(Context context, String channelID, String appID, String appSecret)
    {
        Logger.log("init() sdk version : 1.0.5");

        // All arguments are checked before anything is written, so a rejected call leaves any
        // earlier configuration untouched.
        if(null == context)
            throw new IllegalArgumentException("valid context is required");

        if(TextUtils.isEmpty(channelID))
            throw new IllegalArgumentException("valid channelID is required");

        if(TextUtils.isEmpty(appID))
            throw new IllegalArgumentException("valid appID is required");

        if(TextUtils.isEmpty(appSecret))
            throw new IllegalArgumentException("valid appSecret is required");

        AnalyticsConfig.setChannelId(channelID);
        AnalyticsConfig.setAppId(appID);
        AnalyticsConfig.setAppSecret(appSecret);
        // Calling init again replaces the context and sends another start event.
        sharedInstance().setContext(context);
        AnalyticsEvent event = new StartEvent(context);
        sharedInstance().dispatch(event);
    }

    /**判断应用是否已初始化*/
    public static boolean isInited(){
        return sharedInstance().hasContext();
    }

    /**
     * Called when an activity you track is paused, typically
     * in the onPause() method of each activity.
     *
     * @param context  活动的上下文
     */
    public static void onPause(Context context){
        Logger.log("onPause()");

        if(null == context)
            throw new IllegalArgumentException("valid context is required");

        // Before init, onPause does nothing beyond the null check; it does not initialise the
        // agent.
        if(!sharedInstance().hasContext()) return;

        // The application context of the one passed in replaces the stored one.
        sharedInstance().setContext(context);

        AnalyticsEvent event = new PauseEvent(context);
        sharedInstance().dispatch(event);

        // Whole seconds since the epoch, truncated; for example, 125999 ms is stored as 125.
        long sec = System.currentTimeMillis()/1000;
        PreferenceStore ps = new PreferenceStore(context);
        ps.put("pause_time",sec);

        if (sharedInstance().hasContext()) {
            sharedInstance().dispatcher.pause();
        }
    }

    /**
     * Called when an activity you track resumes, typically
     * in the OnResume() method of each activity.
     *
     * @param context  活动的上下文
     */
    public static void onResume(Context context){
        Logger.log("onResume()");

        if(null == context)
            throw new IllegalArgumentException("valid context is required");

        if(!sharedInstance().hasContext()) return;

        sharedInstance().setContext(context);

        // The check runs before saveSession, so it sees the session state as it was before this
        // resume.
        if(SessionUtils.isNewSession(context)){
            // 开启一个新的Session
            SessionUtils.startNewSession(context);
            AnalyticsEvent event = new StartEvent(context);
            sharedInstance().dispatch(event);
        }

        SessionUtils.saveSession(context);

        if (sharedInstance().hasContext()) {
            sharedInstance().dispatcher.resume();
        }
    }

    /**
     * debug模式
     * @param enable 参数为true时，打印调试日志
     */
    public static void enableDebug(boolean enable){
        Logger.setEnabled(enable);
    }

    public static void onDestroy(){
        if(sharedInstance().hasContext())
            sharedInstance().dispatcher.destroy();
    }
}
