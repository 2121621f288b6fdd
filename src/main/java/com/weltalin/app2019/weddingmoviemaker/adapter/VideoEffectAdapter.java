/*
 * RecyclerView adapter that shows one square tile per effect file in the app's assets under
 * "effect/". At every position except 0, the image at overlayPath is drawn over the effect. Glide
 * loads the effect asset and Universal Image Loader loads the overlay from storage. A tap hands
 * the position to VideoEditActivity.setEffect, so the context must be that activity. Tile sizes
 * come from the screen width only, which keeps the tiles square.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.VideoEditActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoEffectAdapter extends RecyclerView.Adapter <VideoEffectAdapter.MyViewHolder> {
    String[] effectFiles;
    Context context;
    String overlayPath;


    public VideoEffectAdapter(Context context, String[] effectArray , String overlayPath) {
        this.context = context;
        this.effectFiles = effectArray;
        this.overlayPath = overlayPath ;
    }

    @Override
    public VideoEffectAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.effect_adapter, parent, false);

        return new VideoEffectAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VideoEffectAdapter.MyViewHolder holder, final int position) {
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // The outer tile is 250/1080 of the width and the images 220/1080: on a 720 px wide screen
        // that is 166 and 146 px, leaving 10 px on each side once centred.
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(widthPixels * 250 /1080, widthPixels * 250 /1080);
        holder.top.setLayoutParams(topParams);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(widthPixels * 220 /1080, widthPixels * 220 /1080);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.img.setLayoutParams(imgParams);
        // Both images share one params object, so they sit on top of each other at the same size.
        holder.selimg.setLayoutParams(imgParams);

        // Position 0 keeps the effect's aspect ratio and hides the overlay, while other tiles
        // stretch the effect to the square and show the overlay. Both branches set both properties
        // because recycled holders would otherwise keep the state of their previous position.
        if(position==0){
            holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.selimg.setVisibility(View.GONE);
        }else {
            holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.selimg.setVisibility(View.VISIBLE);
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/effect/" + effectFiles[position])).into(holder.img);
        ImageLoader.getInstance().displayImage("file:///" + overlayPath, holder.selimg, new DisplayImageOptions.Builder().build());
        // The listener is replaced on each bind, so the captured position matches the tile's
        // current content; a context that is not a VideoEditActivity throws ClassCastException on
        // tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoEditActivity) context).setEffect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return effectFiles.length;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img , selimg ;
        public RelativeLayout top;

        public MyViewHolder(View view) {
            super(view);

            img = (ImageView) view.findViewById(R.id.img);
            selimg = (ImageView) view.findViewById(R.id.selimg);
            top = (RelativeLayout) view.findViewById(R.id.top);
        }
    }
}
