/*
 * Two boolean calls: whether a simple migration is required, and the outcome of doing it.
 */
package com.dalrerix.fieldview.util.file;

public abstract class BaseSimpleMigrationUtil {
    public abstract boolean getSimpleMigrationRequired();
    public abstract boolean doSimpleMigration();
}
