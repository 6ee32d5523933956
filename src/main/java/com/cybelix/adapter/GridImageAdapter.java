/*
 * For each cell it reads the Integer in list and checks it against the activity's public picList.
 * An index in range has its picture path decoded through PictureService. Any other value is passed
 * to setImageResource. picList is read again at every bind, so the grid follows the activity's
 * current pictures after a refresh.
 */
package com.cybelix.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pengim.R;
import com.cybelix.activitys.base.Picture_ShareActivity;
import com.cybelix.services.PictureService;

import java.util.List;

/**
 * Grid of the pictures chosen for a post. Each entry of list is an index into the activity's
 * picList; an entry that is no such index is a drawable id (the add button) and is shown as is.
 */
public class GridImageAdapter extends BaseAdapter {
	private List<Integer> list;
	private Picture_ShareActivity mContext;

	public GridImageAdapter(Picture_ShareActivity c, List<Integer> list) {
		mContext = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.news_grid_add_image_item, null);
		} else {
			view = convertView;
		}
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		int item = list.get(position);
		List<String> picList = mContext.picList;
		// With two pictures, entries 0 and 1 show those pictures, and any other value, such as the
		// add button's drawable id, falls through to the resource branch.
		if (picList != null && item >= 0 && item < picList.size()) {
			// The bitmap is decoded on every bind, as a thumbnail of 75.
			Bitmap bitmap = PictureService.getPicByUri(picList.get(item), 75);
			if (bitmap != null) {
				iv_pic.setImageBitmap(bitmap);
			} else {
				// Clearing the image on a failed decode keeps a recycled cell from showing the
				// previous picture.
				iv_pic.setImageDrawable(null);
			}
		} else {
			iv_pic.setImageResource(item);
		}
		return view;
	}

}
