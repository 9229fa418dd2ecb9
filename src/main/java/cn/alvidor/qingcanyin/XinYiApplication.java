/*
 * Sets up process-wide state: a static block installs default pull-to-refresh header and footer
 * builders when the class loads, attachBaseContext enables MultiDex, and onCreate initialises
 * helper libraries, a main-thread Handler, the shared application Context, the popup menu item
 * layout and the image-preview loader. The static getters return null until onCreate has run.
 */
package cn.alvidor.qingcanyin;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v7.view.menu.MenuAdapter;
import android.util.Log;

import cn.alvidor.qingcanyin.utils.ZoomImageLoader;
import cn.zt.common.Common;

import com.blankj.utilcode.util.Utils;
import com.previewlibrary.ZoomMediaLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.lang.reflect.Field;

public class XinYiApplication extends Application {

    private static Context mContext;
    private static Handler handler;

    static {
        //设置项目全局主题色彩
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            // Runs for each new refresh layout, setting its colours before the header is built.
            layout.setPrimaryColorsId(R.color.colorBackground, R.color.colorTextHint);
            return new ClassicsHeader(context);
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context).setDrawableSize(20));
        ClassicsHeader.REFRESH_HEADER_SECONDARY = "释放打开常用";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        Common.init(this);
        // Created in onCreate on the main thread, so it is bound to the main looper and posted
        // work runs on the UI thread.
        handler = new Handler();
        mContext = getApplicationContext();
        updatePopUpMenuItemLayout();
        ZoomMediaLoader.getInstance().init(new ZoomImageLoader());
    }


    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context mContext) {
        XinYiApplication.mContext = mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes outside the primary dex can load during
        // startup.
        MultiDex.install(this);
    }

    public static Handler getHandler(){
        return handler;
    }

    private void updatePopUpMenuItemLayout() {
        try {
            // Overwrites the static ITEM_LAYOUT field by reflection, so popup menu items built
            // afterwards use the custom layout; if this fails, the error is only logged and
            // default items remain.
            Field itemLayout = MenuAdapter.class.getDeclaredField("ITEM_LAYOUT");
            itemLayout.setAccessible(true);
            itemLayout.set(null, R.layout.custom_popup_menu_item_layout);
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
    }
}
