/*
 * Holds the static game tables, builds the tower, bullet and deck templates from them, tracks
 * which rank and season is in play, and forwards each frame's run and paint to the current Rank
 * and the effect list. The constructor has to run first: it fills the templates, creates the seven
 * system buttons and the map, sets up rank data and then reads the saved record. startRank clears
 * events, frees the previous rank, loads the script and runs it, then sets the playing status so
 * that run starts updating.
 */
package com.alnebex.sgdzjsdx;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 游戏引擎：数据表、关卡进度、当前关卡的运行与绘制。
 */
public class Engine {

	/** 塔模板：13种 x 4级，下标 = 种类 * 4 + 等级，3级为黄金塔 */
	static Tower[] soldier;
	/** 障碍(卡片)模板，按类型 */
	static Deck[] deck;
	/** 子弹模板 */
	static Bullet[] bullet;
	/** buff {数值, 时间(秒), 间隔, 类型} */
	static short[][] buffData = {
		{ 0, 0, 0, 0 },
		{ 0, 2, 24, 1 },// 减速
		{ 4, 3, 12, 4 },// 中毒
		{ 0, 1, 24, 3 },// 冰冻
		{ 6, 3, 12, 2 },// 灼烧
	};
	/** 怪物 {hp, 速度, 防御, 金钱, 掉落类型, 掉落数量, 掉落几率} ，按怪物 id */
	static short[][] enemyData = {
		{ 60, 2, 0, 10, 6, 20, 30 },
		{ 40, 4, 0, 12, 2, 1, 100 },
		{ 150, 2, 3, 20, 1, 1, 20 },
		{ 300, 1, 5, 40, 3, 1, 30 },
		{ 2500, 1, 8, 300, 0, 2, 100 },
	};

	static Button[] sysBn;
	static Map map;
	static Rank rank;

	static int gameRank, gameSeason;
	static int startRank = 0;
	/** 每个季节的关卡数，季节4为Boss关 */
	static short[] rankLen = { 3, 1, 0, 0, 1 };
	/**
	 * Season 0 starts unlocked in the constructor; the saved record may then replace all five
	 * entries.
	 */
	static boolean[] seasonLock = new boolean[5];
	static boolean restart;
	/**
	 * One flag per tower template (13 kinds x 4 levels); initSoldierActivateStatus sets only the
	 * level-0 entries.
	 */
	static byte[] soldierActivateStatus = new byte[52];

	static int shakeTime;
	static int shakeX, shakeY;

	/** 所有精灵共用的动作表 {curIndex, trans, frameTimes, adjustX, adjustXMirrored, adjustY, adjustYMirrored} */
	private static final byte[][] MOTION = {
		{ 0, 0, 3, 20, 20, -20, -20 },
		{ 0, 0, 3, 20, 20, -22, -22 },
		{ 0, 0, 3, 20, 20, -20, -20 },
		{ 0, 0, 3, 20, 20, -18, -18 },
	};

	public Engine() {
		initData();
		sysBn = new Button[7];
		for (int i = 0; i < sysBn.length; i++) {
			sysBn[i] = new Button();
		}
		map = new Map();
		seasonLock[0] = true;
		Rank.initRankData(startRank, rankLen);
		rank = new Rank(this);
		// Read last so that saved values replace the defaults set above.
		Record.readDB();
	}

	/** 塔种类 {图标, 形态, 子弹, buff, 价格, 攻击, 范围, 攻速(帧)} */
	private static final short[][] KIND = {
		{ 0, 0, 0, 0, 100, 12, 90, 16 },
		{ 1, 1, 1, 0, 120, 10, 70, 20 },
		{ 2, 2, 2, 3, 140, 6, 100, 24 },
		{ 3, 3, 3, 0, 150, 14, 110, 20 },
		{ 4, 4, 4, 4, 160, 16, 90, 24 },
		{ 5, 5, 5, 1, 160, 9, 120, 12 },
		{ 6, 6, 6, 2, 180, 3, 100, 8 },
		{ 7, 7, 7, 0, 180, 14, 110, 16 },
		{ 8, 8, 8, 0, 200, 18, 120, 28 },
		{ 9, 9, 9, 0, 220, 20, 110, 28 },
		{ 10, 10, 10, 4, 240, 3, 100, 8 },
		{ 11, 11, 11, 1, 240, 10, 100, 12 },
		{ 12, 12, 12, 0, 260, 22, 130, 24 },
	};
	private static final String[] KIND_NAME = { "苹果", "香蕉", "雪梨", "菠萝", "辣椒", "葡萄", "毒蘑菇", "椰子", "西瓜", "榴莲",
		"火龙果", "冰柠檬", "樱桃" };
	private static final String[] KIND_INFO = { "单发追踪，稳定可靠。", "周围一圈冲击，打中所有靠近的敌人。", "旋转飞刀穿过敌人，使其冰冻。",
		"飞行穿透，沿路伤害。", "命中后爆炸，范围伤害并灼烧。", "直线飞弹，击中第一个目标并减速。", "持续毒液连线，使目标中毒。", "追踪飞弹，威力更大。",
		"激光贯穿一条直线上的所有目标。", "穿透飞行，每次碰撞都会爆炸。", "持续火焰连线，并灼烧周围。", "追踪冰弹，使目标减速。", "爆炸追踪弹，威力最大。" };
	/** 子弹 {形态, 图片, 攻击方式, 速度, 范围} ，每种塔一个 */
	private static final short[][] BULLET = {
		{ 0, 0, 2, 1, 0 },
		{ 1, 3, 1, 0, 60 },
		{ 3, 6, 3, 1, 0 },
		{ 9, 9, 3, 1, 0 },
		{ 4, 12, 4, 1, 40 },
		{ 5, 15, 5, 2, 0 },
		{ 6, 18, 6, 0, 0 },
		{ 2, 21, 7, 1, 0 },
		{ 8, 24, 8, 0, 0 },
		{ 3, 27, 9, 1, 30 },
		{ 10, 30, 10, 0, 30 },
		{ 0, 36, 2, 2, 0 },
		{ 7, 39, 4, 1, 50 },
	};
	/** 障碍 {hp, 金钱, 掉落几率} 与掉落等级 */
	private static final short[][] DECK = { { 100, 30, 0 }, { 400, 80, 50 }, { 150, 100, 100 } };
	private static final byte[][] DECK_DROP = { { 1 }, { 1, 2 }, { 1 } };

	static void initData() {
		soldier = new Tower[KIND.length * 4];
		for (int i = 0; i < soldier.length; i++) {
			// Template index i splits into kind i/4 and level i%4; e.g. i=9 is kind 2 at level 1,
			// named with Lv2.
			short[] k = KIND[i / 4];
			int lev = i % 4;
			Tower t = new Tower(i);
			t.name = KIND_NAME[i / 4] + (lev == 3 ? "(黄金)" : "Lv" + (lev + 1));
			t.info = KIND_INFO[i / 4];
			t.icon = k[0];
			t.mode = k[1];
			t.biuIndex = k[2];
			t.buffId = k[3];
			t.level = (byte) lev;
			// Price and attack scale by (lev+2)/2: kind 0 costs 100, 150, 200, 250 across the four
			// levels and attacks for 12, 18, 24, 30, and it sells for half the price.
			t.priceCreate = k[4] * (lev + 2) / 2;
			t.priceSell = t.priceCreate / 2;
			// The gold level gets 0; levels 0 to 2 get 1 to 3.
			t.dropLevel = (byte) (lev == 3 ? 0 : lev + 1);
			t.attack = k[5] * (lev + 2) / 2;
			t.range = k[6] + lev * 10;
			t.attackWait = k[7];
			// Display bars by integer division: kind 0 level 0 gives 12/6=2, 90/25=3 and 40/16=2.
			t.atkPow = t.attack / 6;
			t.rangePow = t.range / 25;
			t.speedPow = 40 / k[7];
			// Attack types 6 and 10 belong to the two continuous-link bullets, so only those
			// towers use the channeling flash.
			t.flashMode = BULLET[k[2]][2] == 6 || BULLET[k[2]][2] == 10 ? Sprite.FM_CHANNELING : Sprite.FM_FLASH;
			// The gold level upgrades to itself, which ends the chain.
			t.upgrade = lev == 3 ? i : i + 1;
			soldier[i] = t;
		}
		bullet = new Bullet[BULLET.length];
		for (int i = 0; i < bullet.length; i++) {
			bullet[i] = new Bullet();
			bullet[i].type = BULLET[i][0];
			bullet[i].imgIndex = BULLET[i][1];
			bullet[i].atkType = (byte) BULLET[i][2];
			bullet[i].speed = BULLET[i][3];
			bullet[i].range = BULLET[i][4];
		}
		deck = new Deck[DECK.length];
		for (int i = 0; i < deck.length; i++) {
			deck[i] = new Deck();
			deck[i].hp = DECK[i][0];
			deck[i].getMoney = DECK[i][1];
			deck[i].dropOdds = (byte) DECK[i][2];
			deck[i].dropLevel = DECK_DROP[i];
		}
	}

	/** 开始(或重新开始)一关：释放上一关，读取脚本，再初始化关卡 */
	static void startRank(int rankIndex) throws Exception {
		// Order matters: the season comes from the rank, events are cleared before the rank is
		// freed, and the script must load before it runs. rank.init comes after the script's
		// commands up to its first wait.
		gameRank = rankIndex;
		gameSeason = getSeasonIndex(rankIndex);
		GCanvas.clearSystemEvent();
		Rank.free();
		Script.loadScript(rankIndex);
		Script.runScript();
		rank.init();
		restart = false;
		// 39 is the playing status that run checks before updating.
		GCanvas.gameStatus = 39;
	}

	void run() throws Exception {
		if (GCanvas.gameStatus == 39) {
			rank.run();
			Effect.run();
		}
	}

	void paint(Canvas g, Paint p) throws Exception {
		rank.paint(g, p);
		Effect.paint();
	}

	static void screenShake() {
		// Each call uses up one frame of shake; while time remains the offsets come from
		// Tools.nextInt(-3, 3), and after that they are zero.
		if (shakeTime > 0) {
			shakeTime--;
			shakeX = Tools.nextInt(-3, 3);
			shakeY = Tools.nextInt(-3, 3);
		} else {
			shakeX = 0;
			shakeY = 0;
		}
	}

	static byte getMotinVaule(short mode, byte motionState, byte field, int frame) {
		// Reads MOTION row frame % 4, so frame 5 reads row 1 for every sprite.
		return MOTION[frame % MOTION.length][field];
	}

	static int getMotionLength(short mode, byte motionState) {
		return MOTION.length;
	}

	static int getGameRank(int season, int index) {
		// The rank number is startRank plus the lengths of earlier seasons plus the index; with
		// lengths {3,1,0,0,1}, season 1 index 0 is rank 3 and season 4 index 0 is rank 4.
		int rank = startRank;
		for (int i = 0; i < season; i++) {
			rank += rankLen[i];
		}
		return rank + index;
	}

	static int getSeasonIndex(int rank) {
		int season = 0;
		// Advances while the rank reaches the next season's first rank; empty seasons share a
		// start, so rank 4 passes seasons 2 and 3 and lands in 4, while rank 3 stops at season 1.
		while (season < rankLen.length - 1 && rank >= getGameRank(season + 1, 0)) {
			season++;
		}
		return season;
	}

	static int getRankIndex() {
		return gameRank - getGameRank(gameSeason, 0);
	}

	/** 本关可建造的塔 */
	static void initSoldierActivateStatus() {
		// Clears every flag first so kinds from the previous rank do not stay buildable.
		for (int i = 0; i < soldierActivateStatus.length; i++) {
			soldierActivateStatus[i] = 0;
		}
		for (byte kind : Data.rankSoldier[gameRank]) {
			// Only the level-0 template of each listed kind is enabled; e.g. kind 2 enables entry
			// 8.
			soldierActivateStatus[kind * 4] = 1;
		}
	}

	static boolean isChallengeMode() {
		// Indexed by rank number, so in this table only rank 2 (60) is a challenge rank.
		return Data.rankTime[gameRank] > 0;
	}

	/** 冒险模式：季节0到3的关卡，过关解锁下一关 */
	static boolean isRiskMode() {
		return gameSeason < 4;
	}
}
