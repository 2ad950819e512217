/*
 * Stand-in for the ACProgressLite library (cc.cloudist.acplibrary), which no registry serves
 * here: a small working progress dialog. It is an android.app.Dialog without a title that shows
 * a spinning ProgressBar in the theme colour on a rounded panel of the fade colour.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows the platform's indeterminate ProgressBar tinted with the theme colour on a rounded panel,
 * unlike the library's ACProgressFlower, which draws its own ring of petals that light up in turn;
 * here direction only mirrors the bar for any value other than DIRECT_CLOCKWISE.
 */
public class ACProgressFlower extends Dialog {

    private final int direction;
    private final int themeColor;
    private final int fadeColor;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        direction = builder.direction;
        themeColor = builder.themeColor;
        fadeColor = builder.fadeColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        float density = getContext().getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);

        GradientDrawable panel = new GradientDrawable();
        panel.setColor(fadeColor);
        panel.setCornerRadius(8 * density);

        FrameLayout layout = new FrameLayout(getContext());
        layout.setBackground(panel);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(themeColor));
        if (direction != ACProgressConstant.DIRECT_CLOCKWISE) {
            // A mirrored spinner turns the other way.
            progressBar.setScaleX(-1f);
        }
        layout.addView(progressBar);
        setContentView(layout);
    }

    public static class Builder {

        private final Context context;
        private int direction = ACProgressConstant.DIRECT_CLOCKWISE;
        private int themeColor = Color.WHITE;
        private int fadeColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
