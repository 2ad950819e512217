package cn.pelrezo.zomcomreport.adapter.viewpager;

import android.view.View;

import java.util.List;

/**
 * The home banner pages (HomeImagePager posters).
 */
public class PostersPagerAdapter extends ExpertPagerAdapter {

    public PostersPagerAdapter(List<View> posterList) {
        super(posterList);
    }
}
