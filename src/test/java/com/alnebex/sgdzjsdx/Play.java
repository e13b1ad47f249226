package com.alnebex.sgdzjsdx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Plays the host's part for the tests: starts GMIDlet as a new app would, draws frames as
 * DrawThread does and touches the
 * logical 480x320 screen. A stack trace that the game prints and swallows fails the test.
 */
class Play {
	final GMIDlet game;
	/** Robolectric copies each source bitmap on every draw, which makes long plays slow: skip it. */
	final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)) {
		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		}
	};
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	Play() {
		// The game's state is static: clear what a new process would not have kept.
		Rank.teachId = Rank.T_BUILDTOWER;
		Rank.selectUnitIndex = -1;
		Rank.focus = -1;
		Sound.openSound = true;
		Sound.openMusic = true;
		System.setErr(new PrintStream(err, true));
		game = Robolectric.buildActivity(GMIDlet.class).setup().get();
		frames(1);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			GMIDlet.gameIndex++;
			game.canvas.paint(canvas);
			if (err.toString().contains("Exception")) {
				throw new AssertionError(err.toString());
			}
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

	void tap(int x, int y) throws Exception {
		game.canvas.touchDown(x, y);
		game.canvas.touchUp(x, y);
	}

	/** Touches the middle of a system button. */
	void tapButton(int i) throws Exception {
		Button b = Engine.sysBn[i];
		tap(b.x + b.w / 2, b.y + b.h / 2);
	}

	/** Touches a free tile, then the icon of the given soldier in the grid that opens. */
	void build(int x, int y, int soldier) throws Exception {
		tap(x, y);
		for (int i = 0; i < Rank.putTowerIndex.length; i++) {
			if (Rank.isSelectedFloor && Rank.putTowerIndex[i] == soldier) {
				tap(Rank.putTowerArea[0] + i % Rank.towerIconColMax * Rank.towerIconOff + 20,
						Rank.putTowerArea[1] + i / Rank.towerIconColMax * Rank.towerIconOff + 20);
			}
		}
	}

	void startRank(int rank) throws Exception {
		Engine.startRank(rank);
		frames(1);
	}
}
