/*
 * Touch buttons that remember a press between the down and up events; a click counts only when the
 * finger went down and came up inside the same rectangle, and the clicked id goes into one shared
 * static.
 */
package com.alnebex.sgdzjsdx;

/**
 * 触摸按钮：按下时 status 为 1，松开时记下 releasedIndex。
 */
public class Button {

	/** 最后一次松开的按钮 id */
	static int releasedIndex = -1;

	int id;
	int x, y, w, h;
	int status;
	int key;

	void init(int id, int x, int y, int w, int h, int key) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.key = key;
		status = 0;
	}

	boolean isIn(int px, int py) {
		// Half-open bounds: a 40-wide button at x=440 covers 440 through 479, so buttons with zero
		// size never match.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** 松开：在按钮内且之前按下才算点击 */
	boolean released(int px, int py) {
		boolean click = status == 1 && isIn(px, py);
		status = 0;
		if (click) {
			releasedIndex = id;
		}
		return click;
	}

	/** 清空系统按钮，使其不再响应 */
	static void removeSystemButton() {
		for (int i = 0; i < Engine.sysBn.length; i++) {
			Engine.sysBn[i].init(i, 0, 0, 0, 0, 0);
		}
	}
}
