/*
 * Shows the "mine" page with two entries: the bound-account list and the customer-service chat.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The "mine" page: the bound accounts and the customer-service chat.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        view.findViewById(R.id.user_accounts).setOnClickListener(this);
        view.findViewById(R.id.user_message).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only two views get this listener, so any other id here is user_message and opens the
        // chat.
        if (v.getId() == R.id.user_accounts) {
            AccountListActivity.startAccountList(getContext());
        } else {
            startActivity(new Intent(getContext(), MessageTalkActivity.class));
        }
    }
}
