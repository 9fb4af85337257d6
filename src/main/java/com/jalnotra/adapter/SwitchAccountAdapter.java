/*
 * Lists saved accounts, marking the one whose username matches the logged-in user, and in delete
 * mode gives each row a delete button. A head image comes from a file path derived from the
 * username; if that file is missing, a background thread downloads the thumb URL, saves it there
 * and hands the bitmap to a handler. Deleting goes through a bottom popup that dims the activity:
 * confirming removes the account from the database, and for the current account it logs out, opens
 * Login and finishes the activity, while another account is removed from the list in place.
 */
package com.jalnotra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnotra.bean.Account;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.R;

import java.io.File;
import java.util.List;

public class SwitchAccountAdapter extends BaseAdapter implements View.OnClickListener{

	private List<Account> list;
	private Context context;
	/**
	 * When true, getView shows a delete button on every row.
	 */
	private boolean isDelete=false;
	/**
	 * Holds only the bitmap decoded most recently in getView; onDestroy recycles it.
	 */
	private Bitmap HeadImg_default_bitmap;
	private String HeadImg_default=MyConstantsbase.headimg;
	/**
	 * Root view the delete popup is anchored to.
	 */
	private View wholeView;
	private Handler getHeadImgHandler;

	public List<Account> getList() {
		return list;
	}

	public void setList(List<Account> list) {
		this.list = list;
	}

	/**
	 * Both branches set the flag and refresh, so every visible row is rebound with its delete
	 * button shown or hidden.
	 */
	public void setDelete(boolean isDelete) {
		if(isDelete){
			this.isDelete=true;
			this.notifyDataSetChanged();
		}else{
			this.isDelete=false;
			this.notifyDataSetChanged();
		}
	}

	public SwitchAccountAdapter(List<Account> list,Context context,View wholeView) {
		super();
		this.list = list;
		this.context=context;
		this.wholeView=wholeView;
	}
	
	/**
	 * Recycles the last decoded head image and asks the VM to collect; a recycled bitmap can't be
	 * drawn, so this belongs after the list stops showing.
	 */
	@SuppressWarnings("static-access")
	public void onDestroy(){
		try {
			if (HeadImg_default_bitmap != null && !HeadImg_default_bitmap.isRecycled()) {
				HeadImg_default_bitmap.recycle();
				HeadImg_default_bitmap = null;
			}
			System.gc();
		}catch (Exception e) {
			e.printStackTrace();
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_listview_account, null);
			holder.img=(ImageView)convertView.findViewById(R.id.item_account_img);
			holder.nickname=(TextView)convertView.findViewById(R.id.item_account_nickname);
			holder.username=(TextView)convertView.findViewById(R.id.item_account_username);
			holder.select=(ImageView)convertView.findViewById(R.id.item_account_select);
			holder.delete=(Button)convertView.findViewById(R.id.item_account_delete);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Recomputed for each row from its username, overwriting the field.
		HeadImg_default = UtilTools.getHeadImg_defualt(list.get(position).getUsername());
		File headImgFile = new File(HeadImg_default);
		if(headImgFile.exists()){
			try {
				// A large file can exhaust memory; the catch falls back to the default image and
				// drops the bitmap reference.
				HeadImg_default_bitmap = BitmapFactory.decodeFile(HeadImg_default);
				holder.img.setImageBitmap(HeadImg_default_bitmap);
			} catch (OutOfMemoryError e) {
				holder.img.setImageResource(R.drawable.touxiang);
				if (HeadImg_default_bitmap != null && !HeadImg_default_bitmap.isRecycled()) {
					HeadImg_default_bitmap.recycle();
					HeadImg_default_bitmap = null;
				}
				System.gc();
			}
		}else{
			// The default head image shows until a download lands; an empty thumb keeps it.
			holder.img.setImageResource(R.drawable.touxiang);
			if(!list.get(position).getThumb().equals("")){
				getHeadImg(list.get(position).getThumb(), HeadImg_default, holder.img);
			}
		}
		holder.nickname.setText(list.get(position).getNickname());
		holder.username.setText(list.get(position).getUsername());
		// Only the account whose username equals the one stored in AppConfig gets the check mark.
		if(list.get(position).getUsername().equals(AppConfig.getInstance().getUserName(context))){
			holder.select.setVisibility(View.VISIBLE);
		}else{
			holder.select.setVisibility(View.GONE);
		}
		if(isDelete){
			holder.delete.setVisibility(View.VISIBLE);
			// A new listener on each bind captures this row's current position, so a recycled
			// button acts on the row it now shows.
			holder.delete.setOnClickListener(new ItemClick(position));
		}else{
			holder.delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder{
		private ImageView img;
		private TextView nickname,username;
		private ImageView select;
		private Button delete;
	}
	
	private void getHeadImg(final String url,final String savepath,final ImageView img){
		// Created on the thread running getView, so the callback runs there and may touch the
		// ImageView; each call replaces the field.
		getHeadImgHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bitmap bitmap=null;
				try {
					 bitmap = (Bitmap) msg.obj;
					 img.setImageBitmap(bitmap);
				 }catch (Exception e) {
					e.printStackTrace();
					if (bitmap!=null&&!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				return false;
			}
		});
		getHeadImgThread(url,savepath);
	}
	
	private void getHeadImgThread(final String url,final String savepath) {
		// The handler of this row, before a later bind replaces the field.
		final Handler handler = getHeadImgHandler;
		new Thread(){
			public void run() {
				Message msg=new Message();
				Bitmap bitmap=null;
				try {
					bitmap=UtilTools.loadImageFromUrl(url);
					// Saving to the derived path lets the next bind decode the file instead of
					// downloading again. If loading or saving throws, the message is still sent,
					// with obj left null.
					UtilTools.saveImageToSD(context, savepath, bitmap, 100);
					msg.obj=bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					if (bitmap!=null&&!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private PopupWindow window=null;
	@SuppressWarnings("deprecation")
	private void showDialog(int position){
		// Dims the activity window to 0.4 alpha while the popup shows; the dismiss listener sets
		// it back to 1.
		WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();   
		lp.alpha = 0.4f; ((Activity)context).getWindow().setAttributes(lp);
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.popupwindow_delete, null);
		Button deleteButton=(Button)view.findViewById(R.id.switch_account_pop_delete);
		deleteButton.setOnClickListener(new ItemClick(position));
		Button cancelButton=(Button)view.findViewById(R.id.switch_account_pop_cancel);
		cancelButton.setOnClickListener(this);
		window = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		int statusBarHeight = UtilTools.getstatusBarHeight(context);
		window.setAnimationStyle(R.style.PopupAnimation_slide);
		// Shown at the bottom of wholeView's window, with the status bar height as the y offset.
		window.showAtLocation(wholeView, Gravity.BOTTOM, 0,statusBarHeight);
		window.update();
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();   
				lp.alpha = 1f; ((Activity)context).getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * One listener serves two buttons, told apart by view id: the row's delete button opens the
	 * confirm popup, and the popup's delete button removes the account. The position is fixed when
	 * the listener is made.
	 */
	class ItemClick implements View.OnClickListener{
		private int position;
		
		public ItemClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			boolean deleted;
			switch (v.getId()) {
			case R.id.item_account_delete:
				showDialog(position);
				break;
			case R.id.switch_account_pop_delete:
				// Closing the popup first also restores the window alpha through its dismiss
				// listener.
				window.dismiss();
				deleted=OperateDB.deleteAccount(list.get(position).get_id());
				// For the current account, success logs out, starts Login and finishes the
				// activity instead of editing the list.
				if(list.get(position).getUsername().equals(AppConfig.getInstance().getUserName(context))){
					if(deleted){
						UtilTools.showToast("删除账号成功!", context);
						UtilTools.loginOut(context);
						Intent intent=new Intent(context, Login.class);
						context.startActivity(intent);
						((Activity)context).finish();
					}else{
						UtilTools.showToast("删除账号失败,请重新尝试", context);
					}
				}else{
					if(deleted){
						UtilTools.showToast("删除账号成功!", context);
						// Removing by position shifts later rows up; notifyDataSetChanged rebinds
						// them so their listeners take the new positions.
						list.remove(position);
						notifyDataSetChanged();
					}else{
						UtilTools.showToast("删除账号失败，请重新尝试", context);
					}
				}
				break;
			}
		}
		
	}

	/**
	 * Handles the popup's cancel button: dismissing restores the window alpha through the dismiss
	 * listener, then the field is cleared.
	 */
	@Override
	public void onClick(View v) {
		window.dismiss();
		window=null;
	}
}
