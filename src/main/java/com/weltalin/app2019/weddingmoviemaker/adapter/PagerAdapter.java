/*
 * Builds each pager page on demand. instantiateItem inflates the page, sizes its three views from
 * the screen width, starts an asynchronous load of the photo from local storage, attaches the page
 * to the container and returns the page itself as its key. isViewFromObject matches on that
 * identity and destroyItem detaches the same view, so all three methods must keep using the root
 * view as the key.
 */
package com.weltalin.app2019.weddingmoviemaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltalin.app2019.weddingmoviemaker.EditActivity;
import com.weltalin.app2019.weddingmoviemaker.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per path in paths: a rounded photo over a background image, plus an edit button that
 * makes its page the current one and calls EditActivity.click_edit. The context must therefore be
 * an EditActivity.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter
{

    Context context;
    LayoutInflater inflater;
    ArrayList<String> paths;


    public PagerAdapter(Context mContext, ArrayList<String> list)
    {
        super();
        paths = list;
        context = mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }



    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the inflated page root.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        // The page is inflated without attaching because instantiateItem is expected to add it to
        // the container itself, which is done below before returning.
        View view = inflater.inflate(R.layout.page_adapter, container, false);
        RoundedImageView image = (RoundedImageView)view. findViewById(R.id.imageView);
        ImageView edit = (ImageView) view.findViewById(R.id.edit);
        ImageView bg_img = (ImageView) view.findViewById(R.id.bg_img);


        String s_name = paths.get(position);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // At width 1080 the photo is 620 pixels square, centred on a 751-pixel background, leaving
        // about 65 pixels of background showing on each side.
        RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(width * 620 / 1080, width * 620 / 1080);
        img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(img_params);

        RelativeLayout.LayoutParams bg_img_params = new RelativeLayout.LayoutParams(width * 751 / 1080, width * 751 / 1080);
        bg_img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        bg_img.setLayoutParams(bg_img_params);

        RelativeLayout.LayoutParams lp_edit = new RelativeLayout.LayoutParams(width * 120 / 1080, width * 120 / 1080);
        lp_edit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int m_width =  width *40 /1080;
        int m_height = width * 75 / 1080;

        // At width 1080 the edit button is 120 pixels square, pinned to the right edge with side
        // margins of 40 and top and bottom margins of 75.
        lp_edit.setMargins( m_width, m_height, m_width, m_height);
        edit.setLayoutParams(lp_edit);


        DisplayImageOptions options =new DisplayImageOptions.Builder().build();
        ImageLoader.getInstance().displayImage("file:///" + s_name, image, options);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the static pager to this page first means click_edit runs with the page
                // that owns the button as the current one.
                EditActivity.viewPager.setCurrentItem(position);
                ((EditActivity)context).click_edit();
            }
        });


        // The corner radius reuses the side margin, so it is 40 pixels at width 1080.
        image.setCornerRadius(m_width);


        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
