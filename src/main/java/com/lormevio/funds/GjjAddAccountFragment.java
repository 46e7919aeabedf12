/*
 * Holds one page of the add-account screen: an account and password form that posts a new binding
 * for the current city and business type. AddAccountActivity sets the city through updateCityCode,
 * and a form filled for another city is cleared. A successful post broadcasts ChangeAccountEvent,
 * opens the account list and closes the host activity.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * One page of the add-account screen: the account and password form of a business type
 * (0 公积金, 1 社保) in the picked city.
 */
public class GjjAddAccountFragment extends BaseLoginFragment implements AddAccountActivity.IAddAccountFragment,
        View.OnClickListener {
    private static final String ARG_POSITION = "ARG_POSITION";
    private static final String ARG_BUSINESS_TYPE = "ARG_BUSINESS_TYPE";

    /**
     * The city that requests use; updateCityCode can change it at any time, even before the view
     * exists.
     */
    private String mCityCode;
    // The city that the form on screen was filled for.
    private String mFormCityCode;
    private EditText mAccount;
    private EditText mPassword;

    public static Bundle getStartArgs(int position, int businessType) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_BUSINESS_TYPE, businessType);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_account, container, false);
        mAccount = (EditText) view.findViewById(R.id.add_account);
        mPassword = (EditText) view.findViewById(R.id.add_password);
        view.findViewById(R.id.add_submit).setOnClickListener(this);
        // The fresh view's form counts as filled for the current city, so switchToRefreshAccount
        // will not clear it until the city changes.
        mFormCityCode = mCityCode;
        return view;
    }

    @Override
    public void updateCityCode(String cityCode, boolean notifyRoot, int rootPos) {
        mCityCode = cityCode;
        // With notifyRoot false only the code is stored; the form is left alone until
        // switchToRefreshAccount is called.
        if (notifyRoot) {
            switchToRefreshAccount();
        }
    }

    /** A form filled for another city starts again empty. */
    @Override
    public void switchToRefreshAccount() {
        // Before the view exists mAccount is null and nothing happens. For example, a form filled
        // for city A is cleared when the city becomes B, while a second call with B keeps the
        // newly typed text.
        if (mAccount != null && !TextUtils.equals(mCityCode, mFormCityCode)) {
            mAccount.setText("");
            mPassword.setText("");
            mFormCityCode = mCityCode;
        }
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed but the password is sent exactly as typed, spaces included.
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToast(getString(R.string.gjj_add_account_empty));
            return;
        }
        if (!isNetConnected()) {
            return;
        }
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("ccitycode", mCityCode);
        // The business type from the arguments goes as text, for example 1 becomes "1".
        builder.add("businessType", getArguments().getInt(ARG_BUSINESS_TYPE) + "");
        builder.add("caccount", account);
        builder.add("cpassword", password);
        showDialog();
        OkhttpUtils.postRequest(getContext(), Config.URL_ACCOUNT_ADD, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // The dialog is closed before the activity check.
                dismissDialog();
                if (getActivity() == null) {
                    return;
                }
                if (result.getCode() == 1) {
                    // Lets subscribers such as FundMainFragment reload the default account before
                    // this screen closes.
                    LormevioFund.getEventBus().post(new ChangeAccountEvent());
                    AccountListActivity.startAccountList(getActivity());
                    getActivity().finish();
                } else {
                    showToast(result.getDesc());
                }
            }
        });
    }
}
