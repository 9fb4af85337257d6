/*
 * Offers the current text to a fixed set of installed sharing apps through a custom dialog.
 * share() asks the package manager for every activity that accepts plain-text ACTION_SEND and
 * passes each result to matchApp(), which keeps only the listed packages with known labels in the
 * static appList. If appList stays empty the user gets a toast. Otherwise showLiBaoDialog() lists
 * appList in a grid, and a tap sends the text straight to the chosen activity. appList is static
 * state, so share() must fill it before the dialog's adapter reads it.
 */
package com.jalnotra.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.jalnotra.adapter.ShareAdapter;
import com.jalnotra.bean.Software;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享工具类
 */
public class ShareUtils {
	/**
	 * Filled afresh by each share() call and read by the adapter in showLiBaoDialog(); it holds
	 * one entry per accepted activity, in the package manager's order.
	 */
	public static List<Software> appList;
	/**
	 * Overwritten by every matchApp() call; it is only a working slot, since each accepted entry
	 * is also stored in appList.
	 */
	public static Software soft;
	public static List<Intent> intent;
	public static Intent intent1;
	/**
	 * Only activities whose package equals one of these names can reach appList.
	 */
	public static String[] packagenames = { "com.tencent.mm",
			"com.tencent.mobileqq", "com.tencent.WBlog", "com.sina.weibo" };

	/**
	 * type picks the message template: 1 to 4 each build a sentence, and 1, 3 and 4 insert name.
	 * Any other type leaves shareText null.
	 */
	public static void share(Context context, int type, String name,
			String shareurl) {
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		// Must be reset before the loop, because matchApp() appends to this list rather than
		// returning a value.
		appList = new ArrayList<Software>();
		for (ResolveInfo each : matches) {
			matchApp(each, context);
		}

		if (appList.size() == 0) {
			Toast.makeText(context, "没找到可分享软件，请安装后进行分享！",
					Toast.LENGTH_SHORT).show();
		} else {
			String shareText = null;
			// 分享类型 1：游戏 2快游戏 3 礼包 4文章
			if (type == 1) {
				shareText = "我在【新快游戏盒子】发现了一款好玩的游戏 (" + name + ")，一起来玩玩吧！";
			} else if (type == 2) {
				shareText = "我在【新快游戏盒子】发现了一款很好的手游助手应用 (新快游戏盒子)，一起下载游戏玩吧！";
			} else if (type == 3) {
				shareText = "我在【新快游戏盒子】发现了一个很好用的礼包 (" + name + ")，快来领取吧！";
			} else if (type == 4) {
				shareText = "【新快游戏盒子】文章分享：" + name;
			}
			showLiBaoDialog(context, shareText, shareurl);
		}

	}

	/**
	 * Loads the activity's package, label, class name and icon, then checks the package against
	 * packagenames. The entry is added only when the label is one of six exact strings, and each
	 * label is mapped to a shorter display title. A package that matches but has some other label
	 * is dropped. The names in packagenames are distinct, so each call adds at most one entry.
	 */
	public static void matchApp(ResolveInfo each, Context context) {

		String pkgName = each.activityInfo.packageName;
		String appName = each.loadLabel(context.getPackageManager()).toString();
		String appLauncherClassName = each.activityInfo.name;
		Drawable appicon = each.loadIcon(context.getPackageManager());
		soft = new Software();
		for (int i = 0; i < packagenames.length; i++) {

			if (packagenames[i].equals(pkgName)) {
				soft.setPackageName(pkgName);
				soft.setAppIcon(appicon);
				soft.setAppName(appName);
				soft.setAppLauncherClassName(appLauncherClassName);
				if (appName.equals("微博")) {
					soft.setTitle("新浪微博");
					appList.add(soft);
				} else if (appName.equals("发送给好友")) {
					soft.setTitle("QQ好友");
					appList.add(soft);
				} else if (appName.equals("添加到微信收藏")) {
					soft.setTitle("微信收藏");
					appList.add(soft);
				} else if (appName.equals("发送到我的电脑")) {
					soft.setTitle("我的电脑");
					appList.add(soft);
				} else if (appName.equals("保存到QQ收藏")) {
					soft.setTitle("QQ收藏");
					appList.add(soft);
				} else if (appName.equals("发送给朋友")) {
					soft.setTitle("微信朋友圈");
					appList.add(soft);
				}
			}
		}
	}

	/**
	 * The layout goes onto the dialog window after show(), because AlertDialog installs its own
	 * content when it is first shown and would replace an earlier layout.
	 */
	public static void showLiBaoDialog(final Context context,
			final String shareText, final String shareurl) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_share);
		final GridView shareGridView = (GridView) window
				.findViewById(R.id.dialog_share_gridView);
		final ShareAdapter adapter = new ShareAdapter(appList, context);
		shareGridView.setAdapter(adapter);
		shareGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Software sf = (Software) adapter.getItem(position);
						Intent shareintent = new Intent(Intent.ACTION_SEND);
						// An explicit component makes the send go straight to the tapped activity
						// instead of opening the system chooser again. NEW_TASK allows a
						// non-Activity context to start it.
						shareintent.setComponent(new ComponentName(sf
								.getPackageName(), sf
								.getAppLauncherClassName()));// 显示微博、微信、QQ客户端组件名
						shareintent.setType("text/plain");// 纯文本
						shareintent.putExtra(Intent.EXTRA_TEXT, shareText + shareurl);
						shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(shareintent);
						dialog.cancel();

					}
				});

		Button cancelBtn = (Button) window
				.findViewById(R.id.dialog_share_cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

}
