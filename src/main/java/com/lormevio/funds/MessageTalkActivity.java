/*
 * Runs the customer-service chat. It loads the stored messages for the device's id, listens for
 * connect and incoming-message broadcasts from the push service, and sends typed messages out as
 * broadcasts. Each sent message is also stored and added to the list. mMessages is shared with the
 * inner adapter, and every change is followed by a redraw.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.service.CyPushService;
import com.lormevio.push.utils.DeviceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The customer-service chat: the stored messages, the ones that come, and a box to send one.
 * The app has no sign-in, so the device's id names the user.
 */
public class MessageTalkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The adapter reads this list directly, so it must change only through addMessage or before
     * the first draw.
     */
    private final List<MessageData> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();
    private EditText mInput;
    /**
     * Used as nickname, phone and app user id alike, and as the key for stored messages.
     */
    private String mUserId;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the connected and received actions, so the other branch
            // handles incoming messages only.
            if (CyPushService.ACTION_MSG_CONNECTED.equals(intent.getAction())) {
                sendUserInfo();
            } else {
                // The received extra must be a MessageData, or the cast fails.
                addMessage((MessageData) intent.getSerializableExtra(CyPushService.PARAMS_SENDSTR));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_talk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_message_title));
        setSupportActionBar(toolbar);
        mInput = (EditText) findViewById(R.id.msg_input);
        findViewById(R.id.msg_send).setOnClickListener(this);
        ((ListView) findViewById(R.id.msg_list)).setAdapter(mAdapter);
        mUserId = DeviceId.getAndroidId(this);
        // Loads only this device's stored history, before any new message arrives.
        mMessages.addAll(MessageControl.getInstance(this).getMsgData(mUserId));

        IntentFilter filter = new IntentFilter(CyPushService.ACTION_MSG_CONNECTED);
        filter.addAction(CyPushService.ACTION_MSG_RECEIVED);
        // Registered before the service starts, so its connected broadcast cannot be missed.
        registerReceiver(mReceiver, filter);
        CyPushService.startCyMessage(this);
        // A service that is already connected takes the user at once; otherwise it is sent again
        // on ACTION_MSG_CONNECTED.
        sendUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void sendUserInfo() {
        JsonObject user = new JsonObject();
        user.addProperty("nickname", mUserId);
        user.addProperty("phone", mUserId);
        send(CyPushService.ACTION_MSG_INITIAL, user.toString());
    }

    private void send(String action, String json) {
        Intent intent = new Intent(action);
        intent.putExtra(CyPushService.PARAMS_SENDSTR, json);
        // Limits the broadcast to this app's own package, where the push service is listening.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        String text = mInput.getText().toString().trim();
        // The text is trimmed, so a message of only spaces counts as empty.
        if (TextUtils.isEmpty(text)) {
            showToast(getString(R.string.gjj_message_empty));
            return;
        }
        MessageData message = new MessageData();
        // Any view type other than 0 makes the adapter draw a text row, not a time line.
        message.setViewType(1);
        message.setType(1);
        message.setSource(1); // 1 为用户
        message.setContent(text);
        message.setNickname(mUserId);
        message.setAppUserId(mUserId);
        // Stored in seconds: for example, 12,345 ms becomes 12. The adapter multiplies by 1000 to
        // format it.
        message.setTimemillis(System.currentTimeMillis() / 1000);
        // Sent first, then stored and shown, and only then is the input cleared.
        send(CyPushService.ACTION_MSG_SEND, new Gson().toJson(message));
        MessageControl.getInstance(this).insertRecord(message);
        addMessage(message);
        mInput.setText("");
    }

    private void addMessage(MessageData message) {
        mMessages.add(message);
        mAdapter.notifyDataSetChanged();
    }

    /** One text a row: a time line in the middle, the user's messages right, the service's left. */
    private class MessageAdapter extends BaseAdapter {
        private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public MessageData getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below sets the text, gravity, color and
            // background anew.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageTalkActivity.this)
                        .inflate(R.layout.message_talk_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.msg_text);
            MessageData message = getItem(position);
            // View type 0 is a time line that shows the timestamp instead of the content.
            boolean timeLine = message.getViewType() == 0;
            boolean mine = message.getSource() == 1;
            text.setText(timeLine ? mTimeFormat.format(new Date(message.getTimemillis() * 1000)) : message.getContent());
            ((LinearLayout) convertView).setGravity(timeLine ? Gravity.CENTER : mine ? Gravity.END : Gravity.START);
            text.setTextColor(ContextCompat.getColor(MessageTalkActivity.this,
                    timeLine ? R.color.gjj_account_normal : mine ? R.color.gjj_white : R.color.gjj_text_primary));
            // Colour 0 is transparent, so time lines have no background.
            text.setBackgroundColor(timeLine ? 0 : ContextCompat.getColor(MessageTalkActivity.this,
                    mine ? R.color.gjj_text_blue : R.color.gjj_white));
            return convertView;
        }
    }
}
