/*
 * Requests runtime permissions through AndPermission and reacts to the result with one static
 * success listener shared by every request. On grant, the listener is notified if one is set. On
 * denial, the microphone is checked again through AppOps and the permission check. A settings
 * dialog appears only when that check fails and some permission is permanently denied.
 */
package cn.alvidor.qingcanyin.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import cn.zt.common.dialog.custom.TextDialogBuilder;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * 权限管理
 */
public class PermissionUtils {


    /**
     * The varargs are the permissions to request. The grant callback ignores which permissions
     * were granted and only fires the shared listener.
     */
    public static void requestPermission(Context mContext, String... strs) {
        AndPermission.with(mContext)
                .permission(strs)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                                 if(mSettingPermissionSucceed!=null){
                                     mSettingPermissionSucceed.onSucceed();
                                 }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permission names are turned into display labels, and the microphone is
                        // matched by its Chinese label so that its denial can be checked again
                        // against the system state.
                        List<String> permissionNames = Permission.transformText(mContext, permissions);
                        if (permissionNames != null && permissionNames.size() > 0) {
                            for (int i = 0; i < permissionNames.size(); i++) {
                                String name = permissionNames.get(i);
                                if (name.equals("麦克风")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                                        if (appOpsManager != null) {
                                            // Reads the AppOps mode for recording audio for the
                                            // calling uid and this package. MODE_ALLOWED ends the
                                            // handler without any dialog.
                                            int stateInt = appOpsManager.checkOpNoThrow(
                                                    AppOpsManager.OPSTR_RECORD_AUDIO,
                                                    Binder.getCallingUid(),
                                                    mContext.getPackageName());
                                            if (stateInt == AppOpsManager.MODE_ALLOWED) {
                                                return;
                                            }
                                        }
                                    }
                                    // A granted RECORD_AUDIO also ends the handler, even if other
                                    // permissions in the list were denied.
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                                        return;
                                }
                            }
                        }
                        // If no permission is permanently denied, the denial ends here silently.
                        if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                            new PermissionSetting(mContext).showSetting(permissions);
                        }
                    }
                })
                .start();
    }



    /**
     * Only one listener is held at a time. Each setter call replaces it, and it stays set across
     * later requests.
     */
    private static SettingPermissionSucceed mSettingPermissionSucceed;


    public static  void  setSettingPermissionSucceed(SettingPermissionSucceed settingPermissionSucceed){

        PermissionUtils.mSettingPermissionSucceed=settingPermissionSucceed;
    }
    public interface SettingPermissionSucceed{
        void onSucceed();
    }

    public final static
    class PermissionSetting {
        private final Context mContext;

        PermissionSetting(Context context) {
            this.mContext = context;
        }

        /**
         * Shows a two-button dialog: one button runs the settings service and the other cancels
         * it.
         */
        void showSetting(List<String> permissions) {
            List<String> permissionNames = Permission.transformText(mContext, permissions);
            SettingService settingService = AndPermission.permissionSetting(mContext);
            new TextDialogBuilder(mContext)
                    .title("权限申请失败")
                    .message("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                    .addButton("去设置", (view, alertDialog) -> {
                        settingService.execute();
                    })
                    .addButton("取消", (view, alertDialog) -> {
                        settingService.cancel();
                    })
                    .show();
        }
    }

}
