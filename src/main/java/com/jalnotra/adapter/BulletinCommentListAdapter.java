/*
 * Binds each comment to a recycled list row: the avatar, a relative time label, an optional
 * picture grid, a floor label, emoticon-converted text and an optional nested reply block.
 * setBulletin supplies the post whose author gets the special floor label, and redraws the rows.
 * Tapping a picture opens PicGallery at that index. Tapping a reply button stores the comment's
 * bid. It then sends a logged-out user to Login, and a user whose nickname still equals the
 * username to EditNickname. Otherwise it opens the caller's shared edit box for typing.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.bean.Bulletin;
import com.jalnotra.bean.BulletinComment;
import com.jalnotra.bean.Pic;
import com.jalnotra.circle.BulletinDetail;
import com.jalnotra.circle.PicGallery;
import com.jalnotra.user.EditNickname;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.FaceConversionUtil;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyGridView;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

//帖子评论列表
public class BulletinCommentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * The caller's list is kept by reference and read live by getCount and getView, so changes
	 * made elsewhere appear after notifyDataSetChanged.
	 */
	private List<BulletinComment> commentList;
	private Context context;
	/**
	 * edit, reply1 and reply2 belong to the hosting screen; ItemClick focuses edit and swaps which
	 * of the two reply containers is visible.
	 */
	private EditText edit;
	private LinearLayout reply1;
	private RelativeLayout reply2;
	/**
	 * Null until setBulletin is called; while null, every row shows a numbered floor instead of
	 * the author label.
	 */
	private Bulletin bulletin;

	private FinalBitmap fb;
	/**
	 * Receives the bid of the comment whose reply button was last tapped.
	 */
	private BulletinDetail bDetail;

	public BulletinCommentListAdapter(List<BulletinComment> commentList, EditText edit, LinearLayout reply1, RelativeLayout reply2, Context context) {
		this.commentList = commentList;
		this.context = context;
		this.edit = edit;
		this.reply1 = reply1;
		this.reply2 = reply2;
		// One image loader serves both the commenter avatar and the nested reply avatar.
		fb = UtilTools.setFinalBitmapcashe(context);
		bDetail = new BulletinDetail();
	}

	public void setBulletin(Bulletin bulletin) {
		this.bulletin = bulletin;
		// Rows already drawn were labelled against the previous post's author, so they are redrawn
		// to re-check the floor label.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in its tag, so the view lookups run only
		// when a row is first inflated.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_listview_bulletin_comment, null);
			holder.content = (TextView) view.findViewById(R.id.item_bulletin_comment_content);
			holder.name = (TextView) view.findViewById(R.id.item_bulletin_comment_name);
			holder.usericon = (CircleImageView) view.findViewById(R.id.item_bulletin_comment_icon);
			holder.time = (TextView) view.findViewById(R.id.item_bulletin_comment_time);
			holder.reply = (Button) view.findViewById(R.id.item_bulletin_comment_reply);
			holder.floor = (TextView) view.findViewById(R.id.item_bulletin_comment_floor);
			holder.img = (MyGridView) view.findViewById(R.id.item_bulletin_comment_img);
			holder.replyContent = (TextView) view.findViewById(R.id.item_bulletin_comment_replycontent);
			holder.replyTime = (TextView) view.findViewById(R.id.item_bulletin_comment_replytime);
			holder.replyUserIcon = (CircleImageView) view.findViewById(R.id.item_bulletin_comment_replyicon);
			holder.replyUsername = (TextView) view.findViewById(R.id.item_bulletin_comment_replyname);
			holder.replyLL = (LinearLayout) view.findViewById(R.id.item_bulletin_comment_replyLL);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Any exception during binding is printed. Fields set before it keep their new values, and
		// the rest keep the recycled row's old content.
		try {
			BulletinComment comment = commentList.get(position);
			fb.display(holder.usericon, comment.getAvatar());

			long nowtime = UtilTools.getCurrentDate();
			// The stored input time is multiplied by 1000 to match the millisecond divisors below.
			long inputtime = Long.parseLong(comment.getInputtime()) * 1000;
			long day = (nowtime - inputtime) / (24 * 60 * 60 * 1000);
			long hour = (nowtime - inputtime) / (60 * 60 * 1000);
			long minute = (nowtime - inputtime) / (60 * 1000);

			// The largest unit is checked first. A 90-minute gap gives day 0, hour 1 and minute
			// 90, so the row shows "1小时前". A gap under a minute, or a time in the future, gives no
			// positive unit and shows "刚刚".
			if (day >= 1) {
				holder.time.setText(day + "天前");
			} else if (hour >= 1) {
				holder.time.setText(hour + "小时前");
			} else if (minute >= 1) {
				holder.time.setText(minute + "分钟前");
			} else {
				holder.time.setText("刚刚");
			}
			
			// 主评论中的评论图片
			if (comment.getPictureurls() != null) {
				holder.img.setVisibility(View.VISIBLE);
				BulletinImgGridViewAdapter adapter = new BulletinImgGridViewAdapter(comment.getPictureurls(), context);
				holder.img.setAdapter(adapter);
				holder.img.setOnItemClickListener(new GridViewItemClick(comment.getPictureurls()));
			} else {
				holder.img.setVisibility(View.GONE);
			}

			holder.name.setText(comment.getNickname());
			String floor = "";
			// A comment whose user id equals the post author's shows the author label instead of
			// its floor number.
			if (bulletin != null && comment.getUserid().equals(bulletin.getUserid())) {
				floor = "楼主";
			} else {
				floor = comment.getFloor() + "楼";
			}
			holder.floor.setText(floor);
			// Emoticon codes in the text are turned into image spans before display.
			SpannableString str = FaceConversionUtil.getInstace().getExpressionString(context, comment.getContent());
			holder.content.setText(str);
			// The listener is replaced on every bind, so a recycled button carries this comment's
			// bid and not the previous row's.
			holder.reply.setOnClickListener(new ItemClick(comment.getBid()));
			// 这里是对楼层内的回复的回复
			if (comment.getReplycontent() != null) {
				holder.replyLL.setVisibility(View.VISIBLE);
				fb.display(holder.replyUserIcon, comment.getReplycontent().getAvatar());
				holder.replyUsername.setText(comment.getReplycontent().getNickname());
				nowtime = UtilTools.getCurrentDate();
				inputtime = Long.parseLong(comment.getReplycontent().getInputtime()) * 1000;
				day = (nowtime - inputtime) / (24 * 60 * 60 * 1000);
				hour = (nowtime - inputtime) / (60 * 60 * 1000);
				minute = (nowtime - inputtime) / (60 * 1000);

				if (day >= 1) {
					holder.replyTime.setText(day + "天前");
				} else if (hour >= 1) {
					holder.replyTime.setText(hour + "小时前");
				} else if (minute >= 1) {
					holder.replyTime.setText(minute + "分钟前");
				} else {
					holder.replyTime.setText("刚刚");
				}
				
				str = FaceConversionUtil.getInstace().getExpressionString(context, comment.getReplycontent().getContent());
				holder.replyContent.setText(str);
			}else{
				holder.replyLL.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	// gridview 监听事件
	class GridViewItemClick implements AdapterView.OnItemClickListener {
		private List<String> picUrl;
		/**
		 * One Pic object per listener is refilled with the whole URL list and the tapped index on
		 * each click, then sent as the "data" extra.
		 */
		private Pic pic = new Pic();

		public GridViewItemClick(List<String> picUrl) {
			this.picUrl = picUrl;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			pic.setPicurl(picUrl);
			pic.setPosition(position);
			Intent intent = new Intent(context, PicGallery.class);
			intent.putExtra("data", pic);
			context.startActivity(intent);
		}

	}

	// 对评论的监听事件
	class ItemClick implements View.OnClickListener {
		private String bid;

		public ItemClick(String bid) {
			this.bid = bid;
		}

		@Override
		public void onClick(View v) {
			// The bid is stored before the login check, so it is set even when the user is sent to
			// Login.
			bDetail.setBid(bid);
			Intent intent = null;
			if (AppConfig.getInstance().getlogined(context)) {
				String nickname = MyApplication.getInstance().getUserinfo().getNickname();
				String username = MyApplication.getInstance().getUserinfo().getUsername();
				// While the nickname still equals the username, replying is refused with a toast
				// and EditNickname is opened.
				if (nickname.equals(username)) {
					UtilTools.showToast("请修改昵称后再回复", context);
					intent = new Intent(context, EditNickname.class);
					context.startActivity(intent);
				} else {
					// The keyboard opens on edit, reply1 is hidden and reply2 is shown. The
					// focusable flags are set before requestFocus so the box can take focus.
					UtilTools.openKeybord(edit, context);
					reply1.setVisibility(View.GONE);
					reply2.setVisibility(View.VISIBLE);
					edit.setFocusable(true);
					edit.setFocusableInTouchMode(true);
					edit.requestFocus();
				}
			} else {
				intent = new Intent();
				intent.setClass(context, Login.class);
				context.startActivity(intent);
			}
		}
	}

	class ViewHolder {
		private TextView content; // 评论内容
		private TextView name; // 评论人
		private CircleImageView usericon; // 评论人头像
		private TextView time; // 时间
		private Button reply; // 回复按钮
		private TextView floor; // 楼层数
		private MyGridView img; // 图片集合
		private TextView replyContent;// 回复的问题
		private TextView replyTime; // 回复的时间
		private CircleImageView replyUserIcon; // 回复人头像
		private TextView replyUsername; // 回复人姓名
		private LinearLayout replyLL;//回复评论的容器
	}

	/**
	 * Empty; row taps are not handled by this adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
