package com.dalrerix.fieldview.util.typewriter.logger;

import com.dalrerix.fieldview.util.Log;

public class TypeWriterConsoleLogger extends BaseTypeWriterLogger {
    
    private static final String DEFAULT_TAG = "TypeWriter";
    
    /**
     * Defaults to "TypeWriter"; setTag changes it for later messages.
     */
    private String tag = DEFAULT_TAG;
    
    @Override
    public void log(String message) {
        Log.d(tag, message);
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
}
