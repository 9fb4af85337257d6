/*
 * Shows circles with a follow button whose text, color and background reflect each circle's join
 * flag. A tap by a logged-in user posts the circle's qid and the session id to the follow or
 * remove endpoint; a logged-out user is sent to Login. On success, postFollow flips the flag,
 * restyles the button and writes the circle back into the list. It also sends a CIRCLE_FOCUS
 * message to the optional Handler. When a ListView was supplied, it reloads the recommended
 * circles into the same list and re-measures that view.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.Circle;
import com.jalnotra.bean.CircleListResult;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class CircleListAdapter extends BaseAdapter {
	/**
	 * The caller's list is edited in place, both by the follow callback and by the
	 * recommended-list reload.
	 */
	private List<Circle> circleList;
	private Context context;
	/**
	 * Optional; when non-null, a successful follow or remove also reloads the recommended circles
	 * and re-measures this view's height.
	 */
	private ListView listView;

	private FinalBitmap fb;
	/**
	 * The text colors for the followed and unfollowed states are parsed once from selector XML in
	 * the constructor; a parse failure is only printed.
	 */
	private ColorStateList gray, red;

	public CircleListAdapter(List<Circle> circleList, Context context, ListView listView) {
		this.circleList = circleList;
		this.context = context;
		this.listView = listView;
		fb = UtilTools.setFinalBitmapcashe(context);

		XmlResourceParser grayXml = context.getResources().getXml(R.drawable.selector_text_5e5e5e);
		XmlResourceParser redXml = context.getResources().getXml(R.drawable.selector_text_ff4000_ffffff);
		try {
			gray = ColorStateList.createFromXml(context.getResources(), grayXml);
			red = ColorStateList.createFromXml(context.getResources(), redXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return circleList.size();
	}

	@Override
	public Object getItem(int position) {
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_listview_circle, null);
			holder.brief = (TextView) view.findViewById(R.id.item_listview_circle_brief);
			holder.img = (ImageView) view.findViewById(R.id.item_listview_circle_img);
			holder.follow = (Button) view.findViewById(R.id.item_listview_circle_btn);
			holder.name = (TextView) view.findViewById(R.id.item_listview_circle_title);
			holder.num = (TextView) view.findViewById(R.id.item_listview_circle_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		try {
			Circle circle = circleList.get(position);
			fb.display(holder.img, circle.getThumb());
			holder.brief.setText(circle.getIntroduce());
			// A new listener on each bind captures this position's circle and this row's button,
			// so a recycled button acts on the current item.
			holder.follow.setOnClickListener(new ItemClick(position, holder.follow));
			//如果是自己管理的话就不能对自己取消关注
			if(circle.getBanzhuid() ==  MyApplication.getInstance().getUserinfo().getUserid()){
				holder.follow.setClickable(false);
			}else{
				holder.follow.setClickable(true);
			}
			holder.name.setText(circle.getName());
			// Only "1" gets the gray followed style; any other value gets the red follow style.
			if (circle.getIsjoin().equals("1")) {
				holder.follow.setText("已关注");
				holder.follow.setTextColor(gray);
				holder.follow.setBackgroundResource(R.drawable.selector_button_ffffff_stroke_f2f2f2);
			} else {
				holder.follow.setText("关注");
				holder.follow.setTextColor(red);
				holder.follow.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ItemClick implements View.OnClickListener {
		private Circle circle;
		private int position;
		private Button btn;

		public ItemClick(int position, Button btn) {
			this.position = position;
			// The circle is taken when the row is bound, so the click acts on that object even if
			// the list changes later.
			circle = circleList.get(position);
			this.btn = btn;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (AppConfig.getInstance().getlogined(context)) {
				// The join flag picks the request: anything but "1" posts to FOLLOWCIRCLE as
				// "follow", and "1" posts to REMOVECIRCLE as "remove".
				if (!circle.getIsjoin().equals("1")) {
					String url = MyConstantsbase.FOLLOWCIRCLE;
					postFollow(circle, url, btn, "follow", position);
				} else {
					String url = MyConstantsbase.REMOVECIRCLE;
					postFollow(circle, url, btn, "remove", position);
				}
			} else {
				intent = new Intent(context, Login.class);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Posts the session id and the circle's qid to url. type chooses which success branch runs,
	 * and position is the index the circle had when its row was bound.
	 */
	private void postFollow(final Circle circle, String url, final Button btn, final String type, final int position) {
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("qid", circle.getQid());
		final AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new Gson();
				try {
					// The body is decoded as UTF-8 JSON. A ret of 0 is success; any other ret
					// shows the server's msg and changes nothing locally, and parse errors are
					// only printed.
					ResultNoData result = gson.fromJson(new String(responseBody, "UTF-8"), new TypeToken<ResultNoData>() {
					}.getType());

					if (result.getRet() == 0) {
						if (listView != null) {
							refreshCircleRecommend();
						}

						if (type.equals("follow")) {
							// The flag, the button look and the list entry are updated directly,
							// so the row changes without waiting for any reload.
							circle.setIsjoin("1");
							UtilTools.showToast("关注成功", context);
							btn.setText("已关注");
							btn.setTextColor(gray);
							btn.setBackgroundResource(R.drawable.selector_button_ffffff_stroke_f2f2f2);
							// Removing and then adding at the same index swaps in the updated
							// circle while keeping the list's size and order, as long as a refresh
							// has not put another circle at that index.
							if (circleList.indexOf(circle) == position) {
								circleList.remove(position);
								circleList.add(position, circle);
							}
							// The Handler receives the circle with isfocus 1 after a follow and 0
							// after a remove.
							sendHandlerMsg(circle,1);
						} else {
							circle.setIsjoin("0");
							UtilTools.showToast("取消关注成功", context);
							btn.setText("关注");
							btn.setTextColor(red);
							btn.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
							if (circleList.indexOf(circle) == position) {
								circleList.remove(position);
								circleList.add(position, circle);
							}
							sendHandlerMsg(circle,0);
						}
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network failure, the flag and the button are left unchanged.
				UtilTools.showToast("请检查您的网络连接是否正常~", context);
			}

		});
	}

	/**
	 * Posts to CIRCLERECOMMEND with the session id when logged in, and with null params otherwise.
	 * A ret of 0 replaces the list's contents, leaving it empty when data is null. Any other ret
	 * shows msg, but the rows are still redrawn and the view re-measured.
	 */
	private void refreshCircleRecommend() {
		RequestParams map = new RequestParams();
		if (AppConfig.getInstance().getlogined(context)) {
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		} else {
			map = null;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.CIRCLERECOMMEND, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new Gson();
				try {
					CircleListResult resultData = gson.fromJson(new String(responseBody, "UTF-8"), new TypeToken<CircleListResult>() {
					}.getType());

					if (resultData.getRet() == 0) {
						// Clear then addAll keeps the same list object that the caller and getView
						// hold.
						circleList.clear();
						if (resultData.getData() != null) {
							circleList.addAll(resultData.getData());
						}
					} else {
						UtilTools.showToast(resultData.getMsg(), context);
					}
					notifyDataSetChanged();
					// Only reached from postFollow when listView is non-null; this re-measures its
					// height after the contents change.
					UtilTools.setListViewHeightBasedOnChildren(listView);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed reload is silent and leaves the list as it was.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

		});
	}

	/**
	 * Optional receiver for follow changes; while null, sendHandlerMsg does nothing.
	 */
	private Handler handler = null;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void sendHandlerMsg(Circle circle, int isfocus) {
		if (handler != null) {
			// The message carries what = CIRCLE_FOCUS and a bundle with the serializable "circle"
			// and the int "isfocus". sendToTarget delivers it on the handler's thread.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putSerializable("circle", circle);
			bundle.putInt("isfocus", isfocus);
			msg.what = MyConstantsbase.CIRCLE_FOCUS;
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	class ViewHolder {
		private ImageView img;
		private Button follow;
		private TextView name;
		private TextView brief;
		private TextView num;

	}
}
