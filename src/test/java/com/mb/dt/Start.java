/*
 * Launches the app through AppTest's launch and captures the screen the splash opens: its class
 * name and visible text go to standard output, and its decor view is drawn into a bitmap and saved
 * as a PNG file.
 */
package com.mb.dt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the server stand-in, then the app from its launcher screen to the screen the
 * splash opens; prints that screen's visible text and writes a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Activity next = launch();
		View root = next.getWindow().getDecorView();
		System.out.println("== " + next.getClass().getName());
		System.out.println(visibleText(root));
		// createBitmap throws for a width or height of 0, so a root not yet laid out still gets a
		// 1 by 1 bitmap instead of failing.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The system property start.png, when set, replaces the default output path.
		File out = new File(System.getProperty("start.png", "target/start.png"));
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("== picture: " + out.getAbsolutePath());
	}
}
