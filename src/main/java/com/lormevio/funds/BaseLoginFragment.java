/*
 * Provides a base dialog fragment with no title that the user cannot dismiss by cancelling. It
 * adds helpers for toasts, a network check that warns when offline, and one loading dialog. The
 * loading dialog is created on the first showDialog and then reused by later show, cancel-setting
 * and dismiss calls.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormevio.utils.Utility;

public class BaseLoginFragment extends DialogFragment {
    /**
     * The style and cancelable flag are set in the constructor so they are in place before the
     * dialog is built.
     */
    public BaseLoginFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 吐司方法，如果传递的字符串为空，则显示默认错误字符串
     *
     * @param toast 要显示的字符串
     */
    protected void showToast(String toast) {
        // When the fragment is detached and has no context, nothing is shown.
        if (getContext() != null) {
            if (TextUtils.isEmpty(toast)) {
                Toast.makeText(getContext(), getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * 检测是否有网络连接，无网络连接会自动提示
     *
     * @return 有网络连接返回TRUE，无网络连接返回FALSE
     */
    protected boolean isNetConnected() {
        // Returns false both when offline and when detached, but only the offline case shows a
        // toast.
        if (getContext() != null) {
            if (Utility.isNetworkConnected(getContext())) {
                return true;
            } else {
                showToast(getString(R.string.gjj_network_not_connected));
            }
        }
        return false;
    }

    /**
     * Null until the first showDialog; setProgressDialogCancelable called before then has no
     * effect.
     */
    private Dialog mProgressDialog;

    /**
     * 显示加载对话框
     */
    protected void showDialog() {
        if (mProgressDialog == null) {
            // Uses getContext, so the fragment must be attached when showDialog is first called.
            mProgressDialog = new Dialog(getContext(), R.style.gjjProgressDialog);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setContentView(R.layout.progress_dialog_content);
        }
        mProgressDialog.show();
    }

    /**
     * 设置对话框是否可取消(默认是可取消的)
     *
     * @param cancelable 是否可取消
     */
    protected void setProgressDialogCancelable(boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        }
    }

    /**
     * 关闭加载对话框
     */
    protected void dismissDialog() {
        // Calling this when no dialog exists or none is showing does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
