// Stand-in written for this project for FlycoDialog (com.flyco.dialog), which no registry serves here.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

/**
 * A bottom sheet listing the given items plus a "取消" button. Clicking an item calls the
 * OnOperItemClickL (which is expected to dismiss the dialog itself); without a listener an
 * item click just dismisses. The animateView argument is accepted and ignored (no animation).
 */
public class ActionSheetDialog extends Dialog {
    private final TextView titleView;
    private final ListView listView;
    private OnOperItemClickL itemClickL;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final String[] data = items == null ? new String[0] : items;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(10), dp(10), dp(10), dp(10));

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(rounded(Color.WHITE));

        titleView = new TextView(context);
        titleView.setText("提示");
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0x8A000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setPadding(dp(10), dp(12), dp(10), dp(12));
        box.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(0xFF303030);
                return tv;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickL != null) {
                    itemClickL.onOperItemClick(parent, view, position, id);
                } else {
                    dismiss();
                }
            }
        });
        box.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setTextColor(0xFF303030);
        cancel.setBackground(rounded(Color.WHITE));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = dp(8);
        root.addView(cancel, lp);

        setContentView(root);
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setGravity(Gravity.BOTTOM);
        }
    }

    public ActionSheetDialog isTitleShow(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL l) {
        this.itemClickL = l;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window w = getWindow();
        if (w != null) {
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(6));
        return d;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getContext().getResources().getDisplayMetrics());
    }
}
