package com.dalrerix.fieldview.model;

/**
 * The three cumulative task curves of the project graph, each counted from its own week column of
 * tbl_TSK_TaskScurve. toInt gives the code passed in the "series" query parameter.
 */
public enum ScurveSeries {
    /**
     * The codes must stay distinct because from() tells the series apart by code. Any code that
     * matches neither Complete nor Closed reads back as Found.
     */
    Found(1, "FoundWeek"),
    Complete(2, "CompleteWeek"),
    Closed(3, "ClosedWeek");

    private int value;
    private String columnName;

    ScurveSeries(int value, String columnName) {
        this.value = value;
        this.columnName = columnName;
    }

    public int toInt() {
        return value;
    }

    /**
     * Any code other than 2 or 3 maps to Found, so a missing series parameter (read as 0) counts
     * found tasks.
     */
    public static ScurveSeries from(int value) {
        if (value == Complete.toInt()) {
            return Complete;
        } else if (value == Closed.toInt()) {
            return Closed;
        }
        return Found;
    }

    /**
     * The week column of tbl_TSK_TaskScurve for the series with this code.
     */
    public static String getColumnName(int value) {
        // from() falls back to Found, so an unknown code gives FoundWeek and never null.
        return from(value).columnName;
    }
}
