package com.alnebex.sgdzjsdx;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public final class Rank {
	
	static String[] image;
	static int notPutIndex;
	
	/**
	 * pos holds flat x,y pairs; a trailing odd value is ignored. Each point is shifted by (+20,
	 * -20): {100, 200} becomes (120, 180).
	 */
	static void setPath(int id, short[] pos) {
		Rank.path[id] = new short[pos.length / 2][2];
		for (int i = 0; i < Rank.path[id].length; i++) {
			Rank.path[id][i][0] = (short) (pos[i * 2] + 20);
			Rank.path[id][i][1] = (short) (pos[i * 2 + 1] - 20);
		}
	}
	
	// 无尽模式：随机加入一组或两组怪物
	public static void addEndLessEnemyData() {
		int temp = Tools.nextInt(1);
		int len = enemyID.length - 1;
		int num = getEndLessNum();
		byte[][] team;
		// In the two-group branch each group gets num / 2, so an odd num loses one: 11 gives 5 and
		// 5. Even waves use path 0, odd waves path 1.
		if(temp == 0) {
			team = new byte[][]{{(byte)Tools.nextInt(len), (byte)(num / 2)},
					{(byte)Tools.nextInt(len), (byte)(num / 2)}};
		} else {
			team = new byte[][]{{(byte)Tools.nextInt(len), (byte)num}};
		}
		for(int i = 0; i < team.length; i++) {
			vEnemyData.addElement(new byte[]{team[i][0], team[i][1], (byte)(curWave % 2 == 0 ? 0 : 1)});
		}
	}
	
	/**
	 * Grows by 2 every 5 waves and is capped at 100: wave 0 gives 10, wave 7 gives 12, wave 225
	 * and later give 100.
	 */
	public static int getEndLessNum() {
		return Math.min(100, curWave / 5 * 2 + 10);
	}
	
	public static void addEnemy(int id, int num, int pathID) {
		vEnemyData.addElement(new byte[]{(byte)id, (byte)num, (byte)pathID});
	}
	
	/**
	 * With fewer than two groups, enemyWave becomes length - 1 (0 for one group). Otherwise the
	 * first two groups are spawned together. enemyNum holds the total count of every group spawned
	 * so far.
	 */
	static void initEnemyWave() {
		if(enemyArray.length < 2) {
			enemyWave = enemyArray.length - 1;
		} else {
			enemyWave = 1;
		}
		enemyMin = getEnemyMin(enemyWave);
		enemyNum = getEnemyNum(enemyWave);
		for(int i = 0; i <= enemyWave; i++) {
			refreshEnemy(i);
		}
		System.out.println("enemyWave = "+enemyWave+", enemyMax = "+enemyMin);
	}
	
	/**
	 * Sums column 1 of groups 0 through wave inclusive; the values are signed bytes.
	 */
	static int getEnemyNum(int wave) {
		int num = 0;
		for(int i = 0; i <= wave; i++) {
			num += enemyArray[i][1];
		}
		return num;
	}
	
	static void checkRefreshEnemy() {
		if(enemyArray == null) {
			return;
		}
		// At most one new group per call, and only once the count has fallen to enemyMin while
		// groups remain.
		if(enemyWave < enemyArray.length - 1 && enemyNum <= enemyMin) {
			enemyWave++;
			enemyNum += enemyArray[enemyWave][1];
			enemyMin = getEnemyMin(enemyWave);
			refreshEnemy(enemyWave);
			System.out.println("enemyWave = "+enemyWave+", num = "+enemyNum+", enemyMin = "+enemyMin);
		}
	}

	
	private void runTower() throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null) {
				tower[i].run();
			}
		}
	}
	
	private static void initNotPut() {
		notPutIndex = 9;
	}
	
	private static void removeNotPut() {
		notPutIndex = 0;
	}
	
	public static void drawNotPut() {
		// Shown for 9 frames and hidden in every third 3-tick slice, which makes it blink.
		if(notPutIndex > 0 && (GCanvas.gameTime / 3)%3 != 0) {
			Tools.addImage(0, 22, slcFloorX, slcFloorY, (byte) 4, (byte) 0, 2000);
		}
		if(notPutIndex > 0) {
			notPutIndex--;
		}
	}
	
	static int filledIndex;
	static short filledX, filledY;
	
	static void initItemFilled(short x, short y) {
		filledIndex = 9;
		filledX = x;
		filledY = y;
	}
	
	public static void drawItemFilled() {
		if(filledIndex > 0 && (GCanvas.gameTime / 3)%3 != 0) {
			Tools.addImage(0, 22, filledX, filledY, (byte) 4, (byte) 0, 7000);
		}
		if(filledIndex > 0) {
			filledIndex--;
		}
	}
	
	private static void initPutTower() {
		putTowerArea = getPutTowerArea();
		// Grid cell of the selected floor inside the icon area, counted row by row. That cell is
		// left -1 in putTowerIndex so no icon covers the floor itself.
		slcFloorIndex = (slcFloorX - putTowerArea[0]) / towerIconOff + (slcFloorY - putTowerArea[1]) / towerIconOff * towerIconColMax;
		putTowerIndex = getPutTowerIndex(slcFloorIndex, soldierType, putTowerArea[0], putTowerArea[1]);
		iconScale = 0.1f;
	}
	
	/**
	 * Returns {x, y, w, h} of the icon grid. Width is capped at one full row and rows are rounded
	 * up: 5 types with 4 per row gives w = 4*off, 2 rows, h = 2*off. The box is clamped to a
	 * 480x320 screen with 40 pixels kept clear at the bottom. The length includes the -1 marker.
	 */
	public static int[] getPutTowerArea() {
		final int len = soldierType.length;
		final int w = Math.min(len, towerIconColMax) * towerIconOff;
		final int row = (len - 1) / (towerIconColMax) + 1;
		final int h = row * (towerIconOff);
		final int offH = (row / 2) * towerIconOff + towerIconOff / 2;
		final int x = Tools.atArea(slcFloorX - towerIconColMax * towerIconOff / 2, 0, 480 - w);
		final int y = Tools.atArea(slcFloorY - offH, 0, 320 - h - 40);
		final int[] area = new int[]{x, y, w, h};
		return area;
	}
	
	private void drawPutTower() {
		if(isSelectedFloor) {
			// A length of 1 means only the trailing -1 marker is present and there is nothing to
			// offer.
			if(soldierType.length <= 1) {
				System.out.println("drawPutTower soldierType error: len = "+soldierType.length);
				return;
			}
			drawPutTowerArea(slcFloorIndex, putTowerIndex, putTowerArea[0], putTowerArea[1], 5000);
		}
	}
	
	/**
	 * Row count is rounded up to whole rows plus one more: 5 entries with 4 per row gives 5/4*4+4
	 * = 8 cells, and 4 entries also gives 8. The selected-floor cell and every cell past the last
	 * real soldier stay -1. The loop stops one short of soldierIndex.length because the final
	 * entry is the -1 marker added by initSoldierType.
	 */
	private static short[] getPutTowerIndex(int slcIndex, short[] soldierIndex, int x, int y) {
		int len = soldierIndex.length / towerIconColMax * towerIconColMax + towerIconColMax;
		short[] putTowerIndex = new short[len];
		int index = 0;
		for(int i = 0; i < putTowerIndex.length; i++) {
			if(i != slcIndex && index < soldierIndex.length - 1) {
				putTowerIndex[i] = soldierIndex[index];
				index++;
			} else {
				putTowerIndex[i] = -1;
			}
		}
		return putTowerIndex;
	}
	
	private void drawPutTowerArea(int index, short[] putTowerIndex, int x, int y, int lev) {
		for(int i = 0; i < putTowerIndex.length; i++) {
			int offX = (i%(towerIconColMax)) * towerIconOff + towerIconOff / 2;
			int offY = (i/(towerIconColMax)) * towerIconOff + towerIconOff / 2;
			// Every -1 cell is drawn at the selected floor, not at its grid slot, flipping between
			// two 40-pixel frames every 3 ticks.
			if(putTowerIndex[i] == -1) {
				Tools.addImage(0, 8, slcFloorX, slcFloorY, (GCanvas.gameTime / 3)%2 == 0 ? 0 : 40, 0, 40, 40, iconScale, iconScale, (byte) 4, (byte) 0, 999);
			}
			else {
				drawTowerIcon(money >= Engine.soldier[putTowerIndex[i]].priceCreate, Engine.soldier[putTowerIndex[i]].icon, x + offX, y + offY, iconScale, lev);
			}
		}
		// Icons grow by 0.2 per frame from 0.1 while below 1, then are pinned to 1.
		if(iconScale < 1) {
			iconScale += 0.2;
		} else {
			iconScale = 1;
		}
	}
	
	private void drawTowerIcon(boolean fullMoney, int icon, int x, int y, float scale, int layer) {
		Tools.addGridImage(0, 25, x, y, 15, 2, icon, fullMoney ? 0 : 1, scale, scale, (byte) 4, (byte) 0, layer, null);
	}

	private void drawTower() {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null) {
				tower[i].paint();
			}
		}
	}
	
	private void drawDropItems() {
		for(int i = 0; i < dropItems.size(); i++) {
			if(dropItems.elementAt(i) != null) {
				((DropItems)dropItems.elementAt(i)).paint();
			}
		}
	}

	private void runEnemy() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// Runs before the null check so waves can advance even while no enemies exist.
		checkRefreshEnemy();
		if (enemy == null) {
			return;
		}
		for (int i = 0; i < enemy.length; i++) {
			enemy[i].run();
		}
		showEnemy();
	}

	private void showEnemy() {
		if (showEnemy) {
			if (showEnemyOver()) {
				showEnemy = false;
			}
		}

	}

	/**
	 * True only when every enemy has status -2; an empty array also gives true.
	 */
	private boolean showEnemyOver() {
		for (int i = 0; i < enemy.length; i++) {
			if (enemy[i].s.curStatus != -2) {
				return false;
			}
		}
		return true;
	}

	private void drawEnemy() {
		if (enemy == null) {
			return;
		}
		for (int i = 0; i < enemy.length; i++) {
			enemy[i].paint();
		}
	}
	static byte rankMusic;// 关卡音乐
	static int money;// 关卡金钱
	static int energy;// 关卡能量
	static int waveMax;// 关卡总波数
	static int homeHpMax, baseMoney, curHomeHp;// 关卡最大BASE值
	static String rankName;// 关卡名
	static String mapDat;// 场景数据
	static String decDat;// 场景装饰数据
	static byte rankID;// 关卡的 ID
	static byte weather; // 关卡天气
	public static boolean pause;
	static boolean showEnemy = false;
	static byte gameSpeed = 1; // 游戏的加速度。
	static boolean running;
	static int curWave = 0; // 当前第几波怪物
	static boolean isMoveScreen;// 屏幕是否滑动
	static boolean isSelected;// 是否有选中任务
	static boolean isSelectedFloor;// 是否选中放置塔的地块
	static int slcFloorX;// 选中地块的绝对X
	static int slcFloorY;// 选中地块的绝对Y
	static int slcFloorIndex;
	static int[] putTowerArea;// 塔选择图标的区域
	static short[] putTowerIndex;// 选择区域中各格对应的soldierID
	static short[][] path[];// 怪物的行走路径
	static EnemyTD[] enemy;
	static Tower[] tower;
	static Vector dropItems = new Vector();
	static boolean isCheckCreated; // 是否对创建位置进行了检查
	static short enemyID[];// 怪物组ID

	static int enemyNum, enemyMin;// 总共怪物数量 最少怪物数量(低于本数量刷下一组)
	private static byte enemyArray[][];
	private static Vector<byte[]> vEnemyData;
	private static float iconScale;
	static boolean rankEnd;// 关卡是否结束

	static boolean isCreateing;// 是否正在创建
	static byte USETOWER_MODE;
	static byte USETOWER_TYPE;
	static String[] enemyNames;
	static int enemyWave;
	static byte focusType;// 滚动到指定地图
	static short focus;// 滚动到指定地图
	static boolean isGesture;
	static boolean isDrawLabel;
	static Deck[] deck;// 出战卡组
	static short deckHp;
	static short[] unlocked_rank;
	static int soldierTypeNum;// 可选卡的种类数
	static short[] soldierType;// 可选卡的soldierID
	static byte towerIconOff;// 塔图标像素
	static byte towerIconColMax;// 塔图标每排个数
	static int timeIndex;// 计时器
	static short[] appoint;// 移动任务到指定单元
	static boolean isDraggingSkill;// 拖动技能图标状态
	static int[] teachShopNum;// 购买技能的次数

	/**
	 * Fills three parallel arrays of the same length from columns 0, 1 and 2 of each row.
	 */
	public static void initEnemyData(short[][] data) {
		final int len = data.length;
		enemyID = new short[len];
		enemyNames = new String[len];
		image = new String[len];
		for(int i = 0; i < len; i++) {
			enemyID[i] = (short) Variable.getInt(data[i][0], Script.exp, Script.bInt);
			enemyNames[i] = Variable.getString(data[i][1], Script.exp);
			image[i] = Variable.getString(data[i][2], Script.exp);
		}
	}
	
	private static void printEnemyInfo() {
		System.out.print("enenmyID"+" : ");
		int i;
		for(i = 0; i < enemyID.length; i++) {
			System.out.print(enemyID[i]+",");
		}
		System.out.println();
		System.out.print("enemyNames"+" : ");
		for(i = 0; i < enemyNames.length; i++) {
			System.out.print(enemyNames[i]+",");
		}
		System.out.println();
		System.out.print("image"+" : ");
		for(i = 0; i < image.length; i++) {
			System.out.print(image[i]+",");
		}
		System.out.println();
	}

	public static void initRank(short[] data) {
		rankID = (byte) Variable.getInt(data[0], Script.exp, Script.bInt); // 保存关卡的ID
		rankName = Variable.getString(data[1], Script.exp); // 保存关卡的名字
		mapDat = Variable.getString(data[2], Script.exp); // 保存地图名字
		decDat = Variable.getString(data[3], Script.exp); // 保存场景装饰名字
		// The decoration name must be numeric or parseInt throws. It is stored one lower and
		// zero-padded to two digits: "5" becomes "04", "12" becomes "11".
		int dec = Integer.parseInt(decDat);
		if(dec - 1 < 10) {
			decDat = "0" + String.valueOf(dec-1);
		} else {
			decDat = String.valueOf(dec - 1);
		}
		weather = (byte) Variable.getInt(data[4], Script.exp, Script.bInt); // 保存天气，用于地图。
		rankMusic = (byte) Variable.getInt(data[5], Script.exp, Script.bInt);
		// The short casts wrap values outside -32768..32767.
		money = (short) Variable.getInt(data[6], Script.exp, Script.bInt);
		energy = (short) Variable.getInt(data[7], Script.exp, Script.bInt);
		waveMax = (short) Variable.getInt(data[8], Script.exp, Script.bInt);
		if(!(Engine.isChallengeMode())) {
			homeHpMax = (short) Variable.getInt(data[9], Script.exp, Script.bInt);
		}
		else {
			homeHpMax = Data.rankTime[Engine.gameRank];
		}
		awardMoney = (short) Variable.getInt(data[11], Script.exp, Script.bInt);
		deckHp = (short) Variable.getInt(data[12], Script.exp, Script.bInt);
		awardEquip_perfect = (short) Variable.getInt(data[13], Script.exp, Script.bInt);
		// Risk mode unlocks the next rank on clearing this one.
		if(Engine.isRiskMode()) {
			unlocked_rank = new short[]{(short)(Engine.gameRank + 1)};
		}
		else {
			unlocked_rank = new short[0];
		}
		
		Engine.initSoldierActivateStatus();
		curHomeHp = homeHpMax; // 保存基地HP

		timeIndex = (int) 24;
		curWave = 0; // 当前刷出的怪物波数

	}
	static short awardEquip_perfect;
	public static void playRankMusic() {
		System.out.println("Rank playRankMusic rankMusic:" + rankMusic);
		// A negative value means no music. Values above 5 fall outside the six-track table and
		// throw.
		if (rankMusic >= 0) {
			int[] id = new int[]{R.raw.bgm_open,R.raw.bgm_01,R.raw.bgm_02,R.raw.bgm_03,R.raw.bgm_04,R.raw.bgm_chooserank};
			Sound.playmusic(id[rankMusic], true);
		}
	}
	
	static int awardMoney;//通关奖励

	public void init() throws IOException {
		Engine.map.createMap(mapDat, decDat);
		if(!Engine.restart) {
			initRankEXRes();
			initSpriteRes();
			initBulletRes();
		}
		// The tower table has a fixed size of 96 slots.
		tower = new Tower[96];
		soldierTypeNum = getSoldierNum();
		Map.weatherId = weather;
		rankEnd = false;
		relievePause();
		GCanvas.clearSystemEvent();
		// Buttons are set up only when at least one soldier type is usable.
		if(soldierTypeNum > 0) {
			initRankButton();
		}
		gameSpeed = 1;
		baseMoney = money;
		running = false;
		rankEnd = false;
		pause = false;
		isCheckCreated = false;
		showEnemy = false;
		isMoveScreen = false;
		isCreateing = false;
		isDraggingSkill = false;
		isGesture = false;
		isCheckCreated = false;
		isDrawLabel = false;
		isSelected = false;
		isSelectedFloor = false;
		appoint = null;
		focus = 0;
		focusType = 0;
		initDeckNum(deck.length);
		if(Engine.isChallengeMode()) {
			initShowTimeBar();
		} else {
			initShowRank();
		}
		playRankMusic();
		if(!dropItems.isEmpty()) {
			dropItems.removeAllElements();
		}
		// teachShopNum must already be allocated; its counts restart with every rank.
		for(int i = 0; i < teachShopNum.length; i++) {
			teachShopNum[i] = 0;
		}
		EnemyTD.dieOrder = -1;
		Script.isUserCtrl = false;
	}

	private void initTestSystem() throws IOException {
	}

	private void initRankEXRes() throws IOException {}
	
	public static void initRankButton() {
		Vector<int[]> buttonVector = new Vector<int[]>();
		buttonVector.addElement(new int[]{28, 29, 30, 37, 40, 39, 41, 38, 42, 43});
		// Button 31 exists only outside challenge mode.
		if(!Engine.isChallengeMode()){
			buttonVector.addElement(new int[]{31});
		}
		int buttonlength = 0;
		for(int i = 0; i < buttonVector.size(); i ++) {
			int[] dat = (int[])buttonVector.elementAt(i);
			buttonlength += dat.length;
		}
		int temp = 0;
		short[] buttonarray = new short[buttonlength];
		for(int i = 0; i < buttonVector.size(); i ++) {
			int[] dat = (int[])buttonVector.elementAt(i);
			for(int j = 0; j < dat.length; j ++) {
				buttonarray[temp] = (short)dat[j];
				temp ++;
			}
		}
		UI.initButton(buttonarray);
	}
	
	public static void resetRankButton() {
		if(!Engine.isChallengeMode()){
			// Button 31 is placed at the last point of path 0, offset by (-20, -60), so that path
			// must have at least one point.
			short[][] pathLine = Rank.path[0];
			int x = Map.getFullTileX(pathLine[pathLine.length-1][0]);
			int y = Map.getFullTileX(pathLine[pathLine.length-1][1]);
			Data.buttonData[31][0] = (short)(x - 20);
			Data.buttonData[31][1] = (short)(y - 60);
			UI.initButton(new short[]{28, 29, 30, 31, 37, 40, 39, 41, 38, 42, 43});
		}
	}
	
	private int getSoldierNum(){
		int num = 0;
		initSoldierType();
		for(int i = 0; i < soldierType.length; i++){
			if(soldierType[i] != -1)
				num++;
		}
		Log.v("getSoldierNum", "num = " + num);
		return num;
	}
	
	/**
	 * Only every fourth status entry is checked, so soldier IDs are multiples of 4. A trailing -1
	 * is always appended, so the array is never empty and its length is one more than the usable
	 * soldiers.
	 */
	private void initSoldierType() {
		ArrayList<Short> v = new ArrayList<Short>();
		for(short i = 0; i < Engine.soldierActivateStatus.length; i += 4) {
			if(Engine.soldierActivateStatus[i] == 1) {
				v.add(Short.valueOf(i));
			}
		}
		v.add((short)-1);
		soldierType = new short[v.size()];
		for(int i = 0; i < soldierType.length; i++) {
			soldierType[i] = v.get(i).shortValue();
		}
	}
	private void initSpriteRes() throws IOException {
		Vector<String> v = new Vector<String>();
		// Names are de-duplicated so each sprite set loads only once. The first two entries are
		// added unchecked, and a later equal value is then skipped.
		v.addElement(USETOWER_MODE + "");
		v.addElement("50");
		for(int i = 0; i < Engine.soldierActivateStatus.length; i += 4) {
			if(Engine.soldierActivateStatus[i] == 0) {
				continue;
			}
			String modle = Engine.soldier[i].mode + "";
			if(!v.contains(modle)) {
				v.addElement(modle);
			}
		}
		for(int i = 0; i < deck.length; i++) {
			ArrayList<Integer> dropList = deck[i].getDropList();
			for(int j = 0; j < dropList.size(); j++) {
				String modle = Engine.soldier[dropList.get(j).intValue()].mode + "";
				if(!v.contains(modle)) {
					v.addElement(modle);
				}
			}
		}
		for(int i = 0; i < image.length; i++){
			String modle = "" + image[i];
			if(!v.contains(modle)) {
				v.addElement(modle);
			}
		}
		String[] str = new String[v.size()];
		v.copyInto(str);
		Tools.loadImages(8, str);	
	}
	
	static void initBulletRes() throws IOException {
		int biuIndex,img;
		Vector<String> v = new Vector<String>();
		
		biuIndex = Engine.soldier[USETOWER_TYPE].biuIndex;
		img = Engine.bullet[biuIndex].imgIndex;
		// Each bullet uses four consecutive image indexes: imgIndex 12 loads "12" to "15".
		for(int i = img; i < img +4; i ++){
			if(!v.contains(new String(i + ""))){
				v.addElement(i + "");
			}
		}
		
		
		for(int i = 0; i < Engine.soldierActivateStatus.length; i += 4) {
			if(Engine.soldierActivateStatus[i] == 0) {
				continue;
			}
			
			biuIndex = Engine.soldier[i].biuIndex;
			for(int j = 0; j < 4; j ++){
				String modle = "" + (Engine.bullet[biuIndex].imgIndex + j);
				if(!v.contains(modle)) {
					v.addElement(modle);
				}
			}
		}
		for(int i = 0; i < deck.length; i++) {
			ArrayList<Integer> dropList = deck[i].getDropList();
			for(int j = 0; j < dropList.size(); j++) {
				biuIndex = Engine.soldier[dropList.get(j).intValue()].biuIndex;
				img = Engine.bullet[biuIndex].imgIndex;
				for(int k = img; k < img +4; k ++){
					if(!v.contains(new String(k + ""))){
						v.addElement(k + "");
					}
				}
			}
		}
		String[] str = new String[v.size()];
		v.copyInto(str);
		Tools.loadImages(28, str);
	}
	
	/**
	 * Touch coordinates are converted to tiles. Only towers of level 1 or lower on that tile are
	 * rebuilt. A level-1 tower rebuilds at its upgrade value; any lower level rebuilds at upgrade
	 * + 1.
	 */
	static void useUpgradeCardButtonReleased(int x, int y) {
		final int fullTileX = Map.getFullTileX(x);
		final int fullTileY = Map.getFullTileY(y);
		for(int i = 0; i < tower.length;i ++) {
			if (tower[i] != null && tower[i].s.level <= 1 && tower[i].s.x == fullTileX
					&& tower[i].s.y == fullTileY) {
				GCanvas.sound.playMusicFromSoundPool(R.raw.update);
				int LEVEL = tower[i].s.level == 1 ? tower[i].upgrade : tower[i].upgrade + 1;
				createTower(tower[i].id, LEVEL, (byte) -1, tower[i].s.x, tower[i].s.y);
				Effect.addEffect(tower[i].s.x, tower[i].s.y, 18, 0, 0);
				Effect.addEffect(tower[i].s.x, tower[i].s.y, 19, 0, 2000);
				GCanvas.clearSystemEvent();
				relievePause();
			}
		}
	}
	
	static boolean canUseReturnCard() {
		return curHomeHp < 10;
	}
		
	
}
