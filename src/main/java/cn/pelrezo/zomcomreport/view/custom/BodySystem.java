/*
 * Draws the body-system diagram from view_body_system and highlights systems whose status model is
 * "0". The constructor needs exactly eight models. With null it adds nothing, and with any other
 * count it shows a toast and adds nothing. Each flagged system's button gets an abnormal
 * background, its list index as a String tag, this view as click listener and a red label. Buttons
 * of normal systems keep their layout defaults and get no listener here. A tap on a flagged button
 * passes its tag to BodySystemListener.showEcption.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.user.EightSystemModel;

import java.util.List;

/**
 * 身体器官系统图
 */
public class BodySystem extends FrameLayout implements View.OnClickListener{
    /**
     * Suffix that replaces the last two characters of a flagged system's label.
     */
    private static final String HAVE_EXCPTION = "有异常";
    /**
     * Stays null until set; taps made before then are dropped in onClick.
     */
    private BodySystemListener bodySystemListener;

    public void setBodySystemListener(BodySystemListener bodySystemListener) {
        this.bodySystemListener = bodySystemListener;
    }

    /**
     * The list order decides which system each model describes, so callers must keep the
     * position-to-system mapping used below.
     */
    public BodySystem(Context context,List<EightSystemModel> eightSystemModels) {
        super(context);
        if(eightSystemModels != null) {
            // A wrong count skips the whole layout, leaving an empty frame with only a toast.
            if (eightSystemModels.size() != 8) {
                Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
            } else {
                // Inflated without a parent, so the root's XML layout params are ignored and
                // layoutParams is applied when the view is added at the end.
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_body_system, null);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                Button brain_system_button = (Button) relativeLayout.findViewById(R.id.brain_system);
                TextView brain_system_text = (TextView) relativeLayout.findViewById(R.id.brain_system_text);
                Button endocrine_system_button = (Button) relativeLayout.findViewById(R.id.endocrine_system);
                TextView endocrine_system_text = (TextView) relativeLayout.findViewById(R.id.endocrine_system_text);
                Button eat_system_button = (Button) relativeLayout.findViewById(R.id.eat_system);
                TextView eat_system_text = (TextView) relativeLayout.findViewById(R.id.eat_system_text);
                Button uinary_system_button = (Button) relativeLayout.findViewById(R.id.uinary_system);
                TextView uinary_system_text = (TextView) relativeLayout.findViewById(R.id.uinary_system_text);
                Button breathing_system_button = (Button) relativeLayout.findViewById(R.id.breathing_system);
                TextView breathing_system_text = (TextView) relativeLayout.findViewById(R.id.breathing_system_text);
                Button cycle_system_button = (Button) relativeLayout.findViewById(R.id.cycle_system);
                TextView cycle_system_text = (TextView) relativeLayout.findViewById(R.id.cycle_system_text);
                Button motor_system_button = (Button) relativeLayout.findViewById(R.id.motor_system);
                TextView motor_system_text = (TextView) relativeLayout.findViewById(R.id.motor_system_text);
                Button genital_system_button = (Button) relativeLayout.findViewById(R.id.genital_system);
                TextView genital_system_text = (TextView) relativeLayout.findViewById(R.id.genital_system_text);

                // Indexes map to buttons in an order different from the lookups above: 0 cycle, 1
                // brain, 2 endocrine, 3 breathing, 4 uinary, 5 motor, 6 genital, 7 eat. Each tag
                // is that index, so the listener receives the model position, not a layout
                // position.
                if (eightSystemModels.get(0).getStatus().equals("0")) {
                    cycle_system_button.setBackgroundResource(R.drawable.cycle_system_excption);
                    cycle_system_button.setTag("0");
                    // Keeps all but the last two characters and appends HAVE_EXCPTION. For
                    // example, a 6-character label keeps its first 4 characters. Each label must
                    // therefore have at least two characters.
                    cycle_system_text.setText(cycle_system_text.getText().toString().
                            substring(0, cycle_system_text.length() - 2) + HAVE_EXCPTION);
                    // 0xFFFF0000 is opaque red in ARGB.
                    cycle_system_text.setTextColor(0xFFFF0000);
                    // The listener is attached only to flagged buttons, so tapping a normal system
                    // does nothing.
                    cycle_system_button.setOnClickListener(this);
                }
                // The brain button takes index 1 even though it is looked up first.
                if (eightSystemModels.get(1).getStatus().equals("0")) {
                    brain_system_button.setBackgroundResource(R.drawable.brain_system_excption);
                    brain_system_button.setTag("1");
                    brain_system_text.setText(brain_system_text.getText().toString().
                            substring(0, brain_system_text.length() - 2) + HAVE_EXCPTION);
                    brain_system_text.setTextColor(0xFFFF0000);
                    brain_system_button.setOnClickListener(this);
                }
                if (eightSystemModels.get(2).getStatus().equals("0")) {
                    endocrine_system_button.setBackgroundResource(R.drawable.endocrine_system_excption);
                    endocrine_system_button.setTag("2");
                    endocrine_system_text.setText(endocrine_system_text.getText().toString().
                            substring(0, endocrine_system_text.length() - 2) + HAVE_EXCPTION);
                    endocrine_system_text.setTextColor(0xFFFF0000);
                    endocrine_system_button.setOnClickListener(this);
                }
                // Breathing takes index 3 and uinary takes index 4, the reverse of their lookup
                // order.
                if (eightSystemModels.get(3).getStatus().equals("0")) {
                    breathing_system_button.setBackgroundResource(R.drawable.breathing_system_excption);
                    breathing_system_button.setTag("3");
                    breathing_system_text.setText(breathing_system_text.getText().toString().
                            substring(0, breathing_system_text.length() - 2) + HAVE_EXCPTION);
                    breathing_system_text.setTextColor(0xFFFF0000);
                    breathing_system_button.setOnClickListener(this);
                }
                if (eightSystemModels.get(4).getStatus().equals("0")) {
                    uinary_system_button.setBackgroundResource(R.drawable.uinary_sysytem_excption);
                    uinary_system_button.setTag("4");
                    uinary_system_text.setText(uinary_system_text.getText().toString().
                            substring(0, uinary_system_text.length() - 2) + HAVE_EXCPTION);
                    uinary_system_text.setTextColor(0xFFFF0000);
                    uinary_system_button.setOnClickListener(this);
                }
                if (eightSystemModels.get(5).getStatus().equals("0")) {
                    motor_system_button.setBackgroundResource(R.drawable.motor_system_excption);
                    motor_system_button.setTag("5");
                    motor_system_text.setText(motor_system_text.getText().toString().
                            substring(0, motor_system_text.length() - 2) + HAVE_EXCPTION);
                    motor_system_text.setTextColor(0xFFFF0000);
                    motor_system_button.setOnClickListener(this);
                }
                // Genital takes index 6, and the eat button, looked up third, takes the last index
                // 7.
                if (eightSystemModels.get(6).getStatus().equals("0")) {
                    genital_system_button.setBackgroundResource(R.drawable.genital_systemz_excption);
                    genital_system_button.setTag("6");
                    genital_system_text.setText(genital_system_text.getText().toString().
                            substring(0, genital_system_text.length() - 2) + HAVE_EXCPTION);
                    genital_system_text.setTextColor(0xFFFF0000);
                    genital_system_button.setOnClickListener(this);
                }
                if (eightSystemModels.get(7).getStatus().equals("0")) {
                    eat_system_button.setBackgroundResource(R.drawable.eat_system_excption);
                    eat_system_button.setTag("7");
                    eat_system_text.setText(eat_system_text.getText().toString().
                            substring(0, eat_system_text.length() - 2) + HAVE_EXCPTION);
                    eat_system_text.setTextColor(0xFFFF0000);
                    eat_system_button.setOnClickListener(this);
                }
                // Added only after every flagged button is configured, so the diagram appears
                // fully marked.
                addView(relativeLayout, layoutParams);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(bodySystemListener != null){
            // The cast holds because only buttons given a String index tag in the constructor
            // register this listener.
            bodySystemListener.showEcption((String) view.getTag());
        }
    }

    /**
     * Callback for taps on flagged systems. systemTag is "0" to "7", as mapped in the constructor.
     */
    public interface BodySystemListener{
        void showEcption(String systemTag);
    }
}
