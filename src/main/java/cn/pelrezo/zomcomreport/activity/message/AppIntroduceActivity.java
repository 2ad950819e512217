/*
 * Shows the app introduction as one tall image inside a scroll view and records that the
 * introduction has been read; the navigation bar's left button closes it.
 */
package cn.pelrezo.zomcomreport.activity.message;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.common_class.DeviceUtil;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

public class AppIntroduceActivity extends Activity {
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_introduce);
        initView();
        addEventes();
    }

    private void initView() {
        // The flag is set as soon as the screen is built, whether or not the user scrolls through
        // it.
        SharePrefUtil.writeAppIntroRead(true);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        ImageView imageView = new ImageView(this);
        // keep the 720x3816 image's aspect ratio at full screen width
        int imageHeight = DeviceUtil.getDisplayMetric(this).widthPixels * 3816 / 720;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                imageHeight);
        imageView.setImageResource(R.drawable.app_introduce);
        scrollView.addView(imageView, layoutParams);
    }

    private void addEventes() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {

            }
        });
    }
}
