/*
 * Gives each screen the shared helpers it needs. The activity is registered with the app's event
 * bus from creation to destruction, so its @Subscribe methods receive events only while it lives.
 * A progress dialog is built on first use and then reused.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormevio.utils.Utility;

/**
 * The screens' base: toast, network check and progress dialog as in BaseLoginFragment, and the
 * event bus registration for the activity's life.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must stay paired with the unregister in onDestroy.
        LormevioFund.getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        LormevioFund.getEventBus().unregister(this);
        super.onDestroy();
    }

    protected void showToast(String toast) {
        // An empty or null text falls back to the friendly error string, so callers can pass a
        // server's desc as it comes.
        Toast.makeText(this, TextUtils.isEmpty(toast) ? getString(R.string.gjj_friendly_error_toast) : toast,
                Toast.LENGTH_SHORT).show();
    }

    protected boolean isNetConnected() {
        if (Utility.isNetworkConnected(this)) {
            return true;
        }
        showToast(getString(R.string.gjj_network_not_connected));
        return false;
    }

    protected void showDialog() {
        // Built once per activity and reused by later calls; it can be cancelled by the user.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.gjjProgressDialog);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setContentView(R.layout.progress_dialog_content);
        }
        mProgressDialog.show();
    }

    protected void dismissDialog() {
        // Safe to call when no dialog was ever shown: it does nothing then.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
