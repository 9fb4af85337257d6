/*
 * Lists every picture path in the device's media store and lets the user tick pictures for the
 * post being written. Ticks are kept in chosenList only; the shared Bimp.tempSelectBitmap changes
 * only when the finish button decodes them and appends them. The cap counts pictures already
 * chosen on earlier visits plus the new ticks, so the total never goes past Bimp.LIMIT. The back
 * and cancel buttons close the screen without touching the shared list.
 */
package com.jalnotra.circle;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.photo.util.Bimp;
import com.jalnotra.photo.util.ImageItem;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's pictures. The user ticks pictures, up to Bimp.LIMIT counting those already
 * in Bimp.tempSelectBitmap; "完成" appends them there and closes. No result is returned: the caller
 * redraws its grid when it comes back.
 */
public class AlbumActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private Context context;
	private LinearLayout back;
	private Button cancel;
	private Button okButton;
	private GridView gridView;
	private TextView noPicture;
	private AlbumAdapter adapter;
	/** Paths of the device's pictures, in the order the query gives them. */
	private List<String> pathList = new ArrayList<String>();
	/** Paths ticked on this screen. */
	private List<String> chosenList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		context = this;
		initView();
		// initView must come first, because initData uses noPicture, gridView and the adapter.
		initData();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		noPicture = (TextView) findViewById(R.id.myText);
		gridView = (GridView) findViewById(R.id.myGrid);
		adapter = new AlbumAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		setOkText();
	}

	/**
	 * Reads the file path of every picture in the device's image store.
	 */
	private void initData() {
		// Only the file path column is asked for, with no filter and no sort order, so the list
		// keeps whatever order the provider returns.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A null cursor is treated the same as an empty store: the empty-state text shows and the
		// grid hides.
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				pathList.add(cursor.getString(column));
			}
			cursor.close();
		}
		if (pathList.size() == 0) {
			noPicture.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			noPicture.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	private void setOkText() {
		// With 2 pictures chosen earlier and 3 ticked here, the button reads "完成(5/8)".
		okButton.setText("完成(" + (Bimp.tempSelectBitmap.size() + chosenList.size()) + "/" + Bimp.LIMIT + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = pathList.get(position);
		// Unticking is always allowed, even at the limit; adding is checked against the combined
		// count, so 6 earlier plus 2 ticked here refuses a ninth.
		if (chosenList.contains(path)) {
			chosenList.remove(path);
		} else if (Bimp.tempSelectBitmap.size() + chosenList.size() >= Bimp.LIMIT) {
			UtilTools.showToast("最多只能选择" + Bimp.LIMIT + "张图片", context);
			// Returning skips the redraw, since nothing changed.
			return;
		} else {
			chosenList.add(path);
		}
		setOkText();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			// Each picture is decoded now, scaled as the camera path in BulletinDetail is, because
			// the upload saves these bitmaps.
			for (String path : chosenList) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				item.setBitmap(UtilTools.convertToBitmap(path, 750, 1000));
				Bimp.tempSelectBitmap.add(item);
			}
			// Only now are the ticks written into the shared list; leaving any other way drops
			// them.
			finish();
			break;
		case R.id.back:
		case R.id.cancel:
			finish();
			break;
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public Object getItem(int position) {
			return pathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image_view);
				holder.choosed = (ImageView) convertView.findViewById(R.id.choosedbt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = pathList.get(position);
			// Each cell decodes its picture again whenever it is drawn, because this adapter keeps
			// no cache.
			holder.image.setImageBitmap(UtilTools.convertToBitmap(path, 200, 200));
			// The tick shows only for this visit's ticks; pictures already in the shared list are
			// not marked.
			holder.choosed.setVisibility(chosenList.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ViewHolder {
			private ImageView image;
			private ImageView choosed;
		}
	}
}
