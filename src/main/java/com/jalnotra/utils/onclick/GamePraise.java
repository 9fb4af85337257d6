/*
 * Click handler for liking a game comment. Each click first checks the local database for whether
 * the current user already liked this id; the user is the session id, or the literal "null" when
 * logged out. If no like is found, it posts id and commentid to the praise endpoint. On success it
 * shows the new count and records the like locally, so later clicks are refused with a toast.
 */
package com.jalnotra.utils.onclick;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.PraiseResult;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class GamePraise implements View.OnClickListener {
	private Context context;
	private String id;
	private String commentid;
	private TextView praise;
	/**
	 * 0 means no like is recorded. The field is reloaded from the database on every click, so the
	 * value set after a successful request does not decide the next click.
	 */
	private int praiseType;

	public GamePraise(String id, String commentid, TextView praise,
			Context context) {
		super();
		this.id = id;
		this.commentid = commentid;
		this.praise = praise;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		initPraiseState();
		if (praiseType == 0) {
			praiseGameComment();
		} else {
			UtilTools.showToast("您已经赞过了~", context);
		}
	}

	// 初始化点赞状态，判断是否已经赞过
	private void initPraiseState() {
		String userid;
		if (AppConfig.getInstance().getlogined(context)) {
			userid = AppConfig.getInstance().getSessionid(context);
		} else {
			// All logged-out users share the single key "null", so one logged-out like blocks
			// further logged-out likes of the same id.
			userid = "null";
		}
		praiseType = OperateDB.dingFromDB(userid, id);
	}

	// 评论点赞
	private void praiseGameComment() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("commentid", commentid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.GAMEPRAISE, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The text view stays unclickable while the request is in flight. It is
						// made clickable again in both the success and failure callbacks.
						praise.setClickable(false);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							praise.setClickable(true);
							Gson gson = new Gson();
							PraiseResult result = gson.fromJson(new String(responseBody, "UTF-8"),
									new TypeToken<PraiseResult>() {
									}.getType());
							// A ret of 0 means success. Any other value shows the server's message
							// and records nothing locally.
							if (result.getRet() == 0) {
								praiseType = 1;
								UtilTools.showToast("点赞成功~", context);
								praise.setText(result.getData().getSupport());
								if (AppConfig.getInstance()
										.getlogined(context)) {
									OperateDB
											.add_dingFromDB(
													AppConfig
															.getInstance()
															.getSessionid(
																	context),
													id);
								} else {
									OperateDB.add_dingFromDB("null", id);
								}
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						try {
							praise.setClickable(true);
							// On failure, only a toast is shown and no like is recorded, so the
							// user can tap again.
							UtilTools.showToast("网速较慢，请稍候重试", context);
						} catch (Exception e) {
							error.printStackTrace();
						}
					}
				});
	}

}
