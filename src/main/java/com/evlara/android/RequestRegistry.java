/*
 * Maps request tags to HttpTask objects, keyed by the tag's hashCode in a lazily created
 * SparseArray, so cancel aborts the task last registered under that tag; this class only adds
 * entries.
 */
package com.evlara.android;

import android.util.SparseArray;

public class RequestRegistry {
    public static SparseArray requests;

    private static void putByHash(int hash, HttpTask task) {
        synchronized ("sync") {
            if (requests == null)
                requests = new SparseArray();
            // Tags with equal hashCode share a slot, so a later register replaces the earlier
            // task.
            requests.put(hash, task);
        }
    }


    /**
     * 注册一个带标签的请求任务
     * 用于后续通过 cancel() 取消
     * @param tag  标签
     * @param task 正在执行的 HttpTask
     */
    public static void register(String tag, HttpTask task) {
        if (tag != null)
            putByHash(tag.hashCode(), task);
    }

    /**
     * 取消具有指定标签的请求（线程安全）
     * @param tag 标签（应该与 register() 时传入的一致）
     */
    public static void cancel(String tag) {
        if (requests == null)
            return;
        if (requests.size() == 0)
            return;
        if (StringUtils.isEmpty(tag))
            return;
        synchronized ("sync") {
            HttpTask task = (HttpTask) requests.get(tag.hashCode());
            if (task != null)
                task.abort();
        }
    }
}
