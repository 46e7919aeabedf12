package com.lormevio.funds;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.db.DbOpenHelper;
import com.lormevio.push.db.MessageControl;

import com.squareup.otto.Bus;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric hosts it: each test is a new process, so the singletons that an earlier
 * test's process made are dropped before the app starts.
 */
public class HostedLormevioFund extends LormevioFund {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(LormevioFund.class, "sEventBus", new Bus());
        ReflectionHelpers.setStaticField(LormevioPushManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MessageControl.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "sInstance", null);
        super.onCreate();
    }
}
