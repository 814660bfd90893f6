package com.dalrerix.fieldview.util;

public interface JavaMvxMessenger {
    /**
     * Payload is delivered to subscribers keyed by message.
     */
    void publish(String message, Object payload);

    //subscribe to a message
    public JavaMvxSubscriptionToken subscribe(String message, JavaAction action);

    //subscribe to a message and execute the action on the main UI thread
    public JavaMvxSubscriptionToken subscribeOnMainThread(String message, JavaAction action);

    //subscribe to a message and execute the action on a (shared) background thread
    public JavaMvxSubscriptionToken subscribeOnThreadPoolThread(String message, JavaAction action);
}
