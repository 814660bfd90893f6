/*
 * Shows a sync log as rows of text, each built from a pair of a tag and the line to display. Rows
 * are inflated through data binding. When a row is bound it gets its text, plus a padding and text
 * size chosen by the tag: the message tag gets gutter_half and the message size, and any other tag
 * gets gutter_quarter and the progress size. Setting a new log replaces the whole list and rebinds
 * every row.
 */
package com.dalrerix.fieldview.adapter.dialog;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.databinding.SyncLogItemBinding;

import java.util.ArrayList;
import java.util.List;

public class SyncDialogLogAdapter extends RecyclerView.Adapter<SyncDialogLogAdapter.SyncLogLineItemViewHolder> {

    private static final String LINE_ITEM_TAG_MESSAGE = "msg";
    /**
     * Starts empty, so getItemCount is zero before the first setLog call.
     */
    private List<Pair<String, String>> log = new ArrayList<>();
    private LayoutInflater inflater;

    public SyncDialogLogAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public SyncLogLineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SyncLogItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.sync_log_item, parent, false);
        return new SyncLogLineItemViewHolder(binding);
    }

    @Override
    public void onViewRecycled(SyncLogLineItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(SyncLogLineItemViewHolder holder, int position) {
        holder.bindData(log.get(position));
    }

    @Override
    public int getItemCount() {
        return log.size();
    }

    /**
     * Stores the given list reference and triggers a full rebind of all rows through
     * notifyDataSetChanged.
     */
    public void setLog(List<Pair<String, String>> log) {
        this.log = log;
        notifyDataSetChanged();
    }

    static class SyncLogLineItemViewHolder extends RecyclerView.ViewHolder {
        SyncLogItemBinding binding;

        SyncLogLineItemViewHolder(SyncLogItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bindData(Pair<String, String> pair) {
            binding.logLineItem.setText(pair.second);

            Context context = binding.getRoot().getContext();
            // Padding and size are set on every bind, not only at creation, because a recycled
            // holder may last have shown a line with the other tag.
            if (context != null) {
                int padding;
                int textSize;
                // For example, a pair of "msg" and "Uploading" gets gutter_half padding and
                // sync_log_message_text size, while a pair with any other first value gets
                // gutter_quarter and sync_log_progress_text.
                if (pair.first.equals(LINE_ITEM_TAG_MESSAGE)) {
                    padding = context.getResources().getDimensionPixelSize(R.dimen.gutter_half);
                    textSize = context.getResources().getDimensionPixelSize(R.dimen.sync_log_message_text);
                } else {
                    padding = context.getResources().getDimensionPixelSize(R.dimen.gutter_quarter);
                    textSize = context.getResources().getDimensionPixelSize(R.dimen.sync_log_progress_text);
                }
                // This value was read as whole pixels, so the unit is given as pixels.
                binding.logLineItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                binding.logLineItem.setPadding(padding, padding, padding, padding);
            }
        }

    }
}
