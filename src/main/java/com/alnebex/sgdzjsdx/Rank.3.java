package com.alnebex.sgdzjsdx;

public final class Rank {

	static byte createTowerIndex;
	static int curHomeHp;
	static int money;
	static Tower[] tower;

	private static int menuSkewMax = 10;
	private static int skewMax;
	private static int skewWait;
	private static int skewSpeed;
	private static int skewRatio;

	private void drawFruitHelp(int layer) {
		// skewRatio runs from -skewMax to skewMax, so the index is 0 at both ends and 2*skewMax at
		// rest; with skewMax 10, -10 gives ALPHA[0] and 0 gives ALPHA[20].
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		drawSkewImg2(15, 18, 240, 160, alf, (byte) 4, layer);
		// Equality is only reached if skewMax is a multiple of skewSpeed; otherwise the pause and
		// event are never released.
		if (skewRatio == skewMax) {
			relievePause();
			fruitHelp2();
			GCanvas.clearSystemEvent();
		}
	}

	private void drawLuckGooddess(int layer) {
		// 此处实现女神效果
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		drawSkewImg2(15, 17, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			GCanvas.clearSystemEvent();
			upgradeAllTower();
		}

	}

	private void drawManyRemind(int layer) {
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		if (skewRatio == 0) {
			if (GCanvas.gameTime % 5 < 3) {
				Tools.addImage(4, 89, 240, 160, (byte) 4, (byte) 0, layer);
			}
		}
		drawSkewImg(4, 90, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			GCanvas.clearSystemEvent();
		}

	}

	private void drawBossRemind(int layer) {
		// Boss来袭闪屏
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		if (skewRatio == 0) {
			if (GCanvas.gameTime % 5 < 3) {
				Tools.addImage(4, 41, 240, 160, (byte) 4, (byte) 0, layer);
			}
		}
		drawSkewImg(4, 40, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			GCanvas.clearSystemEvent();
		}

	}

	static void initSkewImg(int skewM, int skewW, int skewS) {
		skewMax = skewM;
		skewWait = skewW;
		skewSpeed = skewS;
		// Starts fully skewed on one side; the image sweeps to 0, holds, then sweeps out to
		// +skewMax.
		skewRatio = -skewMax;
	}

	static void drawSkewImg(int imgID, int idx, int x, int y, int alpha,
			byte anchor, int layer) {
		float[] skew = { skewRatio, 0.0f, 4.0f };
		Tools.addImage(imgID, idx, x, y, alpha, 0.0f, 0.0f, anchor, (byte) 0,
				layer, null, skew);
		// While skewRatio is negative and skewWait is 0, both this step and the one below add
		// skewSpeed, so entry moves at double speed.
		if (skewWait == 0 && skewRatio < skewMax) {
			skewRatio += skewSpeed;
		}
		// The hold at 0 lasts skewWait frames; the ratio cannot move past 0 until skewWait reaches
		// 0.
		if (skewRatio == 0 && skewWait > 0) {
			skewWait--;
		}
		if (skewRatio < 0) {
			skewRatio += skewSpeed;
		}

	}

	static void drawSkewImg2(int imgID, int idx, int x, int y, int alpha,
			byte anchor, int layer) {
		float[] skew = { skewRatio, 0.0f, 4.0f };
		Tools.addImage(imgID, idx, x, y, alpha, 0.0f, 0.0f, anchor, (byte) 0,
				layer, null, skew);
		if (skewWait == 0 && skewRatio < skewMax) {
			skewRatio += skewSpeed;
		}
		// Unlike drawSkewImg, the wait never counts down here; the image holds at 0 until
		// UI.isContinueSkew is set.
		if (skewRatio == 0 && UI.isContinueSkew) {
			skewWait = 0;
		}
		if (skewRatio < 0) {
			skewRatio += skewSpeed;
		}

	}

	private static int menuSkew;
	private static int menuIndex;
	private static int menuSpeed;
	private static byte menuEvent;

	static void initMenuEffect(byte menuSY, byte menuSYNext, int evtSpeed,
			boolean isPause) {
		GCanvas.setSystemEvent(menuSY, false, isPause);
		menuEvent = menuSYNext;
		menuIndex = 0;
		menuSpeed = evtSpeed;
		menuSkew = -menuSkewMax;
	}

	private void drawMenuEffect(int layer) {
		int alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
		float[] skew = { menuSkew, 0.0f, 4.0f };

		// Frames 0 to 5 draw nothing; with menuSkewMax 10 and speed 2, frames 6 to 10 sweep from
		// -10 to 0.
		if (menuIndex > 5) {
			drawSkewMenu(alf, skew, layer);
			if (menuSkew < 0) {
				menuSkew += menuSpeed;
			}
		}
		// During the rank display that chains into event 14, the sound plays early; the chained Go
		// effect is started by initMenuEffect, which plays nothing itself.
		if (menuIndex == 20 && menuEvent == 14) {
			GCanvas.sound.playMusicFromSoundPool(R.raw.readygo);
		}
		menuIndex++;
		// After frame 30 it sweeps out; when menuSkewMax is reached, either the chained event
		// starts or the pause is lifted.
		if (menuIndex > 30) {
			if (menuSkew < menuSkewMax) {
				menuSkew += menuSpeed;
			} else {
				GCanvas.clearSystemEvent();
				// A chained event is started with next event 0, so chains are at most two effects
				// long.
				if (menuEvent != 0) {
					initMenuEffect(menuEvent, (byte) 0, menuSpeed, false);
				} else {
					Rank.relievePause();
					if (Rank.finishEvent) {
						finish();
						Rank.finishEvent = false;
					}
				}
			}
		}
	}

	private void drawSkewMenu(int alf, float[] skew, int layer) {
		switch (GCanvas.getSystemEvent()) {
		case 13:
			drawShowRank(alf, skew, layer);
			break;
		case 14:
			drawShowGo(alf, skew, layer);
			break;
		case 17:
			drawClearDeck(alf, skew, layer);
			break;
		case 24:
			drawShowTimeBar(skew, layer);
			break;
		case 15:
			drawLastWave(alf, layer);
			break;
		default:
			break;
		}

	}

	static void initShowRank() {
		initMenuEffect((byte) 13, (byte) 14, 2, true);
	}

	private void drawShowRank(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 160;

		Tools.addNum(Engine.gameSeason + 1, 4, 36, x - 30, y,
				10, 0, alf, 0, 0, (byte) 7, layer,
				null, skew);
		Tools.addImage(4, 37, x, y, alf, 0, 0, (byte) 4, (byte) 0, layer, null, skew);
		Tools.addNum(Engine.getRankIndex() + 1, 4, 36, x + 30,
				y, 10, 0, alf, 0, 0, (byte) 1, layer,
				null, skew);
	}

	static void initShowGo() {
		initMenuEffect((byte) 14, (byte) 0, 2, true);
		GCanvas.sound.playMusicFromSoundPool(R.raw.readygo);
	}

	private void drawShowGo(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 160;
		float scaler = Math.abs(menuSkew) * 0.25f;
		int[] rotate = null;

		if (menuSkew < 0) {
			// Rotation only while entering; at -10 it is 150.
			rotate = new int[] { Math.abs(menuSkew * 15), x, y };
		}
		// Frame 11 is the first frame drawn at rest, since frames 6 to 10 bring menuSkew from -10
		// to 0.
		if (menuIndex == 11) {
			Engine.shakeTime = 4;
		}
		Tools.addImage(4, 39, x, y, alf, scaler, scaler,
				(byte) 4, (byte) 0, layer, rotate,
				null);

	}

	static void initClearDeck() {
		initMenuEffect((byte) 17, (byte) 0, 2, false);
		GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
	}

	private void drawClearDeck(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 280;
		float scaler = Math.abs(menuSkew) * 0.25f;
		int[] rotate = null;

		if (menuSkew < 0) {
			rotate = new int[] { Math.abs(menuSkew * 15), x, y };
		}
		if (menuIndex == 11) {
			Engine.shakeTime = 4;
		}
		Tools.addImage(4, 27, x, y, alf, scaler, scaler,
				(byte) 4, (byte) 0, layer, rotate,
				null);

	}

	static int tmIndex = -1;

	static void initTouchMe() {

		// A running pointer (positive tmIndex) is not restarted.
		if (tmIndex <= 0) {
			tmIndex = 0;
		}

	}

	// Guide pointer: grows in, wobbles, pauses, then the second frame grows in and wobbles
	static void drawTouchMe(int layer) {
		if (tmIndex == -1)
			return;
		short[][] p = path[0];
		int imgIndex = 0;
		int ix = Map.getFullTileX(p[p.length - 1][0]);
		// Anchored 40 px above the last point of the first path.
		int iy = Map.getFullTileX(p[p.length - 1][1]) - 40;
		int r = 0;
		float scaleX = 0;
		float scaleY = 0;
		int[] rotate = null;
		// Keeps the scale above zero on the first frame.
		float ratio = 0.01f;
		// Frames 0-9 grow frame 0 in, 10-14 wobble, 15-24 hide, 25-34 grow frame 1 in, 35-39
		// wobble, then 40 stops.
		if (tmIndex < 10) {
			r = Tools.ALPHA[tmIndex * 20 / 10];
			scaleX = tmIndex * 0.1f + ratio;
			scaleY = tmIndex * 0.1f + ratio;
			ix += tmIndex * -20 / 10;
			iy += tmIndex * -20 / 10;
		} else if (tmIndex < 15) {
			rotate = new int[] { 3 * (new int[] { 1, 0, -1, 0 }[GCanvas.gameTime % 4]), ix, iy };
			ix -= 20;
			iy -= 20;
		} else {
			if (tmIndex >= 15 && tmIndex < 25) {
				tmIndex++;
				return;
			}
			if (tmIndex < 35) {
				imgIndex = 1;
				int temp = tmIndex - 25;
				r = Tools.ALPHA[temp * 20 / 10];
				scaleX = temp * 0.1f + ratio;
				scaleY = temp * 0.1f + ratio;
				ix += temp * 20 / 10;
				iy += temp * -20 / 10;
			} else if (tmIndex >= 40) {
				tmIndex = -1;
				return;
			} 
			else {
				imgIndex = 1;
				rotate = new int[] { 3 * (new int[] { 1, 0, -1, 0 }[GCanvas.gameTime % 4]), ix, iy };
				ix += 20;
				iy -= 20;
			}
		}
		ix = Tools.atArea(ix, 36, 444);
		iy = Tools.atArea(iy, 24, 296);
		// The frame counter still advances when drawing is skipped.
		if (Message.PPData[0] == 0) {
			Tools.addGridImage(4, 46, ix, iy, 2, 1,
					imgIndex, r, scaleX, scaleY, (byte) 4, (byte) 0, layer, rotate);
		}
		tmIndex++;
	}

	static short[][][] path;

	static int shopIndex = 0;
	static int shopIndexDownMax = 5;
	static int shopIndexStretchMax = 10;
	static int shopIndexMenuMax = 8;
	static int shopIndexOtherMax = 3;

	static int shopState;
	static int shopFocus;

	static void createGoldSolider(int x, int y, int type, byte buffLev,
			boolean ishui) {
		// The slot is picked before any existing tower on this tile is sold.
		createTowerIndex = getEmptyTowerIndex();
		int tIndex = getTower(x, y);
		if (tIndex != -1) {
			// An occupied tile is only replaced when ishui is set.
			if (!ishui) {
				return;
			} else {
				sellTower(tIndex);
			}
		}
		Rank.tower[createTowerIndex] = new Tower(createTowerIndex);
		Rank.tower[createTowerIndex].level = buffLev;
		Rank.tower[createTowerIndex].initFromSoldier(Engine.soldier[type]);
		Rank.tower[createTowerIndex].init((byte) -1, x, y);
		createTower(Rank.tower[createTowerIndex].id, type, (byte) -1,
				Rank.tower[createTowerIndex].s.x, Rank.tower[createTowerIndex].s.y);
		Rank.initTeach(3, 0);
	}

	private static boolean finishEvent = false;
	static int teachId;
	static int teachShopNum[];
	static boolean isShopState = true;

	static void initShop() {
		setSparePause();
		isShopState = false;
		shopFocus = 0;
		shopIndex = 0;
		shopState = 0;
		shopOtherScale = 0.0001f;
		GCanvas.setSystemEvent((byte) 23, false, false);
		initShopButton();
	}

	static void initShopButton() {
		short button[][] = { { 37, 88, 127, 130 },
				{ 177, 88, 127, 130 },
				{ 317, 88, 127, 130 },
				{ 47, 274, 115, 46 },
				{ 326, 274, 115, 46 },
				{ 0, 130, 45, 60 },
				{ 435, 130, 45, 60 } };
		// Engine.sysBn needs at least seven entries, one per rectangle.
		for (int i = 0; i < button.length; i++) {
			Engine.sysBn[i].init(i, button[i][0], button[i][1],
					button[i][2], button[i][3], 0);
		}
		UI.initDragWindow(4, 0, 6, 0, 0, 0, 0, 141,
				157, 80, 2);
	}

	static int shopNum[];

	static void initShopNum() {
		shopNum = new int[6];
		teachShopNum = new int[6];
		for (int i = 0; i < shopNum.length; i++) {
			shopNum[i] = 0;
			teachShopNum[i] = 0;
		}
	}

	static boolean useShop() throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
		boolean ishui = false;

		if (shopFocus >= 0 && shopFocus < shopNum.length) {
			if (shopNum[shopFocus] < 1) {
				GCanvas.setInfo(new String[] { "数量不足，请先购买再使用" });
				return false;
			}
			GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
			// The shop closes before the checks, so it is closed even when the item is refused.
			freeShop();
			switch (shopFocus) {
			case 0:
				if (Message.PPData[7] > 0) {
					System.out.println("开通黄金塔");
					GCanvas.msg.toSendState(7);
					return false;
				} else if (Rank.canUseGoldCoin()) {
					Rank.initUseGoldCoin();
				} else {
					GCanvas.setInfo(new String[] { "请先升级一个3级水果！" });
					return false;
				}
				break;
			case 1:
				if (money < 5000) {
					initBuyMoney();
				} else {
					GCanvas.setInfo(new String[] { "蛋糕充足，快种植水果防守吧！" });
					return false;
				}
				break;
			case 2:
				if (canUseTower()) {
					initUseTower();
				} else {
					GCanvas.setInfo(new String[] { "没有空余的位置了！" });
					return false;
				}
				break;
			case 3:
				if (killAllEnemy()) {
					Rank.relievePause();
				} else {
					GCanvas.setInfo(new String[] { "僵尸还没有出现，没有目标！" });
					return false;
				}
				break;
			case 4:
				if (canUseUpgradeCard()) {// 使用万能升级卡
					Rank.initUseUpgradeCard();
				} else {
					GCanvas.setInfo(new String[] { "没有任何水果需要升级！" });
					return false;
				}
				break;
			case 5:
				if (canUseReturnCard()) {// 使用归位卡
					GCanvas.sound.playMusicFromSoundPool(R.raw.update);
					curHomeHp = 10;
				} else {
					GCanvas.setInfo(new String[] { "果树满血，无需使用！" });
					return false;
				}
				break;
			default:
				break;
			}
			// Reached only when the item took effect; every refusal returns false without
			// consuming it.
			shopNum[shopFocus]--;
			ishui = true;
		}
		return ishui;
	}

	static boolean payShop() {
		boolean isfull = false;
		if (shopFocus >= 0) {
			// Counts are capped at 99.
			if (shopNum[shopFocus] >= 99) {
				GCanvas.setInfo(new String[] { "道具数量足够多了哟！亲~" });
			} else if (Message.PPData[0] > 0) {
				isfull = true;
			} else {
				GCanvas.msg.toSendState(shopFocus + 1);
				isfull = true;
			}
		}
		return isfull;
	}

	static void freeShop() {
		GCanvas.clearSystemEvent();
		relieveSparePause();
		if (GCanvas.gameStatus == 98) {
			// rankLen for the season must be nonzero for the width division.
			UI.initDragWindow(1, Math.max(0, Engine.getRankIndex()), Engine.rankLen[Engine.gameSeason],
					0, 0, 0, 0, 360 / Engine.rankLen[Engine.gameSeason], 320, 10, 2);
		}
	}

	static void setShopSate(byte sate) {
		shopState = sate;
		shopIndex = 0;
	}

	static void checkShopIndex() {
		switch (shopState) {
		case 0:
			// Each state lasts until the counter, reset to 0 on entry, passes its limit: states 0,
			// 1 and 2 last 6, 11 and 9 frames.
			if (shopIndex > shopIndexDownMax) {
				setShopSate((byte) 1);
			}
			break;
		case 1:
			if (shopIndex > shopIndexStretchMax) {
				setShopSate((byte) 2);
			}
			break;
		case 2:
			if (shopIndex > shopIndexMenuMax) {
				setShopSate((byte) 3);
				GCanvas.sound.playMusicFromSoundPool(R.raw.towermenu);
			}
			break;
		}

	}

	private static float shopOtherScale;

	static void drawShop() {
		if (UI.dragWindow[8] == 4 || teachId == 3) {
			int layer = 8000;
			drawShopBg(layer);

			Tools.addClip(29, 69, 421, 156, 8010);
			if (shopState >= 3) {
				// Grows over shopIndexOtherMax frames and is fixed at full size once shopIndex
				// passes 4.
				shopOtherScale = Tools.atArea(shopIndex * 1.0f / shopIndexOtherMax, 0.1f, 1.1f);
				float s = shopOtherScale;
				if (shopIndex > shopIndexOtherMax + 1) {
					s = 1.0f;
				}
				Tools.addImage(11, 12, 240, 0, 0, s, 1.0f,
						(byte) 3, (byte) 0, layer, null);
			}
			UI.drawWindowGroup();
			Tools.restoreClip(8010);

			shopIndex++;
			checkShopIndex();
		}

	}

	private void drawShop(int layer) {
		drawShopBg(layer);
		drawShopMenu(layer);
		drawShopOther(layer);

		shopIndex++;
		checkShopIndex();
	}

	public static void drawShop(int index, int x) {
		drawShopMenu(index, x);
		drawShopOther(index, x);
	}

	public static void drawShopMenu(int index, int x) {
		int layer = 8010;

		if (shopState >= 2) {
			int[] indexs = { 0, 1, 2, 3, 4, 5, 6 };
			// Each item starts i frames after the first, reaching full height 3 frames later.
			int shopIndexMenu = Tools.atArea(shopIndex - indexs[index], 0, 3);
			int x2 = x + 100;
			int y2 = 80;
			float s0 = 1.0f;
			if (shopState == 2) {
				// The 0.001 keeps the first frame's scale above zero.
				s0 = shopIndexMenu / 3.0f + 0.001f;
			}

			int index2 = index == shopFocus ? 2 : 3;
			Tools.addImage(11, index2, x2, y2, 0, 1.0f, s0,
					(byte) 3, (byte) 0, layer, null);
		}
	}

}
