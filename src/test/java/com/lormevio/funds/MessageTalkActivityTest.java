/*
 * Tests of the customer-service chat. They cover MessageTalkActivity talking to ChatServer over
 * WebSocket, how CyPushService handles messages before and after a session opens, and the
 * notification raised for a received message. Servers.waitFor both runs the main looper and starts
 * CyPushService when it is asked for, and that is how the activity's connection comes up. Messages
 * are checked on screen through Servers.screen and in the MessageControl store, which a new
 * activity reads back.
 */
package com.lormevio.funds;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.service.CyPushService;
import com.lormevio.stubs.ChatServer;

import org.java_websocket.WebSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTalkActivityTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void chatsWithTheServiceAndKeepsTheMessages() throws Exception {
        Servers.startChat();
        MessageTalkActivity chat = Robolectric.buildActivity(MessageTalkActivity.class).setup().get();
        // The greeting comes from ChatServer's answer to the type 4 connect message and names the
        // user by nickname. Here that is the device id that startChat writes.
        Servers.waitFor(() -> Servers.screen(chat.getWindow()).contains("您好，9774d56d682e549c，客服为您服务"));

        // Sending with an empty input only shows a toast.
        chat.findViewById(R.id.msg_send).performClick();
        assertEquals(chat.getString(R.string.gjj_message_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.msg_input)).setText("怎么提取公积金");
        chat.findViewById(R.id.msg_send).performClick();
        // The server answers only a message that carries the ids of the session that it opened.
        Servers.waitFor(() -> Servers.screen(chat.getWindow()).contains("怎么提取公积金\n收到：怎么提取公积金"));

        MessageControl store = MessageControl.getInstance(mApp);
        // Waits for four stored messages. The third has source 1 and the fourth is the server's
        // echo of the typed text.
        Servers.waitFor(() -> store.getMsgData("").size() == 4);
        List<MessageData> stored = store.getMsgData("");
        assertEquals(0, stored.get(0).getViewType());
        assertEquals(1, stored.get(2).getSource());
        assertEquals("收到：怎么提取公积金", stored.get(3).getContent());
        // No wait follows setup, so the four list items come from the store and not from the
        // server.
        MessageTalkActivity reopened = Robolectric.buildActivity(MessageTalkActivity.class).setup().get();
        assertEquals(4, ((ListView) reopened.findViewById(R.id.msg_list)).getAdapter().getCount());
    }

    private void send(String action, String json) {
        // setPackage limits the broadcast to this app's receivers. The JSON travels in the
        // PARAMS_SENDSTR extra.
        mApp.sendBroadcast(new Intent(action).putExtra(CyPushService.PARAMS_SENDSTR, json).setPackage(mApp.getPackageName()));
    }

    @Test
    public void theServiceKeepsWhatComesBeforeTheSessionSendsWhatWaitedAndClosesWhenDestroyed() throws Exception {
        ChatServer server = Servers.startChat();
        // Takes a snapshot of the open connections before the service starts, so removing them
        // later leaves only the service's own socket.
        List<WebSocket> earlier = new ArrayList<>(server.getConnections());
        ServiceController<CyPushService> service = Robolectric.buildService(CyPushService.class).create();
        // The connection state is read from CyPushService's static field by reflection until it
        // becomes CONNECTED.
        Servers.waitFor(() -> ReflectionHelpers.getStaticField(CyPushService.class, "sCurrentState") == CyPushService.MSG_STATE.CONNECTED);
        // The message comes on this service's connection alone, before any session is open.
        List<WebSocket> mine = new ArrayList<>(server.getConnections());
        mine.removeAll(earlier);
        // This message carries ids but was not preceded by a type 4 message, yet it still has to
        // be stored.
        server.broadcast("{\"userSessionId\":\"u1\",\"sessionId\":\"s1\",\"content\":\"请稍候\"}", mine);
        MessageControl store = MessageControl.getInstance(mApp);
        Servers.waitFor(() -> store.getMsgData("").stream().anyMatch(m -> "请稍候".equals(m.getContent())));

        // A message sent before the session opens goes out once it has.
        send(CyPushService.ACTION_MSG_SEND, "{\"content\":\"在吗\"}");
        send(CyPushService.ACTION_MSG_INITIAL, "{\"nickname\":\"u\",\"phone\":\"u\"}");
        Servers.waitFor(() -> store.getMsgData("").stream().anyMatch(m -> "收到：在吗".equals(m.getContent())));
        // Destroying the service must close its socket, and the server side sees that as the
        // connection no longer being open.
        service.destroy();
        Servers.waitFor(() -> !mine.get(0).isOpen());
    }

    /**
     * Sets the given activity as the top of the running task, broadcasts a received MessageData,
     * and returns the notification posted under the id (int) time. The result is null if none was
     * posted.
     */
    private Notification receive(Class<?> inFront, long time) throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(mApp, inFront);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        MessageData message = new MessageData();
        message.setContent("收到：你好");
        message.setTimemillis(time);
        mApp.sendBroadcast(new Intent(CyPushService.ACTION_MSG_RECEIVED)
                .putExtra(CyPushService.PARAMS_SENDSTR, message).setPackage(mApp.getPackageName()));
        // The condition is already true, so this runs the looper once, which delivers the
        // broadcast.
        Servers.waitFor(() -> true);
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) time);
    }

    @Test
    public void aMessageRaisesANotificationUnlessTheChatIsInFront() throws Exception {
        // With the chat screen in front, no notification is posted for time 1000.
        assertNull(receive(MessageTalkActivity.class, 1000));
        Notification notification = receive(FundHomeActivity.class, 2000);
        assertEquals("收到：你好", shadowOf(notification).getContentText().toString());
        // The notification's PendingIntent must open MessageTalkActivity as an activity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageTalkActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
    }
}
