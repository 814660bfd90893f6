/*
 * Bean pairing a form template id and a short question with a count; each setter is tagged with
 * its Mapper name.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class RequiredQuestion {

    /**
     * An int that this class neither checks nor derives; it holds whatever setCount receives and
     * is 0 by default.
     */
    private int count;
    private long formTemplateId;
    private String shortQuestion;

    public int getCount() {
        return count;
    }

    public long getFormTemplateId() {
        return formTemplateId;
    }

    public String getShortQuestion() {
        return shortQuestion;
    }

    @Mapper("Count")
    public void setCount(int count) {
        this.count = count;
    }

    @Mapper("FormTemplateID")
    public void setFormTemplateId(long formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    @Mapper("ShortQuestion")
    public void setShortQuestion(String shortQuestion) {
        this.shortQuestion = shortQuestion;
    }
}
