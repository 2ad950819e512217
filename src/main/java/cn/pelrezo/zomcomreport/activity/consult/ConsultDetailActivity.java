/*
 * Shows one consultation thread: the user's question with its strip of images, the replies as a
 * chat list, and a box for sending a follow-up. On creation it sends two GET requests, one for
 * doctor info and one for question and answer details, and requestSuccess handles each reply
 * according to its request flag. networkCount and allCount track how many replies are still due,
 * so the shared progress dialog closes after the last one. The doctor photo and the answer list
 * can arrive in either order: the answer reply builds the chat adapter with whatever photo is
 * already stored, and the photo callback rebuilds it once both replies are in. Sending posts the
 * text and adds it to the list only after the server confirms.
 */
package cn.pelrezo.zomcomreport.activity.consult;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.ChatAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.consult.AnswerModel;
import cn.pelrezo.zomcomreport.model.JsonModel.consult.QuestionModel;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorDetailInfo;
import cn.pelrezo.zomcomreport.model.common_class.BitmpUtil;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyFile;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ReportDetailDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for image taps, chat row taps, network replies and question-image
 * downloads. The single onClick serves only the question images, which carry their index as the
 * view tag.
 */
public class ConsultDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,MyNetWorkRequest.MyNetWorkRewuestListener, ImageLoad.TrueImageLoadLisener {
    /**
     * Flags sent with each request and read back through getMySelfFlag in requestSuccess to tell
     * the replies apart, so each value must be distinct.
     */
    private static final int GET_DOCTOR_DETAIL = 3;
    private static final int GET_ANSWER_DETAIL = 4;
    private static final int SEND_MESSAGE = 5;
    private ChatAdapter chatAdapter;
    private ListView chatListview;
    private List<AnswerModel> answerModelList = new ArrayList<>();
    private LinearLayout chatLiner,messageLiner,toastAnswerLiner;
    private ACProgressFlower dialog;
    private EditText messageEdit;
    private InputMethodManager manager;
    private CircleImageView doctorPhoto;
    private TextView answerStatus;
    private int chatLinerHeight,messageLinerHeight,toastAnswerLinerHeight;
    /**
     * Image URLs from the question, split on the pipe character. Index i here matches index i in
     * localList, the view tag and the ImageLoad flag, and the report dialog relies on that match.
     */
    private List<String> loadList;
    private List<String> localList = new ArrayList<>();
    private static final int imageWidth = 100;
    private ReportDetailDialog reportDetailDialog;
    private List<ImageView> imageList = new ArrayList<>();
    /**
     * networkCount counts the replies received in the current batch and allCount is the size of
     * that batch; both are reset before each new batch of requests.
     */
    private int networkCount;
    private int allCount;
    /**
     * Doctor photo kept from its loader so that a chat adapter built later can still show it; it
     * stays null until that load succeeds.
     */
    private Bitmap doctorBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_detail);
        initView();
        addEvents();
    }

    private void initView() {
        doctorPhoto = (CircleImageView)findViewById(R.id.doctor_photo);
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        chatLiner = (LinearLayout)findViewById(R.id.chat_liner);
        toastAnswerLiner = (LinearLayout)findViewById(R.id.answer_toast_liner);
        manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        chatListview = (ListView)findViewById(R.id.chat_listview);
        chatListview.setOnItemClickListener(this);
        messageLiner = (LinearLayout)findViewById(R.id.message_liner);
        messageEdit = (EditText)findViewById(R.id.message_edit);
        answerStatus = (TextView)findViewById(R.id.answer_status);
        // Empties the consult folder before any question image is fetched; initFirstQuestion gives
        // each image a local path inside this folder.
        MyFile.deleteFile(new File(LocalPathStr.getSDPath(this,"/consult")));
        CircleImageView myPhoto  = (CircleImageView)findViewById(R.id.question_photo);
        // The user's own avatar is read from a file on disk; when getDiskBitmap returns null, the
        // bundled default picture is shown instead.
        Bitmap bitmap = BitmpUtil.getDiskBitmap(LocalPathStr.getSDPath(ConsultDetailActivity.this,"/userPhoto.jpg"));
        if (bitmap != null) {
            myPhoto.setImageBitmap(bitmap);
        } else {
            myPhoto.setImageResource(R.drawable.me_photo);
        }
        // Two replies are expected here, doctor info and question details, so the dialog stays up
        // until both have arrived.
        networkCount = 0 ;
        allCount = 2;
        dialog.show();
        MyNetWorkRequest.sendMyRequest(this,"http://api.consult-service.example/Doctor/get_doctor_info?appid=YOUR_APP_ID&doc_id=3",Request.Method.GET,null,null,dialog,GET_DOCTOR_DETAIL,this);
        // qid comes from the launching intent and mid from the stored user ID; both are
        // URL-encoded so that reserved characters cannot break the query string.
        MyNetWorkRequest.sendMyRequest(this,"http://api.consult-service.example/Consult/get_que_answer_details?appid=YOUR_APP_ID&qid=" + Uri.encode(getIntent().getStringExtra("qid")) + "&mid=" + Uri.encode(SharePrefUtil.readUserID()) ,Request.Method.GET,null,null,dialog,GET_ANSWER_DETAIL,this);
    }
    private void addEvents() {
        NavView navView = (NavView)findViewById(R.id.nav_view);
        // The left nav button closes the screen; the right button does nothing.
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
     * Posts the box text as a follow-up to this question. The box is not cleared here, because the
     * SEND_MESSAGE reply reads the same text to build the local bubble and only then clears it.
     */
    public void sendMessageAction() {
        Map<String,String> params = new HashMap<>();
        params.put("appid","YOUR_APP_ID");
        params.put("mid",SharePrefUtil.readUserID());
        params.put("qid",getIntent().getStringExtra("qid"));
        params.put("content",messageEdit.getText().toString());
        // A batch of one request, so the first reply closes the dialog.
        networkCount = 0 ;
        allCount = 1 ;
        dialog.show();
        MyNetWorkRequest.sendMyRequest(this,"http://api.consult-service.example/Consult/member_reask",Request.Method.POST,params,null,dialog,SEND_MESSAGE,this);
    }



    /**
     * Creates a new adapter each time instead of notifying the old one, because the doctor bitmap
     * is passed to the constructor; that bitmap may be null if the photo has not loaded yet.
     */
    private void initChatList(Bitmap doctorBitmp) {
        Bitmap bitmap = BitmpUtil.getDiskBitmap(LocalPathStr.getSDPath(ConsultDetailActivity.this,"/userPhoto.jpg"));
        chatAdapter = new ChatAdapter(answerModelList,this,bitmap,doctorBitmp);
        chatListview.setAdapter(chatAdapter);
        // Scrolls to the newest entry, at index count minus one.
        chatListview.setSelection(chatAdapter.getCount() - 1);
    }

    private void initFirstQuestion(QuestionModel questionModel) {
        TextView myTime = (TextView)findViewById(R.id.question_time);
        myTime.setText(questionModel.getQue_date());
        LinearLayout scrollLiner = (LinearLayout)findViewById(R.id.scroll_liner);
        // split takes a regex, so the pipe is escaped; "a.jpg|b.jpg" yields two URLs. An empty
        // imgs string still splits into one empty entry, so one image view is added, but the
        // scroll view holding it is hidden.
        String []strings = questionModel.getImgs().split("\\|");
        HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.scroll);
        if (questionModel.getImgs().length() > 0) {
            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
        }
        loadList = Arrays.asList(strings);
        for(int i = 0 ;i < loadList.size(); i ++) {
            ImageView imageView = new ImageView(this);
            imageView.setClickable(true);
            // The tag is the index that onClick passes to the report dialog to pick the image.
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.chat_image_width),LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,getResources().getDimensionPixelSize(R.dimen.consult_image_space),0);
            scrollLiner.addView(imageView,params);
            // The local file name is qid followed by the index; for qid 57 and i 1 the path ends
            // in /consult/571.jpg.
            String localPath = LocalPathStr.getSDPath(this,"/consult") + "/" + getIntent().getStringExtra("qid") + String.valueOf(i) + ".jpg" ;
            localList.add(localPath);
            imageList.add(imageView);
            Log.i("zhugeImage",imageView.toString());
            // The loader's flag is also the index, so imageloadSuccess can tell the dialog which
            // slot the saved file belongs to.
            ImageLoad imageLoad = new ImageLoad(imageView,loadList.get(i),localPath,i,200,200, R.drawable.load_default,null);
            imageLoad.imageLoad();
            imageLoad.setTrueImageLoadLisener(this);
        }
        TextView questionContent = (TextView)findViewById(R.id.question_content);
        questionContent.setText(questionModel.getQuestion_cont());
    }


    // Closes the progress dialog once every pending request has answered
    private void dialogCance() {
        // Example: after initView sets allCount to 2, the first reply raises the count to 1 and
        // the dialog stays; the second raises it to 2 and cancels the dialog.
        networkCount++;
        if (networkCount == allCount) {
            dialog.cancel();
        }
    }

    public void sendMessage(View view) {
        // Empty text is refused with a toast saying the message cannot be empty, and no request is
        // sent.
        if (messageEdit.getText().length() == 0) {
            Toast.makeText(this,"消息内容不能为空",Toast.LENGTH_SHORT).show();
        } else {
            // The keyboard is hidden only when a focused view with a window token exists, since
            // hideSoftInputFromWindow needs that token.
            if(getCurrentFocus() != null)
                if (getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken()
                            , InputMethodManager.HIDE_NOT_ALWAYS);
                }
            sendMessageAction();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so a press on empty
        // space hides the keyboard.
        if (event.getAction() ==  MotionEvent.ACTION_DOWN){
            if(getCurrentFocus() != null)
                if (getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken()
                            , InputMethodManager.HIDE_NOT_ALWAYS);
                }
        }
        return super.onTouchEvent(event) ;
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Counted before the switch, so networkCount already includes this reply when the photo
        // callback compares it with allCount.
        dialogCance();
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_DOCTOR_DETAIL :
                JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
                DoctorDetailInfo doctorDetailInfo = jsonObject.getObject(getString(R.string.data),DoctorDetailInfo.class);
                // Flag 10 marks the doctor photo load, which passes null for the local path and
                // shows me_photo as the default picture.
                ImageLoad imageLoad = new ImageLoad(doctorPhoto, doctorDetailInfo.getH_img(), null, 10, 200, 200, R.drawable.me_photo, null);
                imageLoad.imageLoad();
                imageLoad.setImageloadListener(new ImageLoad.ImageloadListener() {
                    @Override
                    public void imageloadSuccess(ImageLoad imageLoad, Bitmap bitmap) {
                        doctorBitmap = bitmap;
                        // The bitmap is always stored, but the chat list is rebuilt only when both
                        // initial replies are in; if the answers have not come back yet, their own
                        // handler builds the list with this stored bitmap.
                        if (imageLoad.getImageLoadFlag() == 10 && networkCount == allCount) {
                            initChatList(bitmap);
                        }
                    }
                });
                break;
            case GET_ANSWER_DETAIL :
                JSONObject object = JSON.parseObject(jsonObjectStr);
                object = object.getJSONObject(getString(R.string.data));
                // The data object holds the question and an answer array; each array entry becomes
                // an AnswerModel added after any existing entries.
                QuestionModel questionModel = new QuestionModel(object.getJSONObject("question"));
                initFirstQuestion(questionModel);
                JSONArray jsonArray = object.getJSONArray("answer");
                for (int i = 0 ; i < jsonArray.size() ; i ++) {
                    JSONObject temJsonObject = jsonArray.getJSONObject(i);
                    AnswerModel answerModel = new AnswerModel(temJsonObject);
                    answerModelList.add(answerModel);
                }
                // Built here even if the doctor photo has not loaded, so the answers show at once;
                // the photo callback rebuilds the list later.
                initChatList(doctorBitmap);
                // Status text and input bar depend on the intent's answerCount and comend_id and
                // on the reply's is_que_end. Example: answerCount "3", comend_id "0" and
                // is_que_end "0" give the awaiting-review label with the bar shown. Any comend_id
                // other than "0" gives the reviewed label and hides the bar. A missing
                // answerCount, or "0" together with comend_id "0", gives waiting-for-reply with
                // the bar shown.
                if (getIntent().getStringExtra("answerCount") != null) {
                    if (!getIntent().getStringExtra("answerCount").equals("0") && getIntent().getStringExtra("comend_id").equals("0")) {
                        answerStatus.setText("待点评");
                        // While a review is pending, follow-ups are allowed only when is_que_end
                        // equals "0".
                        if (object.getString("is_que_end").equals("0"))
                            messageLiner.setVisibility(View.VISIBLE);
                         else
                             messageLiner.setVisibility(View.GONE);
                    } else if (!getIntent().getStringExtra("comend_id").equals("0")) {
                        answerStatus.setText("已点评");
                        messageLiner.setVisibility(View.GONE);
                    } else {
                        answerStatus.setText("等待回复");
                        messageLiner.setVisibility(View.VISIBLE);
                    }
                } else {
                    answerStatus.setText("等待回复");
                    messageLiner.setVisibility(View.VISIBLE);
                }
                break;
            case SEND_MESSAGE :
                Toast.makeText(this,"消息发送成功",Toast.LENGTH_SHORT).show();
                // Builds the sent message locally instead of reloading the thread. It uses the
                // current time, type "2", and the text still in the box, which is cleared only
                // after it has been copied.
                AnswerModel answerModel = new AnswerModel();
                answerModel.setAnswer_date(DateModel.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                answerModel.setAnswer_type("2");
                answerModel.setAnswer_cont(messageEdit.getText().toString());
                answerModelList.add(answerModel);
                messageEdit.getText().clear();
                chatAdapter.notifyDataSetChanged();
                chatListview.setSelection(chatAdapter.getCount() - 1);
                break;
            default:
                break;
        }
    }

    // Sizes the chat list to its content, or lets it fill the remaining space when it would overflow
    private void setChatHeight() {
        int height = 0 ;
        for (int i = 0 ; i < chatAdapter.getCount(); i++){
            View view = chatAdapter.getView(i, null, chatListview);
            view.measure(0,0);
            height = height + view.getMeasuredHeight();
        }
        Log.i("chatHeight",String.valueOf(height));
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) chatListview.getLayoutParams();
        linearParams.height = chatListview.getDividerHeight() * (chatAdapter.getCount() - 1) + height;
        if (linearParams.height > chatLinerHeight-toastAnswerLinerHeight) {
            linearParams.height = 0;
            linearParams.weight = 1.0f;
        } else {
            linearParams.weight = 0.0f;
        }
        chatListview.setLayoutParams(linearParams);
    }

    @Override
    public void onClick(View v) {
        // Created on the first tap with the two parallel lists; imageloadSuccess forwards paths
        // only once the dialog exists.
        if (reportDetailDialog == null)
            reportDetailDialog = new ReportDetailDialog(this,localList,loadList);
        // The tag holds the Integer index set in initFirstQuestion, so the dialog opens at that
        // image.
        reportDetailDialog.myShow((Integer) v.getTag());
    }

    @Override
    public void imageloadSuccess(ImageLoad imageLoad, String bitmapPath) {
        if (reportDetailDialog != null) {
            reportDetailDialog.setDialogImage(bitmapPath,imageLoad.getImageLoadFlag());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(getCurrentFocus() != null)
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken()
                        , InputMethodManager.HIDE_NOT_ALWAYS);
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics and JPush session tracking; onResume makes the matching calls, so the
        // two methods must stay paired.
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
