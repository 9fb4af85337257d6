/*
 * Feeds a ListView of games with recommendation cards placed between game rows, so each position
 * maps either to a recommendation index or to a game index. getCount sizes the list,
 * getItemViewType picks the kind of each position, and getView repeats the same position
 * arithmetic to choose the entry and fill a recycled row through its holder. When the shared
 * MyConstantsbase.mapTask holds a task for a game's APK URL, that task is given this adapter's
 * handler, which passes progress messages to UtilTools together with the list view.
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

import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.onclick.ItemClick;
import com.jalnotra.xinkuai.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**@function 精选游戏列表适配器
 * */
public class SelectListAdapter extends BaseAdapter{
	
	/**
	 * TYPE_GAME rows show a game and TYPE_REC rows show a recommendation card placed between games.
	 */
	private final int TYPE_GAME=0;
	private final int TYPE_REC=1;
	private ListView listView;
	private LayoutInflater inflater;
	private List<GameDetail> gameList;
	private List<GameDetail> recList;
	/**
	 * Read from the AppConfig singleton once, when the adapter is built; setListUrl swaps the map.
	 */
	private Map<String,GameDetail>listUrl=AppConfig.getInstance().getListUrl();
	private Context context;
	/**
	 * Text colour sets parsed from selector XML in the constructor; blue and red both stay null if
	 * parsing throws.
	 */
	private ColorStateList blue;
	private FinalBitmap fb;
	private ColorStateList red;
	/**
	 * Button backgrounds: getView uses the blue one only in state 3 and the red one in the other
	 * states it lists.
	 */
	private int redbtn=R.drawable.selector_button_stroke_ff6b3a;
	private int bluebtn=R.drawable.selector_button_stroke_4a95ff;
	
	public Map<String, GameDetail> getListUrl() {
		return listUrl;
	}

	public void setListUrl(Map<String, GameDetail> listUrl) {
		this.listUrl = listUrl;
	}

	public SelectListAdapter(List<GameDetail> gameList,
			List<GameDetail> recList, Context context,ListView listView) {
		super();
		this.gameList = gameList;
		this.recList = recList;
		this.context = context;
		this.listView=listView;
		// Image loader set up by UtilTools; getView uses it for game thumbnails and recommendation
		// logos.
		fb=UtilTools.setFinalBitmapcashe(context);
		XmlResourceParser blueXml = context.getResources().getXml(
				R.drawable.selector_text_4a95ff_ffffff);
		XmlResourceParser redXml = context.getResources().getXml(
				R.drawable.selector_text_ff4000_ffffff);
		try {
			// Each selector becomes a ColorStateList, so the button text colour follows the
			// button's view states; an exception is only printed.
			blue = ColorStateList.createFromXml(context.getResources(), blueXml);
			red = ColorStateList.createFromXml(context.getResources(), redXml);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * 游戏条目之间穿插推荐条目，总数为游戏数加上能显示的推荐数
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// With 2 recommendations and 20 games the first test fails (8 is not above 10), so the
		// last branch gives 20+2 = 22. With no recommendations every branch yields just the game
		// count.
		int count;
		// Example: with 30 games and 5 recommendations, 4*8=32 > 20, so the count is 30+2+20/8 =
		// 34. A card needs the games above it: fewer than 4 games show none, fewer than 10 one.
		if(recList.size() >= 3&&gameList.size() >= 10&&(recList.size()-1)*8 > gameList.size()-10){
			count = gameList.size()+2+((gameList.size()-10)/(8));
		}else if(recList.size() >= 1&&gameList.size() < 4){
			count = gameList.size();
		}else if(recList.size() >= 2&&gameList.size() < 10){
			count = gameList.size()+1;
		}else{
			count = gameList.size() + recList.size();
		}
		return count;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		position -= 2;
		int pos = position/4;

		if(position % 4 == 0&&position >= 3 && pos <= recList.size()){
			return recList.get(position/4);
		}else if(position >= 3 && pos <= recList.size()){
			return gameList.get(position-pos);
		}else if(pos > recList.size()){
			return gameList.get(position-recList.size());
		}
		return gameList.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Recommendations sit at positions 4 and 11, then at every 9th position from 20 (20, 29,
		// 38...). So 4 games come before the first, 6 before the second and 8 before each later
		// one. For position 29, pos is 2, which needs at least 4 recommendations and 26 games.
		int pos = (position-11)/9;
		if(
				(position == 4&&1<=recList.size()&&gameList.size()>=4)
				||(position == 11&&2<=recList.size()&&gameList.size()>=10)
				||(position >= 20&&(position-11)%9==0&&pos<=recList.size()-2&&gameList.size()>=pos*8+10)
				)
			return TYPE_REC;
		else
			return TYPE_GAME;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// This must cover both TYPE_GAME and TYPE_REC, because the recycler uses the type value as an
		// index below this count.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both holders start null and only the one matching the row type gets filled.
		GameHolder gameHolder = null;
		RecHolder recHolder = null;
		// The recycler hands back only a convertView made for the same type, so the tag cast below
		// matches the holder stored at inflation.
		int type = getItemViewType(position);
		if (null == convertView) {
			inflater = LayoutInflater.from(context);
			switch (type) {
			case TYPE_GAME:
				convertView = inflater.inflate(R.layout.item_listview_game,parent, false);
				gameHolder = new GameHolder();
				gameHolder.brief = (TextView) convertView.findViewById(R.id.item_listview_game_brief);
				gameHolder.downloadbtn = (Button) convertView.findViewById (R.id.item_listview_game_downloadbtn);
				gameHolder.img = (ImageView) convertView.findViewById (R.id.item_listview_game_img);
				gameHolder.name = (TextView) convertView.findViewById (R.id.item_listview_game_name);
				gameHolder.size = (TextView) convertView.findViewById (R.id.item_listview_game_size);
				gameHolder.ll1 = (LinearLayout) convertView.findViewById(R.id.item_listview_game_ll1);
				gameHolder.name2 = (TextView) convertView.findViewById (R.id.item_listview_game_name2);
				gameHolder.status = (TextView) convertView.findViewById(R.id.item_listview_game_status);
				gameHolder.size2 = (TextView) convertView.findViewById(R.id.item_listview_game_size2);
				gameHolder.progress = (ProgressBar) convertView.findViewById(R.id.item_listview_game_progressbar);
				gameHolder.ll2 = (LinearLayout) convertView.findViewById(R.id.item_listview_game_ll2);
				convertView.setTag(gameHolder);
				break;
			case TYPE_REC:
				convertView = inflater.inflate(R.layout.item_listview_select_rec, parent, false);
				recHolder = new RecHolder();
				recHolder.descriptionRec = (TextView) convertView.findViewById(R.id.item_select_rec_description);
				recHolder.extraRec = (TextView) convertView.findViewById(R.id.item_select_rec_extra);
				recHolder.imgRec = (ImageView) convertView.findViewById (R.id.item_select_rec_img);
				recHolder.titleRec = (TextView) convertView.findViewById(R.id.item_select_rec_title);
				convertView.setTag(recHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_GAME:
				gameHolder = (GameHolder) convertView.getTag();
				break;
			case TYPE_REC:
				recHolder = (RecHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch(type){
			case TYPE_GAME:
				try {
					final GameDetail game;
					int gamePosition;
					// pos counts the card slots from position 20 on that lie before this row, with
					// the formula from getItemViewType. Java division truncates toward zero, so
					// positions 3 to 19 give 0 and 0 to 2 give -1.
					int pos = (position-11)/9;
					// Position 7 skips the card at 4 and reads game 6; position 15 skips 4 and 11
					// and reads game 13; position 25 has pos 1, skips 4, 11 and 20 and reads game
					// 22.
					if(position >= 4&&position < 11&&1<=recList.size()){
						gamePosition = position-1;
						game = gameList.get(gamePosition);
					}else if(position >= 11&&position < 20&&2<=recList.size()){
						gamePosition = position-2;
						game = gameList.get(gamePosition);
					}else if(position >= 20&&pos<=recList.size()-2){
						gamePosition = position-pos-2;
						game = gameList.get(gamePosition);
					}else if(position >= 4&&pos+2 > recList.size()){
						gamePosition = position-recList.size();
						game = gameList.get(position-recList.size());
					}else{
						gamePosition = position;
						game = gameList.get(position);
					}
				gameHolder.downloadbtn.setOnClickListener(new ItemClick(context, gameList.get(gamePosition), 
						gameHolder.downloadbtn,gameHolder.ll1,gameHolder.ll2,gameHolder.status,gameHolder.size2,gameHolder.progress,listView));
				String url = game.getApkurl();
				String title=game.getTitle();
				gameHolder.name2.setText(title);
				//读取缓存中的内容，刷新下载状态
				gameHolder.ll1.setTag("ll1"+url);
				gameHolder.ll2.setTag("ll2"+url);
				gameHolder.progress.setTag("pb"+url);
				gameHolder.status.setTag("status"+url);
				gameHolder.size2.setTag("size2"+url);
				// A mapped task shows ll2 instead of ll1, and the task's handler is pointed at
				// mHandler so its progress messages reach this list.
				if(MyConstantsbase.mapTask.containsKey(url)){
					gameHolder.ll1.setVisibility(View.INVISIBLE);
					gameHolder.ll2.setVisibility(View.VISIBLE);
					Async asyncTask=MyConstantsbase.mapTask.get(url);
					asyncTask.setHandler(mHandler);
				}else{
					gameHolder.ll1.setVisibility(View.VISIBLE);
					gameHolder.ll2.setVisibility(View.INVISIBLE);
				}
				gameHolder.progress.setProgress(game.getDownloadProgress());
				gameHolder.brief.setText(game.getBrief());
				gameHolder.name.setText(title);
				gameHolder.size.setText(game.getFilesize());
				fb.display(gameHolder.img,game.getThumb());
				int state = game.getDownloadStatus();
				// Red is set first because only state 3 turns the text blue; otherwise a recycled
				// row would keep blue text.
				gameHolder.downloadbtn.setTextColor(red);
				// States 8, 4, 9, 10 and 11 force ll1 visible and state 6 forces ll2; states 2 and
				// 3 keep what the task check chose, and state 5 shows ll2 only while a task is
				// still mapped. Any other state keeps the previous bind's button text and
				// background.
				switch(state){
				case 8:	
					gameHolder.downloadbtn.setText("重新下载");
					gameHolder.ll1.setVisibility(View.VISIBLE);
					gameHolder.ll2.setVisibility(View.INVISIBLE);
					gameHolder.downloadbtn.setBackgroundResource(redbtn);
					break;
				case 5:	
					gameHolder.downloadbtn.setText("下载失败");
					gameHolder.downloadbtn.setBackgroundResource(redbtn);
					if(MyConstantsbase.mapTask.get(url)!=null){
						gameHolder.ll1.setVisibility(View.INVISIBLE);
						gameHolder.ll2.setVisibility(View.VISIBLE);
						Async asyncTask=MyConstantsbase.mapTask.get(url);
						asyncTask.setHandler(mHandler);
						gameHolder.status.setText("下载失败");
					}
					break;
				case 4:	
					gameHolder.downloadbtn.setText("下载");
					gameHolder.ll1.setVisibility(View.VISIBLE);
					gameHolder.ll2.setVisibility(View.INVISIBLE);
					gameHolder.downloadbtn.setBackgroundResource(redbtn);
					break;
				case 2:	
					gameHolder.downloadbtn.setText("下载中");
					gameHolder.downloadbtn.setBackgroundResource(redbtn);
					gameHolder.status.setText(Formatter.formatShortFileSize(context, 0)+"/s");
					break;
				case 3:	
					gameHolder.downloadbtn.setText("暂停中");
					gameHolder.downloadbtn.setBackgroundResource(bluebtn);
					gameHolder.downloadbtn.setTextColor(blue);
					gameHolder.status.setText("已暂停");
					break;
				case 6:	
					gameHolder.downloadbtn.setText("安装");
					gameHolder.downloadbtn.setBackgroundResource(redbtn);
					gameHolder.ll1.setVisibility(View.INVISIBLE);
					gameHolder.ll2.setVisibility(View.VISIBLE);
					gameHolder.progress.setProgress(100);
					gameHolder.status.setText("已完成");
					// A non-positive length falls back to the filesize text; otherwise Formatter
					// turns the byte count into a readable size.
					if(game.getLength()<=0){
						gameHolder.size2.setText(game.getFilesize());
					}else{
						gameHolder.size2.setText(Formatter.formatFileSize(context, game.getLength()));
					}
					break;
				case 10:
				case 11:
					gameHolder.ll1.setVisibility(View.VISIBLE);
					gameHolder.ll2.setVisibility(View.INVISIBLE);
					gameHolder.downloadbtn.setText("启动游戏");
					gameHolder.downloadbtn.setBackgroundResource(redbtn);
					break;
				case 9:
					gameHolder.downloadbtn.setBackgroundResource(redbtn);
					gameHolder.downloadbtn.setText("暂无下载");
					gameHolder.ll1.setVisibility(View.VISIBLE);
					gameHolder.ll2.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
				} catch (Exception e) {
					// Any exception while binding is printed, and the row is returned with
					// whatever had been set so far.
					e.printStackTrace();
				}
				break;
			case TYPE_REC:
				GameDetail rec=null;
				// Position 4 shows recommendation 0, 11 shows 1, and from 20 each ninth position
				// shows pos+1, so 20 shows 2 and 29 shows 3.
				int pos = (position-11)/9;
				if(position == 4&&1<=recList.size()){
					rec=recList.get(0);
				}else if(position == 11&&2<=recList.size()){
					rec=recList.get(1);
				}else if(position >= 20&&(position-11)%9==0&&pos <= recList.size()-2){
					rec=recList.get(pos+1);
				}
				// If no slot matched, rec stays null and the recycled card keeps its earlier
				// content.
				if(null!=rec){
					recHolder.descriptionRec.setText(rec.getDescription());
					recHolder.extraRec.setText(rec.getExtra());
					recHolder.titleRec.setText(rec.getTitle());
					fb.display(recHolder.imgRec,rec.getLogo());
				}
				break;
		}
		return convertView;
	}
	
	/**
	 * Views of a game row, found once at inflation; ll1 and ll2 are the two layouts whose
	 * visibility getView swaps.
	 */
	class GameHolder{
		private TextView brief;
		private Button downloadbtn;
		private ImageView img;
		private TextView name; 
		private TextView size,downloaded;
		private TextView name2,status,size2;
		private LinearLayout ll1,ll2;
		private ProgressBar progress;
	}
	class RecHolder{
		private TextView descriptionRec;
		private TextView titleRec,extraRec;
		private ImageView imgRec;
	}
	
	/**
	 * Built in a field initializer, so it binds to the looper of the thread that constructs the
	 * adapter. Returning false lets Handler's own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MyConstantsbase.PROGRESS_LIST:
				UtilTools.Show_downloading(listView, msg);
				break;
			}
			return false;
		}
	});
}
