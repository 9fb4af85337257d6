/*
 * Shows a list of games, each row with an icon, name, size, brief text and a download button whose
 * label, colours and progress area follow the game's download status, plus an optional rank badge
 * and, in edit mode, a button that removes the game from the saved list on the server. getView
 * binds recycled rows through a ViewHolder and tags the progress views with keys built from the
 * game's apk URL. When MyConstantsbase.mapTask already holds a task for that URL, getView points
 * the task at mHandler, which passes PROGRESS_LIST messages and the ListView to
 * UtilTools.Show_downloading. Cancel posts the removal and, when ret is 0, removes the game from
 * the shared list. stopHandler sets mHandler to null.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.onclick.ItemClick;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class GameThemeListAdapter extends BaseAdapter {
	/**
	 * Button backgrounds: the red one is used for every handled status except paused (3), which
	 * gets the blue one.
	 */
	private int redbtn = R.drawable.selector_button_stroke_ff6b3a;
	private int bluebtn = R.drawable.selector_button_stroke_4a95ff;
	private List<GameDetail> gameList;
	private Context context;
	private FinalBitmap fb;
	private ListView listView;
	/**
	 * Taken from the AppConfig singleton once, when the adapter is created; setListUrl replaces
	 * only this adapter's reference.
	 */
	private Map<String, GameDetail> listUrl = AppConfig.getInstance()
			.getListUrl();
	private Executor exec = MyConstantsbase.exec;
	/**
	 * Both are built from selector XML in the constructor; if parsing fails they stay null.
	 */
	private ColorStateList red;
	private ColorStateList blue;
	/**
	 * Must be non-null, because getView calls rank.equals on every bind; only the exact string
	 * "rank" shows the rank column.
	 */
	private String rank = null;
	private boolean isEdit = false;

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// The redraw is what shows or hides the remove buttons on rows already on screen, since
		// getView reads isEdit on each bind.
		this.notifyDataSetChanged();
	}

	public Map<String, GameDetail> getListUrl() {
		return listUrl;
	}

	public void setListUrl(Map<String, GameDetail> listUrl) {
		this.listUrl = listUrl;
	}

	public GameThemeListAdapter(List<GameDetail> gameList, Context context,
			ListView listView, String rank) {
		super();
		this.gameList = gameList;
		this.context = context;
		this.listView = listView;
		this.rank = rank;
		fb = UtilTools.setFinalBitmapcashe(context);
		// The selectors are parsed once here rather than once per row; an exception is only
		// printed, and the constructor still finishes.
		XmlResourceParser blueXml = context.getResources().getXml(
				R.drawable.selector_text_4a95ff_ffffff); // 获得selector文件对应的XML
		XmlResourceParser redXml = context.getResources().getXml(
				R.drawable.selector_text_ff4000_ffffff);
		try {
			blue = ColorStateList.createFromXml(context.getResources(), blueXml);
			red = ColorStateList.createFromXml(context.getResources(), redXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return gameList.size();
	}

	@Override
	public Object getItem(int position) {
		return gameList.get(position);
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
					R.layout.item_listview_game, null);
			holder.edit = (Button) convertView.findViewById(R.id.item_listview_game_cancelcol);
			holder.rankText = (TextView) convertView
					.findViewById(R.id.item_listview_game_rank);
			holder.brief = (TextView) convertView
					.findViewById(R.id.item_listview_game_brief);
			holder.downloadbtn = (Button) convertView
					.findViewById(R.id.item_listview_game_downloadbtn);
			holder.img = (ImageView) convertView
					.findViewById(R.id.item_listview_game_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_listview_game_name);
			holder.size = (TextView) convertView
					.findViewById(R.id.item_listview_game_size);
			holder.ll1 = (LinearLayout) convertView
					.findViewById(R.id.item_listview_game_ll1);
			holder.name2 = (TextView) convertView
					.findViewById(R.id.item_listview_game_name2);
			holder.status = (TextView) convertView
					.findViewById(R.id.item_listview_game_status);
			holder.size2 = (TextView) convertView
					.findViewById(R.id.item_listview_game_size2);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.item_listview_game_progressbar);
			holder.ll2 = (LinearLayout) convertView
					.findViewById(R.id.item_listview_game_ll2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Replaced on every bind so the ItemClick holds this row's game and views; a recycled row
		// would otherwise act on the game it showed before.
		holder.downloadbtn
				.setOnClickListener(new ItemClick(context, gameList
						.get(position), holder.downloadbtn, holder.ll1,
						holder.ll2, holder.status, holder.size2,
						holder.progress, listView));

		try {
			// All remaining binding is inside one try, so an exception at any step skips the steps
			// after it for this row.
			if (isEdit) {
				holder.edit.setVisibility(View.VISIBLE);
				holder.edit.setOnClickListener(new Cancel(position));
			} else {
				holder.edit.setVisibility(View.GONE);
			}

			// The top three positions (0 to 2) get badge backgrounds with the text cleared, so a
			// recycled number does not show over the badge; every later position gets a white
			// background and its 1-based rank, for example position 3 shows "4".
			if (rank.equals("rank")) {
				holder.rankText.setVisibility(View.VISIBLE);
				switch (position) {
				case 0:
					holder.rankText.setBackgroundResource(R.drawable.rank_one);
					holder.rankText.setText("");
					break;
				case 1:
					holder.rankText.setBackgroundResource(R.drawable.rank_two);
					holder.rankText.setText("");
					break;
				case 2:
					holder.rankText.setBackgroundResource(R.drawable.rank_three);
					holder.rankText.setText("");
					break;
				default:
					holder.rankText.setBackgroundResource(android.R.color.white);
					holder.rankText.setText((position + 1) + "");
					break;
				}
			} else {
				holder.rankText.setVisibility(View.GONE);
			}
			GameDetail game = gameList.get(position);
			String url = game.getApkurl();
			String title = game.getTitle();
			holder.name2.setText(title);
			// Tags are reset on every bind so that a recycled row stops carrying the previous
			// game's keys, for example "pb" followed by the new apk URL.
			holder.ll1.setTag("ll1" + url);
			holder.ll2.setTag("ll2" + url);
			holder.progress.setTag("pb" + url);
			holder.status.setTag("status" + url);
			holder.size2.setTag("size2" + url);
			
			// A task is already running for this URL: the progress area ll2 replaces ll1, and the
			// task is pointed at this adapter's handler so that its progress messages reach this
			// list.
			if (MyConstantsbase.mapTask.containsKey(url)) {
				holder.ll1.setVisibility(View.INVISIBLE);
				holder.ll2.setVisibility(View.VISIBLE);
				// 获取已经开始了的异步任务
				Async asyncTask = MyConstantsbase.mapTask.get(url);
				asyncTask.setHandler(mHandler);

			} else {
				holder.ll1.setVisibility(View.VISIBLE);
				holder.ll2.setVisibility(View.INVISIBLE);

			}
			// Shows the stored progress; the completed status 6 below overrides it with 100.
			holder.progress.setProgress(game.getDownloadProgress());

			holder.brief.setText(game.getBrief());
			holder.name.setText(title);
			holder.size.setText(game.getFilesize());
			fb.display(holder.img, game.getThumb());

			// 设置按钮文字以及背景图片（根据下载状态判断）

			int state = game.getDownloadStatus();
			// Red is set before the switch so that the blue text colour of paused status 3 does
			// not stay on a row recycled for another status.
			holder.downloadbtn.setTextColor(red);
			// Statuses without a case, such as 0, 1 or 7, leave the button text and background
			// from the row's previous use, and keep the ll1/ll2 visibility chosen by the mapTask
			// check above.
			switch (state) {
			case 2:
				holder.downloadbtn.setText("下载中");
				holder.downloadbtn.setBackgroundResource(redbtn);
				holder.status.setText(Formatter.formatShortFileSize(context, 0)
						+ "/s");
				break;
			case 3:
				holder.downloadbtn.setText("暂停中");
				holder.downloadbtn.setBackgroundResource(bluebtn);
				holder.downloadbtn.setTextColor(blue);
				holder.status.setText("已暂停");
				break;
			case 4:
				holder.downloadbtn.setText("下载");
				holder.ll1.setVisibility(View.VISIBLE);
				holder.ll2.setVisibility(View.INVISIBLE);
				holder.downloadbtn.setBackgroundResource(redbtn);
				break;
			case 5:
				holder.downloadbtn.setText("下载失败");
				holder.downloadbtn.setBackgroundResource(redbtn);
				// A failure is shown in the progress area only while a task is still registered
				// for this URL; otherwise the visibility from the mapTask check stays.
				if (MyConstantsbase.mapTask.get(url) != null) {
					holder.ll1.setVisibility(View.INVISIBLE);
					holder.ll2.setVisibility(View.VISIBLE);
					// 获取已经开始了的异步任务
					Async asyncTask = MyConstantsbase.mapTask.get(url);
					asyncTask.setHandler(mHandler);
					holder.status.setText("下载失败");
				}
				break;
			case 6:
				holder.downloadbtn.setText("安装");
				holder.downloadbtn.setBackgroundResource(redbtn);
				holder.ll1.setVisibility(View.INVISIBLE);
				holder.ll2.setVisibility(View.VISIBLE);
				holder.progress.setProgress(100);
				holder.status.setText("已完成");
				// A length of zero or less falls back to the server's filesize string; a positive
				// length is formatted from bytes into a readable size.
				if (game.getLength() <= 0) {
					holder.size2.setText(game.getFilesize());
				} else {
					holder.size2.setText(Formatter.formatFileSize(context, game
							.getLength()));
				}

				break;
			case 8:
				holder.downloadbtn.setText("重新下载");
				holder.ll1.setVisibility(View.VISIBLE);
				holder.ll2.setVisibility(View.INVISIBLE);
				holder.downloadbtn.setBackgroundResource(redbtn);
				break;
			case 9:
				holder.downloadbtn.setBackgroundResource(redbtn);
				holder.downloadbtn.setText("暂无下载");
				holder.ll1.setVisibility(View.VISIBLE);
				holder.ll2.setVisibility(View.INVISIBLE);
				break;
			case 10:
			// Statuses 10 and 11 share the same launch label and layout.
			case 11:
				holder.ll1.setVisibility(View.VISIBLE);
				holder.ll2.setVisibility(View.INVISIBLE);
				holder.downloadbtn.setText("启动游戏");
				holder.downloadbtn.setBackgroundResource(redbtn);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class Cancel implements View.OnClickListener {
		private int position;

		Cancel(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			// The game itself is removed on success: another removal may have shifted its row.
			final GameDetail game = gameList.get(position);
			params.put("id", game.getId());
			params.put("sessionid", AppConfig.getInstance().getSessionid(context));
			// Sends only the game's id, the session id and type 1; unlike GameStrategyAdapter, no
			// catid is sent.
			params.put("type", 1);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(MyConstantsbase.timeout);
			client.post(MyConstantsbase.REMOVEWGAME, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								Gson gson = new Gson();
								ResultNoData bean = gson.fromJson(new String(responseBody, "UTF-8"),
										new TypeToken<ResultNoData>() {
										}.getType());
								// On ret 0 the game object is removed and the list is redrawn; any
								// other ret only shows the failure toast, and a parse error is
								// only printed.
								if (bean.getRet()==0) {
									gameList.remove(game);
									GameThemeListAdapter.this.notifyDataSetChanged();
									UtilTools.showToast("取消收藏游戏成功~", context);
								}else{
									UtilTools.showToast("取消收藏游戏失败", context);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							UtilTools.showToast("取消收藏游戏失败，请检查您的网络连接", context);
						}
					});
			
		}
	}

	/**
	 * 接收下载进度消息并刷新列表中的下载项
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only PROGRESS_LIST messages are acted on; every other message is ignored.
			if (msg.what == MyConstantsbase.PROGRESS_LIST) {

				UtilTools.Show_downloading(listView, msg);
			}

			// Returning false lets the Handler's own handleMessage run as well, and that method
			// has no override here.
			return false;
		}
	});

	/**
	 * 针对每个实体，使用此结构
	 */
	class ViewHolder {
		private ImageView img;
		private TextView name;
		private TextView size;
		private TextView brief;
		private Button downloadbtn;
		/**
		 * 每个项目中的按钮(未开始下载时候显示)
		 */
		private LinearLayout ll1;
		/**
		 * 每个项目按的进度条(下载开始时候显示)
		 */
		private LinearLayout ll2;

		/**
		 * 下载进度条
		 */
		private ProgressBar progress;
		/**
		 * 下载状态文字
		 */
		private TextView status;
		/**
		 * 已下载大小
		 */
		private TextView downloaded;
		/**
		 * 总大小
		 */
		private TextView size2;
		/**
		 * 游戏的名称（同时也是下载开始时候，显示的游戏名称）
		 */
		private TextView name2;
		/**
		 * 排名的位数
		 */
		private TextView rankText;
		/**
		 * Remove button; getView shows it only in edit mode.
		 */
		private Button edit;
	}

	/**
	 * 置空handler，之后绑定的下载任务不再回传进度到此列表
	 */
	public void stopHandler() {
		// Tasks that already received the handler keep their own reference to it; only binds after
		// this call pass null to setHandler.
		mHandler = null;

	}

}
