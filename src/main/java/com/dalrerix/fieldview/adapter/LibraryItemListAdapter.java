package com.dalrerix.fieldview.adapter;

import android.content.Context;

import com.dalrerix.fieldview.model.LibraryTask;

import java.util.List;

/**
 * Two-line rows: the library task description as title and its package description as subtitle.
 */
public class LibraryItemListAdapter extends SimpleTwoLineAdapter<LibraryTask> {

    public LibraryItemListAdapter(Context context, List<LibraryTask> items) {
        super(context, items);
    }

    @Override
    protected String getTitle(LibraryTask item) {
        // The title line.
        return item.getDescription();
    }

    @Override
    protected String getSubTitle(LibraryTask item) {
        // The subtitle line.
        return item.getPackageDescription();
    }

}
