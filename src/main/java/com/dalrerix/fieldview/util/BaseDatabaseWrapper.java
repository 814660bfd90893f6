/*
 * Abstract base whose subclasses must supply a way to reset database connections.
 */
package com.dalrerix.fieldview.util;

public abstract class BaseDatabaseWrapper {

    public abstract void resetConnections();

}
