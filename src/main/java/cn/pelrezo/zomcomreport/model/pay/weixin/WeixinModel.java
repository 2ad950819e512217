package cn.pelrezo.zomcomreport.model.pay.weixin;

/**
 * 微信支付
 */
public class WeixinModel {

    //微信APPID
    public final static String APP_ID = "YOUR_WEIXIN_APP_ID";
}
