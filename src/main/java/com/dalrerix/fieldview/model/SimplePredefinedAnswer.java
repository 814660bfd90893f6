package com.dalrerix.fieldview.model;

/**
 * An id and description pair offered as an answer, as the SQL answer lists return it (id and
 * description columns).
 */
public class SimplePredefinedAnswer {

    private long id;
    private String description;

    /**
     * This leaves id 0 and description null, so toString returns null until a description is set.
     */
    public SimplePredefinedAnswer() {
    }

    public SimplePredefinedAnswer(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The description: the text the filterable answer spinners show for the chosen answer and
     * match typed words against.
     */
    @Override
    public String toString() {
        // Returns null when no description was set.
        return description;
    }
}
