/*
 * Drives an expandable category menu in which groups are the int category codes passed in and
 * children are the subcategories from SalesCatVO.getSList(code, "全部"). The code -999 is a sentinel
 * group with no children, its own label and icon, and no selectable children. Both group and child
 * views are inflated fresh on every call, ignoring convertView, and the subcategory list is
 * fetched again for every count, child and view request.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.business.SalesCatVO;

public class CatAdapter extends BaseExpandableListAdapter {

	private int[] cats;
	private Context context;

	public CatAdapter(Context context, int[] cats) {

		this.context = context;
		this.cats = cats;

	}

	@Override
	public int getGroupCount() {

		return this.cats.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// The -999 check runs first, so getSList is never called for the sentinel code.
		return cats[groupPosition]==-999?0:SalesCatVO.getSList(cats[groupPosition],"全部").size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return cats[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// getChild and getChildView each call getSList again, so it must return the same order
		// every time for a child position to mean the same subcategory.
		return SalesCatVO.getSList(cats[groupPosition],"全部").get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Every group and child id is 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.bs_cat_menu_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_cat);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);

		// The name and icon are set from the code first; for -999 both are then overwritten below.
		tv.setText(SalesCatVO.getName(cats[groupPosition]));
		SalesCatVO.typeImgSet(cats[groupPosition], iv);
		
		// -999 is the "all stores" group
		if (cats[groupPosition] == -999) {
			tv.setText("全部商家");
			iv.setImageResource(R.drawable.type_r_cats_all);
		}
		return view;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.bs_cat_menu_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_cat);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);

		SalesCatVO vo = SalesCatVO.getSList(cats[groupPosition],"全部").get(childPosition);
		
		tv.setText(vo.getName());
		// INVISIBLE, unlike GONE, keeps the icon's space, so child text keeps the same indent as
		// the group text.
		iv.setVisibility(View.INVISIBLE);
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children under the -999 group cannot be selected, which also follows from that group
		// having no children.
		return cats[groupPosition]!=-999;
	}

}
