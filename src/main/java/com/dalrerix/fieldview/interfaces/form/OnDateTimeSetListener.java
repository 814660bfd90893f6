/*
 * Callback that receives a chosen date and time as five separate integers, from year down to
 * minute.
 */
package com.dalrerix.fieldview.interfaces.form;

public interface OnDateTimeSetListener {
    void onDateTimeSet(int year, int month, int day, int hour, int minute);
}
