package com.alnebex.sgdzjsdx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Plays the host's part for the tests: starts GMIDlet as a new app would, draws frames on a
 * 480x320 bitmap as DrawThread does, and touches the screen.
 */
class Play {
	final GMIDlet game;
	final Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
	final Canvas canvas = new Canvas(bitmap);

	Play() {
		// The game's state is static: clear what a new process would not have kept.
		Rank.teachId = 0;
		Rank.selectUnitIndex = -1;
		Rank.focus = -1;
		Sound.openSound = true;
		Sound.openMusic = true;
		game = Robolectric.buildActivity(GMIDlet.class).setup().get();
		frames(1);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			GMIDlet.gameIndex++;
			game.canvas.paint(canvas);
		}
	}

	/** Draws frames until the condition holds; false if it did not within max frames. */
	boolean until(BooleanSupplier condition, int max) {
		for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
			frames(1);
		}
		return condition.getAsBoolean();
	}

	boolean untilEvent(int event, int max) {
		return until(() -> GCanvas.getSystemEvent() == event, max);
	}

	void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		game.canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		game.canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Touches the middle of a system button. */
	void tapButton(int i) {
		Button b = Engine.sysBn[i];
		tap(b.x + b.w / 2, b.y + b.h / 2);
	}

	void startRank(int rank) throws Exception {
		Engine.startRank(rank);
		frames(1);
	}
}
