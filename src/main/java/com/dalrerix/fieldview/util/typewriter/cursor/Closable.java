package com.dalrerix.fieldview.util.typewriter.cursor;

/**
 * A single close() that declares no checked exception.
 */
public interface Closable {
    void close();
}
