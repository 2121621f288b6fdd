/*
 * Backs a grid with one cell per entry of stickerNames. For each position, getView reuses or
 * inflates a cell, sizes a background and a centred image from the screen size, and decodes the
 * asset for that position into a Drawable. The inputStream and drawable fields are overwritten on
 * every getView call.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltalin.app2019.weddingmoviemaker.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * One image per file name in stickerNames, read from assets under assetFolder.
 */
public class StickerAdapter extends BaseAdapter {
    LayoutInflater layoutInflater = null;
    private Context mContext;
    private String[] stickerNames;
    String assetFolder;
    Drawable drawable;

    InputStream inputStream;

    public StickerAdapter(Context c, String[] stickerNames, String assetFolder) {
        mContext = c;
        this.stickerNames = stickerNames;
        this.assetFolder = assetFolder;

        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return stickerNames.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.sticker_adapter,
                    null);
        }

        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.img);

        ImageView bgImg = (ImageView) convertView.findViewById(R.id.bg_img);
        // Background is 331/1080 of the width by 331/1920 of the height, and the image is 300/1080
        // by 300/1920 with a top margin of 10/1920: on 1080x1920 that is 331x331 and 300x300 px,
        // with 10 px above.
        RelativeLayout.LayoutParams bgImgParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 331 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 331 / 1920);
        bgImg.setLayoutParams(bgImgParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 300 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 300 / 1920);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0,mContext.getResources().getDisplayMetrics().heightPixels * 10 / 1920,0,0);
        imageView.setLayoutParams(params);

        try {

            // The asset path joins folder and name, so folder "stickers" and name "s1.png" give
            // "stickers/s1.png"; an open failure is printed, not rethrown.
            inputStream = mContext.getAssets().open(assetFolder + "/" +stickerNames[position]);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The stream is closed right after decoding, since the Drawable holds the decoded image; a
        // close error is only printed.
        drawable = Drawable.createFromStream(inputStream, null);
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageView.setImageDrawable(drawable);

        return convertView;
    }


}
