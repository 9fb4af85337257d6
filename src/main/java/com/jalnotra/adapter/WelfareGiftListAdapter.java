/*
 * Binds WelfareGift items to ListView rows and reuses row views through a ViewHolder kept in each
 * row's tag. Each row shows a name built from title and name, a description, a thumbnail, and a
 * status button. The button's text and colours are chosen from the gift's claimed flag, end time
 * and remaining count. Binding errors are printed and leave the row partly filled.
 */
package com.jalnotra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.bean.WelfareGift;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WelfareGiftListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list, held by reference and read on every getCount and getView.
     */
    private List<WelfareGift> giftList;

    private FinalBitmap fb;

    public WelfareGiftListAdapter(Context context, List<WelfareGift> list) {
        this.context = context;
        this.giftList = list;
        fb = UtilTools.setFinalBitmapcashe(context);
    }

    @Override
    public int getCount() {
        return giftList.size();
    }

    @Override
    public Object getItem(int position) {
        return giftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New rows are inflated and their views looked up once; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_listview_welfare, null);
            holder.brief = (TextView) convertView.findViewById(R.id.item_listview_welfare_brief);
            holder.btn = (TextView) convertView.findViewById(R.id.item_listview_welfare_btn);
            holder.img = (ImageView) convertView.findViewById(R.id.item_listview_welfare_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_listview_welfare_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {

            WelfareGift gift = giftList.get(position);

            // Wraps the title in book-title brackets and appends the name. For example, title "A"
            // and name "B" give "《A》B".
            String name = "《" + gift.getTitle() + "》" + gift.getName();
            String brief = gift.getDescription();

            holder.name.setText(name);
            holder.brief.setText(brief);
            fb.display(holder.img, gift.getThumb());

            // The end time is parsed with this exact pattern and compared with the current time in
            // the branch below.
            long endtime = UtilTools.getStringToDate(gift.getTimeend(),
                    "yyyy-MM-dd HH:mm:ss");
            long nowtime = UtilTools.getCurrentDate();
            // Checks run in order: claimed (ishave 1), then ended (endtime at or before now), then
            // none left (unused 0), otherwise ongoing. So a claimed gift past its end still shows
            // claimed. The three inactive states share grey text and the plain background; only
            // the ongoing state gets the highlight colour and outline.
            if (gift.getIshave() == 1){
                holder.btn.setText("已领取");
                holder.btn.setTextColor(Color.parseColor("#999999"));
                holder.btn.setBackgroundResource(
                        R.drawable.shape_button_ffffff_stroke_f2f2f2);

            } else {

                if (endtime <= nowtime) {
                    holder.btn.setText("已结束");
                    holder.btn.setTextColor(Color.parseColor("#999999"));
                    holder.btn.setBackgroundResource(
                            R.drawable.shape_button_ffffff_stroke_f2f2f2);

                } else {
                    // unused is stored as a string. A non-numeric value throws here and is handled
                    // by the catch below.
                    if (Integer.parseInt(gift.getUnused()) == 0) {
                        holder.btn.setText("已领完");
                        holder.btn.setTextColor(Color.parseColor("#999999"));
                        holder.btn.setBackgroundResource(
                                R.drawable.shape_button_ffffff_stroke_f2f2f2);

                    } else {
                        holder.btn.setText("进行中");
                        holder.btn.setTextColor(Color.parseColor("#ff4000"));
                        holder.btn.setBackgroundResource(
                                R.drawable.shape_button_strokeff6b3a);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Holds a row's child views so lookups happen once per inflated row.
     */
    class ViewHolder {
        private TextView name;
        private TextView brief;
        private TextView btn;
        private ImageView img;
    }
}
