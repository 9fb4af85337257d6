/*
 * Lets the user post a comment or a reply. onCreate reads commentid, from, title and url from the
 * launching intent, and the submit button sends them with the trimmed text. A from value of
 * "comment" marks a reply and adds the intent's id, and a logged-in user's session id is added as
 * well. On a zero ret the activity returns result code 1 and closes.
 */
package com.jalnotra.game.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class GameCommentClass extends BaseActivity implements View.OnClickListener{
	private Context context;
	/**
	 * Kept so addComment can read the reply id from the same intent later.
	 */
	private Intent intent;
	
	private LinearLayout back;
	private Button add;                 //发表
	private EditText edit;	            //内容
	
	String title;
	String url;
	String commentid;
	String from;
	String id;
	
	/**
	 * Set in addComment to 回复 for a reply or 发布 otherwise, and put in front of each result toast.
	 */
	private String msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcomment);
		context = this;
		initView();
		initData();
	}
	private void initView() {
		add = (Button) findViewById(R.id.addcomment_add);
		add.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.addcomment_back);
		back.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.addcomment_edit);
	}
	private void initData() {
		intent = getIntent();
		commentid = intent.getStringExtra("commentid");
		from = intent.getStringExtra("from");
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
	}
	private void addComment(){
		RequestParams map = new RequestParams();
		map.put("commentid", commentid);
		map.put("title", title);
		map.put("url", url);
		map.put("content", edit.getText().toString().trim());
		// from must be present in the intent, because equals is called on it here.
		if(from.equals("comment")){
			//回复
			id = intent.getStringExtra("id");
			map.put("id",id);
			msg = "回复";
		}else{
			msg = "发布";
		}
		// Guests post without a session id; only a logged-in user's request carries one.
		if(AppConfig.getInstance().getlogined(context)){
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.ADDCOMMENT, map, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// Disabled while the request runs so repeated taps do not post twice; both answer
				// handlers enable it again.
				add.setClickable(false);
				UtilTools.createLoadingDialog(context, 8);
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					UtilTools.cancelDialog();
					add.setClickable(true);
					Gson gson = new Gson();
					TypeToken<ResultNoData> typeToken = new TypeToken<ResultNoData>(){};
					ResultNoData result = gson.fromJson(new String(body,"UTF-8"), typeToken.getType());
					
					if(result.getRet() == 0){
						// Result code 1 tells the calling activity, through onActivityResult, that
						// a comment was added.
						setResult(1);
						UtilTools.showToast(msg+"评论成功~", context);
						finish();
					}else{
						// A non-zero ret keeps the screen open with the typed text still in place,
						// so the user can send it again.
						UtilTools.showToast(msg+"评论失败！", context);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				add.setClickable(true);
				UtilTools.cancelDialog();
				UtilTools.showToast(msg+"评论失败！请检查您的网络连接~", context);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The keyboard is closed before either button is handled.
		UtilTools.closeKeybord(edit, context);
		switch (v.getId()) {
		case R.id.addcomment_back:
			finish();
			break;
		case R.id.addcomment_add:
			// Fewer than five characters, counted before trimming, stops the post with a toast.
			if(edit.getText().length() < 5){
				UtilTools.showToast("字符长度不能小于五个~", context);
				return ;
			}else{
				addComment();
			}
			break;
		}
	}
	
}
