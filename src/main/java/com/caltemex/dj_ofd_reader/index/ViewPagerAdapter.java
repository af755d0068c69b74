/*
 * Pager adapter that shows one page per entry in adPics. Each page inflates the vp_item layout and
 * sets that entry as the background of the layout's ImageView.
 */
package com.caltemex.dj_ofd_reader.index;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.caltemex.dj_ofd_reader.R;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;

    //vp中显示的图片资源
    private int[] adPics = {R.mipmap.index1};

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return adPics.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is a new view added to the container; destroyItem removes it again, and
        // isViewFromObject compares by identity because the view itself is the key returned here.
        View view = View.inflate(context, R.layout.vp_item, null);
        ImageView imageView = view.findViewById(R.id.vp_item);
        imageView.setBackgroundResource(adPics[position]);
        container.addView(view);
        return view;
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
