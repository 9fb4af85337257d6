/*
 * Form for a delivery address: onCreate fills it from the intent in edit mode, the region text
 * opens a three-wheel picker that sets province, city and town, and save validates the fields
 * before posting them with AsyncHttpClient. The region names that are sent live in the province,
 * city and town fields, not in the text view, and both the picker and edit mode set all three
 * together. Every exit, by the back key, the back bar or a successful save, goes through
 * backToList, which starts Address and finishes this screen.
 */
package com.jalnotra.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.AddressList;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.cascade.wheel.adapters.ArrayWheelAdapter;
import com.jalnotra.utils.cascade.wheel.widget.OnWheelChangedListener;
import com.jalnotra.utils.cascade.wheel.widget.WheelView;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;

/**
 * Adds (extra "flag"="add") or edits (flag "editor", extra "address" = the AddressList, "title")
 * a delivery address; the region comes from the province/city/district wheels of
 * activity_cascade, filled from assets/region.json. The address list was closed by the screen
 * that opened this one, so leaving (after saving, or back) opens it again.
 */
public class AddAddress extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	private Context context;
	private LinearLayout back;
	private TextView title;
	private Button save;
	private EditText name;
	private EditText mobile;
	private TextView region;
	private EditText detail;
	private CheckBox defaultBox;

	/** "add" or "editor". */
	private String flag;
	/** The address being edited; null when adding. */
	private AddressList address;
	/**
	 * These start empty so the save check treats an untouched region as missing.
	 */
	private String province = "";
	private String city = "";
	private String town = "";

	/** region.json: provinces, each with cities, each with districts. */
	private List<Province> provinces;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		context = this;
		flag = getIntent().getStringExtra("flag");
		initView();
		// Edit mode needs the address extra; its region fields are copied so that saving without
		// reopening the picker resends the stored region.
		if ("editor".equals(flag)) {
			address = (AddressList) getIntent().getSerializableExtra("address");
			title.setText(getIntent().getStringExtra("title"));
			name.setText(address.getName());
			mobile.setText(address.getMobile());
			province = address.getProvince();
			city = address.getCity();
			town = address.getTown();
			region.setText(province + " " + city + " " + town);
			detail.setText(address.getAddress());
			// The server marks the default address with "1"; any other value leaves the box
			// unchecked.
			defaultBox.setChecked("1".equals(address.getDefaultAddress()));
		}
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.address_add_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.address_add_title);
		save = (Button) findViewById(R.id.address_add_save);
		save.setOnClickListener(this);
		name = (EditText) findViewById(R.id.add_edittext1);
		mobile = (EditText) findViewById(R.id.add_edittext2);
		region = (TextView) findViewById(R.id.add_address);
		region.setOnClickListener(this);
		detail = (EditText) findViewById(R.id.add_edittext3);
		defaultBox = (CheckBox) findViewById(R.id.add_switchview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_add_back:
			backToList();
			break;
		case R.id.add_address:
			showRegionDialog();
			break;
		case R.id.address_add_save:
			// Checks run in this order and stop at the first failure, so only one toast shows;
			// isMobileNO decides what counts as a valid phone number.
			if (name.getText().toString().trim().length() == 0) {
				UtilTools.showToast("请填写收货人姓名", context);
			} else if (!UtilTools.isMobileNO(mobile.getText().toString().trim())) {
				UtilTools.showToast("请填写正确的手机号码", context);
			} else if (province.length() == 0) {
				UtilTools.showToast("请选择所在地区", context);
			} else if (detail.getText().toString().trim().length() == 0) {
				UtilTools.showToast("请填写详细地址", context);
			} else {
				saveAddress();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		backToList();
	}

	/**
	 * Reopens the address list before finishing, so the list is shown again with the saved change.
	 */
	private void backToList() {
		startActivity(new Intent(context, Address.class));
		finish();
	}

	/**
	 * Posts the address to ADDADDRESS; id is "" for a new address.
	 */
	private void saveAddress() {
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		// An empty id asks the server for a new address; in edit mode the existing id makes the
		// post an update.
		map.put("id", address == null ? "" : address.getId());
		map.put("name", name.getText().toString().trim());
		map.put("mobile", mobile.getText().toString().trim());
		map.put("province", province);
		map.put("city", city);
		map.put("town", town);
		map.put("address", detail.getText().toString().trim());
		map.put("defaultAddress", defaultBox.isChecked() ? "1" : "0");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.ADDADDRESS, map, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The button stays unclickable while the request runs, so a double tap cannot post
				// the address twice; both outcomes make it clickable again.
				save.setClickable(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				save.setClickable(true);
				try {
					ResultNoData result = new Gson().fromJson(new String(response, "UTF-8"),
							new TypeToken<ResultNoData>() {
							}.getType());
					// ret 0 means saved; any other code shows the server's msg and keeps the form
					// open for correction. A reply that fails to parse is only logged.
					if (result.getRet() == 0) {
						UtilTools.showToast("保存成功", context);
						backToList();
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				save.setClickable(true);
				UtilTools.showToast("请检查您的网络连接是否正常~", context);
			}
		});
	}

	/**
	 * The region picker: three wheels; confirming copies the chosen names into the form.
	 */
	private void showRegionDialog() {
		// region.json is parsed once and kept; if reading or parsing fails, no dialog is shown and
		// provinces stays null, so the next tap tries again.
		if (provinces == null) {
			try {
				InputStream in = getAssets().open("region.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				provinces = new Gson().fromJson(new String(out.toByteArray(), "UTF-8"),
						new TypeToken<List<Province>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_cascade);
		provinceWheel = (WheelView) dialog.findViewById(R.id.id_province);
		cityWheel = (WheelView) dialog.findViewById(R.id.id_city);
		districtWheel = (WheelView) dialog.findViewById(R.id.id_district);
		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i).name;
		}
		provinceWheel.setViewAdapter(new ArrayWheelAdapter(context, names));
		provinceWheel.setVisibleItems(5);
		cityWheel.setVisibleItems(5);
		districtWheel.setVisibleItems(5);
		// District changes need no cascade, so only the province and city wheels get this activity
		// as listener.
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		// Fills the city and district wheels for the current province before the dialog shows, so
		// confirm finds items in all three wheels.
		updateCities();
		Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wheel positions index straight into the parsed lists; this holds because the
				// cascade refills city and district whenever a parent wheel changes.
				Province p = provinces.get(provinceWheel.getCurrentItem());
				City c = p.city.get(cityWheel.getCurrentItem());
				province = p.name;
				city = c.name;
				town = c.area.get(districtWheel.getCurrentItem());
				region.setText(province + " " + city + " " + town);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWheel) {
			updateCities();
		} else if (wheel == cityWheel) {
			updateAreas();
		}
	}

	/** Fills the city wheel with the chosen province's cities, then the district wheel. */
	private void updateCities() {
		List<City> cities = provinces.get(provinceWheel.getCurrentItem()).city;
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).name;
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter(context, names));
		// Resets to the first city, since the old index may exceed the new province's city count,
		// e.g. index 12 in a province with 5 cities.
		cityWheel.setCurrentItem(0);
		updateAreas();
	}

	/** Fills the district wheel with the chosen city's districts. */
	private void updateAreas() {
		// Reads both current positions, so it must run after the city wheel has been refilled and
		// reset.
		List<String> areas = provinces.get(provinceWheel.getCurrentItem()).city.get(cityWheel.getCurrentItem()).area;
		districtWheel.setViewAdapter(new ArrayWheelAdapter(context, areas.toArray(new String[areas.size()])));
		districtWheel.setCurrentItem(0);
	}

	/** One province of region.json. */
	static class Province {
		/**
		 * Gson fills these by field name from region.json: name and city here, and name and area
		 * under each city.
		 */
		String name;
		List<City> city;
	}

	/** One city of region.json with its districts. */
	static class City {
		String name;
		List<String> area;
	}
}
