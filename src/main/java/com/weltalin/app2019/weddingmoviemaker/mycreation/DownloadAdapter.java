/*
 * Shows each path in the caller's list as a grid row: Glide loads the file into the thumbnail and
 * the title shows the file's name. The adapter stores the list reference it was given, so removals
 * the caller makes appear once a notify call rebinds the rows. Taps on the thumbnail, share and
 * delete views go to the OnrvgalleyItemClick listener with the row index.
 */
package com.weltalin.app2019.weddingmoviemaker.mycreation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltalin.app2019.weddingmoviemaker.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    Context context;
    OnrvgalleyItemClick itemClickListener;
    /**
     * This is the caller's list object; getItemCount and binding read it live, so its size and
     * order define the rows.
     */
    ArrayList<String> imagePaths;

    /**
     * Callbacks get a row index into imagePaths rather than the path, so the implementer must read
     * the same list.
     */
    public interface OnrvgalleyItemClick {
        void OnGalleyImageItemClick(int i);

        void OnGalleyShareItemClick(int i);

        void OnGalleyDeleteItemClick(int i);
    }

    public DownloadAdapter(Context context, OnrvgalleyItemClick itemClickListener, ArrayList<String> imagePaths) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.imagePaths = imagePaths;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row to the parent
        // itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    /**
     * The click listeners capture the bound position. Callbacks receive that index into
     * imagePaths, so the list must not change without a notify call that rebinds the rows.
     */
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Glide.with(context).load(imagePaths.get(position)).into(viewHolder.thumbnail);
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.OnGalleyImageItemClick(position);
            }
        });
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.OnGalleyShareItemClick(position);
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.OnGalleyDeleteItemClick(position);
            }
        });
        // Only the last path segment is shown, e.g. /sdcard/X/Video/a.mp4 becomes a.mp4.
        viewHolder.titleText.setText(new File(imagePaths.get(position)).getName());

    }

    public int getItemCount() {
        return imagePaths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, preview;
        TextView titleText;
        ImageView shareButton, deleteButton;

        public ViewHolder(View view) {
            super(view);
            // Both thumbnail and preview look up the same view id, so they refer to one ImageView.
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_creationimage);
            this.preview = (ImageView) view.findViewById(R.id.iv_creationimage);
            this.shareButton = (ImageView) view.findViewById(R.id.ll_share);
            this.deleteButton = (ImageView) view.findViewById(R.id.ll_delete);
            this.titleText = (TextView) view.findViewById(R.id.txt_title);
        }
    }
}
