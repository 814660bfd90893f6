/*
 * Shows one grid cell for each image URI. A cell is a bordered thumbnail when BitmapUtils can
 * decode one, otherwise a fixed-size bordered placeholder with centred text. getView ignores
 * convertView, so each call builds a new view and decodes the thumbnail again.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.Resource;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<Uri> imageFiles;

    public PhotoGridAdapter(Context context, List<Uri> imageFiles) {
        this.mContext = context;
        this.imageFiles = imageFiles;
    }

    @Override
    public int getCount() {
        return imageFiles.size();
    }

    @Override
    public Uri getItem(int position) {
        return imageFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout.LayoutParams layoutParams;

        // The thumbnail is decoded synchronously on each call, on whatever thread calls getView.
        Bitmap b = BitmapUtils.getThumbnailBitmapFromUri(mContext, imageFiles.get(position));

        // The padding dimension in pixels, used as the same margin on all four sides for both
        // kinds of cell.
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.padding);

        if (b != null) {

            // WRAP_CONTENT lets the cell take the decoded bitmap's size.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);

            ImageView iv = new ImageView(mContext);
            iv.setBackground(mContext.getResources().getDrawable(R.drawable.border_imageview_black));
            iv.setImageBitmap(b);
            iv.setLayoutParams(layoutParams);

            return iv;

        } else {

            // The placeholder is a fixed square whose sides are MAX_THUMBNAIL_DIMENSION pixels,
            // because it has no bitmap to size it.
            layoutParams = new LinearLayout.LayoutParams(BitmapUtils.MAX_THUMBNAIL_DIMENSION, BitmapUtils.MAX_THUMBNAIL_DIMENSION);
            layoutParams.setMargins(margin, margin, margin, margin);

            TextView tv = new TextView(mContext);
            tv.setBackgroundDrawable(Resource.getDrawable(R.drawable.border_imageview_black));
            tv.setText("Image not loaded");
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(layoutParams);

            return tv;

        }
    }
}
