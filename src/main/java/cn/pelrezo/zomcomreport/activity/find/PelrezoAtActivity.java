/*
 * Shows a fixed list of test activities and opens the tapped one in MedicalWebActivity. initView
 * builds one model per entry of four parallel static arrays and gives the list to an adapter, and
 * addEvents makes the nav bar's left button close the screen. A tap uses the list position to find
 * the model, so the list order must match activityModelList.
 */
package cn.pelrezo.zomcomreport.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.webview.MedicalWebActivity;
import cn.pelrezo.zomcomreport.adapter.listview.ActivityAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.find.ActivityModel;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:趣味活动列表
 */
public class PelrezoAtActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Filled only once, in initView, in array order, so index i here is row i of the ListView that
     * onItemClick reads.
     */
    private List<ActivityModel> activityModelList = new ArrayList<>();
    /**
     * The four arrays are parallel, so entry i of each one makes up item i; initView loops over
     * images.length, so the other arrays need at least that many entries.
     */
    private static final int[] images = new int[]{
            R.drawable.cervical_activity,
            R.drawable.poison_activity};
    private static final String[] titles = new String[]{
            "颈椎测试",
            "毒素测试"};
    private static final String[] contents = new String[]{
            "准确帮您测试颈椎情况",
            "准确帮您测试身体毒素含量"};
    private static final String[] urls = new String[]{

            "http://m.health-games.example/GameTest/cjz",
            "http://m.health-games.example/GameTest/cds",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pelrezo_at);
        initView();
        addEvents();
    }

    /**
     * 初始化活动视图
     */
    private void initView() {
        //拿到listview
        ListView activityListview = (ListView) findViewById(R.id.activity_listview);
        activityListview.setOnItemClickListener(this);
        //    给listview设置适配器
        for (int i = 0; i < images.length; i++) {
            // For example, i = 1 puts the second drawable, title, content and url into one model.
            ActivityModel activityModel = new ActivityModel(images[i], titles[i], contents[i], urls[i]);
            activityModelList.add(activityModel);
        }
        ActivityAdapter activityAdapter = new ActivityAdapter(activityModelList, this);
        activityListview.setAdapter(activityAdapter);

    }

    /**
     * 添加监听事件
     */
    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                // The left button only finishes; the right button does nothing on this screen.
                finish();
            }

            @Override
            public void rightOnClick() {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //拿到当前点击的item
        ActivityModel activityModel = activityModelList.get(position);
        //跳到相应的活动页面---->带有分享功能的web页面
        Intent intent = new Intent(this, MedicalWebActivity.class);
        // The web screen reads the extras "url", "navTitle" and "rightText", and gets the label 分享
        // for its right button.
        intent.putExtra("url", activityModel.getActivityUrl());
        intent.putExtra("navTitle", activityModel.getActivityTitle());
        intent.putExtra("rightText", "分享");
        startActivity(intent);
    }
}
