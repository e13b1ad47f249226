/*
 * Holds the in-game buttons built from Data.buttonData and dispatches presses and releases on
 * them: menu, speed toggle, shop, or using a shop item. It also holds the shop window's paging
 * state and the sell/upgrade flags that Tower sets when selected. Tower upgrades and the choice of
 * a tower from the build icons are checked against Rank.money here.
 */
package com.alnebex.sgdzjsdx;

/**
 * 游戏内按钮、滑动窗口(商店)、塔的升级与建造图标。
 */
public class UI {

	/** 游戏内按钮，id 对应 Data.buttonData */
	static Button[] button = new Button[0];
	/** 滑动窗口参数，[7] 项数，[8] 窗口类型 */
	static int[] dragWindow = new int[11];
	/** 窗口中第一个显示的项 */
	static int nextIndex;
	static boolean isContinueSkew;
	static boolean useSell, useUpdata;

	static void initButton(short[] ids) {
		// Each entry of Data.buttonData gives x, y, w and h in its first four values.
		button = new Button[ids.length];
		for (int i = 0; i < ids.length; i++) {
			short[] d = Data.buttonData[ids[i]];
			button[i] = new Button();
			button[i].init(ids[i], d[0], d[1], d[2], d[3], 0);
		}
	}

	static void drawButton(int layer) {
		for (int i = 0; i < button.length; i++) {
			short[] d = Data.buttonData[button[i].id];
			// d[4] is the normal image and d[5] the image while pressed (status 1); -1 in d[4]
			// hides the button, although it stays active.
			if (d[4] != -1) {
				Tools.addImage(5, button[i].status == 1 ? d[5] : d[4], button[i].x, button[i].y, (byte) 0, (byte) 0,
						layer + 1);
			}
		}
	}

	/** 按下游戏内按钮，返回是否按在按钮上 */
	static boolean pressButton(int x, int y) {
		// Only the first button containing the point is marked pressed.
		for (int i = 0; i < button.length; i++) {
			if (button[i].isIn(x, y)) {
				button[i].status = 1;
				return true;
			}
		}
		return false;
	}

	/** 松开游戏内按钮：暂停、加速、商店、六个道具、果树回血 */
	static boolean releaseButton(int x, int y) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		for (int i = 0; i < button.length; i++) {
			if (button[i].released(x, y)) {
				int id = button[i].id;
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				if (id == 28) {
					Rank.initMidMenu();
				} else if (id == 29) {
					Rank.gameSpeed = (byte) (Rank.gameSpeed == 1 ? 2 : 1);
				} else if (id == 30 || id == 43) {
					Rank.initShop();
				} else {
					// Any other id picks a shop item: 31 picks T_RETURN, otherwise id-37, so for
					// example id 40 gives shopFocus 3. The item is then used immediately.
					Rank.shopFocus = id == 31 ? Rank.T_RETURN : id - 37;
					Rank.useShop();
				}
				return true;
			}
		}
		return false;
	}

	static void initDragWindow(int type, int index, int count, int a3, int a4, int a5, int a6, int itemW,
			int itemH, int x, int speed) {
		// Layout: [0] starting item, [5] item width (used as the horizontal step in
		// drawWindowGroup), [6] item height, [7] item count, [8] window type, [9] x, [10] speed.
		dragWindow = new int[] { index, a3, a4, a5, a6, itemW, itemH, count, type, x, speed };
		nextIndex = index;
	}

	/** 商店窗口：每页三项 */
	static void drawWindowGroup() {
		if (dragWindow[8] == 4) {
			for (int i = nextIndex; i < nextIndex + 3 && i < dragWindow[7]; i++) {
				Rank.drawShop(i, (i - nextIndex) * dragWindow[5]);
			}
		}
	}

	/** 翻页，每次三项 */
	static void turnPage(int dir) {
		// Example: with 6 items, going forward from 0 gives 3 and stays at 3. With fewer than 3
		// items, the upper bound is negative and the clamp returns 0.
		nextIndex = Tools.atArea(nextIndex + dir * 3, 0, dragWindow[7] - 3);
	}

	/** 升级选中的塔到下一级，钱不够则不升 */
	static void updateTower(byte index) {
		Tower t = Rank.tower[index];
		int price = Engine.soldier[t.upgrade].priceCreate;
		// The price is read from the next level's template. Rank.createTower then puts that
		// template into the same slot at the same position.
		if (t.level < 2 && Rank.money >= price) {
			Rank.money -= price;
			Rank.createTower(index, t.upgrade, Sprite.ST_STOP, t.s.x, t.s.y);
			GCanvas.sound.playMusicFromSoundPool(R.raw.update);
			Effect.addEffect(t.s.x, t.s.y, 18, 0, 0);
			Rank.selectUnitIndex = -1;
			useSell = false;
			useUpdata = false;
		}
	}

	/** 点在建塔图标上且钱够时，记下要建的塔 */
	static boolean decideCreateTowerRealsed(int x, int y) {
		int[] area = Rank.putTowerArea;
		if (!Tools.inArea(area, new int[] { x, y })) {
			return false;
		}
		// Row-major cell index: with towerIconOff 40 and towerIconColMax 4, a point 90,50 from the
		// area origin is column 2, row 1, which gives cell 6.
		int cell = (x - area[0]) / Rank.towerIconOff + (y - area[1]) / Rank.towerIconOff * Rank.towerIconColMax;
		if (Rank.putTowerIndex[cell] == -1) {
			return false;
		}
		Tower t = Engine.soldier[Rank.putTowerIndex[cell]];
		if (Rank.money < t.priceCreate) {
			return false;
		}
		Rank.createTowerType = Rank.putTowerIndex[cell];
		return true;
	}
}
