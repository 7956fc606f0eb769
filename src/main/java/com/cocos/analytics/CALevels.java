/*
 * Level-progress API. Each method checks that CAAgent has a context and that the level name is not
 * null or empty. It then dispatches a LevelEvent tagged "start", "success" or "failure"; invalid
 * names log a warning and send nothing.
 */
package com.cocos.analytics;

import android.text.TextUtils;

import com.cocos.analytics.event.LevelEvent;
import com.cocos.analytics.util.Logger;

public class CALevels {
    /**
     * 调用此方法开启关卡。
     * @param level 关卡的名称/ID
     */
    public static void begin(String level) {
        // Before CAAgent.init there is no context, and the call returns without logging.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if (TextUtils.isEmpty(level))
        {
            Logger.logWarning("level would not be an empty string!");
            return;
        }

        LevelEvent event = new LevelEvent(CAAgent.sharedInstance().getContext(), "start", level);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 调用此方法关闭关卡。
     * @param level 关卡的名称/ID
     */
    public static void complete(String level) {
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if (TextUtils.isEmpty(level))
        {
            Logger.logWarning("level would not be an empty string!");
            return;
        }

        LevelEvent event = new LevelEvent(CAAgent.sharedInstance().getContext(), "success", level);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 调用此方法标记关卡失败。
     * @param level 关卡的名称/ID
     */
    public static void failed(String level, String cause) {
        // cause is not validated; it is passed to LevelEvent as given, even when null or empty.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if (TextUtils.isEmpty(level))
        {
            Logger.logWarning("level would not be an empty string!");
            return;
        }

        LevelEvent event = new LevelEvent(CAAgent.sharedInstance().getContext(), "failure", level, cause);
        CAAgent.sharedInstance().dispatch(event);
    }
}
