package com.alnebex.sgdzjsdx;

import java.io.IOException;
import java.util.ArrayList;

public final class Rank {
	public static boolean isChangeRank;
	public static int changeRankIndex;
	public static int changeRankMax;
	static byte gameSpeed = 1;
	static byte selectUnitIndex;

	static String towerName;
	static int gestureIndex;
	static short[] appoint;
	static short[] unlocked_rank;
	static boolean isSelected;
	static boolean isSelectedFloor;
	static boolean rankEnd;
	static boolean isCreateing;
	static boolean isCheckCreated;
	static boolean isCheckRes;
	static boolean checkReleased;
	static boolean checkSelected;
	static short[] res;
	static short releasedButtonId;
	static EnemyTD[] enemy;
	static int energy;
	static int money;
	static int[] highScore;
	static boolean[] rankLock;
	static boolean isGesture;
	static short[] createPos;

	static void sender(Event e, short path) {
		event = e;
		pathIndex = path;
	}

	/**
	 * Clears the event after ending it, so calling finish again does nothing until sender is
	 * called.
	 */
	static void finish() {
		if (event != null) {
			event.setEnd(pathIndex);
			event = null;
		}
	}

	/**
	 * An empty enemy array also counts as every enemy being dead.
	 */
	void checkWaveOver() {
		if (running) {
			if (enemy != null) {
				int i = 0;
				for (; i < enemy.length; i++) {
					if (!enemy[i].isDead()) {
						break;
					}
				}
				if (i == enemy.length) {
					System.out.println("本轮怪全部死亡");
					bossOrStrongComing = false;
					resetTowerDir();
					finish();
					running = false;
				}
			}
		}
	}

	private static int getHighScore(int gamerank) {
		return curScore > highScore[gamerank] ? curScore : highScore[gamerank];
	}

	/**
	 * Returns the 1-based number of the first rank whose high score is still 0. Reaching index 23
	 * or 24 with a score returns 21 instead, and 0 comes back when no zero score is found before
	 * the loop ends.
	 */
	public static byte getOpenRank() {
		byte openRank = 0;
		for (int i = 0; i < highScore.length; i++) {
			if (highScore[i] == 0) {
				openRank = (byte) (i + 1);
				break;
			} else {
				if (i == 23 || i == 24) {
					openRank = 21;
					break;
				}
			}
		}
		return openRank;
	}

	/**
	 * The order matters here. curScore must be computed before highScore is updated, and allScore
	 * is summed after that update so it includes this rank. The unlocks read the new totals, and
	 * writeDB runs last so it saves all of them.
	 */
	private static void addAward() {
		award_perfect = -1;
		curScore = Rank.getScore();
		highScore[Engine.gameRank] = getHighScore(Engine.gameRank);
		allScore = getAllScore();
		// Once a rank's deck clear is true it is never set back to false here.
		if (!clearDeck[Engine.gameRank]) {
			clearDeck[Engine.gameRank] = curDeck >= deckMax ? true : false;
		}
		openRank();
		openBossRank(allScore);
		Record.writeDB();
	}

	/** 总得分 */
	static int allScore;

	/**
	 * Only ranks that are already unlocked count toward the total.
	 */
	private static int getAllScore() {
		int allScore = 0;
		for (int i = 0; i < Rank.rankLock.length; i++) {
			if (Rank.rankLock[i]) {
				allScore += Rank.highScore[i];
			}
		}
		return allScore;
	}

	private static void openRank() {
		if (Engine.isRiskMode()) {
			for (int i = 0; i < unlocked_rank.length; i++) {
				rankLock[unlocked_rank[i]] = true;
				openSeason(unlocked_rank[i]);
				System.out.println("关卡解锁 >> rank = " + unlocked_rank[i]);
			}
		}
	}

	/** 解锁关卡所在的季节(season,大关卡) */
	private static void openSeason(int gameRank) {
		int season = Engine.getSeasonIndex(gameRank);
		Engine.seasonLock[season] = true;
		System.out.println("季节解锁 >> season = " + season);
	}

	/** 按总得分解锁Boss关(rank,小关卡), 每9分一关 */
	private static void openBossRank(int allScore) {
		// Each full 9 points of total score unlocks one more boss rank. For example, a total of 20
		// runs i = 9 and 18, which unlocks boss slots 0 and 1. The loop stops at the first slot
		// that falls outside rankLock.
		for (int i = 9; i <= allScore; i += 9) {// 解锁Boss关
			int rank = Engine.getGameRank(4, i / 9 - 1);
			if (rank >= rankLock.length) {
				System.out.println("openBossRank error! rank = " + rank + ", rank len = " + rankLock.length);
				break;
			} else if (!rankLock[rank]) {
				rankLock[rank] = true;
				System.out.println("BOSS关解锁 >> rank = " + rank);
			}
		}
	}

	/** enemy route data */
	static short[][][] path;
	/** record enemy data */
	static short[][] moveData;
	/** record enemy data */
	static short[][][] moveShandowData;

	/**
	 * moveData row layout is [pathID, turn index, dir, x, y]. path must already be loaded.
	 */
	static void initMoveData(short[] pathID) {
		// init enemy
		moveData = new short[pathID.length][5];
		moveShandowData = new short[pathID.length][3][3];
		for (int i = 0; i < moveData.length; i++) {
			// pathID
			moveData[i][0] = pathID[i];
			resetMoveData(i);
		}
		// This must run after resetMoveData, because the three shadow entries copy the reset
		// direction and start position.
		for (int i = 0; i < moveShandowData.length; i++) {
			for (int j = 0; j < moveShandowData[i].length; j++) {
				// 方向 dir
				moveShandowData[i][j][0] = moveData[i][2];
				// 坐标 x y
				moveShandowData[i][j][1] = moveData[i][3];
				moveShandowData[i][j][2] = moveData[i][4];
			}
		}
	}

	/** 重置拐点index为0, 坐标为路径起点, 并更新移动方向 */
	static void resetMoveData(int i) {
		moveData[i][1] = 0;
		// 起点 x
		moveData[i][3] = path[moveData[i][0]][0][0];
		// 起点 y
		moveData[i][4] = path[moveData[i][0]][0][1];
		getNextDir(i);
	}

	/** 获得下一个拐点移动方向, 路径终点方向为 -1 */
	private static void getNextDir(int i) {// 获得下一个拐点移动方向
		int dir = 0;
		int curPoint = moveData[i][1];
		int pathID = moveData[i][0];
		// The last point of a path has no next segment, so dir becomes -1.
		if (curPoint >= path[pathID].length - 1) {
			dir = -1;
			moveData[i][2] = (short) dir;
		}else{
			int ox = path[pathID][curPoint][0];
			int oy = path[pathID][curPoint][1];
			int ox1 = path[pathID][curPoint + 1][0];
			int oy1 = path[pathID][curPoint + 1][1];

			// Directions are 0 for decreasing y, 1 for increasing x, 2 for increasing y and 3 for
			// decreasing x. A diagonal segment leaves the stored dir unchanged.
			if (ox == ox1) {
				dir = oy1 > oy ? 2 : 0;
				moveData[i][2] = (short) dir;
			} else {
				if (oy == oy1) {
					dir = ox1 > ox ? 1 : 3;
					moveData[i][2] = (short) dir;
				}
			}
		}
		
	}

	// 在第一条路径起点按首段方向显示提示效果
	public static void showStart() {
		int aimX = Map.getFullTileX(path[0][0][0]);
		int aimY = Map.getFullTileY(path[0][0][1]);
		int ox = path[0][0][0];
		int oy = path[0][0][1];
		int ox1 = path[0][1][0];
		int oy1 = path[0][1][1];
		byte dir = 0;
		if (ox == ox1) {
			dir = (byte) (oy1 > oy ? 2 : 0);
		} else {
			if (oy == oy1) {
				dir = (byte) (ox1 > ox ? 1 : 3);
			}
		}
		// The effect points opposite the travel direction. For example, dir 1 gives (90 + 180) %
		// 360 = 270. path[0] needs at least two points.
		Effect.addEffect(aimX, aimY, 23, (dir * 90 + 180) % 360, 0, 0, 1000);
	}

	/**
	 * The selection is cleared and the award saved before the win screen is set up.
	 */
	static void rankEnd() throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
		Rank.selectUnitIndex = -1;
		Sound.playmusic(R.raw.win, false);
		Rank.addAward();
		initWinPass();
	}

	static void initStartSprite() {
		System.out.println("Rank.initStartSprite");
		short[][] pathLine = path[0];
		int x = Map.getFullTileX(pathLine[0][0]);
		int y = Map.getFullTileX(pathLine[0][1]);
		start = new Sprite((short) 50);
		start.x = x;
		start.y = y;
		start.visible = false;
	}

	static void runStart() {
		if (runStart) {
			// The start animation is done when either entry status, -3 or 17, reaches its end.
			if (start.endThisState((byte) -3, (byte) 8)
					|| start.endThisState((byte) 17, (byte) 9)) {
				runStart = false;
				finish();
			}
		}
	}

	/**
	 * Challenge mode skips the start animation and ends the pending event right away.
	 */
	static void startBeginRun() {
		if (Engine.isChallengeMode()) {
			finish();
		} else {
			runStart = true;
			if (start.visible) {
				start.setStatus((byte) 17);
			} else {
				start.setStatus((byte) -3);
				start.visible = true;
			}
		}
	}

	private int[][] homeMottion;
	private int homeIndex;

	// 绘制每条路径的起点与终点(home)
	private void drawStartAndHome() {
		if (!Engine.isChallengeMode() && moveData != null) {
			int aimX;
			int aimY;
			for (int i = 0; i < moveData.length; i++) {
				short[][] pathLine = path[moveData[i][0]];
				// tower defense start
				aimX = Map.getFullTileX(pathLine[0][0]);
				aimY = Map.getFullTileY(pathLine[0][1]);
				// Starts on the right half (x > 240) are drawn mirrored. The layer is offset by
				// 1000 so drawing order follows y.
				drawStart(aimX, aimY, aimX > 240, aimY + 1000);
				// tower defense home
				aimX = Map.getFullTileX(pathLine[pathLine.length - 1][0]);
				aimY = Map.getFullTileX(pathLine[pathLine.length - 1][1]);
				drawHome(aimX, aimY);
			}
		}
	}

	private void drawStart(int x, int y, boolean trans, int layer) {
		if (start != null) {
			runStart();
			start.run();
			start.paint(start.y + 1000);
		}
		if (start.visible) {
			drawChangeRank(Rank.waveMax - Rank.curWave, x, y - 8, layer);
		}
	}

	public static void initChangeRank() {
		if (Engine.isChallengeMode()) {
			// Challenge mode advances the wave at once, with no animation.
			curWave++;
		} else {
			changeRankIndex = 0;
			isChangeRank = true;
		}
	}

	private void drawChangeRank(int waveOffset, int x, int y, int layer) {
		int alf = 0;
		float scaleX = 0.0F;
		float scaleY = 0.0F;
		// -1 means idle, and only the wave number is drawn. Otherwise the index climbs to
		// changeRankMax, increments curWave, then falls back to 0 and returns to -1.
		if (changeRankIndex == -1) {
			Tools.addNum(waveOffset, 0, 5, x, y, 10, -5, alf, scaleX, scaleY,
					(byte) 4, layer, null, null);
		} else {
			int temp = changeRankIndex;
			if (changeRankIndex > 0) {
				scaleX = temp * 0.2f + 1;
				scaleY = temp * 0.2f + 1;
				// The alpha index runs from 0 to 20, so Tools.ALPHA needs at least 21 entries. For
				// example, index 5 with a max of 10 gives ALPHA[10].
				alf = Tools.ALPHA[changeRankIndex * 20 / changeRankMax];
			}
			Tools.addNum(waveOffset, 0, 5, x, y, 10, -5, alf, scaleX, scaleY,
					(byte) 4, layer, null, null);
			
			if (isChangeRank) {
				if (changeRankIndex < changeRankMax) {
					changeRankIndex++;
				} else {
					isChangeRank = false;
					curWave++;
				}
			}
			// This check runs in the same call, so the countdown starts on the same frame that
			// curWave is incremented.
			if (!isChangeRank) {
				if (changeRankIndex > 0) {
					changeRankIndex--;
				} else {
					System.out.println("drawChangeRank finish");
					changeRankIndex = -1;
				}
			}
		}
	}

	int homeDegrees, homeDegreesReverse;

	private void drawHomeBg(int midX, int midY, int layer) {
		int[] degrees;
		int increase = 3;
		homeDegrees += increase;
		// The two copies spin in opposite directions at 3 degrees per frame.
		degrees = new int[] { homeDegrees, midX, midY };
		Tools.addImage(0, 4, degrees[1], degrees[2], 0, 0f, 0f, (byte) 4,
				(byte) 0, layer, degrees);
		homeDegreesReverse -= increase;
		degrees = new int[] { homeDegreesReverse, midX, midY };
		Tools.addImage(0, 4, degrees[1], degrees[2], 0, 0f, 0f, (byte) 4,
				(byte) 0, layer, degrees);
	}

	private void drawHome(int x, int y) {
		int state = 0;
		int speed = 4;
		// hp above 9 or below 0 keeps state 0 at speed 4. homeMottion needs five rows.
		if (Rank.curHomeHp >= 7 && Rank.curHomeHp <= 9) {
			state = 1;
			speed = 2;
		} else if (Rank.curHomeHp >= 5 && Rank.curHomeHp <= 6) {
			state = 2;
			speed = 2;
		} else if (Rank.curHomeHp >= 3 && Rank.curHomeHp <= 4) {
			state = 3;
			speed = 2;
		} else if (Rank.curHomeHp >= 0 && Rank.curHomeHp <= 2) {
			state = 4;
			speed = 2;
		}
		// The frame only advances during the first 48 of every 80 ticks, unless hp is 6 or less
		// (state 2 or higher).
		if (GCanvas.gameTime % 80 < 48 || state >= 2) {
			if (GCanvas.gameTime % speed == 0) {
				homeIndex++;
				if (homeIndex >= homeMottion[state].length) {
					homeIndex = 0;
				}
			}
		}
		drawHomeBg(x, y - 15, y + 1000);
		Tools.addGridImage(0, 10, x, y - 4 + (Map.tileHight / 2) + 18, 3, 5,
				homeMottion[state][homeIndex], state, (byte) 5, (byte) 0,
				y + 1000);
		drawHomeHp(x, y - 22 + (Map.tileHight / 2) - 60 + 3, y + 1000);
	}

	private void drawHomeHp(int x, int y, int layer) {
		// Keeps the hp marker at least 2 px from the top edge.
		int max = Math.max(2, y);
		Tools.addGridImage(0, 18, x, max, 1, 2, 0, GCanvas.gameTime / 4 % 2,
				0f, 0f, (byte) 3, (byte) 0, layer, null);
		Tools.addNum(Rank.curHomeHp, 0, 20, x,
				max + 10
						+ (GCanvas.gameTime / 4 % 2 == 1 ? 3 : 0),
				10, 1, (byte) 3, layer);
	}

	static int timeIndex;

	/**
	 * In challenge mode the home loses 1 hp each time timeIndex, which drops by gameSpeed per
	 * tick, reaches 0. A higher gameSpeed drains hp faster.
	 */
	void runTime() {
		if (Engine.isChallengeMode()) {
			if (!isPause()) {
				if (timeIndex > 0) {
					timeIndex -= gameSpeed;
				} else {
					Rank.curHomeHp--;
					timeIndex = 24;
					// hp is clamped at 0 so the bar and the score never see a negative value.
					if (Rank.curHomeHp <= 0) {
						Rank.curHomeHp = 0;
						initFailPass();
					}
				}
			}
		}
	}

	public void drawTimeBar() {
		if (Engine.isChallengeMode()) {
			if (GCanvas.getSystemEvent() != 24) {
				int x = 133;
				int y = 295;
				int layer = 5000;
				int alf = 0;
				Tools.addImage(0, 12, x, y, 0, 0, 213, 20, alf, (byte) 1,
						(byte) 0, layer);
				// The bar width scales with hp. For example, 30 of 60 gives 106 of 213 px.
				// homeHpMax must not be 0.
				Tools.addImage(0, 12, x, y, 0, 20, Rank.curHomeHp * 213
						/ Rank.homeHpMax, 20, alf, (byte) 1, (byte) 0, layer);
				float scaleX = 0;
				float scaleY = 0;
				int[] array = null;
				Tools.addImage(12, 7, 208, y, alf, scaleX, scaleY, (byte) 4,
						(byte) 0, layer, array, null);
				// add hp
				Tools.addNum(Rank.curHomeHp, 12, 8, 272, y, 11, 0, alf, scaleX,
						scaleY, (byte) 4, layer, array, null);
			}
		}
	}

	/** 起点动画运行中 */
	static boolean runStart;

	private static int menuIndex;

	private static int menuSkew;

	private static int menuSkewMax = 10;

	public void initShowTimeBar() throws IOException {
		showTimeBarIndex = 0;
		initMenuEffect((byte) 24, (byte) 14, 1, true);
	}

	private void drawShowTimeBar(float[] skew, final int layer) {
		int x = 240 - 107;
		int y = 295;
		int alf = 0;
		float scaleX = 0;
		float scaleY = 0;
		if (menuIndex <= 10) {
			scaleX = Math.abs(menuSkew) * 0.25f;
			scaleY = Math.abs(menuSkew) * 0.25f;
			// With |menuSkew| at most menuSkewMax (10), the alpha index stays within 0 to 20.
			alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
		}
		int[] array = null;
		if (menuIndex == 11) {
			Engine.shakeTime = 4;
		}
		// The bar fills in 10 steps of 21.3 px, so index 3 gives 63. Filling only starts once
		// menuIndex passes 15.
		int w = showTimeBarIndex * 213 / 10;
		Tools.addImage(0, 12, x, y, 0, 0, 213, 20, (byte) 1, (byte) 0, layer);
		Tools.addImage(0, 12, x, y, 0, 20, w, 20, (byte) 1, (byte) 0, layer);
		// draw timeclock
		Tools.addImage(12, 7, 208, y, alf, scaleX, scaleY, (byte) 4, (byte) 0,
				layer, array, null);
		// add hp
		Tools.addNum(Rank.curHomeHp, 12, 8, 272, y, 11, 0, alf, scaleX, scaleY,
				(byte) 4, layer, array, null);
		if (menuIndex > 15 && showTimeBarIndex < 10) {
			showTimeBarIndex++;
		}
	}

	static int showTimeBarIndex;

	/** 回合数 */
	static int curWave = 0;
	/** 最大回合数 */
	static int waveMax;

	static void runBullet() {
		if (!isPause()) {
			for (int i = 0; i < bullet.size(); i++) {
				if (bullet.get(i).outScreen()) {
					bullet.remove(i);
					// Steps back after removing, so the bullet that shifts into slot i is not
					// skipped.
					i--;
				} else {
					bullet.get(i).move();
				}
			}
		}
	}

	static void drawBullet() {
		for (int i = 0; i < bullet.size(); i++) {
			bullet.get(i).paint();
		}
	}

	static void freeBullet() {
		bullet = new ArrayList<Bullet>();
	}

	/** bullet 数据 */
	public static ArrayList<Bullet> bullet;

	private void drawGradualMask() {
		if (isDrawMask) {
			Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
					Map.screenHeight, maskColor, maskLevel);
		}
	}

	/** 是否绘制遮罩 */
	static boolean isDrawMask;
	/** 遮罩等级 */
	static int maskLevel;
	/** 遮罩颜色 */
	static int maskColor;

	private void checkCreated() {
		if (isCheckCreated) {
			if (!isCreateing) {
				for (int i = 0; i < tower.length; i++) {
					if (tower[i] != null) {
						// Waits until a tower with the expected name stands at createPos and has
						// left status 14.
						if (tower[i].s.curStatus != 14
								&& tower[i].s.x == createPos[0]
								&& tower[i].s.y == createPos[1]
								&& tower[i].name.equals(towerName)) {
							finish();
							isCheckCreated = false;
							isGesture = false;
							gestureIndex = 0;
							break;
						}
					}
				}
			}
		}
	}

	/** 检查按钮 */
	private void checkReleasedButton() {
		if (checkReleased) {
			if (Button.releasedIndex == releasedButtonId) {
				checkReleased = false;
				isGesture = false;
				isSelected = false;
				isSelectedFloor = false;
				for (int i = 0; i < tower.length; i++) {
					if (tower[i] != null) {
						tower[i].isSelect = false;
					}
				}
				// -1 means no tower is selected.
				selectUnitIndex = -1;
				finish();
			}
		}
	}

	static void selectUnitReleased() {
		if (Rank.selectUnitIndex != -1 && tower[Rank.selectUnitIndex] != null) {
			tower[Rank.selectUnitIndex].isSelect = false;
			Rank.selectUnitIndex = -1;
		}
	}

	/** 检查选中 */
	private void checkSelected() {
		if (checkSelected) {
			if (appoint != null) {
				if (isSelected) {
					checkSelected = false;
					isGesture = false;
					finish();
				}
			}
		}
	}

	private void checkRes() {
		if (isCheckRes) {
			// The event only ends when money, energy and home hp are all below their thresholds.
			if (money < res[0] && energy < res[1] && curHomeHp < res[2]) {
				isCheckRes = false;
				finish();
			}
		}
	}

	/**
	 * Turns every tower back to direction 2 and restarts its status animation.
	 */
	private void resetTowerDir() {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null && tower[i].s.dir != 2) {
				tower[i].s.setStatus((byte) -1);
				tower[i].s.dir = 2;
			}
		}
	}

	static short award_perfect;
	/** 当前得分 */
	static int curScore;

	/**
	 * Returns the highest tier i whose threshold curHomeHp still reaches, so the result is 0 to 3.
	 * For example, with homeHpMax 10 outside challenge mode the thresholds are {0,1,5,10}, and hp
	 * 6 gives 2. In challenge mode, homeHpMax 100 gives {0,1,10,20}, and hp 15 gives 2.
	 */
	private static int getScore() {
		int[] value;
		if (Engine.isChallengeMode()) {
			value = new int[] { 0, 1, homeHpMax / 10, homeHpMax / 5 };
		} else {
			value = new int[] { 0, 1, homeHpMax / 2, homeHpMax };
		}
		for (int i = value.length - 1; i >= 0; i--) {
			if (Rank.curHomeHp >= value[i]) {
				return i;
			}
		}
		return 0;
	}

	/** Boss或强敌来临 */
	static boolean bossOrStrongComing;
	static boolean running;

	/** home HP max */
	static int homeHpMax;
	/** home HP */
	static int curHomeHp;

	static Tower[] tower;

	static Sprite start;

	static Event event;
	static short pathIndex;

	static int[] enemySort;

	/**
	 * Fills enemySort with each enemy's own index, which runEnemySort then reorders. It must be
	 * rebuilt whenever enemy is replaced.
	 */
	static void initEnemySort() {
		if (enemy != null) {
			enemySort = new int[enemy.length];
			for (int i = 0; i < enemy.length; i++) {
				enemySort[i] = enemy[i].index;
			}
		}
	}

	static void runEnemySort() {
		if (!isPause()) {
			if (enemy != null) {
				for (int i = 0; i < enemySort.length - 1; i++) {
					for (int j = i + 1; j < enemySort.length; j++) {
						int temp;
						// Swaps whenever entry i is strictly behind entry j. This leaves enemySort
						// in descending order of curRing, then curPoint, then movePos. Each value
						// in enemySort must be a valid position in enemy.
						if (enemy[enemySort[i]].curRing > enemy[enemySort[j]].curRing
								|| enemy[enemySort[i]].curRing == enemy[enemySort[j]].curRing
								&& enemy[enemySort[i]].curPoint > enemy[enemySort[j]].curPoint
								|| enemy[enemySort[i]].curRing == enemy[enemySort[j]].curRing
								&& enemy[enemySort[i]].curPoint == enemy[enemySort[j]].curPoint
								&& enemy[enemySort[i]].movePos >= enemy[enemySort[j]].movePos) {
							// do nothing
						} else {
							temp = enemySort[i];
							enemySort[i] = enemySort[j];
							enemySort[j] = temp;
						}
					}
				}
			}
		}
	}

	static Deck[] deck;

	/** max deck num */
	static int deckMax;
	/** get deck num */
	static int curDeck;
	/** is get deck */
	static boolean[] clearDeck;

	static void initDeckNum(int num) {
		curDeck = 0;
		deckMax = num;
	}

	/**
	 * decData rows are [type, x, y, trans]. objData, indexed by the object type, supplies the
	 * image, draw level, centre offset and size. objData must be present whenever decData is.
	 */
	static void initDeck(short[][] decData, short[][] objData) {
		if (decData != null) {
			deck = new Deck[decData.length];
			for (int i = 0; i < deck.length; i++) {
				deck[i] = new Deck();
				deck[i].type = decData[i][0];
				deck[i].x = decData[i][1];
				deck[i].y = decData[i][2];
				deck[i].trans = (byte) decData[i][3];
				int objIndex = Map.getObjIndex(deck[i].type);
				deck[i].objIndex = objIndex;
				deck[i].imgIndex = objData[objIndex][1];
				deck[i].drawLevel = Map.getDeckDrawLevel(objData[objIndex][2],
						deck[i].y);
				// 圆心偏移 x/y
				deck[i].addX = objData[objIndex][3];
				deck[i].addY = objData[objIndex][4];
				// 宽度/高度
				deck[i].w = objData[objIndex][5];
				deck[i].h = objData[objIndex][6];
				deck[i].init(i);
			}
		}
	}

	static void runDeck() throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
		if (deck != null) {
			for (int i = 0; i < deck.length; i++) {
				deck[i].run();
			}
		}
	}

	static void drawDeck() {
		if (deck != null) {
			for (int i = 0; i < deck.length; i++) {
				deck[i].paint();
			}
		}
	}
}
