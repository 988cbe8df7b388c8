/*
 * Supplies image-only cells to a RecyclerView board from a list of strings, one cell per entry.
 * Each entry decides how its cell is filled: null shows one of three blank sticker drawables, a
 * non-empty string is loaded by Glide as the image source, and an empty string shows the launcher
 * icon.
 */
package com.zennovex.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennovex.sticker.R;

import java.util.ArrayList;

public class ChartHistoryBoardRvAdapter extends RecyclerView.Adapter<ChartHistoryBoardRvAdapter.ViewHolder> {

    private ArrayList<String> data;

    /**
     * Candidate fills for null entries; onBindViewHolder indexes this by a remainder, so drawables
     * can be added or removed here without any other change.
     */
    private int[] mBlankImage = {R.drawable.sticker_blank_01, R.drawable.sticker_blank_02, R.drawable.sticker_blank_03 };

    public ChartHistoryBoardRvAdapter(ArrayList<String> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ChartHistoryBoardRvAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_chart_history_info_board, parent, false);
        return new ChartHistoryBoardRvAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChartHistoryBoardRvAdapter.ViewHolder holder, int position) {
        String item = data.get(position);

        if (item == null) {
            // Gives a value from 0 to 99; for example 47 % 3 is 2, which picks the third drawable.
            // The pick is redone on every bind, so a recycled empty slot can show a different
            // blank image after it is rebound.
            int rand = (int) (Math.random() * 100);
            int blankImageId = mBlankImage[rand % mBlankImage.length];
            holder.iv_icon.setImageResource(blankImageId); //비어있는 CHART 아이템을 fill 하기 위해 - 서너개 이미지 중 하나 노출
        } else if (item.length() > 0) {
            RequestOptions options = new RequestOptions().fitCenter();

            Glide.with(holder.iv_icon)
                    .load(item)
                    .apply(options)
                    .into(holder.iv_icon);
        } else {
            // Reached only for a non-null string of length zero.
            holder.iv_icon.setImageResource(R.drawable.ic_launcher);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_icon = itemView.findViewById(R.id.image_view_sticker_icon);
        }
    }
}
