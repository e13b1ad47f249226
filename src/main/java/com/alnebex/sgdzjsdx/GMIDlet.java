/*
 * The activity hands the asset manager and preferences store to the static holders before it
 * creates the canvas, because the canvas constructor already loads a rank and reads the saved
 * record.
 */
package com.alnebex.sgdzjsdx;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动的 Activity：全屏横屏，显示游戏画布。
 */
public class GMIDlet extends Activity {

	/** 帧计数，DrawThread 每帧加 1 */
	static int gameIndex;

	GCanvas canvas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.assets = getAssets();
		Record.prefs = getSharedPreferences("record", MODE_PRIVATE);
		canvas = new GCanvas(this);
		setContentView(canvas);
		canvas.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the pool that the canvas's Sound created.
		Sound.pool.release();
	}
}
