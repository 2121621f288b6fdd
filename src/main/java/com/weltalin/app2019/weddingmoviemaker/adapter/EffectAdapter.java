/*
 * Lists effect thumbnails from assets/effect and forwards a tap to EditActivity.setEffect with the
 * row position, so the context must be an EditActivity. Each row layers an overlay image over the
 * thumbnail. Every row but the first shows the single bitmap given to the constructor, while row 0
 * shows none.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.weltalin.app2019.weddingmoviemaker.EditActivity;
import com.weltalin.app2019.weddingmoviemaker.R;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.MyViewHolder> {
    Context context;
    String [] effectNames;
    /**
     * One bitmap shared by all rows from position 1 on; this class sets it once and never replaces
     * it.
     */
    Bitmap selectedBitmap;
    public EffectAdapter(Context context, String [] effectNames, Bitmap selectedBitmap){
        this.context=context;
        this.effectNames =effectNames;
        this.selectedBitmap=selectedBitmap;

    }
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img, selimg;
        public MyViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.img);
            selimg = (ImageView) view.findViewById(R.id.selimg);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String effectName = effectNames[position];
        Glide.with(context).load(Uri.parse("file:///android_asset/effect/" + effectName)).into(holder.img);
        // Clearing the drawable explicitly matters because holders are recycled: a view last bound
        // to a later row would otherwise keep that row's overlay at position 0.
        if (position == 0) {
            holder.selimg.setImageDrawable(null);
        }
        else
        {
            holder.selimg.setImageBitmap(selectedBitmap);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditActivity)context).setEffect(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return effectNames.length;
    }
}
