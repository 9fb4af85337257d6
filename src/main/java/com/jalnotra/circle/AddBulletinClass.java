/*
 * Writes a new post in a circle from text plus pictures that live in the static
 * Bimp.tempSelectBitmap list, which AlbumActivity and GalleryActivity also change. Tapping send
 * checks the length, then CompressImg.getImg saves the bitmaps to files and signals
 * addTopicHandler. Only then does addBulletin upload the text and CompressImg.listFile. A
 * successful post clears both static lists and resets Bimp.max, so the next writing screen starts
 * empty. The picture grid is redrawn in onRestart, because the album and preview screens return no
 * result.
 */
package com.jalnotra.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.Circle;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.photo.util.Bimp;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.CompressImg;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * Writing a new post in a circle: text plus up to Bimp.LIMIT pictures chosen through AlbumActivity
 * (previewed and removed in GalleryActivity). Extra "data" is the Circle. After a successful post
 * the result code is 1, which makes TopicClass reload its list.
 */
public class AddBulletinClass extends BaseActivity implements OnClickListener {

	/** The title sent with a post is the start of its text, at most this long. */
	private static final int TITLE_LENGTH = 20;

	private Context context;
	/**
	 * Required: addBulletin reads its qid, so the caller must always supply the "data" extra.
	 */
	private Circle circle;
	private LinearLayout back;
	private Button send;
	private EditText edit;
	private Button pics;
	private GridView picsGridView;
	private GridAdapter adapterPhoto;

	/**
	 * CompressImg.getImg calls back here once the pictures are saved; what 1 means the files are
	 * ready and the post goes out, and any other value shows an upload-failure toast.
	 */
	Handler addTopicHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				addBulletin();
			} else {
				UtilTools.showToast("上传失败，请稍后重试", context);
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbulletin);
		context = this;
		circle = (Circle) getIntent().getSerializableExtra("data");
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.addtopic_back);
		back.setOnClickListener(this);
		send = (Button) findViewById(R.id.addtopic_addbtn);
		send.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.addtopic_edit);
		pics = (Button) findViewById(R.id.addtopic_pics_btn);
		pics.setOnClickListener(this);
		picsGridView = (GridView) findViewById(R.id.addtopic_gridview_pics);
		adapterPhoto = new GridAdapter();
		picsGridView.setAdapter(adapterPhoto);
		picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// The position equal to the selection size is the trailing add cell; with 3
				// pictures chosen, position 3 opens the album and positions 0 to 2 open the
				// preview at that index.
				if (position == Bimp.tempSelectBitmap.size()) {
					intent = new Intent(context, AlbumActivity.class);
				} else {
					intent = new Intent(context, GalleryActivity.class);
					intent.putExtra("ID", position);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		// Back from the album or the preview: the selection may have changed.
		adapterPhoto.notifyDataSetChanged();
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addtopic_back:
			finish();
			break;
		case R.id.addtopic_pics_btn:
			UtilTools.closeKeybord(edit, context);
			if (picsGridView.getVisibility() == View.VISIBLE) {
				picsGridView.setVisibility(View.GONE);
			} else {
				picsGridView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.addtopic_addbtn:
			UtilTools.closeKeybord(edit, context);
			// Length is counted after trimming, so "  abcd  " counts as 4 and is refused.
			if (edit.getText().toString().trim().length() < 5) {
				UtilTools.showToast("字符长度不能小于五个~", context);
			} else {
				// Saves the chosen bitmaps to files first; the handler then posts.
				CompressImg.getImg(context, addTopicHandler);
			}
			break;
		}
	}

	/**
	 * Posts the text and the compressed pictures (CompressImg.listFile) to ADDBULLETIN.
	 */
	private void addBulletin() {
		String content = edit.getText().toString().trim();
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("qid", circle.getQid());
		// The title is the text cut to 20 characters: a 30-character post sends its first 20, and
		// a 12-character post sends all 12.
		map.put("title", content.length() > TITLE_LENGTH ? content.substring(0, TITLE_LENGTH) : content);
		map.put("content", content);
		// CompressImg.listFile is static and was filled by getImg just before this call; the file
		// fields are named picture1 to pictureN, and num gives N.
		int size = CompressImg.listFile.size();
		if (size != 0) {
			map.put("num", size);
			try {
				for (int i = 0; i < size; i++) {
					map.put("picture" + (i + 1), CompressImg.listFile.get(i));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.ADDBULLETIN, map, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Send is disabled while the request runs so a second tap cannot post again; both
				// callbacks enable it again.
				send.setClickable(false);
				UtilTools.createLoadingDialog(context, 8);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				UtilTools.cancelDialog();
				send.setClickable(true);
				try {
					ResultNoData result = new Gson().fromJson(new String(response, "UTF-8"),
							new TypeToken<ResultNoData>() {
							}.getType());
					if (result.getRet() == 0) {
						UtilTools.showToast("发布成功", context);
						// The picture lists are shared statics, so they are emptied only after a
						// confirmed post; a failed post keeps the user's pictures.
						CompressImg.listFile.clear();
						Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;
						// Result code 1 is what tells the calling list to reload.
						setResult(1);
						finish();
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				UtilTools.cancelDialog();
				send.setClickable(true);
				UtilTools.showToast("网速较慢，请稍候重试", context);
			}
		});
	}

	/**
	 * The chosen pictures, then an "add" cell while fewer than Bimp.LIMIT are chosen.
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With 3 pictures there are 4 cells (3 plus add); at the limit of 8 there are exactly
			// 8, and no add cell.
			if (Bimp.tempSelectBitmap.size() == Bimp.LIMIT) {
				return Bimp.LIMIT;
			}
			return Bimp.tempSelectBitmap.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_addtopic_img, parent, false);
				image = (ImageView) convertView.findViewById(R.id.item_addtopic_img);
				// The tag keeps the ImageView so a recycled cell skips findViewById.
				convertView.setTag(image);
			} else {
				image = (ImageView) convertView.getTag();
			}
			// This must match the click test above so the add cell opens the album rather than the
			// preview.
			if (position == Bimp.tempSelectBitmap.size()) {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}
			return convertView;
		}
	}
}
