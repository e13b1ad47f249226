package com.alnebex.sgdzjsdx;

public final class Rank {

	/** 通关的index */
	static int	winIndex;
	/** 积点的index */
	static int	scoreIndex;
	/** 胜利的UI */
	static float	winScale;
	/** 失败的index */
	static int		failIndex;
	static byte		failPassIndex	= 0;
	/*******************************************************************************************************
	 * 一闪一闪的粒子
	 ******************************************************************************************************/
	static int	titbitsX[], titbitsY[];
	static int	titbitsSpeedX[], titbitsSpeedY[];
	static int	titbitsDegrees;

	public static void drawMidButton(int systemEvent, int layer) {
		byte[] buttonIndex = null, strImg = null, bgImg = null;
		byte[][] strClip = new byte[Engine.sysBn.length][];
		byte[][] bgClip = new byte[Engine.sysBn.length][];
		float allScale = 1.0f;
		int alf = 0;
		switch (systemEvent) {
		case 7:
			buttonIndex = new byte[] { 0 };
			bgImg = new byte[] { 70, 70 };
			break;
		case 11:
			buttonIndex = new byte[] { 2, 0, 1, 3, 4 };
			strImg = new byte[] { 11, 17, 16, 25, 25 };
			bgImg = new byte[] { 18, 19, 19, -1, -1, 18, 19, 19, -1, -1 };
			// The sound and music labels shift their clip by 46 while that option is off, so one
			// image shows both states.
			strClip = new byte[][] { null, null, null, new byte[] { 0, Sound.openSound ? 0 : (byte) 46, 46, 44 },
					new byte[] { 44, Sound.openMusic ? 0 : (byte) 46, 46, 44 } };
			break;
		case 19:
			buttonIndex = new byte[] { 0, 1 };
			bgImg = new byte[] { 56, 0, 56, 0 };
			// failIndex stops at 10, so this alpha index runs 0 to 20 in steps of 2, matching the
			// fail screen's fade.
			alf = Tools.ALPHA[failIndex * 20 / 10];
			break;
		case 18:
			buttonIndex = new byte[] { 0, 1 };
			bgImg = new byte[] { 1, 0, 1, 0 };
			allScale = winScale;
			break;
		case 23:
			if (UI.nextIndex == 0) {
				buttonIndex = new byte[] { 3, 4, 6 };
				bgImg = new byte[] { 52, 54, 80, 52, 54, 80 };
			} else if (UI.nextIndex == UI.dragWindow[7] - 1 - 2) {
				buttonIndex = new byte[] { 3, 4, 5 };
				bgImg = new byte[] { 52, 54, 81, 52, 54, 81 };
			} else {
				buttonIndex = new byte[] { 3, 4, 5, 6 };
				bgImg = new byte[] { 52, 54, 81, 80, 52, 54, 81, 80 };
			}
			allScale = shopOtherScale;
			break;
		default:
			return;
		}
		// Each background or label table holds one entry per button, then optionally a pressed
		// entry per button. The pressed half is used only when the table is exactly twice the
		// button count. Event 11's labels (5 for 5 buttons) therefore never swap, while its
		// backgrounds (10) do.
		boolean isChangeStr = (strImg != null && strImg.length == buttonIndex.length * 2) ? true : false;
		boolean isChangeBg = (bgImg != null && bgImg.length == buttonIndex.length * 2) ? true : false;
		for (int i = 0; i < buttonIndex.length; i++) {
			int index = buttonIndex[i];
			boolean isPressed = (Engine.sysBn[index].status == 1) ? true : false;
			// A held button (status 1) shrinks to 95% of the popup's overall scale.
			float scale = (isPressed ? 0.95f : 1.0f) * allScale;
			int bw = Engine.sysBn[index].w, bh = Engine.sysBn[index].h;
			int bx = Engine.sysBn[index].x + bw / 2, by = Engine.sysBn[index].y + bh / 2;
			// A background id of -1 means the button has no background image.
			if (bgImg != null && bgImg[i] != -1) {
				if (isPressed && isChangeBg)
					Tools.addImage(4, bgImg[buttonIndex.length + i], bx, by, alf, scale, scale, bgClip[i],
							(byte) 4, (byte) 0, layer, null);
				else
					Tools.addImage(4, bgImg[i], bx, by, alf, scale, scale, bgClip[i], (byte) 4, (byte) 0, layer,
							null);
			}
			if (strImg != null) {
				if (isPressed && isChangeStr)
					Tools.addImage(4, strImg[buttonIndex.length + i], bx, by - 5, alf, scale, scale, strClip[i],
							(byte) 4, (byte) 0, layer, null);
				else
					Tools.addImage(4, strImg[i], bx, by - 5, alf, scale, scale, strClip[i], (byte) 4, (byte) 0,
							layer, null);
			}
		}
	}

	public void drawSystemEvent() {
		int systemEvent = GCanvas.getSystemEvent();
		switch (systemEvent) {
		case 18:
			showWinPass(5000);
			break;
		case 19:
			showFailPass(5000);
			break;
		case 7:
			drawShowTower(1, null, 5000);
			break;
		case 16:
			drawEnemyRemind(5000);
			break;
		case 12:
			drawBossRemind(5000);
			break;
		case 23:
			drawShop();
			break;
		case 8:
			drawBuyMoney(3000);
			break;
		case 11:
			drawMidMenu(5000);
			break;
		case 26:
			drawPayPoint2(5000);
			break;
		case 13:
		case 14:
		case 15:
		case 17:
		case 24:
			drawMenuEffect(5000);
			break;
		case 25:// 使用箭塔的弹窗
			drawUseTower(3000);
			break;
		case 27:// 使用金币的弹窗
			drawUseGoldCoin(3000);
			break;
		case 21:
			drawTeach();
			break;
		case 28:// 合成卡牌弹窗
			drawUseUpgradeCard(3000);
			break;
		case 33:
			drawManyRemind(5000);
			break;
		case 29:
			drawLuckGooddess(5000);
			break;
		case 30:
			drawFruitHelp(5000);
			break;
		case 31:
			drawgoldSoliderHelp(5000);
			break;
			
		default:
			return;
		}
		// Only events that reach this line draw buttons, on layer 8100, above every popup layer
		// used here.
		drawMidButton(systemEvent, 8100);
	}

	/********************************************************************************************************
	 * 游戏暂停菜单
	 ***********************************************************************************************************/
	static void initMidMenu() {
		initMidMenuButton();
		GCanvas.setSystemEvent((byte) 11, false, true);
	}

	private void drawMidMenu(int lev) {
		int sx = Map.setOffX + Map.screenWidth / 2;
		int nearY = Map.setOffY + 68;
		Tools.addMask(Map.setOffX, Map.setOffY, 480, 320, 0x33000000, lev);
		Tools.addImage(4, 15, sx, nearY, (byte) 3, (byte) 0, lev);
	}

	static void initTitbits(int num) {
		titbitsX = new int[num];
		titbitsY = new int[num];
		titbitsSpeedX = new int[num];
		titbitsSpeedY = new int[num];
		titbitsDegrees = 0;
		for (int i = 0; i < num; i++) {
			initTitbit(i);
		}
	}

	static void initTitbit(int i) {
		titbitsX[i] = 240;
		titbitsY[i] = 100;
		titbitsSpeedX[i] = Tools.nextInt(-5, 5);
		titbitsSpeedY[i] = Tools.nextInt(-5, 5);
		// Rerolls until at least one axis is non-zero, so no particle stays fixed at its spawn
		// point.
		while (titbitsSpeedX[i] == 0 && titbitsSpeedY[i] == 0) {
			titbitsSpeedX[i] = Tools.nextInt(-5, 5);
			titbitsSpeedY[i] = Tools.nextInt(-5, 5);
		}
	}

	static void drawTitbits(int layer) {
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	static void initWinPass() {
		initPassButton();
		GCanvas.setSystemEvent((byte) 18, false, true);
		winScale = 0.1f;
		winIndex = 0;
		scoreIndex = 0;
		initTitbits(120);
	}

	byte	winUiIndex	= 0;
	int		winDegrees	= 0;

	private void showWinPass(int layer) {
		winIndex++;
		Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight, 0x33000000, layer);
		drawWinPassUI(winScale, layer);
		drawResult(Rank.curScore, 12, 9, layer);
		drawTitbits(layer);
		// winScale steps 0.1, 0.3, 0.5, 0.7, 0.9, 1.1, then is clamped to 1.0. The overshoot frame
		// gives a small pop.
		if (winScale < 1.0f)
			winScale += 0.2;
		else
			winScale = 1.0f;
	}

	private void drawWinPassUI(float scale, int lev) {
		// winLoca and winLoca2 are opposite-phase 1-pixel bob offsets; winUiIndex cycles 0 to 3
		// through them.
		byte[] winLoca = new byte[] { 0, -1, 0, 1 }, winLoca2 = new byte[] { 0, 1, 0, -1 };
		Tools.addImage(4, 9, 240, 80, 0, scale, scale, (byte) 3, (byte) 0, lev, null);
		Tools.addImage(4, 8, 250, winLoca[winUiIndex] + 140, 0, (float) (scale + 0.3), (float) (scale + 0.3), (byte) 4,
				(byte) 0, lev, null);
		Tools.addImage(4, 83, 240, winLoca[winUiIndex] + 170, 0, scale, scale, (byte) 3, (byte) 0, lev,
				null);
		Tools.addImage(4, 84, 240, winLoca2[winUiIndex] + 173, 0, scale, scale, (byte) 3, (byte) 0, lev,
				null);
		Tools.addImage(4, 85, 240, winLoca2[winUiIndex] + 193, 0, scale, scale, (byte) 3, (byte) 0, lev,
				null);
		if (++winUiIndex >= winLoca.length)
			winUiIndex = 0;
		final int drawXy[] = { winDegrees, 240, 160 };
		// Drawn one layer below lev, so it sits behind the result UI; winDegrees turns it 2
		// degrees per frame.
		Tools.addImage(4, 82, 240, 160, 1, scale, scale, (byte) 4, (byte) 0, lev - 1, drawXy);
		winDegrees -= 2;
	}

	/**
	 * result indexes starPos, so it must be 0 to 3.
	 */
	private void drawResult(int result, int offTime, int stopTime, int layer) {
		int[][] starPos = new int[][] { { 180, 80 }, { 240, 70 }, { 300, 80 } };
		for (int i = 0; i < starPos.length; i++) {
			Tools.addImage(4, 13, starPos[i][0], starPos[i][1], 0, winScale, winScale, (byte) 4,
					(byte) 0, layer + 2, null, null);
		}
		// Stars start falling only after 10 frames of the win screen.
		if (winIndex > 10) {
			// 星星逐个落下，每颗占 offTime 帧
			for (int i = 0; i < result && scoreIndex > offTime * i; i++) {
				float scale = 0.0f;
				int alfId = 20;
				float[] skew = null;
				if (scoreIndex >= i * offTime + offTime - stopTime) {
					// The equality check fires only once per star, on the landing frame, so the
					// effect and shake are not repeated.
					if (scoreIndex == i * offTime + offTime - stopTime) {
						Effect.addEffect(starPos[i][0], starPos[i][1], 10, 0, layer + 1);
						Engine.shakeTime = 4;
					}
				} else {
					// For star 0, scoreIndex 1 and 2 give temp 2 and 1. Scale is then 3.0 and 2.0,
					// with alpha ids 16 and 18.
					int temp = (offTime - scoreIndex % offTime - stopTime);
					scale = 1.0f + temp * 3.0f / (offTime - stopTime);
					alfId = (offTime - temp) * 20 / offTime;
					skew = new float[] { temp * 0.1f, -temp * 0.1f, 2.0f };
				}
				Tools.addImage(4, (i + 1 <= result) ? 14 : 13, starPos[i][0], starPos[i][1],
						Tools.ALPHA[alfId], scale, scale, (byte) 4, (byte) 0, layer + 2, null, skew);
			}
			scoreIndex++;
		}
	}

	static void initFailPass() {
		failIndex = 0;
		initPassButton();
		GCanvas.sound.playMusicFromSoundPool(R.raw.fail);
		GCanvas.setSystemEvent((byte) 19, false, true);
	}

	private void showFailPass(int layer) {
		drawFailPassUI(layer);
	}

	private void drawFailPassUI(int lev) {
		// The banner drops through these y values, overshooting to 160, 158, 160. Then it shows
		// frames 76 to 79 and holds on 79, because failPassIndex stops at 8.
		int[] dropLoca = new int[] { 5, 80, 160, 158, 160 };
		int[] imgaeName = new int[] { 76, 77, 78, 79 };
		int alf = Tools.ALPHA[failIndex * 20 / 10];
		Tools.addImage(4, 10, 240, 72, alf, (byte) 3, (byte) 0, lev);
		if (failPassIndex < dropLoca.length) {
			Tools.addImage(4, 75, 240, dropLoca[failPassIndex], alf, (byte) 5, (byte) 0, lev);
		} else {
			Tools.addImage(4, imgaeName[failPassIndex - dropLoca.length], 240, 143, alf, (byte) 4,
					(byte) 0, lev);
		}
		if (failPassIndex < dropLoca.length + imgaeName.length - 1)
			failPassIndex++;
		if (failIndex < 10)
			failIndex++;
	}

	static int		lastWaveIndex;
	private static int	menuSkew;
	private static int	menuSkewMax		= 10;
	private static int	skewMax;
	private static int	skewRatio;
	private static boolean	finishEvent	= false;
	private static float	shopOtherScale;
	static short[][][]	path;
	static int			curScore;

	static void initLastWave() {
		initMenuEffect((byte) 15, (byte) 0, 2, true);
		lastWaveIndex = 0;
		finishEvent = true;
	}

	/** 最后一波提示：menuSkew 小于 0 时从屏幕中央旋转飞向出怪口，大于 0 时逐帧上移 */
	private void drawLastWave(int alf, int layer) {
		// Aims at the first point of the first path, clamped on screen to x 49..431 and y 21..299.
		int aimX = Map.getFullTileX(path[0][0][0]);
		int aimY = Map.getFullTileY(path[0][0][1]) - 20;
		int x = Tools.atArea(aimX, 49, 431);
		// Once menuSkew is positive, the image rises 3 pixels per frame and is never placed above
		// y 0 before clamping.
		int y = Tools.atArea(Math.max(aimY - lastWaveIndex * 3, 0), 21, 299);
		float scale = 0.0f;
		int[] degrees = null;
		if (menuSkew < 0) {
			// index goes 0 to menuSkewMax, interpolating from screen centre (240,160) to the aim
			// point. At menuSkew -5 the image is halfway there, at scale 1.25, turned 150 degrees.
			int index = menuSkewMax - Math.abs(menuSkew);
			x = 240 - (240 - aimX) * index / menuSkewMax;
			y = 160 - (160 - aimY) * index / menuSkewMax;
			scale = Math.abs(menuSkew) * 0.25f;
			degrees = new int[] { Math.abs(menuSkew) * 30, x, y };
		}
		if (menuSkew > 0) {
			lastWaveIndex++;
		}
		Tools.addImage(4, 44, x, y, alf, scale, scale, (byte) 4, (byte) 0, layer, degrees);
	}

	static int showIndex;

	static void initShowTower(int towerIndex) {
		showIndex = towerIndex;
		initShowTowerButton();
		GCanvas.sound.playMusicFromSoundPool(R.raw.win);
		GCanvas.setSystemEvent((byte) 7, false, true);
	}

	private static void initShowTowerButton() {
		short[] str1 = { 187, 260, 106, 44, 0 };
		Engine.sysBn[0].init(0, str1[0], str1[1], str1[2], str1[3], 0);
	}

	private void drawShowTower(int scale, int[] degrees, int layer) {
		int x = 240, y = 6;
		Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight, 587201024, layer);
		Tools.addImage(4, 21, x, y, 0, scale, scale, (byte) 3, (byte) 0, layer, degrees);
		int icon = Engine.soldier[showIndex].icon;
		Tools.addGridImage(4, 26, x, y + 78, 15, 1, icon, 0, 0.0f, 0.0f, (byte) 4,
				(byte) 0, layer, null);
		String name = Engine.soldier[showIndex].name;
		Tools.addColorString(name, x, y + 12, (byte) 3, 0xFFffffff, 0xFF6D2B00, layer, 16);
		String[] d = GCanvas.changeString(Engine.soldier[showIndex].info, 10);
		for (int i = 0; i < d.length; i++) {
			Tools.addString(d[i], x, y + 124 + i * 15, (byte) 3, 0xFF6D2B00, layer, 13);
		}
		int[] towerValue = new int[] { Engine.soldier[showIndex].atkPow,
				Engine.soldier[showIndex].rangePow, Engine.soldier[showIndex].speedPow };
		for (int i = 0; i < towerValue.length; i++) {
			// Each stat draws 1 to 5 icons, 17 pixels apart, whatever the raw value.
			int value = Tools.atArea(towerValue[i], 1, 5);
			drawTowerValue(value, x - 12, y + 168 + i * 22, 17, layer);
		}
		int buffType = Engine.buffData[Engine.soldier[showIndex].buffId][3];
		// Buff type 0 shows an empty string; types 1 to 4 index this table.
		String[] buffInfo = { "", "减速", "中毒", "冰冻", "灼烧" };
		Tools.addColorString(buffInfo[buffType], x + 21, 245, (byte) 0, 0xFFff0000, 0xFFffffff, layer, 15);
	}

	private void drawTowerValue(int value, int x, int y, int offX, int layer) {
		for (int i = 0; i < value; i++) {
			Tools.addImage(4, 74, x + i * offX, y, (byte) 0, (byte) 0, layer);
		}
	}

	static void initEnemyRemind() {
		GCanvas.sound.playMusicFromSoundPool(R.raw.boss_come);
		GCanvas.setSystemEvent((byte) 16, false, true);
		initSkewImg(10, 30, 2);
	}

	private void drawEnemyRemind(int layer) {
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		// While skewRatio is 0, image 43 blinks: it shows on 3 of every 5 frames.
		if (skewRatio == 0 && GCanvas.gameTime % 5 < 3) {
			Tools.addImage(4, 43, 240, 160, (byte) 4, (byte) 0, layer);
		}
		drawSkewImg(4, 42, 240, 160, alf, (byte) 4, layer);
		// When skewRatio reaches skewMax, alpha is ALPHA[0]. The pause is lifted before the event
		// is cleared.
		if (skewRatio == skewMax) {
			relievePause();
			GCanvas.clearSystemEvent();
		}
	}

	static void initGoldSoliderHelp() {
		GCanvas.setSystemEvent((byte) 31, false, true);
		initSkewImg(10, 30, 2);
	}
	static void initFriutHelp() {
		GCanvas.setSystemEvent((byte) 30, false, true);
		initSkewImg(10, 30, 2);
		GCanvas.sound.playMusicFromSoundPool(R.raw.xiaoguowu);
	}
	static void initLuckGooddess() {
		GCanvas.setSystemEvent((byte) 29, false, true);
		initSkewImg(10, 30, 2);
		GCanvas.sound.playMusicFromSoundPool(R.raw.xiaoguowu);
	}
	
	static void initManyEnemyRemind() {
		GCanvas.sound.playMusicFromSoundPool(R.raw.boss_come);
		GCanvas.setSystemEvent((byte) 33, false, true);
		initSkewImg(10, 30, 2);
	}

	static void initBossRemind() {
		GCanvas.sound.playMusicFromSoundPool(R.raw.boss_come);
		GCanvas.setSystemEvent((byte) 12, false, true);
		initSkewImg(10, 30, 2);
	}
	

	private void drawgoldSoliderHelp(int layer) {
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		drawSkewImg2(15, 11, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			// The soldiers are created before the event is cleared, while this help popup is still
			// the current event.
			createGoldSolider(300, 60, 2, (byte)2, true);
			GCanvas.clearSystemEvent();
		}
	}

}
