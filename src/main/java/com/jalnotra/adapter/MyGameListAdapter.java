/*
 * Binds a list of GameDetail items to ListView rows, each with a download button, a progress area
 * and a panel that expands under an arrow. getView fills each row, wiring the button to ItemClick
 * and tagging the progress views with prefixes joined to the game's apk url. It shows either ll1
 * or ll2 depending on whether MyConstantsbase.mapTask holds a task for that url, then lets the
 * download status override that choice. Any task found is pointed at mHandler, which passes
 * PROGRESS_LIST messages to UtilTools.Show_downloading with the list view. Expanded state per
 * position lives in one SparseBooleanArray that arrowClick writes and getView reads back.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.onclick.ItemClick;
import com.jalnotra.xinkuai.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class MyGameListAdapter extends BaseAdapter {

    private List<GameDetail> gameList;
    private Context context;
    private ListView listView;
    private FinalBitmap fb;
    /**
     * Text colors for the download button, parsed from selectors in the constructor; if parsing
     * throws, the exception is printed and the color stays unset.
     */
    private ColorStateList blue,red;

    /**
     * Background drawables for the button: redbtn in every status except paused (3), which uses
     * bluebtn.
     */
    private int redbtn = R.drawable.selector_button_stroke_ff6b3a;
    private int bluebtn= R.drawable.selector_button_stroke_4a95ff;
    /**
     * Taken from the AppConfig singleton when the adapter is built; setListUrl swaps the whole
     * map.
     */
    private Map<String, GameDetail> listUrl = AppConfig.getInstance().getListUrl();
    /**
     * Keyed by row position; get(position) yields false for rows never toggled, so they start
     * collapsed.
     */
    private SparseBooleanArray expanded = new SparseBooleanArray();

    public MyGameListAdapter(List<GameDetail> gameList, Context context,
                             ListView listView) {
        this.gameList = gameList;
        this.context = context;
        this.listView = listView;
        fb = UtilTools.setFinalBitmapcashe(context);

        XmlResourceParser blueXml= context.getResources().getXml(R.drawable.selector_text_4a95ff_ffffff);
        XmlResourceParser redXml= context.getResources().getXml(R.drawable.selector_text_ff4000_ffffff);

        try {
            blue=ColorStateList.createFromXml(context.getResources(), blueXml);
            red=ColorStateList.createFromXml(context.getResources(), redXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both parsers are closed after the try, so they are released whether or not parsing
        // succeeded.
        blueXml.close();
        redXml.close();

    }

    public Map<String, GameDetail> getListUrl() {
        return listUrl;
    }

    public void setListUrl(Map<String, GameDetail> listUrl) {
        this.listUrl = listUrl;
    }

    public int getCount() {
        return gameList.size();
    }

    public Object getItem(int position) {
        return gameList.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, not a value taken from the game.
        return position;
    }

    /**
     * Reuses the row's ViewHolder, rewires every listener for the current position, then fills
     * text, image, visibility and button look from the game and its download status.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // View lookups run only when a row is first inflated; recycled rows get their holder back
        // from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_listview_mygame, null);
            holder.checkRL = (RelativeLayout) view
                    .findViewById(R.id.item_listview_mygame_checkRL);
            holder.arrow = (CheckBox) view
                    .findViewById(R.id.item_listview_mygame_arrow);
            holder.brief = (TextView) view
                    .findViewById(R.id.item_listview_mygame_brief);
            holder.downloadbtn = (Button) view
                    .findViewById(R.id.item_listview_mygame_downloadbtn);
            holder.img = (ImageView) view
                    .findViewById(R.id.item_listview_mygame_img);
            holder.name = (TextView) view
                    .findViewById(R.id.item_listview_mygame_name);
            holder.size = (TextView) view.findViewById(R.id.item_listview_mygame_size);
            holder.ll1 = (LinearLayout) view
                    .findViewById(R.id.item_listview_mygame_ll1);
            holder.expend = (LinearLayout) view
                    .findViewById(R.id.item_listview_mygame_expendLL);
            holder.name2 = (TextView) view.findViewById(R.id.item_listview_mygame_name2);
            holder.status = (TextView) view.findViewById(R.id.item_listview_mygame_status);
            holder.size2 = (TextView) view.findViewById(R.id.item_listview_mygame_size2);
            holder.progress = (ProgressBar) view.findViewById(R.id.item_listview_mygame_progressbar);

            holder.ll2 = (LinearLayout) view
                    .findViewById(R.id.item_listview_mygame_ll2);

            holder.official = (LinearLayout) view
                    .findViewById(R.id.item_listview_mygame_official);

            holder.strategy = (LinearLayout) view
                    .findViewById(R.id.item_listview_mygame_strategy);

            holder.circle = (LinearLayout) view
                    .findViewById(R.id.item_listview_mygame_circle);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A new listener is made on each bind because a recycled row may now show a different
        // game.
        holder.downloadbtn.setOnClickListener(new ItemClick(context, gameList
                .get(position), holder.downloadbtn, holder.ll1, holder.ll2,
                holder.status, holder.size2, holder.progress, listView));

        // The new listener must be set before setChecked: setChecked fires it, and an old listener
        // would write the state into the previous position and toggle the wrong panel.
        holder.arrow.setOnCheckedChangeListener(new arrowClick(position,
                holder.expend));
        // A recycled row shows this game's own expanded state, not the last game's.
        holder.arrow.setChecked(expanded.get(position));
        // Tapping anywhere on the header toggles the arrow, which in turn runs arrowClick.
        holder.checkRL.setOnClickListener(new checkRL(holder.arrow));
        holder.official.setOnClickListener(new ItemButton(position));
        holder.strategy.setOnClickListener(new ItemButton(position));

        // Any exception while binding is printed and the row is returned with whatever had been
        // set so far.
        try {
            GameDetail game = gameList.get(position);
            String url = game.getApkurl();
            String title = game.getTitle();
            holder.name2.setText(title);
            // Each tag is a fixed prefix plus the url, e.g. url "u" gives "ll1u", "pbu" and
            // "statusu", so every view tag is distinct per game.
            holder.ll1.setTag("ll1" + url);
            holder.ll2.setTag("ll2" + url);
            holder.progress.setTag("pb" + url);
            holder.status.setTag("status" + url);
            holder.size2.setTag("size2" + url);
            // This visibility is only a default; the switch below resets it for statuses 4, 6, 8,
            // 9, 10 and 11.
            if (MyConstantsbase.mapTask.containsKey(url)) {
                holder.ll1.setVisibility(View.INVISIBLE);
                holder.ll2.setVisibility(View.VISIBLE);
                Async asyncTask = MyConstantsbase.mapTask.get(url);
                // Rebinding the running task's handler on each bind sends its progress messages to
                // this adapter's handler.
                asyncTask.setHandler(mHandler);
            } else {
                holder.ll1.setVisibility(View.VISIBLE);
                holder.ll2.setVisibility(View.INVISIBLE);
            }
            // Set before the switch, which overrides it with 100 for a finished download (6).
            holder.progress.setProgress(game.getDownloadProgress());
            holder.brief.setText(game.getBrief());
            holder.name.setText(title);
            holder.size.setText(game.getFilesize());
            fb.display(holder.img, game.getThumb());
            int state = game.getDownloadStatus();
            // Red is the default text color; only the paused case switches it to blue.
            holder.downloadbtn.setTextColor(red);
            switch (state) {
                case 2: // downloading
                    holder.downloadbtn.setText("下载中");
                    holder.downloadbtn.setBackgroundResource(redbtn);
                    // Shows a zero rate per second as the starting speed text.
                    holder.status.setText(Formatter.formatShortFileSize(
                            context, 0) + "/s");
                    break;
                case 3: // paused
                    holder.downloadbtn.setText("暂停中");
                    holder.downloadbtn.setBackgroundResource(bluebtn);
                    holder.downloadbtn.setTextColor(blue);
                    holder.status.setText("已暂停");
                    break;
                case 4: // not downloaded yet
                    holder.ll1.setVisibility(View.VISIBLE);
                    holder.ll2.setVisibility(View.INVISIBLE);
                    holder.downloadbtn.setText("下载");
                    holder.downloadbtn.setBackgroundResource(redbtn);
                    break;
                case 5: // download failed
                    holder.downloadbtn.setText("下载失败");
                    holder.downloadbtn.setBackgroundResource(redbtn);
                    // A failed download shows the progress area only while its task is still kept
                    // in mapTask.
                    if (MyConstantsbase.mapTask.get(url) != null) {
                        holder.ll1.setVisibility(View.INVISIBLE);
                        holder.ll2.setVisibility(View.VISIBLE);
                        Async asyncTask = MyConstantsbase.mapTask.get(url);
                        asyncTask.setHandler(mHandler);
                        holder.status.setText("下载失败");
                    }
                    break;
                case 6: // downloaded, ready to install
                    holder.downloadbtn.setText("安装");
                    holder.downloadbtn.setBackgroundResource(redbtn);
                    holder.ll1.setVisibility(View.INVISIBLE);
                    holder.ll2.setVisibility(View.VISIBLE);
                    holder.progress.setProgress(100);
                    holder.status.setText("已完成");
                    // A length of 0 or less falls back to the filesize text carried by the item;
                    // otherwise the byte count is formatted for display.
                    if (game.getLength() <= 0) {
                        holder.size2.setText(game.getFilesize());
                    } else {
                        holder.size2.setText(Formatter.formatFileSize(context,
                                game.getLength()));
                    }
                    break;
                case 8: // download again
                    holder.downloadbtn.setText("重新下载");
                    holder.ll1.setVisibility(View.VISIBLE);
                    holder.ll2.setVisibility(View.INVISIBLE);
                    holder.downloadbtn.setBackgroundResource(redbtn);
                    break;
                case 9: // no download available
                    holder.downloadbtn.setBackgroundResource(redbtn);
                    holder.downloadbtn.setText("暂无下载");
                    holder.ll1.setVisibility(View.VISIBLE);
                    holder.ll2.setVisibility(View.INVISIBLE);
                    break;
                // Statuses 10 and 11 fall through to the same binding.
                case 10: // installed, can be launched
                case 11:
                    holder.ll1.setVisibility(View.VISIBLE);
                    holder.ll2.setVisibility(View.INVISIBLE);
                    holder.downloadbtn.setText("启动游戏");
                    holder.downloadbtn.setBackgroundResource(redbtn);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Built with a callback on the constructing thread's looper; returning false lets the
     * Handler's own handleMessage run too, and messages other than PROGRESS_LIST are ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MyConstantsbase.PROGRESS_LIST) {
                UtilTools.Show_downloading(listView, msg);
            }
            return false;
        }
    });

    /**
     * Flips the given arrow's checked state on each click.
     */
    class checkRL implements View.OnClickListener {

        private CheckBox check;

        public checkRL(CheckBox check) {
            this.check = check;
        }

        @Override
        public void onClick(View v) {
            if (check.isChecked()) {
                check.setChecked(false);
            } else {
                check.setChecked(true);
            }
        }
    }

    /**
     * Holds the position and panel captured at bind time, so the state is stored against the row
     * that was bound.
     */
    class arrowClick implements CompoundButton.OnCheckedChangeListener {

        private int position;
        private LinearLayout expend;

        public arrowClick(int position, LinearLayout expend) {
            this.position = position;
            this.expend = expend;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Stored before the panel changes so a later getView can restore the same state for
            // this position.
            expanded.put(position, isChecked);
            if (isChecked) {
                expend.setVisibility(View.VISIBLE);
            } else {
                expend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private RelativeLayout checkRL;
        private CheckBox arrow;
        private ImageView img;
        private TextView name;
        private TextView size;
        private TextView brief;
        private TextView name2;
        private TextView status;
        private TextView size2;
        private TextView downloaded;
        private Button downloadbtn;
        private LinearLayout ll1;
        private LinearLayout ll2;
        private LinearLayout expend;
        private LinearLayout official;
        private LinearLayout strategy;
        private LinearLayout circle;
        private ProgressBar progress;
    }

    /**
     * One class serves both the official and strategy panels, dispatching on the clicked view's
     * id. Both open GameDetailClass with the item, a Serializable GameDetail, as "data". The
     * strategy panel also adds "current" set to 1.
     */
    class ItemButton implements View.OnClickListener {

        private int position;
        /**
         * One Intent per listener is reused across repeated clicks on the same panel; putExtra
         * overwrites "data" each time.
         */
        private Intent intent = new Intent();

        public ItemButton(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_listview_mygame_official:
                    intent.setClass(context, GameDetailClass.class);
                    // The item is read from gameList at click time, so it is whatever now sits at
                    // the bound position.
                    intent.putExtra("data", gameList.get(position));
                    context.startActivity(intent);
                    break;
                case R.id.item_listview_mygame_strategy:
                    intent.setClass(context, GameDetailClass.class);
                    intent.putExtra("data", gameList.get(position));
                    intent.putExtra("current", 1);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
