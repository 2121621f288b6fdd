/*
 * Shows a list of Songs as rows with a title, a thumbnail and an arrow, all sized as fractions of
 * the screen, and narrows the list by a search text. The constructor keeps the caller's list as
 * the shown list and copies its contents once into a second list. getCount and getView read the
 * shown list, while filter rebuilds it from the copy and then asks the attached view to redraw.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.Songs;

import java.util.ArrayList;
import java.util.Locale;

public class SongAdapter extends BaseAdapter {
    LayoutInflater layoutInflater = null;
    Context context;
    Typeface typeface;

    /**
     * The caller's own list object; filter clears and refills it in place, so the caller's list
     * changes too.
     */
    private ArrayList<Songs> title;
    /**
     * Snapshot of all songs taken in the constructor; filter only reads it, so each search starts
     * from the full set.
     */
    private ArrayList<Songs> list;

    public SongAdapter(Context context, ArrayList<Songs> title) {
        this.context = context;
        this.title = title;
        layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = new ArrayList<Songs>();
        this.list.addAll(title);
        typeface = Typeface.createFromAsset(this.context.getAssets(),
                "Montserrat-Light_0.otf");
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = layoutInflater.inflate(R.layout.select_song_adapter, null);
        }
        RelativeLayout mainLay = (RelativeLayout) v.findViewById(R.id.mainLay);
        // Row height is 175/1920 of the screen height and the margin 30/1080 of its width: on
        // 720x1280 that is 1280*175/1920 = 116 px and 720*30/1080 = 20 px, rounded down by integer
        // division.
        LinearLayout.LayoutParams mainLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().heightPixels * 175 / 1920);
        int margin = context.getResources().getDisplayMetrics().widthPixels * 30 / 1080;
        mainLayParams.setMargins(0, margin, margin, 0);
        mainLay.setLayoutParams(mainLayParams);

        TextView listtext = (TextView) v.findViewById(R.id.listtext);
        ImageView thumbImg = (ImageView) v.findViewById(R.id.thumb_img);
        ImageView arrow = (ImageView) v.findViewById(R.id.arrow);

        // Thumbnail is 152/1080 of the width by 142/1920 of the height, 101x94 px on 720x1280; the
        // arrow is 25/1080 by 46/1920, 16x30 px there.
        RelativeLayout.LayoutParams thumbImgParams = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 152 / 1080, context.getResources().getDisplayMetrics().heightPixels * 142 / 1920);
        thumbImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        thumbImgParams.setMargins(margin, 0, 0, 0);
        thumbImg.setLayoutParams(thumbImgParams);

        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 25 / 1080,context.getResources().getDisplayMetrics().heightPixels * 46 / 1920);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.setMargins(margin,0,margin,0);
        arrow.setLayoutParams(arrowParams);

        listtext.setText(title.get(position).getTitle());

        listtext.setTypeface(typeface);

        return v;
    }

    /**
     * Matches by case-insensitive substring in the default locale: "LOVE" becomes "love", which
     * keeps "Endless Love" and drops "Perfect". An empty text restores every song; a null text
     * throws NullPointerException.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        title.clear();
        if (charText.length() == 0) {
            title.addAll(list);
        } else {
            for (Songs wp : list) {
                if (wp.getTitle().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    title.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
