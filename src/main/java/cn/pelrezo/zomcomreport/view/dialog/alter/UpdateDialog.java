/*
 * A plain AlertDialog subclass whose constructor only passes the context on.
 */
package cn.pelrezo.zomcomreport.view.dialog.alter;

import android.app.AlertDialog;
import android.content.Context;

public class UpdateDialog extends AlertDialog{
    public UpdateDialog(Context context) {
        super(context);
    }
}
