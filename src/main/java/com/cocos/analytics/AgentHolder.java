package com.cocos.analytics;

// Holds the lazily created CAAgent singleton.
final class AgentHolder {
    /**
     * Created during class initialisation on the first sharedInstance() call, so only one instance
     * exists across threads.
     */
    final static CAAgent instance = new CAAgent();
}
