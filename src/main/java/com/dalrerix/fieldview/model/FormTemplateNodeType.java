package com.dalrerix.fieldview.model;

/**
 * Node type ids of form template entries.
 */
public class FormTemplateNodeType {
    /**
     * A form template that defines a form.
     */
    public static final int FORM_TEMPLATE = 1;
    /**
     * A type.
     */
    public static final int TYPE = 2;
    /**
     * A form group.
     */
    public static final int GROUP = 3;
    /**
     * A question.
     */
    public static final int QUESTION = 4;
    /**
     * A form link.
     */
    public static final int FORM = 5;
    /**
     * A table group.
     */
    public static final int TABLE_GROUP = 6;
    /**
     * A static column.
     */
    public static final int STATIC_COLUMN = 7;
    /**
     * A static text.
     */
    public static final int STATIC_TEXT = 8;
    /**
     * A page break.
     */
    public static final int PAGE_BREAK = 9;
    /**
     * A hyperlink.
     */
    public static final int HYPERLINK = 10;
    /**
     * An embedded image.
     */
    public static final int EMBEDDED_IMAGE = 11;
    /**
     * An embedded file.
     */
    public static final int EMBEDDED_FILE = 12;

    /**
     * Only holds constants, so it is never instantiated; the values are compared against
     * FormTemplate.getFormTemplateNodeTypeId, and renumbering one would change how stored
     * templates are read.
     */
    private FormTemplateNodeType() {
    }
}
