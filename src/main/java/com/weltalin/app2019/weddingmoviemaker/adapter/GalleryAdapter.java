/*
 * Renders each item of a draggable-grid adapter as a photo loaded from local storage by Universal
 * Image Loader, drawn over a visible background image. getView reuses holders through the view
 * tag, reads the shared scale mode each time and turns the item's toString into a file path. The
 * holder sizes its two images once, when the row view is first inflated.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.gridview.BaseDynamicGridAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of picked photos. scaleMode is static and shared by every instance: "c" crops the photos
 * and any other value fits them whole.
 */
public class GalleryAdapter extends BaseDynamicGridAdapter {

    Context context;
    public static String scaleMode = "r";

    public GalleryAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_adapter, null);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        // Because scaleMode is checked on every bind, a new value reaches rows only as they are
        // next bound; rows already drawn keep their old mode until then.
        if (scaleMode.equals("c")) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        holder.loadImage(getItem(position).toString());


        return convertView;
    }

    private class PhotoViewHolder {
        private ImageView image, bg_img;

        private PhotoViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            bg_img = (ImageView) view.findViewById(R.id.bg_img);
            bg_img.setVisibility(View.VISIBLE);


            int width = context.getResources().getDisplayMetrics().widthPixels;
            // At width 1080 the margins are 22 and 10 and halfWidth is 540, so the photo is 496
            // pixels square and the background 520. The photo spans 22 to 518 and the background
            // 10 to 530, so the photo sits 12 pixels inside the background on each side.
            int margin = width  * 22 / 1080;
            int m_margin = width *10 / 1080;
            int halfWidth = width / 2;


            RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(halfWidth - margin * 2, halfWidth - margin * 2);
            RelativeLayout.LayoutParams bg_img_params = new RelativeLayout.LayoutParams(halfWidth - m_margin * 2, halfWidth - m_margin * 2);
            img_params.setMargins(margin, margin, margin, margin);
            bg_img_params.setMargins(m_margin, m_margin, m_margin, m_margin);

            image.setLayoutParams(img_params);
            bg_img.setLayoutParams(bg_img_params);
            // A padding of 2 pixels at width 1080, over a black background, gives the photo a thin
            // black border.
            int m_padding = width * 2 / 1080;
            image.setPadding(m_padding, m_padding, m_padding, m_padding);
            image.setBackgroundColor(Color.BLACK);
        }

        void loadImage(String url) {
            ImageLoader.getInstance().displayImage("file:///" + url, image, new DisplayImageOptions.Builder().build());
        }
    }
}
