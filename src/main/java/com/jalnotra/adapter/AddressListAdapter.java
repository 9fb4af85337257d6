package com.jalnotra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.AddressList;
import com.jalnotra.bean.AddressListResult;
import com.jalnotra.user.AddAddress;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

/**
 * Adapter over the caller's address list. Server replies change that list in place, so the
 * caller's reference sees each reload. lv and show are swapped when no addresses remain.
 */
public class AddressListAdapter extends BaseAdapter{
	private List<AddressList> addressList;
	private Context context;
	private String mobilePhone;
	private ListView lv;
	private RelativeLayout show;
	
	public AddressListAdapter(List<AddressList> addressList,Context context,ListView lv,
			RelativeLayout show){
		this.addressList=addressList;
		this.context = context;
		this.lv = lv;
		this.show = show;
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	@Override
	public int getCount() {
		return addressList.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @param position Position of the item whose data we want within the
	 *            adapter's data set.
	 * @return The data at the specified position.
	 */
	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @param position The position of the item within the adapter's data set
	 *            whose row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters defined in the layout file. You
	 * can also specify the position of the item you are getting via the
	 * position parameter.
	 * 
	 * @param position The position of the item within the adapter's data set of
	 *            the item whose view we want.
	 * @param convertView The old view to reuse, if possible. Note: You should
	 *            check that this view is non-null and of an appropriate type
	 *            before using. If it is not possible to convert this view to
	 *            display the correct data, this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to
	 * @return A view corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated. Text, drawables and
		// listeners are rebound on every call, so a recycled row never keeps another position's
		// state.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_listview_address,null);
			holder.adddefault=(Button)convertView.findViewById(R.id.address_default);
			holder.address=(TextView)convertView.findViewById(R.id.address_address_text);
			holder.delete=(TextView)convertView.findViewById(R.id.address_delete);
			holder.editor=(TextView)convertView.findViewById(R.id.address_editor);
			holder.mobile=(TextView)convertView.findViewById(R.id.address_mobile_text);
			holder.name=(TextView)convertView.findViewById(R.id.address_name_text);
			holder.show=(LinearLayout)convertView.findViewById(R.id.address_show);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		try{
			// The parts are joined with no separator: province "A", city "B", town "C" and address
			// "D" display as "ABCD".
			holder.address.setText(addressList.get(position).getProvince()+
					addressList.get(position).getCity()+
					addressList.get(position).getTown()+
					addressList.get(position).getAddress());
			mobilePhone=addressList.get(position).getMobile();
			holder.mobile.setText(UtilTools.maskMobilePhone(mobilePhone));
			holder.name.setText(addressList.get(position).getName());
			// Only the string "1" marks the default; any other value shows the non-default icon. A
			// null value throws, and the catch swallows it, leaving the row partly bound.
			if(addressList.get(position).getDefaultAddress().equals("1")){
				holder.adddefault.setBackgroundResource(R.drawable.default30_01);
			}else{
				holder.adddefault.setBackgroundResource(R.drawable.nodefault30_01);
			}
			// A fresh listener on each bind captures the row's current position. All four
			// listeners share the row's delete view, so any request can re-enable it when it
			// finishes.
			holder.show.setOnClickListener(new CheckedChange(position,holder.delete));
			holder.delete.setOnClickListener(new CheckedChange(position,holder.delete));
			holder.editor.setOnClickListener(new CheckedChange(position,holder.delete));
			holder.adddefault.setOnClickListener(new CheckedChange(position,holder.delete));
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	static class ViewHolder{
		private TextView name,
			mobile,
			address,
			editor,
			delete;
		private Button adddefault;
		private LinearLayout show;
	}
	
	//地址栏目中的四个项目得监听
	class CheckedChange implements android.view.View.OnClickListener{
		private int position;
		private TextView delete;
		
		CheckedChange(int position,TextView delete){
			this.position = position;
			this.delete = delete;
		}
		 @Override
		 public void onClick(View v) {
		  switch(v.getId()){
		  case R.id.address_show:
		  case R.id.address_editor:
			  Bundle bundle=new Bundle();
			  bundle.putSerializable("address", addressList.get(position));
			  bundle.putString("title", "修改收货地址");
			  Intent intent=new Intent(context,AddAddress.class);
			  intent.putExtras(bundle);
			  intent.putExtra("flag", "editor");
			  // The context must be an Activity, because it is cast and finished right after the
			  // editor starts.
			  context.startActivity(intent);
			  ((Activity)context).finish();
			  break;
		  case R.id.address_default:
			  sendAddressRequest(addressList.get(position).getId(), MyConstantsbase.DEFAULTADDRESS,delete);
			  break;
		  case R.id.address_delete:
			  // Stays disabled until a reply arrives, so repeated taps cannot send duplicate
			  // deletes. sendAddressRequest re-enables it on success or failure.
			  delete.setClickable(false);
			  sendAddressRequest(addressList.get(position).getId(), MyConstantsbase.DELETEADDRESS,delete);
			  // Deleting the first entry while others remain promotes the second entry to default,
			  // both locally and on the server. Both requests run at once, and each successful
			  // reply reloads the list.
			  if(position == 0 && addressList.size()>1){
				  addressList.get(1).setDefaultAddress("1");
				  sendAddressRequest(addressList.get(1).getId(), MyConstantsbase.DEFAULTADDRESS,delete);
			  }
			  break;
		  }
		 }
    }
	
	/**
	 * 发送删除，设为默认地址的post请求
	 * @param id
	 * @param url
	 */
	private void sendAddressRequest(String id,String url,final TextView delete){
		RequestParams map = new RequestParams();
		map.put("sessionid",AppConfig.getInstance().getSessionid(context));
		// id must be a decimal integer string. Otherwise parseInt throws NumberFormatException
		// before any request is sent.
		map.put("id",Integer.parseInt(id));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url,map,new AsyncHttpResponseHandler(){
			/**
			 * Fired when the request is started, override to handle in your
			 * own code
			 */
			@Override
			public void onStart() {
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
					Gson gson=new Gson();
					AddressListResult addressListResult=null;
					String jsonString = new String(responseBody, "UTF-8");
					//用gson将返回的json字符串解析出来
					addressListResult=gson.fromJson(jsonString, new TypeToken<AddressListResult>(){}.getType());
					//判断请求是否成功
					if(addressListResult.getRet()==0){
						// ret 0 replaces the whole list with the reply. Null data means no
						// addresses remain, so the empty view is shown instead of the list.
						addressList.clear();
						if(addressListResult.getData()!=null){
							addressList.addAll(addressListResult.getData());
							notifyDataSetChanged();
						}else{
							show.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						}
						UtilTools.showToast("操作成功", context);
					}else{
						UtilTools.showToast("操作失败，请重试", context);
					}
					delete.setClickable(true);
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
				// Re-enabled so the user can retry after a network failure.
				delete.setClickable(true);
				UtilTools.showToast("网速较慢，请稍候重试", context);
			}
		});
	}
}
