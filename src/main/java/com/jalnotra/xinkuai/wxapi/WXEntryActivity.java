/*
 * Receives the result of an SDK authorization request, exchanges the returned code for an access
 * token over HTTP, and sends the user on with the resulting openid. The SDK passes each result to
 * onResp through handleIntent, which runs on creation and again on every new intent. Only a
 * successful SendAuth response calls getAccessToken. Its asynchronous handler shows a loading
 * dialog, parses the JSON into AccessToken, and starts AccountSafety when already logged in or
 * Login otherwise, passing the openid as connectid and "wx" as from.
 */
package com.jalnotra.xinkuai.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.AccessToken;
import com.jalnotra.mine.setting.AccountSafety;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	 private IWXAPI api;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery, because the activity may be
		// reused rather than recreated when a new result arrives.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {		
	}

	@Override
	public void onResp(BaseResp resp) {	
		// Every outcome except ERR_OK closes the activity at once with a toast; ERR_OK keeps it
		// open while the token request runs.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			UtilTools.showToast("授权被拒绝", WXEntryActivity.this);
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// Only auth responses carry a code; other successful responses fall through with
			// nothing done.
			if(resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				String code = authResp.code;//获取code之后再请求access_token
				getAccessToken(code);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			UtilTools.showToast("用户取消授权", WXEntryActivity.this);
			this.finish();
			break;
		default:
			UtilTools.showToast("授权失败", WXEntryActivity.this);
			this.finish();
			break;
		} 		
		
	}
	
	private void getAccessToken(String code) {
		RequestParams map = new RequestParams();
		map.put("appid", "YOUR_WX_APP_ID");
		map.put("secret", "YOUR_WX_APP_SECRET");
		map.put("code", code);
		map.put("grant_type", "authorization_code");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		// onStart shows the loading dialog that both onSuccess and onFailure dismiss.
		client.post(MyConstantsbase.WXTOKEN, map, new AsyncHttpResponseHandler() {			
			@Override
			public void onStart() {
				super.onStart();
				UtilTools.createLoadingDialog(WXEntryActivity.this, 1);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try{
					Intent intent=new Intent();
					UtilTools.cancelDialog();
					Gson gson=new Gson();
					AccessToken result = gson.fromJson(new String(response,"UTF-8"), new TypeToken<AccessToken>(){}.getType());
					// An empty or "0" errcode counts as success; any other value shows errmsg and
					// leaves the activity open.
					if(result.getErrcode().equals("") || result.getErrcode().equals("0")){
						// Both branches pass the same two extras and differ only in the target
						// activity.
						if(AppConfig.getInstance().getlogined(WXEntryActivity.this)){
							intent.setClass(WXEntryActivity.this, AccountSafety.class);
							intent.putExtra("connectid", result.getOpenid());
							intent.putExtra("from", "wx");
							WXEntryActivity.this.startActivity(intent);
							WXEntryActivity.this.finish();
						}else{
							intent.setClass(WXEntryActivity.this, Login.class);
							intent.putExtra("connectid", result.getOpenid());
							intent.putExtra("from", "wx");
							WXEntryActivity.this.startActivity(intent);
							WXEntryActivity.this.finish();
						}
					}else{
						UtilTools.showToast(result.getErrmsg(), WXEntryActivity.this);
					}
						
				}catch (Exception e) {
					e.printStackTrace();
					UtilTools.showToast("授权失败", WXEntryActivity.this);
					WXEntryActivity.this.finish();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UtilTools.cancelDialog();
				UtilTools.showToast("请检查您的网络连接", WXEntryActivity.this);
			}
		});
	}
}
