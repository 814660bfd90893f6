package com.dalrerix.fieldview.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, @StringRes int message) {
        if (context == null) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, CharSequence message) {
        if (context == null) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static View.OnClickListener onClickShow(@NonNull final String message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(view.getContext(), message);
            }
        };
    }

    public static View.OnClickListener onClickShow(final @StringRes int message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(view.getContext(), message);
            }
        };
    }

}
