/*
 * Builds the payment page as a single centered TextView that shows the payment tab's title; no
 * layout file is inflated.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The payment page: its title.
 */
public class PaymentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The TextView is the page's whole view, so it fills the pager's page.
        TextView title = new TextView(getContext());
        title.setText(R.string.gjj_tab_payment);
        title.setGravity(Gravity.CENTER);
        return title;
    }
}
