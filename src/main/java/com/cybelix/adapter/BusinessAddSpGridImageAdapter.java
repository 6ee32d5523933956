/*
 * Shows chosen image URIs in a grid, each with a delete button. Deleting asks for confirmation,
 * then sets that slot to null instead of removing it, so the count and all other positions stay
 * the same. Any entry for which no bitmap comes back shows the add placeholder with its delete
 * button hidden.
 */
package com.cybelix.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.List;

public class BusinessAddSpGridImageAdapter extends BaseAdapter {
	private List<String> list = null;
	private Activity mContext;

	public BusinessAddSpGridImageAdapter(Activity c,List<String> list) {
		mContext = c;
		this.list=list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;
		if(convertView==null){
			view=View.inflate(mContext, R.layout.business_add_sp_add_image_item, null);
		}else{
			view=convertView;
		}
		RecyclingImageView iv_added_image=(RecyclingImageView) view.findViewById(R.id.iv_added_image);
		ImageButton ib_x=(ImageButton) view.findViewById(R.id.ib_x);
		ib_x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext must be a BaseActivity for this dialog builder, or the cast throws
				// ClassCastException when the button is tapped.
				CustomAlertDialog.Builder aBuilder = ((BaseActivity)mContext).getMyAlertDialog();
				aBuilder.setTitle("删除商品详情图");
				aBuilder.setMessage("您确定删除详情图吗？");
				aBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// position is the one captured when this row was last bound; nulling the
						// slot keeps the indices of every other image unchanged.
						list.set(position, null);
						notifyDataSetChanged();
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
			}
		});
		// The picture is decoded again each time the row is bound; nothing is cached here.
		Bitmap bitmap=PictureService.getPicByUri(list.get(position), 75);
		if(bitmap!=null){
			ib_x.setVisibility(View.VISIBLE);
			iv_added_image.setImageBitmap(bitmap);
		}else{
			ib_x.setVisibility(View.GONE);
			iv_added_image.setImageResource(R.drawable.photo_add);
		}
		return view;
	}

}
