/*
 * Exercises the delivery-address screens reached from personal info, checking the UI and, through
 * `server()`, the list the server stores. The helpers `row`, `tap` and `count` work on the
 * `Address` list's adapter rather than on laid-out views. `save` fills `AddAddress`, optionally
 * turns the region wheels, and returns the list it reopens, so each step works on a fresh
 * `Address`. The single test adds two addresses, edits one, moves the default and deletes both.
 */
package com.jalnotra.user;

import static com.jalnotra.mine.MineTest.*;
import static org.junit.Assert.*;
import android.app.*;
import android.view.*;
import android.widget.*;
import com.jalnotra.*;
import com.jalnotra.mine.*;
import com.jalnotra.utils.*;
import com.jalnotra.utils.cascade.wheel.widget.*;
import com.jalnotra.xinkuai.*;
import org.json.*;
import org.junit.*;
import org.robolectric.shadows.*;

/** Delivery addresses from personal info: the list, add and edit through AddAddress, default, delete. */
public class AddressTest extends JobTestBase {

	static View row(Address list, int position) {
		// `getView` with no recycled view builds a new row, so clicks reach the adapter's own
		// listeners without depending on layout.
		ListView lv = (ListView) list.findViewById(R.id.address_list);
		return lv.getAdapter().getView(position, null, lv);
	}

	static void tap(Address list, int position, int id) {
		row(list, position).findViewById(id).performClick();
	}

	static int count(Address list) {
		return ((ListView) list.findViewById(R.id.address_list)).getAdapter().getCount();
	}

	static Address loaded(Activity from) {
		Address list = opened(from, Address.class);
		// The list is ready only after its loading layout is gone.
		idleUntil(() -> list.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return list;
	}

	/** Fills the form (the region turned on the picker's wheels), saves, and returns the list it reopens. */
	static Address save(AddAddress add, String name, String mobile, int[] region, String detail) {
		// A `null` region leaves the region already on the form, which is how an edit keeps the
		// prefilled one.
		type(add, R.id.add_edittext1, name);
		type(add, R.id.add_edittext2, mobile);
		if (region != null) {
			click(add, R.id.add_address);
			Dialog picker = ShadowDialog.getLatestDialog();
			int[] wheels = { R.id.id_province, R.id.id_city, R.id.id_district };
			// The three indices pick province, city and district in that order; `{2,1,2}` gives
			// "广东省 深圳市 南山区" in the test below.
			for (int i = 0; i < 3; i++) {
				((WheelView) picker.findViewById(wheels[i])).setCurrentItem(region[i]);
			}
			picker.findViewById(R.id.btn_confirm).performClick();
		}
		type(add, R.id.add_edittext3, detail);
		click(add, R.id.address_add_save);
		toast("保存成功");
		return loaded(add);
	}

	/** The addresses the server keeps: name:default, each. */
	static String server() {
		try {
			// Each entry adds `name:defaultAddress,`, for example "张三:0,李四:1,"; a missing `data`
			// array gives "".
			JSONArray all = post(MyConstantsbase.ADDRESSLIST).optJSONArray("data");
			String s = "";
			for (int i = 0; all != null && i < all.length(); i++) {
				s += all.getJSONObject(i).getString("name") + ":" + all.getJSONObject(i).getString("defaultAddress") + ",";
			}
			return s;
		} catch (Exception e) {
			// The checked exception is wrapped so `server()` can be called inside `idleUntil`
			// lambdas.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
		MainActivity main = loggedIn();
		UserinfoClass info = open(main, R.id.mine_userheader_default, UserinfoClass.class);
		click(info, R.id.userinfo_address);
		Address list = loaded(info);
		// Before any address exists, the `R.id.show` view is shown; the test expects it again once
		// all addresses are deleted.
		assertTrue(shown(list, R.id.show));
		AddAddress add = open(list, R.id.address_btn_add, AddAddress.class);
		((CheckBox) add.findViewById(R.id.add_switchview)).setChecked(true);
		list = save(add, "张三", "13800001111", new int[] { 2, 1, 2 }, "科技园一路1号");
		// The form still holds the picked region after saving.
		assertEquals("广东省 深圳市 南山区", text(add, R.id.add_address));
		list = save(open(list, R.id.address_btn_add, AddAddress.class), "李四", "13900002222", new int[] { 0, 0, 3 }, "中关村大街2号");
		// The mobile is masked in the list: 13800001111 shows as 138****1111.
		assertEquals("138****1111", text(row(list, 0), R.id.address_mobile_text));
		// Editing: the form comes filled in.
		tap(list, 1, R.id.address_editor);
		AddAddress edit = opened(list, AddAddress.class);
		assertEquals("修改收货地址", text(edit, R.id.address_add_title));
		assertEquals("北京市 北京市 海淀区", text(edit, R.id.add_address));
		list = save(edit, "李四", "13900002222", null, "中关村大街8号");
		// In the list, the region is joined without spaces and followed by the detail.
		assertEquals("北京市北京市海淀区中关村大街8号", text(row(list, 1), R.id.address_address_text));
		// The second made the default, then deleted, then the last: the list is empty.
		Address shown = list;
		tap(shown, 1, R.id.address_default);
		// Making the second address the default must clear the first, so exactly one entry ends in
		// `:1`.
		idleUntil(() -> "张三:0,李四:1,".equals(server()));
		tap(shown, 1, R.id.address_delete);
		// The wait needs both the server and the adapter to drop to one address.
		idleUntil(() -> "张三:0,".equals(server()) && count(shown) == 1);
		tap(shown, 0, R.id.address_delete);
		idleUntil(() -> shown(shown, R.id.show));
	}
}
