/*
 * Shows the default bound account's name and balance on the home page, and reloads them on a
 * ChangeAccountEvent, when the page gets focus and when its view is built. On creation it
 * registers with the event bus and runs the start task, whose upgrade offer arrives in
 * upgradeCallBack. Its two buttons open the add-account screen and the nearby-branch list.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.data.AccountListData;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.nets.AppStart;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.squareup.otto.Subscribe;

/**
 * The home page: the default account's summary, the start request, and the ways into adding an
 * account and the nearby branches.
 */
public class FundMainFragment extends Fragment implements OnFragmentFocusChangedListener,
        AppStart.StartCallBack, View.OnClickListener {
    private TextView mAccountName;
    private TextView mAccountBalance;

    /** Opens the main page, FundHomeActivity, over whatever is open. */
    public static void startMainPage(Context context) {
        Intent intent = new Intent(context, FundHomeActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TOP closes the activities above
        // an existing FundHomeActivity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, not in onCreateView, so account events reach the fragment even while
        // its view is gone; loadAccount then returns early.
        LormevioFund.getEventBus().register(this);
        // The start task answers through upgradeCallBack on this fragment.
        AppStart.doStartTask(getContext(), this);
    }

    @Override
    public void onDestroy() {
        LormevioFund.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fund_main, container, false);
        mAccountName = (TextView) view.findViewById(R.id.main_account_name);
        mAccountBalance = (TextView) view.findViewById(R.id.main_account_balance);
        view.findViewById(R.id.main_add_account).setOnClickListener(this);
        view.findViewById(R.id.main_branches).setOnClickListener(this);
        // The first load happens only after the text views are found; earlier calls return at the
        // guard in loadAccount.
        loadAccount();
        return view;
    }

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        loadAccount();
    }

    @Override
    public void onFocusChanged(int position) {
        loadAccount();
    }

    /** Shows the default bound account, or asks to add one when there is none. */
    private void loadAccount() {
        // A detached fragment, or one whose view has not been built, skips the request.
        if (getContext() == null || mAccountName == null) {
            return;
        }
        OkhttpUtils.postRequest(getContext(), Config.URL_ACCOUNT_LIST, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // A failed request leaves the texts as they were.
                if (result.getCode() != 1) {
                    return;
                }
                AccountListData.ListEntity account = null;
                try {
                    AccountListData data = new Gson().fromJson(result.getResult().toString(), AccountListData.class);
                    // Each entry with isdefault 1 overwrites the last, so if several are marked,
                    // the last one in the list is shown.
                    for (AccountListData.ListEntity entity : data.getList()) {
                        if (entity.getIsdefault() == 1) {
                            account = entity;
                        }
                    }
                } catch (JsonSyntaxException | NullPointerException e) {
                    // no list: shown as no account
                }
                // No default account, an empty list or a reply that could not be read all show the
                // no-account text and a "--" balance.
                mAccountName.setText(account == null ? getString(R.string.gjj_main_no_account) : account.getCrealname());
                mAccountBalance.setText(account == null ? "--" : account.getCbalance());
            }
        });
    }

    @Override
    public void upgradeCallBack(final UpgradInfo upgradInfo) {
        // A type of 0 or below means no upgrade is due. A fragment without an activity has no
        // window to show a dialog in.
        if (upgradInfo.getmType() <= 0 || getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gjj_upgrade_title)
                .setMessage(upgradInfo.getmContent())
                .setPositiveButton(R.string.gjj_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the upgrade URL to whatever app handles ACTION_VIEW for it,
                        // usually a browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradInfo.getmUpgradeUrl())));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_add_account:
                startActivity(AddAccountActivity.getIntent(getContext()));
                break;
            case R.id.main_branches:
                GjjCityBranchActivity.startActivity(getContext());
                break;
            default:
                break;
        }
    }
}
