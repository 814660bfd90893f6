/*
 * Enumerates four point-of-interest kinds with integer codes 0 to 3, and maps each one to a string
 * resource for its display name.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.R;

public enum POIType {
    TASK(0), FORM(1), PROCESS(2), ASSET(3);

    private int value;

    POIType(int value) {
        this.value = value;
    }

    /**
     * Any code other than 1, 2 or 3 falls back to TASK, for example 0, -1 or 7.
     */
    public static POIType from(int typeId) {
        if (typeId == FORM.getValue()) {
            return FORM;
        } else if (typeId == PROCESS.getValue()) {
            return PROCESS;
        } else if (typeId == ASSET.getValue()) {
            return ASSET;
        }
        return TASK;
    }

    /**
     * TASK reaches the final else, so it gets R.string.task.
     */
    public int getTranslatedNameResourceId() {
        if (this == FORM) {
            return R.string.form;
        } else if (this == PROCESS) {
            return R.string.process;
        } else if (this == ASSET) {
            return R.string.asset;
        } else {
            return R.string.task;
        }
    }

    public int getValue() {
        return value;
    }
}
