/*
 * Shows a titled alert with a scrolling wheel of strings and two buttons, and reports the user's
 * choice through OnButtonClickListener. The wheel listener keeps currentIndex up to date as the
 * user scrolls. The confirm button passes that index to sureClick, and the other button calls
 * otherClick. Each button dismisses the dialog only when a listener has been set, so with no
 * listener a tap does nothing.
 */
package cn.pelrezo.zomcomreport.view.dialog.alter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.OneWheelView;

import java.util.List;

public class ChooseDialog extends AlertDialog {

    /**
     * Position in stringList of the current wheel choice. It starts at 0 to match setSeletion(0),
     * so confirming without scrolling returns the first item.
     */
    private int currentIndex = 0;
    public BaseButton otherButton;
    private OnButtonClickListener onButtonClickListener;


    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public ChooseDialog(Context context, String title, String otherStr, String sureStr,List<String> stringList) {
        super(context);
        View outerView = LayoutInflater.from(context).inflate(R.layout.view_wheel, null);
        setTitle(title);
        setView(outerView);

        OneWheelView wv = (OneWheelView) outerView.findViewById(R.id.wheel);
        otherButton = (BaseButton) outerView.findViewById(R.id.add_member);
        otherButton.setText(otherStr);

        BaseButton sureButton = (BaseButton) outerView.findViewById(R.id.sure);
        sureButton.setText(sureStr);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onButtonClickListener != null){
                    // The dialog is dismissed before the callback runs, so the listener can open
                    // another dialog without this one still showing.
                    dismiss();
                    onButtonClickListener.sureClick(currentIndex);
                }
            }
        });

        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    dismiss();
                    onButtonClickListener.otherClick();
                }
            }
        });

        wv.setOffset(1);
        wv.setItems(stringList);
        wv.setSeletion(0);
        wv.setOnWheelViewListener(new OneWheelView.OnWheelViewListener() {
                              @Override
                              public void onSelected(int selectedIndex, String item) {
                                  // The reported index is shifted down by one, which matches the
                                  // offset of 1 set above. A report of 3 is stored as 2 and later
                                  // handed to sureClick.
                                  currentIndex = selectedIndex-1;
                              }
                          });
    }


    public interface OnButtonClickListener{
        void otherClick();
        void sureClick(int index);
    }
}
