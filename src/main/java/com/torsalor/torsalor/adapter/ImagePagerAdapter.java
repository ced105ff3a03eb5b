/*
 * Supplies one full-size ImageView per page of a ViewPager from a list of drawable resource ids.
 * In loop mode it reports Integer.MAX_VALUE pages so the pager can keep moving forward, and every
 * page index is folded back onto the list. Pages are added to and removed from the container
 * whenever the pager asks.
 */
package com.torsalor.torsalor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Integer> imageIdList;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<Integer> imageIdList) {
        this.context = context;
        this.imageIdList = imageIdList;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With three ids, position 7 shows index 7 % 3 = 1, so any of the huge positions the loop
        // mode allows maps onto a real entry.
        imageView.setImageResource(imageIdList.get(position % imageIdList.size()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
