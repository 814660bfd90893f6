package com.dalrerix.fieldview.adapter;

import android.content.Context;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Message;

import java.util.List;

/**
 * News feed on the login screen: message rows as in the messages dialog, laid out for the
 * narrower feed. The list can be swapped with setList when the feed reloads.
 */
public class NewsFeedMessageListAdapter extends MessageListAdapter {

    public NewsFeedMessageListAdapter(Context context, List<Message> messages) {
        // Binding is unchanged, so this layout also needs the ImageView image and TextView text1.
        super(context, messages, R.layout.list_item_news_feed_message);
    }
}
