// Stand-in for androidx.databinding.library.baseAdapters.BR of the data-binding adapters library
// (androidx.databinding:databinding-adapters, not served): that library binds no variables, so
// it has only the id for "every property".
package androidx.databinding.library.baseAdapters;

public class BR {
    public static final int _all = 0;
}
