package com.dalrerix.fieldview.model;

/**
 * An id and a display name for a spinner or navigation list. toString gives the name, which is
 * what the spinner adapters show.
 */
public class SimpleSpinnerItem {

    private final long id;
    private final String name;

    public SimpleSpinnerItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Both fields are final, so the text a spinner shows for an item never changes after
        // construction.
        return name;
    }
}
