/*
 * Shows one web page per screen in a WebView and gives that page a native JavaScript object named
 * XY, with calls that only work while trustedPage is set. A page calls
 * XY.androidCallbackMethod(method, index, params). Its work runs on the UI thread, and its reply
 * goes back by evaluating javascript:XY.aArray[index].success(...), or click/callBack, and then
 * javascript:XY.androidReset(index). trustedPage is set from the URL each time a page starts, and
 * each bridge entry point checks it. After each page finishes, the asset androidXY.js is read
 * once, kept in androidXY and injected. Pages can store strings in three SharedPreferences files,
 * and the session file is wiped when a screen opens as the only WebViewActivity.
 */
package cn.alvidor.qingcanyin.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvidor.qingcanyin.R;
import cn.alvidor.qingcanyin.api.APIUtils;
import cn.alvidor.qingcanyin.ui.widget.LoadingDialogBuilder;
import cn.alvidor.qingcanyin.ui.widget.MenuDialogBuilder;
import cn.alvidor.qingcanyin.utils.DataUtils;
import cn.zt.common.dialog.custom.TextDialogBuilder;
import cn.zt.common.utils.ViewUtils;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private WebView webView;
    private ProgressBar progressBar_webView;

    /**
     * Set by showNavigationBarLoading/hideNavigationBarLoading. It only decides whether the
     * progress bar is made visible while loading; the progress value is written either way, and
     * the bar hides at 100.
     */
    private boolean showProgress = true;

    /**
     * Text of androidXY.js. It stays null until the first background read finishes; that read
     * writes it off the UI thread, and injection reads it on the UI thread.
     */
    private String androidXY;

    /**
     * 当前页面是否来自本应用的服务器，只有这样的页面可以使用XY原生接口
     */
    private volatile boolean trustedPage;

    @Override
    public int layoutId() {
        return R.layout.web_activity_webview;
    }

    /**
     * 清空WEB类型SharedPreferences
     */
    private void clearSession() {
        // WEB_SESSION is shared by every open web screen, so it is wiped only when the count is
        // exactly one. With two stacked web screens the count is 2 and the first screen's session
        // values survive.
        int count = 0;
        //判断打开url数量
        for (Activity currentActivity : ActivityUtils.getActivityList()) {
            if (currentActivity instanceof WebViewActivity) {
                count++;
            }
        }
        //只打开一个url时清空原生SharedPreferences
        if (count == 1) {
            SPUtils.getInstance(JsInteraction.WEB_SESSION).clear();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        // Runs before any page loads, so a page opened as the only web screen never sees session
        // values left by an earlier one.
        clearSession();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        toolbar.setNavigationOnClickListener(v -> finish());
        refreshLayout = findViewById(R.id.refreshLayout_webView);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh drops every cookie held by the app's CookieManager, not only
                // this site's, before reloading.
                CookieManager.getInstance().removeAllCookie();
                webView.reload();
            }
        });
        webView = findViewById(R.id.webView);
        // Appends an app marker, the app name and the version to the default user agent so served
        // pages can tell they run inside this app.
        String ua = webView.getSettings().getUserAgentString() + " /XinyiWebkit/XinyiQingcanyin/clienttype_qingcanyinmobile.android/appname_" + AppUtils.getAppName() + "/version_" + AppUtils.getAppVersionName();
        webView.getSettings().setUserAgentString(ua);
        // Needed both for the page's own scripts and for the javascript: URLs used to send replies
        // and inject androidXY.js.
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar_webView = findViewById(R.id.progressBar_webView);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true means the app handles the alert. The page's script stays blocked
                // until the JsResult is confirmed (button) or cancelled (dialog cancel), so both
                // paths resolve it.
                new TextDialogBuilder(getThisActivity()).title("JsAlert").message(message).addButton("确认", (v, alertDialog) -> result.confirm()).setOnCancelListener(dialog -> result.cancel()).show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides and any pull-to-refresh spinner stops. Below 100 the value
                // is updated even when showProgress keeps the bar hidden.
                if (newProgress == 100) {
                    progressBar_webView.setVisibility(View.INVISIBLE);
                    refreshLayout.finishRefresh();
                } else {
                    if (showProgress) {
                        progressBar_webView.setVisibility(View.VISIBLE);
                    }
                    progressBar_webView.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Decided when a page starts, before its scripts run, so a navigation from a
                // server page to another site loses bridge access at once. The field is volatile
                // because bridge methods run on the WebView's JavaScript thread, not the UI
                // thread.
                trustedPage = APIUtils.isServerPage(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Injects the bridge script after every finished page, reloads included. On the
                // first page the asset is read asynchronously, so injection lands a little after
                // onPageFinished returns.
                loadXYJS();
                super.onPageFinished(view, url);
                String title = webView.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    toolbar.setTitle(title);
                }
                refreshLayout.finishRefresh();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with this scheme are swallowed: returning true stops the WebView from
                // loading them, and nothing else is done with them.
                if (url.startsWith("qcc://")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Only the public @JavascriptInterface methods of JsInteraction are reachable from the
        // page as XY.*. The reply paths also call XY.aArray, XY.androidReset and XY.hideLoading,
        // which the page side must define.
        webView.addJavascriptInterface(new JsInteraction(), "XY");
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and closes the screen only when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * js调用原生方法
     */
    private class JsInteraction {

        /**
         * WEB_SESSION is wiped by the outer clearSession(); WEB_CACHE and WEB_CONFIG are only
         * changed through the bridge.
         */
        private final static String WEB_SESSION = "WEB_SESSION";
        private final static String WEB_CACHE = "WEB_CACHE";
        private final static String WEB_CONFIG = "WEB_CONFIG";

        /**
         * Together with barColor, picks the status bar alpha passed to BarUtils: 0 when immersed,
         * 255 otherwise.
         */
        private boolean isImmersed = true;
        /**
         * Stays 0 until setNavigationBarColor runs, so setImmersedStatusbar called first applies
         * color 0.
         */
        private int barColor;

        /**
         * Built lazily on the first showLoading and reused afterwards, so its title is fixed by
         * that first call.
         */
        private AlertDialog loadingDialog;

        /**
         * Callback index of the current navigation-bar button, or -1 when none is set. It is kept
         * unreset because later clicks still report through it.
         */
        private int menuIndex = -1;

        /**
         * @param value 无参回调
         */
        private void resetJsObj(int value) {
            // Tells the page that the callback slot at this index is finished. Handlers that
            // answer at once reset right after replying; those that answer later (modal taps,
            // payment) reset when they answer.
            webView.loadUrl("javascript:XY.androidReset(" + value + ")");
        }

        /**
         * @param index  索引
         * @param params 回调参数
         */
        private void test(int index, JSONObject params) {
            // Echoes the received params in a dialog, then answers with a fixed two-field object.
            new TextDialogBuilder(getThisActivity()).message(params.toString()).addButton("确定").show();
            webView.loadUrl("javascript:XY.aArray[" + index + "].success({\"params1\":\"原生回调参数1\",\"params2\":\"原生回调参数2\"})");
            resetJsObj(index);
        }

        @JavascriptInterface
        public void androidCallbackMethod(String method, int index, String params) {
            if (!trustedPage) return;
            runOnUiThread(() -> {
                try {
                    JSONObject paramsJson;
                    // An empty string or the literal text "undefined" (a JS undefined turned into
                    // a string) becomes an empty object, so optString lookups return "".
                    if (!TextUtils.isEmpty(params) && !params.equals("undefined")) {
                        paramsJson = new JSONObject(params);
                    } else {
                        paramsJson = new JSONObject();
                    }
                    switch (method) {
                        // 默认方法
                        case "test":
                            test(index, paramsJson);
                            break;
                        // 用户
                        case "getUserInfo":
                            getUserInfo(index);
                            break;
                        // 界面
                        case "showModal":
                            showModal(index, paramsJson);
                            break;
                        case "showNotice":
                            showNotice(paramsJson);
                            resetJsObj(index);
                            break;
                        case "showLoading":
                            showLoading(paramsJson);
                            resetJsObj(index);
                            break;
                        case "hideLoading":
                            hideLoading();
                            resetJsObj(index);
                            break;
                        case "openDropdownRefresh":
                            openDropdownRefresh();
                            resetJsObj(index);
                            break;
                        case "closeDropdownRefresh":
                            closeDropdownRefresh();
                            resetJsObj(index);
                            break;
                        case "refresh":
                            refresh();
                            resetJsObj(index);
                            break;
                        // 界面 - 导航栏
                        case "showNavigationBar":
                            showNavigationBar();
                            resetJsObj(index);
                            break;
                        case "hideNavigationBar":
                            hideNavigationBar();
                            resetJsObj(index);
                            break;
                        case "setNavigationBarTitle":
                            setNavigationBarTitle(paramsJson);
                            resetJsObj(index);
                            break;
                        case "showNavigationBarLoading":
                            showNavigationBarLoading();
                            resetJsObj(index);
                            break;
                        case "hideNavigationBarLoading":
                            hideNavigationBarLoading();
                            resetJsObj(index);
                            break;
                        case "setNavigationBarTitleColor":
                            setNavigationBarTitleColor(paramsJson);
                            resetJsObj(index);
                            break;
                        case "setNavigationBarColor":
                            setNavigationBarColor(paramsJson);
                            resetJsObj(index);
                            break;
                        case "setImmersedStatusbar":
                            setImmersedStatusbar(paramsJson);
                            resetJsObj(index);
                            break;
                        case "setButtonListToNavigationBar":
                            setButtonListToNavigationBar(index, paramsJson);
                            break;
                        // 界面 - 窗口
                        case "windowOpen":
                            windowOpen(paramsJson);
                            resetJsObj(index);
                            break;
                        case "redirectTo":
                            redirectTo(paramsJson);
                            resetJsObj(index);
                            break;
                        case "windowClose":
                            windowClose();
                            resetJsObj(index);
                            break;
                        case "navigateBack":
                            navigateBack();
                            resetJsObj(index);
                            break;
                        case "navigateTo":
                            navigateTo(paramsJson);
                            resetJsObj(index);
                            break;
                        // 设备
                        case "getDeviceInfo":
                            getDeviceInfo(index);
                            break;
                        // 设备 - 通讯录
                        case "getAddressBook":
                            getAddressBook(index);
                            break;
                        // 设备 - 网络
                        case "getNetworkType":
                            getNetworkType(index);
                            break;
                        // 设备 - 系统
                        case "makePhoneCall":
                            makePhoneCall(paramsJson);
                            resetJsObj(index);
                            break;
                        case "startPay":
                            startPay(index, paramsJson);
                            break;
                        case "scanCode":
                            scanCode();
                            resetJsObj(index);
                            break;
                        case "setClipboardData":
                            setClipboardData(paramsJson);
                            resetJsObj(index);
                            break;
                        case "getClipboardData":
                            getClipboardData(index);
                            break;
                        case "getScreenBrightness":
                            getScreenBrightness(index);
                            break;
                        case "setScreenBrightness":
                            setScreenBrightness(paramsJson);
                            resetJsObj(index);
                            break;
                        case "vibrateLong":
                            vibrateLong();
                            resetJsObj(index);
                            break;
                        case "vibrateShort":
                            vibrateShort();
                            resetJsObj(index);
                            break;
                        // 三方
                        case "aliPay":
                            aliPay(index, paramsJson);
                            break;
                        // 数据
                        case "setCache":
                            // optString returns "" for missing fields, so a call without key
                            // stores the value under the empty key.
                            setKey(WEB_CACHE, paramsJson.optString("key"), paramsJson.optString("value"));
                            resetJsObj(index);
                            break;
                        // 数据
                        case "setSession":
                            setKey(WEB_SESSION, paramsJson.optString("key"), paramsJson.optString("value"));
                            resetJsObj(index);
                            break;
                        case "setConfig":
                            setKey(WEB_CONFIG, paramsJson.optString("key"), paramsJson.optString("value"));
                            resetJsObj(index);
                            break;
                        default:
                            // Unknown method names show a long toast asking for an app update and
                            // echoing the params, then free the slot.
                            ToastUtils.showLong("请更新软件版本后重试！\n" + paramsJson.toString());
                            resetJsObj(index);
                            break;
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                    resetJsObj(index);
                }
            });
        }

        /**
         * 获取用户信息
         *
         * @param index 索引
         */
        private void getUserInfo(int index) {
            // Serializes the stored user info to JSON, parses it back so the appid string resource
            // can be added, then passes the object as a literal to the success callback.
            try {
                String str = DataUtils.INSTANCE.getUserInfo().toJson();
                JSONObject json = new JSONObject(str);
                json.put("appid", Utils.getApp().getResources().getString(R.string.appid));
                webView.loadUrl("javascript:XY.aArray[" + index + "].success(" + json.toString() + ")");
                resetJsObj(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Callable directly as XY.showInfo(msg), outside the dispatcher; gated the same way.
         */
        @JavascriptInterface
        public void showInfo(String msg) {
            if (!trustedPage) return;
            ToastUtils.showLong(msg);
        }

        @JavascriptInterface
        public void showError(String msg) {
            if (!trustedPage) return;
            // Builds a centered custom toast from view_toast with the text and an error icon.
            View toastView = ViewUtils.getView(thisActivity, R.layout.view_toast);
            ((TextView) toastView.findViewById(R.id.tv_text)).setText(msg);
            ((ImageView) toastView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.ic_error);
            Toast toast = new Toast(thisActivity);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @JavascriptInterface
        public void showSuccess(String msg) {
            if (!trustedPage) return;
            // Same centered custom toast as showError, but the icon is left as the layout defines
            // it.
            View toastView = ViewUtils.getView(thisActivity, R.layout.view_toast);
            ((TextView) toastView.findViewById(R.id.tv_text)).setText(msg);
            Toast toast = new Toast(thisActivity);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        /**
         * 模态对话框
         *
         * @param paramsJson 参数
         * @param index      索引
         */
        private void showModal(int index, JSONObject paramsJson) throws JSONException {
            // title and content are required. A cancel button is added only when showCancel is
            // true; texts default to 取消 and 确定, and colors are parsed only when given. The reply
            // waits for a tap, which is why the dispatcher does not reset this index. Example:
            // {"title":"A","content":"B","showCancel":true,"cancelColor":"#FF0000"} gives a red 取消
            // and a plain 确定. Tapping 确定 sends {confirm: true, cancel: false}, then androidReset.
            TextDialogBuilder builder = new TextDialogBuilder(getThisActivity())
                    .title(paramsJson.getString("title"))
                    .message(paramsJson.getString("content"));
            if (paramsJson.optBoolean("showCancel")) {
                SpanUtils cancelSpanUtils = new SpanUtils()
                        .append(paramsJson.has("cancelText") ? paramsJson.getString("cancelText") : "取消");
                if (paramsJson.has("cancelColor")) {
                    cancelSpanUtils.setForegroundColor(Color.parseColor(paramsJson.getString("cancelColor")));
                }
                builder.addButton(cancelSpanUtils.create(),
                        (view, alertDialog) ->
                                runOnUiThread(() -> {
                                    webView.loadUrl("javascript:XY.aArray[" + index + "].success({confirm: false,cancel: true})");
                                    resetJsObj(index);
                                }));
            }
            SpanUtils confirmSpanUtils = new SpanUtils()
                    .append(paramsJson.has("confirmText") ? paramsJson.getString("confirmText") : "确定");
            if (paramsJson.has("confirmColor")) {
                confirmSpanUtils.setForegroundColor(Color.parseColor(paramsJson.getString("confirmColor")));
            }
            builder.addButton(confirmSpanUtils.create(),
                    (view, alertDialog) ->
                            runOnUiThread(() -> {
                                webView.loadUrl("javascript:XY.aArray[" + index + "].success({confirm: true,cancel: false})");
                                resetJsObj(index);
                            }));
            builder.show();
        }

        private void showNotice(JSONObject paramsJson) throws JSONException {
            // link, title and messageText are required. Tapping the notification opens a new web
            // screen at link. Request code 1 with FLAG_UPDATE_CURRENT and notification id 1 mean
            // each new notice replaces the last one, and its intent's url extra is updated.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                Intent toWebViewIntent = new Intent(getThisActivity(), WebViewActivity.class);
                toWebViewIntent.putExtra("url", paramsJson.getString("link"));
                PendingIntent mResultIntent = PendingIntent.getActivity(getThisActivity(), 1, toWebViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(getThisActivity())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(paramsJson.getString("title"))
                        .setContentText(paramsJson.getString("messageText"))
                        .setTicker("您有一条新消息")
                        .setContentIntent(mResultIntent)
                        .setAutoCancel(true)
                        .build();
                nm.notify(1, notification);
            }
        }

        /**
         * title is required only on the call that creates the dialog. Every call starts its own
         * 2000 ms timer that asks the page to call XY.hideLoading(), which is expected to lead
         * back to hideLoading. So a second call 1.5 s after the first is closed by the first timer
         * about 0.5 s later.
         */
        private void showLoading(JSONObject paramsJson) throws JSONException {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialogBuilder(getThisActivity())
                        .title("两秒后自动关闭\n" + paramsJson.getString("title"))
                        .create();
            }
            loadingDialog.show();
            new Thread(() -> {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> webView.loadUrl("javascript:XY.hideLoading()"));
            }).start();
        }

        /**
         * Cancels only a showing dialog and keeps the instance for reuse.
         */
        private void hideLoading() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
        }

        /**
         * Turns the pull-down gesture back on; the listener set in init still handles it.
         */
        private void openDropdownRefresh() {
            refreshLayout.setEnableRefresh(true);
        }

        /**
         * Disables only the pull-down gesture; programmatic reloads still work.
         */
        private void closeDropdownRefresh() {
            refreshLayout.setEnableRefresh(false);
        }

        /**
         * With pull enabled, autoRefresh goes through the refresh listener, which clears cookies
         * before reloading. With pull disabled it is a plain reload that keeps cookies.
         */
        private void refresh() {
            if (refreshLayout.isEnableRefresh()) {
                refreshLayout.autoRefresh();
            } else {
                webView.reload();
            }
        }

        private void showNavigationBar() {
            toolbar.setVisibility(View.VISIBLE);
        }

        private void hideNavigationBar() {
            // GONE also frees the toolbar's space so the page moves up.
            toolbar.setVisibility(View.GONE);
        }

        private void setNavigationBarTitle(JSONObject paramsJson) throws JSONException {
            toolbar.setTitle(paramsJson.getString("title"));
        }

        private void showNavigationBarLoading() {
            // Takes effect on the next progress update; it does not show the bar by itself.
            showProgress = true;
        }

        private void hideNavigationBarLoading() {
            // The bar stays hidden during later loads while this is false.
            showProgress = false;
        }

        private void setNavigationBarTitleColor(JSONObject paramsJson) throws JSONException {
            toolbar.setTitleTextColor(Color.parseColor(paramsJson.getString("color")));
        }

        private void setNavigationBarColor(JSONObject paramsJson) throws JSONException {
            // The parsed color is kept so setImmersedStatusbar can reapply it with a different
            // alpha.
            barColor = Color.parseColor(paramsJson.getString("color"));
            toolbar.setBackgroundColor(barColor);
            BarUtils.setStatusBarColor(getThisActivity(), barColor, isImmersed ? 0 : 255);
        }

        private void setImmersedStatusbar(JSONObject paramsJson) throws JSONException {
            // flag is required; the stored barColor is reapplied with the new alpha.
            isImmersed = paramsJson.getBoolean("flag");
            BarUtils.setStatusBarColor(getThisActivity(), barColor, isImmersed ? 0 : 255);
        }

        /**
         * Holds at most one button. A previous button's index is reset before its slot is
         * replaced. The new index is not reset, because clicks keep reporting to
         * XY.aArray[index].click.
         */
        private void setButtonListToNavigationBar(int index, JSONObject paramsJson) throws JSONException {
            if (menuIndex != -1) {
                resetJsObj(menuIndex);
            }
            menuIndex = index;
            final String title;
            // The menu is cleared and one always-visible item with a custom view is added, so any
            // earlier button disappears.
            Menu mMenu = toolbar.getMenu();
            mMenu.clear();
            MenuItem menuItem = mMenu.add("").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setActionView(R.layout.item_menu);
            //获取到Menu的自定义视图
            View actionView = menuItem.getActionView();
            String text = null;
            // text is shown only when present and non-empty; the empty-title fallback below
            // depends on text staying null otherwise.
            if (paramsJson.has("text") && !TextUtils.isEmpty(paramsJson.getString("text"))) {
                text = paramsJson.getString("text");
                TextView tv_text = actionView.findViewById(R.id.tv_text);
                tv_text.setText(text);
                tv_text.setVisibility(View.VISIBLE);
            }
            // A non-empty icon value is loaded by Glide as a URL or path into the custom view,
            // with the launcher icons as placeholder and error image.
            if (paramsJson.has("icon") && !TextUtils.isEmpty(paramsJson.getString("icon"))) {
                menuItem.setIcon(R.mipmap.ic_launcher_round);
                ImageView iv_icon = actionView.findViewById(R.id.iv_icon);
                iv_icon.setVisibility(View.VISIBLE);
                Glide.with(getThisActivity()).applyDefaultRequestOptions(
                        new RequestOptions()
                                .placeholder(R.mipmap.ic_launcher_round)
                                .error(R.mipmap.ic_launcher)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(paramsJson.getString("icon")).into(iv_icon);
            }
            // Copied into a final local so the click lambda can read it.
            title = text == null ? "" : text;
            actionView.setOnClickListener(v -> {
                // With items, a menu dialog lists them and reports the tapped item's layout
                // position. Example: tapping the second of three items sends click({index: 1}).
                // Without items every tap sends index 0.
                if (paramsJson.has("items")) {
                    try {
                        new MenuDialogBuilder(getThisActivity())
                                .title(title)
                                .initMenu(paramsJson.getJSONArray("items"), menuViewHolder ->
                                        webView.loadUrl("javascript:XY.aArray[" + index + "].click({index: " + menuViewHolder.getLayoutPosition() + "})")
                                ).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    webView.loadUrl("javascript:XY.aArray[" + index + "].click({index: 0})");
                }
            });
        }

        /**
         * A missing url becomes "" through optString.
         */
        private void windowOpen(JSONObject paramsJson) {
            windowOpenStr(paramsJson.optString("url"));
        }

        /**
         * Also callable directly from the page. The new screen is stacked on this one, so its
         * clearSession() sees more than one web screen and keeps the session.
         */
        @JavascriptInterface
        public void windowOpenStr(String url) {
            if (!trustedPage) return;
            Intent toWebViewIntent = new Intent(getThisActivity(), WebViewActivity.class);
            toWebViewIntent.putExtra("url", url);
            startActivity(toWebViewIntent);
        }

        private void redirectTo(JSONObject paramsJson) throws JSONException {
            // finish() only schedules this screen's removal, so it can still start the next one.
            // Unlike windowOpen, back from the new page does not return here.
            finish();
            Intent toWebViewIntent = new Intent(getThisActivity(), WebViewActivity.class);
            toWebViewIntent.putExtra("url", paramsJson.optString("url"));
            startActivity(toWebViewIntent);
        }

        private void windowClose() {
            finish();
        }

        private void navigateBack() {
            // Goes through onBackPressed, so it steps back in web history before closing the
            // screen.
            onBackPressed();
        }

        private void navigateTo(JSONObject paramsJson) throws JSONException {
            // Loads in this same WebView; url is required.
            webView.loadUrl(paramsJson.getString("url"));
        }

        private void getDeviceInfo(int index) {
            // Returns the device model as a single-quoted JS string.
            webView.loadUrl("javascript:XY.aArray[" + index + "].success({name: '" + DeviceUtils.getModel() + "'})");
            resetJsObj(index);
        }

        private void getAddressBook(int index) {
        }

        /**
         * Maps the NetworkUtils result to four labels. For example, 3G becomes "WWAN", and any
         * type not listed becomes "unknown".
         */
        private void getNetworkType(int index) {
            String network;
            switch (NetworkUtils.getNetworkType()) {
                case NETWORK_WIFI:
                    network = "WIFI";
                    break;
                case NETWORK_2G:
                case NETWORK_3G:
                case NETWORK_4G:
                    network = "WWAN";
                    break;
                case NETWORK_NO:
                    network = "NoNet";
                    break;
                default:
                    network = "unknown";
                    break;
            }
            webView.loadUrl("javascript:XY.aArray[" + index + "].success({status: '" + network + "'})");
            resetJsObj(index);
        }

        private void makePhoneCall(JSONObject paramsJson) throws JSONException {
            // phoneNumber is required and is handed to PhoneUtils.dial.
            PhoneUtils.dial(paramsJson.getString("phoneNumber"));
        }

        private void startPay(int index, JSONObject paramsJson) {
        }

        private void scanCode() {
        }

        private void setClipboardData(JSONObject paramsJson) throws JSONException {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // data is required; the clip label is fixed as "test".
                ClipData mClipData = ClipData.newPlainText("test", paramsJson.getString("data"));
                cm.setPrimaryClip(mClipData);
            }
        }

        /**
         * Sends the text of the first clip item, or "" when the clipboard is empty or not text.
         * JSONObject.quote turns it into a valid JS string literal, e.g. He said "hi" becomes "He
         * said \"hi\"". If there is no clipboard service, only the reset is sent.
         */
        private void getClipboardData(int index) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = cm.getPrimaryClip();
                CharSequence info = null;
                if (clipData != null && clipData.getItemCount() > 0) {
                    info = clipData.getItemAt(0).getText();
                }
                // 剪贴板内容转义为JS字符串字面量
                webView.loadUrl("javascript:XY.aArray[" + index + "].success({data: " + JSONObject.quote(info == null ? "" : info.toString()) + "})");
            }
            resetJsObj(index);
        }

        private void getScreenBrightness(int index) {
            float screenBrightness;
            WindowManager.LayoutParams params = getThisActivity().getWindow().getAttributes();
            // A positive window override is used as is. Otherwise (the default window value is
            // negative) the system setting, on a 0–255 scale, is divided by 255. Example: 128
            // becomes about 0.502. A missing setting gives 0.
            if (params.screenBrightness > 0) {
                screenBrightness = params.screenBrightness;
            } else {
                float defVal = 0;
                try {
                    defVal = Settings.System.getFloat(getThisActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                screenBrightness = defVal;
            }
            webView.loadUrl("javascript:XY.aArray[" + index + "].success({value: " + screenBrightness + "})");
            resetJsObj(index);
        }

        private void setScreenBrightness(JSONObject paramsJson) throws JSONException {
            WindowManager.LayoutParams params = getThisActivity().getWindow().getAttributes();
            // Applies to this window only; Android treats a negative value as following the system
            // setting. value is required.
            params.screenBrightness = (float) paramsJson.getDouble("value");
            getThisActivity().getWindow().setAttributes(params);
        }

        private void vibrateLong() {
            Vibrator vibrator = (Vibrator) getThisActivity().getSystemService(Service.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Long vibration lasts 800 ms.
                vibrator.vibrate(800);
            }
        }

        private void vibrateShort() {
            Vibrator vibrator = (Vibrator) getThisActivity().getSystemService(Service.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Short vibration lasts 200 ms.
                vibrator.vibrate(200);
            }
        }

        /**
         * PayTask.payV2 blocks until payment ends, so it runs on its own thread and posts the
         * reply back to the UI thread. The reply uses callBack rather than success, with status 1
         * when resultStatus equals "9000" and 0 otherwise, plus the memo text. A missing order is
         * sent as "".
         */
        private void aliPay(final int index, JSONObject paramsJson) {
            final String order = paramsJson.optString("order");
            Runnable payRunnable = () -> {
                PayTask alipay = new PayTask(thisActivity);
                final Map<String, String> result = alipay.payV2(order, true);
                final String resultStatus = result.get("resultStatus");
                final String memo = result.get("memo");
                runOnUiThread(() -> {
                    webView.loadUrl("javascript:XY.aArray[" + index + "].callBack({status:" + (resultStatus.equals("9000") ? 1 : 0) + ", msg: '" + memo + "'})");
                    resetJsObj(index);
                });
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        /**
         * Shared by setCache, setSession and setConfig; each file is picked by prefName.
         */
        private void setKey(String prefName, String key, String str) {
            SPUtils
                    .getInstance(prefName)
                    .put(key, str);
        }

        private String getKey(String prefName, String key) {
            return SPUtils
                    .getInstance(prefName)
                    .getString(key);
        }

        private void delKey(String prefName, String key) {
            SPUtils
                    .getInstance(prefName)
                    .remove(key);
        }

        /**
         * Returns the stored string to the page synchronously; untrusted pages get null.
         */
        @JavascriptInterface
        public String getCache(String key) {
            if (!trustedPage) return null;
            return getKey(WEB_CACHE, key);
        }

        /**
         * Reads from WEB_SESSION, which survives only while other web screens stay open.
         */
        @JavascriptInterface
        public String getSession(String key) {
            if (!trustedPage) return null;
            return getKey(WEB_SESSION, key);
        }

        /**
         * Reads from WEB_CONFIG, which no code in this class clears.
         */
        @JavascriptInterface
        public String getConfig(String key) {
            if (!trustedPage) return null;
            return getKey(WEB_CONFIG, key);
        }

        @JavascriptInterface
        public void delCache(String key) {
            if (!trustedPage) return;
            delKey(WEB_CACHE, key);
        }

        /**
         * 删除WEB_SESSION中的指定key
         *
         * @param key key
         */
        @JavascriptInterface
        public void clearSession(String key) {
            // Removes one key only, unlike the outer clearSession(), which empties the whole file.
            if (!trustedPage) return;
            delKey(WEB_SESSION, key);
        }
    }

    /**
     * 加载js
     */
    private void loadXYJS() {
        // On the first call the asset is read on a background thread in 4 KB chunks and decoded as
        // UTF-8. The result is cached, and then this method is posted back to the UI thread, so
        // the second pass takes the else branch and injects the script. If reading fails, nothing
        // is cached and the next finished page tries again.
        if (TextUtils.isEmpty(androidXY)) {
            new Thread(() -> {
                try {
                    InputStream is = getResources().getAssets().open("androidXY.js");
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = is.read(b)) != -1) {
                        buffer.write(b, 0, n);
                    }
                    //读取出androidXY.js的代码
                    is.close();
                    androidXY = buffer.toString("UTF-8");
                    runOnUiThread(WebViewActivity.this::loadXYJS);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            // Runs the whole script in the current page; it is injected again after every
            // navigation because each new page starts without it.
            webView.loadUrl("javascript:" + androidXY);
        }
    }
}
