/*
 * Reports ad events and follows installed apps until they are seen running. executeBatch hands a
 * list to BatchSender with one of two listeners. Both send each reportable item. The polling one
 * also saves the package name and tracking value of an installed app in the tk_sp preferences
 * file. Those keys form the pending set: a Timer reads them every two seconds, reports each
 * package once it counts as running and deletes its key, then stops when no keys remain or after
 * 150 ticks.
 */
package com.evlara.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ConversionTracker {
    /**
     * Created on the first getInstance call; the public constructor can still build other
     * instances over the same preferences file.
     */
    private static ConversionTracker instance;
    private static String prefsName = "tk_sp";
    private Context appContext;
    private SharedPreferences prefs;
    /**
     * Ticks of the current timer. stopRetryTimer resets it to 0, so 0 also means no tick has
     * happened since the last stop.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    private Timer retryTimer = null;
    private ResultListener sendListener = new ResultListener() {
        @Override
        public void onResult(AdItem item,Object model) {
            sendEvent(item);
        }

        @Override
        public void onResultData(Object data) {
            if (data != null && data instanceof AdItem) {
                sendEvent((AdItem) data);
            }
        }
    };
    /**
     * Used when executeBatch is asked to retry. The && order stores a value only for installed
     * packages and starts a timer only while retryCount is 0. A timer that is already ticking
     * still picks up the new key, because each tick re-reads every stored key.
     */
    private ResultListener pollingListener = new ResultListener() {
        @Override
    	 public void onResult(AdItem item,Object model) {
    		 
              sendEvent(item);
            // Installed packages are remembered and polled until they are seen running
            if (PackageUtils.hasPackage(appContext, item.packageName) && storeValue(item.packageName, item.trackingValue) && retryCount.get() == 0) {
                startRetryTimer(item.packageName);
            }
        }

        @Override
        public void onResultData(Object data) {
            if (data != null && data instanceof AdItem) {
                sendEvent((AdItem) data);
            }
        }
    };

    public ConversionTracker(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private void sendEvent(AdItem item) {
        // Items that are null or not marked reportable are dropped without a report.
        if (item != null&&item.reportable) {
            new EventSender(this.appContext, item).send();
        }
    }

    /**
     * Only the first call builds the instance, so later calls ignore their context; a null context
     * throws only while no instance exists yet.
     */
    public static synchronized ConversionTracker getInstance(Context context) {
        ConversionTracker tracker;
        synchronized (ConversionTracker.class) {
            if (instance == null) {
                if (context == null) {
                    throw new NullPointerException("context is null");
                }
                instance = new ConversionTracker(context);
            }
            tracker = instance;
        }
        return tracker;
    }

    /**
     * Polls only if packageName is still stored. Stopping first cancels any earlier timer and
     * zeroes retryCount, so one timer runs at a time; the first tick comes after 5 ms, then one
     * every 2000 ms.
     */
    private synchronized void startRetryTimer(String packageName) {
        try {
            if (!this.getPendingKeys().contains(packageName)) {
                return;
            }
            this.stopRetryTimer();
            this.retryTimer = new Timer();
            this.retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    retryPending(appContext);
                }
            }, 5, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Removing the last pending key also stops the timer.
     */
    private void removePending(String packageName) {
        this.removeKey(packageName);
        if (this.getPendingKeys().size() == 0) {
            this.stopRetryTimer();
        }
    }

    /**
     * A missing key and a read failure both give an empty string.
     */
    private String getStoredValue(String key) {
        try {
            return this.prefs.getString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the result of the synchronous commit, or false on any exception.
     */
    private boolean removeKey(String key) {
        try {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.remove(key);
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized void stopRetryTimer() {
        retryCount.set(0);
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
            this.retryTimer = null;
        }

    }

    /**
     * Every key in the preferences file counts as a pending package name.
     */
    private Set getPendingKeys() {
        try {
            HashSet empty = new HashSet();
            Map map = this.prefs.getAll();
            return map != null ? map.keySet() : empty;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean storeValue(String key, String value) {
        try {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on the timer thread. With a 2000 ms period the 150-tick cap ends polling after about
     * 300 seconds; tick 151 stops the timer before any package is checked.
     */
    protected void retryPending(Context context) {
        try {
            if (retryCount.incrementAndGet() > 150) {
                this.stopRetryTimer();
                return;
            }
            Set keys = this.getPendingKeys();
            if (keys.size() == 0) {
                this.stopRetryTimer();
                return;
            }
            Iterator it = keys.iterator();
            List allPackageNames = new ArrayList();
            // Below API 21 running tasks are read with a limit of 15, and from API 21 to 23 the
            // running processes are read; from API 24 the list starts empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                allPackageNames = AppListUtil.getRunningTaskPackages(context, 15);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                allPackageNames = AppListUtil.getRunningProcessPackages(context);
            }

            while (it.hasNext()) {
                String pk = (String) it.next();
                // A package that is no longer installed loses its key, and this tick ends there,
                // leaving the remaining keys for the next tick.
                if (!PackageUtils.hasPackage(context, pk)) {
                    this.removePending(pk);
                    return;
                }

                // From API 24 the running apps cannot be listed, so every installed package counts
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    allPackageNames.add(pk);
                }
                if (allPackageNames.contains(pk)) {
                    // The report carries the tracking value saved for this package; removing the
                    // key afterwards keeps later ticks from reporting it again.
                    HttpUtils.reportPackage(context, pk, this.getStoredValue(pk));
                    this.removePending(pk);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * With runRetry set, pollingListener also queues installed packages for polling; otherwise
     * events are only sent.
     */
    public void executeBatch(List itemList, boolean runRetry) {
        BatchSender task;
        if (runRetry) {
            task = new BatchSender(this.appContext, itemList, this.pollingListener);
        } else {
            task = new BatchSender(this.appContext, itemList, this.sendListener);
        }

        task.start();
    }
}
