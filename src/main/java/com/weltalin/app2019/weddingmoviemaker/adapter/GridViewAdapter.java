/*
 * Shows the photos of one folder, chosen by index from a list of folder models, as a grid of
 * square thumbnails and marks the ones already picked. The count and every path come from the
 * folder at folderIndex rather than from the list as a whole, so that index must be valid for the
 * list. Selection is not stored here. Each bind scans the shared VideoMaker_Utils.photos list for
 * the cell's path and shows or hides the overlay to match.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.VideoMaker_Utils;
import com.weltalin.app2019.weddingmoviemaker.gallery.Model_images;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridViewAdapter extends ArrayAdapter<Model_images> {
    ArrayList<Model_images> models = new ArrayList<>();
    ViewHolder holder;
    int folderIndex;
    Context context;

    public GridViewAdapter(Context context, ArrayList<Model_images> objects, int folder) {
        super(context, R.layout.select_adapter_photosfolder, objects);
        models = objects;
        this.context = context;
        folderIndex = folder;
    }

    @Override
    public int getCount() {
        return models.get(folderIndex).getAl_imagepath().size();
    }

    @Override
    public int getViewTypeCount() {
        // Each position is its own view type, so the grid only hands back a recycled view that was
        // created for the same position. For an empty folder 1 is returned, because a view type
        // count below one is not allowed.
        if (models.get(folderIndex).getAl_imagepath().size() > 0) {
            return models.get(folderIndex).getAl_imagepath().size();
        }
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.
                    from(getContext()).inflate(R.layout.select_adapter_photosfolder, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.topImage = (ImageView) convertView.findViewById(R.id.iv_image_top);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.selimg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        // At width 1080 the top image is 340 pixels and the photo 325, both centred; at width 720
        // they are 226 and 216.
        int topSize=width*340/1080;
        RelativeLayout.LayoutParams topParams=new RelativeLayout.LayoutParams(topSize,topSize);
        topParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.topImage.setLayoutParams(topParams);

        int i_width =width*325/1080;

        RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(i_width,i_width);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.image.setLayoutParams(imageParams);
        // The selection overlay takes the same params object as the photo, so it covers the photo
        // exactly.
        holder.selectedImage.setLayoutParams(imageParams);

        ImageLoader.getInstance().displayImage("file:///" + models.get(folderIndex).getAl_imagepath().get(position), holder.image, new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build());

        boolean imageSelected = false;
        // The scan does not stop at the first match; a path counts as selected if it equals any
        // entry.
        for (int i = 0; i < VideoMaker_Utils.photos.size(); i++) {
            if (VideoMaker_Utils.photos.get(i).equals(models.get(folderIndex).getAl_imagepath().get(position))) {
                imageSelected = true;
            }
        }
        if (imageSelected) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
        }

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return convertView;
    }


    private static class ViewHolder {
        ImageView image, topImage;
        ImageView selectedImage;
    }
}
