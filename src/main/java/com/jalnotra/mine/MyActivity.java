/*
 * Builds a two-page screen from an ActivityArea fragment and a MyActivityApp fragment and hands
 * that list, with the RadioGroup and ViewPager, to ViewPagerFragmentAdatper. The layout is set
 * first so both views can be found, the fragments are added before the list is passed on, and the
 * adapter object is not kept.
 */
package com.jalnotra.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.jalnotra.mine.myactivity.ActivityArea;
import com.jalnotra.mine.myactivity.MyActivityApp;
import com.jalnotra.utils.BaseFragmentActivity;
import com.jalnotra.utils.ViewPagerFragmentAdatper;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private RadioGroup rgs;

    public List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myactivity);

        fragments.add(ActivityArea.newInstance());
        fragments.add(MyActivityApp.newInstance());

        viewPager = (ViewPager) findViewById(R.id.mine_activity_viewpager);
        rgs = (RadioGroup) findViewById(R.id.mine_activity_radiogroup);

        new ViewPagerFragmentAdatper(this, fragments, rgs, viewPager);
    }
}
