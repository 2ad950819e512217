/*
 * Confirms a doctor service order and starts payment through Alipay or WeChat Pay. Intent extras
 * fill the doctor card, tapping an icon sets payType, and the nav bar's right button runs the
 * matching path. The WeChat path posts order parameters to the server, builds a PayReq from the
 * returned data and hands it to the registered IWXAPI. The Alipay path builds and signs the order
 * string, runs the blocking PayTask on a new thread and posts its result string to mHandler, which
 * shows a toast on the main thread. getMSign asks the server for the sign instead, and its reply
 * runs the same PayTask steps in requestSuccess.
 */
package cn.pelrezo.zomcomreport.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.pay.zhifubao.PayResult;
import cn.pelrezo.zomcomreport.model.pay.zhifubao.SignUtils;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Receives every network reply started here; getMySelfFlag tells WEIXINP_PAY and GET_SIGN_FLAG
 * replies apart.
 */
public class PayActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {

    //微信支付信息
    private final IWXAPI myPay = WXAPIFactory.createWXAPI(PayActivity.this, null);
    //微信支付订单信息
    private final int WEIXINP_PAY = 1050;
    private final int WEIXINP_PAY_RESULT = 1051;
    /**
     * Request flags handed to sendMyRequest and matched in requestSuccess.
     */
    private final int GET_SIGN_FLAG = 1052;

    /**
     * Shown before each server request and cancelled first thing in requestSuccess.
     */
    private ACProgressFlower dialog;

    //支付宝选中图标
    private ImageView zhifubaoFlag;
    //微信选中图标
    private ImageView weixinFlag;
    //支付方式，1是支付宝
    private int payType = 1;

    //商户PID
    public static final String PARTNER = "";
    //商户收款账号
    public static final String SELLER = "";
    //商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";

    /**
     * Tags the Message carrying an Alipay result from the worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 101;

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * can show toasts, though the result is produced on a worker thread.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string PayTask.pay returned; PayResult splits out
                    // resultStatus, which picks one of three toasts.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Log.i("zhifuPayResult", payResult.toString());
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        addEvents();
    }

    /**
     * Registers the WeChat app id before anything can call sendReq, then fills the doctor card
     * from intent extras.
     */
    private void initView() {


        //初始化微信支付信息
        myPay.registerApp("YOUR_WECHAT_APP_ID");

        //初始化请求过程
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);

        zhifubaoFlag = (ImageView) findViewById(R.id.zhifubao_image);
        weixinFlag = (ImageView) findViewById(R.id.weixin_image);

        TextView doctorName = (TextView) findViewById(R.id.doctor_name);
        doctorName.setText(getIntent().getStringExtra("doctorName"));

        TextView serverType = (TextView) findViewById(R.id.server_type);
        serverType.setText(getIntent().getStringExtra("serverType"));

        CircleImageView doctorPhoto = (CircleImageView) findViewById(R.id.doctor_photo);
        ImageLoad imageLoad = new ImageLoad(doctorPhoto, getIntent().getStringExtra("doctorPhoto"), null, 0, 300, 300, R.drawable.me_photo, null);
        imageLoad.imageLoad();

        TextView doctorJob = (TextView) findViewById(R.id.doctor_job);
        doctorJob.setText(getIntent().getStringExtra("doctorJob"));

        TextView praiseText = (TextView) findViewById(R.id.praise_text);
        // getIntExtra falls back to 0 when the extra is absent; String.valueOf is needed because
        // setText(int) would treat the number as a resource id.
        praiseText.setText(String.valueOf(getIntent().getIntExtra("serverPraise", 0)));
    }

    private void addEvents() {

        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {
                // payType 1 runs Alipay and any other value runs WeChat; it starts at 1, so Alipay
                // is used if no icon was tapped.
                if (payType == 1) {
                    zhifubaoPayAction();
                } else {
                    weixinPayAction();
                }
            }
        });
    }

    /**
     * 微信支付过程
     */
    private void weixinPayAction() {
        //获取微信支付的下单
        dialog.show();
        // The order number and amount go as form parameters; the reply, tagged WEIXINP_PAY,
        // carries the fields PayReq needs.
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("orderno", "JD160612182888855");
        params.put("total", "0.01");

        MyNetWorkRequest.sendMyRequest(PayActivity.this, "http://api.report-service.example/Pay/get_winxin_pay_data", Request.Method.POST, params, null, dialog, WEIXINP_PAY, this);
    }

    /**
     * 支付宝支付过程
     */
    private void zhifubaoPayAction() {
        // The order string is signed locally with SignUtils and RSA_PRIVATE, unlike getMSign,
        // which has the server sign it.
        String orderInfo = getOrderInfo("凤姐充气娃娃", "跟真的一样", "0.01");

        /**
         * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
         */
        String sign = sign(orderInfo);
        // Only the sign is URL-encoded; if the encoding threw, the exception is only printed and
        // the unencoded sign is kept.
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread, and its
        // result goes back to mHandler as a Message tagged SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Sends the order string to the server for signing; the reply, tagged GET_SIGN_FLAG, is
     * handled in requestSuccess.
     */
    private void getMSign(String orderInfo) {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("post_data", orderInfo);
        MyNetWorkRequest.sendMyRequest(PayActivity.this, "http://api.report-service.example/Pay/create_alipay_sign", Request.Method.POST, params, null, dialog, GET_SIGN_FLAG, PayActivity.this);

    }

    /**
     * 创建订单信息
     */
    private String getOrderInfo(String orderTag, String orderInfoText, String price) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=\"JD160612183223666\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + orderTag + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + orderInfoText + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://api.report-service.example/Pay/pay_message/channel/alipay/msgtype/notify" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // Each field is key="value" joined by &, in this order; e.g. subject X and price 0.01 add
        // &subject="X" and &total_fee="0.01". This whole string is what sign() signs, so payInfo
        // appends sign and sign_type after it unchanged.
        return orderInfo;
    }

    /**
     * 生成商户订单号
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // Ten MMddHHmmss characters followed by the random int, cut to 15 characters; e.g. a
        // random value of 482913076 leaves the timestamp plus 48291, and a negative int puts its
        // minus sign as the 11th character.
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    private String sign(String content) {
        // RSA signature over the whole order string, made by SignUtils with RSA_PRIVATE as the
        // key.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Appended after the sign in both Alipay paths, so the SDK reads the signature as RSA.
        return "sign_type=\"RSA\"";
    }

    /**
     * 点击支付宝支付图标
     */
    public void zhifubaoPay(View v) {

        // Only records the choice and swaps the two tick images; payment starts from the nav bar's
        // right button.
        payType = 1;
        zhifubaoFlag.setImageResource(R.drawable.message_click);
        weixinFlag.setImageResource(R.drawable.message_noclick);
    }

    /**
     * 点击微信支付图标
     */
    public void weixinPay(View v) {

        payType = 2;
        zhifubaoFlag.setImageResource(R.drawable.message_noclick);
        weixinFlag.setImageResource(R.drawable.message_click);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The spinner closes first for any reply; a state other than 0 then ends here with no
        // message to the user.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);

        // The state arrives as a string under the key from R.string.state; a missing or
        // non-numeric value makes parseInt throw.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        if (state == 0) {
            switch (myNetWorkRequest.getMySelfFlag()) {
                case WEIXINP_PAY:
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));

                    // Every PayReq field is copied by name from the data object; payReq.sign is
                    // the server's signature over these values, so they are passed on unchanged.
                    PayReq payReq = new PayReq();
                    payReq.appId = jsonObject.getString("appid");
                    payReq.partnerId = jsonObject.getString("partnerid");
                    payReq.prepayId = jsonObject.getString("prepayid");
                    payReq.packageValue = jsonObject.getString("package");
                    payReq.nonceStr = jsonObject.getString("noncestr");
                    payReq.timeStamp = jsonObject.getString("timestamp");
                    payReq.sign = jsonObject.getString("sign");

                    // Goes through myPay, which initView registered with the app id.
                    myPay.sendReq(payReq);
                    break;
                case GET_SIGN_FLAG:
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    String sign = jsonObject.getString("sign");
                    String orderInfo = jsonObject.getString("orderinfo");
                    // The server supplies both orderinfo and its sign, and the sign is appended as
                    // received, without the URL encoding the local path applies.
                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(PayActivity.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(payInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    // The same worker-thread PayTask flow as zhifubaoPayAction, ending in
                    // mHandler.
                    payThread.start();
                    break;
            }
        }
    }
}
