/*
 * Shows a list of PictureVO entries as grid cells. A local path identified as GIF is shown as a
 * RecyclingGifDrawable. Any other picture goes to PictureService.downSetPic with a size of 80dp
 * when there are several pictures and 250dp when the list holds exactly one. Cell height comes
 * from setItemHeight and falls back to 80dp when none was set.
 */
package com.cybelix.adapter.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.ixvolin.util.FileType;
import com.pengim.R;
import com.cybelix.model.PictureVO;
import com.cybelix.services.PictureService;
import com.cybelix.services.volley.ImageServiceV2;
import com.ixreria.application.MyApp;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.util.List;

public class PicGridViewAdapter extends BaseAdapter {
	/**
	 * Dip sizes are converted to pixels once, at class load, using the application instance.
	 */
	public static final int PER_PIC_ITEM_SIZE = DensityUtil.dip2px(MyApp.getInstance(), 80);
	public static final int PER_PIC_ITEM_HEIGHT = DensityUtil.dip2px(MyApp.getInstance(), 80);
	public static final int PER_PIC_ITEM_MAX_HEIGHT = DensityUtil.dip2px(MyApp.getInstance(), 130);//最大高度
	public static final int ONE_PIC_MAX_SIZE = DensityUtil.dip2px(MyApp.getInstance(), 250);//一张图片时的最大尺寸
	private ImageLoader im;
	private Context mContext;
	private List<PictureVO> list = null;
	private GridView gv;
	private int itemHeight;

	public PicGridViewAdapter(Context c, List<PictureVO> list,
			GridView gv) {
		mContext = c;
		this.list = list;
		this.gv = gv;
		im = ImageServiceV2.getInstance(mContext).getImageLoader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PictureVO vo = list.get(position);

		ImageViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.friend_circle_pic_grid_item,
					null);
			viewHolder = new ImageViewHolder();
			viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			// 默认loading图片
			viewHolder.iv_pic.setImageResource(R.drawable.loading_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageViewHolder) convertView.getTag();
		}
		
		int size;//图片默认尺寸
		// Zero means no height was set. The default is stored on the first bind, and a later
		// setItemHeight(0) falls back to it again on the next bind.
		if(itemHeight == 0){
			itemHeight = PER_PIC_ITEM_SIZE;//默认尺寸
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.iv_pic.getLayoutParams();
		lp.height = itemHeight;
		size = PER_PIC_ITEM_SIZE;//默认尺寸
		
		// For example, a single picture gets 250dp converted to pixels, and two or more get 80dp;
		// the count is read on every bind.
		if(list.size() == 1){
			size = ONE_PIC_MAX_SIZE;
		} 			
		try {
			// The GIF check and the drawable both use the local path; the URL is used only by
			// downSetPic.
			if (FileType.isGif(vo.getPath())) {
				viewHolder.iv_pic.setImageDrawable(new RecyclingGifDrawable(vo.getPath()));
			} else {
				PictureService.downSetPic(vo.getUrl(), vo.getPath(), viewHolder.iv_pic, size, null, null, null, R.drawable.loading_logo, R.drawable.loading_logo, true);
			}
		} catch (IOException e) {

		}
		return convertView;
	}

	static class ImageViewHolder {
		ImageView iv_pic;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(List<PictureVO> list) {
		this.list = list;
	}
	/**
	 * 设置图片item高度
	 * @param itemHeight
	 */
	public void setItemHeight(int itemHeight) {
		// The value is in pixels, since it is written straight into the layout params, and it
		// takes effect on the next getView.
		this.itemHeight = itemHeight;
	}


}
