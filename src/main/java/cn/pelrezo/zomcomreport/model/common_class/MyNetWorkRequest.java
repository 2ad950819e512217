/*
 * Sends form requests that carry a stored token and timestamp, either through Volley for plain
 * data or through OkHttp for data and image uploads, and hands replies to a success or failure
 * listener. The static entry points build an instance, start sending, and only then attach the
 * success listener. sendRequest uses Volley when fileList is null; otherwise it runs a multipart
 * upload on a background thread, and MyHandler brings the reply back to the thread that created
 * it. A reply with a state field counts as success. Without one, the errcode is checked: the
 * token-expired code calls getToken, which stores a fresh token and timestamp and calls
 * sendRequest again. Other errors and network failures cancel the dialog, call the failure
 * listener and show a toast.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.login.TokenModel;
import cn.pelrezo.zomcomreport.model.system_class.MyApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MyNetWorkRequest  {

    /**
     * Used to read the state, errcode and token-expired keys from string resources and to show
     * toasts, so replies must be handled on the main thread.
     */
    private Context context;
    /**
     * For GET the token is appended with "&", so this string must already hold a query, e.g.
     * "...?id=3" becomes "...?id=3&token=T&timestamp=S".
     */
    private String networkStr;
    /**
     * A Volley Request.Method constant; only GET is tested, and the OkHttp paths always POST, with
     * GET only moving the token into the URL.
     */
    private int type;
    /**
     * The caller's own map; for non-GET sends, token and timestamp are put into it in place, and a
     * new map is made if it is null.
     */
    private Map<String,String> params;
    private Dialog dialog;
    private int mySelfFlag;
    /**
     * Image file paths; when non-null, sendRequest takes the multipart upload path instead of
     * Volley.
     */
    private List<String> fileList;

    private MyNetWorkRewuestListener myNetWorkRewuestListener;
    private MyNetWorkFaieldListener myNetWorkFaieldListener;

    /**
     * Bundle key and message code shared by upLoadFile and MyHandler; both must match for a reply
     * to be handled.
     */
    private static final String NETWORK_RESPON = "networkRespon";
    private static final int NETWORK_MSG_WHAT = 564;
    /**
     * Created on the sending thread before the upload thread starts, because upLoadFile posts its
     * result to it.
     */
    private MyHandler handler;

    public void setMyNetWorkRewuestListener(MyNetWorkRewuestListener myNetWorkRewuestListener){
        this.myNetWorkRewuestListener = myNetWorkRewuestListener;
    }

    public void setMyNetWorkFaieldListener(MyNetWorkFaieldListener myNetWorkFaieldListener){
        this.myNetWorkFaieldListener = myNetWorkFaieldListener;
    }

    public MyNetWorkRequest(Context context,String netWorkStr,int type,
                            Map<String,String> params,List<String> fileList,Dialog dialog,int flag){
        this.context =context;
        this.networkStr =netWorkStr;
        this.type =type;
        this.params =params;
        this.dialog =dialog;
        this.mySelfFlag =flag;
        this.fileList = fileList;
    }

    /**
     * The listener is set after sending; reply callbacks read the field only when the reply is
     * handled, which on the main thread comes after this method returns.
     */
    public static MyNetWorkRequest sendMyRequest(Context context,String netWorkStr,int type,
                                                 Map<String,String> params,List<String> fileList,
                                                 Dialog dialog, int flag,
                                                 MyNetWorkRewuestListener myNetWorkRewuestListener){

        MyNetWorkRequest myNetWorkRequest = new MyNetWorkRequest(context,netWorkStr,type,params,fileList,dialog,flag);
        myNetWorkRequest.sendRequest();
        myNetWorkRequest.setMyNetWorkRewuestListener(myNetWorkRewuestListener);
        return myNetWorkRequest;
    }

    /**
     * Always takes the threaded multipart path, even with a null fileList, and returns no
     * instance, so no failure listener can be attached.
     */
    public static void sendSynRequest(Context context,String netWorkStr,int type,
                                      Map<String,String> params,List<String> fileList,
                                      Dialog dialog,int flag,
                                      MyNetWorkRewuestListener myNetWorkRewuestListener){
        MyNetWorkRequest myNetWorkRequest = new MyNetWorkRequest(context,netWorkStr,type,params,fileList,dialog,flag);
        myNetWorkRequest.sendOkFileRequest();
        myNetWorkRequest.setMyNetWorkRewuestListener(myNetWorkRewuestListener);
    }

    /**
     * Uses OkHttp's own queue; fileList is stored but never uploaded on this path.
     */
    public static void sendAsynOkRequest(Context context,String netWorkStr,int type,
                                         Map<String,String> params,List<String> fileList,
                                         Dialog dialog,int flag,MyNetWorkRewuestListener myNetWorkRewuestListener){
        MyNetWorkRequest myNetWorkRequest = new MyNetWorkRequest(context,netWorkStr,type,params,fileList,dialog,flag);
        myNetWorkRequest.sendOkDataRequest();
        myNetWorkRequest.setMyNetWorkRewuestListener(myNetWorkRewuestListener);

    }

    private void sendOkFileRequest(){
        String requestUrl;
        if(type==com.android.volley.Request.Method.GET){
            requestUrl = networkStr +"&token="+ SharePrefUtil.readToken()+"&timestamp="+
                    SharePrefUtil.readTimesTamp();
        }else {
            requestUrl = networkStr;
            if (params == null) {
                params = new HashMap<>();
            }
            // Read from SharePrefUtil on every send, so a token stored by getToken is picked up
            // when the request is sent again.
            params.put("token",SharePrefUtil.readToken());
            params.put("timestamp",SharePrefUtil.readTimesTamp());
        }
        // the token is kept out of the log
        Log.i("zhugeUrl", networkStr);
        if (params!=null){
            Log.i("zhugeParams",params.keySet().toString());
        }
        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one, normally the main thread.
        handler = new MyHandler(this);
        sendFile(requestUrl,params);
    }

    /**
     * Needs no MyHandler, since upLoadData posts its callbacks to the main looper itself.
     */
    private void sendOkDataRequest(){
        String requestUrl;
        if(type==com.android.volley.Request.Method.GET){
            requestUrl = networkStr +"&token="+ SharePrefUtil.readToken()+"&timestamp="+
                    SharePrefUtil.readTimesTamp();
        }else {
            requestUrl = networkStr;
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("token",SharePrefUtil.readToken());
            params.put("timestamp",SharePrefUtil.readTimesTamp());
        }
        // the token is kept out of the log
        Log.i("zhugeUrl", networkStr);
        if (params!=null){
            Log.i("zhugeParams",params.keySet().toString());
        }
        upLoadData(requestUrl,params);
    }

    /**
     * Also the resend target after a token refresh, so a retried request goes through Volley or
     * the upload path by fileList alone, whatever path first sent it.
     */
    private void sendRequest(){

        String requestUrl;
        if(type==com.android.volley.Request.Method.GET){
            requestUrl = networkStr +"&token="+ SharePrefUtil.readToken()+"&timestamp="+
                    SharePrefUtil.readTimesTamp();
        }else {
            requestUrl = networkStr;
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("token",SharePrefUtil.readToken());
            params.put("timestamp",SharePrefUtil.readTimesTamp());
        }
        // the token is kept out of the log
        Log.i("zhugeUrl", networkStr);
        if (params!=null){
            Log.i("zhugeParams",params.keySet().toString());
        }
        if(fileList!=null){
            Log.i("zhugeFile",fileList.toString());
        }

        if (fileList==null) {
            StringRequest stringRequest = new StringRequest(type, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    respondSuccess(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    respondFailed();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            // 10000 ms timeout with one retry; a multiplier of 1.0 grows the retry timeout to
            // 10000 + 10000 × 1.0 = 20000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            MyApplication.getRequestQueue().add(stringRequest);
        }else {
            handler = new MyHandler(this);
            sendFile(requestUrl,params);
        }

    }

    private void sendFile(final String url, final Map<String,String> params){
        // The upload runs off the calling thread because upLoadFile blocks on call.execute.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1280 is passed as both size arguments of the image scaling call.
                upLoadFile(url,fileList,params,1280);
            }
        }).start();
    }

    public void getToken() {

        String netWorkStr = "https://api.example/Index/getToken?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, netWorkStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                TokenModel tokenModel = JSON.parseObject(s,TokenModel.class);
                if(tokenModel.getState()!=null) {
                    // Only state "0" stores the new token and timestamp and resends; any other or
                    // missing state just closes the dialog without telling either listener.
                    if (tokenModel.getState().equals("0")) {
                        SharePrefUtil.writeToken(tokenModel.getData().getToken());
                        SharePrefUtil.writeTimesTamp(tokenModel.getData().getTimestamp());
                        sendRequest();
                    }else {
                        if(dialog!=null){
                            dialog.cancel();
                        }
                    }
                }else {
                    if(dialog!=null){
                        dialog.cancel();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(dialog!=null){
                    dialog.cancel();
                }
                Toast.makeText(context,"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        MyApplication.getRequestQueue().add(stringRequest);

    }

    public int getMySelfFlag() {
        return mySelfFlag;
    }

    public void setMySelfFlag(int mySelfFlag) {
        this.mySelfFlag = mySelfFlag;
    }

    private void respondSuccess(String s){
        JSONObject jsonObject = JSON.parseObject(s);
        Log.i("zhugeRequest",s);
        // The JSON key names come from string resources, not literals.
        String state = jsonObject.getString(context.getString(R.string.state));
        String errorCode =jsonObject.getString(context.getString(R.string.errcode));
        // A present state field, whatever its value, counts as success.
        if (state!=null) {
            if(myNetWorkRewuestListener!=null){
                myNetWorkRewuestListener.requestSuccess(this,s);
            }else {
                // With a listener the dialog stays open for the listener to handle; without one it
                // is closed here.
                if(dialog!=null){
                    dialog.cancel();
                }
            }
        }else {
            // On an expired token the dialog stays open while getToken refreshes and resends; a
            // missing errcode would make this call throw.
            if(errorCode.equals(context.getString(R.string.token_overdue))){
                getToken();
            }else {
                if(dialog!=null){
                    dialog.cancel();
                }
                if(myNetWorkFaieldListener!=null){
                    myNetWorkFaieldListener.requestFaield(this);
                }
                // The toast text is the ErrorMap entry for the errcode.
                Toast.makeText(context, ErrorMap.errorMap.get(errorCode),Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Shared by the Volley error listener and the OkHttp failure callback.
     */
    private void respondFailed(){
        if(dialog!=null){
            dialog.cancel();
        }
        if(myNetWorkFaieldListener!=null){
            myNetWorkFaieldListener.requestFaield(this);
        }
        Toast.makeText(context,"请检查网络",Toast.LENGTH_SHORT).show();
    }

    public interface MyNetWorkRewuestListener{
        void requestSuccess(MyNetWorkRequest request,String s);
    }

    public interface MyNetWorkFaieldListener{
        void requestFaield(MyNetWorkRequest request);
    }

    /**
     * Runs on the worker thread from sendFile and reports through handler, never by calling the
     * listeners directly.
     */
    private void upLoadFile(String url, List<String> files, Map<String,String> params, int imageSize) {

        OkHttpClient mOkHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (files!=null) {

            // Parts are named by index, e.g. two files give "image0" and "image1", each sent as
            // JPEG bytes under the file's own name.
            for (int i = 0;i<files.size();i++) {
                File f = new File(files.get(i));
                byte[] imageBytes = BitmpUtil.compressImage(BitmpUtil.setScaleImage(files.get(i), imageSize, imageSize));
                // Logs the compressed size in whole KiB, e.g. 2500 bytes logs 2.
                Log.i("zhugeBitmpScaleLength",String.valueOf(imageBytes.length/1024));
                // MediaType.parse() 里面是上传的文件类型。
                RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), imageBytes);
                builder.addFormDataPart("image" + String.valueOf(i), f.getName(), body);
            }
        }

        RequestBody requestBody = null;
        // Only with a params map is a request built and sent.
        if (params!=null){
            Set<String> set = params.keySet();
            Iterator<String> paramsIterator = set.iterator();
            while (paramsIterator.hasNext()){
                String key = paramsIterator.next();
                String value = params.get(key);
                // build() runs on each pass, and the last one includes every part added so far,
                // files included.
                requestBody = builder.addFormDataPart(key,value).build();
            }

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Call call = mOkHttpClient.newCall(request);

            // runs on a worker thread; the result is passed to the handler
            try {
                okhttp3.Response response = call.execute();
                Message message = new Message();
                message.what = NETWORK_MSG_WHAT;
                message.obj = this;// keeps the request reachable until the handler has its reply
                Bundle bundle = new Bundle();
                bundle.putString(NETWORK_RESPON, response.body().string());
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
                // An empty string marks failure; MyHandler treats a zero-length reply as a network
                // error.
                Message message = handler.obtainMessage(NETWORK_MSG_WHAT, this);
                message.getData().putString(NETWORK_RESPON, "");
                handler.sendMessage(message);
            }
        }


    }

    private void upLoadData(String url, Map<String,String> params) {
        OkHttpClient mOkHttpClient = new OkHttpClient();

        RequestBody requestBody = null;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params!=null){
            Set<String> set = params.keySet();
            Iterator<String> paramsIterator = set.iterator();
            while (paramsIterator.hasNext()){
                String key = paramsIterator.next();
                String value = params.get(key);
                requestBody = builder.addFormDataPart(key,value).build();
            }
            Request request = new Request.Builder().url(url).post(requestBody).build();
            final Call call = mOkHttpClient.newCall(request);
            // OkHttp calls back on its own thread, so both results are posted to the main looper,
            // where dialogs and toasts may be touched.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            respondFailed();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // The body is read here on the OkHttp thread; only the finished string is
                    // passed to the main thread.
                    final String s = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            respondSuccess(s);
                        }
                    });
                }
            });
        }

    }

    /**
     * Static with a weak reference so the handler does not itself keep the request alive; the
     * message's obj does that until delivery.
     */
    static class MyHandler extends Handler{
        WeakReference<MyNetWorkRequest> myRequest;
        MyHandler(MyNetWorkRequest myNetWorkRequest){
            myRequest = new WeakReference<MyNetWorkRequest>(myNetWorkRequest);
        }

        @Override
        public void handleMessage(Message msg) {

            MyNetWorkRequest theRequest = myRequest.get();
            if (msg.what == NETWORK_MSG_WHAT) {
                String data = msg.getData().getString(NETWORK_RESPON);
                Log.i("zhugeRequest", data);
                // Zero length only comes from the IOException branch of upLoadFile.
                if (data.length() == 0) {
                    if (theRequest.dialog != null) {
                        theRequest.dialog.cancel();
                    }
                    if(theRequest.myNetWorkFaieldListener!=null){
                        theRequest.myNetWorkFaieldListener.requestFaield(theRequest);
                    }
                    Toast.makeText(theRequest.context, "请检查网络", Toast.LENGTH_SHORT).show();
                }else {
                    // Same success, token-refresh and error rules as respondSuccess, applied to
                    // the uploaded reply.
                    JSONObject jsonObject = JSON.parseObject(data);
                    String state = jsonObject.getString(theRequest.context.getString(R.string.state));
                    String errorCode =jsonObject.getString(theRequest.context.getString(R.string.errcode));
                    if (state!=null) {
                        if(theRequest.myNetWorkRewuestListener!=null){
                            theRequest.myNetWorkRewuestListener.requestSuccess(theRequest,data);
                        }else {
                            if(theRequest.dialog!=null){
                                theRequest.dialog.cancel();
                            }
                        }
                    }else {
                        if(errorCode.equals(theRequest.context.getString(R.string.token_overdue))){
                            theRequest.getToken();
                        }else {
                            if(theRequest.dialog!=null){
                                theRequest.dialog.cancel();
                            }
                            if(theRequest.myNetWorkFaieldListener!=null){
                                theRequest.myNetWorkFaieldListener.requestFaield(theRequest);
                            }
                            Toast.makeText(theRequest.context, ErrorMap.errorMap.get(errorCode),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }


}
