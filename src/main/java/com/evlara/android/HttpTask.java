package com.evlara.android;

/** One HTTP exchange that runs in the calling thread and can be aborted from another. */
public abstract class HttpTask {
    /**
     * What the caller may do with a task. localAllowed lets RequestSender try a 127.x host once
     * more; nothing in the SDK turns it on, so it stays off.
     */
    public static class Policy {
        private boolean localAllowed;

        public boolean isLocalAllowed() { return localAllowed; }
        public void setLocalAllowed(boolean localAllowed) { this.localAllowed = localAllowed; }
    }

    private final Policy policy = new Policy();
    protected volatile TaskResult result = new TaskResult();

    /** Runs the exchange; the outcome is in getResult() afterwards. */
    public abstract void start();

    /** Stops a running exchange; its result is then no success. */
    public abstract void abort();

    public TaskResult getResult() { return result; }
    public Policy getPolicy() { return policy; }
}
