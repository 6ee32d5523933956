/*
 * Collects a merchant's profile and pictures, checks them, and submits them to the server from a
 * background task. Picture picking runs in steps that share state: startTake records the target
 * (avatar, main image or a gallery slot) in photoType and logoIndex, and then the inherited
 * selectPicture flow calls onPhotograph or onPhotoGallery. Those start a crop into a fresh tmpPic
 * path, and onPhotoResoult files the result under the recorded target. The category and area
 * dialogs write cat/scat and the mb_* ids into fields that sendInfo reads later. A successful
 * submit ends in a dialog that leads to the personal info screen.
 */
package com.cybelix.activitys.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.AreaDialog;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.OwnHttpService;
import com.cybelix.wheel.widget.adapters.ArrayWheelAdapter;
import com.cybelix.wheel.widget.adapters.ListWheelAdapter;
import com.cybelix.widget.MyGridView;
import com.cybelix.widget.OnWheelChangedListener;
import com.cybelix.widget.OnWheelScrollListener;
import com.cybelix.widget.WheelView;
import com.cybelix.xml.AreaXML;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.List;

import org.json.JSONObject;

public class BusinessInfoActivity extends PictureActivity implements
		View.OnClickListener, AreaDialog.OnSelectAreaListener {

	/**
	 * Intent extra keys read in onCreate. The EXTRA_PPNUM value is sent as the first argument of
	 * the submit request.
	 */
	public static final String EXTRA_PPNUM = "com.ixreria.business.info.ppNum";
	public static final String EXTRA_LOGIN_PPNUM = "com.ixreria.current.login.ppNum";

	/**
	 * Values for photoType. They pick the crop size in the picture callbacks and the field that
	 * onPhotoResoult fills.
	 */
	private static final int PHOTO_PHOTO = 1;
	private static final int PHOTO_LOGO = 2;
	private static final int PHOTO_LOGOS = 3;

	/**
	 * Number of gallery slots. It sizes the logos array and the LogoAdapter's count, and sendInfo
	 * rejects the form unless every slot has a path.
	 */
	private static final int logo_size = 3;

	/**
	 * Crop size for the main image and the gallery images. The avatar is cropped to 640x640
	 * instead.
	 */
	private static final int logoWidth = 600;
	private static final int logoHeight = 400;

	/**
	 * Sentinels for "nothing chosen yet". sendInfo refuses to submit while cat or scat still holds
	 * CAT_NONE.
	 */
	public static final int CAT_NONE = -1;
	public static final int AREA_NONE = -1;

	private Dialog areaDialog;

	Animator currentAppearingAnim;
	Animator currentDisappearingAnim;
	Animator currentChangingAppearingAnim;
	Animator currentChangingDisappearingAnim;
	Animator defaultAppearingAnim;
	Animator customAppearingAnim;
	Animator defaultDisappearingAnim;
	Animator customDisappearingAnim;
	Animator defaultChangingAppearingAnim;
	Animator customChangingAppearingAnim;
	Animator defaultChangingDisappearingAnim;
	Animator customChangingDisappearingAnim;

	private RelativeLayout rl_info;
	private LinearLayout rl_pic;

	private EditText et_name;
	private TextView tv_cat;
	private TextView tv_area;
	private EditText et_sale;
	private EditText et_sign;
	private EditText et_url;
	private EditText et_phone;
	private EditText et_addr;
	private EditText et_npw;
	private EditText et_rpw;
	private RecyclingImageView iv_photo;
	private RecyclingImageView iv_logo;
	private MyGridView gv_logo;
	private RadioGroup rg_wifi;
	private EditText et_bussiness_hours;

	private String cLoginPPNum;
	private String ppNum;
	private Context context;

	/**
	 * Province, city and county ids that onSelect fills from the area dialog.
	 */
	private String mb_province;
	private String mb_city;
	private String mb_county;

	/**
	 * Each slot holds the path of a saved cropped image, or null until one is chosen. LogoAdapter
	 * shows an add placeholder for null or empty slots.
	 */
	private String[] logos = new String[logo_size];
	private String photoPath;
	private String logoPath;

	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_info_post);
		// The application context is used for toasts, inflation and the wheel adapters, so these
		// do not hold the activity.
		context = getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// Either extra is null if the starting intent did not supply it.
		ppNum = getIntent().getStringExtra(EXTRA_PPNUM);
		cLoginPPNum = getIntent().getStringExtra(EXTRA_LOGIN_PPNUM);

		initView();

		// LayoutTransition exists only from API level 11, so the transition setup runs only on
		// those devices.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			resetTransition();
		}
	}

	private LogoAdapter la;

	private int cat = CAT_NONE;
	private int scat = CAT_NONE;
	private int area = AREA_NONE;
	private void initView() {
		rl_info = (RelativeLayout) findViewById(R.id.rl_info1);
		rl_pic = (LinearLayout) findViewById(R.id.rl_info2);

		et_name = (EditText) findViewById(R.id.et_name);
		tv_cat = (TextView) findViewById(R.id.tv_cat);
		tv_area = (TextView) findViewById(R.id.tv_area);
		et_sale = (EditText) findViewById(R.id.et_sale);
		et_sign = (EditText) findViewById(R.id.et_sign);
		et_url = (EditText) findViewById(R.id.et_url);
		iv_photo = (RecyclingImageView) findViewById(R.id.iv_photo);
		iv_logo = (RecyclingImageView) findViewById(R.id.iv_logo);
		et_addr = (EditText) findViewById(R.id.et_addr);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_npw = (EditText) findViewById(R.id.et_npw);
		et_rpw = (EditText) findViewById(R.id.et_rpw);
		gv_logo = (MyGridView) findViewById(R.id.gv_logo);

		la = new LogoAdapter();
		gv_logo.setAdapter(la);
		// The tapped grid position becomes the logos slot that the next picked picture fills.
		gv_logo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startTake(PHOTO_LOGOS, position);
			}
		});

		et_bussiness_hours = (EditText) findViewById(R.id.et_bussiness_hours);
		rg_wifi = (RadioGroup) findViewById(R.id.rg_wifi);
		rg_wifi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});

		findViewById(R.id.rl_title1).setOnClickListener(this);
		findViewById(R.id.rl_title2).setOnClickListener(this);
		findViewById(R.id.rl_cat).setOnClickListener(this);
		findViewById(R.id.rl_area).setOnClickListener(this);
		findViewById(R.id.tv_area).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		iv_logo.setOnClickListener(this);
	}

	/**
	 * photoType stays -1 until the first startTake. With -1, the default switch branches in the
	 * picture callbacks do nothing.
	 */
	private int photoType = -1;
	private int logoIndex = 0;

	/**
	 * The target and slot must be stored before picking starts, because the result arrives later
	 * in separate callbacks that read these fields.
	 */
	private void startTake(int photoType, int position) {
		this.photoType = photoType;
		logoIndex = position;
		selectPicture("选择图片");
	}

	@TargetApi(11)
	private void resetTransition() {
		// Animates the section show/hide toggles in onClick inside the parent layout, using 300 ms
		// per change.
		transitioner = new LayoutTransition();
		((ViewGroup) findViewById(R.id.parent)).setLayoutTransition(transitioner);
		transitioner.setDuration(300);
	}

	LayoutTransition transitioner;

	@TargetApi(11)
	private void initAnim() {
		// One transition object is shared by both sections, and its built-in animators are kept as
		// the defaults and current choices. Clipping is turned off so animated children can draw
		// outside their parents' bounds.
		LayoutTransition transitioner = new LayoutTransition();

		defaultAppearingAnim = transitioner.getAnimator(LayoutTransition.APPEARING);
		rl_info.setLayoutTransition(transitioner);
		rl_pic.setLayoutTransition(transitioner);
		rl_info.setClipChildren(false);
		rl_pic.setClipChildren(false);

		defaultDisappearingAnim = transitioner.getAnimator(LayoutTransition.DISAPPEARING);

		defaultChangingAppearingAnim = transitioner.getAnimator(LayoutTransition.CHANGE_APPEARING);

		defaultChangingDisappearingAnim = transitioner.getAnimator(LayoutTransition.CHANGE_DISAPPEARING);
		currentAppearingAnim = defaultAppearingAnim;
		currentDisappearingAnim = defaultDisappearingAnim;
		currentChangingAppearingAnim = defaultChangingAppearingAnim;
		currentChangingDisappearingAnim = defaultChangingDisappearingAnim;
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		parent.setClipChildren(false);
	}

	@TargetApi(11)
	private void createCustomAnimations(LayoutTransition transition) {
		// Changing while Adding
		PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", 0, 1);
		// For change animators, LayoutTransition supplies the real start and end bounds. The
		// placeholder 0-to-1 values only name the bounds properties it should animate.
		PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0, 1);
		PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", 0, 1);
		PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom", 0, 1);
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f);
		// The scale runs 1 to 0 to 1, so the view shrinks away and grows back while it moves. The
		// end listener restores scale 1 in case the animation stops partway.
		customChangingAppearingAnim = ObjectAnimator
				.ofPropertyValuesHolder(this, pvhLeft, pvhTop, pvhRight, pvhBottom, pvhScaleX, pvhScaleY)
				.setDuration(transition.getDuration(LayoutTransition.CHANGE_APPEARING));
		customChangingAppearingAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setScaleX(1f);
				view.setScaleY(1f);
			}
		});

		// Changing while Removing
		Keyframe kf0 = Keyframe.ofFloat(0f, 0f);
		// The keyframes spin the view 0 to 360 degrees over almost the whole run, then snap it to
		// 0 at the very end, so the view always finishes unrotated.
		Keyframe kf1 = Keyframe.ofFloat(.9999f, 360f);
		Keyframe kf2 = Keyframe.ofFloat(1f, 0f);
		PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe("rotation", kf0, kf1, kf2);
		customChangingDisappearingAnim = ObjectAnimator
				.ofPropertyValuesHolder(this, pvhLeft, pvhTop, pvhRight, pvhBottom, pvhRotation)
				.setDuration(transition.getDuration(LayoutTransition.CHANGE_DISAPPEARING));
		customChangingDisappearingAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotation(0f);
			}
		});

		// Adding
		customAppearingAnim = ObjectAnimator.ofFloat(null, "rotationY", 90f, 0f).setDuration(
				transition.getDuration(LayoutTransition.APPEARING));
		customAppearingAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotationY(0f);
			}
		});

		// Removing
		customDisappearingAnim = ObjectAnimator.ofFloat(null, "rotationX", 0f, 90f).setDuration(
				transition.getDuration(LayoutTransition.DISAPPEARING));
		customDisappearingAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotationX(0f);
			}
		});
	}

	@Override
	protected void onPhotograph() {
		// The crop output goes to a new temporary path, kept in tmpPic for onPhotoResoult. Here
		// the source is the camera file currentPic, while the gallery variant below uses the
		// returned uri.
		tmpPic = ConnectionService.genPhotoPathTmp();
		switch (photoType) {
			case PHOTO_PHOTO:
				PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640, 640, this, tmpPic);
				break;
			case PHOTO_LOGO:
			case PHOTO_LOGOS:
				PictureService.startPhotoZoom(Uri.fromFile(currentPic), logoWidth, logoHeight, this, tmpPic);
				break;
			default:
		}
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		tmpPic = ConnectionService.genPhotoPathTmp();
		switch (photoType) {
			case PHOTO_PHOTO:
				PictureService.startPhotoZoom(uri, 640, 640, this, tmpPic);
				break;
			case PHOTO_LOGO:
			case PHOTO_LOGOS:
				PictureService.startPhotoZoom(uri, logoWidth, logoHeight, this, tmpPic);
				break;
			default:
		}
	}

	@Override
	protected void onPhotoResoult(Bitmap bmap) {
		// A null bitmap leaves every stored path unchanged. Otherwise the bitmap is written to
		// tmpPic, and that path is stored according to photoType.
		if (bmap != null) {
			PictureService.pic2File(bmap, tmpPic);
			switch (photoType) {
				case PHOTO_PHOTO:
					photoPath = tmpPic;
					iv_photo.setImageBitmap(bmap);
					break;
				case PHOTO_LOGO:
					logoPath = tmpPic;
					iv_logo.setImageBitmap(bmap);
					break;
				case PHOTO_LOGOS:
					logos[logoIndex] = tmpPic;
					// Only the path is stored for gallery slots. The grid reloads the image from
					// that file when it redraws.
					la.notifyDataSetChanged();
					break;
				default:
			}
		}
	}

	@Override
	protected void onPhotoFilter(String savePath) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The area dialog is dropped whenever the activity resumes or stops, unless it is still
		// showing, so it is rebuilt on the next tap. Within one visible period, the same dialog is
		// reused.
		if (areaDialog != null && !areaDialog.isShowing()) {
			areaDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Each title row toggles its section. isShown also checks ancestor visibility, so it reads
		// false when a parent is hidden.
		int id = v.getId();
		if (id == R.id.btn_back) {
			hideInput();
			finish();
		} else if (id == R.id.rl_title1) {
			hideInput();
			if (rl_info.isShown()) {
				rl_info.setVisibility(View.GONE);
			} else {
				rl_info.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.rl_title2) {
			hideInput();
			if (rl_pic.isShown()) {
				rl_pic.setVisibility(View.GONE);
			} else {
				rl_pic.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.rl_cat) {
			hideInput();
			try {
				showCatDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.rl_area || id == R.id.tv_area) {
			hideInput();
			try {
				// The cached dialog is reused while it exists, and onResume/onStop clear it.
				if (areaDialog == null) {
					areaDialog = AreaDialog.getIntance(this, this).showDialog();
				}
				areaDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.iv_photo) {
			hideInput();
			startTake(PHOTO_PHOTO, 0);
		} else if (id == R.id.iv_logo) {
			hideInput();
			startTake(PHOTO_LOGO, 0);
		} else if (id == R.id.btn_ok) {
			hideInput();
			sendInfo();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (areaDialog != null && !areaDialog.isShowing()) {
			areaDialog = null;
		}
	}

	/**
	 * One grid cell per logos slot, read straight from the array. Each cell is sized to 70dp and
	 * shows the saved file scaled with argument 200, or an add icon.
	 */
	private class LogoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return logos.length;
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
			if (v == null) {
				// A recycled cell view is reused. Its image is reset below on every call, so no
				// old picture stays behind.
				v = View.inflate(context, R.layout.just_photo_item, null);
			}

			RecyclingImageView iv = (RecyclingImageView) v.findViewById(R.id.iv_photo);
			iv.getLayoutParams().width = DensityUtil.dip2px(context, 70);
			iv.getLayoutParams().height = DensityUtil.dip2px(context, 70);

			String path = logos[position];
			if (path != null && !path.equals("")) {
				iv.setImageBitmap(PictureService.getPicByUri(path, 200));
			}
			else {
				iv.setImageResource(R.drawable.photo_add);
			}
			return v;
		}
	}

	/**
	 * Text checks only record a message in notice, and a later empty field replaces an earlier
	 * one's. Picture checks show a toast and return at once. For example, with an empty name and
	 * no avatar, the avatar toast appears and the name message is never shown.
	 */
	private void sendInfo() {
		String notice = null;
		String name = et_name.getText().toString();
		if (name == null || name.equals("")) {
			notice = "商家昵称不能为空";
		}
		if (cat == CAT_NONE || scat == CAT_NONE) {
			notice = "商家分类不能为空";
		}
		String sale = et_sale.getText().toString();
		if (sale == null || sale.equals("")) {
			notice = "主营产品不能为空";
		}
		String sign = et_sign.getText().toString();
		if (sign == null || sign.equals("")) {
			notice = "商家简介不能为空";
		}
		String urlTmp = et_url.getText().toString();
		if (urlTmp == null || urlTmp.equals("")) {
			urlTmp = "";
		} else if (urlTmp.indexOf("http://") < 0 && urlTmp.indexOf("https://") < 0) {
			urlTmp = "http://" + urlTmp;
		}
		final String url = urlTmp;

		if (photoPath == null || photoPath.equals("")) {
			CustomToast.makeText(context, "商家头像不能为空", Toast.LENGTH_SHORT).show();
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

		final String addr = et_addr.getText().toString();
		if (addr == null || addr.equals("")) {
			notice = "联系地址不能为空";
		}
		final String phone = et_phone.getText().toString();
		if (phone == null || phone.equals("")) {
			notice = "联系电话不能为空";
		}
		final String bussinessHours = et_bussiness_hours.getText().toString();
		if (bussinessHours == null || bussinessHours.equals("")) {
			notice = "营业时间不能为空";
		}
		// Nothing checked counts as 2, the same as the "no" button. Only the "yes" button gives 1.
		int wifi = 2;
		int wifiCheckedId = rg_wifi.getCheckedRadioButtonId();
		if (wifiCheckedId == R.id.rd_wifi_yes) {
			wifi = 1;
		} else if (wifiCheckedId == R.id.rd_wifi_no) {
			wifi = 2;
		}
		final int wifiInfo = wifi;
		if (notice != null) {
			CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog opened here is closed in onPostExecute.
		setProgressDialog("商家信息提交", "提交中...", true);
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... arg0) {
				// Makes a small copy of the avatar (scaled with argument 200) in another temp file
				// and sends it next to the full avatar.
				String smallPhotoPath =
						ConnectionService.genPhotoPathTmp();
				PictureService.pic2File(PictureService.getPicByUri(photoPath, 200), smallPhotoPath);
				// Main image first, then the gallery slots. With logo_size 3, that gives 4 paths:
				// main, then slots 0, 1 and 2.
				String[] logoPaths = new String[1 + logos.length];
				logoPaths[0] = logoPath;
				System.arraycopy(logos, 0, logoPaths, 1, logos.length);
				return OwnHttpService.postVerifyInfoJSON_Shopkeeper(ppNum,
						name,
						cat + "", scat + "", sale, url,
						photoPath, logoPaths,
						smallPhotoPath,
						addr, phone, sign, wifiInfo + "",
						bussinessHours);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				cancelProgressDialog();
				// A null reply gets the network failure toast. Otherwise status 1 means accepted,
				// and any other status shows the server's info text.
				if (json == null) {
					CustomToast.makeText(context, "提交数据失败，请检查您的网络或稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					int status = json.optInt("status");
					String info = json.optString("info");
					if (status == 1) {
						alertDialog();
					} else {
						CustomToast.makeText(context, info, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}.execute();
	}

	/**
	 * Cannot be cancelled, so the user must choose. Either button finishes this screen, and the
	 * positive one first opens PersonalInfoActivity.
	 */
	private void alertDialog() {
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("注册提示");
		aBuilder.setMessage("您的注册信息已提交，客服会在24小时之内审核完成，请您耐心等待！先去完善个人资料吧。");
		aBuilder.setPositiveButton("完善资料", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, PersonalInfoActivity.class);
				startActivity(intent);
				finish();
			}

		});
		aBuilder.setcancelable(false);
		aBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		});
		aBuilder.create().show();
	}

	private void hideInput() {
		// Without a focused view there is no window token to close the keyboard with.
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 构建 */
	public void showCatDialog() throws Exception {
		// Builds a two-wheel category picker. The outer wheel lists top-level categories, and the
		// inner wheel is rebuilt by updateSCat for the chosen parent.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.bo_cat_picker, null);
		final AlertDialog builder = new AlertDialog.Builder(BusinessInfoActivity.this).create();
		builder.setCancelable(true);
		builder.show();
		// setContentView runs after show so the picker view replaces the dialog's standard layout
		// once it is installed.
		builder.setContentView(view);

		final WheelView wvCat = (WheelView) view.findViewById(R.id.cat);
		final WheelView wvSCat = (WheelView) view.findViewById(R.id.scat);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		wvCat.setVisibleItems(10);

		final List<SalesCatVO> list = SalesCatVO.list;
		ListWheelAdapter<SalesCatVO> adapter = new ListWheelAdapter<SalesCatVO>(context, list);
		adapter.setTextSize(18);
		wvCat.setViewAdapter(adapter);
		wvCat.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While the user is dragging, step-by-step changes are ignored. The subcategory
				// wheel is rebuilt once when scrolling finishes, for the item the wheel stopped
				// on.
				if (!scrolling) {
					updateSCat(wvSCat, list.get(newValue).getId());
				}
			}
		});
		wvCat.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateSCat(wvSCat, list.get(wvCat.getCurrentItem()).getId());
			}
		});

		// Preselects the stored category by id. With nothing chosen yet (cat -1) or an id not in
		// the list, the wheel starts at index 2.
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == cat) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			index = 2;
		}
		wvCat.setCurrentItem(index);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SalesCatVO pvo = list.get(wvCat.getCurrentItem());
				// The subcategory list is fetched again for the selected parent, so the inner
				// wheel's position maps to the same list it is showing.
				SalesCatVO zvo = SalesCatVO.getSList(pvo.getId(), null).get(wvSCat.getCurrentItem());
				cat = pvo.getId();
				scat = zvo.getId();
				tv_cat.setText(String.format("%s-%s", pvo.getName(), zvo.getName()));
				builder.dismiss();
			}
		});
	}

	/**
	 * Set only by the category wheel's scroll listener, between scroll start and finish.
	 */
	private boolean scrolling;

	/**
	 * Builds a new adapter for the children of pid and keeps the stored scat selected when it is
	 * among them. Otherwise it falls back to index 2, the same as the outer wheel.
	 */
	private void updateSCat(WheelView wvscat, int pid) {
		List<SalesCatVO> list = SalesCatVO.getSList(pid, null);
		ListWheelAdapter<SalesCatVO> adapter = new ListWheelAdapter<SalesCatVO>(context, list);
		adapter.setTextSize(18);
		wvscat.setViewAdapter(adapter);

		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == scat) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			index = 2;
		}
		wvscat.setCurrentItem(index);
	}

	/** 构建 */
	public void showAreaDialog() throws Exception {
		// Single-wheel picker over AreaXML.areas, where area is stored as a position in that
		// array.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.bo_area_picker, null);
		final AlertDialog builder = new AlertDialog.Builder(BusinessInfoActivity.this).create();
		builder.setCancelable(true);
		builder.show();
		builder.setContentView(view);

		final WheelView wv = (WheelView) view.findViewById(R.id.area);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		wv.setVisibleItems(10);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, AreaXML.areas);
		adapter.setTextSize(18);
		wv.setViewAdapter(adapter);

		// The loop only matches i == area, so index becomes area when 0 <= area < areas.length,
		// and 2 otherwise (including AREA_NONE).
		int index = -1;
		for (int i = 0; i < AreaXML.areas.length; i++) {
			if (i == area) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			index = 2;
		}
		wv.setCurrentItem(index);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the wheel position, so tv_area shows the name at that same index.
				area = wv.getCurrentItem();
				tv_area.setText(AreaXML.areas[area]);
				builder.dismiss();
			}
		});
	}

	/* 地址选择监听函数 */
	@Override
	public void onSelect(String p_id, String p_name, String c_id, String c_name,
			String county_id, String county_name) {
		// Called back by AreaDialog with the chosen ids and names. The label joins the three names
		// with no separator, and only the ids are kept for later use.
		areaDialog.dismiss();
		tv_area.setText(p_name + c_name + county_name);
		mb_province = p_id;
		mb_city = c_id;
		mb_county = county_id;
	}
}
