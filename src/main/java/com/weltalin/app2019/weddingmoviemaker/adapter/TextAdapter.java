/*
 * Builds one row per font name and sets that row's text view to the font loaded from assets at
 * "fonts/" plus the name. The font is loaded each time a row is shown. The text itself comes from
 * the layout, since only the typeface is set here.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.R;

/**
 * One sample row per font file name in fontNames, read from assets under "fonts/".
 */
public class TextAdapter extends BaseAdapter {
    LayoutInflater layoutInflater = null;
    private Context mContext;
    Typeface typeface;
    private String[] fontNames;
    public TextAdapter(Context c, String[] fontNames) {
        mContext = c;
        this.fontNames = fontNames;

        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return fontNames.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.text_adapter,
                    null);
        }

        TextView sampleText = (TextView) convertView
                .findViewById(R.id.t);

        // A name such as "abc.ttf" loads "fonts/abc.ttf"; createFromAsset throws a
        // RuntimeException for a missing font asset, and getView does not catch it.
        typeface = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/" + fontNames[position]);

        sampleText.setTypeface(typeface);

        return convertView;
    }


}
