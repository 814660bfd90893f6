/*
 * Hands out increasing integers starting at 1000 from one atomic counter shared across threads.
 */
package com.dalrerix.fieldview.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdentifierGenerator {
    private static final AtomicInteger atomicInteger = new AtomicInteger(1000);

    public static int getNext() {
        return atomicInteger.getAndIncrement();
    }
}
