/*
 * Maps layout resource ids to data binding classes for eight layouts of this app. A layout id is
 * first turned into a local number from 1 to 8 through a sparse table. The root view's tag is then
 * checked against the one tag string that layout accepts before the matching binding is built.
 * getLayoutId goes the other way, from a tag string back to the layout id, and convertBrIdToString
 * turns binding variable ids into names. The two lookup holder classes fill their tables on first
 * use.
 */
package com.dalrerix.fieldview;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.databinding.ActivityFormBindingImpl;
import com.dalrerix.fieldview.databinding.FragmentSyncDialogBindingImpl;
import com.dalrerix.fieldview.databinding.SyncLogItemBindingImpl;
import com.dalrerix.fieldview.databinding.ViewAnswerRowBindingImpl;
import com.dalrerix.fieldview.databinding.ViewAttachmentIconsBindingImpl;
import com.dalrerix.fieldview.databinding.ViewFormQuestionBindingImpl;
import com.dalrerix.fieldview.databinding.ViewFormSectionHeadingBindingImpl;
import com.dalrerix.fieldview.databinding.ViewFormTableGroupBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by R.layout id; the value is the case number used in getDataBinder's switch.
     * SparseIntArray.get yields 0 for an absent key, which is why 0 means an unknown layout.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);
    private static final int LAYOUT_ACTIVITYFORM = 1;
    private static final int LAYOUT_FRAGMENTSYNCDIALOG = 2;
    private static final int LAYOUT_SYNCLOGITEM = 3;
    private static final int LAYOUT_VIEWANSWERROW = 4;
    private static final int LAYOUT_VIEWATTACHMENTICONS = 5;
    private static final int LAYOUT_VIEWFORMQUESTION = 6;
    private static final int LAYOUT_VIEWFORMSECTIONHEADING = 7;
    private static final int LAYOUT_VIEWFORMTABLEGROUP = 8;

    static {
        // Each put pairs a layout with the same number as its LAYOUT_ constant above, and the
        // switch cases in getDataBinder rely on that pairing.
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_form, 1);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sync_dialog, 2);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sync_log_item, 3);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_answer_row, 4);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_attachment_icons, 5);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_form_question, 6);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_form_section_heading, 7);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_form_table_group, 8);
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Names the base adapters mapper from the data binding library as this mapper's only
        // dependency.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for any id other than 0 and 1.
        return DataBinderMapperImpl.InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: R.layout.sync_log_item becomes 3, while a layout id missing from the table
        // becomes 0 and the method returns null.
        int localizedLayoutId = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId <= 0) {
            return null;
        }

        // The root view's tag names the layout and its variant, so an untagged view is rejected
        // before any case runs.
        Object tag = view.getTag();
        if(tag == null) {
            throw new RuntimeException("view must have a tag");
        }

        // Each case accepts only the _0 variant tag. For case 3, the tag layout/sync_log_item_0
        // builds a SyncLogItemBindingImpl, while any other string, such as a _1 variant, throws
        // IllegalArgumentException with the received tag.
        switch(localizedLayoutId) {
            case 1: {
                if("layout/activity_form_0".equals(tag)) {
                    return new ActivityFormBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_form is invalid. Received: " + tag);
            }
            case 2: {
                if("layout/fragment_sync_dialog_0".equals(tag)) {
                    return new FragmentSyncDialogBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_sync_dialog is invalid. Received: " + tag);
            }
            case 3: {
                if("layout/sync_log_item_0".equals(tag)) {
                    return new SyncLogItemBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for sync_log_item is invalid. Received: " + tag);
            }
            case 4: {
                if("layout/view_answer_row_0".equals(tag)) {
                    return new ViewAnswerRowBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_answer_row is invalid. Received: " + tag);
            }
            case 5: {
                if("layout/view_attachment_icons_0".equals(tag)) {
                    return new ViewAttachmentIconsBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_attachment_icons is invalid. Received: " + tag);
            }
            case 6: {
                if("layout/view_form_question_0".equals(tag)) {
                    return new ViewFormQuestionBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_form_question is invalid. Received: " + tag);
            }
            case 7: {
                if("layout/view_form_section_heading_0".equals(tag)) {
                    return new ViewFormSectionHeadingBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_form_section_heading is invalid. Received: " + tag);
            }
            case 8: {
                if("layout/view_form_table_group_0".equals(tag)) {
                    return new ViewFormTableGroupBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_form_table_group is invalid. Received: " + tag);
            }
            default:
        }

        // Reached only if a positive number falls outside 1 to 8, which the table above never
        // produces.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null without looking up the layout.
        if(views == null || views.length == 0) {
            return null;
        }

        int localizedLayoutId = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only the first view's tag is checked. The method returns null for every layout and
        // throws only when a known layout arrives with an untagged first view.
        if(localizedLayoutId > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same result as an unknown tag.
        if(tag == null) {
            return 0;
        }
        // Example: layout/view_answer_row_0 gives R.layout.view_answer_row, while a tag not in the
        // map gives null, which is returned as 0.
        Integer tmpVal_Integer = (Integer)DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal_Integer == null ? 0 : ((int)tmpVal_Integer);
    }

    /**
     * Holder class whose table is built when convertBrIdToString first touches it; it holds the
     * same two ids that BR declares.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys;

        static {
            SparseArray<String> result = new SparseArray<>(2);
            sKeys = result;
            result.put(0, "_all");
            result.put(1, "viewModel");
        }
    }


    /**
     * Holder class whose map is the inverse of the tag checks in getDataBinder, with one entry per
     * accepted tag. It is built on the first getLayoutId call with a non-null tag.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys;

        static {
            HashMap<String, Integer> result = new HashMap<>(8);
            sKeys = result;
            result.put("layout/activity_form_0", R.layout.activity_form);
            result.put("layout/fragment_sync_dialog_0", R.layout.fragment_sync_dialog);
            result.put("layout/sync_log_item_0", R.layout.sync_log_item);
            result.put("layout/view_answer_row_0", R.layout.view_answer_row);
            result.put("layout/view_attachment_icons_0", R.layout.view_attachment_icons);
            result.put("layout/view_form_question_0", R.layout.view_form_question);
            result.put("layout/view_form_section_heading_0", R.layout.view_form_section_heading);
            result.put("layout/view_form_table_group_0", R.layout.view_form_table_group);
        }
    }
}
