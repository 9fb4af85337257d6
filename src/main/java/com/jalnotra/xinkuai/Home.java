/*
 * Builds the home screen as five child fragments in a ViewPager linked to a radio group. The pages
 * are HomeSelect, HomeCategory and three CategoryInnerNew pages created with mustplay and the
 * numbers 45, 44 and 46. The list order is the page order handed to ViewPagerFragmentAdatper,
 * which receives the pager, the group and the fragment list together. Analytics page timing runs
 * from resume to pause.
 */
package com.jalnotra.xinkuai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnotra.home.HomeCategory;
import com.jalnotra.home.HomeSelect;
import com.jalnotra.home.category.CategoryInnerNew;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.ViewPagerFragmentAdatper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Home extends BaseFragment {
    private RadioGroup radioGroup;

    private RadioButton select;

    private RadioButton category;

    private RadioButton rank;

    private RadioButton mustplay;

    private RadioButton onlinegame;

    private ViewPager viewPager;

    private View view;

    /**
     * Refilled each time the view is created; initView clears it first.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    
    public static Home newInstance() {
        Home newFragment = new Home();
        return newFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_home, container, false);
        initView();
        return view;
    }
    
    private void initView() {
        radioGroup = (RadioGroup) view.findViewById(R.id.sy_radiogroup);
        select = (RadioButton)  view.findViewById(R.id.sy_select);
        category = (RadioButton) view.findViewById(R.id.sy_category);
        rank = (RadioButton) view.findViewById(R.id.sy_rank);
        mustplay = (RadioButton) view.findViewById(R.id.sy_mustplay);
        onlinegame = (RadioButton) view.findViewById(R.id.sy_onlinegame);
        
        viewPager = (ViewPager) view.findViewById(R.id.sy_viewpager);
        fragments.clear();
        // List order sets page order: HomeSelect first, then HomeCategory, then the three
        // CategoryInnerNew pages.
        fragments.add(HomeSelect.newInstance());
        fragments.add(HomeCategory.newInstance());
        // 分类下的子频道
        fragments.add(CategoryInnerNew.newInstance("mustplay",45, 0));
        fragments.add(CategoryInnerNew.newInstance("mustplay",44, 0));
        fragments.add(CategoryInnerNew.newInstance("mustplay",46, 0));

        // The adapter object is not stored; only its construction, given the activity, fragment
        // list, group and pager, runs here.
        new ViewPagerFragmentAdatper(getActivity(), fragments, radioGroup,
                viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing under the name Home, ended in onPause.
        MobclickAgent.onPageStart("Home");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Home");
    }

}
