/*
 * Inflates view_nonetwork into a frame, with wrap-content width and full height. It exposes the
 * layout's refresh button as a public field so the host can attach its own click handling.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.pelrezo.zomcomreport.R;

public class NoNetworkView extends FrameLayout  {
    public Button refreshButton;
    public NoNetworkView(Context context) {
        super(context);
        View contentView= LayoutInflater.from(context).inflate(R.layout.view_nonetwork,null);
        refreshButton =(Button)contentView.findViewById(R.id.refresh_button);
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(contentView,layoutParams );

    }


}
