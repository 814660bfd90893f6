package com.dalrerix.fieldview.provider.sql;

import android.net.Uri;

/**
 * SQL for the custom variables that form calculations read (see model/CustomVariable for the
 * URIs). A simple variable holds one value in tbl_FRM_CustomVariable; a complex variable is a
 * table of values in tbl_FRM_CustomVariableDetail, one row per (RowValue, ColumnValue) pair.
 * Every value from the URI is bound as an argument.
 */
public class FormCustomVariableSql {

    private static final String PARAM_ID = "custom_variable_id";
    private static final String PARAM_ROW_VALUE = "custom_variable_row_value";
    private static final String PARAM_COLUMN_VALUE = "custom_variable_column_value";

    /**
     * The single value of a simple variable, in column Value.
     */
    public static SqlQuery getSimpleCustomVariable(Uri uri) {
        String sql = "SELECT Value FROM tbl_FRM_CustomVariable WHERE CustomVariableID = CAST(? AS INTEGER)";
        return new SqlQuery(sql, uri.getQueryParameter(PARAM_ID));
    }

    /**
     * The value at one row and column of a complex variable, in column Value.
     */
    public static SqlQuery getComplexCustomVariable(Uri uri) {
        String sql = "SELECT Value FROM tbl_FRM_CustomVariableDetail"
                + " WHERE CustomVariableID = CAST(? AS INTEGER) AND RowValue = ? AND ColumnValue = ?";
        return new SqlQuery(sql, uri.getQueryParameter(PARAM_ID),
                uri.getQueryParameter(PARAM_ROW_VALUE), uri.getQueryParameter(PARAM_COLUMN_VALUE));
    }

    /**
     * One column of a complex variable: each row's RowValue and Value, in table order.
     */
    public static SqlQuery getCustomVariableColumn(Uri uri) {
        String sql = "SELECT RowValue, Value FROM tbl_FRM_CustomVariableDetail"
                + " WHERE CustomVariableID = CAST(? AS INTEGER) AND ColumnValue = ?"
                + " ORDER BY CustomVariableDetailID";
        return new SqlQuery(sql, uri.getQueryParameter(PARAM_ID), uri.getQueryParameter(PARAM_COLUMN_VALUE));
    }

    /**
     * One row of a complex variable: each column's ColumnValue and Value, in table order.
     */
    public static SqlQuery getCustomVariableDetailForRow(Uri uri) {
        String sql = "SELECT ColumnValue, Value FROM tbl_FRM_CustomVariableDetail"
                + " WHERE CustomVariableID = CAST(? AS INTEGER) AND RowValue = ?"
                + " ORDER BY CustomVariableDetailID";
        return new SqlQuery(sql, uri.getQueryParameter(PARAM_ID), uri.getQueryParameter(PARAM_ROW_VALUE));
    }
}
