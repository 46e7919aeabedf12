/*
 * Turns push broadcasts carrying a MessageData into a system notification that opens
 * MessageTalkActivity, unless that screen is already in front or the message has no content. It
 * reads the top activity of the most recent task to decide this. Any exception is logged, so a
 * failure only drops the notification.
 */
package com.lormevio.busevents;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.MessageTalkActivity;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.service.CyPushService;
import com.lormevio.push.utils.Utility;

public class LormevioMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "LormevioMessageReceiver";

    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    public LormevioMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the log line depends on this check; everything after it runs for any action
        // delivered to this receiver.
        if (intent.getAction().equals(CyPushService.ACTION_MSG_RECEIVED))
            Log.i(TAG, "receive msg.");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // An empty task list makes get(0) throw, which the general catch below logs.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (DEBUG) {
                Log.i(TAG, "class name:" + cn.getClassName());
                Log.d(TAG, "short class name:" + cn.getShortClassName());
            }
            MessageData data = (MessageData) intent.getSerializableExtra(CyPushService.PARAMS_SENDSTR);

            // The foreground test is a substring match on the full class name.
            if (!cn.getClassName().contains(MessageTalkActivity.class.getName()) && data != null
                    && !TextUtils.isEmpty(data.getContent())) {
                Intent intents = new Intent(context, MessageTalkActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
                // PendingIntent, updated in place.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = Utility.getNotification(context, pIntent, "系统消息", data.getContent());
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id is the timestamp narrowed to its low 32 bits, so two messages whose ids
                // are equal replace each other's notification.
                notificationManager.notify((int) data.getTimemillis(), notification);
            }
        } catch (SecurityException se) {
            Log.e(TAG, se.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
