/*
 * Shows the signed-in user's list of receiving addresses. onCreate builds the views and then posts
 * the session id to the address list endpoint, and the JSON reply fills the list. A loading
 * overlay covers the screen until a successful reply hides it. On a network failure the overlay
 * swaps its loading view for a retry view, and the retry button restores the loading view and
 * sends the request again. A reply with no data shows a separate placeholder view instead of the
 * list, and the add button opens the address editor in add mode and closes this screen.
 */
package com.jalnotra.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.AddressListAdapter;
import com.jalnotra.bean.AddressList;
import com.jalnotra.bean.AddressListResult;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class Address extends BaseActivity implements View.OnClickListener {

	private Button addBtn;
	private Context context; // 上下文
	private RelativeLayout show;
	private LinearLayout loadingLayout;
	private LinearLayout loadingBeginLayout;
	private LinearLayout loadingAgainLayout;
	private Button loadingAgainBtn;
	private LinearLayout back;
	

	private ListView lv;
	private AddressListAdapter addressAdapter;
	/**
	 * Created once with the field and handed to the adapter in initView; each successful load
	 * clears and refills it in place rather than assigning a new list.
	 */
	private List<AddressList> addressList = new ArrayList<AddressList>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		context = this;
		initView();
		// initView must run first, because initData's callbacks use the adapter, list view and
		// loading layouts that it looks up.
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.address_back);
		addBtn=(Button)findViewById(R.id.address_btn_add);
		lv = (ListView) findViewById(R.id.address_list);
		show = (RelativeLayout) findViewById(R.id.show);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
		addressAdapter = new AddressListAdapter(addressList, context, lv, show);
		lv.setAdapter(addressAdapter);
		addressAdapter.notifyDataSetChanged();
		addBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		loadingAgainBtn.setOnClickListener(this);
	}
	
	/**
	 * 请求网络数据
	 */
	private void initData() {
		RequestParams map = new RequestParams();
		// The session id from AppConfig is the only parameter, and no sign is added to this
		// request.
		map.put("sessionid",AppConfig.getInstance().getSessionid(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.ADDRESSLIST, map,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						try {
							System.out.println(new String(bytes, "UTF-8"));
							Gson gson = new Gson();
							AddressListResult result = gson.fromJson(
									new String(bytes, "UTF-8"),
									new TypeToken<AddressListResult>() {
									}.getType());
							// A ret of 0 means success; any other value only shows the server's
							// msg as a toast.
							if (result.getRet() == 0) {
								loadingLayout.setVisibility(View.GONE);
								// Clearing before the null check means a reload that returns no
								// data also empties the list that sits behind the placeholder.
								addressList.clear();
								if (result.getData() == null)	{
									show.setVisibility(View.VISIBLE);	
									lv.setVisibility(View.GONE);
								}
								else {
									show.setVisibility(View.GONE);	
									lv.setVisibility(View.VISIBLE);									
									addressList.addAll(result.getData());																	
									addressAdapter.notifyDataSetChanged();
								}

							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							// A body that Gson cannot turn into a result, including one that
							// yields null, ends here with only a stack trace, and the views are
							// left as they were.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// The outer loadingLayout stays visible; only its inner loading view is
						// swapped for the retry view.
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);

					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.address_back:
			finish();
			break;
		//添加收货地址
		case R.id.address_btn_add:
        	Intent intent=new Intent(Address.this,AddAddress.class);
        	intent.putExtra("flag", "add");
        	startActivity(intent);
        	// This screen is finished once the editor starts, so leaving the editor does not
        	// return to this instance.
        	finish();
			break;
		case R.id.loading_again_btn:
			// Reverses the state that onFailure set, so the overlay shows the loading view again
			// while the request is repeated.
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			initData();
			break;
			
		}
	}
	
}
