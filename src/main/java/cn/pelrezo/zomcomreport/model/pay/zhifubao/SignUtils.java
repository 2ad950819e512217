/*
 * Signs text with RSA over SHA-1. The Base64 PKCS#8 private key is decoded and loaded, the UTF-8
 * bytes of content are signed, and the signature is returned as single-line Base64.
 */
package cn.pelrezo.zomcomreport.model.pay.zhifubao;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名: RSA(SHA1WithRSA),私钥为PKCS8格式的Base64文字
 */
public class SignUtils {
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * @return Base64签名;私钥无效时为空串
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 text free of line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a malformed key or null content, is logged and returned as
            // "", so callers must check for an empty result.
            Log.e("SignUtils", "sign failed: " + e.getMessage());
            return "";
        }
    }
}
