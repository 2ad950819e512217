/*
 * Shows the app's icon, label and version name on an about screen, with a back button that closes
 * it. All three values are read through the package manager when the screen is created, not from
 * layout resources.
 */
package cn.pelrezo.zomcomreport.activity.user_center;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们: 软件名称和版本
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        addEvents();
    }

    private void initView() {
        PackageManager packageManager = getPackageManager();
        ImageView appIcon = (ImageView) findViewById(R.id.about_app_icon);
        // The icon and the label both come from the installed application's info, so they match
        // the app itself and not any text in the layout.
        appIcon.setImageDrawable(getApplicationInfo().loadIcon(packageManager));
        TextView appName = (TextView) findViewById(R.id.about_app_name);
        appName.setText(getApplicationInfo().loadLabel(packageManager));
        TextView appVersion = (TextView) findViewById(R.id.about_app_version);
        // If the package lookup fails, the stack trace is printed and the version text keeps
        // whatever the layout set.
        try {
            //对应AndroidManifest.xml下android:versionName
            appVersion.setText("版本 " + packageManager.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the left navigation button acts; the right handler is empty.
     */
    private void addEvents() {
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

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics and push SDK calls follow the activity's pause and resume, each made after
        // the super call.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
