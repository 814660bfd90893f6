/*
 * Orders logging levels by an explicit integer code, from None at 0 up to Hex at 90, with gaps
 * between codes.
 */
package com.dalrerix.fieldview.model;

public enum LogLevel {
    None(0),
    Temporary(5),
    DesignError(10),
    CriticalError(20),
    Exception(30),
    Error(40),
    InterventionError(42),
    RetriableError(45),
    Warning(50),
    DeveloperNote(55),
    Info(60),
    Verbose(65),
    Diagnostic(67),
    SQL(70),
    Data(80),
    Hex(90);


    /**
     * toInt returns this code, which differs from ordinal(): Error is 40 but has ordinal 5.
     */
    private int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
