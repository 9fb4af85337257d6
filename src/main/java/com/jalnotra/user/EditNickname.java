/*
 * Lets the user change the nickname. The field starts with the nickname from the in-memory user
 * info, and each edit decides whether saving is allowed and recolours the save button. Saving
 * hides the keyboard and checks the trimmed text for length and format. It then posts the text
 * with the session id and a signature. A success reply updates the in-memory nickname, returns
 * result code 4 with the new name and closes the screen.
 */
package com.jalnotra.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.ClearEditText;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**编辑昵称
 */
public class EditNickname extends BaseActivity implements View.OnClickListener, TextWatcher{
	
	private Button save;
	private LinearLayout back;
	private Context context;
	private ClearEditText edit;
	private String nickname;// 昵称
	/**
	 * True only while the trimmed text is non-empty and differs from the current nickname; only
	 * onTextChanged sets it, so it stays false if the user saves without editing.
	 */
	private boolean isSave=false;
	private InputMethodManager imm;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editnick);
		context=this;
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);		
		initView();
	}
	
	private void initView(){
		back=(LinearLayout)findViewById(R.id.editnick_back);
		back.setOnClickListener(this);
		save=(Button)findViewById(R.id.editnick_save);
		save.setOnClickListener(this);
		edit=(ClearEditText)findViewById(R.id.editnick_text);
		// The text is set before the listener is added, so this initial value does not go through
		// onTextChanged.
		edit.setText(MyApplication.getInstance().getUserinfo().getNickname());
		edit.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.editnick_back:
			finish();
			break;
		case R.id.editnick_save:
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			nickname = edit.getText().toString().trim();
			// Only the lower bound of 4 trimmed characters is checked here; the rest of the format
			// goes through isNick below.
			if(nickname.length()<4){
				UtilTools.showToast("请输入4-20个字符，可由中英文、数字、“-”、“_”组成",
						context);
				edit.setShakeAnimation();
				break;
			}
			// An unchanged nickname fails through isSave and gets the same format-error message as
			// a malformed one.
			if(!UtilTools.isNick(nickname)||!isSave){
				UtilTools.showToast("昵称格式错误，请重新输入",
						context);
				break;
			}
			saveNickname();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 修改数据
	 */
	private void saveNickname() {
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("op", 1);
		map.put("keyword", nickname);
		// Only keyword is signed; sessionid and op are posted outside the signature.
		map.put("sign", UtilTools.md5("keyword="+nickname+"APP_SECRET_PLACEHOLDER"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.EDITNICK, map,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						try {
							Gson gson = new Gson();
							ResultNoData result = gson.fromJson(
									new String(bytes, "UTF-8"),
									new TypeToken<ResultNoData>() {
									}.getType());
							if (result.getRet() == 0) {
								UtilTools.showToast("修改昵称成功", context);
								// The user info is updated before finish, so the caller sees the
								// new name as soon as it resumes.
								MyApplication.getInstance().getUserinfo().setNickname(nickname,context);
								Intent intent = new Intent();													
								intent.putExtra("flag", true);
								intent.putExtra("nickname", nickname);
								// The caller receives result code 4 with flag=true and the new
								// nickname as extras.
								setResult(4, intent);
								finish();							

							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						try {
							// Timeouts and HTTP errors both end here with one fixed message, and
							// the screen stays open.
							UtilTools.showToast("网速较慢，请稍候重试", context);
						} catch (Exception e1) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The comparison uses the trimmed text, so adding only spaces to the current nickname does
		// not enable saving.
		String nickName = edit.getText().toString().trim();
		if ((!nickName.equals("")) && (!nickName.equals(MyApplication.getInstance().getUserinfo().getNickname()))) {
			isSave=true;
			save.setBackgroundResource(R.drawable.selector_button_ff632f_cccccc);
		} else {
			isSave=false;
			save.setBackgroundResource(R.drawable.selector_login);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
