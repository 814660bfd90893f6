package com.dalrerix.fieldview.util;

public interface JavaMvxSubscriptionToken {
    // Unsubscribes the subscribed action from receiving any further messages.
    void unsubscribe();
}
