/*
 * Lists picture-and-text consultations and lets the user rate one that has been answered. getView
 * binds the date and question text and gives each row's button one of three states derived from
 * answer_count and comment_id; only the awaiting-review state opens a bottom PraiseView dialog.
 * The adapter is its own PraiseView listener and network listener. praise posts the chosen level
 * for the tapped consultation, and requestSuccess restyles that same button and writes the
 * returned comment_id back into the model, so later rebinding keeps the reviewed state. The tapped
 * button is shared across these calls through myPraiseButton, whose tag holds the row position.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.consult.PictureTextConsult;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.PraiseView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureTextAdapter extends BaseAdapter implements PraiseView.OnPraiseListener, MyNetWorkRequest.MyNetWorkRewuestListener {
    private OnPictureTextListener onPictureTextListener;
    private List<PictureTextConsult> pictureTextModelList;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Row height in pixels applied to every row; 0 keeps the height from the inflated layout.
     */
    private int itemHeight = 0;
    /**
     * Bottom sheet that hosts PraiseView; it is recreated on every tap in praiseClick and
     * dismissed by praise or close.
     */
    private Dialog alertDialog;
    /**
     * Button of the row most recently tapped in the awaiting-review state. praise and
     * requestSuccess both read its tag as the row position, so both act on whichever button was
     * tapped last.
     */
    private Button myPraiseButton;
    /**
     * Progress spinner shown while the rating request runs and cancelled in requestSuccess.
     */
    private ACProgressFlower dialog;

    public void setOnPictureTextListener(OnPictureTextListener onPictureTextListener) {
        this.onPictureTextListener = onPictureTextListener;
    }

    /**
     * context is cast to Activity in praiseClick, so it must be an Activity whenever a rating is
     * started.
     */
    public PictureTextAdapter(List<PictureTextConsult> pictureTextModelList, Context context, int itemHeight) {
        // 动画进度条
        this.dialog = new ACProgressFlower.Builder(context)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Keeps a tap outside the spinner from hiding it while the request runs.
        this.dialog.setCanceledOnTouchOutside(false);

        this.pictureTextModelList = pictureTextModelList;
        this.layoutInflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
        this.context = context;
    }


    @Override
    public int getCount() {
        return pictureTextModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureTextModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureTextConsult consultModel = (PictureTextConsult) getItem(position);
        if (consultModel != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_picture_text_consult, parent, false);
                viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_text);
                viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.consult_content);
                viewHolder.answerButton = (Button) convertView.findViewById(R.id.consult_button);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (itemHeight != 0) { // 动态设置item的高度
                // Also applied to recycled rows, so every row gets the same height whether it was
                // inflated or reused.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            }
            viewHolder.timeTextView.setText(consultModel.getQue_date());
            viewHolder.contentTextView.setText(consultModel.getQuestion_cont());
            // answer_count must be a decimal integer string, or parseInt throws
            // NumberFormatException. With comment_id "0", a positive count gives 待点评 and a zero
            // count gives 等待回复. Any other comment_id means the item is already reviewed regardless
            // of count, so count "2" with comment_id "15" shows 已点评.
            if (Integer.parseInt(consultModel.getAnswer_count()) > 0 && consultModel.getComment_id().equals("0")) {
                viewHolder.answerButton.setText("待点评");
                viewHolder.answerButton.setTextColor(context.getResources().getColor(R.color.point_clear_color));
                viewHolder.answerButton.setBackgroundResource(R.drawable.wait_prasie);
                // The position is stored in the tag so praise and requestSuccess can find this
                // row's model after the dialog round trip. A fresh listener is set on every bind
                // because the view may be recycled from a row in another state.
                viewHolder.answerButton.setTag(position);
                viewHolder.answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Remembered before the dialog opens because PraiseView reports back only
                        // a level string, not which row it belongs to.
                        myPraiseButton = (Button) view;
                        praiseClick();
                    }
                });
            } else if (!consultModel.getComment_id().equals("0")) {
                viewHolder.answerButton.setText("已点评");
                viewHolder.answerButton.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.answerButton.setBackgroundResource(R.drawable.already_praise);
                viewHolder.answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(context, "您已经点评了此条咨询，不能重复点评", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                viewHolder.answerButton.setTextColor(context.getResources().getColor(R.color.main_color));
                viewHolder.answerButton.setBackgroundResource(R.drawable.new_reply_border);
                viewHolder.answerButton.setText("等待回复");
                viewHolder.answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 等待回复
                        Toast.makeText(context, "医生还未回复，请耐心等待", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
        return convertView;
    }

    // 控件
    private class ViewHolder {
        private TextView timeTextView;
        private TextView contentTextView;
        private Button answerButton;
    }

    public interface OnPictureTextListener {
        void buttonClick();
    }

    private void praiseClick() {
        // A new Dialog is built on every tap with the cleardDialog style, PraiseView fills it, and
        // the adapter listens for praise and close.
        alertDialog = new Dialog(context, R.style.cleardDialog);
        PraiseView praiseView = new PraiseView(context);
        praiseView.setOnPraiseListener(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.setContentView(praiseView, layoutParams);
        Window window = alertDialog.getWindow();
        // The sheet sits at the bottom and enters with the bottomToUpstyle window animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomToUpstyle);
        alertDialog.show();
        // The width is set to the full display width in pixels, read through the Activity's
        // WindowManager; this cast throws ClassCastException if context is not an Activity.
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
    }

    @Override
    public void praise(String praiseId) {
        // Closes the rating sheet and shows the spinner before posting; the spinner is also passed
        // to sendMyRequest.
        alertDialog.dismiss();
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", "YOUR_APP_ID");
        params.put("mid", SharePrefUtil.readUserID());
        // level carries the id that PraiseView reported, qid the id of the consultation at the
        // tapped button's stored position, and mid the user id read from shared preferences.
        params.put("level", praiseId);
        params.put("did", "3");
        params.put("qid", pictureTextModelList.get((int) (myPraiseButton.getTag())).getId());
        MyNetWorkRequest.sendMyRequest(context, "http://api.consult-service.example/Consult/consult_comment", Request.Method.POST, params,
                null, dialog, 0, this);
    }

    @Override
    public void close() {
        alertDialog.dismiss();
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The spinner is cancelled before parsing. The state and data keys come from string
        // resources, and a state other than 0 leaves both the button and the model unchanged.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        int state = Integer.parseInt(jsonObject.getString(context.getString(R.string.state)));
        if (state == 0) {
            //点评成功
            Toast.makeText(context, "点评成功", Toast.LENGTH_SHORT).show();
            // 设置点击按钮样式
            myPraiseButton.setText("已点评");
            myPraiseButton.setTextColor(context.getResources().getColor(R.color.main_text_color));
            myPraiseButton.setBackgroundResource(R.drawable.already_praise);
            // Mirrors the already-reviewed branch of getView so the button behaves the same before
            // the list is rebound.
            myPraiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "您已经点评了此条咨询，不能重复点评", Toast.LENGTH_SHORT).show();
                }
            });
            // Storing the server's comment_id makes getView choose the already-reviewed branch
            // when this row is bound again.
            PictureTextConsult pictureTextConsult = pictureTextModelList.get((int) myPraiseButton.getTag());
            JSONObject dataObject = jsonObject.getJSONObject(context.getString(R.string.data));
            pictureTextConsult.setComment_id(dataObject.getString("comment_id"));
        }
    }

}
