/*
 * Builds one comment row by inflating the item_comment layout and adding it to the LinearLayout
 * passed in, not to this view. The row's avatar, name, time, like count, floor and text are then
 * filled from a GameComment. Tapping "reply" opens GameCommentClass with data from the GameDetail
 * and the comment's ID. Tapping the like count is handled by GamePraise.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.bean.GameComment;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.game.detail.GameCommentClass;
import com.jalnotra.utils.onclick.GamePraise;
import com.jalnotra.xinkuai.R;

import net.tsz.afinal.FinalBitmap;

public class CommentItemView extends LinearLayout {
	
	private GameDetail game;
	private Context context;
	private LinearLayout ll;
	private GameComment comment;
	
	private CircleImageView item_comment_headimg;
	private TextView item_comment_username,item_comment_content,item_comment_time,
	item_comment_reply,item_comment_zan,item_comment_huifu,item_comment_lever;
	private LinearLayout item_comment_huifu_rl;
	private FinalBitmap fb;
	
	/**
	 * The fields must be set before initView() runs, because initView reads ll, comment, context,
	 * game and fb.
	 */
	public CommentItemView(LinearLayout ll, GameComment comment, Context context, GameDetail game) {
		super(context);
		setOrientation(VERTICAL);
		this.ll = ll;
		this.comment = comment;
		this.context = context;
		this.game = game;
		fb = UtilTools.setFinalBitmapcashe(context);
		initView();
	}
	
	private void initView() {
		// Inflated with a null parent, so the layout's root parameters are ignored and the row is
		// attached to ll instead.
		View v = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
		// Forces the target container to vertical so successive rows stack top to bottom.
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(v);
		
		item_comment_headimg = (CircleImageView) v.findViewById(R.id.item_comment_headimg);
		item_comment_username = (TextView)v.findViewById(R.id.item_comment_username);
		item_comment_content = (TextView)v.findViewById(R.id.item_comment_content);
		item_comment_time = (TextView)v.findViewById(R.id.item_comment_time);
		item_comment_reply = (TextView)v.findViewById(R.id.item_comment_reply);
		item_comment_huifu_rl = (LinearLayout) v.findViewById(R.id.item_comment_huifu_rl);
		item_comment_huifu = (TextView)v.findViewById(R.id.item_comment_huifu);
		item_comment_zan = (TextView) v.findViewById(R.id.item_comment_zan);
		item_comment_lever = (TextView) v.findViewById(R.id.item_comment_lever);
		// The default avatar shows first and remains if the comment has no avatar URL or loading
		// fails.
		item_comment_headimg.setImageResource(R.drawable.touxiang);
		
		/**评论内部回复评论跳转页面*/
		item_comment_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,GameCommentClass.class);
				intent.putExtra("commentid", game.getCommentid());
				intent.putExtra("from", "comment");
				intent.putExtra("title", game.getTitle());
				intent.putExtra("url", game.getUrl());
				intent.putExtra("id", comment.getId());
				context.startActivity(intent);
			}
		});
		
		// One try wraps all the binding. An exception (for example a null reply flag or an empty
		// reply list) stops filling the later fields, leaving the row partly populated.
		try {
			if(null != comment.getAvatar()){
				fb.display(item_comment_headimg, comment.getAvatar());
			}
			item_comment_username.setText(comment.getNickname());
			item_comment_time.setText(UtilTools.friendly_time(comment.getFormat_time()));
			item_comment_zan.setText(comment.getSupport());
			/**点赞事件*/
			item_comment_zan.setOnClickListener(new GamePraise(comment.getId(), comment.getCommentid(), item_comment_zan, context));
			// For example, a floor of 3 displays as "3楼".
			item_comment_lever.setText(comment.getFloor() + "楼");
			
			// Only the exact string "1" shows the quoted reply, and only the first entry of the
			// reply list is used.
			if(comment.getReply().equals("1")){
				item_comment_huifu_rl.setVisibility(View.VISIBLE);
				String name = comment.getReplycontent().get(0).getName();
				SpannableStringBuilder content = new SpannableStringBuilder("回复  " + name + " :" + comment.getContent());
				// With name "Tom", the text reads "回复  Tom :…". The prefix has length 4, so span
				// [4, 7) greys just the name.
				content.setSpan(new ForegroundColorSpan(Color.GRAY), "回复  ".length(), ("回复  " + name).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				item_comment_content.setText(content);
				SpannableStringBuilder reply = new SpannableStringBuilder(name + ":" + comment.getReplycontent().get(0).getContent());
				// Greys the replied-to name at the start, for example span [0, 3) for "Tom:…".
				reply.setSpan(new ForegroundColorSpan(Color.GRAY), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				item_comment_huifu.setText(reply);
			}else{
				item_comment_huifu_rl.setVisibility(View.GONE);
				item_comment_content.setText(comment.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
