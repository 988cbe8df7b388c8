/*
 * Shows one row per chart share in a list: the sharer's nickname, the registration date and a
 * permission label. Each getView call inflates a new row and leaves convertView unused.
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
import com.zennovex.sticker.model.ChartShare;

import java.util.List;

public class ChartShareAdapter extends ArrayAdapter<ChartShare> {

    public ChartShareAdapter(@NonNull Context context, int resource, @NonNull List<ChartShare> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The holder is local to this call and only groups the views found below.
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.row_chart_share, null);

        viewHolder.tv_nickname = convertView.findViewById(R.id.textView_nickname);
        viewHolder.tv_permission = convertView.findViewById(R.id.textView_permission);
        viewHolder.tv_regdate = convertView.findViewById(R.id.textView_regdate);

        ChartShare item = getItem(position); //position에 해당하는 데이터를 저장할 item
        viewHolder.tv_nickname.setText(item.getNickname());
        viewHolder.tv_regdate.setText(item.getRegDate());

        // 0 maps to the view-right label and 1 to the management-right label; any other value
        // leaves the permission text as the freshly inflated layout defines it.
        if (item.getPermission() == 0)
            viewHolder.tv_permission.setText(R.string.yt_right_view);
        else if (item.getPermission() == 1)
            viewHolder.tv_permission.setText(R.string.yt_right_management);

        return convertView;
    }

    class ViewHolder {
        private TextView tv_nickname, tv_permission, tv_regdate;
    }
}
