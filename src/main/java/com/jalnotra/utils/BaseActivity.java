package com.jalnotra.utils;

import android.app.Activity;

/**
 * 普通界面的基类（界面由 MyApplication 统一登记，用于退出）
 *
 */

public class BaseActivity extends Activity {

}
