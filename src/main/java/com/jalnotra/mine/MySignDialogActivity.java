/*
 * Shows a reminder dialog telling the user they have not signed in today, with two buttons that
 * either dismiss it or open MySign. It uses the dialog_notic layout. onCreate inflates the layout,
 * then initView relabels that layout's buttons and initData fills in the title and message. The
 * click handler closes the activity on both paths.
 */
package com.jalnotra.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnotra.utils.BaseActivity;
import com.jalnotra.xinkuai.R;

/**
 * @describe:新快，签到提醒对话框页面
 */
public class MySignDialogActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private TextView title;
    private TextView content;
    private Button cancelBtn;
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super. onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notic);
        // Tapping outside the window does not close it, so the two buttons are the intended way
        // out.
        setFinishOnTouchOutside(false);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.dialog2_title);
        content = (TextView) findViewById(R.id.dialog2_content);
        confirmBtn = (Button) findViewById(R.id.dialog2_confirm);
        confirmBtn.setText("前往签到");
        cancelBtn = (Button) findViewById(R.id.dialog2_cancel);
        cancelBtn.setText("以后再说");
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private void initData() {
        title.setText("温馨提示");
        content.setText("您今天还没有签到哦，快去签到领取金币吧~");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.dialog2_cancel:
                finish();
                break;
            // The activity finishes right after starting MySign, so the reminder does not stay
            // underneath it in the back stack.
            case R.id.dialog2_confirm:
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, MySign.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
