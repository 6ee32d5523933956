/*
 * Lays out gifts in a grid where each cell has a name, a price, an audio marker shown only for
 * gifts with sound, and a picture. GIF-type gifts are decoded from the app assets at their picpath
 * into a RecyclingGifDrawable, while other types bind their picture through the gift's own
 * setGiftImage.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.gift.LocalGiftVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
    int mHeight;
    private List<LocalGiftVO> list = null;
    private Context mContext;

    public GiftGridAdapter(Context c, List<LocalGiftVO> list) {
        mContext = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        // getItem and getItemId give null and 0 for every position, so selection handlers must
        // index the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.gift_grid_item, null);
        }
        LocalGiftVO gvo = list.get(position);

        TextView tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
        TextView tv_gift_price = (TextView) convertView.findViewById(R.id.tv_gift_price);
        RecyclingImageView iv_gift = (RecyclingImageView) convertView.findViewById(R.id.iv_gift);
        ImageView ivAudio = (ImageView) convertView.findViewById(R.id.iv_gift_sound);
        // The marker is set in both branches because a recycled cell may still show it from an
        // earlier gift.
        if (gvo.hasAudio()) {
            ivAudio.setVisibility(ImageView.VISIBLE);
        } else
            ivAudio.setVisibility(ImageView.GONE);

        tv_gift_name.setText(gvo.getG_name());
        tv_gift_price.setText(String.format("价格:%s", gvo.getPriceStr()));
        if (gvo.getType() == LocalGiftVO.TYPE_GIF) {
            try {
                // A new drawable is decoded on every bind; if reading the asset throws
                // IOException, nothing is set and the image view keeps whatever it showed before.
                RecyclingGifDrawable gifd = new RecyclingGifDrawable(mContext.getAssets(), gvo.getPicpath());
                iv_gift.setImageDrawable(gifd);
            } catch (IOException e) {
            }

        } else {
            gvo.setGiftImage(iv_gift);
        }
        return convertView;
    }

}
