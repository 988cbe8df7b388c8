/*
 * Shows sticker images in a list, one row per StickerInfo, each loaded by Glide from the item's
 * image URL. A new row is inflated for every getView call, and convertView is not reused.
 */
package com.zennovex.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zennovex.sticker.R;
import com.zennovex.sticker.model.StickerInfo;

import java.util.List;

public class StickerInfoAdapter extends ArrayAdapter<StickerInfo> {

    public StickerInfoAdapter(@NonNull Context context, int resource, @NonNull List<StickerInfo> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.row_sticker_info, null);

        //스티커 이미지뷰 찾아와서 변수에 쥐어주기
        viewHolder.iv_sticker = convertView.findViewById(R.id.imageView_sticker);

        StickerInfo item = getItem(position); //position에 해당하는 데이터를 저장할 item

        // Glide ties the request to the lifecycle of the host that contains this view; no options
        // are applied, so the view's own scaling decides how the image fits.
        Glide.with(viewHolder.iv_sticker)
                .load(item.getImageUrl())
                .into(viewHolder.iv_sticker);

        return convertView;
    }

    class ViewHolder {
        private ImageView iv_sticker;
    }
}
