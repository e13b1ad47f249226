/*
 * Starts the game with native graphics and paints the first rank into a 960x640 bitmap, twice the
 * logical 480x320 screen. It samples pixel colours at doubled coordinates. It then sends real
 * MotionEvents at doubled coordinates and checks that they reach the tutorial's first button.
 */
package com.alnebex.sgdzjsdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void opensTheFirstRankAndDrawsItsMapScaledToTheView() throws Exception {
		Play p = new Play();
		assertEquals(0, Engine.gameRank);
		assertEquals(13, GCanvas.getSystemEvent());
		assertEquals(3, Rank.deck.length);

		Bitmap b = Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888);
		p.game.canvas.paint(new Canvas(b));
		assertEquals(0xFFD9C089, b.getPixel(200, 200));// 路面 (100, 100)
		assertEquals(0xFF4A3020, b.getPixel(10, 630));// 底栏
		assertEquals(0xFF6FB04A, b.getPixel(700, 100));// 背景
		assertTrue(p.untilEvent(14, 100));

		// 教程的第一步按钮在 (120, 160, 40, 40)，在两倍大的画面上点 (280, 360)
		assertTrue(p.untilEvent(21, 200));
		p.game.canvas.paint(new Canvas(b));
		long t = SystemClock.uptimeMillis();
		// Halving (280,360) gives (140,180), the centre of that button, so the touch selects the
		// floor.
		p.game.canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 360, 0));
		p.game.canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 280, 360, 0));
		assertTrue(Rank.isSelectedFloor);
	}
}
