/*
 * Runs one payment for a service order, with Alipay or WeChat Pay as the method. On start it asks
 * the server to create an order, and the reply fills orderDetaiModel. payClick then asks the
 * server for payment data for the chosen method and hands it to that SDK. Both paths end in
 * payResult, which asks the server whether the order is paid before the activity closes. All
 * requests report back through requestSuccess, which tells them apart by the flag each one sends.
 */
package cn.pelrezo.zomcomreport.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.find.OrderDetaiModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.pay.zhifubao.PayResult;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * Registered with the app id in initView and used only to send PayReq to WeChat; incoming
     * WeChat intents go through the separate api instance instead.
     */
    private final IWXAPI myPay = WXAPIFactory.createWXAPI(this, null);

    private IWXAPI api;

    private ACProgressFlower dialog;

    private ImageView zhifubaoFlag;
    private ImageView weixinFlag;

    /**
     * Request tags: each is passed to sendMyRequest and returned by getMySelfFlag, so
     * requestSuccess can tell which call finished.
     */
    private final int WEIXINP_PAY = 1050;
    private final int PAY_RESULT = 1051;
    private final int GET_SIGN_FLAG = 1052;
    private final int GET_ORDER_FLAG = 1053;

    /**
     * Stays null until the order-creation reply arrives; payClick refuses to pay while it is null.
     */
    private OrderDetaiModel orderDetaiModel;

    /**
     * 1 selects Alipay and any other value selects WeChat Pay in payClick; zhifubaoPay sets 1 and
     * weixinPay sets 2.
     */
    private int payType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wxpay_entry);

        initView();
        addEvents();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new extras, not the ones
        // from the first launch.
        setIntent(intent);
        // Dispatches the new intent to onReq or onResp, which is how the WeChat payment callback
        // reaches this running activity.
        api.handleIntent(intent, this);
    }


    private void initView(){

        myPay.registerApp("YOUR_WECHAT_APP_ID");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The launching intent is checked too, in case the activity was started by a WeChat
        // callback rather than from inside the app.
        api.handleIntent(getIntent(), this);

        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY)
                .build();
        // Outside taps cannot dismiss the progress dialog, so it stays up until requestSuccess
        // cancels it.
        dialog.setCanceledOnTouchOutside(false);

        zhifubaoFlag = (ImageView) findViewById(R.id.zhifubao_image);
        weixinFlag = (ImageView) findViewById(R.id.weixin_image);

        TextView serverFirst = (TextView) findViewById(R.id.server_first_name);
        serverFirst.setText(getIntent().getStringExtra("serverFirst"));

        TextView serverSecond = (TextView) findViewById(R.id.server_second_name);
        serverSecond.setText(getIntent().getStringExtra("serverSecond"));

        TextView praiseText = (TextView) findViewById(R.id.praise_text);
        praiseText.setText(getIntent().getStringExtra("serverPrice") + "￥");

        // The order is created at once, so that orderDetaiModel is ready before the user presses
        // pay.
        getOrder();
    }

    private void addEvents(){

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

    /**
     * 支付
     */
    public void payClick(View view){
        // Both payment actions read the order id and price, so they run only once the order
        // exists.
        if(orderDetaiModel != null){
            if(payType == 1){
                zhifubaoPayAction();
            }
            else {
                weixinPayAction();
            }
        }
        else {
            Toast.makeText(this, "获取订单失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 5: WeChat pay response type
        if(baseResp.getType() == 5){
            payResult();
        }
    }

    /**
     * 生成订单
     */
    private void getOrder(){
        dialog.show();
        // The server builds the order from the stored user id and the service id extra, and the
        // reply arrives under GET_ORDER_FLAG.
        MyNetWorkRequest.sendMyRequest(this, "https://api.report-service.example/Pay/built_idp_order?appid=dbg_ios_app&mid=" + SharePrefUtil.readUserID() + "&s_id=" + getIntent().getStringExtra("serverSid"),
                Request.Method.GET, null, null, dialog, GET_ORDER_FLAG, this);
    }

    /**
     * 支付结果
     */
    private void payResult(){
        dialog.show();
        // Sent after either SDK returns; its reply under PAY_RESULT decides whether the activity
        // closes.
        MyNetWorkRequest.sendMyRequest(this, "https://api.report-service.example/Pay/query_order_if_pay?appid=dbg_ios_app&orderno=" + orderDetaiModel.getOrderId(),
                Request.Method.GET, null, null, dialog, PAY_RESULT, this);
    }

    /**
     * 微信支付
     */
    private void weixinPayAction(){
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("appid", "dbg_ios_app");
        params.put("orderno", orderDetaiModel.getOrderId());
        params.put("total", orderDetaiModel.getOrderPrice());
        params.put("trade_name", getIntent().getStringExtra("serverFirst"));

        // The server returns the signed fields for a PayReq, and requestSuccess copies them one by
        // one under WEIXINP_PAY.
        MyNetWorkRequest.sendMyRequest(this, "https://api.report-service.example/Pay/get_winxin_pay_data",
                Request.Method.POST, params, null, dialog, WEIXINP_PAY, this);
    }

    /**
     * 支付宝支付
     */
    private void zhifubaoPayAction(){
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("out_trade_no", orderDetaiModel.getOrderId());
        params.put("total_fee", orderDetaiModel.getOrderPrice());
        params.put("subject", getIntent().getStringExtra("serverFirst"));
        params.put("body", getIntent().getStringExtra("serverFirst"));

        // The server signs the Alipay order and returns it as "orderinfo", which GET_SIGN_FLAG
        // passes to PayTask as it is.
        MyNetWorkRequest.sendMyRequest(this, "https://api.report-service.example/Pay/create_alipay_sign",
                Request.Method.POST, params, null, dialog, GET_SIGN_FLAG, this);
    }

    /**
     * 选择支付方式
     */
    public void zhifubaoPay(View v){
        // Only the flag and the two check images change here; nothing is sent until payClick.
        payType = 1;
        zhifubaoFlag.setImageResource(R.drawable.message_click);
        weixinFlag.setImageResource(R.drawable.message_noclick);

    }

    public void weixinPay(View v){
        payType = 2;
        zhifubaoFlag.setImageResource(R.drawable.message_noclick);
        weixinFlag.setImageResource(R.drawable.message_click);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest,String jsonObjectStr) {
        // The dialog is cancelled for every reply, before parsing, so it never stays open after a
        // response.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);

        // Only state 0 is handled; any other state returns without a message or any change.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        if(state == 0){
            switch (myNetWorkRequest.getMySelfFlag()) {
                case WEIXINP_PAY:
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    PayReq request = new PayReq();
                    request.appId = jsonObject.getString("appid");
                    request.partnerId = jsonObject.getString("partnerid");
                    request.prepayId= jsonObject.getString("prepayid");
                    request.packageValue = jsonObject.getString("package");
                    request.nonceStr= jsonObject.getString("noncestr");
                    request.timeStamp= jsonObject.getString("timestamp");
                    request.sign= jsonObject.getString("sign");
                    // WeChat reports back through onNewIntent and onResp, not through this call.
                    myPay.sendReq(request);
                    break;
                case PAY_RESULT:
                    // An "if_pay" of "1" returns result code 1008 to the caller and closes; any
                    // other value shows a failure toast, and the user can press pay again.
                    if(jsonObject.getJSONObject(getString(R.string.data)).getString("if_pay").equals("1")){
                        Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                        setResult(1008);

                        finish();
                    }
                    else {
                        Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case GET_SIGN_FLAG:
                    final String payInfo = jsonObject.getJSONObject(getString(R.string.data)).getString("orderinfo");
                    Log.i("payInfo", payInfo);

                    // PayTask.pay blocks until Alipay returns, so it runs on a new thread and
                    // posts its raw result string to mHandler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WXPayEntryActivity.this);
                            String result = alipay.pay(payInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    break;
                case GET_ORDER_FLAG:
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    // Later steps read the order id and price from this model.
                    orderDetaiModel = new OrderDetaiModel(jsonObject);
                    break;
            }
        }
    }

    /**
     * The message code the Alipay thread uses, so mHandler can pick out its message.
     */
    private static final int SDK_PAY_FLAG = 101;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    // The return value is not used; resultStatus alone decides what happens next.
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    Log.i("zhifuPayResult", payResult.toString());
                    // Status "6001" only shows the cancel toast; any other status, failures
                    // included, goes on to the server query in payResult.
                    if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(WXPayEntryActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        payResult();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
