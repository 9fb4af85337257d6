/*
 * Collects user feedback. A radio group picks a numeric type, a text box holds the content, and
 * the optional contact must pass an email, mobile-number or QQ check when it is filled. onClick
 * validates the input and calls submitFeedback, which posts the data with the session id and a
 * signature and keeps the submit button unclickable until a reply or a failure arrives. A ret of 0
 * clears the form and checks the third radio button; other replies show a toast.
 */
package com.jalnotra.mine.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class SuggestFeedback extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private LinearLayout back;
	private Context context;

	//排版适配
	private LinearLayout.LayoutParams linearParams;
	private int width;
	private RadioButton rb11,rb12,rb13,rb21,rb22,rb23;
	/**
	 * initRadioGroupView fills these slots from ids, index for index. Afterwards only the array
	 * slots are used, for sizing and for the reset after a successful submit.
	 */
	private RadioButton[] rb={rb11,rb12,rb13,rb21,rb22,rb23};
	private int[] ids={R.id.kf_rb_1,R.id.kf_rb_2,R.id.kf_rb_3,R.id.kf_rb_4,R.id.kf_rb_5,R.id.kf_rb_6};
	private RadioGroup rgs;
	private EditText et;
	private EditText contact;
	private Button submit;

	/**
	 * The feedback type is the one-based position of the checked button among the radio group's
	 * children. It stays 3 until the user picks another button.
	 */
	private int type=3;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_suggest);
		context = this;
		initRadioGroupView();
		initView();
	}
	
	//排版适配
	private void initRadioGroupView() {
		// Each button gets a third of the screen width less 126. For example, a width of 1080
		// gives (1080-126)/3 = 318, and the integer division drops any remainder.
		width=(UtilTools.getScreenWidth(context)-126)/3;
		for(int i=0;i<rb.length;i++){
			rb[i]=(RadioButton) findViewById(ids[i]);
			linearParams=(LinearLayout.LayoutParams)rb[i].getLayoutParams();
			linearParams.width=width;
			rb[i].setLayoutParams(linearParams);
		}
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.setting_suggestfeedback_back);
		back.setOnClickListener(this);
		rgs= (RadioGroup) findViewById(R.id.kf_radio_group);
		rgs.setOnCheckedChangeListener(this);
		et=(EditText) findViewById(R.id.kf_content);
		contact=(EditText) findViewById(R.id.kf_contact);
		submit=(Button) findViewById(R.id.kf_btn_submit);
		submit.setOnClickListener(this);
	}

	private void submitFeedback(){
		// The content is sent untrimmed while the contact is trimmed. An empty contact is left out
		// of the request.
		content = et.getText().toString();//内容
        String contactStr=contact.getText().toString().trim();//联系方式

		RequestParams map = new RequestParams();
		map.put("from", 1);//来自客户端
		map.put("content", content);//反馈内容
		map.put("type", type);//反馈的类型
		if (contactStr.length()>0) {
			map.put("contact", contactStr);//可选（手机QQ或邮箱）
		}
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		// The signature covers only content and type, hashed as "content=<text>&type=<n>" plus a
		// fixed suffix. contact, from and the session id are not signed.
		map.put("sign", UtilTools.md5("content="+content+"&type="+type+"SIGN_KEY_PLACEHOLDER"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.FEEDBACK, map, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The button cannot be clicked while the request is in flight. onSuccess and
				// onFailure both make it clickable again.
				submit.setClickable(false);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				submit.setClickable(true);
				try {
					System.out.println(new String(response, "UTF-8"));
					Gson gson=new Gson();
					ResultNoData result = gson.fromJson(new String(response, "UTF-8"), new TypeToken<ResultNoData>() {}.getType());
					if (result.getRet() == 0) {
						UtilTools.showToast("提交成功~", context);
						et.setText("");//内容
						contact.setText("");//联系方式
						// Checking rb[2] also fires onCheckedChanged, which recomputes type from
						// that button's position.
						rb[2].setChecked(true);
					} else if(result.getRet() == 1037){
						UtilTools.showToast("请登录后重试~", context);
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
				} catch (Exception e) {
					// A parse error is only logged, and no toast is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				submit.setClickable(true);
				UtilTools.showToast("请检查您的网络连接是否正常~", context);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_suggestfeedback_back:
			SuggestFeedback.this.finish();
			break;
		case R.id.kf_btn_submit:
			// The content only has to be non-empty, so whitespace alone passes. The contact is
			// validated only when something was typed, and it is trimmed before the check.
			if(et.getText().length()>0){
				if(contact.getText().length()>0){
					String contactStr=contact.getText().toString().trim();
					if(UtilTools.isEmail(contactStr)||UtilTools.isMobileNO(contactStr)||UtilTools.isQQ(contactStr)){
						submitFeedback();
					}else{
						UtilTools.showToast("请输入正确的联系方式！" , context);
					}
				}else{
					submitFeedback();
				}
			}else{
				UtilTools.showToast("反馈内容不能为空！" , context);
			}			
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Scans the group's direct children. If none of them has checkedId, type keeps its
		// previous value.
		for(int i=0;i<rgs.getChildCount();i++){
			int radioButtonId = rgs.getChildAt(i).getId();  
			if(radioButtonId ==checkedId){
				type=i+1;
			}
		}
	}

}
