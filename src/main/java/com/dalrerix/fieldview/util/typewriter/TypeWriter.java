package com.dalrerix.fieldview.util.typewriter;

import com.dalrerix.fieldview.util.typewriter.logger.TypeWriterLogger;

public class TypeWriter {
    /**
     * Shared by every marshaller in the process, and null turns logging off. CursorMarshaller
     * reads it once in its constructor, so a later change does not reach marshallers that already
     * exist.
     */
    private static TypeWriterLogger logger;
    
    public static TypeWriterLogger getLogger() {
        return logger;
    }
    
    public static void removeLogger() {
        logger = null;
    }
    
    public static void setLogger(TypeWriterLogger logger) {
        TypeWriter.logger = logger;
    }
}
