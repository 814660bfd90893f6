// Stand-in for androidx.databinding.adapters.Converters of the data-binding adapters library
// (androidx.databinding:databinding-adapters, not served): turns a colour bound to a drawable
// attribute into a drawable.
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

import androidx.databinding.BindingConversion;

public class Converters {
    private Converters() {
    }

    @BindingConversion
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
