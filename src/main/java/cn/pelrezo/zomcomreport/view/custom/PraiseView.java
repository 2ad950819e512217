/*
 * Presents a three-level rating with submit and close buttons, keeping the chosen level in
 * praiseId as the string "0", "1" or "2". The view handles every click itself. A level button
 * updates praiseId, the highlights on the good and very good buttons, and the caption. Submit
 * hands the current praiseId to OnPraiseListener, and close asks it to close. Nothing is reported
 * before submit, and with no listener set, submit and close do nothing.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.button.BaseButton;

public class PraiseView extends FrameLayout implements View.OnClickListener {
    private Button generalButton, goodButton, veryGoodButton, praiseButton;
    private BaseButton closeButton;
    private TextView praiseText;
    private OnPraiseListener onPraiseListener;
    private String praiseId;

    public void setOnPraiseListener(OnPraiseListener onPraiseListener) {
        this.onPraiseListener = onPraiseListener;
    }

    public interface OnPraiseListener {
        void praise(String praiseId);

        void close();
    }

    public PraiseView(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.view_praise, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(rootView, layoutParams);
        // Starts at level "0", so submitting without choosing sends "0".
        praiseId = "0";

        generalButton = (Button) rootView.findViewById(R.id.general_button);
        goodButton = (Button) rootView.findViewById(R.id.good_button);
        veryGoodButton = (Button) rootView.findViewById(R.id.very_good_button);
        praiseButton = (Button) rootView.findViewById(R.id.praise_button);
        praiseText = (TextView) rootView.findViewById(R.id.praise_text);

        closeButton = (BaseButton) rootView.findViewById(R.id.close_button);

        generalButton.setOnClickListener(this);
        goodButton.setOnClickListener(this);
        veryGoodButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each level lights itself and the levels below it: level 0 clears both upper highlights,
        // level 1 lights good only, and level 2 lights good and very good. The general button's
        // background is not changed in this method.
        switch (v.getId()) {
            case R.id.general_button:
                praiseId = "0";
                goodButton.setBackgroundResource(R.drawable.praise);
                veryGoodButton.setBackgroundResource(R.drawable.praise);
                praiseText.setText("一般，还能接受");
                break;
            case R.id.good_button:
                praiseId = "1";
                goodButton.setBackgroundResource(R.drawable.choose_praise);
                veryGoodButton.setBackgroundResource(R.drawable.praise);
                praiseText.setText("满意~~~");
                break;
            case R.id.very_good_button:
                praiseId = "2";
                goodButton.setBackgroundResource(R.drawable.choose_praise);
                veryGoodButton.setBackgroundResource(R.drawable.choose_praise);
                praiseText.setText("非常满意~~~");
                break;
            case R.id.praise_button:
                // The null check lets the view be shown before a listener is attached without
                // failing on submit.
                if(onPraiseListener!=null) {
                    onPraiseListener.praise(praiseId);
                }
                break;
            case R.id.close_button:
                if(onPraiseListener!=null){
                    onPraiseListener.close();
                }
        }

    }

}
