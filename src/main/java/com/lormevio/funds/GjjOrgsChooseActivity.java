/*
 * Loads the orgs that the fund server supports into a plain list and returns the tapped one to the
 * caller. The caller starts this screen for a result with the Intent from startChoseActivity, and
 * then reads the picked SupportOrgs.ListEntity from the "entity" extra under RESULT_OK.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportOrgs;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;

/**
 * Lists the orgs that the fund server supports; the tapped one goes back as the extra "entity".
 */
public class GjjOrgsChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<SupportOrgs.ListEntity> mAdapter;

    /**
     * Only builds the Intent; the caller must start it, for a result, to receive the pick.
     */
    public static Intent startChoseActivity(Context context) {
        return new Intent(context, GjjOrgsChooseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgs_choose);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_orgs_choose_title));
        setSupportActionBar(toolbar);
        ListView list = (ListView) findViewById(R.id.orgs_list);
        // simple_list_item_1 shows each entry's toString, which is its org name.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // Without a network the toast is shown and the list stays empty.
        if (isNetConnected()) {
            showDialog();
            OkhttpUtils.postRequest(this, Config.URL_SUPPORT_ORGS, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    if (result.getCode() != 1) {
                        // Shows the server's desc, or the friendly error when it is empty.
                        showToast(result.getDesc());
                        return;
                    }
                    try {
                        // A reply without "list" gives a null collection, and the
                        // NullPointerException it causes is caught below, like unreadable JSON.
                        mAdapter.addAll(new Gson().fromJson(result.getResult().toString(), SupportOrgs.class).getList());
                    } catch (JsonSyntaxException | NullPointerException e) {
                        // null makes showToast fall back to the friendly error string.
                        showToast(null);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListEntity is Serializable, which lets it ride in the result Intent.
        setResult(RESULT_OK, new Intent().putExtra("entity", mAdapter.getItem(position)));
        finish();
    }
}
