package com.dalrerix.fieldview.util;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class TextViewUtils {

    private TextViewUtils() {
    }

    public static void underline(TextView tv, int id) {
        if (tv == null) {
            return;
        }

        underline(tv, tv.getContext().getString(id));
    }

    public static void underline(TextView tv, CharSequence text) {
        if (tv == null) {
            return;
        }

        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);

        tv.setText(spanString);
    }

}
