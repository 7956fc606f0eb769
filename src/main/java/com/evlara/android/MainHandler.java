package com.evlara.android;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static MainHandler inst;
    private Handler mainThreadHandler;

    public static synchronized MainHandler getInstance() {
        try {
            if (inst == null) {
                inst = new MainHandler();
                return inst;
            }
        } catch (Throwable ignored) {
        }
        return inst;
    }

    /**
     * 处理主线程runnable
     */
    private MainHandler() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }


    public boolean post(Runnable r) {
        if (r != null) {
            try {
                return mainThreadHandler.post(r);
            } catch (Throwable ignored) {
            }
        }
        return false;
    }
}
