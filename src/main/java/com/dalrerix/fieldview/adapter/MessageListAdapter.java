package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Message;

import java.util.List;

/**
 * Message rows: the icon of the message type (warning, information, sync success or error) next
 * to the message text.
 */
public class MessageListAdapter extends TypedBaseAdapter<Message> {

    /**
     * Row layout for every row of this adapter. It is fixed at construction, so a subclass picks
     * its own layout through the protected constructor.
     */
    private final int layoutResId;

    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }

    public MessageListAdapter(Context context, List<Message> messages) {
        this(context, messages, R.layout.list_item_message);
    }

    /**
     * The layout must hold an ImageView "image" and a TextView text1.
     */
    protected MessageListAdapter(Context context, List<Message> messages, int layoutResId) {
        super(context, messages);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row. A recycled row carries its holder in the tag,
        // so the lookups are skipped on rebinds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(layoutResId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.image);
            viewHolder.text = convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Message message = getItem(position);
        // Text and icon are set on every bind, because a recycled row still shows the previous
        // message.
        viewHolder.text.setText(message.getMessage());
        // A stored icon wins over the one derived from the message type.
        viewHolder.icon.setImageURI(message.getIconUri() != null ? message.getIconUri() : message.getIconUriFromMessageTypeId());
        return convertView;
    }
}
