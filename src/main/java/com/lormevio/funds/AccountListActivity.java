/*
 * Shows the user's bound accounts in a swipeable list and lets them make one the default, delete
 * one, or go add a new one. Loading posts to the account-list endpoint, parses the JSON into
 * AccountListData, appends one empty entry and hands the result to AccountAdapter. The adapter
 * draws the final position as the add-account row and every earlier position as an account card.
 * Setting a default or deleting posts to its own endpoint; on success the list is updated or
 * reloaded and a ChangeAccountEvent is posted on the app event bus. mAccountData is the list that
 * the adapter, the default switch and the delete path all share.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.data.AccountListData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.SwipeListView;
import com.lormevio.utils.Config;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.FormEncodingBuilder;

public class AccountListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "AccountListActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;
    private SwipeListView mAccountList;
    /**
     * Last successful response, including the appended placeholder entry; while it is null the
     * default switch skips its local update.
     */
    private AccountListData mAccountData;
    private AlertDialog mConfirmDialog;
    /**
     * Pending delete target, kept in fields because the single reused confirm dialog reads them
     * when its confirm button is pressed.
     */
    private volatile String mAccountToDelete;
    private volatile int mAccountTypeToDelete;
    private RefreshLayout mRefresh;
    private AccountAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        initView();
        // initView must run first so that mRefresh is assigned before it is used here.
        mRefresh.autoRefresh();
    }

    @SuppressWarnings("ConstantConditions")
    private void initView() {
	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	toolbar.setTitle(getString(R.string.gjj_account_manage_title));
	setSupportActionBar(toolbar);
	mAccountList = (SwipeListView)findViewById(R.id.account_list);
	// Starts with no data, so getCount is 0 and the list stays empty until loadData succeeds.
	mAdapter = new AccountAdapter(null);
	mAccountList.setFooterAndHeaderCanSwipe(false, false);
	mAccountList.setAdapter(mAdapter);

	mRefresh = (RefreshLayout) findViewById(R.id.refresh_layout);
	mRefresh.setOnRefreshListener(this);
    }

    /**
     * Offline, this only stops the refresh indicator and gives no message; online it posts with no
     * form fields and handles the reply in the callback.
     */
    private void loadData() {
	if (isNetConnected()) {
	    String url = Config.URL_ACCOUNT_LIST;
	    mRefresh.setRefreshing(true);
	    OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {

		@Override
		public void postResult(RequestMsg result) {
		    try {
			// The indicator is cleared before parsing, so it stops even when parsing or the code
			// check throws.
			mRefresh.setRefreshing(false);
			AccountListData data = new Gson().fromJson(result.getResult().toString(),
				AccountListData.class);
			if (DEBUG) {
			    Log.i(TAG, result.toString());
			    Log.i(TAG, result.getResult().toString());
			    Log.i(TAG, data.toString());
			}
			// A null code throws into the catch below, which shows the error toast.
			if (data.getCode().equals("1")) {
			    // Placeholder that makes the adapter's last position the add-account row; for
			    // example, two accounts from the server become a list of three, and position 2 is
			    // drawn as the add row.
			    AccountListData.ListEntity add = new AccountListData.ListEntity();
			    if (data.getList() != null)
				data.getList().add(add);
			    mAccountData = data;
			    mAdapter.resetData(data);

			    // A list of size 1 holds only the placeholder, so the user has no accounts and is
			    // sent to the main page. This also happens after the last account is deleted,
			    // because doDeleteAccount reloads the list.
			    if (data.getList() == null || data.getList().size() == 1) {
				showToast("您当前没有绑定账户~");
				FundMainFragment.startMainPage(AccountListActivity.this);
				finish();
			    }
			} else {
			    if (!TextUtils.isEmpty(data.getDesc())) {
				showToast(data.getDesc());
			    } else {
				showToast(getString(R.string.gjj_friendly_error_toast));
			    }
			}
		    } catch (JsonSyntaxException e) {
			Log.e(TAG, e.toString());
			showToast(getString(R.string.gjj_friendly_error_toast));
		    } catch (Exception e) {
			Log.e(TAG, e.toString());
			showToast(getString(R.string.gjj_friendly_error_toast));
		    }
		}
	    });

	} else {
	    mRefresh.setRefreshing(false);
	}
    }

    public static void startAccountList(Context context) {
	Intent intent = new Intent(context, AccountListActivity.class);
	// NEW_TASK lets callers start this screen from a Context that is not an activity.
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(intent);
    }

    /**
     * The last position is always the add-account row and is never bound to entity data, so the
     * list must carry the placeholder that loadData appends or the last real account is hidden.
     */
    private class AccountAdapter extends BaseAdapter {
	AccountListData mData;

	/**
	 * A null argument leaves mData null, which getCount reports as zero rows.
	 */
	public AccountAdapter(AccountListData data) {
	    if (data != null)
		mData = data;
	}

	public void resetData(AccountListData data) {
	    mData = data;
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    return mData == null || mData.getList() == null ? 0 : mData.getList().size();
	}

	@Override
	public Object getItem(int position) {
	    // Returns the position, not the entity; click handlers look entries up in mData directly.
	    return position;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    ViewHolderAdd holderAdd = null;
	    // No separate view types are declared, so a recycled view may carry either holder, and its
	    // tag type decides whether it can be reused.
	    if (convertView == null) {
		if (position == getCount() - 1) {
		    holderAdd = new ViewHolderAdd();
		    convertView = LayoutInflater.from(AccountListActivity.this).inflate(
			    R.layout.account_list_item_addaccount, parent, false);
		    holderAdd.parent = (RelativeLayout) convertView.findViewById(R.id.gjj_list_parent);
		    holderAdd.title = (TextView) convertView.findViewById(R.id.account_list_title);
		    convertView.setTag(holderAdd);
		} else {
		    holder = new ViewHolder();
		    convertView = LayoutInflater.from(AccountListActivity.this).inflate(
			    R.layout.accout_list_item, parent, false);
		    holder.parent = (RelativeLayout) convertView.findViewById(R.id.gjj_list_parent);
		    holder.userName = (TextView) convertView.findViewById(R.id.account_name);
		    holder.locName = (TextView) convertView.findViewById(R.id.account_locname);
		    holder.balance = (TextView) convertView.findViewById(R.id.account_balance);
		    holder.balanceHint = (TextView) convertView.findViewById(R.id.account_balance_title);
		    holder.accountState = (TextView) convertView.findViewById(R.id.account_state);
		    holder.accountPay = (TextView) convertView.findViewById(R.id.account_cpay);
		    holder.accountWork = (TextView) convertView.findViewById(R.id.account_cworkunit);
		    holder.updatetime = (TextView) convertView.findViewById(R.id.account_updatetime);
		    holder.delete = (TextView) convertView.findViewById(R.id.accout_delete);
			holder.rightDeleteItem = (RelativeLayout)convertView.findViewById(R.id.item_right);
		    holder.divider = convertView.findViewById(R.id.account_divider);
		    holder.dashDivider = (ImageView) convertView.findViewById(R.id.dash_line);
		    convertView.setTag(holder);
		}
	    } else {

		// A recycled view whose tag does not match the needed row kind is discarded and the right
		// layout is inflated fresh.
		if (position == getCount() - 1) {
		    if (convertView.getTag() instanceof ViewHolderAdd) {
			holderAdd = (ViewHolderAdd) convertView.getTag();
		    } else {
			holderAdd = new ViewHolderAdd();
			convertView = LayoutInflater.from(AccountListActivity.this).inflate(
				R.layout.account_list_item_addaccount, parent, false);
			holderAdd.parent = (RelativeLayout) convertView.findViewById(R.id.gjj_list_parent);
			holderAdd.title = (TextView) convertView.findViewById(R.id.account_list_title);
			convertView.setTag(holderAdd);
		    }
		} else {
		    if (convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		    } else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(AccountListActivity.this).inflate(
				R.layout.accout_list_item, parent, false);
			holder.parent = (RelativeLayout) convertView.findViewById(R.id.gjj_list_parent);
			holder.userName = (TextView) convertView.findViewById(R.id.account_name);
			holder.locName = (TextView) convertView.findViewById(R.id.account_locname);
			holder.balance = (TextView) convertView.findViewById(R.id.account_balance);
			holder.balanceHint = (TextView) convertView.findViewById(R.id.account_balance_title);
			holder.accountState = (TextView) convertView.findViewById(R.id.account_state);
			holder.accountPay = (TextView) convertView.findViewById(R.id.account_cpay);
			holder.accountWork = (TextView) convertView.findViewById(R.id.account_cworkunit);
			holder.updatetime = (TextView) convertView.findViewById(R.id.account_updatetime);
			holder.delete = (TextView) convertView.findViewById(R.id.accout_delete);
			holder.rightDeleteItem = (RelativeLayout)convertView.findViewById(R.id.item_right);
			holder.divider = convertView.findViewById(R.id.account_divider);
			holder.dashDivider = (ImageView) convertView.findViewById(R.id.dash_line);
			convertView.setTag(holder);
		    }
		}
	    }

	    if (position != getCount() - 1) {
		final AccountListData.ListEntity entity = mData.getList().get(position);
		holder.userName.setText(entity.getCrealname());
		holder.locName.setText(entity.getCaddressname());
		// Empty amounts show "--"; otherwise the currency suffix is added only if it is missing,
		// so "1200" becomes "1200元" and "1200元" stays as it is.
		holder.balance
			.setText(TextUtils.isEmpty(entity.getCbalance()) ? "--" : (entity.getCbalance()
				.contains("元") ? entity.getCbalance() : (entity.getCbalance() + "元")));
		holder.accountState.setText(getString(R.string.gjj_account_state,
			TextUtils.isEmpty(entity.getCstate()) ? "--" : entity.getCstate()));
		holder.accountPay.setText(getString(R.string.gjj_account_monthpay,
			TextUtils.isEmpty(entity.getCpay()) ? "--" : (entity.getCpay().contains("元") ? entity
				.getCpay() : (entity.getCpay() + "元"))));
		holder.accountWork.setText(getString(R.string.gjj_account_workunit,
			TextUtils.isEmpty(entity.getCworkunitname()) ? "--" : entity.getCworkunitname()));
		holder.updatetime
			.setText("上次更新:"
				+ (TextUtils.isEmpty(entity.getUpdatedate()) ? "--" : entity.getUpdatedate()));
		// isdefault 1 selects the highlighted card. Both branches set every background and color,
		// so a recycled row never keeps the other row's style.
		if (mData.getList().get(position).getIsdefault() == 1) {
		    holder.parent.setBackgroundResource(R.drawable.gjj_account_list_bg);
		    holder.userName.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_white));
		    holder.locName.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_white));
		    holder.balance.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_select_balance));
		    holder.accountState.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_white));
		    holder.accountPay.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_white));
		    holder.accountWork.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_white));
		    holder.updatetime.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_white));
		    holder.balanceHint.setTextColor(ContextCompat
			    .getColor(AccountListActivity.this, R.color.gjj_white));
		    holder.divider.setBackgroundResource(R.color.gjj_white);
		    holder.dashDivider.setImageResource(R.drawable.gjj_account_white_dash);
		} else {
		    holder.parent.setBackgroundResource(R.drawable.gjj_account_list_normalbg);
		    holder.userName.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_username));
		    holder.locName.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_normal));
		    holder.balance.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_balance));
		    holder.accountState.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_normal));
		    holder.accountPay.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_normal));
		    holder.accountWork.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_normal));
		    holder.updatetime.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_normal));
		    holder.balanceHint.setTextColor(ContextCompat.getColor(AccountListActivity.this,
			    R.color.gjj_account_normal));
		    holder.divider.setBackgroundResource(R.color.gjj_divider);
		    holder.dashDivider.setImageResource(R.drawable.gjj_account_gray_dash);
		}

		// The already-default check uses the entity captured at bind time, while the account and
		// businessType are read from mData when the row is clicked.
		holder.parent.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			if (entity.getIsdefault() == 1) {
			    showToast("已经是默认账户!");
			} else {
			    String account = mData.getList().get(position).getCaccount();
			    // A null account stays null, so the empty check in modifyDefaultAccount rejects
			    // it.
			    modifyDefaultAccount(account == null ? null : account.trim(), position,mData.getList().get(position).getBusinessType() );
			}
		    }
		});

		// The delete area passes the current entry's account and type on to the confirm step in
		// deleteAccount.
		holder.rightDeleteItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAccount(mData.getList().get(position).getCaccount(),mData.getList().get(position).getBusinessType());
			}
		});
	    } else {
		holderAdd.title.setText("添加账户");
		holderAdd.parent.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			Intent intent = AddAccountActivity.getIntent(AccountListActivity.this);
			startActivity(intent);
		    }
		});
	    }
	    return convertView;
	}

	class ViewHolder {
	    TextView userName;
	    TextView locName;
	    TextView balance;
	    TextView accountState;
	    TextView accountPay;
	    TextView accountWork;
	    TextView updatetime;
	    TextView delete;
	    TextView balanceHint;
	    View divider;
	    RelativeLayout parent;
		RelativeLayout rightDeleteItem;
	    ImageView dashDivider;
	}

	class ViewHolderAdd {
	    RelativeLayout parent;
	    TextView title;
	}
    }

    /**
     * A blank account is rejected before any network work, and offline the method returns without
     * a message. On success the local list is changed in place rather than reloaded.
     */
    private void modifyDefaultAccount(String account, final int position,final int accountType) {
	if (TextUtils.isEmpty(account)) {
	    showToast("切换账户失败，数据异常！");
	    return;
	}

	if (isNetConnected()) {

	    showDialog();
	    String url = Config.URL_ACCOUNT_SETDEFAULT;
	    FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
	    formEncodingBuilder.add("caccount", account);
		// businessType is sent as its decimal string, for example 2 becomes "2".
		formEncodingBuilder.add("businessType", accountType+"");
	    OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {

		@Override
		public void postResult(RequestMsg result) {
		    dismissDialog();
		    if (result.getCode() == 1) {
			showToast("设置默认账户成功!");
			// The size check keeps position in range if mAccountData changed between the click and
			// the reply.
			if (mAccountData != null && mAccountData.getList() != null
				&& mAccountData.getList().size() > position) {
			    mAccountData.getList().get(position).setIsdefault(1);
			    // Every other non-null entry, the placeholder included, is cleared, so exactly one
			    // entry ends with isdefault 1.
			    for (int i = 0; i < mAccountData.getList().size(); i++) {
				if ((i != position) && mAccountData.getList().get(i) != null)
				    mAccountData.getList().get(i).setIsdefault(0);
			    }
			    mAdapter.resetData(mAccountData);
			    // Posted so that subscribers on the app event bus are told the default account
			    // changed.
			    LormevioFund.getEventBus().post(new ChangeAccountEvent());
			}
		    } else {
			if (TextUtils.isEmpty(result.getDesc())) {
			    showToast(getString(R.string.gjj_friendly_error_toast));
			} else {
			    showToast(result.getDesc());
			}
		    }
		}
	    });
	}
    }

    @Override
    public void onRefresh() {

	// loadData sets this again when online and clears it when offline.
	mRefresh.setRefreshing(true);
	loadData();
    }

    /**
     * Only records the target and opens the confirm dialog; the request itself is sent by
     * doDeleteAccount on confirm. Offline it returns silently.
     */
    private void deleteAccount(String caccount, final int accountType) {
	if (isNetConnected()) {
	    if (TextUtils.isEmpty(caccount)) {
		showToast("账户为空!");
	    } else {
		mAccountToDelete = caccount;
		mAccountTypeToDelete = accountType;
		if (DEBUG)
		    Log.d(TAG, "删除账户:" + caccount);
		// The dialog is built once and reused. Its confirm listener reads the pending fields at
		// click time, so it deletes the account chosen most recently.
		if (mConfirmDialog == null) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(
			    R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				    doDeleteAccount(mAccountToDelete, mAccountTypeToDelete);
				}
			    });
		    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    mConfirmDialog.cancel();
			}
		    });
		    builder.setCancelable(true);
		    mConfirmDialog = builder.create();
		}
		// Title and message are set again on every show because the dialog instance is shared.
		mConfirmDialog.setTitle(getString(R.string.gjj_hint));
		mConfirmDialog.setMessage(getString(R.string.gjj_delete_confirm));
		mConfirmDialog.show();
	    }
	}
    }

    /**
     * Reached only from the confirm button, after deleteAccount checked connectivity when the
     * dialog opened. A failed reply shows the server's desc, or the generic error toast when desc
     * is empty.
     */
    private void doDeleteAccount(String caccount, final int accountType) {

	String url = Config.URL_ACCOUNT_DELETE;

	FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
	formEncodingBuilder.add("caccount", caccount);
	formEncodingBuilder.add("businessType", accountType+"");
	showDialog();
	OkhttpUtils.postRequest(AccountListActivity.this, url, formEncodingBuilder, new CyHttpInterface() {

	    @Override
	    public void postResult(RequestMsg result) {
		dismissDialog();
		if (result.getCode() == 1) {
		    showToast(getString(R.string.gjj_delete_success));
		    // Resetting with the old data and reattaching the adapter rebuilds the row views.
		    // loadData then fetches the list without the deleted account and closes the screen if
		    // none remain.
		    mAdapter.resetData(mAccountData);
		    mAccountList.removeAllViewsInLayout();
		    mAccountList.setAdapter(mAdapter);
		    loadData();
		    LormevioFund.getEventBus().post(new ChangeAccountEvent());
		} else {
		    if (TextUtils.isEmpty(result.getDesc())) {
			showToast(getString(R.string.gjj_friendly_error_toast));
		    } else {
			showToast(result.getDesc());
		    }
		}

	    }
	});

    }
}
