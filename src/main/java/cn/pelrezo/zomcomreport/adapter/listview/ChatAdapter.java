/*
 * Binds a consultation thread of AnswerModel messages to a list using two row layouts: entries
 * whose answer_type is "1" use the answer layout, and all others use the question layout.
 * getItemViewType picks the layout, and getView fills in the time, avatar and content, using one
 * of the two avatar bitmaps given at construction. Each type keeps its own view holder in the row
 * tag. That holder stays valid because the list view recycles rows separately per type.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.consult.AnswerModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private List<AnswerModel> answerModelList;
    private LayoutInflater layoutInflater;
    /**
     * Avatar for question rows; when null, the me_photo drawable is used instead.
     */
    private Bitmap questionBitmp;
    /**
     * Avatar for answer rows; when null, the me_photo drawable is used as well.
     */
    private Bitmap answerBitmp;
    /**
     * Row type ids double as recycle-pool indexes, so they must stay below getViewTypeCount.
     */
    private static final int QUESTION_TYPE = 0;
    private static final int ANSWER_TYPE = 1;

    public ChatAdapter(List<AnswerModel> answerModelList, Context context, Bitmap questionBitmp, Bitmap
            answerBitmp) {
        this.answerModelList = answerModelList;
        layoutInflater = LayoutInflater.from(context);
        this.questionBitmp = questionBitmp;
        this.answerBitmp = answerBitmp;
    }

    @Override
    public int getCount() {
        // The list is read on each call, not copied, so this is the current number of messages.
        return answerModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return answerModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        AnswerModel answerModel = answerModelList.get(position);
        // Only the exact string "1" marks an answer; any other value, such as "0" or "2", gives a
        // question row. A null type throws NullPointerException.
        return answerModel.getAnswer_type().equals("1") ? ANSWER_TYPE : QUESTION_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must count both types so that a recycled view handed to getView always has the layout of
        // its position's type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerModel answerModel = (AnswerModel) getItem(position);
        if (answerModel != null) {
            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case QUESTION_TYPE:
                    QuestionViewHolder questionViewHolder;
                    if (convertView == null) {
                        questionViewHolder = new QuestionViewHolder();
                        convertView = layoutInflater.inflate(R.layout.item_question, parent, false);
                        questionViewHolder.questionTime = (TextView) convertView.findViewById(R.id
                                .chat_time);
                        questionViewHolder.questionPhoto = (CircleImageView) convertView.findViewById(R
                                .id.chat_question_photo);
                        questionViewHolder.questionContent = (TextView) convertView.findViewById(R.id
                                .chat_question_content);
                        convertView.setTag(questionViewHolder);
                    } else {
                        questionViewHolder = (QuestionViewHolder) convertView.getTag();
                    }

                    // Both row kinds show the message date and content the same way; only the
                    // layout ids and the avatar differ.
                    questionViewHolder.questionTime.setText(answerModel.getAnswer_date());
                    if (questionBitmp != null) {
                        questionViewHolder.questionPhoto.setImageBitmap(questionBitmp);
                    } else {
                        questionViewHolder.questionPhoto.setImageResource(R.drawable.me_photo);
                    }
                    questionViewHolder.questionContent.setText(answerModel.getAnswer_cont());
                    break;

                case ANSWER_TYPE:
                    AnswerViewHolder answerViewHolder;
                    if (convertView == null) {
                        answerViewHolder = new AnswerViewHolder();
                        convertView = layoutInflater.inflate(R.layout.item_answer, parent, false);
                        answerViewHolder.answerTime = (TextView) convertView.findViewById(R.id
                                .chat_answer_time);
                        answerViewHolder.answerPhoto = (CircleImageView) convertView.findViewById(R.id
                                .chat_answer_photo);
                        answerViewHolder.answerContent = (TextView) convertView.findViewById(R.id
                                .chat_answer_content);
                        convertView.setTag(answerViewHolder);
                    } else {
                        answerViewHolder = (AnswerViewHolder) convertView.getTag();
                    }

                    answerViewHolder.answerTime.setText(answerModel.getAnswer_date());
                    if (answerBitmp != null) {
                        answerViewHolder.answerPhoto.setImageBitmap(answerBitmp);
                    } else {
                        // Same placeholder as question rows, so without an answer bitmap both
                        // sides show the same avatar.
                        answerViewHolder.answerPhoto.setImageResource(R.drawable.me_photo);
                    }
                    answerViewHolder.answerContent.setText(answerModel.getAnswer_cont());
                    break;
            }
        }
        return convertView;
    }

    private class QuestionViewHolder {
        private TextView questionTime;
        private CircleImageView questionPhoto;
        private TextView questionContent;
    }

    private class AnswerViewHolder {
        private TextView answerTime;
        private CircleImageView answerPhoto;
        private TextView answerContent;
    }
}
