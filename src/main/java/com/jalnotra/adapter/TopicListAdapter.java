/*
 * Binds a list of Topic items to ListView rows and reuses row views through a ViewHolder kept in
 * each row's tag. getView fills each row with the avatar, the nickname with a relative "time ago"
 * label, up to three picture previews, a coloured type badge and converted content text. While
 * edit mode is on, each row also shows a button. Clicking it posts a removal request, and on a
 * success code the Topic is removed from the list passed to the constructor, so any caller holding
 * that list sees it shrink.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.bean.Topic;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.FaceConversionUtil;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.MyGridView;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class TopicListAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference. getCount, getView and the removal callback all read or
     * change this same list.
     */
    private List<Topic> topicList;
    private Context context;
    private boolean isEdit = false;// 是否可编辑

    private List<String> picPathList = new ArrayList<String>();

    /**
     * Image loader built once per adapter from the context and used for avatar downloads.
     */
    private FinalBitmap fb;

    public TopicListAdapter(List<Topic> list, Context context) {
        this.topicList = list;
        this.context = context;
        this.fb = UtilTools.setFinalBitmapcashe(context);
    }

    /**
     * Shows or hides the removal button on every row. notifyDataSetChanged makes the visible rows
     * rebind, so the change appears at once.
     */
    public void setEdit(boolean flag) {
        isEdit = flag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topicList.size();
    }

    @Override
    public Object getItem(int position) {
        return topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation and view lookups run only for new rows; recycled rows get the holder back from
        // the tag. Each branch below therefore sets visibility and content both ways, so no value
        // is left over from the row's previous item.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_listview_topic, null);
            holder.edit = (Button) convertView
                    .findViewById(R.id.item_listview_topic_cancelcol);
            holder.content = (TextView) convertView
                    .findViewById(R.id.item_listview_topic_content);
            holder.type = (TextView) convertView
                    .findViewById(R.id.item_listview_topic_type);
            holder.userimg = (CircleImageView) convertView
                    .findViewById(R.id.item_listview_topic_userimg);
            holder.nameAndTime = (TextView) convertView
                    .findViewById(R.id.item_listview_topic_nameandtime);
            holder.img = (MyGridView) convertView
                    .findViewById(R.id.item_listview_topic_img);
            holder.reply = (TextView) convertView
                    .findViewById(R.id.item_listview_topic_reply); // 评论数
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception during binding, such as a non-numeric inputtime, is printed and the row is
        // returned partly filled rather than stopping the list.
        try {
            if (isEdit) { // 编辑时显示取消收藏按钮
                holder.edit.setVisibility(View.VISIBLE);
                // A new listener holding this row's position is attached on every bind, replacing
                // the one from the view's previous use.
                holder.edit.setOnClickListener(new Cancel(position));


            } else { // 隐藏
                holder.edit.setVisibility(View.GONE);
            }

            Topic post = topicList.get(position);
            holder.reply.setText(post.getCommentview());

            // An empty avatar string falls back to the bundled default user image instead of a
            // download.
            if (!post.getAvatar().equals("")) {
                fb.display(holder.userimg, post.getAvatar());
            } else {
                holder.userimg.setImageResource(R.drawable.user);
            }

            long nowtime = UtilTools.getCurrentDate();
            // inputtime is multiplied by 1000, turning seconds into milliseconds to match the
            // millisecond divisors below.
            long inputtime = Long.parseLong(post.getInputtime()) * 1000;
            // All three units come from the same difference, and the largest unit that is at least
            // 1 wins. For example, a gap of 90,000,000 ms gives day 1 and shows "1天前". A gap of
            // 5,400,000 ms gives day 0 and hour 1 and shows "1小时前". Anything under one minute
            // shows "刚刚".
            long day = (nowtime - inputtime) / 86400000;// 天
            long hour = (nowtime - inputtime) / (60 * 60 * 1000);// 小时
            long minute = (nowtime - inputtime) / (60 * 1000);// 分钟

            if (day >= 1) {
                holder.nameAndTime.setText(post.getNickname() + "   " + day
                        + "天前");
            } else {
                if (hour >= 1) {
                    holder.nameAndTime.setText(post.getNickname() + "   " + hour
                            + "小时前");
                } else {
                    if (minute >= 1) {
                        holder.nameAndTime.setText(post.getNickname() + "   "
                                + minute + "分钟前");
                    } else {
                        holder.nameAndTime.setText(post.getNickname()
                                + "   刚刚");
                    }

                }
            }

            // Only a non-null picture list shows the grid. The list is trimmed to at most three
            // URLs, and the grid is made unclickable, unpressed and disabled so it does not take
            // presses itself.
            if (post.getPictureurls() != null) {
                holder.img.setVisibility(View.VISIBLE);
                List<String> picPathList = getpicList(post.getPictureurls());
                BulletinImgGridViewAdapter adapter = new BulletinImgGridViewAdapter(
                        picPathList, context);
                holder.img.setAdapter(adapter);
                holder.img.setClickable(false);
                holder.img.setPressed(false);
                holder.img.setEnabled(false);
            } else {
                holder.img.setVisibility(View.GONE);
            }

            // Types other than "1", "2" and "3" hide the badge and clear this padding, so untagged
            // content starts flush.
            String contentTemp = "           "; // 为类型标签留出位置
            if (post.getType().equals("1")) {// 热门
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText("热门");
                holder.type.setBackgroundResource(R.drawable.shape_button_ff9227);
            } else if (post.getType().equals("2")) { // 精华
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText("精华");
                holder.type.setBackgroundResource(R.drawable.shape_button_ff4c4b);
            } else if (post.getType().equals("3")) { // 活动
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText("活动");
                holder.type.setBackgroundResource(R.drawable.shape_button_30a1f9);
            } else {
                contentTemp = "";
                holder.type.setVisibility(View.GONE);
            }

            // The padded content goes through FaceConversionUtil.getExpressionString, and the
            // resulting spannable is what the row displays.
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .getExpressionString(context,
                            contentTemp + post.getContent());

            holder.content.setText(spannableString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    // 取消收藏帖子
    class Cancel implements View.OnClickListener {
        /**
         * Position captured when the row was bound; it is looked up in topicList only when the
         * button is clicked.
         */
        private int position;

        Cancel(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            RequestParams map = new RequestParams();
            // The Topic is resolved once and kept final, so the response callback removes this
            // exact object and not whatever sits at the position when the reply arrives.
            final Topic topic = topicList.get(position);
            map.put("id", topic.getDid());
            map.put("sessionid",
                    AppConfig.getInstance().getSessionid(context));
            map.put("type", 3);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(MyConstantsbase.timeout); // 设置链接超时
            // Each click creates its own client and posts the topic's did, the session id and the
            // type. The handler runs later, after the adapter may have changed.
            client.post(MyConstantsbase.REMOVEWGAME, map, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        Gson gson = new Gson();
                        String jsonString = new String(responseBody, "UTF-8");
                        Type type = new TypeToken<ResultNoData>() {
                        }.getType();
                        ResultNoData data = gson.fromJson(jsonString, type);
                        // A ret of 0 counts as success. Any other value shows a failure toast and
                        // leaves the list untouched, and parse errors are only printed.
                        if (data.getRet() == 0) {
                            // 操作成功
                            topicList.remove(topic); // 删除此项数据
                            notifyDataSetChanged();
                            UtilTools.showToast("取消收藏帖子成功~", context);
                        } else {
                            UtilTools.showToast("取消收藏帖子失败", context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // On a network failure only a toast is shown; the list is not touched.
                    UtilTools.showToast("取消收藏帖子失败，请检查您的网络连接", context);
                }
            });

        }

    }




    /**
     * 获取ImageUrls ，用于展示3个图片预览
     */
    private List<String> getpicList(List<String> pic) {
        // Copies the first min(3, size) URLs in order. Five URLs give the first three, two give
        // both, and an empty list gives an empty result.
        List<String> picPathList = new ArrayList<String>();
        int len = pic.size();
        int i = 3;
        if (len < 3) {
            i = pic.size();
        }
        for (int j = 0; j < i; j++) {
            picPathList.add(pic.get(j));
        }
        return picPathList;
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private CircleImageView userimg;
        private TextView nameAndTime;
        private TextView content;
        private MyGridView img;
        private TextView reply;
        private TextView fav;
        private TextView type;
        private Button edit; // 编辑，取消收藏
    }
}
