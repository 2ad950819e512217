/*
 * Confirmation dialog built from a layout that holds a title, a message, and confirm and cancel
 * buttons inside a touchable frame. Tapping the frame or the cancel button only cancels the
 * dialog. The confirm button cancels it and then calls sure() on the listener, if one has been
 * set.
 */
package cn.pelrezo.zomcomreport.view.dialog.alter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.layout.TouchFrame;

public class ToastAlertDialog extends Dialog {
    private ToastAlertDialogListener toastAlertDialogListener;

    public void setToastAlertDialogListener(ToastAlertDialogListener toastAlertDialogListener) {
        this.toastAlertDialogListener = toastAlertDialogListener;
    }

    /**
     * themeResId is passed straight to Dialog, so the caller chooses the style. The content view
     * is built immediately.
     */
    public ToastAlertDialog(Context context, int themeResId, String content, String title) {
        super(context, themeResId);
        initContentView(context, content, title);
    }

    private void initContentView(Context context, String content, String title) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_delete_report, null);
        TouchFrame deleteFrame = (TouchFrame) contentView.findViewById(R.id.delete_frame);
        TextView titleTextview = (TextView) contentView.findViewById(R.id.title);
        titleTextview.setText(title);
        TextView contentTextview = (TextView) contentView.findViewById(R.id.content);
        contentTextview.setText(content);
        Button sureButton = (Button) contentView.findViewById(R.id.sure_button);
        Button cancleButton = (Button) contentView.findViewById(R.id.cancle_button);
        // The content view is set before the listeners are attached. All of the views were already
        // found from contentView, so this order does not affect the lookups.
        setContentView(contentView);
        // A tap on the outer frame behaves like the cancel button.
        deleteFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastAlertDialog.this.cancel();
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastAlertDialog.this.cancel();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before sure() runs. It therefore still closes when no
                // listener is set, and it is already closing while the listener acts.
                ToastAlertDialog.this.cancel();
                if (toastAlertDialogListener != null) {
                    toastAlertDialogListener.sure();
                }
            }
        });
    }

    public interface ToastAlertDialogListener{
        void sure();
    }
}
