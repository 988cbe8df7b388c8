/*
 * Binds chart history records to RecyclerView rows that show a sticker image, a quantity badge, an
 * optional chart title, the content, the author nickname and a registration date. The member index
 * given at construction is compared with each record's member index, so the viewer's own entries
 * hide the nickname. A constructor flag decides whether titles show at all. A tap on a row is
 * forwarded, with that row's record, to a listener that is set after construction.
 */
package com.zennovex.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennovex.sticker.R;
import com.zennovex.sticker.model.ChartHistoryInfo;

import java.util.ArrayList;

public class ChartHistoryListRvAdapter extends RecyclerView.Adapter<ChartHistoryListRvAdapter.ViewHolder> {

    /**
     * Null until setOnItemClickListener is called; taps made before then are ignored.
     */
    private OnClickStickerItemListener onItemClickListener;
    private String memberIdx;
    private boolean isShowChartTitle;
    private ArrayList<ChartHistoryInfo> data;

    /**
     * memberIdx must be non-null, because onBindViewHolder calls equals on it for every row.
     */
    public ChartHistoryListRvAdapter(String memberIdx, ArrayList<ChartHistoryInfo> data, boolean isShowChartTitle) {
        this.memberIdx = memberIdx;
        this.data = data;
        this.isShowChartTitle = isShowChartTitle;
    }

    public void setOnItemClickListener(OnClickStickerItemListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ChartHistoryListRvAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_chart_history_info, parent, false);
        return new ChartHistoryListRvAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChartHistoryListRvAdapter.ViewHolder holder, int position) {
        ChartHistoryInfo item = data.get(position);

        // A new listener is attached on each bind, so a recycled row reports the record it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onClickStickerItem(item);
            }
        });

        // Null and empty URLs both fall back to the launcher icon; otherwise Glide loads the URL
        // scaled with fitCenter.
        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
            RequestOptions options = new RequestOptions().fitCenter();

            Glide.with(holder.iv_icon)
                    .load(item.getImageUrl())
                    .apply(options)
                    .into(holder.iv_icon);
        } else {
            holder.iv_icon.setImageResource(R.drawable.ic_launcher);
        }

        // The badge is hidden only for a quantity of exactly 1; a quantity of 3 shows "x 3", and 0
        // or negative values are shown too.
        if (item.getQty() != 1) {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_count.setText(String.format("x %d", item.getQty()));
        } else {
            holder.tv_count.setVisibility(View.GONE);
            holder.tv_count.setText("");
        }

        if (isShowChartTitle) {
            holder.tv_chart_title.setVisibility(View.VISIBLE);
            holder.tv_chart_title.setText(item.getTitle());
        } else {
            // INVISIBLE rather than GONE, so the title still keeps its space in the row layout.
            holder.tv_chart_title.setVisibility(View.INVISIBLE);
        }

        holder.tv_content.setText(item.getContent());

        // Rows written by the viewing member omit the nickname; a null member index on the record
        // counts as someone else's, because equals(null) is false.
        if (memberIdx.equals(item.getMemberIdx()))
            holder.tv_nickname.setVisibility(View.GONE);
        else {
            holder.tv_nickname.setVisibility(View.VISIBLE);
            holder.tv_nickname.setText(item.getNickname());
        }

        holder.tv_reg_date.setText(item.getRegDate());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Receives the bound record itself, not its position.
     */
    public interface OnClickStickerItemListener {
        void onClickStickerItem(ChartHistoryInfo item);
    }

    /**
     * Looks up the row's views once per created holder, so later binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_icon;
        private TextView tv_chart_title, tv_count, tv_content, tv_nickname, tv_reg_date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_icon = itemView.findViewById(R.id.image_view_sticker_icon);
            tv_count = itemView.findViewById(R.id.textView_sticker_count);
            tv_chart_title = itemView.findViewById(R.id.textView_chart_title);
            tv_content = itemView.findViewById(R.id.textView_contents);
            tv_nickname = itemView.findViewById(R.id.textView_nickname);
            tv_reg_date = itemView.findViewById(R.id.textView_reg_date);
        }
    }
}
