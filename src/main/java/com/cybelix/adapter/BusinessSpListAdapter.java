/*
 * Binds GoodsVO products to business_add_sp_item rows for a shop's product management screen. Each
 * row shows the title, the price and the main picture, plus delete, edit and move-to-top buttons.
 * No view holder is used, so the children are looked up again on every getView call. Delete and
 * move-to-top first ask for confirmation in a dialog built by the parent BaseActivity, then call
 * back into BusinessSpManageActivity. Edit opens BusinessAddSpActivity for a result, and it reads
 * storePengNum from the parent cast to BusinessSpManageActivity.
 */
package com.cybelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.setting.BusinessAddSpActivity;
import com.cybelix.activitys.setting.BusinessSpManageActivity;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.List;

public class BusinessSpListAdapter extends BaseAdapter {

	private List<GoodsVO> list;
	private LayoutInflater inflater;

	/**
	 * Used as the inflater source, as the dialog builder through BaseActivity, and as the target
	 * that receives the delete and move-to-top callbacks.
	 */
	private Activity parent;

	public BusinessSpListAdapter(List<GoodsVO> list, Activity parent) {

		this.list = list;
		this.parent = parent;
		this.inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	public View getView(final int position, View convertView, ViewGroup container) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.business_add_sp_item, null);
		}

		RecyclingImageView iv_main = (RecyclingImageView) convertView
				.findViewById(R.id.main_pic);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);

		Button btn_del = (Button) convertView.findViewById(R.id.btn_del);

		Button btn_update = (Button) convertView.findViewById(R.id.btn_update);
		Button btn_to_top = (Button) convertView.findViewById(R.id.btn_to_top);

		final GoodsVO vo = list.get(position);
		// Each TextView's hint serves as the format string, so the layout hint must hold a %s. The
		// price is concatenated with an empty string so it fills %s whatever its numeric type.
		tv_title.setText(String.format(tv_title.getHint().toString(),
				vo.getTitle()));
		tv_price.setText(String.format(tv_price.getHint().toString(), vo
				.getPrice() + ""));
		// The local path comes from the picture URL and the logged-in user's name. The picture is
		// loaded at size 200 with no spinner, no failure text and no context.
		PictureService.downSetPic(vo.getMainPic(),
				GoodsVO.genPicPath(vo.getMainPic(), ConnectionService.myInfo()
						.getName()), iv_main, 200, null, null, null);

		btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the parent to be a BaseActivity; any other Activity throws
				// ClassCastException when the button is tapped.
				CustomAlertDialog.Builder aBuilder = ((BaseActivity) parent)
						.getMyAlertDialog();
				aBuilder.setTitle("删除商品");
				aBuilder.setMessage("您确定删除[" + vo.getTitle() + "]吗？");
				aBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The id is read only when the user confirms, from the product
								// captured for this row.
								long id = vo.getId();
								if (parent instanceof BusinessSpManageActivity) {
									((BusinessSpManageActivity) parent)
											.sendDeleteGood(id);
								}
							}
						});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();

			}
		});

		btn_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parent, BusinessAddSpActivity.class);
				intent.putExtra("com.mb.tb.isModify", true);
				intent.putExtra("com.mb.tb.goods", vo);
				intent.putExtra(
						"extra.store.pengnum",
						((BusinessSpManageActivity) parent).storePengNum);
				// Request code 1001 sends the edit result back to the parent's onActivityResult.
				parent.startActivityForResult(intent,
						1001);

			}
		});
		// The first row is already at the top, so its button is hidden. Both branches are set
		// because rows are recycled.
		if (position == 0) {

			btn_to_top.setVisibility(View.GONE);
		} else {

			btn_to_top.setVisibility(View.VISIBLE);
		}

		btn_to_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomAlertDialog.Builder aBuilder = ((BaseActivity) parent)
						.getMyAlertDialog();
				aBuilder.setTitle("置顶商品");
				aBuilder.setMessage("您确定置顶[" + vo.getTitle() + "]吗？");
				aBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The callback is given the row position, not the product id, so
								// the list order must still match when the user confirms.
								if (parent instanceof BusinessSpManageActivity) {
									((BusinessSpManageActivity) parent)
											.sendTopGoods(position);
								}
							}
						});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();

			}
		});

		return convertView;
	}

}
