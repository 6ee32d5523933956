// Stand-in for android-gif-drawable (the served AAR needs Android native code): decodes the GIF's
// first frame with BitmapFactory and draws it still; recycle() frees that bitmap.
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike android-gif-drawable's GifDrawable, which implements Animatable with start, stop and
 * isRunning, this stub extends Drawable alone, so it has no way to start or stop an animation.
 */
public class GifDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap frame;

	public GifDrawable(AssetFileDescriptor afd) throws IOException {
		this(afd.createInputStream());
	}

	public GifDrawable(AssetManager assets, String assetName) throws IOException {
		this(assets.open(assetName));
	}

	public GifDrawable(Resources res, int resId) throws Resources.NotFoundException, IOException {
		this(res.openRawResource(resId));
	}

	public GifDrawable(FileDescriptor fd) throws IOException {
		this(new FileInputStream(fd));
	}

	public GifDrawable(String filePath) throws IOException {
		this(new FileInputStream(filePath));
	}

	public GifDrawable(InputStream stream) throws IOException {
		if (stream == null) {
			throw new NullPointerException("Source is null");
		}
		try {
			frame = BitmapFactory.decodeStream(stream);
		} finally {
			stream.close();
		}
		if (frame == null) {
			throw new IOException("GIF could not be decoded");
		}
	}

	/** Frees the decoded frame; the drawable draws nothing afterwards. */
	public void recycle() {
		if (frame != null) {
			frame.recycle();
			frame = null;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (frame != null && !frame.isRecycled()) {
			canvas.drawBitmap(frame, null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return frame == null ? -1 : frame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return frame == null ? -1 : frame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
