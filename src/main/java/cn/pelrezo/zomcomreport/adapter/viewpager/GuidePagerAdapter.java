package cn.pelrezo.zomcomreport.adapter.viewpager;

import android.view.View;

import java.util.List;

/**
 * The first-run guide pages (view_guide, one per picture).
 */
public class GuidePagerAdapter extends ExpertPagerAdapter {

    public GuidePagerAdapter(List<View> guideList) {
        super(guideList);
    }
}
