package com.jalnotra.utils;

import android.support.v4.app.FragmentActivity;

/**
 * 含 Fragment 的界面的基类（界面由 MyApplication 统一登记，用于退出）
 *
 */

public class BaseFragmentActivity extends FragmentActivity {

}
