/*
 * Stand-in for the WeChat SDK (the IWXAPI behind com.tencent.mm.sdk.openapi.WXAPIFactory), which is
 * not rebuilt here. It plays the WeChat app for the one WeChat identity of this device: its openid is
 * written once into the app's SharedPreferences ("standin_wechat_account") and read from there
 * afterwards. sendReq(SendAuth.Req) answers at once as an approved authorisation: it starts
 * <package>.wxapi.WXEntryActivity with the answer in the Intent, and handleIntent() there hands
 * a SendAuth.Resp (ERR_OK, code "standin-code-" + openid, the request's state) to the handler.
 * The app then exchanges that code at MyConstantsbase.WXTOKEN (the stand-in server). No network here.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

class WXApiImplV10 implements IWXAPI {

	private static final String PREFS = "standin_wechat_account";
	private static final String EXTRA_ERRCODE = "standin_wx_errcode";
	private static final String EXTRA_CODE = "standin_wx_code";
	private static final String EXTRA_STATE = "standin_wx_state";

	/** Cleared by reflection in Login.clear(). */
	private static Object activityCb;

	private Context context;

	WXApiImplV10(Context context) {
		this.context = context;
	}

	private String openid() {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("openid")) {
			sp.edit().putString("openid", "standin-wx-openid-0001").commit();
		}
		return sp.getString("openid", "");
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof SendAuth.Req)) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
		intent.putExtra(EXTRA_CODE, "standin-code-" + openid());
		intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
			return false;
		}
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
		resp.code = intent.getStringExtra(EXTRA_CODE);
		resp.state = intent.getStringExtra(EXTRA_STATE);
		handler.onResp(resp);
		return true;
	}
}
