// Stand-in written for this project for FlycoDialog (com.flyco.dialog), which no registry serves here.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * A confirm dialog: title, content and one to three buttons laid out left to right.
 * Button i calls the i-th listener given to {@link #setOnBtnClickL}; a button without a
 * listener just dismisses the dialog. Listeners may be set before or after show().
 * Views are built in code.
 */
public class NormalDialog extends Dialog {
    /** Title on the left, divider under it. */
    public static final int STYLE_ONE = 0;
    /** Title and content centred. */
    public static final int STYLE_TWO = 1;

    private final LinearLayout root;
    private final TextView titleView;
    private final View titleDivider;
    private final TextView contentView;
    private final LinearLayout buttonBar;

    private String[] btnTexts = {"取消", "确定"};
    private int[] btnColors = {0x8A000000, 0x8A000000};
    private OnBtnClickL[] listeners = new OnBtnClickL[0];
    private int style = STYLE_ONE;

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        root.setBackground(bg);

        titleView = new TextView(context);
        titleView.setText("温馨提示");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xDE000000);
        titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleDivider = new View(context);
        titleDivider.setBackgroundColor(0x1F000000);
        root.addView(titleDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(0x8A000000);
        contentView.setPadding(dp(16), dp(12), dp(16), dp(16));
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        setContentView(root);
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        buildButtons();
        applyStyle();
    }

    public NormalDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    public NormalDialog content(String content) {
        contentView.setText(content);
        return this;
    }

    /** STYLE_ONE (0) or STYLE_TWO (1). */
    public NormalDialog style(int style) {
        this.style = style;
        applyStyle();
        return this;
    }

    /** One to three button texts, left to right. */
    public NormalDialog btnText(String... texts) {
        if (texts != null && texts.length > 0) {
            int n = Math.min(texts.length, 3);
            btnTexts = new String[n];
            System.arraycopy(texts, 0, btnTexts, 0, n);
            buildButtons();
        }
        return this;
    }

    public NormalDialog btnTextColor(int... colors) {
        if (colors != null && colors.length > 0) {
            btnColors = colors.clone();
            buildButtons();
        }
        return this;
    }

    /** Listeners for the buttons, left to right. */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners == null ? new OnBtnClickL[0] : listeners.clone();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window w = getWindow();
        if (w != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            w.setLayout((int) (dm.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void applyStyle() {
        if (style == STYLE_TWO) {
            titleView.setGravity(Gravity.CENTER);
            contentView.setGravity(Gravity.CENTER);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            titleDivider.setVisibility(View.VISIBLE);
        }
    }

    private void buildButtons() {
        buttonBar.removeAllViews();
        for (int i = 0; i < btnTexts.length; i++) {
            if (i > 0) {
                View sep = new View(getContext());
                sep.setBackgroundColor(0x1F000000);
                buttonBar.addView(sep, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView b = new TextView(getContext());
            b.setText(btnTexts[i]);
            b.setGravity(Gravity.CENTER);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            b.setTextColor(btnColors[Math.min(i, btnColors.length - 1)]);
            b.setClickable(true);
            final int index = i;
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnBtnClickL l = index < listeners.length ? listeners[index] : null;
                    if (l != null) {
                        l.onBtnClick();
                    } else {
                        dismiss();
                    }
                }
            });
            buttonBar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getContext().getResources().getDisplayMetrics());
    }
}
