/*
 * No-argument, no-result callback that messenger subscriptions run for a message.
 */
package com.dalrerix.fieldview.util;

public interface JavaAction {
    void action();
}
