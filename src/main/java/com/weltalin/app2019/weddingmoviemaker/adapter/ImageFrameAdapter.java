/*
 * Lists frame thumbnails from assets/image_frame and passes the tapped position to
 * EditActivity.setFrame, so the context given to the constructor must be an EditActivity or the
 * cast on tap fails. It inflates the same row layout as the frame and background lists but sets no
 * size or scale type, so the layout's own values apply.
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
import com.weltalin.app2019.weddingmoviemaker.EditActivity;
import com.weltalin.app2019.weddingmoviemaker.R;

public class ImageFrameAdapter extends RecyclerView.Adapter<ImageFrameAdapter.MyViewHolder> {
    Context context;
    String [] frameNames;
    public ImageFrameAdapter(Context context, String [] frameNames){
        this.context=context;
        this.frameNames=frameNames;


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
        String frameName = frameNames[position];
        Glide.with(context).load(Uri.parse("file:///android_asset/image_frame/" + frameName)).into(holder.img);
        // The listener is replaced on every bind, so a recycled row always reports its current
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditActivity)context).setFrame(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return frameNames.length;
    }
}
