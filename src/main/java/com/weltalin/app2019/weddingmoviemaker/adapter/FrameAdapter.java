/*
 * Binds frame thumbnails into fixed-size square cells scaled to the screen width and passes the
 * tapped index to the editing activity. Sizes are recomputed on every bind from the current
 * display metrics. Each cell is a square 250/1080 of the screen width, holding a centred image
 * 220/1080 of it.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.VideoEditActivity;

/**
 * Frame thumbnails from assets/Frame; a tap hands the position to
 * VideoEditActivity.setFrame, so the context must be that activity.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.MyViewHolder> {
    Context context;
    String [] frameNames;
    public FrameAdapter(Context context, String [] frameNames){
        this.context=context;
        this.frameNames=frameNames;


    }
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout top;
        public ImageView img;
        public MyViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.img);
            top = (RelativeLayout)view.findViewById(R.id.top);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        // Integer maths truncates: at width 1080 this gives 250 and 220 pixels; at width 720,
        // 180000/1080 and 158400/1080 give 166 and 146.
        int  top_size = width *250 / 1080;
        RelativeLayout.LayoutParams top_params = new RelativeLayout.LayoutParams(top_size, top_size);
        holder.top.setLayoutParams(top_params);

        int  img_size = width *220 / 1080;
        RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(img_size, img_size);
        // Centring the smaller image inside the larger container leaves an even border of 15
        // pixels per side at width 1080.
        img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.img.setLayoutParams(img_params);

        String frameName = frameNames[position];
        // Row 0 keeps its own aspect ratio inside the cell, while every other frame is stretched
        // to fill it. Both branches set the scale type so that a recycled holder never keeps the
        // previous row's mode.
        if (position == 0){
            holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        else
        {
            holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/Frame/" + frameName)).into(holder.img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoEditActivity)context).setFrame(position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return frameNames.length;
    }
}
