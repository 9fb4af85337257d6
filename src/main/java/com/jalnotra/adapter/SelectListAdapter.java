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
	 * TYPE_1 rows show a game and TYPE_2 rows show a recommendation card placed between games.
	 */
	private final int TYPE_1=0;
	private final int TYPE_2=1;
	private ListView listView;
	private LayoutInflater inflater;
	private List<GameDetail> gameList;
	private List<GameDetail> recList;
	private Map<String,GameDetail>listUrl1=AppConfig.getInstance().getListUrl();
	private Context context;
	private ColorStateList blue;
	private FinalBitmap fb;
	private ColorStateList red;
	private int redbtn=R.drawable.selector_button_stroke_ff6b3a;
	private int bluebtn=R.drawable.selector_button_stroke_4a95ff;
	
	public Map<String, GameDetail> getListUrl() {
		return listUrl1;
	}

	public void setListUrl(Map<String, GameDetail> listUrl) {
		this.listUrl1 = listUrl;
	}

	public SelectListAdapter(List<GameDetail> gameList,
			List<GameDetail> recList, Context context,ListView listView) {
		super();
		this.gameList = gameList;
		this.recList = recList;
		this.context = context;
		this.listView=listView;
		fb=UtilTools.setFinalBitmapcashe(context);
		XmlResourceParser xml = context.getResources().getXml(
				R.drawable.selector_text_4a95ff_ffffff);
		XmlResourceParser xml1 = context.getResources().getXml(
				R.drawable.selector_text_ff4000_ffffff);
		// If either selector fails to parse, the trace is printed and that ColorStateList field
		// stays null.
		try {
			blue = ColorStateList.createFromXml(context.getResources(), xml);
			red = ColorStateList.createFromXml(context.getResources(), xml1);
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
		int p=position;
		// Recommendations sit at positions 4 and 11, then at every 9th position from 20 (20, 29,
		// 38...). So 4 games come before the first, 6 before the second and 8 before each later
		// one. For p=29, pos is 2, which needs at least 4 recommendations and 26 games.
		int pos = (p-11)/9;
		if(
				(p == 4&&1<=recList.size()&&gameList.size()>=4)
				||(p == 11&&2<=recList.size()&&gameList.size()>=10)
				||(p >= 20&&(p-11)%9==0&&pos<=recList.size()-2&&gameList.size()>=pos*8+10)
				)
			return TYPE_2;
		else
			return TYPE_1;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// This must cover both TYPE_1 and TYPE_2, because the recycler uses the type value as an
		// index below this count.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		// A recycled convertView always has the same view type as this position, so its tag is the
		// matching holder class.
		if (null == convertView) {
			inflater = LayoutInflater.from(context);
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.item_listview_game,parent, false);
				holder1 = new ViewHolder1();
				holder1.brief = (TextView) convertView.findViewById(R.id.item_listview_game_brief);
				holder1.downloadbtn = (Button) convertView.findViewById (R.id.item_listview_game_downloadbtn);
				holder1.img = (ImageView) convertView.findViewById (R.id.item_listview_game_img);
				holder1.name = (TextView) convertView.findViewById (R.id.item_listview_game_name);
				holder1.size = (TextView) convertView.findViewById (R.id.item_listview_game_size);
				holder1.ll1 = (LinearLayout) convertView.findViewById(R.id.item_listview_game_ll1);
				holder1.name2 = (TextView) convertView.findViewById (R.id.item_listview_game_name2);
				holder1.status = (TextView) convertView.findViewById(R.id.item_listview_game_status);
				holder1.size2 = (TextView) convertView.findViewById(R.id.item_listview_game_size2);
				holder1.progress = (ProgressBar) convertView.findViewById(R.id.item_listview_game_progressbar);
				holder1.ll2 = (LinearLayout) convertView.findViewById(R.id.item_listview_game_ll2);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.item_listview_select_rec, parent, false);
				holder2 = new ViewHolder2();
				holder2.descriptionRec = (TextView) convertView.findViewById(R.id.item_select_rec_description);
				holder2.extraRec = (TextView) convertView.findViewById(R.id.item_select_rec_extra);
				holder2.imgRec = (ImageView) convertView.findViewById (R.id.item_select_rec_img);
				holder2.titleRec = (TextView) convertView.findViewById(R.id.item_select_rec_title);
				convertView.setTag(holder2);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch(type){
			case TYPE_1:
				// Any exception while binding, such as an index past the end of gameList, is only
				// printed. The row keeps whatever was already set on it.
				try {
					final GameDetail game;
					int gamePosition;
					// Turns a list position into a gameList index by subtracting the
					// recommendation rows above it. Example: position 21 gives pos 1 and index
					// 21-1-2 = 18, because 18 games fill positions 0-19 around the recommendation
					// rows at 4 and 11.
					int pos = (position-11)/9;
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
				holder1.downloadbtn.setOnClickListener(new ItemClick(context, gameList.get(gamePosition), 
						holder1.downloadbtn,holder1.ll1,holder1.ll2,holder1.status,holder1.size2,holder1.progress,listView));
				String url = game.getApkurl();
				String title=game.getTitle();
				holder1.name2.setText(title);
				//读取缓存中的内容，刷新下载状态
				holder1.ll1.setTag("ll1"+url);
				holder1.ll2.setTag("ll2"+url);
				holder1.progress.setTag("pb"+url);
				holder1.status.setTag("status"+url);
				holder1.size2.setTag("size2"+url);
				// While a task for this url is in mapTask, the progress area is shown. The task
				// also reports to this adapter's mHandler, so its progress updates reach listView.
				if(MyConstantsbase.mapTask.containsKey(url)){
					holder1.ll1.setVisibility(View.INVISIBLE);
					holder1.ll2.setVisibility(View.VISIBLE);
					Async asyncTask=MyConstantsbase.mapTask.get(url);
					asyncTask.setHandler(mHandler);
				}else{
					holder1.ll1.setVisibility(View.VISIBLE);
					holder1.ll2.setVisibility(View.INVISIBLE);
				}
				holder1.progress.setProgress(game.getDownloadProgress());
				holder1.brief.setText(game.getBrief());
				holder1.name.setText(title);
				holder1.size.setText(game.getFilesize());
				fb.display(holder1.img,game.getThumb());
				int state = game.getDownloadStatus();
				// Reset to red on every bind because only the paused case switches to blue.
				// Without this, a recycled row would keep the blue text.
				holder1.downloadbtn.setTextColor(red);
				switch(state){
				case 8:	
					holder1.downloadbtn.setText("重新下载");
					holder1.ll1.setVisibility(View.VISIBLE);
					holder1.ll2.setVisibility(View.INVISIBLE);
					holder1.downloadbtn.setBackgroundResource(redbtn);
					break;
				case 5:	
					holder1.downloadbtn.setText("下载失败");
					holder1.downloadbtn.setBackgroundResource(redbtn);
					if(MyConstantsbase.mapTask.get(url)!=null){
						holder1.ll1.setVisibility(View.INVISIBLE);
						holder1.ll2.setVisibility(View.VISIBLE);
						Async asyncTask=MyConstantsbase.mapTask.get(url);
						asyncTask.setHandler(mHandler);
						holder1.status.setText("下载失败");
					}
					break;
				case 4:	
					holder1.downloadbtn.setText("下载");
					holder1.ll1.setVisibility(View.VISIBLE);
					holder1.ll2.setVisibility(View.INVISIBLE);
					holder1.downloadbtn.setBackgroundResource(redbtn);
					break;
				case 2:	
					holder1.downloadbtn.setText("下载中");
					holder1.downloadbtn.setBackgroundResource(redbtn);
					// Starts the speed text at a zero rate; later progress messages replace it.
					holder1.status.setText(Formatter.formatShortFileSize(context, 0)+"/s");
					break;
				case 3:	
					holder1.downloadbtn.setText("暂停中");
					holder1.downloadbtn.setBackgroundResource(bluebtn);
					holder1.downloadbtn.setTextColor(blue);
					holder1.status.setText("已暂停");
					break;
				case 6:	
					holder1.downloadbtn.setText("安装");
					holder1.downloadbtn.setBackgroundResource(redbtn);
					holder1.ll1.setVisibility(View.INVISIBLE);
					holder1.ll2.setVisibility(View.VISIBLE);
					holder1.progress.setProgress(100);
					holder1.status.setText("已完成");
					// A length of zero or less falls back to the filesize text.
					if(game.getLength()<=0){
						holder1.size2.setText(game.getFilesize());
					}else{
						holder1.size2.setText(Formatter.formatFileSize(context, game.getLength()));
					}
					break;
				case 10:
				case 11:
					holder1.ll1.setVisibility(View.VISIBLE);
					holder1.ll2.setVisibility(View.INVISIBLE);
					holder1.downloadbtn.setText("启动游戏");
					holder1.downloadbtn.setBackgroundResource(redbtn);
					break;
				case 9:
					holder1.downloadbtn.setBackgroundResource(redbtn);
					holder1.downloadbtn.setText("暂无下载");
					holder1.ll1.setVisibility(View.VISIBLE);
					holder1.ll2.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_2:
				GameDetail rec=null;
				// Recommendation index: position 4 uses item 0, 11 uses item 1, and 20+9k uses
				// item pos+1, so 29 gives pos 2 and item 3. With no match, rec stays null and the
				// row keeps its old text and image.
				int pos = (position-11)/9;
				if(position == 4&&1<=recList.size()){
					rec=recList.get(0);
				}else if(position == 11&&2<=recList.size()){
					rec=recList.get(1);
				}else if(position >= 20&&(position-11)%9==0&&pos <= recList.size()-2){
					rec=recList.get(pos+1);
				}
				if(null!=rec){
					holder2.descriptionRec.setText(rec.getDescription());
					holder2.extraRec.setText(rec.getExtra());
					holder2.titleRec.setText(rec.getTitle());
					fb.display(holder2.imgRec,rec.getLogo());
				}
				break;
		}
		return convertView;
	}
	
	class ViewHolder1{
		private TextView brief;
		private Button downloadbtn;
		private ImageView img;
		private TextView name; 
		private TextView size,downloaded;
		private TextView name2,status,size2;
		private LinearLayout ll1,ll2;
		private ProgressBar progress;
	}
	class ViewHolder2{
		private TextView descriptionRec;
		private TextView titleRec,extraRec;
		private ImageView imgRec;
	}
	
	/**
	 * Built when the adapter is constructed, so it runs on that thread's Looper. Returning false
	 * also lets Handler.handleMessage run. Only PROGRESS_LIST is acted on.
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
