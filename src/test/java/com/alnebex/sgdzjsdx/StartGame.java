package com.alnebex.sgdzjsdx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not a test: `mvn test -Dtest=StartGame -Dframes=300` launches GMIDlet under
 * Robolectric, plays the host's part (a SurfaceHolder whose canvas draws into a Bitmap, and the
 * surface callbacks), lets the game's own DrawThread run that many frames and writes PNG
 * screenshots to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void run() throws Exception {
		GMIDlet game = Robolectric.buildActivity(GMIDlet.class).setup().get();
		BitmapHolder holder = new BitmapHolder(Integer.getInteger("frames", 200));
		game.canvas.surfaceCreated(holder);
		synchronized (holder) {
			while (holder.frame < holder.frames) {
				holder.wait();
			}
		}
		game.canvas.surfaceDestroyed(holder);
		System.out.println("screenshots in " + BitmapHolder.DIR.getAbsolutePath());
	}

	/** The host's surface: a 960x640 bitmap; every 25th frame and the last are saved. */
	static class BitmapHolder implements SurfaceHolder {
		static final File DIR = new File("target/screenshots");
		final Bitmap bitmap = Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888);
		final int frames;
		int frame;

		BitmapHolder(int frames) {
			this.frames = frames;
			DIR.mkdirs();
		}

		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			frame++;
			if (frame % 25 == 0 || frame == frames) {
				try (FileOutputStream out = new FileOutputStream(new File(DIR, "frame-" + frame + ".png"))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			notifyAll();
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		public Surface getSurface() {
			return null;
		}
	}
}
