/*
 * Lists topics with the poster's avatar, name, circle name and emoticon-converted text. When
 * pictures exist, up to three are shown in a grid that is disabled, so taps fall through to the
 * list item. A row whose avatar string is empty gets the local default icon.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotra.bean.Topic;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.FaceConversionUtil;
import com.jalnotra.utils.MyGridView;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

//话题列表
public class FindListAdapter extends BaseAdapter{
	/**
	 * The caller's list is kept by reference; getCount and getView read it live.
	 */
	private List<Topic> topicList;
	private Context context;
	private FinalBitmap fb;

	public FindListAdapter(List<Topic> topicList, Context context) {
		this.topicList = topicList;
		this.context = context;
		fb = UtilTools.setFinalBitmapcashe(context);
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled row reuses the ViewHolder stored in its tag, so the lookups run only on first
		// inflation.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_listview_find, null);
			holder.content = (TextView) view.findViewById(R.id.item_listview_find_content);
			holder.username = (TextView) view.findViewById(R.id.item_listview_find_username);
			holder.userimg = (CircleImageView) view.findViewById(R.id.item_listview_find_usericon);
			holder.img = (MyGridView) view.findViewById(R.id.item_listview_find_img);
			holder.circle = (TextView) view.findViewById(R.id.item_listview_find_circle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		try {
			Topic topic = topicList.get(position);
			// 这里当头像获取不到的时候，采用本地默认头像
			if (!topic.getAvatar().equals("")) {
				fb.display(holder.userimg, topic.getAvatar());
			} else {
				holder.userimg.setImageResource(R.drawable.user);
			}
			// 这里如果发布动态的时候没有上传图片的话，这里就不用显示他
			if (topic.getPictureurls() != null) {
				holder.img.setVisibility(View.VISIBLE);
				
				// The grid receives at most the first three URLs, so longer lists are cut for
				// display.
				List<String> adapterDataList = getpicList(topic.getPictureurls());
				BulletinImgGridViewAdapter adapter = new BulletinImgGridViewAdapter(adapterDataList, context);
				holder.img.setAdapter(adapter);
				
				//点击图片视为点击条目
				holder.img.setClickable(false);
				holder.img.setPressed(false);
				holder.img.setEnabled(false);
				
			} else {
				// The grid is hidden when there are no pictures, so a recycled row does not keep
				// the previous topic's images.
				holder.img.setVisibility(View.GONE);
			}
			holder.username.setText(topic.getNickname());
			holder.circle.setText(topic.getQuanzi());
			SpannableString str = FaceConversionUtil.getInstace().getExpressionString(context, topic.getContent());
			holder.content.setText(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 作用：如果图片集合内图片数量大于3为了合理显示三张 ，截取集合
	 * 
	 * @param pic
	 * @return
	 */
	private List<String> getpicList(List<String> pic) {

		// Example: 5 URLs keep num at 3 and copy the first three; 2 URLs set num to 2; an empty
		// list returns an empty list. A new list is always returned, so the topic's own list is
		// unchanged.
		int num = 3;

		List<String> picPathList = new ArrayList<String>();

		if (pic.size() < 3) {
			num = pic.size();

		}

		for (int i = 0; i < num; i++) {
			picPathList.add(pic.get(i));

		}
		return picPathList;
	}

	class ViewHolder {
		private TextView username;
		private TextView content;
		private MyGridView img;
		private CircleImageView userimg;
		private TextView circle;

	}
}
