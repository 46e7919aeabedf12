/*
 * Chooses and starts exactly one push service per device. The long-tail flag or MIUI selects
 * Xiaomi, EMUI selects Huawei, and any other system falls back to Getui. The context reference,
 * Xiaomi keys and long-tail flag are static, so every instance shares them. The setters must run
 * before startPush, because autoStartPush reads them only at that moment.
 */
package com.lormevio.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.utils.DeviceId;
import com.lormevio.push.utils.Utility;
import com.huawei.android.pushagent.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Description : 推送管理类
 */
public class LormevioPushManager {
    private static final String TAG = "LormevioPushManager";
    /**
     * DEBUG copies PUSH_DEBUG only at class load; assigning PUSH_DEBUG directly later does not
     * change DEBUG, while setPushDebug updates both.
     */
    public static boolean PUSH_DEBUG = false;
    private static boolean DEBUG = PUSH_DEBUG;
    /**
     * A soft reference to the application context; if it is cleared, autoStartPush does nothing
     * and shouldInit returns false.
     */
    private static SoftReference<Context> mContextRef; //上下文引用
    private Class<? extends Activity> mLeanCloudRef;
    private static LormevioPushManager sInstance;

    //LeanCloud publish key
    private String LEANCLOUD_APPKEY;
    private String LEANCLOUD_APPID;

    //Xiaomi publish key
    private static String XIAOMI_APPID, XIAOMI_APPKEY;

    //Huawei publish key
    private SoftReference<Context> mHuaweiRef;

    private static boolean mIsLongtailPkg; //是否是长尾包

    /**
     * Each construction replaces the shared static context, including calls that bypass
     * getInstance.
     */
    public LormevioPushManager(Context context) {
        mContextRef = new SoftReference<>(context.getApplicationContext());
    }

    /**
     * Later calls return the cached instance and ignore their context argument.
     */
    public static LormevioPushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LormevioPushManager(context);
        }
        return sInstance;
    }

    public void setPushDebug(boolean flag) {
        PUSH_DEBUG = flag;
        DEBUG = flag;
    }

    /**
     * Static fields, so the keys apply to every instance; if either is empty at startPush, Xiaomi
     * registration is skipped with an error log.
     */
    public void setXiaomiPushKey(String appid, String key) {
        XIAOMI_APPID = appid;
        XIAOMI_APPKEY = key;
    }

    public void setLongtailPkg(boolean isLongtailPkg) {
        mIsLongtailPkg = isLongtailPkg;
    }

    public void setLeanCloudPushConfig(String appid, String key, Class<? extends Activity> cls) {
        LEANCLOUD_APPKEY = key;
        LEANCLOUD_APPID = appid;
        mLeanCloudRef = cls;
    }

    /**
     * Keeps the given context as passed, not its application context.
     */
    public void setmHuaweiRefContext(Context context) {
        mHuaweiRef = new SoftReference<Context>(context);
    }


    public void startPush() {
        autoStartPush();
    }


    private void startAvosPush(boolean flag) {
    }

    /**
     * Returns true only when a running process has this pid and is named exactly after the
     * package, i.e. the main process; a process named "pkg:remote" returns false.
     */
    private boolean shouldInit() {
        if (mContextRef.get() != null) {
            ActivityManager am = ((ActivityManager) mContextRef.get().getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = mContextRef.get().getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order matters: the long-tail flag wins first, so a long-tail build on an EMUI device still
     * uses Xiaomi, and Getui runs only when no branch above matched.
     */
    private void autoStartPush() {
        if (mContextRef.get() != null) {
            if (mIsLongtailPkg) {
                if (DEBUG) {
                    Log.d(TAG, "long tail pkg, open xiaomi!");
                }
                openXiaomiPush();
            } else if (Utility.isOsMiui(mContextRef.get())) {
                if (DEBUG) {
                    Log.i(TAG, "open xiaomi push.");
                }
                openXiaomiPush();
            } else if (Utility.isOsEmui(mContextRef.get())) {
                if (DEBUG) {
                    Log.i(TAG, "open huawei push.");
                }
                openHuaweiPush();
            } else {
                openGetTui();
            }
        }
    }

    private void openHuaweiPush() {
        if (DEBUG) {
            Log.d(TAG, "open huawei push.");
        }
        // Unlike the Xiaomi path, this neither checks for the main process nor needs keys.
        PushManager.requestToken(mContextRef.get());
        PushManager.enableReceiveNormalMsg(mContextRef.get(), true);
        if (DEBUG) {
            Log.i(TAG, "device id:" + DeviceId.getAndroidId(mContextRef.get()));
        }
    }

    private void openXiaomiPush() {
        if (!TextUtils.isEmpty(XIAOMI_APPID) && !TextUtils.isEmpty(XIAOMI_APPKEY)) {
            if (shouldInit()) {
                if (DEBUG) {
                    Log.i(TAG, "register xiaomi push");
                }
                MiPushClient.registerPush(mContextRef.get(), XIAOMI_APPID, XIAOMI_APPKEY);
            } else {
                // Logged whether or not DEBUG is set.
                Log.i(TAG, "no need register xiaomi push");
            }
        } else {
            Log.e(TAG, "xiaomi push is not start.cause of app id or key null.");
        }
    }

    private void openGetTui() {
        if (DEBUG) {
            Log.i(TAG, "open getui push.");
        }
        // Fully qualified because the Huawei PushManager import already uses the simple name.
        com.igexin.sdk.PushManager.getInstance().initialize(mContextRef.get());
    }

}
