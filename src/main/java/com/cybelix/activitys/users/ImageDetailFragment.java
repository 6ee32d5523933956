/*
 * A pager page that holds one picture. newInstance stores the URL in the fragment's arguments
 * bundle and onCreate reads it back. onCreateView builds a full-size ImageView. onActivityCreated
 * runs after both, borrows the host activity's ImageFetcher to load the URL into that view, and
 * wires a tap to the host's setTextBar. The URL travels in the arguments rather than a
 * constructor, so it is still there when the system recreates the fragment.
 */
package com.cybelix.activitys.users;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixreria.bitmapfun.util.ImageFetcher;

/**
 * One page of PicShowBenifitActivity: a single picture, loaded through the activity's
 * ImageFetcher. A tap on it shows or hides the activity's title bar.
 */
public class ImageDetailFragment extends Fragment {
	/**
	 * Key under which newInstance writes the URL and onCreate reads it.
	 */
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";

	private String mImageUrl;
	private ImageView mImageView;
	private ImageFetcher mImageFetcher;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the URL stays null, and that null is what later goes to loadImage.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageView = new ImageView(getActivity());
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return mImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only this host supplies the fetcher; under any other activity the view stays empty and
		// taps do nothing.
		if (getActivity() instanceof PicShowBenifitActivity) {
			final PicShowBenifitActivity activity = (PicShowBenifitActivity) getActivity();
			mImageFetcher = activity.getImageFetcher();
			mImageFetcher.loadImage(mImageUrl, mImageView);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setTextBar();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy can run without onCreateView having built the view, so mImageView may still be
		// null here.
		if (mImageView != null) {
			// the page's picture goes with the page
			mImageView.setImageDrawable(null);
		}
	}
}
