package com.dalrerix.fieldview.bindingconverters;

import androidx.databinding.InverseMethod;

public class IndexToPageStringConverter {

    /**
     * For example, index 2 gives "3"; a null index gives page "1".
     */
    public static String toPageString(Integer count, Integer index) {
        // the index starts at 0 but page numbers start at 1
        return (index == null) ? "1" : ((index + 1) + "");
    }

    @InverseMethod("toPageString")
    public static int toIndex(Integer count, String pageString) {
        try {
            // editing the field will give a 1 based page number, so take 1 to give the index
            return Integer.parseInt(pageString) - 1;
        } catch (Exception e) {
            // Unparseable input, such as an empty field, maps to count, which is one past the last
            // index.
            return count;
        }
    }
}
