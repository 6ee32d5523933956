package com.cybelix.adapter.star;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pengim.R;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;

/**
 * Shows exactly five stars; the first `stars` positions are drawn filled and the rest empty.
 */
public class StarAdapter extends BaseAdapter {
	private int stars = 0;
	private Context context;
	private int starSize;
	
	public StarAdapter(Context context,int stars,int starSize){
		this.context = context;
		this.stars = stars;
		// starSize arrives in dp and is converted to pixels once, here, for all rows.
		this.starSize = DensityUtil.dip2px(context, starSize);
	}
	
	public StarAdapter(Context context,int stars){
		this(context, stars,15);
	}
	
	@Override
	public int getCount() {
		// Always five, whatever `stars` holds: above 5 fills every star, and 0 or less fills none.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stars_item, null);
        }
        
        RecyclingImageView iv = (RecyclingImageView) convertView.findViewById(R.id.iv);
        iv.getLayoutParams().width = this.starSize;
        iv.getLayoutParams().height = this.starSize;
        // Positions are 0-based, so stars = 3 fills positions 0, 1 and 2.
        if(stars>position){
        	iv.setImageResource(R.drawable.star_select);
        }else{
        	iv.setImageResource(R.drawable.star_unselect);
        }

		return convertView;
	}
	
	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

}
