package com.dalrerix.fieldview.util.typewriter.logger;

import java.lang.reflect.Method;

/**
 * Called after each successful setter call. CursorMarshaller never passes a null value.
 */
public interface TypeWriterLogger {
    void onSetterInvoked(Method setter, Object param);
}
