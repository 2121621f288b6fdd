/*
 * Lists photo folders as tiles, each showing the folder name, its photo count and its first photo
 * as a rounded cover. There is one tile per model in the list given to the constructor, and the
 * view holder is cached in each row's tag. Widths scale against a reference 1080 pixels wide and
 * heights against one 1920 pixels tall, so tiles are square only when the screen has that ratio.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.gallery.Model_images;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotosFolderAdapter extends ArrayAdapter<Model_images> {

    ArrayList<Model_images> models = new ArrayList<>();
    ViewHolder holder;
    Context context;
    private final Typeface font;

    public PhotosFolderAdapter(Context context, ArrayList<Model_images> objects) {
        super(context, R.layout.adapter_photosfolder, objects);
        models = objects;
        this.context = context;

        // The typeface is created once here from an asset and applied to both text views on every
        // bind.
        font = Typeface.createFromAsset(context.getAssets(), "Montserrat-Light_0.otf");
    }

    @Override
    public int getCount() {
        // Logs the list size at error level each time the count is queried.
        Log.e("ADAPTER LIST SIZE", models.size() + "");
        return models.size();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position, so rows are recycled only for their own position; 1 is
        // returned for an empty list because the type count must be at least one.
        if (models.size() > 0) {
            return models.size();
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
                    from(getContext()).inflate(R.layout.adapter_photosfolder, parent, false);
            holder.folderName = (TextView) convertView.findViewById(R.id.tv_folder);
            holder.folderCount = (TextView) convertView.findViewById(R.id.tv_folder2);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.iv_image);
            holder.mainLayout= (RelativeLayout) convertView.findViewById(R.id.mainLay);
            holder.botLayout= (LinearLayout) convertView.findViewById(R.id.bot_lay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.folderName.setText(models.get(position).getStr_folder());
        holder.folderCount.setText(models.get(position).getAl_imagepath().size() + "");
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;


        // On a 1080 by 1920 screen the tile is 301 pixels square with 10-pixel margins. On 1080 by
        // 2340 it becomes 301 wide and 366 tall, since 2340 times 301 over 1920 truncates to 366.
        RelativeLayout.LayoutParams rel_params = new RelativeLayout.LayoutParams(width*301/1080, height*301/1920);
        rel_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        int margins=width*10/1080;
        rel_params.setMargins(margins,margins,margins,margins);
        holder.mainLayout.setLayoutParams(rel_params);

        RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(width*274/1080, height*63/1920);
        r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        r_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // At the reference size the caption strip is 274 by 63, centred horizontally and lifted
        // the same 10-pixel margin off the tile's bottom.
        r_params.setMargins(0,0,0,margins);
        holder.botLayout.setLayoutParams(r_params);




        holder.folderName.setTypeface(font);
        holder.folderCount.setTypeface(font);

        // At the reference size the cover is 275 square, 26 smaller than the tile each way, so
        // about 13 pixels of tile show around it.
        RelativeLayout.LayoutParams bg_params = new RelativeLayout.LayoutParams(width*275/1080, height*275/1920);
        bg_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.image.setLayoutParams(bg_params);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Only each folder's first path is loaded as the cover, so every folder must hold at least
        // one path; for an empty one, get(0) throws IndexOutOfBoundsException.
        ImageLoader.getInstance().displayImage("file:///" + models.get(position).getAl_imagepath().get(0), holder.image, new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build());
        // The corner radius scales with width only: 12 pixels at width 1080.
        holder.image.setCornerRadius(width*12/1080);
        return convertView;
    }


    private static class ViewHolder {
        TextView folderName;
        TextView folderCount;
        RoundedImageView image;
        LinearLayout botLayout;
        RelativeLayout mainLayout;
    }
}
