/*
 * Shows a list of saved strategy articles, one row per article, with a date, a title, an optional
 * thumbnail and, in edit mode, a button that removes the article from the saved list on the
 * server. getView fills recycled rows through a ViewHolder. While the edit flag is set, it
 * attaches a Cancel listener bound to the row's current position, and setEdit flips that flag and
 * redraws the list. Cancel posts the removal and, when the response's ret is 0, removes the
 * article from the very list passed to the constructor, then refreshes.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.GameStrategy;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class GameStrategyAdapter extends BaseAdapter {
	private List<GameStrategy> strategyList;
	private Context context;
	private FinalBitmap fb;
	/**
	 * Starts false, so the remove buttons stay hidden until setEdit(true) is called.
	 */
	private boolean isEdit = false;
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Needed because getView reads isEdit on every bind; without the redraw, rows already on
		// screen keep their old button state.
		this.notifyDataSetChanged();
	}
	public GameStrategyAdapter(List<GameStrategy> strategyList, Context context) {
		super();
		this.strategyList = strategyList;
		this.context = context;
		// Image loader prepared by UtilTools; getView hands it each thumbnail URL together with
		// the target ImageView.
		fb = UtilTools.setFinalBitmapcashe(context);
	}

	@Override
	public int getCount() {
		return strategyList.size();
	}

	@Override
	public Object getItem(int position) {
		return strategyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_strategy, null);
			holder.edit = (Button) convertView.findViewById(R.id.strategy_cancel);
			holder.date = (TextView) convertView.findViewById(R.id.strategy_date);
			holder.img = (ImageView) convertView.findViewById(R.id.strategy_img);
			holder.title = (TextView) convertView.findViewById(R.id.strategy_title);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility because a recycled row may come from the other mode,
		// and the listener is replaced on each bind so it carries this row's position.
		if(isEdit){
			holder.edit.setVisibility(View.VISIBLE);
			holder.edit.setOnClickListener(new Cancel(position));
		}else{
			holder.edit.setVisibility(View.GONE);
		}
		// inputtime is a seconds count stored as a string; Long.parseLong makes the multiplication
		// by 1000 run in long arithmetic, so for example 1500000000 becomes 1500000000000
		// milliseconds without int overflow.
		String date = UtilTools.getDateToString(Long
				.parseLong(strategyList.get(position).getInputtime()) * 1000,
				"yyyy-MM-dd");
		holder.date.setText(date);
		holder.title.setText(strategyList.get(position).getTitle());
		
		String picurl = strategyList.get(position).getThumb();
		// An empty URL hides the image; the else branch makes it visible again, which a recycled
		// row that was hidden before needs.
		if (picurl.equals("")) {
			holder.img.setVisibility(View.GONE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			fb.display(holder.img, picurl);
		}
		
		return convertView;
	}
	/**
	 * Holds the four child views found once when a row is inflated, so later binds skip
	 * findViewById.
	 */
	class ViewHolder {
		private Button edit;
		private TextView title;
		private ImageView img;
		private TextView date;

	}

	class Cancel implements View.OnClickListener{
		private int position;

		Cancel(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// The row tapped, removed by itself on success, since earlier removals move positions.
			final GameStrategy strategy = strategyList.get(position);
			// Sends the article's id and catid, the current session id, and type 2
			// (GameThemeListAdapter sends type 1 to the same URL).
			RequestParams params = new RequestParams();
			params.put("id", strategyList.get(position).getId());
			params.put("catid", strategyList.get(position).getCatid());
			params.put("sessionid", AppConfig.getInstance().getSessionid(context));
			params.put("type", 2);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(MyConstantsbase.timeout);
			client.post(MyConstantsbase.REMOVEWGAME, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								Gson gson = new Gson();
								// The body is read as UTF-8 JSON; any decoding or parsing error
								// falls into the catch, which only prints the trace and shows no
								// toast.
								ResultNoData bean = gson.fromJson(new String(responseBody, "UTF-8"),
										new TypeToken<ResultNoData>() {
										}.getType());
								if (bean.getRet()==0) {
									strategyList.remove(strategy);
									GameStrategyAdapter.this.notifyDataSetChanged();
									UtilTools.showToast("取消收藏文章成功~", context);
								}else{
									UtilTools.showToast("取消收藏文章失败", context);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On a network or HTTP failure, the list is left unchanged and only
							// the toast is shown.
							UtilTools.showToast("取消收藏文章失败，请检查您的网络连接", context);
						}
					});
			
		}
	}
}
