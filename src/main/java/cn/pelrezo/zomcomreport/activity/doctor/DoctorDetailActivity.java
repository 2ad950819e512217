/*
 * Shows one doctor's profile. The name, subtitle and photo come straight from the launching
 * Intent's extras, while the specialty and introduction are fetched from the server by doctor id.
 * initView fills the header, sets up the service rows and sends the request behind a progress
 * dialog, and requestSuccess cancels that dialog and fills the two text fields. The introduction
 * starts hidden and findDetail toggles it together with its arrow icon. All service rows share one
 * click handler that only shows a toast.
 */
package cn.pelrezo.zomcomreport.activity.doctor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorDetailInfo;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.layout.TouchLiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

public class DoctorDetailActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener,View.OnClickListener {
    private ACProgressFlower dialog;
    private TextView doctorGood;
    private TextView doctorIntro;
    /**
     * Arrow icon beside the introduction; its image follows whether doctorIntro is shown.
     */
    private ImageView introImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        initView();
        addEvents();
    }

    private void initView() {
        dialog=new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        doctorGood= (TextView) findViewById(R.id.doctor_good);
        doctorIntro= (TextView) findViewById(R.id.doctor_introduction);
        // Starts collapsed; findDetail is the only code here that makes it visible again.
        doctorIntro.setVisibility(View.GONE);
        introImage= (ImageView) findViewById(R.id.introdu_image);
        TextView doctorName= (TextView) findViewById(R.id.doctor_name);
        TextView doctorJob=(TextView)findViewById(R.id.doctor_job);
        doctorName.setText(getIntent().getStringExtra("doctorName"));
        String doctorDepa=getIntent().getStringExtra("doctorDepa");
        String jobTitle=getIntent().getStringExtra("doctorJob");
        // Builds the subtitle from department and title: 'Cardiology' and 'Chief' give 'Cardiology
        // | Chief', and 'Cardiology' and '' give 'Cardiology'. When both are empty no branch runs
        // and the layout's own text stays.
        if(doctorDepa.length()>0&&jobTitle.length()>0){
            doctorJob.setText(doctorDepa+" | "+jobTitle);
        }else if(doctorDepa.length()>0&&jobTitle.length()==0){
            doctorJob.setText(doctorDepa);
        }else if(doctorDepa.length()==0&&jobTitle.length()>0){
            doctorJob.setText(jobTitle);
        }
        CircleImageView doctorPhoto= (CircleImageView) findViewById(R.id.doctor_photo);
        // Loads the photo URL passed in the extras into the round image view.
        ImageLoad imageLoad=new ImageLoad(doctorPhoto,getIntent().getStringExtra("doctorPhoto"),null,0,200,200,R.drawable.me_photo,null);
        imageLoad.imageLoad();
        initServerItem();
        // Shown before sending and not dismissable by touching outside, so it covers the screen
        // until requestSuccess cancels it.
        dialog.show();
        // The doctorId extra is appended to the query string as is, and the reply is delivered to
        // requestSuccess with this activity as listener.
        MyNetWorkRequest.sendMyRequest(this, "http://api.report-service.example/Doctor/get_doctor_info?appid=YOUR_APP_ID&doc_id="+getIntent().getStringExtra("doctorId"),Request.Method.GET,null,null,dialog,0,this);
    }

    /**
     * All three service rows reuse the same child ids, so each row's header, type and content
     * views are looked up inside that row rather than on the activity. The picture-text row keeps
     * the layout's default content.
     */
    private void initServerItem(){
        TouchLiner textPictureServer= (TouchLiner) findViewById(R.id.text_picture_server);
        textPictureServer.setOnClickListener(this);

        TouchLiner telephoneServer= (TouchLiner) findViewById(R.id.telephone_server);
        telephoneServer.setOnClickListener(this);
        ImageView telephoneHeader= (ImageView) telephoneServer.findViewById(R.id.server_header);
        TextView telephoneServerType=(TextView)telephoneServer.findViewById(R.id.server_type);
        telephoneHeader.setImageResource(R.drawable.telephone_consult);
        telephoneServerType.setText("电话咨询");
        TextView telephoneContent=(TextView)telephoneServer.findViewById(R.id.server_content);
        telephoneContent.setText("电话咨询, 一对一实时交流");

        TouchLiner reportReadServer=(TouchLiner)findViewById(R.id.report_read_server);
        reportReadServer.setOnClickListener(this);
        ImageView reportReadHeader=(ImageView) reportReadServer.findViewById(R.id.server_header);
        TextView reportReadType=(TextView) reportReadServer.findViewById(R.id.server_type);
        TextView reportReadContent=(TextView) reportReadServer.findViewById(R.id.server_content);
        reportReadHeader.setImageResource(R.drawable.report_read_server);
        reportReadType.setText("报告解读");
        reportReadContent.setText("体检报告解读, 健康状况深度解析");
    }

    private void addEvents() {
        NavView navView=(NavView)findViewById(R.id.nav_view);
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

    /**
     * Reads the object under the key held in R.string.data into DoctorDetailInfo and puts a label
     * in front of each field.
     */
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        JSONObject jsonObject= JSON.parseObject(jsonObjectStr);
        DoctorDetailInfo doctorDetailInfo=jsonObject.getObject(getString(R.string.data), DoctorDetailInfo.class);
        doctorGood.setText("   擅长:" + doctorDetailInfo.getGood_at());
        doctorIntro.setText("   简介:" + doctorDetailInfo.getSummary());
    }

    /**
     * When the introduction is hidden it is shown with the up arrow; otherwise it is hidden with
     * the down arrow.
     */
    public void findDetail(View V) {
        if (doctorIntro.getVisibility() == View.GONE) {
            doctorIntro.setVisibility(View.VISIBLE);
            introImage.setImageResource(R.drawable.up);
        } else {
            doctorIntro.setVisibility(View.GONE);
            introImage.setImageResource(R.drawable.down);
        }

    }

    /**
     * Shared by all three service rows registered in initServerItem; any click only shows a
     * not-yet-available toast.
     */
    @Override
    public void onClick(View v) {
        Toast.makeText(this,"抱歉！服务暂未开通",Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports the pause to the analytics and push SDKs, paired with the calls in onResume.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
