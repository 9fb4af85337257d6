/*
 * Shows search suggestions drawn from stored search history that match the current filter text,
 * each with a delete button. doFilter rebuilds the list from OperateDB and refreshes the view;
 * onClick deletes the record named by the tapped button's tag and runs doFilter again with the
 * last filter. getView shows the icon and button only for history entries.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.bean.PromptData;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAssistantAdapter extends BaseAdapter implements View.OnClickListener {

    private List<PromptData> data = new ArrayList<>();
    private String mFilter;
    private Context context;
    public SearchAssistantAdapter(Context context){
        this.context = context;
    }

    /**
     * Clears the list, adds every matching stored record marked as history and notifies the view;
     * a null result leaves the list empty.
     */
    public void doFilter(String filter, boolean withNet){
        mFilter = filter;
        data.clear();
        List<String> his = OperateDB.getSearchRecordByFilter(-1, filter);
        if(his!=null){
            for(String txt:his){
                data.add(new PromptData(txt, true));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data!=null?data.size():0;
    }

    @Override
    public PromptData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView ==null){
            convertView = View.inflate(context, R.layout.list_item_search_option, null);
            ViewHolder holder  = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            // The click listener is set once per inflated row; which record to delete is carried
            // by the button's tag.
            holder.button = convertView.findViewById(R.id.button);
            convertView.setTag(holder);
            holder.button.setOnClickListener(this);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(holder!=null){
            PromptData pd = getItem(position);
            if(pd.isHistory()){
                holder.image.setVisibility(View.VISIBLE);
                holder.button.setVisibility(View.VISIBLE);
                // Only history rows get a tag; other rows hide the button, so a tag left from a
                // recycled row cannot be tapped.
                holder.button.setTag(pd.getTxt());
            }else{
                holder.image.setVisibility(View.INVISIBLE);
                holder.button.setVisibility(View.INVISIBLE);
            }
            holder.text.setText(pd.getTxt());
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the record text; after deleting it, the list is rebuilt with the saved
        // filter.
        String txt = (String) v.getTag();
        if(txt!=null){
            OperateDB.deleteSearchRecord(-1, txt);
            doFilter(mFilter, false);
        }
    }

     class ViewHolder {
        ImageView image;
        TextView text, subtext;
        View button;
    }
}
