/*
 * Builds a full-screen, untitled dialog from the ads' creative files, read from the download
 * folder. A single ad is shown as a bare image. Several ads go into a ViewPager whose page changes
 * move a ViewPagerIndicator. An image click reports onAdClicked and opens the ad's link in
 * DianViewAdBrowser. An X label dismisses the dialog and reports onAdClosed. onShowSuccess is
 * reported right after show().
 */
package com.zalbevo.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each ad's creative for the orientation, in a pager with page dots when there are several,
 * with a close control; a click on an ad opens its link in DianViewAdBrowser.
 */
class InterstitialDialog extends Dialog {
    private final Activity activity;

    /**
     * requestWindowFeature must run before any content is set, so it is done here, ahead of
     * setContentView in show.
     */
    InterstitialDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * An empty list takes the pager branch with no pages, and the dialog still shows and reports
     * success.
     */
    void show(List<AdItem> items, ScreenOrientationTpye orientation, final InterstitialListener listener) {
        String prefix = PrefsUtil.getValue(activity, "video_download");
        final List<View> pages = new ArrayList<View>();
        for (final AdItem item : items) {
            ImageView image = new ImageView(activity);
            // Only LANDSCAPE picks the landscape file, so AUTO and PORTRAIT both use the portrait
            // one. BitmapFactory.decodeFile returns null for a missing or undecodable file, which
            // leaves the image blank.
            image.setImageBitmap(BitmapFactory.decodeFile(prefix + (orientation == ScreenOrientationTpye.LANDSCAPE ? item.landscapeFileName : item.portraitFileName)));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported before the browser starts, and the dialog stays open
                    // under it.
                    listener.onAdClicked();
                    activity.startActivity(new Intent(activity, DianViewAdBrowser.class).putExtra("url", item.link));
                }
            });
            pages.add(image);
        }

        FrameLayout root = new FrameLayout(activity);
        // One ad needs no paging, so it gets neither a pager nor dots.
        if (pages.size() == 1) {
            root.addView(pages.get(0));
        } else {
            ViewPager pager = new ViewPager(activity);
            final ViewPagerIndicator indicator = new ViewPagerIndicator(activity);
            indicator.setPageCount(pages.size());
            // The adapter hands out the views built above instead of creating new ones. Each view
            // is its own key, which is why isViewFromObject compares identity and destroyItem
            // removes the object as a view.
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return pages.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(pages.get(position));
                    return pages.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the dots on the page the user swiped to.
                    indicator.setCurrentPage(position);
                }
            });
            root.addView(pager);
            // Added after the pager, so the dots are drawn over the pages at the bottom centre.
            root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }

        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0xAA333333);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the close.
                dismiss();
                listener.onAdClosed();
            }
        });
        // Added last, so the X sits above both the single image and the pager.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
        // Called after setContentView so the dialog window fills the screen instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        show();
        // Reported synchronously after show(), whether or not any creative decoded.
        listener.onShowSuccess();
    }
}
