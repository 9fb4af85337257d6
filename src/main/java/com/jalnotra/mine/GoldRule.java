/*
 * Displays the activity_goldrule layout and finishes when its back area is tapped. onCreate sets
 * the layout before initView looks up the back view, because findViewById only finds views once
 * the content view exists.
 */
package com.jalnotra.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnotra.utils.BaseActivity;
import com.jalnotra.xinkuai.R;

public class GoldRule extends BaseActivity {

    private LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldrule);

        initView();
    }


    private void initView() {

        back = (LinearLayout) findViewById(R.id.goldrule_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
