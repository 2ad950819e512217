package cn.pelrezo.zomcomreport.activity.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.doctor.DoctorListActivity;
import cn.pelrezo.zomcomreport.view.custom.NavView;

public class ServerTypeActivity extends Activity {

    private static final int REQUEST_FREE_CHARGE=1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_type);
        initView();
        addEvents();
    }

    private void initView() {

    }

    private void addEvents() {
        NavView navView = (NavView)findViewById(R.id.nav_view);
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
    protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_FREE_CHARGE:
                if(resultCode== 1008){
                    setResult(resultCode,data);
                    finish();
                }
                break;
        }
    }

    public void freeCharge(View view){
        Intent intent=new Intent(ServerTypeActivity.this,ReportReadActivity.class);
        intent.putExtra("memberId", getIntent().getStringExtra("memberId"));
        intent.putExtra("reportId", getIntent().getStringExtra("reportId"));
        startActivityForResult(intent, REQUEST_FREE_CHARGE);
    }

    public void charge(View view){
        startActivity(new Intent(ServerTypeActivity.this,DoctorListActivity.class));
    }
}
