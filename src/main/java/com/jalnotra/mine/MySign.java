/*
 * Shows the user's seven-day sign-in streak and gold balance and lets them sign in once per day.
 * initView reads the streak count, last sign-in date, gold, mobile number and reminder setting
 * from AppConfig, then paints the seven circles through setSignCircleWhite. doSign posts the
 * sign-in; on success it writes the new count, date and gold back to AppConfig and MyApplication's
 * userinfo, repaints, and returns the gold to the calling activity. The sign button compares the
 * stored date with today's yyyy-MM-dd string before calling doSign.
 */
package com.jalnotra.mine;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.SignResult;
import com.jalnotra.user.BindMobile;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.DateUtils;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class MySign extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private LinearLayout back;
	private Context context;
	private RelativeLayout bind; // 绑定手机号
	/**
	 * Number of consecutive days signed in, read from AppConfig and replaced by the server's count
	 * after signing; setSignCircleWhite fills that many circles, so it must stay within 0 to 7.
	 */
	private int day;
	private LinearLayout signCircle; //签到的按钮
	private TextView goldRule;//拿金币规则
	private TextView receiveDetail;//拿金币明细
	private TextView circleGold;//明天能够拿到的金币
	private TextView myGold;//自己的金币余额
    private TextView circleText;

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;
    private ImageView image6;
    private ImageView image7;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView text5;
    private TextView text6;
    private TextView text7;
    private TextView dayText1;
    private TextView dayText2;
    private TextView dayText3;
    private TextView dayText4;
    private TextView dayText5;
    private TextView dayText6;
    private TextView dayText7;
    /**
     * These arrays start out holding nulls because the named fields are unset when they are built;
     * initView stores each looked-up view in the array slot, and the named fields stay null.
     */
    private ImageView[] image = {image1,image2,image3,image4,image5,image6,image7};
    private TextView[] text = {text1,text2,text3,text4,text5,text6,text7};
    private TextView[] dayText = {dayText1,dayText2,dayText3,dayText4,dayText5,dayText6,dayText7};
	private TextView bindSuccess;
    /**
     * Parallel id arrays: index i is day i+1, for the circle image, the gold text and the day
     * label.
     */
    private int[] imgId = {R.id.sign_image1,R.id.sign_image2,R.id.sign_image3,R.id.sign_image4,R.id.sign_image5,R.id.sign_image6,R.id.sign_image7};
	private int[] txtId = {R.id.sign_gold_text1,R.id.sign_gold_text2,R.id.sign_gold_text3,R.id.sign_gold_text4,R.id.sign_gold_text5,R.id.sign_gold_text6,R.id.sign_gold_text7};
	private int[] dayId = {R.id.sign_day_text1,R.id.sign_day_text2,R.id.sign_day_text3,R.id.sign_day_text4,R.id.sign_day_text5,R.id.sign_day_text6,R.id.sign_day_text7};
    private List<ImageView> img = new ArrayList<ImageView>();
    private List<TextView> txt = new ArrayList<TextView>();
    private List<TextView> dayT = new ArrayList<TextView>();
    private ColorStateList gray = ColorStateList.valueOf(0xff999999);
    private ColorStateList white = ColorStateList.valueOf(0xffffffff);
    private ColorStateList gold  = ColorStateList.valueOf(0xfffff000);
    private ColorStateList normal = ColorStateList.valueOf(0xff661616);
    private int num;
    private int allGold;
	private CheckBox openSign;//是否打开签到提醒
	/**
	 * Shared by the click handlers: the gold rule and record taps replace it, while the bind tap
	 * only changes its target class, so an extra set by an earlier record launch stays on it.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sign);
		context = this;
		initView();
	}

    private void initView() {
		 // Fills the three view arrays by index from the id arrays; all three must have seven
		 // entries.
		 for(int i = 0;i<imgId.length;i++){
		     image[i] = (ImageView)findViewById(imgId[i]);
		     text[i] = (TextView)findViewById(txtId[i]); 
		     dayText[i] = (TextView)findViewById(dayId[i]);
		 }
		 goldRule = (TextView)findViewById(R.id.sign_goldrule); 
		 goldRule.setOnClickListener(this);
		 circleGold=(TextView)findViewById(R.id.sign_circle_gold);
		 // Arrays.asList wraps the arrays without copying, so img.get(i) and image[i] are the same
		 // view.
		 img = Arrays.asList(image);
	     txt = Arrays.asList(text);
	     dayT = Arrays.asList(dayText); 

		bindSuccess = (TextView)findViewById(R.id.sign_bind_complete);
		// The bound marker is shown only if the stored mobile number passes UtilTools.isMobileNO.
		if(UtilTools.isMobileNO(AppConfig.getInstance().getMobile(context))){
			bindSuccess.setVisibility(View.VISIBLE);
		}else{
			bindSuccess.setVisibility(View.GONE);
		}


		myGold = (TextView)findViewById(R.id.sign_mygold);
		myGold.setText(AppConfig.getInstance().getGold(context));

    back=(LinearLayout)findViewById(R.id.sign_back);
		back.setOnClickListener(this);

		bind=(RelativeLayout)findViewById(R.id.sign_bindmobile);
		bind.setOnClickListener(this);

		openSign = (CheckBox)findViewById(R.id.sign_switchview);
		// The listener is attached before setChecked, so restoring a true setting calls
		// onCheckedChanged and writes the same value back.
		openSign.setOnCheckedChangeListener(this);
		if(AppConfig.getInstance().getOpenSignNotice(context)){
			openSign.setChecked(true);
		}else{
			openSign.setChecked(false);
		}

		 signCircle = (LinearLayout)findViewById(R.id.sign_btn_circle); 
		 signCircle.setOnClickListener(this);
		 circleText = (TextView)findViewById(R.id.sign_circle_text);

		receiveDetail = (TextView)findViewById(R.id.sign_receivedetail);
		receiveDetail.setOnClickListener(this);

		day = AppConfig.getInstance().getQdNum(context);
		 // Before today's sign-in the label shows today's reward, and after it tomorrow's. In both
		 // cases day 6 selects +10 and any other count +5: an unsigned day 6 shows +10金币, and an
		 // already-signed day 6 shows 明日：+10.
		 if(!AppConfig.getInstance().getSignDate(context).equals(DateUtils.getInstance().getCurrentDate("yyyy-MM-dd"))){
			 if(day==6){
				 circleGold.setText("+10金币");
			 } else {
				 circleGold.setText("+5金币");
			 }
		 }else{
			 circleText.setText("已签到");
			 if(day==6){
				 circleGold.setText("明日：+10");
			 } else {
				 circleGold.setText("明日：+5");
			 }
		 }
		//设置背景和文字显示颜色
		 setSignCircleWhite();
    }
    
    
    //设置签到七天的背景和文字显示颜色
    private void setSignCircleWhite(){
    	//先全部置为未签到的状态
        for(int i =0;i<7;i++){
        	// Every circle is first reset to the unsigned look, so a smaller day count leaves no
        	// filled circles from before.
        	img.get(i).setBackgroundResource(R.drawable.circle18_1_01);
        	text[i].setTextColor(gold);
            dayText[i].setTextColor(normal); 
        }
        //前几天是攒满的状态
        for(int i =0;i<day;i++){
        	// Then the first day circles are filled: day 3 fills indexes 0 to 2 and leaves 3 to 6
        	// unsigned.
        	img.get(i).setBackgroundResource(R.drawable.circle27_2_01);
         	text[i].setTextColor(white);
         	dayText[i].setTextColor(white); 
         }  
        
        if(day != 0){
        	if(day == 0){
        		for(int i =0;i<7;i++){
                	img.get(i).setBackgroundResource(R.drawable.circle27_2_01);
                 	text[i].setTextColor(white);
                 	dayText[i].setTextColor(white); 
                }
        	}
        }
        
    }
       

	//签到
    private void doSign() {
		RequestParams map=new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		// The request carries the session id and from set to 2.
		map.put("from", 2);
		final AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.DOSIGN,map,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] response) {
				try {
					Gson gson = new Gson();
					SignResult result = gson.fromJson(new String(response, "UTF-8"), new TypeToken<SignResult>() {}.getType());
					// ret 0 and 1105 are both handled as a signed-in response and read the count
					// and gold from data; any other code only shows a failure toast.
					if(result.getRet() == 0 || result.getRet() == 1105){
						// A non-numeric count throws here and is caught below, which only prints
						// the stack trace and leaves the screen unchanged.
						day = Integer.parseInt(result.getData().getNum());
						circleText.setText("已签到");
						//设置最后一次的签到时间
						MyApplication.getInstance().getUserinfo().setSigndate(DateUtils.getInstance().getCurrentDate("yyyy-MM-dd"));
						// Storing today's date makes the date checks in initView and onClick treat
						// the user as already signed in.
						AppConfig.getInstance().setSignDate(DateUtils.getInstance().getCurrentDate("yyyy-MM-dd"),context);
						MyApplication.getInstance().getUserinfo().setSigndays(String.valueOf(day));
						AppConfig.getInstance().setQdNum(day, context);
						MyApplication.getInstance().getUserinfo().setPoint(result.getData().getPoint(),context);
						AppConfig.getInstance().setGold(result.getData().getPoint(),context);
						myGold.setText(result.getData().getPoint());
						Intent intent = new Intent();
						intent.putExtra("data", result.getData().getPoint());
						// Result code 1 carries the new gold in the data extra to the activity
						// that started this one.
						setResult(1, intent);
						UtilTools.showToast("签到成功",context);
						if(day==6){
					   	    circleGold.setText("明日：+10");
					     } else {
					   	    circleGold.setText("明日：+5");
					     }
							//设置背景和文字显示颜色
						 setSignCircleWhite();
					}else{
						UtilTools.showToast("签到失败，请稍候重试",context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}

			 @Override
			 public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				 // A network failure changes no state, so the button can be tapped again.
				 UtilTools.showToast("网速较慢，签到失败，请稍候重试",context);
			 }
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_back:
			finish();
			break;
		case R.id.sign_goldrule:
			intent=new Intent(context, GoldRule.class);
			startActivity(intent);
			break;
		case R.id.sign_btn_circle:
			//检测是否登录
			if(!AppConfig.getInstance().getlogined(context)){
				UtilTools.showToast("请登录后重试", context);
			    break;
			}
			// Signing is attempted only when the stored date differs from today's string.
			if(!AppConfig.getInstance().getSignDate(context).equals(DateUtils.getInstance().getCurrentDate("yyyy-MM-dd"))){
				doSign();
			}else{
				UtilTools.showToast("您今天已经签到了~", context);
			}
			break;
		case R.id.sign_receivedetail:
			intent=new Intent(context, Record.class);
			intent.putExtra("from", "sign");
			startActivity(intent);
			break;
		case R.id.sign_bindmobile:
			// A user who has already bound a number gets a toast, and the bind screen is not
			// opened.
			if(UtilTools.isMobileNO(context)){
				UtilTools.showToast("您已经绑定了手机号~",context);
				break;
			}
			intent.setClass(context, BindMobile.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with result equal to success shows the bound marker; the request code
		// is not checked.
		if(resultCode == 1){
			if(data.getStringExtra("result").equals("success"))
				bindSuccess.setVisibility(View.VISIBLE);
		}
	}

	//打开签到提醒通知
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox state is stored as the reminder preference that initView restores.
		if(isChecked){
			AppConfig.getInstance().setOpenSignNotice(true,context);
		}else{
			AppConfig.getInstance().setOpenSignNotice(false,context);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end use the same page name, so the analytics library pairs them.
		MobclickAgent.onPageStart("签到");
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("签到");
		MobclickAgent.onPause(this);
	};
}
