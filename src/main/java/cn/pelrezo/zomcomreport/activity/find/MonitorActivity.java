/*
 * Dashboard of five health measurements (blood pressure, blood sugar, weight, blood fat and body
 * fat), each shown in a MonitorBlockView. On start, one GET fetches the latest record of each
 * type, and requestSuccess parses each type's "res" or "describe" string into the block's display
 * value. Tapping a block opens that type's own activity with a request code. When that activity
 * returns result code 1008, the block is refreshed from the returned "monitorValue" extra, except
 * blood fat, which refetches everything. The same string parsing appears in both paths, so a
 * format change must be mirrored in requestSuccess and onActivityResult.
 */
package cn.pelrezo.zomcomreport.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.MonitorBlockView;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

public class MonitorActivity extends Activity implements View.OnClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {
    /**
     * Request codes tie each child activity back to its block in onActivityResult; they only need
     * to differ from one another.
     */
    private final static int REQUEST_BLOOD_MONITOR=1001;
    private final static int REQUEST_SUGAR_MONITOR=1002;
    private final static int REQUEST_WEIGHT_MONITOR=1003;
    private final static int REQUEST_PHYSICAL_MONITOR=1004;
    private final static int REQUEST_BLOOD_FAT_MONITOR=1005;
    /**
     * Looked up in initView and then used by addEvents, onActivityResult and requestSuccess, so
     * initView has to run first.
     */
    private MonitorBlockView bloodManager,sugarManager,weightManager,physicalManager ,bloodFatManger;

    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        initView();
        addEvents();
    }

    private void initView() {
        dialog=new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        bloodManager= (MonitorBlockView) findViewById(R.id.blood_manager);
        sugarManager= (MonitorBlockView) findViewById(R.id.sugar_manager);
        weightManager= (MonitorBlockView) findViewById(R.id.weight_manager);
        bloodFatManger= (MonitorBlockView) findViewById(R.id.blood_fat_manager);
        physicalManager= (MonitorBlockView) findViewById(R.id.physical_manager);

        // Names and units are fixed here; only the values come from the server or from child
        // screens.
        bloodManager.setMonitorName("血压管理");
        bloodManager.setMonitorUnit("mmHg");
        sugarManager.setMonitorName("血糖管理");
        sugarManager.setMonitorUnit("mmol/L");
        weightManager.setMonitorName("体重管理");
        weightManager.setMonitorUnit("kg");
        bloodFatManger.setMonitorName("血脂管理");
        bloodFatManger.setMonitorUnit("--");
        physicalManager.setMonitorName("体脂管理");
        physicalManager.setMonitorUnit("%");

        // The request is sent before addEvents sets the click listeners; the callback only needs
        // the blocks, which are already assigned at this point.
        getDailyMonitor();
    }


    private void addEvents() {
        NavView navView= (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {

            }
        });
        bloodManager.setOnClickListener(this);
        sugarManager.setOnClickListener(this);
        weightManager.setOnClickListener(this);
        bloodFatManger.setOnClickListener(this);
        physicalManager.setOnClickListener(this);
    }

    private void getDailyMonitor() {
        dialog.show();
        // The response is one object keyed by record type, which requestSuccess unpacks block by
        // block.
        MyNetWorkRequest.sendMyRequest(this,"http://api.healthreport.example/DailyMonitor/get_last_recordes?appid=YOUR_APP_ID&mid="+SharePrefUtil.readUserID(), Request.Method.GET,null,null,dialog,0,this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_BLOOD_MONITOR){
            // 1008 is the code a child sets when it has a new value; PhysicalManagerActivity sets
            // it only after a successful submit, with the newest result in "monitorValue". Any
            // other result code leaves the block unchanged.
            if(resultCode==1008){
                String monitorValue=data.getStringExtra("monitorValue");
                // Blood pressure comes as two dash-separated parts: "120mmHg-80mmHg" splits to
                // ["120mmHg","80mmHg"] and displays as "120/80". Fewer than two parts keeps the
                // old value.
                String[] values=monitorValue.split("-");
                if(values.length>=2){
                    bloodManager.setMonitorValue(values[0].replace("mmHg","")+"/"+values[1].replace("mmHg",""));
                }
            }
        }else if(requestCode==REQUEST_SUGAR_MONITOR){
            if(resultCode==1008){
                String monitorValue=data.getStringExtra("monitorValue");
                String[] values=monitorValue.split("-");
                // Blood sugar needs at least three parts and shows the third with its unit
                // stripped, e.g. "x-y-5.6mmol/L" shows "5.6".
                if(values.length>=3){
                    sugarManager.setMonitorValue(values[2].replace("mmol/L", ""));
                }
            }
        }else if(requestCode==REQUEST_WEIGHT_MONITOR){
            if(resultCode==1008){
                String monitorValue=data.getStringExtra("monitorValue");
                String[] values=monitorValue.split("-");
                // Weight shows the second part without "kg", e.g. "x-65kg" shows "65".
                if(values.length>=2){
                    weightManager.setMonitorValue(values[1].replace("kg",""));
                }
            }
        }
        else if(requestCode==REQUEST_PHYSICAL_MONITOR){
            if(resultCode==1008){
                String monitorValue=data.getStringExtra("monitorValue");
                // Body fat is a single value with no split: "22%" shows "22".
                physicalManager.setMonitorValue(monitorValue.replace("%", ""));
            }
        } else if (requestCode == REQUEST_BLOOD_FAT_MONITOR && resultCode == 1008) {
            // For blood fat there is no returned value to parse, so the whole dashboard is fetched
            // again and redrawn from the server.
            getDailyMonitor();
        }
    }

    /*----------------view点击事件-------------------*/
    @Override
    public void onClick(View v) {
        // The block's view id picks both the activity to open and the request code that
        // onActivityResult later matches.
        switch(v.getId()){
            case R.id.blood_manager:
                Intent bloodIntet = new Intent(this, BloodMonitorActivity.class);
                startActivityForResult(bloodIntet,REQUEST_BLOOD_MONITOR);
                break;
            case R.id.sugar_manager:
                Intent sugarIntent = new Intent(this, SugarMonitorActivity.class);
                startActivityForResult(sugarIntent,REQUEST_SUGAR_MONITOR);
                break;
            case R.id.weight_manager:
                Intent weightIntent = new Intent(this, WeightMonitorActivity.class);
                startActivityForResult(weightIntent,REQUEST_WEIGHT_MONITOR);
                break;
            case R.id.blood_fat_manager:
                Intent bloodFatIntent = new Intent(this, BloodFatManagerActivity.class);
                startActivityForResult(bloodFatIntent,REQUEST_BLOOD_FAT_MONITOR);
                break;
            case R.id.physical_manager:
                Intent physicalIntent = new Intent(this, PhysicalManagerActivity.class);
                startActivityForResult(physicalIntent,REQUEST_PHYSICAL_MONITOR);
                break;
            default:
                break;
        }
    }

    /*--------------网络请求回调---------------------*/
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // A non-zero state leaves every block as it was.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        if (state == 0) {
            // data maps type keys to that type's latest record. Keys "1", "2", "3", "6" and "7"
            // feed blood pressure, sugar, weight, body fat and blood fat, and a missing key skips
            // that block. Key "6" matches the test_type 6 that PhysicalManagerActivity loads and
            // submits.
            jsonObject =jsonObject.getJSONObject(getString(R.string.data)) ;
            JSONObject bloodRecord=jsonObject.getJSONObject("1");
            if(bloodRecord!=null){
                String bloodRes=bloodRecord.getString("res");
                String[] values=bloodRes.split("-");
                if(values.length>=2){
                    bloodManager.setMonitorValue(values[0].replace("mmHg","")+"/"+values[1].replace("mmHg",""));
                }
            }
            JSONObject sugarRecord=jsonObject.getJSONObject("2");
            if(sugarRecord!=null){
                String sugarRes=sugarRecord.getString("res");
                String[] values=sugarRes.split("-");
                if(values.length>=3){
                    sugarManager.setMonitorValue(values[2].replace("mmol/L",""));
                }
            }
            JSONObject weightRecord=jsonObject.getJSONObject("3");
            if(weightRecord!=null){
                String weightRes=weightRecord.getString("res");
                String[] values=weightRes.split("-");
                if(values.length>=2){
                    weightManager.setMonitorValue(values[1].replace("kg",""));
                }
            }
            JSONObject physicalRecord=jsonObject.getJSONObject("6");
            if(physicalRecord!=null){
                String physicalRes=physicalRecord.getString("res");
                physicalManager.setMonitorValue(physicalRes.replace("%",""));
            }
            JSONObject bloodFatRecord=jsonObject.getJSONObject("7");
            if(bloodFatRecord!=null){
                // Blood fat shows a verdict rather than a number: every dash-separated part of
                // "describe" must be "正常" for the block to read "正常", otherwise it reads "异常". For
                // example, "正常-正常" gives 正常, and "正常-偏高" stops at the second part with 异常.
                String bloodFatdes=bloodFatRecord.getString("describe");
                String[] values=bloodFatdes.split("-");
                String sateStr="正常";
                for(int i=0;i<values.length;i++){
                    if(!values[i].equals("正常")){
                        sateStr="异常";
                        break;
                    }
                }
                // Both branches set size and colour, so a refetch after an abnormal result
                // restores the normal styling on the same reused view.
                if(sateStr.equals("异常")){
                    bloodFatManger.getMonitorValue().setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    bloodFatManger.getMonitorValue().setTextColor(0xfff86809);
                }else{
                    bloodFatManger.getMonitorValue().setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    bloodFatManger.getMonitorValue().setTextColor(0xff0d668e);
                }
                bloodFatManger.setMonitorValue(sateStr);
            }

        }
    }

}
