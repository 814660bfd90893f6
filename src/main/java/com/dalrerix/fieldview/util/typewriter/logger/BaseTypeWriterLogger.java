package com.dalrerix.fieldview.util.typewriter.logger;

import java.lang.reflect.Method;

public abstract class BaseTypeWriterLogger implements TypeWriterLogger {
    @Override
    public void onSetterInvoked(Method setter, Object param) {
        // Rejects a null setter; a null param is logged as NULL.
        if(setter == null) {
            throw new IllegalArgumentException("setter must not be null");
        }
        
        String paramString = param == null ? "NULL" : param.toString();
        // Message format is the method signature, " : ", then the value, e.g. "...setId(long) :
        // 42".
        log(setter.toString() + " : " + paramString);
    }
    
    public abstract void log(String message);
}
