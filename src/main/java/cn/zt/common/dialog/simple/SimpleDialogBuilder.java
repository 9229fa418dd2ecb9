/*
 * Builds an AlertDialog whose whole body is a view this class owns, either inflated from
 * SimpleDialogParams or assembled lazily by ensureView. Every call that touches content runs
 * ensureView first, so all of them share one view. title, addButton and addView fill that view and
 * return getThis(), so subclasses keep their own type in chains. create() keeps the dialog in
 * mDialog, which the close and button listeners read at click time, and show() then applies the
 * window settings of the params.
 */
package cn.zt.common.dialog.simple;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * AlertDialog builder with its own content view: a layout given by params(), or a plain view made
 * here (title, content, a row of buttons). The methods chain on the concrete builder type C.
 */
public abstract class SimpleDialogBuilder<C extends SimpleDialogBuilder> extends AlertDialog.Builder
        implements SimpleDialogMethod<C> {

    protected Context mContext;
    protected View mView;
    /**
     * Set by create(); close and button listeners look it up when clicked, not when they are
     * attached.
     */
    protected AlertDialog mDialog;

    /**
     * These defaults stand until params() is called: cancelable, cancel on outside touch, centred,
     * default width.
     */
    private SimpleDialogParams mParams = new SimpleDialogParams();
    private TextView mTitleView;
    private ViewGroup mContent;
    /**
     * Only the built-in view has a button row; with a params layout this stays null and buttons go
     * into mContent.
     */
    private LinearLayout mButtons;

    public SimpleDialogBuilder(Context context) {
        this(context, 0);
    }

    public SimpleDialogBuilder(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public abstract C getThis();

    public static SimpleDialogParams.Builder newParamsBuilder() {
        return new SimpleDialogParams.Builder();
    }

    /**
     * Inflates the layout of the params as the dialog's view; a click on the close view cancels it.
     */
    public C params(SimpleDialogParams params) {
        mParams = params;
        // Call this before any title, button or view is added: it replaces the view, so anything
        // ensureView built earlier is dropped.
        mView = LayoutInflater.from(mContext).inflate(params.layout, null);
        mContent = mView instanceof ViewGroup ? (ViewGroup) mView : null;
        mTitleView = params.titleId != 0 ? mView.findViewById(params.titleId) : null;
        if (params.closeId != 0) {
            View close = mView.findViewById(params.closeId);
            if (close != null) {
                // The close view cancels rather than dismisses, so an OnCancelListener on the
                // dialog also runs.
                close.setOnClickListener(v -> {
                    if (mDialog != null) mDialog.cancel();
                });
            }
        }
        setView(mView);
        setCancelable(params.cancelable);
        return getThis();
    }

    /** The view made here when no layout is given. */
    private void ensureView() {
        // Skipped once params() or an earlier call has set mView, so every caller works on the
        // same view.
        if (mView != null) return;
        int pad = dp(16);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is half; e.g. at density 2, dp(16) is 32 px on three sides and 16 px
        // below.
        root.setPadding(pad, pad, pad, pad / 2);
        mTitleView = new TextView(mContext);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView);
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        mContent = content;
        mButtons = new LinearLayout(mContext);
        mButtons.setGravity(android.view.Gravity.END);
        root.addView(mButtons);
        mView = root;
        setView(root);
    }

    /** The container that added views go into. */
    protected ViewGroup getContent() {
        ensureView();
        return mContent;
    }

    @Override
    public C title(CharSequence title) {
        ensureView();
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            // Reached only with a params layout lacking titleId; the title then goes into
            // AlertDialog's own title bar.
            setTitle(title);
        }
        return getThis();
    }

    @Override
    public C addButton(CharSequence btnText) {
        return addButton(btnText, null);
    }

    /**
     * The dialog closes after the listener has run.
     */
    @Override
    public C addButton(CharSequence btnText, SimpleDialogBtnClickListener listener) {
        ensureView();
        Button button = new Button(mContext);
        button.setText(btnText);
        button.setOnClickListener(v -> {
            if (listener != null) listener.click(v, mDialog);
            // Runs after the listener, so a listener cannot keep the dialog open.
            if (mDialog != null) mDialog.dismiss();
        });
        ViewGroup bar = mButtons != null ? mButtons : mContent;
        if (bar != null) bar.addView(button);
        return getThis();
    }

    @Override
    public C addView(@LayoutRes int layoutId, LinearLayout.LayoutParams lp) {
        // Inflating against the content without attaching gives the view layout params of the
        // content's type; the given lp then replaces them.
        return addView(LayoutInflater.from(mContext).inflate(layoutId, getContent(), false), lp);
    }

    @Override
    public C addView(@LayoutRes int layoutId) {
        return addView(LayoutInflater.from(mContext).inflate(layoutId, getContent(), false));
    }

    @Override
    public C addView(View view) {
        getContent().addView(view);
        return getThis();
    }

    @Override
    public C addView(View view, LinearLayout.LayoutParams lp) {
        getContent().addView(view, lp);
        return getThis();
    }

    @Override
    public AlertDialog create() {
        ensureView();
        mDialog = super.create();
        // Applied on every create(), since the flag belongs to the dialog, not to the builder.
        mDialog.setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);
        return mDialog;
    }

    /**
     * Shows the dialog, then applies the window settings of the params (they take effect once the
     * window is shown).
     */
    @Override
    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            if (mParams.windowAnimations != 0) window.setWindowAnimations(mParams.windowAnimations);
            window.setGravity(mParams.gravity);
            if (mParams.width > 0) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // E.g. width 0.8 on a 1080 px screen gives 864 px, exactly 1 gives the full width,
                // and 300 at density 3 gives 900 px.
                attributes.width = mParams.width <= 1
                        ? (int) (mContext.getResources().getDisplayMetrics().widthPixels * mParams.width)
                        : dp(mParams.width);
                window.setAttributes(attributes);
            }
        }
        return dialog;
    }

    private int dp(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
