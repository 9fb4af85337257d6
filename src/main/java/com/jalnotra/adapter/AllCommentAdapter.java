/*
 * Binds a list of game comments into rows showing avatar, nickname, friendly time, like count,
 * floor number and, for a reply, both the comment and the quoted reply with the replied-to name in
 * gray. Each bind attaches two listeners built from the row's position: ItemClick opens the
 * comment thread screen with the game's comment id, title and url plus the comment id, and
 * gamePraise posts a like. Before posting, gamePraise checks a local record keyed by session id
 * (or "null" when logged out) and comment id. On success it writes the server's new count into the
 * shared list and the row, then records the like so later taps only show a toast.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.GameComment;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.PraiseResult;
import com.jalnotra.game.detail.GameCommentClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class AllCommentAdapter extends BaseAdapter{
	private List<GameComment> list;
	private Context context;
	/**
	 * Image loader built once in the constructor from the context and used to fetch avatars by
	 * address.
	 */
	private FinalBitmap fb;
	/**
	 * Supplies the comment id, title and url passed on when a comment thread is opened.
	 */
	private GameDetail game;
	
	public AllCommentAdapter(List<GameComment> list,GameDetail game,Context context){
		this.list = list;
		this.game = game;
		this.context = context;
		fb = UtilTools.setFinalBitmapcashe(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes whenever items are inserted or removed
		// ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and reused through the tag; every bind below
		// must reset each view, since a recycled row keeps the last row's text and visibility.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_comment,null);
			holder.item_comment_headimg=(CircleImageView)convertView.findViewById(R.id.item_comment_headimg);
			holder.item_comment_username=(TextView)convertView.findViewById(R.id.item_comment_username);
			holder.item_comment_content=(TextView)convertView.findViewById(R.id.item_comment_content);
			holder.item_comment_time=(TextView)convertView.findViewById(R.id.item_comment_time);
			holder.item_comment_reply=(TextView)convertView.findViewById(R.id.item_comment_reply);
			holder.item_comment_huifu_rl=(LinearLayout)convertView.findViewById(R.id.item_comment_huifu_rl);
			holder.item_comment_huifu=(TextView)convertView.findViewById(R.id.item_comment_huifu);
			holder.item_comment_zan=(TextView)convertView.findViewById(R.id.item_comment_zan);
			holder.item_comment_lever=(TextView)convertView.findViewById(R.id.item_comment_lever);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Any exception while binding, such as a null reply flag reaching equals, is printed and
		// the row is returned partly filled instead of breaking the list.
		try{
			GameComment gameComment=list.get(position);
			// Listeners are created on each bind so they capture this position, not the one the
			// recycled view was first built for.
			holder.item_comment_reply.setOnClickListener(new ItemClick(position));
			// The default avatar is set on every bind, so a recycled row does not keep the previous
			// author's; fb.display replaces it when the comment has an avatar address.
			holder.item_comment_headimg.setImageResource(R.drawable.touxiang);
			if(gameComment.getAvatar()!=null){
				fb.display(holder.item_comment_headimg, gameComment.getAvatar());
			}
			holder.item_comment_username.setText(gameComment.getNickname());	
			holder.item_comment_time.setText(
					UtilTools.friendly_time(gameComment.getFormat_time()));
			holder.item_comment_zan.setText(gameComment.getSupport());	
			holder.item_comment_zan.setOnClickListener(new gamePraise(position,holder.item_comment_zan));
			holder.item_comment_lever.setText(gameComment.getFloor()+"楼");	
			// A reply flag of "1" means the comment answers another one; only the first entry of
			// the reply list is shown.
			if(gameComment.getReply().equals("1")){
				holder.item_comment_huifu_rl.setVisibility(View.VISIBLE);
				String replyName = gameComment.getReplycontent().get(0).getName();
				SpannableStringBuilder style = new SpannableStringBuilder(
						"回复"+"  "+replyName+" :"+gameComment.getContent());
				// For a replied-to name "ab" the text starts "回复  ab :", and the span runs from 4
				// to 6, so only the name is gray while the colon and content keep the default
				// color.
				style.setSpan(new ForegroundColorSpan(Color.GRAY),
						("回复"+"  ").length(), ("回复"+"  "+replyName).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.item_comment_content.setText(style);
				style = new SpannableStringBuilder(replyName + ":"
						+ gameComment.getReplycontent().get(0).getContent());
				// Here the name leads the text, so the gray span runs from 0 to the name's length,
				// just before the colon.
				style.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
						replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.item_comment_huifu.setText(style);
			}else{
				// Hiding the reply block is needed for recycled rows that last showed a reply.
				holder.item_comment_huifu_rl.setVisibility(View.GONE);
				holder.item_comment_content.setText(gameComment.getContent());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	class ViewHolder{
		private CircleImageView item_comment_headimg;
		private TextView item_comment_reply,
				 item_comment_username,
				 item_comment_content,
				 item_comment_time,
				 item_comment_huifu,
				 item_comment_zan,
				 item_comment_lever;
		private LinearLayout item_comment_huifu_rl;
	}
	
	class ItemClick implements View.OnClickListener{
		private GameComment comment;
		
		public ItemClick(int position){
			// The comment is resolved when the listener is built, so a click uses the item bound
			// at that time even if the list shifts later.
			comment = list.get(position);
		}
		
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
		
	}
	class gamePraise implements View.OnClickListener{
		private int praiseType;
		private TextView praise;
		private int position;
		private String commentid,id;
		
		
		public gamePraise(int position,TextView praise){
			this.position = position;
			this.praise = praise;
			commentid = list.get(position).getCommentid();
			id = list.get(position).getId();
		}
		@Override
		public void onClick(View v) {
			// The local record is read on every click rather than trusting praiseType, because
			// each bind creates a new listener whose praiseType starts at 0.
			initPraiseState();
			if(praiseType == 0){
				praiseGameComment();
			}else{
				UtilTools.showToast("您已经赞过了~", context);
			}
		}
		/**
		 * 初始化点赞的状态
		 */
		private void initPraiseState(){
			// A logged-out user is looked up under the literal key "null", the same key onSuccess
			// records under when logged out.
			String sessionid = "null";
			if(AppConfig.getInstance().getlogined(context)){
				sessionid=AppConfig.getInstance().getSessionid(context);
			}
			// A result of 0 means this key has not liked the comment and lets a request go out;
			// any other value only shows the toast.
			praiseType = OperateDB.dingFromDB(sessionid,id);
		}
		/**
		 * 点赞的请求
		 */
		private void praiseGameComment() {
			RequestParams map = new RequestParams();
			map.put("id",id);
			map.put("commentid",commentid);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(MyConstantsbase.timeout);
			client.post(MyConstantsbase.GAMEPRAISE,map,new AsyncHttpResponseHandler(){
				/**
				 * Fired when the request is started, override to handle in your
				 * own code
				 */
				@Override
				public void onStart() {
					super.onStart();
					// The like view stays disabled while the request is in flight; both the
					// success and failure handlers enable it again.
					praise.setClickable(false);
				}
				

				/**
				 * Fired when a request returns successfully, override to handle in
				 * your own code
				 * 
				 * @param statusCode the status code of the response
				 * @param headers return headers, if any
				 * @param responseBody the body of the HTTP response from the server
				 */
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try{
						// Enabled first, so a parse failure below cannot leave the like view stuck
						// disabled.
						praise.setClickable(true);
						Gson gson=new Gson();
						PraiseResult praiseResult = null;
						String jsonString = new String(responseBody, "UTF-8");
						//用gson将返回的json字符串解析出来
						praiseResult=gson.fromJson(jsonString,new TypeToken<PraiseResult>(){}.getType());
						//判断请求是否成功
						if(praiseResult.getRet()==0){
							praiseType = 1;
							UtilTools.showToast("点赞成功~", context);
							// A ret of 0 means the like was accepted; the server's count is stored
							// in the list item so later rebinds show it, and set on the view
							// captured at bind time.
							String support = praiseResult.getData().getSupport();
							list.get(position).setSupport(support);
							praise.setText(support);
							if(AppConfig.getInstance().getlogined(context)){
								// Recording under the same key initPraiseState reads is what makes
								// a later tap show the toast instead of sending again.
								OperateDB.add_dingFromDB(AppConfig.getInstance().getSessionid(context),id);
							}else{
								OperateDB.add_dingFromDB("null",id);
							}
						}else{
							// On any other ret the server's message is shown and nothing is
							// recorded, so the user can try again.
							UtilTools.showToast(praiseResult.getMsg(), context);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				/**
				 * Fired when a request fails and the response has no useful data,
				 * override to handle in your own code
				 * 
				 * @param statusCode the status code of the response
				 * @param headers return headers, if any
				 * @param responseBody the response body, if any
				 * @param error the underlying cause of the failure
				 */
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					try{
						praise.setClickable(true);
						UtilTools.showToast("网速较慢，请稍候重试", context);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
}
