/*
 * Lists the saved accounts from OperateDB with an add-account footer and logs in as the account
 * tapped. The edit label toggles the adapter's delete mode, and isEdit mirrors that mode so the
 * label reads 编辑 or 完成. Adding an account opens Login for a result; on return the list is reloaded
 * and edit mode is reset. The adapter receives the whole root view and is told when the activity
 * is destroyed.
 */
package com.jalnotra.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.adapter.SwitchAccountAdapter;
import com.jalnotra.bean.Account;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.R;

import java.util.List;

public class SwitchAccount extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private Context context;

	private View wholeView;
	private View footerView;

	private TextView edit;
	private LinearLayout back;
	private LinearLayout footer;
	private ListView listView;
	private List<Account> list;
	private SwitchAccountAdapter adapter;
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Inflating the root here yields a View that is both set as the content and passed to the
        // adapter.
        LayoutInflater inflater=LayoutInflater.from(this);
        wholeView=inflater.inflate(R.layout.activity_setting_switchaccount, null);
		setContentView(wholeView);
		footerView=inflater.inflate(R.layout.footer_listview_account, null);
		context = this;
		initView();
	}

	private void initView() {
		edit = (TextView) findViewById(R.id.setting_switchaccount_edit);
		edit.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.setting_switchaccount_back);
		back.setOnClickListener(this);
		// The add row lives in the separately inflated footer, so its id is looked up there and
		// not in the activity's content.
		footer = (LinearLayout) footerView.findViewById(R.id.setting_switchaccount_add);
		footer.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.setting_switchaccount_list);
		// The footer is added before setAdapter, an order that older ListView versions require.
		listView.addFooterView(footerView);
		
		list = OperateDB.getAllAccount();
		adapter = new SwitchAccountAdapter(list, context,wholeView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_switchaccount_back:
			SwitchAccount.this.finish();
			break;
		case R.id.setting_switchaccount_edit:
			if (isEdit) {
				adapter.setDelete(false);
				isEdit = false;
				edit.setText("编辑");
			} else {
				adapter.setDelete(true);
				isEdit = true;
				edit.setText("完成");
			}
			break;
		case R.id.setting_switchaccount_add:
			Intent intent = new Intent(context, Login.class);
			startActivityForResult(intent, MyConstantsbase.ACCOUNT_SUCESS_STATE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads whenever Login returns for this request code, whatever the result code.
		// Edit mode is switched off to match the fresh list.
		if (MyConstantsbase.ACCOUNT_SUCESS_STATE == requestCode) {
			list = OperateDB.getAllAccount();//更新切换帐号列表
			adapter.setList(list);
			adapter.setDelete(false);
			isEdit = false;
			edit.setText("编辑");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's current list is read so that positions match what is on screen, including
		// after setList in onActivityResult.
		list = adapter.getList();
		// A stored non-empty password means a login with username and password. Otherwise the
		// account's connect id and from value are saved in AppConfig, and login is called with
		// null credentials.
		if (list.get(position).getPassword() != null && !list.get(position).getPassword().equals("")) {
			String usernameStr = list.get(position).getUsername();
			String passwordStr = list.get(position).getPassword();
			UtilTools.login(usernameStr, passwordStr, context);
		} else {
			AppConfig.getInstance().setConnectid(list.get(position).getConnectid(), context);
			AppConfig.getInstance().setFromLogin(list.get(position).getFrom(), context);
			UtilTools.login(null, null, context);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}
}
