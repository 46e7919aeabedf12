/*
 * Runs a started Android service that keeps a WebSocket chat connection and sits between the app's
 * broadcasts and the server. connect opens the socket asynchronously, and its listener moves the
 * static sCurrentState through CONNECTED, DISCONNECTED or CONNECT_ERROR while rebroadcasting each
 * event to this package. An ACTION_MSG_INITIAL broadcast stores the user JSON and, once connected,
 * sends a user record and sets INITIALED. The first server text carrying an appSessionId is saved
 * as mFirstMsg. From then on every ACTION_MSG_SEND is tagged with its session ids; sends that
 * arrive earlier are queued and replayed on the main thread. Each incoming JSON message is stored
 * through MessageControl, preceded by a time line row when nothing was stored in the last 300
 * seconds.
 */
package com.lormevio.push.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.data.User;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.utils.Utility;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CyPushService extends Service {

    private static final String TAG = "CyPushService";
    private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG;
    // 服务器地址; the system property lormevio.chat points it at another server
    private static final String SERVER_HOST_URL = System.getProperty("lormevio.chat", "ws://192.168.1.76:18092/gjjadmin/chatroom");
    private static final int PING_TIME = 60 * 1000;// 一分钟ping一次
    /**
     * Connection timeout in milliseconds, passed to createSocket.
     */
    private static final int TIMEOUT = 5000;

    public static final String ACTION_MSG_INITIAL = "com.lormevio.push.ACTION_MSG_INITIAL";
    /**
     * Receivers match on this string value, which is spelled RECEVIED, so use the constant rather
     * than retyping the text.
     */
    public static final String ACTION_MSG_RECEIVED = "com.lormevio.push.ACTION_MSG_RECEVIED";
    public static final String ACTION_MSG_INITIAL_SUCCESS = "com.lormevio.push.ACTION_MSG_INITIAL_SUCCESS";
    public static final String ACTION_MSG_INITIAL_FAILED = "com.lormevio.push.ACTION_MSG_INITIAL_FAILED";
    public static final String ACTION_MSG_CONNECTED = "com.lormevio.push.ACTION_MSG_CONNECTED";
    public static final String ACTION_MSG_CONNECT_ERROR = "com.lormevio.push.ACTION_MSG_CONNECT_ERROR";
    public static final String ACTION_MSG_DISCONNECTED = "com.lormevio.push.ACTION_MSG_DISCONNECTED";
    /**
     * One extra key with two payload types: a JSON string on ACTION_MSG_SEND and
     * ACTION_MSG_INITIAL, and a MessageData object on ACTION_MSG_RECEIVED.
     */
    public static final String PARAMS_SENDSTR = "PARAMS_SENDSTR";
    public static final String ACTION_MSG_SEND = "com.lormevio.push.ACTION_MSG_SEND";
    public static final String ACTION_MSG_SEND_FAILED = "com.lormevio.push.ACTION_MSG_SEND_FAILED";

    private MessageControl mMessageControl;
    /**
     * Stays null until a server text arrives with a non-empty appSessionId. Until then, outgoing
     * sends go to mPendingSends instead of the socket.
     */
    private MessageData mFirstMsg; // 会话传递信息保存
    private final List<String> mPendingSends = new ArrayList<>(); // 会话建立前要发送的消息, 只在主线程读写

    /**
     * Calls startService. onCreate, and so the first connect, runs only when no instance of the
     * service is already running.
     */
    public static void startCyMessage(Context context) {
        Intent intent = new Intent(context, CyPushService.class);
        context.startService(intent);
    }

    /**
     * Only CONNECTED and INITIAL_FAILED let doMsgInitial send the user record. Once INITIALED is
     * reached, later sends no longer resend it.
     */
    public enum MSG_STATE {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        CONNECT_ERROR,
        INITIALED,
        INITIAL_FAILED
    }

    /**
     * Static, and written both from the socket's listener callbacks and from the receiver on the
     * main thread.
     */
    private static MSG_STATE sCurrentState;
    /**
     * Set to the user JSON by ACTION_MSG_INITIAL. Each ACTION_MSG_SEND sent after the session
     * exists replaces it with that outgoing message, so a later sendConnectMsg reads "nickname"
     * and "phone" from whatever was stored last.
     */
    private static JSONObject mUserJson; // 客户信息
    private WebSocket mWebSocket;

    @Override
    public void onCreate() {
        super.onCreate();

        if (DEBUG)
            Log.i(TAG, "onCreate");

        // The state starts at CONNECTING, which matches none of the states the receiver acts on,
        // until a listener callback changes it.
        sCurrentState = MSG_STATE.CONNECTING;
        mMessageControl = MessageControl.getInstance(this);

        // The receiver is registered before connect(), so a connectivity change that comes during
        // the first connection attempt is still seen. Senders of the app actions must hold this
        // package's PUSH_MESSAGE permission.
        IntentFilter intentFilter = new IntentFilter(CyPushService.ACTION_MSG_SEND);
        intentFilter.addAction(CyPushService.ACTION_MSG_INITIAL);
        intentFilter.addAction(CyPushService.ACTION_MSG_RECEIVED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 只收本应用(及系统)发出的广播
        registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.PUSH_MESSAGE", null);

        connect();
    }

    /**
     * Each call makes a new socket and replaces mWebSocket. The listener callbacks run on the
     * library's threads, not the main thread.
     */
    private void connect() {
        try {
            mWebSocket = new WebSocketFactory().createSocket(SERVER_HOST_URL, TIMEOUT);

            // 添加事件监听器。
            mWebSocket.addListener(new WebSocketAdapter() {

                @Override
                public void onTextMessage(WebSocket websocket, String text) throws Exception {
                    super.onTextMessage(websocket, text);
                    if (DEBUG) {
                        Log.i(TAG, "receive a text message.");
                        Log.d(TAG, "text:" + text);
                    }

                    try {
                        // Only text wrapped in braces is parsed. Other frames are logged and
                        // dropped, and malformed JSON is caught below.
                        if (text.startsWith("{") && text.endsWith("}")) {
                            MessageData messageData = new MessageData();
                            // viewType 1 marks a real message; the time line row below uses 0.
                            messageData.setViewType(1);
                            JSONObject obj = new JSONObject(text);
                            messageData.fromJson(obj);
                            // The stored time is in seconds: 12345678 ms becomes 12345, and the
                            // 300-second window in timeExistsInDb is compared against this value.
                            messageData.setTimemillis(System.currentTimeMillis() / 1000);

                            // Only the first reply that carries an appSessionId becomes mFirstMsg.
                            // Sends queued before it are then replayed.
                            if (mFirstMsg == null && !TextUtils.isEmpty(messageData.getAppSessionId())) {
                                mFirstMsg = messageData; // 保存第一次消息请求成功后返回的userSessionId和sessionId
                                // 会话建立前的消息, 在主线程补发
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The replay runs on the main thread, the only thread that
                                        // touches mPendingSends. Each queued string goes back
                                        // through onReceive, and because mFirstMsg is now set it
                                        // goes straight to the socket instead of being added to
                                        // the list again while the loop iterates over it.
                                        for (String sendStr : mPendingSends) {
                                            Intent send = new Intent(ACTION_MSG_SEND);
                                            send.putExtra(PARAMS_SENDSTR, sendStr);
                                            mReceiver.onReceive(CyPushService.this, send);
                                        }
                                        mPendingSends.clear();
                                    }
                                });
                            } else if (mFirstMsg != null) {
                                // 因为每次发送消息用到的userSessionId和sessionId可能每次都需要覆盖
                                // 所以第一次请求发送成功后所返回的userSessionId和sessionId非空时就需要直接覆盖
                                if (!TextUtils.isEmpty(messageData.getAppSessionId()))
                                    mFirstMsg.setAppSessionId(messageData.getAppSessionId());
                                if (!TextUtils.isEmpty(messageData.getUserSessionId()))
                                    mFirstMsg.setUserSessionId(messageData.getUserSessionId());
                                if (!TextUtils.isEmpty(messageData.getSessionId()))
                                    mFirstMsg.setSessionId(messageData.getSessionId());
                            }

                            // 添加时间线
                            MessageData timeMsg = new MessageData();
                            timeMsg.setViewType(0);
                            timeMsg.setTimemillis(System.currentTimeMillis() / 1000);
                            // This checks synchronously on the listener thread. If the time is
                            // 10000, any stored row with timemillis > 9700 suppresses a new time
                            // line row; otherwise the time line row is stored and broadcast before
                            // the message itself.
                            if (mMessageControl.timeExistsInDb(timeMsg)) {
                                Log.i(TAG, "time exists");
                            } else {
                                Log.i(TAG, "time not exists");
                                mMessageControl.insertRecord(timeMsg);
                                Intent intent = new Intent(ACTION_MSG_RECEIVED);
                                intent.putExtra(PARAMS_SENDSTR, timeMsg);
                                // setPackage keeps the broadcast inside this app.
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            }

                            // 添加消息
                            mMessageControl.insertRecord(messageData);
                            Intent intent = new Intent(ACTION_MSG_RECEIVED);
                            intent.putExtra(PARAMS_SENDSTR, messageData);
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        } else {
                            if (DEBUG)
                                Log.i(TAG, "not json object.");
                        }
                    } catch (JSONException je) {
                        Log.e(TAG, je.toString());
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame
                        serverCloseFrame, WebSocketFrame clientCloseFrame, boolean
                                                   closedByServer) throws Exception {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame,
                            closedByServer);
                    if (DEBUG)
                        Log.d(TAG, "onDisconnected");

                    // The connectivity branch reconnects only from DISCONNECTED.
                    sCurrentState = MSG_STATE.DISCONNECTED;
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException
                        exception) throws Exception {
                    super.onConnectError(websocket, exception);
                    if (DEBUG)
                        Log.d(TAG, "onConnectError");
                    // The broadcast goes out and the state becomes CONNECT_ERROR, which the
                    // connectivity branch does not reconnect from.
                    Intent intent = new Intent(ACTION_MSG_CONNECT_ERROR);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    sCurrentState = MSG_STATE.CONNECT_ERROR;
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>>
                        headers) throws Exception {
                    super.onConnected(websocket, headers);
                    if (DEBUG)
                        Log.d(TAG, "onConnected");

                    Intent intent = new Intent(ACTION_MSG_CONNECTED);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    // CONNECTED is one of the two states that let doMsgInitial send the user
                    // record.
                    sCurrentState = MSG_STATE.CONNECTED;
                }

                @Override
                public void onSendError(WebSocket websocket, WebSocketException cause,
                                        WebSocketFrame frame) throws Exception {
                    super.onSendError(websocket, cause, frame);
                    if (DEBUG)
                        Log.i(TAG, "onSendError");

                    Intent intent = new Intent(ACTION_MSG_SEND_FAILED);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }

                @Override
                public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
                    super.onStateChanged(websocket, newState);
                    if (DEBUG)
                        Log.i(TAG, "onStateChanged");
                }
            });

            // The library pings every 60000 ms.
            mWebSocket.setPingInterval(PING_TIME);
            // 异步连接, 不阻塞主线程; 连接失败由 onConnectError 通知
            mWebSocket.connectAsynchronously();

        } catch (IOException e) {
            // An IOException from createSocket leaves sCurrentState unchanged.
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Any other exception marks the connection as failed.
            sCurrentState = MSG_STATE.CONNECT_ERROR;
        }

    }

    /**
     * Registered with no scheduler Handler, so onReceive runs on the main thread, the same thread
     * the pending-send replay uses.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_MSG_SEND)) {
                String sendStr = intent.getStringExtra(PARAMS_SENDSTR);

                if (DEBUG)
                    Log.i(TAG, "send data:" + sendStr);

                try {
                    // Each send first retries the user record while it has not been sent
                    // successfully.
                    if (sCurrentState == MSG_STATE.CONNECTED || sCurrentState == MSG_STATE.INITIAL_FAILED)
                        doMsgInitial();

                    // The three session ids are added to the caller's JSON. For example,
                    // {"content":"hi"} goes out with appSessionId, userSessionId and sessionId
                    // added from mFirstMsg.
                    if (mFirstMsg != null) {
                        mUserJson = new JSONObject(sendStr);
                        mUserJson.put("appSessionId", mFirstMsg.getAppSessionId());
                        mUserJson.put("userSessionId", mFirstMsg.getUserSessionId());
                        mUserJson.put("sessionId", mFirstMsg.getSessionId());

                        if (DEBUG)
                            Log.d(TAG, mUserJson.toString());

                        mWebSocket.sendText(mUserJson.toString());
                    } else {
                        mPendingSends.add(sendStr); // 会话建立后补发
                    }
                } catch (JSONException je) {
                    Log.e(TAG, je.toString());
                }
            } else if (intent.getAction().equals(ACTION_MSG_INITIAL)) {
                String userJson = intent.getStringExtra(PARAMS_SENDSTR);
                // Only brace-wrapped text is parsed; anything else is logged and ignored.
                if (userJson.startsWith("{") && userJson.endsWith("}")) {
                    try {
                        mUserJson = new JSONObject(userJson);
                        doMsgInitial();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    if (DEBUG)
                        Log.i(TAG, "not json object.");
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (DEBUG)
                    Log.i(TAG, "CONNECTIVITY_ACTION.");

                // Reconnects only when the network is up and the last socket reported a
                // disconnect.
                if (Utility.isNetworkConnected(getApplicationContext())) {
                    if (sCurrentState == MSG_STATE.DISCONNECTED) {
                        if (DEBUG)
                            Log.i(TAG, "网络恢复,重新连接.");

                        connect();
                    }
                }
            }
        }
    };

    /**
     * Repeats the receiver's state check, so a direct call still sends only in CONNECTED or
     * INITIAL_FAILED. Any exception is logged rather than thrown.
     */
    private void doMsgInitial() {
        try {
            if (DEBUG)
                Log.d(TAG, "doMsgInitial");

            if (sCurrentState == MSG_STATE.INITIAL_FAILED || sCurrentState == MSG_STATE.CONNECTED) {
                sendConnectMsg();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Builds a User from the "nickname" and "phone" fields of mUserJson. If either is missing,
     * getString throws JSONException, which broadcasts failure and sets INITIAL_FAILED so the next
     * send retries. Success is broadcast as soon as sendText returns, without waiting for a server
     * reply.
     */
    private void sendConnectMsg() {
        if (DEBUG)
            Log.i(TAG, "sendConnectMsg");

        if (mUserJson != null) {
            try {
                User user = new User();
                user.setmNickName(mUserJson.getString("nickname"));
                user.setmAppUserId(mUserJson.getString("phone"));
                user.setmSource(1); // 1 为用户
                user.setmType(4);

                if (DEBUG)
                    Log.i(TAG, user.toJson().toString());

                mWebSocket.sendText(user.toJson().toString());
                Intent intent = new Intent(CyPushService.ACTION_MSG_INITIAL_SUCCESS);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                sCurrentState = MSG_STATE.INITIALED;
            } catch (JSONException je) {
                Log.e(TAG, je.toString());
                Intent intent = new Intent(CyPushService.ACTION_MSG_INITIAL_FAILED);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                sCurrentState = MSG_STATE.INITIAL_FAILED;
            }
        } else {
            // With no user JSON yet, nothing is sent and the state is left as it was.
            Log.e(TAG, "error user.");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reports the library's own open flag, which is separate from sCurrentState.
     */
    public boolean isConnected() {
        return mWebSocket.isOpen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver that onCreate registered, then closes the socket if one was
        // created.
        unregisterReceiver(mReceiver);
        if (mWebSocket != null)
            mWebSocket.disconnect();
    }
}
