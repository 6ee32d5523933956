/*
 * Edits a store's profile: the text fields and the pictures are filled from the StoreVO passed in
 * the intent, then the user can replace the head photo, the main logo and the three grid pictures
 * before saving. A pick starts in startTake, which records photoType and logoIndex. The
 * PictureActivity flow then calls onPhotograph or onPhotoGallery to crop into tmpPic.
 * onPhotoResoult stores that path in photoPath, logoPath or logos. update validates everything on
 * the UI thread and then uploads in an AsyncTask. It sends the base info only if the text changed,
 * the head photo only if one was picked, and the logos only if isLogoEdited is set.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.net.messages.SetStoreHeadPhotoResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.store.UpdateBaseInfoMessage;
import com.cybelix.services.own.http.store.UpdateLogoMessage;
import com.cybelix.widget.MyGridView;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;

public class StoreInfoEditActivity extends PictureActivity implements View.OnClickListener {

	/**
	 * Intent key for the serialized StoreVO; without it the fields start empty, no pictures are
	 * preloaded and back closes at once.
	 */
	public static final String EXTRA_STORE_VO = "com.ixreria.store.vo";

	public static final int REQUEST_CODE = 11111;

	/**
	 * Hides Activity.RESULT_OK inside this class, so a successful save returns 12 to the caller.
	 */
	public static final int RESULT_OK = 12;

	private Context context;
	private EditText et_nick, et_sign, et_tele, et_addr, et_sale,et_bussiness_hours;
	private RecyclingImageView iv_photo;
	private RecyclingImageView iv_logo;
	private MyGridView gv_logo;

	private LogoAdapter logoAdapter;

	/**
	 * photoPath is set only after a new head photo is picked; logoPath comes from the preload or a
	 * pick, and update requires it.
	 */
	private String photoPath, logoPath;
	/**
	 * Gates the logo upload; set by picks of type 2 or 3, never by the preload.
	 */
	private boolean isLogoEdited = false;

	//图片路径
	private String[] logos = new String[3];

	private StoreVO vo;

	// 1商家头像，2主图，3商家图片
	private int photoType = -1;
	// 编辑的图片序号
	private int logoIndex = 0;

	private UserVO uservo;

	/**
	 * Store number that every request is sent for; it falls back to the logged-in user's own
	 * number when the extra is missing.
	 */
	public int storePengNum;

	/**
	 * 是否更换过图片
	 */
	private boolean hasChangeImage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_info_edit);

		context = getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		storePengNum = getIntent().getIntExtra("extra.store.pengnum", ConnectionService.myInfo().getPengNum());
		uservo = UserVO.getUserByNum(storePengNum);

		vo = (StoreVO) getIntent().getSerializableExtra(EXTRA_STORE_VO);

		et_nick = (EditText) findViewById(R.id.et_nick);
		et_sign = (EditText) findViewById(R.id.et_sign);
		et_tele = (EditText) findViewById(R.id.et_tele);
		et_addr = (EditText) findViewById(R.id.et_addr);
		et_sale = (EditText) findViewById(R.id.et_sale);
		iv_photo = (RecyclingImageView) findViewById(R.id.iv_photo);
		iv_logo = (RecyclingImageView) findViewById(R.id.iv_logo);
		gv_logo = (MyGridView) findViewById(R.id.gv_logo);

		logoAdapter = new LogoAdapter();
		gv_logo.setAdapter(logoAdapter);
		// Grid positions map straight to logos indexes 0..2.
		gv_logo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startTake(3, position);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		iv_photo.setOnClickListener(this);
		iv_logo.setOnClickListener(this);

		if (vo != null) {
			et_nick.setText(vo.getNickname());
			et_sign.setText(vo.getSignature());
			et_tele.setText(vo.getPhone());
			et_addr.setText(vo.getAddress());
			et_sale.setText(vo.getMain_product());
			uservo.getUserInfo().setImageViewOrg(iv_photo, false);

			new AsyncTask<Void, Void, Integer>() {

				// logo0 feeds logoPath, and logo1..logo3 feed logos[0..2].
				private String logo0, logo1, logo2, logo3;

				@Override
				protected Integer doInBackground(Void... params) {

					// 首先尝试下载原logo、到本地
					logo0 = StoreVO.genPicPath(vo.getLogo0(), "logo_0", ConnectionService.myInfo().getName());
					logo1 = StoreVO.genPicPath(vo.getLogo1(), "logo_1", ConnectionService.myInfo().getName());
					logo2 = StoreVO.genPicPath(vo.getLogo2(), "logo_2", ConnectionService.myInfo().getName());
					logo3 = StoreVO.genPicPath(vo.getLogo3(), "logo_3", ConnectionService.myInfo().getName());

					// A file already on disk is reused without downloading; any download result
					// other than 0 clears the path so that slot stays empty.
					if (!new File(logo0).exists()) {
						if (HttpDownloader.downLoadFile(vo.getLogo0(), logo0) != 0)
							logo0 = null;
					}
					if (!new File(logo1).exists()) {
						if (HttpDownloader.downLoadFile(vo.getLogo1(), logo1) != 0)
							logo1 = null;
					}
					if (!new File(logo2).exists()) {
						if (HttpDownloader.downLoadFile(vo.getLogo2(), logo2) != 0)
							logo2 = null;
					}
					if (!new File(logo3).exists()) {
						if (HttpDownloader.downLoadFile(vo.getLogo3(), logo3) != 0)
							logo3 = null;
					}

					return 0;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Runs on the UI thread and fills only slots that are still empty, so a
					// picture picked while downloading wins. If the user already filled logos[1],
					// the downloaded logo2 is dropped.
					if (logo0 != null && (logoPath == null || logoPath.equals(""))) {
						logoPath = logo0;
						iv_logo.setImageBitmap(PictureService.getPicByUri(logo0, 200));
					}
					if (logo1 != null && (logos[0] == null || logos[0].equals(""))) {
						logos[0] = logo1;
					}
					if (logo2 != null && (logos[1] == null || logos[1].equals(""))) {
						logos[1] = logo2;
					}
					if (logo3 != null && (logos[2] == null || logos[2].equals(""))) {
						logos[2] = logo3;
					}
					logoAdapter.notifyDataSetChanged();
				}
			}.execute();

		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_back:
				if (vo == null)
					finish();
				else {
					String nick = et_nick.getText().toString();
					String sign = et_sign.getText().toString();
					String tele = et_tele.getText().toString();
					String addr = et_addr.getText().toString();
					String sale = et_sale.getText().toString();

					// Prompts before leaving if any picture was replaced or any field differs from
					// vo. Changing only the address, for example, shows the dialog.
					if (hasChangeImage || !(nick.equals(vo.getNickname()) && sign.equals(vo.getSignature()) && tele.equals(vo.getPhone()) && addr.equals(vo
							.getAddress()) && sale.equals(vo.getMain_product()))) {

						CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
						aBuilder.setTitle("退出");
						aBuilder.setMessage("修改信息还未保存，是否放弃？");
						aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						// No listener, so cancelling keeps the activity open.
						aBuilder.setNegativeButton("取消", null);
						aBuilder.create().show();
					} else
						finish();
				}
				break;

			case R.id.btn_ok:
				update();
				break;

			case R.id.iv_photo:
				startTake(1, 0);
				break;

			case R.id.iv_logo:
				startTake(2, 0);
				break;
		}

	}

	/**
	 * 引导选择图片
	 */
	private void startTake(int type, int index) {
		// Stored for the asynchronous crop result, which reads them to know which slot to fill.
		photoType = type;
		logoIndex = index;

		selectPicture("选择图片");
	}

	@Override
	protected void onPhotoFilter(String savePath) {

	}

	@Override
	protected void onPhotograph() {
		// Each pick gets a fresh temp path that the crop writes into; a photoType other than 1 to
		// 3 starts no crop.
		tmpPic = ConnectionService.genPhotoPathTmp();
		switch (photoType) {
			case 1:// 商家头像，640尺寸
				// The head photo is cropped square at 640x640, and the logo types use logoWidth by
				// logoHeight (600x400).
				PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640, 640, this, tmpPic);
				break;

			case 2:// 主图，600x400
			case 3:// 商家图片，600x400
				PictureService.startPhotoZoom(Uri.fromFile(currentPic), logoWidth, logoHeight, this, tmpPic);
				break;
		}
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		tmpPic = ConnectionService.genPhotoPathTmp();
		switch (photoType) {
			case 1:// 商家头像，640尺寸
				PictureService.startPhotoZoom(uri, 640, 640, this, tmpPic);
				break;

			case 2:// 主图，600x400
			case 3:// 商家图片，600x400
				PictureService.startPhotoZoom(uri, logoWidth, logoHeight, this, tmpPic);
				break;
		}
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {

		// A null bitmap, such as from a cancelled crop, leaves every path and flag unchanged.
		if (bitmap != null) {
			hasChangeImage = true;

			// Written to disk first because update uploads by path, not by bitmap.
			PictureService.pic2File(bitmap, tmpPic);
			switch (photoType) {
				case 1:
					photoPath = tmpPic;
					iv_photo.setImageBitmap(bitmap);
					break;

				case 2:
					logoPath = tmpPic;
					iv_logo.setImageBitmap(bitmap);
					isLogoEdited = true;
					break;

				case 3:
					// logoIndex is the grid position, 0 to 2.
					logos[logoIndex] = tmpPic;
					logoAdapter.notifyDataSetChanged();
					isLogoEdited = true;
					break;
			}
		}
	}

	private class LogoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always three cells, filled or not, so an empty slot shows the add placeholder and
			// can be tapped.
			return logo_size;
		}

		@Override
		public Object getItem(int position) {
			return logos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Reuses the recycled view; the size and image are still reset on every call because a
			// reused cell may hold another slot's picture.
			if (v == null)
				v = View.inflate(context, R.layout.just_photo_item, null);

			RecyclingImageView iv = (RecyclingImageView) v.findViewById(R.id.iv_photo);
			iv.getLayoutParams().width = DensityUtil.dip2px(context, 70);
			iv.getLayoutParams().height = DensityUtil.dip2px(context, 70);

			String path = logos[position];
			if (path == null || path.equals("")) {
				iv.setImageResource(R.drawable.photo_add);
			} else {
				iv.setImageBitmap(PictureService.getPicByUri(path, 200));
			}
			return v;
		}

	}

	private static final int PHOTO_PHOTO = 1;
	private static final int PHOTO_LOGO = 2;
	private static final int PHOTO_LOGOS = 3;

	private static final int logo_size = 3;
	private static final int logoWidth = 600, logoHeight = 400;



	/**
	 * 校验并上传商家信息
	 */
	private void update() {

		// Checks run in order and the first empty value shows a toast and returns before any
		// upload, so all three grid pictures and the main logo are required.
		final String nick = et_nick.getText().toString();
		if (nick == null || nick.equals("")) {
			CustomToast.makeText(context, "商家名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (logoPath == null || logoPath.equals("")) {
			CustomToast.makeText(context, "商家主图不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		for (String path : logos) {
			if (path == null || path.equals("")) {
				CustomToast.makeText(context, "商家图片必须上传3张", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		final String desc = et_sign.getText().toString();
		if (desc == null || desc.equals("")) {
			CustomToast.makeText(context, "商家简介不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		final String phone = et_tele.getText().toString();
		if (phone == null || phone.equals("")) {
			CustomToast.makeText(context, "商家电话不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		final String addr = et_addr.getText().toString();
		if (addr == null || addr.equals("")) {
			CustomToast.makeText(context, "商家地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		final String sale = et_sale.getText().toString();
		if (sale == null || sale.equals("")) {
			CustomToast.makeText(context, "商家主营产品不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Shown before the task starts and dismissed in onPostExecute on either result.
		setProgressDialog("商家信息修改", "上传中...", true);
		new AsyncTask<Void, Void, Integer>() {
			private static final int RET_SUC = 1;

			private static final int RET_ERROR = 2;

			@Override
			protected Integer doInBackground(Void... params) {
				// The text fields are sent when there is no vo or one of them differs from the
				// values loaded from vo, so saving only new pictures makes no base-info request.
				if (vo == null || !(nick.equals(vo.getNickname()) && desc.equals(vo.getSignature()) && phone.equals(vo.getPhone()) && addr.equals(vo.getAddress()) && sale
						.equals(vo.getMain_product()))) {
					UpdateBaseInfoMessage umsg = UpdateBaseInfoMessage.update(storePengNum,nick, phone, addr, sale, desc);
					// Only status 1 counts as success; null or any other status stops before any
					// picture is sent.
					if (umsg == null || umsg.getStatus() != 1)
						return RET_ERROR;
				}

				if (photoPath != null && !photoPath.equals("")) {
					// One generated base name gives both sizes, for example "x.jpp" for the small
					// file and "x_big.jpp" for the large one.
					String fileName = ConnectionService.genPhotoPath();

					// 保存修改后的图片到本地
					Bitmap bigPhoto = PictureService.getPicByUri(photoPath);
					String fileNameBig = fileName.replace(".jpp", "_big.jpp");
					PictureService.pic2File(bigPhoto, fileNameBig);

					// The small variant is scaled to 200x200 from the same decoded picture.
					Bitmap smallPhoto = PictureService.resizePic(bigPhoto, 200, 200);
					PictureService.pic2File(smallPhoto, fileName);

					// 上传图片
					SetStoreHeadPhotoResponse resp = ConnectionService.setStoreHeadPhoto(fileName, fileNameBig,storePengNum);
					// Here ret 2 is the success value; anything else aborts before the logos.
					if (resp == null || resp.getRet() != 2)
						return RET_ERROR;

					// 后台上传成功后，将图片保存为本地头像
					PictureService.bytes2picFile(PictureService.picUri2bytes(fileName), uservo.getUserInfo().genPhotoPath(false));
					PictureService.bytes2picFile(PictureService.picUri2bytes(fileNameBig), uservo.getUserInfo().genPhotoPath(true));
				}

				if (isLogoEdited) {
					// Sends the main logo and all three grid paths together, even if only one of
					// them changed.
					UpdateLogoMessage umsg = UpdateLogoMessage.update(logoPath, logos[0], logos[1], logos[2], storePengNum);
					if (umsg == null || umsg.getStatus() != 1)
						return RET_ERROR;
				}
				return RET_SUC;
			}

			@Override
			protected void onPostExecute(Integer result) {
				cancelProgressDialog();

				// Cleared even on failure, so after a failed save a back press prompts only if the
				// text differs.
				hasChangeImage = false;

				String notice = null;
				switch (result) {
					case RET_SUC:
						CustomToast.makeText(context, "成功修改商家信息", Toast.LENGTH_SHORT).show();

						// Uses the class's RESULT_OK value of 12, then closes the screen.
						setResult(RESULT_OK);
						finish();
						break;

					case RET_ERROR:
						notice = "修改失败，请重试";
						break;
				}

				if (notice != null)
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}

		}.execute();

	}

}
