/*
 * Shows the signed-in user's messages in a list, lets the user select and delete them, and opens
 * each one. onCreate builds the views and fetches the list, and the server's JSON reply arrives in
 * requestSuccess, which fills messageList and attaches a MessageAdapter. The nav bar's right
 * button toggles an edit mode whose bottom bar buttons call allChoose and deleteChoose. The
 * selection lives in each MessageModel's isChoose flag, which deleteMessage reads before the
 * request and requestSuccess reads again after it. A locally built intro message with id DBG is
 * put first in the list until the user deletes it.
 */
package cn.pelrezo.zomcomreport.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.MessageAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.message.MessageModel;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the row click listener and the network callback, so every request here passes this
 * activity and is told apart by its flag.
 */
public class MessageListActivity extends Activity implements AdapterView.OnItemClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * Backing list shared by the adapter, the click handler and the delete logic; adapter
     * positions index straight into it, so each change is followed by notifyDataSetChanged or a
     * new adapter.
     */
    private List<MessageModel> messageList = new ArrayList<>();

    private ListView messageListview;
    private MessageAdapter messageAdapter;

    //最底部的view
    private LinearLayout bottomLiner;

    //加载数据的view
    private ACProgressFlower dialog;

    //没有消息的提示图
    private ImageView noMessage;
    //消息视图
    private LinearLayout messageLiner;

    //接口号
    private final static int GET_MESSAGE_LIST = 1001;
    /**
     * Like GET_MESSAGE_LIST, a request flag handed to sendMyRequest and read back with
     * getMySelfFlag in requestSuccess to tell the replies apart.
     */
    private final static int DELETE_MESSAGE = 1002;

    /**
     * Id of the local intro message; it is kept out of the delete request, and deleting it locally
     * sets the app-message preference so it is not added again.
     */
    private static final String DBG = "dbg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initView();
        addEventes();
    }

    private void initView() {

        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Spinner shown before each request and passed into sendMyRequest; touches outside it
        // cannot dismiss it while a request is pending.
        dialog.setCanceledOnTouchOutside(false);

        messageListview = (ListView) findViewById(R.id.message_listview);
        messageListview.setOnItemClickListener(this);

        bottomLiner = (LinearLayout) findViewById(R.id.bottom_liner);

        noMessage = (ImageView) findViewById(R.id.no_message);
        messageLiner = (LinearLayout) findViewById(R.id.message_liner);

        //获取消息列表的数据
        getMessageList();
    }

    private void addEventes() {
        final NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {
                // The button's own label holds its state, so it flips between 编辑 and 取消 on each
                // tap without looking at the bottom bar.
                if (navView.getRightTextview().getText().toString().equals("编辑")) {
                    navView.getRightTextview().setText("取消");
                } else {
                    navView.getRightTextview().setText("编辑");
                }

                // Bottom bar visibility decides the mode: showing it rebuilds the adapter with
                // true as its third argument, and hiding it first clears every isChoose flag so no
                // old selection survives into the next delete.
                if (bottomLiner.getVisibility() == View.GONE) {
                    bottomLiner.setVisibility(View.VISIBLE);
                    //更新显示
                    messageAdapter = new MessageAdapter(messageList, MessageListActivity.this, true);

                } else {
                    bottomLiner.setVisibility(View.GONE);
                    for (MessageModel messageModel : messageList) {
                        messageModel.setIsChoose(false);
                    }
                    messageAdapter = new MessageAdapter(messageList, MessageListActivity.this, false);
                }
                // A fresh adapter over the same messageList is set on each toggle, so the rows are
                // redrawn in the new mode.
                messageListview.setAdapter(messageAdapter);

            }
        });

    }

    /**
     * 获取消息列表
     */
    public void getMessageList() {
        // Rows are appended in requestSuccess without clearing messageList, so this expects the
        // list to start empty.
        dialog.show();
        //开启网络请求
        //获取所有的消息
        MyNetWorkRequest.sendMyRequest(MessageListActivity.this, "http://api.report-service.example/Message/get_messages?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(), Request.Method.GET, null, null, dialog, GET_MESSAGE_LIST, this);
    }

    /**
     * 删除消息列表
     */
    public void deleteMessage() {
        List<String> deleteList = findDeleteMessage();
        if (deleteList.size() != 0) {
            //如果包含默认消息那就删除默认消息
            for (String messageId : deleteList) {
                // The intro id exists only locally, so it is dropped from what the server sees;
                // the break right after remove stops the for-each from going on over the changed
                // list. If only the intro was chosen, the request still goes out with an empty
                // array, and the success branch then removes the intro locally.
                if (messageId.equals(DBG)) {
                    deleteList.remove(messageId);
                    break;
                }
            }

            dialog.show();
            // List.toString gives the form [a, b], which fastjson parses into the array appended
            // as mes_ids.
            JSONArray deleteArr = JSONArray.parseArray(deleteList.toString());
            Log.i("deleteArr", deleteArr.toString());
            MyNetWorkRequest.sendMyRequest(
                    MessageListActivity.this,
                    "http://api.report-service.example/Message/del_messges?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID() + "&mes_ids=" + deleteArr,
                    Request.Method.GET,
                    null,
                    null,
                    dialog,
                    DELETE_MESSAGE,
                    MessageListActivity.this
            );

        } else {
            Toast.makeText(MessageListActivity.this, "没有选择要删除的消息", Toast.LENGTH_SHORT).show();
        }
    }

    private void messageEmpty() {
        // Only switches to the empty picture; nothing here switches back, so it is called after
        // the list has been filled or shrunk.
        if (messageList.size() == 0) {
            messageLiner.setVisibility(View.GONE);
            noMessage.setVisibility(View.VISIBLE);
        }
    }

    public void allChoose(View v) {
        // Starts true, so an empty list counts as fully selected and the second loop has nothing
        // to change.
        boolean allChoose = true;
        for (MessageModel messageModel : messageList) {
            if (!messageModel.isChoose()) {
                allChoose = false;
                break;
            }
        }
        // Toggles the whole selection: if every row was chosen all are cleared, otherwise all are
        // chosen; e.g. 2 of 3 chosen ends with all 3 chosen.
        for (MessageModel messageModel : messageList) {
            if (allChoose) {
                messageModel.setIsChoose(false);
            } else {
                messageModel.setIsChoose(true);
            }

        }
        messageAdapter.notifyDataSetChanged();
    }

    public void deleteChoose(View v) {

        deleteMessage();
    }

    private List<String> findDeleteMessage() {
        List<String> deleteList = new ArrayList<>();
        for (MessageModel messageModel : messageList) {
            // Ids come out in list order, one per chosen model.
            if (messageModel.isChoose()) {
                deleteList.add(messageModel.getId());
            }
        }
        return deleteList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position maps directly to the messageList index.
        MessageModel messageModel = messageList.get(position);
        // The intro opens AppIntroduceActivity with no extras; any other message passes its title,
        // date and content as extras.
        if (messageModel.getId().equals(DBG)) {
            //转向APP介绍

            startActivity(new Intent(MessageListActivity.this, AppIntroduceActivity.class));
        } else {
            Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
            intent.putExtra("messageTitle", messageModel.getMessage_title());
            intent.putExtra("messageDate", messageModel.getCreate_date());
            intent.putExtra("messageContent", messageModel.getMessage());
            startActivity(intent);
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The spinner is closed before parsing, whichever request finished.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        //按请求的接口号处理返回数据
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_MESSAGE_LIST:
                // The reply body sits under the key named by R.string.data, with unread messages
                // in noview_message and read ones in viewed_message; either array may be absent.
                jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                JSONArray jsonArray = jsonObject.getJSONArray("noview_message");
                // The intro row goes first while the app-message preference is false, so the order
                // is intro, unread (flag "0"), read (flag "1"); e.g. 2 unread and 3 read give 6
                // rows, with the intro at position 0 and the read ones at 3 to 5.
                if (!SharePrefUtil.readAppMessage()) {
                    messageList.add(creatIntroduceMessage());
                }

                if (jsonArray != null) {

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        MessageModel messageModel = new MessageModel(object);
                        messageModel.setFlag("0");
                        messageList.add(messageModel);
                    }
                }
                jsonArray = jsonObject.getJSONArray("viewed_message");
                if (jsonArray != null) {

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        MessageModel messageModel = new MessageModel(object);
                        messageModel.setFlag("1");
                        messageList.add(messageModel);
                    }
                }
                messageEmpty();
                messageAdapter = new MessageAdapter(messageList, this, false);
                messageListview.setAdapter(messageAdapter);
                break;
            case DELETE_MESSAGE:
                Toast.makeText(MessageListActivity.this, "删除消息成功", Toast.LENGTH_SHORT).show();
                // The selection is read again from isChoose, so it must be unchanged since
                // deleteMessage sent the request; unlike the request, it still includes the intro
                // id.
                List<String> deleteList = findDeleteMessage();
                for (String messageId : deleteList) {
                    for (MessageModel messageModel : messageList) {
                        if (messageModel.getId().equals(messageId)) {
                            // The break after remove ends the inner for-each at once, so only the
                            // first model with that id is removed and iteration never continues
                            // past the change.
                            messageList.remove(messageModel);
                            if (messageId.equals(DBG)) {
                                // Persisting true means creatIntroduceMessage is skipped on later
                                // loads.
                                SharePrefUtil.writeAppMessage(true);
                            }
                            break;
                        }
                    }
                }
                messageAdapter.notifyDataSetChanged();
                messageEmpty();
                break;
        }
    }

    /**
     * 生成APP介绍的消息
     */
    private MessageModel creatIntroduceMessage() {
        MessageModel messageModel = new MessageModel();
        messageModel.setId(DBG);
        messageModel.setMessage_title("欢迎使用读报告~");
        messageModel.setMessage("体检报告查询，解读,存储的健康管理神器");
        // The first creation stores the current yyyy-MM-dd date in preferences, so on later loads
        // the intro keeps that first date.
        if (SharePrefUtil.readMessageTime() != null) {
            messageModel.setCreate_date(SharePrefUtil.readMessageTime());
            messageModel.setUpdate_date(SharePrefUtil.readMessageTime());
        } else {
            messageModel.setCreate_date(DateModel.getCurrentTime("yyyy-MM-dd"));
            messageModel.setUpdate_date(DateModel.getCurrentTime("yyyy-MM-dd"));
            SharePrefUtil.writeMessageTime(DateModel.getCurrentTime("yyyy-MM-dd"));
        }

        return messageModel;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics and push SDKs get matching pause and resume calls on each lifecycle
        // change.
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
