package com.jalnotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.mine.MineTest;
import com.jalnotra.mine.UserinfoClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.cascade.wheel.widget.WheelView;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Delivery addresses from personal info: the list, add and edit through AddAddress, default, delete. */
public class AddressTest extends JobTestBase {

	static View row(Address list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.address_list);
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Fills the form (the region turned on the wheels), saves, and returns to the list it reopens. */
	static Address save(AddAddress add, String name, String mobile, int[] region, String detail) {
		((EditText) add.findViewById(R.id.add_edittext1)).setText(name);
		((EditText) add.findViewById(R.id.add_edittext2)).setText(mobile);
		if (region != null) {
			add.findViewById(R.id.add_address).performClick();
			Dialog picker = ShadowDialog.getLatestDialog();
			int[] wheels = { R.id.id_province, R.id.id_city, R.id.id_district };
			for (int i = 0; i < 3; i++) {
				((WheelView) picker.findViewById(wheels[i])).setCurrentItem(region[i]);
			}
			picker.findViewById(R.id.btn_confirm).performClick();
		}
		((EditText) add.findViewById(R.id.add_edittext3)).setText(detail);
		ShadowToast.reset();
		add.findViewById(R.id.address_add_save).performClick();
		idleUntil(() -> add.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		return loaded(add);
	}

	static Address loaded(Activity from) {
		Address list = opened(from, Address.class);
		idleUntil(() -> list.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return list;
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
		MainActivity main = MineTest.mineTab();
		signUp();
		main.findViewById(R.id.mine_userheader_default).performClick();
		UserinfoClass info = opened(main, UserinfoClass.class);
		info.findViewById(R.id.userinfo_address).performClick();
		Address list = loaded(info);
		assertEquals(View.VISIBLE, list.findViewById(R.id.show).getVisibility());

		list.findViewById(R.id.address_btn_add).performClick();
		assertTrue(list.isFinishing());
		AddAddress add = opened(list, AddAddress.class);
		((android.widget.CheckBox) add.findViewById(R.id.add_switchview)).setChecked(true);
		list = save(add, "张三", "13800001111", new int[] { 2, 1, 2 }, "科技园一路1号");
		assertEquals("广东省 深圳市 南山区", MineTest.text(add, R.id.add_address));
		list.findViewById(R.id.address_btn_add).performClick();
		list = save(opened(list, AddAddress.class), "李四", "13900002222", new int[] { 0, 0, 3 }, "中关村大街2号");
		assertEquals("138****1111", text(row(list, 0), R.id.address_mobile_text));
		assertEquals("北京市北京市海淀区中关村大街2号", text(row(list, 1), R.id.address_address_text));

		// Edit the second: the form comes filled in.
		row(list, 1).findViewById(R.id.address_editor).performClick();
		AddAddress edit = opened(list, AddAddress.class);
		assertEquals("修改收货地址", MineTest.text(edit, R.id.address_add_title));
		assertEquals("北京市 北京市 海淀区", MineTest.text(edit, R.id.add_address));
		list = save(edit, "李四", "13900002222", null, "中关村大街8号");
		assertEquals("北京市北京市海淀区中关村大街8号", text(row(list, 1), R.id.address_address_text));

		list.findViewById(R.id.address_btn_add).performClick();
		Address shown = save(opened(list, AddAddress.class), "王五", "13700003333", new int[] { 1, 0, 0 }, "南京路3号");

		// Deleting the first, the default, makes the next one the default.
		row(shown, 0).findViewById(R.id.address_delete).performClick();
		idleUntil(() -> "李四:1,王五:0,".equals(server()));
		idleUntil(() -> ((ListView) shown.findViewById(R.id.address_list)).getAdapter().getCount() == 2);
		row(shown, 1).findViewById(R.id.address_default).performClick();
		idleUntil(() -> "李四:0,王五:1,".equals(server()));
		row(shown, 1).findViewById(R.id.address_delete).performClick();
		idleUntil(() -> "李四:0,".equals(server()));
		idleUntil(() -> ((ListView) shown.findViewById(R.id.address_list)).getAdapter().getCount() == 1);
		row(shown, 0).findViewById(R.id.address_delete).performClick();
		idleUntil(() -> shown.findViewById(R.id.show).getVisibility() == View.VISIBLE);
	}

	/** The addresses the server keeps: name:default, each. */
	static String server() {
		try {
			Map<String, String> form = new HashMap<String, String>();
			form.put("sessionid", AppConfig.getInstance().getSessionid(RuntimeEnvironment.getApplication()));
			JSONObject reply = new JSONObject(UtilTools.postRequest(MyConstantsbase.ADDRESSLIST, form));
			StringBuilder b = new StringBuilder();
			JSONArray all = reply.optJSONArray("data");
			for (int i = 0; all != null && i < all.length(); i++) {
				b.append(all.getJSONObject(i).getString("name")).append(':').append(all.getJSONObject(i).getString("defaultAddress")).append(',');
			}
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
