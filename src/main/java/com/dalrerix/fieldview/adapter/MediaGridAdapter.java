package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.Resource;

import java.util.List;

/**
 * Builds one grid cell per photo held in the database. Each cell is either a thumbnail decoded
 * from the media bytes or a fixed-size placeholder text when they cannot be decoded.
 */
public class MediaGridAdapter extends BaseAdapter {

    /**
     * Held for as long as the adapter lives; there is no method to clear it.
     */
    private Context mContext;
    private List<Media> mediaList;

    /**
     * The list is kept, not copied: the owner adds photos to it and calls notifyDataSetChanged.
     */
    public MediaGridAdapter(Context context, List<Media> mediaList) {
        this.mContext = context;
        this.mediaList = mediaList;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Media getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when photos are inserted ahead of others.
        return position;
    }

    /**
     * convertView is never reused: every call builds a new view and decodes the thumbnail again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout.LayoutParams layoutParams;

        // Decoded on the calling thread, during layout.
        Bitmap b = getThumbnail(getItem(position));

        // The same margin goes around images and placeholders.
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.padding);

        // A null bitmap means the bytes could not be decoded, which leads to the placeholder.
        if (b != null) {

            // Wraps the thumbnail, so each cell takes the size of its image.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);

            ImageView iv = new ImageView(mContext);
            iv.setBackground(Resource.getDrawable(R.drawable.border_imageview_black));
            iv.setImageBitmap(b);
            iv.setLayoutParams(layoutParams);

            return iv;

        } else {

            // Sized like the largest thumbnail so failed cells keep the footprint of loaded ones.
            layoutParams = new LinearLayout.LayoutParams(BitmapUtils.MAX_THUMBNAIL_DIMENSION, BitmapUtils.MAX_THUMBNAIL_DIMENSION);
            layoutParams.setMargins(margin, margin, margin, margin);

            TextView tv = new TextView(mContext);
            tv.setBackground(Resource.getDrawable(R.drawable.border_imageview_black));
            tv.setText(R.string.image_gallery_could_not_load);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(layoutParams);

            return tv;
        }
    }

    /**
     * Decodes the bytes at a sample size that keeps the result near the thumbnail size, then
     * scales it to the thumbnail; null when there are no bytes or they are not an image.
     */
    private Bitmap getThumbnail(Media media) {
        byte[] bytes = media.getMedia();
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // The sample size comes from those dimensions, so the full image is never decoded at full
        // size.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, BitmapUtils.MAX_THUMBNAIL_DIMENSION, BitmapUtils.MAX_THUMBNAIL_DIMENSION);
        // The second pass decodes the pixels at that sample size.
        options.inJustDecodeBounds = false;

        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // decodeByteArray returns null for bytes that are not an image.
            return bitmap != null ? BitmapUtils.getImageThumbnailBitmap(bitmap) : null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
