/*
 * Shows a row of background thumbnails loaded with Glide from the app's assets and reports a tap
 * back to the hosting activity. The isStart flag, fixed at construction, picks both the asset
 * folder and which activity's setBG receives the tapped position. The context passed in must
 * therefore be a StartPageImageActivity when isStart is true and an EndPageImageActivity
 * otherwise; any other context makes the click cast throw ClassCastException.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.weltalin.app2019.weddingmoviemaker.EndPageImageActivity;
import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.StartPageImageActivity;

public class BgAdapter extends RecyclerView.Adapter<BgAdapter.MyViewHolder> {
    Context context;
    String [] bgNames;
    /**
     * Read on every bind and every click, and never changed after the constructor, so one adapter
     * always serves a single side.
     */
    boolean isStart;
    public BgAdapter(Context context, String [] bgNames, boolean isStart){
        this.context=context;
        this.bgNames=bgNames;
        this.isStart = isStart;


    }
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public MyViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_adapter, parent, false);

        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // FIT_XY stretches each thumbnail over the whole image view, ignoring its aspect ratio.
        holder.img.setScaleType(ImageView.ScaleType.FIT_XY);

        // Start thumbnails load from assets/Start and end thumbnails from assets/End, so
        // bgNames must be file names inside the matching folder.
        if (isStart)
        {
            Glide.with(context).load(Uri.parse("file:///android_asset/Start/" + bgNames[position])).into(holder.img);
        }
        else
        {
            Glide.with(context).load(Uri.parse("file:///android_asset/End/" + bgNames[position])).into(holder.img);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position from bind time, so the index handed to setBG
                // is the one this row was last bound with.
                if (isStart)
                {
                    ((StartPageImageActivity)context).setBG(position);
                }
                else
                {
                    ((EndPageImageActivity)context).setBG(position);

                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return bgNames.length;
    }
}
