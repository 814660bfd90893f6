/*
 * Builds content URIs that address a custom variable's values. Each static method starts from a
 * base URI held in Uris and appends query parameters: the variable id, plus a row value, a column
 * value or both. The methods share no state, so they can be called in any order.
 */
package com.dalrerix.fieldview.model;

import android.net.Uri;

import com.dalrerix.fieldview.provider.uri.Uris;

public class CustomVariable {

    public static Uri buildSimpleUri(long variableId) {
        // The id is written as its decimal text. For example, 42 becomes custom_variable_id=42.
        return Uris.CUSTOM_VARIABLE_SIMPLE.buildUpon()
                .appendQueryParameter("custom_variable_id", String.valueOf(variableId))
                .build();
    }

    public static Uri buildComplexUri(long variableId, String rowValue, String columnValue) {
        // Uri.Builder.appendQueryParameter encodes each value. Row and column values containing
        // spaces or '&' come back intact through getQueryParameter.
        return Uris.CUSTOM_VARIABLE_COMPLEX.buildUpon()
                .appendQueryParameter("custom_variable_id", String.valueOf(variableId))
                .appendQueryParameter("custom_variable_row_value", rowValue)
                .appendQueryParameter("custom_variable_column_value", columnValue)
                .build();
    }

    public static Uri buildColumnNameLookupUri(long variableId, String columnValue) {
        return Uris.CUSTOM_VARIABLE_COLUMN_LOOKUP.buildUpon()
                .appendQueryParameter("custom_variable_id", String.valueOf(variableId))
                .appendQueryParameter("custom_variable_column_value", columnValue)
                .build();
    }

    public static Uri buildRowLookupUri(long variableId, String rowValue) {
        return Uris.CUSTOM_VARIABLE_ROW_LOOKUP.buildUpon()
                .appendQueryParameter("custom_variable_id", String.valueOf(variableId))
                .appendQueryParameter("custom_variable_row_value", rowValue)
                .build();
    }

}
