/*
 * One page of the home banner: a frame holding a single drawable resource stretched with FIT_XY to
 * fill both dimensions, ignoring aspect ratio.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 自定义wiget，首页滚动图
 */
public class HomeImagePager extends FrameLayout {
    private ImageView webImage;
    public HomeImagePager(Context context,int image) {
        super(context);
        webImage = new ImageView(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        webImage.setImageResource(image);
        webImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(webImage,layoutParams);
    }
}
