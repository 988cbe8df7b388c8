/*
 * Fills a list with chart summaries: the title, sticker progress as a sum over the goal count, the
 * registration date, and the author nickname and share count when they apply. Each call to getView
 * inflates a fresh row and ignores convertView, so the holder lives only for that call and simply
 * groups the looked-up views.
 */
package com.zennovex.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennovex.sticker.R;
import com.zennovex.sticker.model.ChartInfo;

import java.util.List;

public class ChartInfoAdapter extends ArrayAdapter<ChartInfo> {
    /**
     * Compared with each chart's member index to hide the nickname on the viewer's own charts; it
     * must be non-null, because equals is called on it.
     */
    private String memberIdx;

    public ChartInfoAdapter(@NonNull Context context, int resource, @NonNull List<ChartInfo> objects, String memberIdx) {
        super(context, resource, objects);
        this.memberIdx = memberIdx;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.row_chart_info, null);

        viewHolder.tv_title = convertView.findViewById(R.id.textView_chart_title);
        viewHolder.tv_count = convertView.findViewById(R.id.textView_sticker_count);
        viewHolder.tv_nickname = convertView.findViewById(R.id.textView_nickname);
        viewHolder.tv_regDate = convertView.findViewById(R.id.textView_reg_date);
        viewHolder.tv_shareCount = convertView.findViewById(R.id.textView_share_count);

        ChartInfo item = getItem(position); //position에 해당하는 데이터를 저장할 item
        viewHolder.tv_title.setText(item.getTitle());
        // A sum of 3 and a goal of 10 gives "(03/10)"; values of 100 or more print in full, as in
        // "(120/150)". Both getters must return integral values for %02d.
        String countStr = String.format("(%02d/%02d)", item.getStickerSum(), item.getGoalCount());
        viewHolder.tv_count.setText(countStr);
        viewHolder.tv_regDate.setText(item.getRegDate());

        if (memberIdx.equals(item.getMemberIdx()))
            viewHolder.tv_nickname.setVisibility(View.GONE);
        else {
            viewHolder.tv_nickname.setVisibility(View.VISIBLE);
            viewHolder.tv_nickname.setText(item.getNickname());
        }

        // The share count is compared as a string, so only exactly "0" hides the field; a null
        // count throws a NullPointerException on this call.
        if (item.getShareCount().equals("0"))
            viewHolder.tv_shareCount.setVisibility(View.GONE);
        else {
            viewHolder.tv_shareCount.setVisibility(View.VISIBLE);
            viewHolder.tv_shareCount.setText(item.getShareCount());
        }

        return convertView;
    }

    class ViewHolder {
        private TextView tv_title, tv_count, tv_nickname, tv_regDate, tv_shareCount;
    }
}
