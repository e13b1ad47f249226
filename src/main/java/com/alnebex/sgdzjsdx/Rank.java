/*
 * Holds the whole state of one tower-defense stage in static fields and drives it frame by frame.
 * run() advances the script, scrolling, towers, enemies, enemy ordering, decks, bullets and the
 * challenge timer, then tests the conditions a script step waits on. paint() queues draw calls
 * through Tools with explicit layer numbers, but only while GCanvas.gameStatus is 39. Overlays are
 * selected by a system event id that an init method sets through GCanvas.setSystemEvent and that
 * drawSystemEvent dispatches on; these include the win and fail screens, shop, pay point,
 * teaching, reminders and card-use prompts. A script step hands over its Event through sender(),
 * and finish() ends that step once its condition holds. Enemy groups queue in vEnemyData and
 * become the enemy array in createEnemy.
 */
package com.alnebex.sgdzjsdx;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

//systemEvent:
//21:教程
//23:商店放大
//26:购买点

public final class Rank {
	/**
	 * Set by the constructor; the only assignment in this class.
	 */
	static Engine engine;
	static String mapDat;// 场景数据
	static String decDat;// 场景装饰数据
	static String rankName;// 关卡名
	/**
	 * Sprite mode of the start marker; also added to the sprite image list that initSpriteRes
	 * loads.
	 */
	final static byte STARTMODE=50;
	/**
	 * Two separate id sets share these constants. T_GOLDCOIN to T_RETURN are shop slots
	 * (shopFocus, shopNum index), while T_BUILDTOWER, T_OPENSHOP, T_REMOVE_OBS, T_TOUCHGIFT,
	 * T_TAKE_CARD and T_GLOD_CARD are teaching ids held in teachId. The values therefore repeat,
	 * for example 0, 3 and 4.
	 */
	final static byte T_BUILDTOWER=0;
	final static byte T_GOLDCOIN=0;
	final static byte T_MONEY=1;
	final static int T_TOWER=2;
	final static byte T_KILL=3;
	final static byte T_UPGRADE=4;
	final static byte T_OPENSHOP=3;
	final static byte T_REMOVE_OBS=4;
	final static byte T_RETURN=5;
	final static byte T_TAKE_CARD=12;
	final static byte T_TOUCHGIFT=6;
	final static byte T_GLOD_CARD=15;
	/**
	 * Shop opening phases in the order checkShopIndex advances them; drawing code compares with >=
	 * so later phases keep earlier parts visible.
	 */
	final static byte SHOP_DOWN=0;
	final static byte SHOP_STRETCH=1;
	final static byte SHOP_SHOWMENU=2;
	final static byte SHOP_SHOWOTHER=3;
	/**
	 * Total score needed per boss rank unlocked by openBossRank.
	 */
	final static byte NEEDSTAR=9;
	final static byte MOVESTEP=24;
	/**
	 * Values of focusType, telling whether focus indexes the enemy array or the deck array.
	 */
	final static byte FT_NULL=0x00;
	final static byte FT_ENEMY=0X01;
	final static byte FT_DECK=0X02;
	final static byte WAVE_MAX=2;
	/**
	 * Set by selectTower only while appoint is non-null; checkSelected waits for it, and
	 * selectUnit ignores taps while it is true.
	 */
	static boolean isSelected=false;// 是否有选中任务
	/**
	 * While true, run() skips Script.runScript; putTower clears it.
	 */
	static boolean isCreateing;// 是否正在创建
	static boolean isDraggingSkill;// 拖动技能图标状态
	/**创建塔的索引*/
	static byte createTowerIndex;
	/**
	 * Its use is not shown in this class.
	 */
	static byte createDragSkillIndex;
	static int createTowerType;
	/**
	 * When true, checkRes ends the waiting script step once money, energy and home HP are each
	 * below res[0], res[1] and res[2].
	 */
	static boolean isCheckRes;

	/**
	 * Fill step from 0 to 10 of the time-bar intro; each step adds about 21 of the bar's 213
	 * pixels.
	 */
	static int showTimeBarIndex;
	/**
	 * Its use is not shown in this class.
	 */
	static boolean showHead=false;
	/**
	 * While true, drawChangeRank grows the wave counter; when the growth ends, curWave is
	 * incremented and the counter shrinks back.
	 */
	public static boolean isChangeRank=false;
	/** 积点的index */
	/** 失败的index */
	/**卡片购买动画索引*/
	static int scoreIndex,failIndex,buyMoneyIndex;
	/**
	 * Read from stage data index 12 by initRank.
	 */
	static short deckHp;
	/** 选定的底座标记 */
	static boolean isSelectedFloor=false;// 是否选中放置塔的地块
	/**
	 * Result of the last selectTower call made from selectUnit.
	 */
	static boolean isSelectedTower=false;
	/**
	 * Script wait flag: checkSelected ends the step when isSelected turns true under an appoint
	 * restriction.
	 */
	static boolean checkSelected=false;
	/**
	 * Script wait flag: checkReleasedButton ends the step when Button.releasedIndex equals
	 * releasedButtonId.
	 */
	static boolean checkReleased=false;
	/**
	 * Script wait flag: checkCreated ends the step when the expected tower stands at createPos.
	 */
	static boolean isCheckCreated=false;// 是否对创建位置进行了检查

	/**
	 * Stored by sender and handed back to Event.setEnd by finish.
	 */
	static short pathIndex;
	/**
	 * Index of the newest enemy group in enemyArray that has been released.
	 */
	static int enemyWave;
	/**
	 * Full pause. isPause also reports true for enemyPause or a pending Message.sendpp, and
	 * neither relieve method clears anything while sendpp is set.
	 */
	public static boolean pause=false;
	/**
	 * Spare pause set by the shop; it stops scripts in run() and makes isPause true without
	 * touching pause.
	 */
	private static boolean enemyPause=false;
	/**
	 * checkWaveOver only tests the enemies while this is true and clears it when all of them are
	 * dead.
	 */
	static boolean running=false;
	/**
	 * Column indexes into each byte[3] group record in vEnemyData and enemyArray: group id (index
	 * into enemyID, enemyNames and image), enemy count, and path id.
	 */
	private final static byte EMT_ID=0;
	private final static byte EMT_NUM=1;
	private final static byte EMT_PATH=2;

	public final static byte EVENT_NULL=-1;
	
	/** 回合数 */
	static int curWave=0;// 当前第几波怪物
	/** 最大回合数 */
	static int waveMax;// 关卡总波数
	/**
	 * Loaded from stage data index 7; checkRes compares it with res[1].
	 */
	static int energy = 0;// 关卡能量
	static boolean energyChanged = false;
	/**
	 * Subtracted from timeIndex each unpaused frame by runTime, so 2 halves the frames per home HP
	 * point.
	 */
	static byte gameSpeed=1;// 游戏的加速度。

	/**
	 * Its use is not shown in this class.
	 */
	static boolean openAll = false;
	static String[] enemyNames;
	/**
	 * Its use is not shown in this class.
	 */
	static byte gestureType;
	/**
	 * Cleared by checkCreated, checkReleasedButton and checkSelected when their step ends.
	 */
	static boolean isGesture ;

	static byte dialogueIndex ;
	
	/**
	 * Cleared by showEnemy once every enemy has reached ST_MOVE.
	 */
	static boolean showEnemy=false;

	/**
	 * Parallel to enemyNames and image; all three are filled by initEnemyData and indexed by a
	 * group id.
	 */
	static short[] enemyID;// 怪物组ID
	/**
	 * Running total of enemies released so far; checkRefreshEnemy releases the next group once it
	 * is at or below enemyMin.
	 */
	static int enemyNum;// 总共怪物数量 最少怪物数量(低于本数量刷下一组)
	/**
	 * Size of the newest released group, or 0 when there are fewer than two groups.
	 */
	static int enemyMin;
	/**
	 * Enemy indexes ordered by runEnemySort, furthest along the path first.
	 */
	static int[] enemySort;
	/**
	 * Snapshot of vEnemyData taken by createEnemy; group i occupies a contiguous range of the
	 * enemy array, in record order.
	 */
	private static byte[][] enemyArray;
	/** 掉落物品 */
	static Vector dropItems = new Vector();

	/**
	 * Script event currently waiting; finish ends it and clears it so it cannot be ended twice.
	 */
	static Event event;
	/**
	 * Button id that checkReleasedButton waits for.
	 */
	static short releasedButtonId;
	static byte rankID;// 关卡的 ID
	/**
	 * Map point the camera should centre on; used by adjustScreen, moveSrceen and checkMoveScreen
	 * with adjustX and adjustY.
	 */
	static int posX;
	static int posY;
	/**金钱*/
	static int money;// 关卡金钱
	/**
	 * Frames the last-wave banner has drifted upward, 3 pixels each.
	 */
	static int lastWaveIndex;
	/** home HP */
	static int curHomeHp;
	/** home HP max */
	static int homeHpMax;// 关卡最大BASE值
	/** get deck num */
	static int curDeck;
	/** max deck num */
	static int deckMax;
	/**
	 * Its use is not shown in this class.
	 */
	static byte labelIndex;
	/**
	 * Per group, a number in text form; createEnemy parses it as the enemy image index and
	 * initSpriteRes adds it to the load list.
	 */
	static String[] image;
	/** 卡片列表 */
	static Deck[] deck;// 出战卡组
	/** 当前得分 */
	static int curScore;
	/** 总得分 */
	static int allScore,baseMoney;
	/**
	 * Read from stage data index 11.
	 */
	static int awardMoney,awardExp;//通关奖励
	/**
	 * award_perfect is set to -1 by addAward; awardEquip_perfect comes from stage data index 13.
	 */
	static short award_perfect,awardEquip_perfect;
	/**
	 * Copied into Map.weatherId by init.
	 */
	static byte weather;// 关卡天气
	/**
	 * Index into Engine.soldier of the unit that drawShowTower presents.
	 */
	static int showIndex;
	/**
	 * Best score per rank index, sized by initRankData; getOpenRank treats 0 as not cleared.
	 */
	static int[] highScore;
	/**
	 * Its use is not shown in this class.
	 */
	public static boolean noEnoughMoney=false;
	/**
	 * True marks a rank as open: lockAllRank leaves only startRank true, and openRank and
	 * openBossRank only ever set entries to true.
	 */
	static boolean[] rankLock;//锁
	/** is get deck */
	static boolean[] clearDeck;//是否清理卡牌
	/** enemy route data */
	static short[][][] path;// 怪物的行走路径
	/** record enemy data */
	static short[][] moveData;
	/** record enemy data */
	static short[][][] moveShandowData;
	/** 塔列表 */
	static Tower[] tower;
	/**使用卡片动画计数*/
	static int useTowerIndex;

	// 屏幕是否滑动
	static boolean isMoveScreen;//是否可以移动屏幕
	/**
	 * Reset by initTitbits; not advanced in this class.
	 */
	static int titbitsDegrees;
	/*******************************************************************************************************
	 * 一闪一闪的粒子
	 ******************************************************************************************************/
	static int[] titbitsX;
	/**
	 * Per-particle velocity from -5 to 5; initTitbit rerolls it until at least one axis is
	 * nonzero.
	 */
	static int[] titbitsSpeedX;
	static int[] titbitsSpeedY;
	static int[] titbitsY;
	/**
	 * System event to chain after the current menu effect; 0 means the chain ends and the pause is
	 * relieved.
	 */
	private static byte menuEvent;

	/**
	 * Frames since the current menu effect started; drawing begins after frame 5 and leaving
	 * begins after frame 30.
	 */
	private static int menuIndex;
	/**
	 * menuSkew runs from -10 to 0 while entering and from 0 to 10 while leaving.
	 */
	private static int menuSkewMax=10;
	private static int menuSpeed;
	private static int menuSkew;
	/**
	 * Single sprite at the first point of path 0; created by initStartSprite and started by
	 * startBeginRun.
	 */
	static Sprite start;
	/**
	 * Number of shop items: sizes shopNum and teachShopNum and the shop drag window.
	 */
	final static byte SHOP_MAX=6;
	/** 敌人列表 */
	static EnemyTD[] enemy;
	/** 是否绘制遮罩 */
	static boolean isDrawMask;
	/** 遮罩等级 */
	/** 遮罩颜色 */
	static int maskColor,maskLevel;
	/**
	 * Its use is not shown in this class.
	 */
	static short UsedGerId;
	// 关卡是否结束
	static boolean rankEnd;//关卡结束
	/**
	 * Reset to 0 by checkCreated when the creation step ends.
	 */
	static int gestureIndex;
	/**
	 * Index into enemy or deck, depending on focusType; -1 after clearFocus or a toggle-off.
	 */
	static short focus;// 滚动到指定地图
	static byte focusType;// 滚动到指定地图

	/**
	 * checkCreated compares it with the name of the tower standing at createPos.
	 */
	static String towerName;
	/**
	 * Set by initLastWave so that drawMenuEffect calls finish() when the banner chain ends.
	 */
	private static boolean finishEvent=false;

	/**
	 * -1 means idle; otherwise drawTouchMe uses it as a frame counter from 0 to 40.
	 */
	static int tmIndex=-1;
	/**
	 * Reset by init; its use is not shown in this class.
	 */
	static boolean isDrawLabel;
	/**
	 * Cell of the tower-icon grid that sits on the selected floor tile; getPutTowerIndex leaves it
	 * empty.
	 */
	static int slcFloorIndex;
	static int slcFloorX;// 选中地块的绝对X
	static int slcFloorY;// 选中地块的绝对Y
	/** 商店道具数量 */
	static int[] shopNum;
	/**
	 * Ranks unlocked by addAward through openRank; only filled in risk mode.
	 */
	static short[] unlocked_rank;
	/**
	 * Map position that drawItemFilled blinks at for filledIndex frames.
	 */
	static short filledX;
	static short filledY;
	static int filledIndex;
	/**
	 * Frames left of the blinking marker that drawNotPut shows on a rejected tile.
	 */
	static int notPutIndex;
	/**
	 * Index into the six-track table of playRankMusic; negative means no music.
	 */
	static byte rankMusic;// 关卡音乐
	/**
	 * Index into addX and addY for the pay-point slides; 3 is the centred frame.
	 */
	static byte payIndex;
	/**
	 * Frame of the fail-screen drop animation, from 0 up to 8.
	 */
	static byte failPassIndex=0;
	// 下部分的最高值.
	static int shopIndexDownMax=5;
	// 商店伸展到最大程度.
	static int shopIndexStretchMax=10;
	/**
	 * SHOP_SHOWMENU lasts until shopIndex passes this value.
	 */
	static int shopIndexMenuMax=8;
	// 商店开始其他变化.
	static int shopIndexOtherMax=3;
	/**
	 * Set false by initShop; its other uses are not shown in this class.
	 */
	static boolean isShopState=true;
	/**
	 * Slide step of the teaching window, 0 (off screen) to twIndexMax (in place).
	 */
	static int twIndex;// 对话框大小序号
	/**
	 * Item descriptions indexed by shop slot; index 6 is used by the pay-point screen.
	 * drawShopInfo splits each on '|' into separate lines.
	 */
	static String[] shopInfo={
		"可以将你的炮塔升级成黄金塔！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"立刻增加1000蛋糕，造塔升级全靠它！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"放在地上会随机变成各种炮塔哦！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"对地图上的所有怪物造成巨大的伤害！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"将任意水果升到第三级！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"恢复果树的血量，这可是3星过关的保证！一次购买即可获得10|张，另外赠送其他卡片各1张。",
		"精彩的游戏还将继续，现在开通关卡即赠5张黄金卡，另外|赠送其他卡片各1张，不容错过哦！"
	};
	/**
	 * Frames held at the centre by the pay-point slides (30 before moving on); stpe is the slide
	 * stage from 0 to 3.
	 */
	static byte stopTime=0;
	static byte stpe=0;
	/**
	 * The skew fields drive the reminder popups: skewRatio goes from -skewMax to 0 in steps of
	 * skewSpeed, holds for skewWait frames, then climbs to skewMax.
	 */
	private static int skewWait;
	private static int skewSpeed;
	private static int skewRatio;
	private static int skewMax;
	/**
	 * Index into the pulse scale table of drawImageToUp.
	 */
	static byte scaleTime=0;
	/**
	 * Anchor points of the teaching window, chosen by teachPlace; place 2 slides in from the
	 * right, the others from the left.
	 */
	static short[][] teachPos=new short[][]{{120,160},{0,160},{360,160}};
	/**
	 * Typo kept from the code's own spelling of "true"; runTeachRule slides the window in while
	 * this is true and out, then frees it, once closeTeach clears it.
	 */
	static boolean teachRule;// ture为开，false为关
	/**教学进行时间*/
	static int teachTime;// 教程设计的时间参数.
	/**
	 * Step inside the current teaching id; button handlers and drawTeachShop advance it.
	 */
	static int teachIndex;// 训练详细序号
	/**
	 * Index into teachPos for the window position.
	 */
	static int teachPlace;
	/**目前教程进度*/
	static int teachId;
	/** 教学中的商店道具数量 */
	static int[] teachShopNum;// 购买技能的次数
	// 商店界面的状态.
	static int shopState;
	/**
	 * twIndex and tcIndex both count up to 5, so window slide and fade each take five frames.
	 */
	static int twIndexMax=5;// 对话框大小序号最大值
	static int tcIndexMax=5;// 对话框渐变序号最大值
	/**教学提示计时索引*/
	static int tcIndex;// 对话框渐变序号
	/**
	 * Soldier index whose four bullet images initBulletRes always loads; USETOWER_MODE is a sprite
	 * mode that initSpriteRes always loads.
	 */
	static byte USETOWER_TYPE=0x21;
	static byte USETOWER_MODE=0x0b;
	/**敌人可以移动的标记*/
	static boolean obtainEnemyMove=false;
	/**
	 * Count of selectable tower types; init only builds the rank buttons when it is above 0.
	 */
	static int soldierTypeNum=-1;// 可选卡的种类数
	/**
	 * Its use is not shown in this class.
	 */
	static int generalNum=-1;
	/**
	 * Selectable soldier ids followed by a closing -1, so the real count is length - 1.
	 */
	static short[] soldierType=new short[]{-1};// 可选卡的soldierID
	/**
	 * Each tower icon cell is 40 pixels, three cells per row.
	 */
	static byte towerIconOff=40;// 塔图标像素
	static byte towerIconColMax=3;// 塔图标每排个数
	/**
	 * Queue of group records {group id, count, path id}; createEnemy consumes and empties it.
	 */
	private static Vector<byte[]> vEnemyData=new Vector<byte[]>();
	/**
	 * Its use is not shown in this class.
	 */
	static byte show_noEnoughMoney=0;
	/** 胜利的UI */
	static float winScale;
	/**
	 * Horizontal growth of the shop's second panel, clamped 0.1 to 1.1; drawMidButton also uses it
	 * for the shop buttons.
	 */
	private static float shopOtherScale;
	/** 通关的index */
	static int winIndex;
	/**
	 * Maximum camera step per frame in moveSrceen, in pixels.
	 */
	static byte SCEEN_MOVE=32;
	// 商店活动的序号.
	static int shopIndex;
	// 选中索引.
	static int shopFocus;
	/**
	 * {x, y, w, h} of the tower-icon grid built by getPutTowerArea.
	 */
	static int[] putTowerArea;// 塔选择图标的区域
	/**
	 * Half the screen size, so posX and posY end up at the screen centre.
	 */
	static int adjustX=Map.screenWidth/2;
	static int adjustY=Map.screenHeight/2;

	/**
	 * Growth of the tower-icon grid, 0.1 rising by 0.2 per frame to 1.
	 */
	private static float iconScale;
	//不可拖动区域
	private static short[][] notPutPoint={
		{20,300},
		{60,300},
		{100,300},
		{460,300},
		{420,300},
		{380,300},
		{140,300},
		{180,300},
		{220,300},
		{260,300},
		{300,300},
		{340,300},
	};
	/**
	 * Soldier id per icon cell, or -1 for an empty cell.
	 */
	static short[] putTowerIndex;// 选择区域中各格对应的soldierID
	/**选中单位的索引*/
	static byte selectUnitIndex=-1;
	/**
	 * When non-null, {x, y} of the only tower selectTower will accept.
	 */
	static short[] appoint=null;// 移动任务到指定单元
	/** Boss或强敌来临 */
	static boolean bossOrStrongComing=false;//boss 和强敌来临
	/** 起点动画运行中 */
	static boolean runStart=false;
	/**
	 * -1 means the wave counter is drawn plainly; 0 to changeRankMax is the grow or shrink step.
	 */
	public static int changeRankIndex=-1;
	public static  int changeRankMax=10;

	/**
	 * Frames left before the challenge timer takes one home HP point; reset to 24.
	 */
	static int timeIndex=24;// 计时器
	/**
	 * Its use is not shown in this class.
	 */
	static short[] dialoguePos=new short[2];
	static short[] gesturePos=new short[4];
	/**
	 * Map position checkCreated looks at for the newly created tower.
	 */
	static short[] createPos=new short[2];
	/**
	 * Thresholds for checkRes: money, energy, home HP.
	 */
	static short[] res=new short[3];
	/** bullet 数据 */
	public static ArrayList<Bullet> bullet = new ArrayList<Bullet>();

	/**
	 * Frame inside the current homeMottion row.
	 */
	private int homeIndex;
	/**
	 * Cycles 0 to 3 to pick the bob offsets in drawWinPassUI.
	 */
	byte winUiIndex=0;
	/**
	 * Rotation of the win sunburst, decreasing 2 degrees per frame.
	 */
	int winDegrees=0;
	// 动画每帧的位移
	int[] addX={240,120,60,0,-60,-120,-240,-480};
	/**
	 * addX and addY give the pay-point slide offset per payIndex; index 3 is 0, the centred frame,
	 * and negative values lie on the far side.
	 */
	int[] addY={130,80,40,0,-40,-80,-160,-320};
	/**
	 * The two home halos rotate in opposite directions, 3 degrees per frame each.
	 */
	int homeDegrees=0;
	int homeDegreesReverse=180;
	/**
	 * One row per home state 0 to 4, chosen by curHomeHp in drawHome; each row plays frames
	 * 0,1,2,1 as a loop.
	 */
	private int[][] homeMottion={
		{0,1,2,1},
		{0,1,2,1},
		{0,1,2,1},
		{0,1,2,1},
		{0,1,2,1},
	};

	/**
	 * Besides storing the engine, resets every shop item count and teaching count to zero through
	 * initShopNum.
	 */
	public Rank(Engine engine){
		Rank.engine = engine;
		initShopNum();
	}

	static void initRankData(int startRank,short[] rankLen){
		// Rank array length is startRank plus every season length: startRank 0 with rankLen {10,
		// 10, 5} gives 25 slots, and only slot startRank starts open.
		int len = startRank;
		for (int i = 0; i < rankLen.length; i++)
			len += rankLen[i];
		highScore = new int[len];
		rankLock = new boolean[len];
		clearDeck=new boolean[len];
		rankLock[startRank] = true;
	}

	static void openAllRank() {
		// Opens every season and every rank; the counterpart is lockAllRank.
		for (int i = 0; i < Engine.seasonLock.length; i++)
			Engine.seasonLock[i] = true;
		for (int i = 0; i < rankLock.length; i++)
			rankLock[i] = true;
	}

	static void lockAllRank() {
		// Leaves only season 0 and rank Engine.startRank open.
		for (int i = 0; i < Engine.seasonLock.length; i++)
			Engine.seasonLock[i] = i == 0;
		for (int i = 0; i < rankLock.length; i++)
			rankLock[i] = i == Engine.startRank;
	}

	static void free() {
		// Drops per-stage arrays so the next stage rebuilds them, and replaces the bullet list and
		// the effect vector with fresh, empty ones.
		enemyID = null;
		enemyNames = null;
		image =null ;
		path = null;
		tower = null;
		enemy = null;
		deck =null;
		freeBullet();
		Effect.EffectV=new Vector();
	}


	public static boolean isPause() {
		// True while either pause flag is set or a Message.sendpp request is pending.
		return enemyPause || pause || (Message.sendpp==true);
	}

	public static void setPause() {
		pause = true;
	}

	public static void setSparePause() {
		enemyPause = true;
	}

	public static boolean relieveSparePause() {
		// Refuses while Message.sendpp is set; the return value tells whether the spare pause was
		// cleared.
		boolean ok=false;
		if(Message.sendpp==false)
		{
			enemyPause = false;
			ok=true;
		}
		return ok;
	}

	public static boolean relievePause() {
		// Clears both pause flags, but only when no Message.sendpp request is pending; callers can
		// read the result.
		boolean ok=false;
		if(Message.sendpp==false)
		{
			pause = false;
			enemyPause = false;
			ok=true;
		}
		return ok;
	}
	
	public void run() throws IllegalArgumentException, SecurityException,
	IllegalAccessException, NoSuchFieldException {
		// Scripts advance only while nothing blocks them: no spare pause or pending message, home
		// still alive, no system event overlay, no tower being created and no skill being dragged.
		if (enemyPause==false && Message.sendpp==false&& curHomeHp>0 && GCanvas.isSystemEvent() == false && isCreateing == false && isDraggingSkill == false) Script.runScript();
		moveSrceen();
		runTower();
		runEnemy();
		runEnemySort();
		runDeck();
		Engine.screenShake();

		// The wait checks below run after movement and combat, so they see this frame's results
		// before the next script step.
		checkWaveOver();
		runBullet();
        runTime();
        checkCreated();
        checkReleasedButton();
        checkSelected();
        checkRes();
	}
	
	public void paint(Canvas g,Paint p)
	throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException
	{
		// Stage drawing only happens while the game status is 39; each draw call below passes its
		// own layer value.
		if(GCanvas.gameStatus==39)
		{
			Engine.map.panit(g, p, 0);
			drawTower();
			drawDropItems();
			drawEnemy();
			drawPutTower();
			drawItemFilled();
			drawDeck();
			drawRankUI();
			drawStartAndHome();
			drawGradualMask();
			drawBuy();
			drawNotPut();
			drawBullet();
			drawTimeBar();
			drawTowerSell();
			drawTouchMe(4000);
			drawSystemEvent();
		}
	}

	static void initTowerSell(int x,int y)
	{
		// Starts the 9-frame sell puff at the sold tower's position; drawTowerSell advances it.
		deadIndex=0;
		deadX=x;
		deadY=y;
		
	}
	
	private static int deadIndex=-1;
	private static int deadX;
	private static int deadY;
	
	void drawTowerSell()
	{
		// Frames 0 to 3 show 84-pixel clips 0 to 3 of the strip. Frames 4 to 8 hold clip 3 while
		// the alpha index is (8 - deadIndex) * 4, so frame 4 gives 16 and frame 8 gives 0. Frame 9
		// resets to -1.
		if(deadIndex!=-1)
		{
			int lev=2000;
			int alf=0;
			if(deadIndex>8)
				deadIndex=-1;
			else
			{
				if(deadIndex>3)
					alf=Tools.ALPHA[(8-deadIndex)*20/5];
				int index=Math.min(3, deadIndex);
				Tools.addImage(0, 50, deadX, deadY, index*84, 0, 84, 84, alf, (byte)(4), (byte)0, lev);
				deadIndex++;
			}
			
		}
	}
	
	private static void initMidMenuButton()
	{
		// Buttons 0 to 4 of the pause menu; drawMidButton event 11 draws them in the order 2, 0,
		// 1, 3, 4.
		int[][] sysBnData = {
					{  178,144, 124,45  ,0},
					{  178,193, 124,45  ,0},
					{  178,96, 124,45  ,0},
					{  384,8, 46,46  ,0},
					{  435,8, 46,46  ,0},
		};
		for(int i=0;i<sysBnData.length;i++){
			Engine.sysBn[i].init(i,sysBnData[i][0],sysBnData[i][1],sysBnData[i][2],sysBnData[i][3], 0);
		}
	}
	
	private static void initPassButton()
	{
		// Two buttons shared by the win and the fail screens.
		short[][] sysBnData = {
				{  241,187, 100,37  ,0},
				{  140,187, 100,37  ,0},
		};
		for(int i=0;i<sysBnData.length;i++){
			Engine.sysBn[i].init(i,sysBnData[i][0],sysBnData[i][1],sysBnData[i][2],sysBnData[i][3], 0);
		}
	}


	public static void drawMidButton(int systemEvent, int layer) {
		// Per event the method picks which Engine.sysBn buttons to draw plus background and label
		// image ids. An image array twice as long as buttonIndex carries pressed variants in its
		// second half, and -1 skips the background. For event 11, buttonIndex has 5 entries and
		// bgImg 10, so backgrounds swap when pressed, while strImg has only 5 entries, so labels
		// never swap. Buttons 3 and 4 draw only a label clip, whose x offset of 0 or 46 follows
		// the sound or music setting.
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
			strClip = new byte[][] { null, null, null, new byte[] { 0, Sound.openSound ? 0 : (byte) 46, 46, 44 },
					new byte[] { 44, Sound.openMusic ? 0 : (byte) 46, 46, 44 } };
			break;
		case 19:
			buttonIndex = new byte[] { 0, 1 };
			bgImg = new byte[] { 56, 0, 56, 0 };
			alf = Tools.ALPHA[failIndex * 20 / 10];
			break;
		case 18:
			buttonIndex = new byte[] { 0, 1 };
			bgImg = new byte[] { 1, 0, 1, 0 };
			allScale = winScale;
			break;
		case 23:
			// The shop's side buttons depend on the drag window page: page 0 omits button 5, the
			// page UI.dragWindow[7] - 3 omits button 6, and any other page shows both.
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
		boolean isChangeStr = strImg != null && strImg.length == buttonIndex.length * 2;
		boolean isChangeBg = bgImg != null && bgImg.length == buttonIndex.length * 2;
		for (int i = 0; i < buttonIndex.length; i++) {
			int index = buttonIndex[i];
			boolean isPressed = Engine.sysBn[index].status == 1;
			// A pressed button shrinks to 95 percent of the event's overall scale.
			float scale = (isPressed ? 0.95f : 1.0f) * allScale;
			int bw = Engine.sysBn[index].w, bh = Engine.sysBn[index].h;
			int bx = Engine.sysBn[index].x + bw / 2, by = Engine.sysBn[index].y + bh / 2;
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
		// Only events listed here draw an overlay; the default returns early, so unknown events
		// draw no buttons either.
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
		// Buttons go on layer 8100, above the overlays drawn at 5000 and the shop at 8000.
		drawMidButton(systemEvent, 8100);
	}

	/********************************************************************************************************
	 * 游戏暂停菜单
	 ***********************************************************************************************************/
	static void initMidMenu() {
		// Places the five pause-menu buttons, then shows event 11 with pausing requested.
		initMidMenuButton();
		GCanvas.setSystemEvent((byte) 11, false, true);
	}

	private void drawMidMenu(int lev) {
		// Darkens the whole 480x320 view with a translucent black mask and draws the menu panel 68
		// pixels below the top.
		int sx = Map.setOffX + Map.screenWidth / 2;
		int nearY = Map.setOffY + 68;
		Tools.addMask(Map.setOffX, Map.setOffY, 480, 320, 0x33000000, lev);
		Tools.addImage(4, 15, sx, nearY, (byte) 3, (byte) 0, lev);
	}

	static void initTitbits(int num) {
		// Allocates num particles and starts each one from (240,100).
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
		// Each particle restarts at (240,100) with a random velocity; the loop rerolls until the
		// velocity is not (0,0), so every particle moves.
		titbitsX[i] = 240;
		titbitsY[i] = 100;
		titbitsSpeedX[i] = Tools.nextInt(-5, 5);
		titbitsSpeedY[i] = Tools.nextInt(-5, 5);
		while (titbitsSpeedX[i] == 0 && titbitsSpeedY[i] == 0) {
			titbitsSpeedX[i] = Tools.nextInt(-5, 5);
			titbitsSpeedY[i] = Tools.nextInt(-5, 5);
		}
	}

	static void drawTitbits(int layer) {
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	static void initWinPass() {
		// Sets up the two result buttons, shows event 18, and restarts the popup scale, the star
		// timer and 120 particles.
		initPassButton();
		GCanvas.setSystemEvent((byte) 18, false, true);
		winScale = 0.1f;
		winIndex = 0;
		scoreIndex = 0;
		initTitbits(120);
	}

	private void showWinPass(int layer) {
		// winScale grows by 0.2 per frame: 0.1, 0.3, 0.5, 0.7, 0.9, then 1.1 for one frame, then
		// it is held at 1.0.
		winIndex++;
		Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight, 0x33000000, layer);
		drawWinPassUI(winScale, layer);
		drawResult(Rank.curScore, 12, 9, layer);
		drawTitbits(layer);
		if (winScale < 1.0f)
			winScale += 0.2;
		else
			winScale = 1.0f;
	}

	private void drawWinPassUI(float scale, int lev) {
		// Titles bob by one pixel through a 4-step cycle, with two pieces moving against each
		// other; the sunburst underneath rotates 2 degrees per frame one layer lower.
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
		final int rotate[] = { winDegrees, 240, 160 };
		Tools.addImage(4, 82, 240, 160, 1, scale, scale, (byte) 4, (byte) 0, lev - 1, rotate);
		winDegrees -= 2;
	}

	private void drawResult(int result, int offTime, int stopTime, int layer) {
		// Draws three empty stars, then after 10 frames drops result filled stars one at a time,
		// each taking offTime frames. With offTime 12 and stopTime 9, star 0 starts at scoreIndex
		// 1 with scale 3 and alpha index 16, is at scale 2 and alpha 18 on frame 2, and lands on
		// frame 3 with an effect and a screen shake. It then stays at the default scale.
		int[][] starPos = new int[][] { { 180, 80 }, { 240, 70 }, { 300, 80 } };
		for (int i = 0; i < starPos.length; i++) {
			Tools.addImage(4, 13, starPos[i][0], starPos[i][1], 0, winScale, winScale, (byte) 4,
					(byte) 0, layer + 2, null, null);
		}
		if (winIndex > 10) {
			// 星星逐个落下，每颗占 offTime 帧
			for (int i = 0; i < result && scoreIndex > offTime * i; i++) {
				float scale = 0.0f;
				int alfId = 20;
				float[] skew = null;
				if (scoreIndex >= i * offTime + offTime - stopTime) {
					if (scoreIndex == i * offTime + offTime - stopTime) {
						Effect.addEffect(starPos[i][0], starPos[i][1], 10, 0, layer + 1);
						Engine.shakeTime = 4;
					}
				} else {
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

	/**
	 * Resets both fail-screen counters, sets up the result buttons, plays the fail sound and shows
	 * event 19.
	 */
	static void initFailPass() {
		failIndex = 0;
		failPassIndex = 0;
		initPassButton();
		GCanvas.sound.playMusicFromSoundPool(R.raw.fail);
		GCanvas.setSystemEvent((byte) 19, false, true);
	}

	private void showFailPass(int layer) {
		drawFailPassUI(layer);
	}

	private void drawFailPassUI(int lev) {
		// Image 75 steps through five drop heights, then four more images follow at y 143;
		// failPassIndex stops at 8 so the last image stays, while the alpha index rises 2 per
		// frame up to 20.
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

	static void initLastWave() {
		// The last-wave banner is a paused menu effect with no follow-up event; finishEvent makes
		// the menu effect end the script step when the banner leaves.
		initMenuEffect((byte) 15, (byte) 0, 2, true);
		lastWaveIndex = 0;
		finishEvent = true;
	}

	/** 最后一波提示：menuSkew 小于 0 时从屏幕中央旋转飞向出怪口，大于 0 时逐帧上移 */
	private void drawLastWave(int alf, int layer) {
		// With menuSkew -10 the banner sits at the screen centre (240,160). At -5 it is halfway to
		// the spawn point, scaled by 1.25 and rotated 150 degrees. The resting position is clamped
		// to stay on screen.
		int aimX = Map.getFullTileX(path[0][0][0]);
		int aimY = Map.getFullTileY(path[0][0][1]) - 20;
		int x = Tools.atArea(aimX, 49, 431);
		int y = Tools.atArea(Math.max(aimY - lastWaveIndex * 3, 0), 21, 299);
		float scale = 0.0f;
		int[] degrees = null;
		if (menuSkew < 0) {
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

	static void initShowTower(int towerIndex) {
		// Plays the win sound and shows the new-unit card for soldier towerIndex as paused event
		// 7.
		showIndex = towerIndex;
		initShowTowerButton();
		GCanvas.sound.playMusicFromSoundPool(R.raw.win);
		GCanvas.setSystemEvent((byte) 7, false, true);
	}

	private static void initShowTowerButton() {
		// Single confirm button below the unit card.
		short[] rect = { 187, 260, 106, 44, 0 };
		Engine.sysBn[0].init(0, rect[0], rect[1], rect[2], rect[3], 0);
	}

	private void drawShowTower(int scale, int[] degrees, int layer) {
		// Power, range and speed are each clamped to 1 to 5 pips, 17 pixels apart. The buff label
		// is looked up with column 3 of the soldier's buff row, where 0 selects an empty label.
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
			int value = Tools.atArea(towerValue[i], 1, 5);
			drawTowerValue(value, x - 12, y + 168 + i * 22, 17, layer);
		}
		int buffType = Engine.buffData[Engine.soldier[showIndex].buffId][3];
		String[] buffInfo = { "", "减速", "中毒", "冰冻", "灼烧" };
		Tools.addColorString(buffInfo[buffType], x + 21, 245, (byte) 0, 0xFFff0000, 0xFFffffff, layer, 15);
	}

	private void drawTowerValue(int value, int x, int y, int offX, int layer) {
		// Draws value pips in a row, offX pixels apart.
		for (int i = 0; i < value; i++) {
			Tools.addImage(4, 74, x + i * offX, y, (byte) 0, (byte) 0, layer);
		}
	}

	static void initEnemyRemind() {
		// Plays the warning sound, shows event 16 paused, and starts the skew popup: range 10,
		// hold 30 frames, step 2.
		GCanvas.sound.playMusicFromSoundPool(R.raw.boss_come);
		GCanvas.setSystemEvent((byte) 16, false, true);
		initSkewImg(10, 30, 2);
	}

	private void drawEnemyRemind(int layer) {
		// Alpha index is (10 - |skewRatio|) * 2, opaque only at skew 0. While held there, the
		// flash image shows on 3 of every 5 frames. When the skew reaches its maximum, the pause
		// and the event are cleared.
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		if (skewRatio == 0 && GCanvas.gameTime % 5 < 3) {
			Tools.addImage(4, 43, 240, 160, (byte) 4, (byte) 0, layer);
		}
		drawSkewImg(4, 42, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			GCanvas.clearSystemEvent();
		}
	}

	static void initGoldSoliderHelp() {
		// Starts the helper popup as event 31; drawSkewImg2 then holds it until UI.isContinueSkew
		// is set.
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
		// After the popup leaves, puts a level-2 tower of soldier type 2 at (300,60), selling any
		// tower already on that tile.
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		drawSkewImg2(15, 11, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			createGoldSolider(300, 60, 2, (byte)2, true);
			GCanvas.clearSystemEvent();
		}
	}

	private void drawFruitHelp(int layer) {
		// After the popup leaves, fruitHelp2 places its nine fixed towers.
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		drawSkewImg2(15, 18, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			fruitHelp2();
			GCanvas.clearSystemEvent();
		}
	}

	private void drawLuckGooddess(int layer) {
		// 此处实现女神效果
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		// After the popup leaves, every tower is raised to the top of its group by
		// upgradeAllTower.
		drawSkewImg2(15, 17, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			GCanvas.clearSystemEvent();
			upgradeAllTower();
		}

	}

	private void drawManyRemind(int layer) {
		// Same timing as drawEnemyRemind, with its own pair of images.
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
		// skewRatio starts at -skewM so the popup enters skewed and straightens out.
		skewMax = skewM;
		skewWait = skewW;
		skewSpeed = skewS;
		skewRatio = -skewMax;
	}

	static void drawSkewImg(int imgID, int idx, int x, int y, int alpha,
			byte anchor, int layer) {
		// Three phases per frame: climb toward 0 by skewSpeed, count skewWait down while at 0,
		// then climb to skewMax once the wait is zero. With (10, 30, 2) that is 5 frames in, 30
		// held and 5 frames out.
		float[] skew = { skewRatio, 0.0f, 4.0f };
		Tools.addImage(imgID, idx, x, y, alpha, 0.0f, 0.0f, anchor, (byte) 0,
				layer, null, skew);
		if (skewWait == 0 && skewRatio < skewMax) {
			skewRatio += skewSpeed;
		}
		if (skewRatio == 0 && skewWait > 0) {
			skewWait--;
		}
		if (skewRatio < 0) {
			skewRatio += skewSpeed;
		}

	}

	static void drawSkewImg2(int imgID, int idx, int x, int y, int alpha,
			byte anchor, int layer) {
		// Same as drawSkewImg except the hold at 0 never counts down; it ends only when
		// UI.isContinueSkew is set and skewWait is zeroed.
		float[] skew = { skewRatio, 0.0f, 4.0f };
		Tools.addImage(imgID, idx, x, y, alpha, 0.0f, 0.0f, anchor, (byte) 0,
				layer, null, skew);
		if (skewWait == 0 && skewRatio < skewMax) {
			skewRatio += skewSpeed;
		}
		if (skewRatio == 0 && UI.isContinueSkew) {
			skewWait = 0;
		}
		if (skewRatio < 0) {
			skewRatio += skewSpeed;
		}

	}

	static void initMenuEffect(byte menuSY, byte menuSYNext, int evtSpeed,
			boolean isPause) {
		// Shows menuSY now and remembers menuSYNext for the chain; isPause is handed to the system
		// event.
		GCanvas.setSystemEvent(menuSY, false, isPause);
		menuEvent = menuSYNext;
		menuIndex = 0;
		menuSpeed = evtSpeed;
		menuSkew = -menuSkewMax;
	}

	private void drawMenuEffect(int layer) {
		// Nothing is drawn for the first 6 frames. Then the skew steps toward 0 by menuSpeed, and
		// from frame 31 it climbs to menuSkewMax. With speed 2 it reaches 0 by frame 10 and 10 by
		// about frame 35. The event then clears and either the next event starts or the pause is
		// relieved, with finish() if finishEvent was set.
		int alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
		float[] skew = { menuSkew, 0.0f, 4.0f };

		if (menuIndex > 5) {
			drawSkewMenu(alf, skew, layer);
			if (menuSkew < 0) {
				menuSkew += menuSpeed;
			}
		}
		// The Go sound plays at frame 20 only when this effect chains into event 14.
		if (menuIndex == 20 && menuEvent == 14) {
			GCanvas.sound.playMusicFromSoundPool(R.raw.readygo);
		}
		menuIndex++;
		if (menuIndex > 30) {
			if (menuSkew < menuSkewMax) {
				menuSkew += menuSpeed;
			} else {
				GCanvas.clearSystemEvent();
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
		// Picks the banner for the current event; event 15 ignores the skew and animates itself.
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
		// Rank title, then the Go banner chained as event 14.
		initMenuEffect((byte) 13, (byte) 14, 2, true);
	}

	private void drawShowRank(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 160;

		// Draws season number + 1 and rank number + 1 on either side of a separator image, all
		// skewed together.
		Tools.addNum(Engine.gameSeason + 1, 4, 36, x - 30, y,
				10, 0, alf, 0, 0, (byte) 7, layer,
				null, skew);
		Tools.addImage(4, 37, x, y, alf, 0, 0, (byte) 4, (byte) 0, layer, null, skew);
		Tools.addNum(Engine.getRankIndex() + 1, 4, 36, x + 30,
				y, 10, 0, alf, 0, 0, (byte) 1, layer,
				null, skew);
	}

	static void initShowGo() {
		// Unchained, paused Go banner with its sound.
		initMenuEffect((byte) 14, (byte) 0, 2, true);
		GCanvas.sound.playMusicFromSoundPool(R.raw.readygo);
	}

	private void drawShowGo(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 160;
		// Scale is |menuSkew| / 4: 2.5 at skew -10, falling to 0 at the centre. The rotation of 15
		// degrees per skew unit gives 150 degrees at the start.
		float scaler = Math.abs(menuSkew) * 0.25f;
		int[] rotate = null;

		if (menuSkew < 0) {
			rotate = new int[] { Math.abs(menuSkew * 15), x, y };
		}
		if (menuIndex == 11) {
			Engine.shakeTime = 4;
		}
		Tools.addImage(4, 39, x, y, alf, scaler, scaler,
				(byte) 4, (byte) 0, layer, rotate,
				null);

	}

	static void initClearDeck() {
		// Unlike the other banners this one does not pause the stage.
		initMenuEffect((byte) 17, (byte) 0, 2, false);
		GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
	}

	private void drawClearDeck(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 280;
		// Same grow-in and spin as drawShowGo, but lower on screen at y 280.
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

	static void initTouchMe() {

		// Restarts the pointer only when it is idle (-1) or at its first frame; a running
		// animation keeps going.
		if (tmIndex <= 0) {
			tmIndex = 0;
		}

	}

	// Guide pointer: grows in, wobbles, pauses, then the second frame grows in and wobbles
	static void drawTouchMe(int layer) {
		// Anchored 40 pixels above the last point of path 0 and clamped to 36..444 by 24..296.
		// Frames 0 to 9 grow frame 0 while moving up-left by up to 18 pixels, 10 to 14 wobble by
		// plus or minus 3 degrees, and 15 to 24 draw nothing. Frames 25 to 34 grow frame 1 while
		// moving up-right, 35 to 39 wobble, and frame 40 returns to idle. It is drawn only while
		// Message.PPData[0] is 0.
		if (tmIndex == -1)
			return;
		short[][] p = path[0];
		int imgIndex = 0;
		int ix = Map.getFullTileX(p[p.length - 1][0]);
		int iy = Map.getFullTileY(p[p.length - 1][1]) - 40;
		int r = 0;
		float scaleX = 0;
		float scaleY = 0;
		int[] rotate = null;
		float ratio = 0.01f;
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
		if (Message.PPData[0] == 0) {
			Tools.addGridImage(4, 46, ix, iy, 2, 1,
					imgIndex, r, scaleX, scaleY, (byte) 4, (byte) 0, layer, rotate);
		}
		tmIndex++;
	}

	static void createGoldSolider(int x, int y, int type, byte buffLev,
			boolean ishui) {
		// The empty slot is taken before the tile check. An occupied tile aborts when ishui is
		// false and is sold, with its refund, when ishui is true.
		createTowerIndex = getEmptyTowerIndex();
		int tIndex = getTower(x, y);
		if (tIndex != -1) {
			if (!ishui) {
				return;
			} else {
				sellTower(tIndex);
			}
		}
		Rank.tower[createTowerIndex] = new Tower(createTowerIndex);
		Rank.tower[createTowerIndex].level = buffLev;
		Rank.tower[createTowerIndex].initFromSoldier(Engine.soldier[type]);
		Rank.tower[createTowerIndex].init(Sprite.ST_STOP, x, y);
		// The slot is rebuilt with createTower at the position the first tower's sprite ended up
		// at. Every call then starts the shop teaching at place 0.
		createTower(Rank.tower[createTowerIndex].id, type, Sprite.ST_STOP,
				Rank.tower[createTowerIndex].s.x, Rank.tower[createTowerIndex].s.y);
		Rank.initTeach(T_OPENSHOP, 0);
	}

	static void initShop() {
		// Enemies and scripts stop through the spare pause; the event itself is shown without a
		// full pause.
		setSparePause();
		isShopState = false;
		shopFocus = 0;
		shopIndex = 0;
		shopState = SHOP_DOWN;
		shopOtherScale = 0.0001f;
		GCanvas.setSystemEvent((byte) 23, false, false);
		initShopButton();
	}

	static void initShopButton() {
		// Seven shop buttons: three item cards, two bottom buttons and two side buttons, followed
		// by a drag window over SHOP_MAX items.
		short button[][] = { { 37, 88, 127, 130 },
				{ 177, 88, 127, 130 },
				{ 317, 88, 127, 130 },
				{ 47, 274, 115, 46 },
				{ 326, 274, 115, 46 },
				{ 0, 130, 45, 60 },
				{ 435, 130, 45, 60 } };
		for (int i = 0; i < button.length; i++) {
			Engine.sysBn[i].init(i, button[i][0], button[i][1],
					button[i][2], button[i][3], 0);
		}
		UI.initDragWindow(4, 0, SHOP_MAX, 0, 0, 0, 0, 141,
				157, 80, 2);
	}

	static void initShopNum() {
		// New zeroed arrays each time, so any existing counts are dropped.
		shopNum = new int[SHOP_MAX];
		teachShopNum = new int[SHOP_MAX];
		for (int i = 0; i < shopNum.length; i++) {
			shopNum[i] = 0;
			teachShopNum[i] = 0;
		}
	}

	static boolean useShop() throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
		boolean ishui = false;

		// Out-of-range focus, such as -1 during shop teaching, returns false with no effect.
		if (shopFocus >= 0 && shopFocus < shopNum.length) {
			if (shopNum[shopFocus] < 1) {
				GCanvas.setInfo(new String[] { "数量不足，请先购买再使用" });
				return false;
			}
			GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
			// The shop closes before the item's own check, so a rejected item leaves the shop
			// closed with the count unchanged.
			freeShop();
			switch (shopFocus) {
			case T_GOLDCOIN:
				// With Message.PPData[7] above 0 the gold card only sends message state 7 and is
				// not consumed.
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
			case T_MONEY:
				// Extra money is refused once money reaches 5000.
				if (money < 5000) {
					initBuyMoney();
				} else {
					GCanvas.setInfo(new String[] { "蛋糕充足，快种植水果防守吧！" });
					return false;
				}
				break;
			case T_TOWER:
				if (canUseTower()) {
					initUseTower();
				} else {
					GCanvas.setInfo(new String[] { "没有空余的位置了！" });
					return false;
				}
				break;
			case T_KILL:
				if (killAllEnemy()) {
					Rank.relievePause();
				} else {
					GCanvas.setInfo(new String[] { "僵尸还没有出现，没有目标！" });
					return false;
				}
				break;
			case T_UPGRADE:
				if (canUseUpgradeCard()) {// 使用万能升级卡
					Rank.initUseUpgradeCard();
				} else {
					GCanvas.setInfo(new String[] { "没有任何水果需要升级！" });
					return false;
				}
				break;
			case T_RETURN:
				if (canUseReturnCard()) {// 使用归位卡
					GCanvas.sound.playMusicFromSoundPool(R.raw.update);
					// The restore card sets home HP straight to 10, the same value
					// canUseReturnCard tests.
					curHomeHp = 10;
				} else {
					GCanvas.setInfo(new String[] { "果树满血，无需使用！" });
					return false;
				}
				break;
			default:
				break;
			}
			// The count drops only on paths that break out of the switch; every rejection returns
			// earlier.
			shopNum[shopFocus]--;
			ishui = true;
		}
		return ishui;
	}

	static boolean payShop() {
		// Counts are capped at 99. With Message.PPData[0] above 0 the purchase is accepted without
		// sending anything, otherwise message state shopFocus + 1 is sent. shopNum itself is not
		// changed here.
		boolean accepted = false;
		if (shopFocus >= 0) {
			if (shopNum[shopFocus] >= 99) {
				GCanvas.setInfo(new String[] { "道具数量足够多了哟！亲~" });
			} else if (Message.PPData[0] > 0) {
				accepted = true;
			} else {
				GCanvas.msg.toSendState(shopFocus + 1);
				accepted = true;
			}
		}
		return accepted;
	}

	static void freeShop() {
		// Closes the shop overlay and spare pause. On the rank-select screen (status 98) it
		// rebuilds that screen's drag window: 12 ranks in the season give cells 360 / 12 = 30
		// wide.
		GCanvas.clearSystemEvent();
		relieveSparePause();
		if (GCanvas.gameStatus == 98) {
			UI.initDragWindow(1, Math.max(0, Engine.getRankIndex()), Engine.rankLen[Engine.gameSeason],
					0, 0, 0, 0, 360 / Engine.rankLen[Engine.gameSeason], 320, 10, 2);
		}
	}

	static void setShopSate(byte sate) {
		// Every phase change restarts the phase frame counter.
		shopState = sate;
		shopIndex = 0;
	}

	static void checkShopIndex() {
		// Phase lengths counted in frames: DOWN ends when shopIndex passes 5, STRETCH after 10,
		// SHOWMENU after 8 with a sound, and SHOWOTHER never ends.
		switch (shopState) {
		case SHOP_DOWN:
			if (shopIndex > shopIndexDownMax) {
				setShopSate(SHOP_STRETCH);
			}
			break;
		case SHOP_STRETCH:
			if (shopIndex > shopIndexStretchMax) {
				setShopSate(SHOP_SHOWMENU);
			}
			break;
		case SHOP_SHOWMENU:
			if (shopIndex > shopIndexMenuMax) {
				setShopSate(SHOP_SHOWOTHER);
				GCanvas.sound.playMusicFromSoundPool(R.raw.towermenu);
			}
			break;
		}

	}

	static void drawShop() {
		// Drawn only while the drag window is of type 4 or during shop teaching. Item cards come
		// from UI.drawWindowGroup inside a clip rectangle, and the banner grows with shopIndex / 3
		// up to 1.1, then is held at 1.0 after 4 frames.
		if (UI.dragWindow[8] == 4 || teachId == T_OPENSHOP) {
			int layer = 8000;
			drawShopBg(layer);

			Tools.addClip(29, 69, 421, 156, 8010);
			if (shopState >= SHOP_SHOWOTHER) {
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
		// Full-screen shop drawn without the drag window: background, three cards, items, then
		// phase advance.
		drawShopBg(layer);
		drawShopMenu(layer);
		drawShopOther(layer);

		shopIndex++;
		checkShopIndex();
	}

	public static void drawShop(int index, int x) {
		// Draws one item card of the drag window at horizontal offset x.
		drawShopMenu(index, x);
		drawShopOther(index, x);
	}

	public static void drawShopMenu(int index, int x) {
		// Cards unfold one frame apart: card 2 at shopIndex 3 has step 1 of 3, so its vertical
		// scale is 0.334. The focused card uses image 2, the others image 3.
		int layer = 8010;

		if (shopState >= SHOP_SHOWMENU) {
			int shopIndexMenu = Tools.atArea(shopIndex - index, 0, 3);
			int x2 = x + 100;
			int y2 = 80;
			float s0 = 1.0f;
			if (shopState == SHOP_SHOWMENU) {
				s0 = shopIndexMenu / 3.0f + 0.001f;
			}

			int index2 = index == shopFocus ? 2 : 3;
			Tools.addImage(11, index2, x2, y2, 0, 1.0f, s0,
					(byte) 3, (byte) 0, layer, null);
		}
	}

        public static void drawShopOther(int index, int offX) {
                // Besides drawing one item, this also queues the focused item's description, once
                // per call.
                int layer = 8010;
                if (shopState >= SHOP_SHOWOTHER) {
                        shopOtherScale = Tools
                                        .atArea((shopIndex * 1.0f / shopIndexOtherMax), 0.1f,
                                                        1.1f);
                        float scale = shopOtherScale;
                        if (shopIndex > shopIndexOtherMax + 1) {
                                scale = 1;
                        }

                        int x = offX + 100;
                        int y = 80;
                        Tools.addImage(11, 22 + index, x, y, (byte) 3, (byte) 0, layer);

                        // index must be 0..5, the rows of the strip and the range of shopNum[index].
                        Tools.addGridImage(11, 21, x, y, 1, 6, 0, index, (byte) 3, (byte) 0, layer);

                        int x0 = x, y0 = y + 126;
                        Tools.addImage(11, 5, x0, y0, 0, scale, 1, (byte) 4, (byte) 0,
                                        layer, null);
                        Tools.addNum(shopNum[index], 11, 13, x0 + 21, y0, 10, 0, scale, 1,
                                        (byte) 4, layer, null);
                        // drawShopInfo returns without drawing when shopFocus is out of range.
                        drawShopInfo(shopFocus);
                }
        }

        public static void drawShopBg2(int layer) {// 背景延伸处理
                // 主图
                float scaleX = 1, scaleY = 1;
                if (shopState == SHOP_STRETCH) {
                        final float[] scale = { 1.10f, 1.00f, 0.95f, 1.00f, 1.05f, 1.00f };
                        scaleY = scale[Math.min(shopIndex / 2, scale.length - 1)];
                }
                Tools
                                .addImage(29, 4, /* x */0, /* y */0, 0, scaleX, scaleY,
                                                (byte) 0, (byte) 0, layer, null);

        }

        public static void drawShopBg(int layer) {// 背景延伸处理
                // 主图
                float scaleX = 1, scaleY = 1;
                int Y = 320;
                if (shopState == SHOP_DOWN) {
                        Y = shopIndex * 320 / shopIndexDownMax;//y轴伸展

                }
                int x = 240, y = Y - 320 + 38;
                if (shopState == SHOP_STRETCH) {
                        final float[] scale1 = { 1.10f, 1.00f, 0.95f, 1.00f, 1.05f, 1.00f };
                        scaleY = scale1[Math.min(shopIndex / 2, scale1.length - 1)];
                }
                Tools
                                .addImage(11, 0, /* x */x, /* y */y, 0, scaleX, scaleY,
                                                (byte) 6, (byte) 0, layer, null);
                Tools
                                .addImage(11, 0, /* x */239, /* y */y, 0, scaleX, scaleY,
                                                (byte) 0, (byte) 1, layer, null);
                int off = (int) (181 * scaleY);
                Tools
                                .addImage(11, 1, /* x */x, /* y */y + off, 0, scaleX,
                                                scaleY, (byte) 6, (byte) 0, layer + 30, null);
                Tools.addImage(11, 1, /* x */239, /* y */y + off, 0, scaleX,
                                scaleY, (byte) 0, (byte) 1, layer + 30, null);
                Tools.addImage(11, 19, 0, 0, 0, scaleX, scaleY, (byte) 0,
                                (byte) 0, layer, null);

        }

        private void drawShopMenu(int layer) {
                // Three cards unfold one frame apart at x 100, 240 and 380; the focused card
                // alternates between images 2 and 4 every two frames.
                if (shopState >= SHOP_SHOWMENU) {
                        final int[] startIndex = new int[] { 0, 1, 2 };
                        for (int i = 0; i < startIndex.length; i++) {
                                int index = Tools.atArea((shopIndex - startIndex[i]), 0, 3);
                                int x = 100 + 140 * i;
                                int y = 225;

                                float scaleY;

                                if (shopState == SHOP_SHOWMENU) {
                                        scaleY = (index / 3.0f) + 0.001f;
                                } else {
                                        scaleY = 1;
                                }

                                int img;
                                if (i == shopFocus) {
                                        if (GCanvas.gameTime / 2 % 2 == 0) {
                                                img = 2;
                                        } else {
                                                img = 4;
                                        }
                                } else {
                                        img = 3;
                                }
                                Tools.addImage(11, img, x, y, 0, 1, scaleY, (byte) 5,
                                                (byte) 0, layer, null);
                        }
                }
        }

        private void drawShopOther(int layer) {
                // Items are placed 140 pixels apart from x 100, each with a count badge from
                // shopNum and the same 1.0 hold after four frames.
                if (shopState >= SHOP_SHOWOTHER) {
                        shopOtherScale = Tools
                                        .atArea((shopIndex * 1.0f / shopIndexOtherMax), 0.1f,
                                                        1.1f);
                        float scale = shopOtherScale;
                        if (shopIndex > shopIndexOtherMax + 1) {
                                scale = 1;
                        }

                        // 背景
                        Tools.addImage(11, 12, 240, 0, 0, scale, 1, (byte) 3, (byte) 0,
                                        layer, null);

                        for (int i = 0; i < SHOP_MAX; i++) {
                                int x = 100 + 140 * i;
                                Tools.addImage(11, 6 + i, x, 65, 0, scale, 1, (byte) 3,
                                                (byte) 0, layer, null);

                                // 图标和网格
                                Tools.addImage(11, 14 + i, x, 134, 0, scale, scale, (byte) 4,
                                                (byte) 0, layer, null);

                                int x0 = x;// 图标
                                int y0 = 134 + 66;// 文字
                                Tools.addImage(11, 5, x0, y0, 0, scale, 1, (byte) 4, (byte) 0,
                                                layer, null);
                                Tools.addNum(shopNum[i], 11, 13, x0 + 21, y0, 10, -2, scale, 1,
                                                (byte) 4, layer, null);

                        }

                        drawShopInfo(shopFocus);

                }

        }

        //商店解释
        private static void drawShopInfo(int index) {
                // Ignores an index outside shopInfo, such as focus -1, and draws one line per
                // '|'-separated part, 20 pixels apart from y 230.
                int layer = 8030;
                if (index < 0 || index >= shopInfo.length) {
                        return;
                }
                String[] s = Variable.splitString(shopInfo[index], "|");

                for (int i = 0; i < s.length; i++) {
                        int size = 15;
                        Tools.addString(s[i], 40, 230 + i * 20,
                                        (byte) 0, 0xFF000000, layer, size);
                }
        }

        static void initPayPoint() {
                // Restarts the slide stages and shows the pay point as paused event 26.
                shopIndex = 0;
                shopState = SHOP_DOWN;
                // 声音
                GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);

                GCanvas.setSystemEvent((byte) 26, false, true);
                payIndex = 0;
                stopTime = 0;
                stpe = 0;
        }

        static void initPayPointButton() {

                // Single button for the last pay-point stage; drawPayPoint2 re-creates it every
                // frame of that stage.
                final short[][] sysBnData = { { 160, 210, 142, 67 } };

                for (int i = 0; i < sysBnData.length; i++) {
                        Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
                                        sysBnData[i][2], sysBnData[i][3], 0);
                }
        }

        static void freePayPoint() {
                // Closes the pay-point overlay and relieves the full pause.
                GCanvas.clearSystemEvent();
                relievePause();
        }

        private void drawPayPoint(int layer) {
                // Older pay-point layout: sliding background, one card and the description at
                // index 6.
                drawShopBg(layer);// 背
                drawPayPointInfo(layer);
                shopIndex++;
                // 跳断.
                checkSMSIndex();
        }

        private void drawPayPoint2(int layer) {
                //黑色遮罩
                Tools
                                .addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
                                                Map.screenHeight, 0x96000000, layer);
                //背
                drawShopBg2(layer);
                //向左动画
                if (stpe == 0 || stpe == 2) {
                        drawImageToLeft(Map.setOffX, Map.setOffY, layer, stpe);
                        scaleTime = 0;
                }
                //向右动画
                if (stpe == 1)
                        drawImageToRight(Map.setOffX, Map.setOffY, layer);
                //停止动画
                if (stpe == 3) {
                        initPayPointButton();
                        drawImageToUp(Map.setOffX, Map.setOffY, layer);

                }

                // 跳断.
                shopIndex++;
                checkSMSIndex();
        }

        //图片向左移动，在中间停留
        public void drawImageToLeft(int x, int y, int layer, int imgeIndex) {
                // payIndex runs 0, 1, 2 (offsets 240, 120, 60), holds at 3 for 30 frames, jumps to
                // 4 and runs to 7 (offset -480). Stepping past 7 clamps to 7 and moves to the next
                // stage.
                int x2 = x + 240 + addX[payIndex];
                int y2 = y + 160;
                Tools.addImage(29, imgeIndex, /* x */x2, /* y */y2, (byte) 4, (byte) 0,
                                layer);

                if (payIndex == 0) {
                        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
                }
                if (payIndex != 3)
                        payIndex++;
                if (payIndex == 3) {
                        stopTime++;
                        if (stopTime >= 30) {
                                payIndex = 4;
                        }
                }
                if (payIndex >= 8) {
                        payIndex = 7;
                        stopTime = 0;
                        stpe++;
                }

        }

        //图片向右移动，在中间停留
        public void drawImageToRight(int x, int y, int layer) {
                // Mirror of drawImageToLeft: payIndex counts down from 7 to 3, holds 30 frames,
                // then runs down through 2, 1, 0. Dropping below 0 resets it to 0 and moves to the
                // next stage.
                int x2 = x + 240 + addX[payIndex];
                int y2 = y + 160;
                Tools.addImage(29, 1, /* x */x2, /* y */y2, (byte) 4, (byte) 0,
                                layer);
                if (payIndex == 7) {

                        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
                }
                if (payIndex != 3)
                        payIndex--;
                if (payIndex == 3) {
                        stopTime++;
                        if (stopTime >= 30) {
                                payIndex = 2;
                        }
                }
                if (payIndex < 0) {
                        payIndex = 0;
                        stopTime = 0;
                        stpe++;
                }
        }

        //精灵高处掉下
        public void drawImageToUp(int x, int y, int layer) {
                // y uses addY[7 - payIndex], giving 320, 270, 230, 190 and then 150, where it
                // stays because payIndex stops at 3. The side image tilts by plus or minus 2
                // degrees. The scale index climbs to 4 and then alternates between 3 and 4,
                // pulsing between 1.0 and 1.2.
                final int[] degrees = { -2, 240, 270 };
                degrees[0] = (GCanvas.gameTime / 2 % 2 == 0) ? -2 : 2;
                final float scale[] = { 0.2f, 0.4f, 0.6f, 1.0f, 1.2f };
                int x2 = x + 240;
                int y2 = y + 160 + addY[7 - payIndex]+30;
                if (payIndex == 3) {
                        Tools.addImage(29, 6, x2 + 30,255, 1, /* scale */2.5f, 2.5f,
                                        (byte) 5, (byte) 0, layer, degrees);
                }
                Tools.addImage(29, 3, /* x */x2, /* y */y2, (byte) 4, (byte) 0,
                                layer);
                if (payIndex == 7) {
                        GCanvas.sound.playMusicFromSoundPool(R.raw.showcard);
                }
                if (payIndex == 3) {
                        Tools.addImage(29, 5,
                                        x2, 242, /* scale */
                                        scale[scaleTime], scale[scaleTime], (byte) 4, (byte) 0, layer);
                }
                if (GCanvas.gameTime / 2 % 2 == 0) {
                        scaleTime++;
                        if (scaleTime >= scale.length)
                                scaleTime = (byte) (scale.length - 1 - 1);
                }
                if (payIndex != 3)
                        payIndex--;
        }

        private void drawPayPointBg(int layer) {// 背景延伸处理
                // 主图
                float scaleX = 1, scaleY = 1;
                int Y = 295;
                if (shopState == SHOP_DOWN) {
                        Y = shopIndex * 295 / shopIndexDownMax;//y轴伸展

                }
                int x = 240, y = Y - 295;
                if (shopState == SHOP_STRETCH) {
                        final float[] scale1 = { 1.10f, 1.00f, 0.95f, 1.00f, 1.05f, 1.00f };
                        scaleY = scale1[Math.min(shopIndex / 2, scale1.length - 1)];
                }
                Tools
                                .addImage(11, 0, /* x */x, /* y */y, 0, scaleX, scaleY,
                                                (byte) 6, (byte) 0, layer, null);
                Tools.addImage(11, 0, /* x */x, /* y */y, 0, scaleX, scaleY,
                                (byte) 0, (byte) 1, layer, null);
                int off = (int) (199 * scaleY);
                Tools
                                .addImage(11, 1, /* x */x, /* y */y + off, 0, scaleX,
                                                scaleY, (byte) 6, (byte) 0, layer, null);
                Tools
                                .addImage(11, 1, /* x */x, /* y */y + off, 0, scaleX,
                                                scaleY, (byte) 0, (byte) 1, layer, null);
        }

        private void drawPayPointInfo(int layer) {
                // One card unfolding over three frames, followed by the text at index 6.
                if (shopState >= SHOP_SHOWMENU) {
                        if (shopState >= SHOP_SHOWMENU) {
                                final int[] startIndex = new int[] { 0 };
                                for (int i = 0; i < startIndex.length; i++) {
                                        int index = Tools.atArea((shopIndex - startIndex[i]), 0, 3);
                                        int x = 240;
                                        int y = 228;
                                        float scaleY = 1;

                                        if (shopState == SHOP_SHOWMENU) {
                                                scaleY = (index / 3.0f) + 0.001f;
                                        }
                                        Tools.addImage(11, 18, x, y, 0, 1, scaleY,
                                                        (byte) 5, (byte) 0, layer, null);
                                }
                        }

                        drawShopInfo(6);

                }

        }

        // 检验是否断点事件是否开始
        private void checkSMSIndex() {
                // Same phase lengths as checkShopIndex, except that this method stops at SHOWMENU.
                switch (shopState) {
                case SHOP_DOWN:
                        if (shopIndex > shopIndexDownMax) {
                                setShopSate(SHOP_STRETCH);
                        }
                        break;
                case SHOP_STRETCH:
                        if (shopIndex > shopIndexStretchMax) {
                                setShopSate(SHOP_SHOWMENU);
                        }
                        break;
                default:
                        break;
                }
        }

        public static void initTeach(int id, int place) {
                // Resets all teaching counters, places the buttons for the new id at
                // teachPos[place], and shows paused event 21.
                teachRule = true;
                teachId = id;
                teachPlace = place;
                teachIndex = 0;
                twIndex = 0;
                tcIndex = 0;
                teachTime = 0;

                initTeachButton(teachPos[place]);
                GCanvas.setSystemEvent((byte) 21, false, true);
                // 声音
                GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
        }

        private static void closeTeach() {
                // Only flips the rule; runTeachRule slides the window out and calls freeTeach once
                // both indexes are 0.
                teachRule = false;
        }

        public static void freeTeach() {
                // Also ends the waiting script step.
                GCanvas.clearSystemEvent();
                Rank.finish();
                relievePause();

        }

        private void drawTeach() {
                // Window first, then the button marker, then the slide and fade update for the
                // next frame.
                drawTeachWindow();
                drawTeachButton();

                runTeachRule();

        }

        private void drawTeachWindow() {// 画教程窗口
                int x, y;
                // The window slides in over 5 steps: at twIndex 0 it is 240 pixels off its anchor,
                // at 5 it is in place. Alpha index is tcIndex * 4.
                y = teachPos[teachPlace][1] - 125;
                switch (teachPlace) {
                case 2:
                        x = teachPos[teachPlace][0] + (twIndexMax - twIndex) * 240
                                        / twIndexMax;
                        break;
                default:
                        x = teachPos[teachPlace][0] - (twIndexMax - twIndex) * 240
                                        / twIndexMax;
                        break;

                }
                byte anchor = (teachPlace == 2) ? (byte) 0 : 1;

                int alf = 0;
                int alpha = Tools.ALPHA[tcIndex * 20 / tcIndexMax];
                int scale = 0;// 比例

                int layer = 5000;

                final int[] degrees = null;
                final float[] scales = null;
                switch (teachId) {
                case T_BUILDTOWER:
                        Tools.addImage(15, 10, x, y, alf, /* scale */scale, scale,
                                        (byte) 3, anchor, layer, degrees, scales);

                        // Text image per build-tower step; only steps 0 to 4 have an entry. Step 2
                        // moves on to 3 by itself after 20 frames.
                        int[] tcImg = { 0, 0, 1, 2, 2 };

                        Tools.addImage(15, tcImg[teachIndex], x + 18, y + 17, alpha,
                                        /* scale */scale, scale, (byte) 3, (byte) 0, layer, degrees,
                                        scales);

                        switch (teachIndex) {
                        case 2:
                                if (teachTime > 20) {
                                        teachIndex = 3;// 关闭窗口
                                        tcIndex = 0;
                                }
                                break;
                        }

                        break;
                default:
                        Tools.addImage(15, 10, x, y, alf, /* scale */scale, scale,
                                        (byte) 3, anchor, layer, degrees, scales);

                        Tools.addImage(15, teachId, x + 18, y + 17, alf, /* scale */
                                        scale, scale, (byte) 3, (byte) 0, layer, degrees, scales);
                        break;
                case T_OPENSHOP:// 画商店上的教程
                        drawTeachShop(x, y, alpha, scale, anchor, layer);
                        break;
                case T_TAKE_CARD:
                        int[] tcImg3 = { 12, 13, 13, 16, 2 };

                        Tools.addImage(15, 10, x, y, alf, /* scale */scale, scale,
                                        (byte) 3, anchor, layer, degrees, scales);

                        Tools.addImage(15, tcImg3[teachIndex], x + 18, y + 22, alf,
                                        /* scale */scale, scale, (byte) 3, (byte) 0, layer, degrees,
                                        scales);
                        break;
                case T_GLOD_CARD:
                        int[] tcImg2 = { 15, 15, 16, 16, 2 };

                        Tools.addImage(15, 10, x, y, alf, /* scale */scale, scale,
                                        (byte) 3, anchor, layer, degrees, scales);

                        Tools.addImage(15, tcImg2[teachIndex], x - 16, y + 22, alf,
                                        /* scale */scale, scale, (byte) 3, (byte) 0, layer, degrees,
                                        scales);
                        break;

                }

        }

        /**
         * Step 0 is the prompt. Step 1 opens the shop and, once it is fully open, moves the window
         * to place 2, reassigns buttons 0 and 1 (button 1 onto the first card) and advances by
         * itself. Step 2 adds a mask that fades in over 10 frames. Steps 3 and 4 show only the
         * shop.
         */
        private void drawTeachShop(int x, int y, int alpha, float scale, byte anchor,
                        int layer) {// 画商店上的教程
                int teachLayer = 8100;
                final int[] degrees = null;
                final float[] scales = null;
                switch (teachIndex) {
                case 0:
                        Tools.addImage(15, 10, x, y, alpha, /* scale */scale, scale,
                                        (byte) 3, anchor, teachLayer, degrees, scales);
                        Tools.addImage(15, teachId, x - 16, y + 17, alpha, /* scale */
                                        scale, scale, (byte) 3, (byte) 0, teachLayer, degrees,
                                        scales);
                        break;
                case 1:
                        drawShop();
                        drawMidButton(23, teachLayer);
                        if (shopState == SHOP_SHOWOTHER && shopIndex > shopIndexOtherMax) {
                                {
                                        twIndex = 0;
                                        tcIndex = 0;

                                        teachPlace = 2;
                                        teachTime = 0;
                                        short[] teachPos = Rank.teachPos[teachPlace];
                                        int[] buttonData = new int[] {
                                                        teachPos[0] + 46,
                                                        teachPos[1] + 252, 44, 32 };
                                        Engine.sysBn[0].init(0, buttonData[0], buttonData[1],
                                                        buttonData[2], buttonData[3], 0);
                                        Engine.sysBn[1].init(1, 37, 68, 127, 130, 0);
                                        teachIndex++;

                                }
                        }
                        break;
                case 2:
                        drawShop();
                        drawMidButton(23, teachLayer);
                        Tools.addMask(0, 0, 480, 320,
                                        Tools.ALPHA[Math.min(10, teachTime)], teachLayer);

                        Tools.addImage(15, 10, x, y, alpha, /* scale */scale, scale,
                                        (byte) 3, anchor, teachLayer, degrees, scales);
                        Tools.addImage(15, 7, x, y + 35, alpha, /* scale */scale, scale,
                                        (byte) 3, (byte) 0, teachLayer, degrees, scales);

                        break;
                case 3:
                        drawShop();
                        drawMidButton(23, teachLayer);
                        break;
                case 4:
                        drawShop();
                        drawMidButton(23, teachLayer);
                        break;
                }

        }

        private void runTeachRule() {// 教程的运行规则
                // Moves twIndex and tcIndex toward their maxima while the rule is on and toward 0
                // while it is off; teachTime counts frames either way.
                if (teachRule) {// 开启教程时的规则
                        twIndex = Tools.nearToNum(twIndex, twIndexMax, 1);
                        tcIndex = Tools.nearToNum(tcIndex, tcIndexMax, 1);
                } else {// 关闭教程时的规则
                        twIndex = Tools.nearToNum(twIndex, 0, 1);
                        tcIndex = Tools.nearToNum(tcIndex, 0, 1);
                        if (twIndex == 0 && tcIndex == 0) {
                                freeTeach();
                        }
                }

                teachTime++;

        }

        private static void initTeachButton(short[] pos) {

                // Touch mode passed to every button set here.
                byte key = 0;// 触摸区感应方式.

                System.out.println("Rank initTeachButton teachId:"+teachId);

                // All system buttons are removed first, so only the buttons set below respond.
                Button.removeSystemButton();
                // 第一个按钮：确定
                int[] buttonData = new int[] { pos[0], pos[1] + 80, 85, 40 };
                // 第二个按钮：关闭
                switch (teachId) {
                // T_TOUCHGIFT gets both buttons. The listed ids set only sysBn[1], and any other id sets
                // only sysBn[0].
                case T_TOUCHGIFT:
                        Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2], buttonData[3], key);
                        Engine.sysBn[1].init(1, 280, 160, 80, 80, 0);
                        break;
                case T_GLOD_CARD:
                        Engine.sysBn[1].init(1, 280, 40,40,40, key);
                        break;
                case T_TAKE_CARD:
                        Engine.sysBn[1].init(1, 0, 0,480,320, key);
                        break;
                case T_REMOVE_OBS:
                        Engine.sysBn[1].init(1, 120, 120,40,40, key);
                        break;
                case T_OPENSHOP:
                        Engine.sysBn[1].init(1, 400, 40, 40, 40, key);
                        break;
                case T_BUILDTOWER:
                        Engine.sysBn[1].init(1, 120, 160, 40, 40, key);
                        break;
                default:
                        Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2], buttonData[3], key);
                }
        }

	/** 绘制教学按钮的提示标记 */
	private void drawTeachButton() {
		// The marker appears only after the window has fully faded in, and it always points at
		// sysBn[1]. Layer 8300 is used over the shop, 5000 or 1000 elsewhere.
		if (Engine.sysBn != null && tcIndex >= tcIndexMax) {
			Button teachButton = Engine.sysBn[1];
			switch (teachId) {
			case T_BUILDTOWER:
				drawSelectMark(teachButton.x + Map.tileWidth / 2, teachButton.y + Map.tileHight / 2, 5000);
				break;
			case T_OPENSHOP:
				switch (teachIndex) {
				case 0:
				case 2:
				case 3:
					drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 8300);
					break;
				case 4:
					if (teachTime > 20) {
						drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 8300);
					}
					break;
				default:
					break;
				}
				break;
			case T_REMOVE_OBS:
				drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 5000);
				break;
			case T_TOUCHGIFT:
				drawSelectMark(teachButton.x + Map.tileWidth, teachButton.y + Map.tileHight, 1000);
				break;
			case T_TAKE_CARD:
				if (teachIndex == 1) {
					drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 5000);
				}
				break;
			case T_GLOD_CARD:
				drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 5000);
				break;
			default:
				break;
			}
		}
	}

	/** 教学按钮松开 */
	public static void teachButtonReleased() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// Dispatches a tap to the current teaching id's handler; other ids are ignored.
		System.out.println("teachId:" + teachId);
		switch (teachId) {
		case T_BUILDTOWER:
			buildTowerButtonReleased();
			break;
		case T_OPENSHOP:
			teachShopButtonReleased();
			break;
		case T_REMOVE_OBS:
			removeObsButtonReleased();
			break;
		case T_TOUCHGIFT:
			touchGiftButtonReleased();
			break;
		case T_TAKE_CARD:
			takeCardButtonReleased();
			break;
		case T_GLOD_CARD:
			glodCardButtonReleased();
			break;
		default:
			break;
		}
	}

	/** 黄金卡教学 */
	private static void glodCardButtonReleased() {
		// Step 1 selects the tower at the button centre and moves the button to (320,40). Step 2
		// uses one gold card on the tower at (300,60) and ends teaching with teachId -1. Every tap
		// also resets the fade and advances the step.
		System.out.println("有了黄金卡 teachIndex:" + teachIndex);
		switch (teachIndex) {
		case 1:
			try {
				selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
				Engine.sysBn[1].init(1, 320, 40, 40, 40, 0);
				selectUnitIndex = -1;
				UI.useSell = false;
				UI.useUpdata = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				System.out.println("使用黄金卡");
				shopNum[0]--;
				UI.useSell = false;
				UI.useUpdata = false;
				useGoldCoinButtonReleased(300, 60);
				GCanvas.clearSystemEvent();
				relievePause();
				teachId = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		tcIndex = 0;
		teachTime = 0;
		teachIndex++;
	}

	/** 收取卡片教学 */
	private static void takeCardButtonReleased() {
		// Step 0 marks every uncollected drop item as collected and moves the button. Step 1 uses
		// shop item 2 through useShop and closes teaching.
		switch (teachIndex) {
		case 0:
			for (int i = dropItems.size() - 1; i >= 0; i--) {
				DropItems item = (DropItems) dropItems.elementAt(i);
				if (!item.isSpoint) {
					item.isSpoint = true;
					item.buyMoneyIndex = 0;
					System.out.println("收取怪丢下的卡片");
				}
			}
			Engine.sysBn[1].init(1, 200, 280, 40, 40, 0);
			isSelectedFloor = false;
			break;
		case 1:
			try {
				System.out.println("使用变身卡");
				shopFocus = 2;
				useShop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeTeach();
			break;
		default:
			break;
		}
		tcIndex = 0;
		teachTime = 0;
		teachIndex++;
		System.out.println("takeCardButtonReleased teachIndex = " + teachIndex);
	}

	/** 清除障碍教学 */
	private static void removeObsButtonReleased() {
		// The first tap focuses the target under the button and closes teaching; later taps only
		// advance the step.
		switch (teachIndex) {
		case 0:
			selectFocus(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
			closeTeach();
			break;
		default:
			tcIndex = 0;
			teachTime = 0;
			teachIndex++;
			System.out.println("teachIndex = " + teachIndex);
			break;
		}
	}

	/** 建塔教学 */
	private static void buildTowerButtonReleased() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// Step 0 selects the floor at the button and moves the button 40 pixels left. Step 1
		// builds there and moves it back right, then falls through so teachIndex becomes 2. Step 2
		// sets 3 and increments to 4. Step 4 upgrades the selected tower and closes teaching.
		switch (teachIndex) {
		case 0:
			selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
			Engine.sysBn[1].init(1, Engine.sysBn[1].x - 40, Engine.sysBn[1].y, 40, 40, 0);
			teachIndex++;
			break;
		case 1:
			createAndPutNewTower(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
			Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y, 40, 40, 0);
			// 继续执行 default 的计数重置
		default:
			tcIndex = 0;
			teachTime = 0;
			teachIndex++;
			System.out.println("teachIndex = " + teachIndex);
			break;
		case 2:
			teachIndex = 3;
			selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
			Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y, 40, 40, 0);
			teachIndex++;
			break;
		case 3:
			selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
			Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y, 40, 40, 0);
			teachIndex++;
			break;
		case 4:
			UI.updateTower(selectUnitIndex);
			closeTeach();
			break;
		}
	}

	/** 商店教学 */
	private static void teachShopButtonReleased() {
		// Step 1 has no case because drawTeachShop advances it once the shop is open.
		System.out.println("Rank teachShopButtonReleased teachIndex:" + teachIndex);
		switch (teachIndex) {
		case 0:
			Button.removeSystemButton();
			GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
			setPause();
			// Opens the shop visuals without initShop: focus -1 hides the description, and only
			// buttons 3 and 4 are placed.
			shopIndex = 0;
			shopFocus = -1;
			shopState = SHOP_DOWN;
			shopOtherScale = 0.0001f;
			short[][] sysBnData = new short[][] {
				{47, 274, 115, 46, 0}, {326, 274, 115, 46, 0}
			};
			for (int i = 0; i < sysBnData.length; i++) {
				Engine.sysBn[i + 3].init(i + 3, sysBnData[i][0], sysBnData[i][1], sysBnData[i][2], sysBnData[i][3], 0);
			}
			UI.initDragWindow(4, 0, 6, 0, 0, 0, 0, 141, 157, 80, 2);
			break;
		case 2:
			GCanvas.sound.playMusicFromSoundPool(R.raw.button);
			shopFocus = 0;
			Engine.sysBn[1].init(1, 326, 274, 115, 46, 0);
			break;
		case 3:
			GCanvas.sound.playMusicFromSoundPool(R.raw.button);
			Engine.sysBn[1].init(1, 47, 274, 115, 46, 0);
			// The tutorial grants one gold card. On rank 1 every teaching count rises too, which
			// reveals the shop slots in drawRankUI; the check at 98 or below keeps them at most
			// 99.
			shopNum[0]++;
			if (Engine.gameRank == 1 && teachShopNum[0] <= 98) {
				for (int i = 0; i < teachShopNum.length; i++) {
					teachShopNum[i]++;
				}
			}
			break;
		case 4:
			GCanvas.clearSystemEvent();
			GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
			teachTime = 0;
			useTowerIndex = 0;
			// initTeach resets teachIndex to 0 and the increment below makes it 1, so gold-card
			// teaching starts at its step 1.
			initTeach(T_GLOD_CARD, 0);
			System.out.println("转向T_GLOD_CARD");
			break;
		default:
			break;
		}
		teachIndex++;
	}

	/** 点击礼物教学 */
	private static void touchGiftButtonReleased() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// Same flow as removeObsButtonReleased: the first tap focuses the target and closes
		// teaching.
		switch (teachIndex) {
		case 0:
			selectFocus(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
			closeTeach();
			break;
		default:
			tcIndex = 0;
			teachTime = 0;
			teachIndex++;
			System.out.println("teachIndex = " + teachIndex);
			break;
		}
	}

	/** 绘制选中提示标记 */
	public static void drawSelectMark(int x, int y, int lay) {
		// The sprite frame cycles through four 50-pixel clips every 12 ticks and is drawn twice,
		// mirrored. The pointer slides diagonally by |gameTime % 40 - 20|, from 0 to 20 pixels and
		// back.
		Tools.addImage(15, 47, x, y, GMIDlet.gameIndex % 12 / 3 * 50, 0, 50, 100, (byte) 7, (byte) 0, lay);
		Tools.addImage(15, 47, x, y, GMIDlet.gameIndex % 12 / 3 * 50, 0, 50, 100, (byte) 1, (byte) 1, lay);
		int offXY = Math.abs(GCanvas.gameTime % 40 - 20);
		Tools.addImage(15, 46, x + offXY, y - 17 + offXY, (byte) 0, (byte) 0, lay);
	}

	/** 初始化使用炮塔 */
	static void initUseTower() {
		// A full-screen button 0 catches the tap that picks the tile.
		useTowerIndex = 0;
		GCanvas.setSystemEvent((byte) 25, false, true);
		initUseTowerButton();
	}
	
	static boolean canUseTower() {
		// Scans the 480x320 view in tile steps, snapping each point to a tile centre, and stops at
		// the first tile that can take a shop tower.
		for (int x = 0; x < 480; x += Map.tileWidth) {
			for (int y = 0; y < 320; y += Map.tileHight) {
				int sx = Map.getFullTileX(x);
				int sy = Map.getFullTileY(y);
				if (canPutTowerOfShop(sx, sy)) {
					return true;
				}
			}
		}
		return false;
	}

	static void initUseTowerButton() {
		Engine.sysBn[0].init(0, 0, 0, 480, 320, 0);
	}

	/** 在点击的地块放置随机炮塔 */
	static void useTowerButtonReleased(int x, int y) {
		// A tap on an unusable tile changes nothing and leaves the prompt open. The random type
		// nextInt(0, 51) / 4 * 4 is rounded down to a multiple of 4, so a roll of 23 gives soldier
		// 20.
		int sx = Map.getFullTileX(x);
		int sy = Map.getFullTileY(y);
		if (canPutTowerOfShop(sx, sy)) {
			GCanvas.sound.playMusicFromSoundPool(R.raw.update);
			createTowerIndex = getEmptyTowerIndex();
			tower[createTowerIndex] = new Tower(createTowerIndex);
			int type = Tools.nextInt(0, 51) / 4 * 4;
			tower[createTowerIndex].initFromSoldier(Engine.soldier[type]);
			tower[createTowerIndex].init(Sprite.ST_STOP, sx, sy);
			GCanvas.clearSystemEvent();
			relievePause();
		}
	}

	private void drawUseTower(int layer) {
		// For 20 frames a popup grows over 5 frames. After that every valid tile blinks between
		// two 40-pixel clips every 3 frames while scaling from 0.01 to 1.01.
		if (useTowerIndex < 20) {
			int index = Math.min(useTowerIndex, 5);
			int alf = Tools.ALPHA[index * 20 / 5];
			float scale = index / 5f;
			Tools.addImage(4, 71, 240, 160, alf, scale, scale, (byte) 4, (byte) 0, layer, null);
		} else {
			int index = Math.min(useTowerIndex - 20, 5);
			float scale = index / 5f + 0.01f;
			for (int x = 0; x < 480; x += Map.tileWidth) {
				for (int y = 0; y < 320; y += Map.tileHight) {
					int sx = Map.getFullTileX(x);
					int sy = Map.getFullTileY(y);
					if (canPutTowerOfShop(sx, sy)) {
						Tools.addImage(0, 8, sx, sy, GCanvas.gameTime / 3 % 2 == 0 ? 0 : 40, 0, 40, 40, scale, scale, (byte) 4, (byte) 0, 999);
					}
				}
			}
		}
		useTowerIndex++;
	}
	
	/** 购买金币 */
    static void initBuyMoney() {
        // Starts the 10-coin animation as paused event 8.
        buyMoneyIndex = 0;
        GCanvas.setSystemEvent((byte) 8, false, true);
    }
    
    static void drawBuyMoney(int layer) {
        // Coin i runs 4 frames behind coin i - 1 and takes 10 frames from (240,160) to (40,280);
        // at step 5 it is at (140,220). Each arriving coin adds 100, so one purchase gives 1000.
        // The event ends once the last coin is past step 10, at frame 47.
        int tMax = 10;
        int toX = 40, toY = 280;
        // Each coin travels from (240,160) at index 0 to (40,280) at index 10.
        int dx = 240 - toX, dy = 160 - toY;
        for (int i = 0; i < tMax; i++) {
            int index = buyMoneyIndex - i * 4;
            if (i == tMax - 1 && index > tMax) {
                freeBuyMoney();
                return;
            }
            if (index <= tMax && index >= 0) {
                if (index == tMax) {
                	GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
                    money += 100;
                }
                int x = toX + (tMax - index) * dx / tMax;
                int y = toY + (tMax - index) * dy / tMax;
                int alf = Tools.ALPHA[(tMax - index) * 20 / tMax];
                drawGetMoney(100, x, y, alf, layer);
            }
        }
        buyMoneyIndex++;
    }
    
    static void drawGetMoney(int money, int x, int y, int alf, int lev) {
		// Coin icon with its value drawn beside it, 9 pixels right and 7 down.
		Tools.addImage(0, 51, x, y, alf, (byte)3, (byte)0, lev);
		Tools.addNum(money, 0, 2, x + 9, y + 7, 10, -1, alf, (byte)3, lev);
	}

    static void freeBuyMoney() {
        GCanvas.clearSystemEvent();
        relievePause();
    }

    /** 能否使用地皮强化卡 */
    static boolean canUseUpgradeCard() {
        // True when some tower is at level 0 or 1, the levels the upgrade card accepts.
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] != null && tower[i].s.level <= 1) {
                return true;
            }
        }
        return false;
    }
    
    static void initUseUpgradeCard() {
        // Same prompt flow as initUseTower, shown as event 28.
        useTowerIndex = 0;
        GCanvas.setSystemEvent((byte) 28, false, true);

        initUseTowerButton();
    }
    
    private void drawUseUpgradeCard(int layer) {
        // Same timing as drawUseTower, but it highlights towers of level 1 or below instead of
        // free tiles.
        if (useTowerIndex < 20) {
            int index = Math.min(useTowerIndex, 5);
            int alf = Tools.ALPHA[index * 20 / 5];
            float scale = index / 5f;
            Tools.addImage(4, 71, 240, 160, alf, scale, scale, (byte) 4, (byte) 0, layer, null);
        } else {
            int index = Math.min(useTowerIndex - 20, 5);
            float scale = index / 5f + 0.01f;
            for (int t = 0; t < tower.length; t++) {
                if (tower[t] != null && tower[t].s.level <= 1) {
                	Tools.addImage(0, 8, tower[t].s.x, tower[t].s.y, GCanvas.gameTime / 3 % 2 == 0 ? 0 : 40, 0, 40, 40, scale, scale, (byte) 4, (byte)0, 1500);
                }
            }
        }
        useTowerIndex++;
    }
    
    /** 能否使用黄金卡 */
    static boolean canUseGoldCoin() {
        // True when some tower is at level 2, the only level the gold card accepts.
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] != null && tower[i].s.level == 2) {
            	System.out.println("tower[i].s.level:" + tower[i].s.level);
                return true;
            }
        }
        return false;
    }

    static void initUseGoldCoin() {
        // Same prompt flow as initUseTower, shown as event 27.
        useTowerIndex = 0;
        GCanvas.setSystemEvent((byte) 27, false, true);

        initUseTowerButton();
    }
    
    private void drawUseGoldCoin(int layer) {
        // Same timing as drawUseTower, highlighting level-2 towers.
        if (useTowerIndex < 20) {
            int index = Math.min(useTowerIndex, 5);
            int alf = Tools.ALPHA[index * 20 / 5];
            float scale = index / 5f;
            Tools.addImage(4, 71, 240, 160, alf, scale, scale, (byte) 4, (byte) 0, layer, null);
        } else {
            int index = Math.min(useTowerIndex - 20, 5);
            float scale = index / 5f + 0.01f;
            for (int t = 0; t < tower.length; t++) {
                if (tower[t] != null && tower[t].s.level == 2) {
                	Tools.addImage(0, 8, tower[t].s.x, tower[t].s.y, GCanvas.gameTime / 3 % 2 == 0 ? 0 : 40, 0, 40, 40, scale, scale, (byte) 4, (byte)0, 1500);
                }
            }
        }
        useTowerIndex++;
    }

	/** 使用黄金卡把点击的三级塔升到第四级 */
	static void useGoldCoinButtonReleased(int x, int y) {
		// A tap elsewhere changes nothing. During gold-card step 2 it also sets obtainEnemyMove.
		// The matching level-2 tower is rebuilt in its own slot from its upgrade soldier id.
		int sx = Map.getFullTileX(x);
		int sy = Map.getFullTileY(y);
		if (teachId == T_GLOD_CARD && teachIndex == 2) {
			obtainEnemyMove = true;
		}
		for (int t = 0; t < tower.length; t++) {
			if (tower[t] != null && tower[t].s.level == 2) {
				if(tower[t].s.x == sx && tower[t].s.y == sy){
					GCanvas.sound.playMusicFromSoundPool(R.raw.goldtower);
					createTower(tower[t].id, tower[t].upgrade, Sprite.ST_STOP, tower[t].s.x, tower[t].s.y);
					System.out.println("升到第四级");
					Effect.addEffect(tower[t].s.x, tower[t].s.y, 18, 0, 0);
					Effect.addEffect(tower[t].s.x, tower[t].s.y, 27, 0, 2000);
					GCanvas.clearSystemEvent();
					relievePause();
				}
			}
		}
	}

	/** 所有塔升到最高级 */
	static void upgradeAllTower() {
		// Rebuilds each tower not at level 3 as the last soldier of its group of four: upgrade 9
		// becomes 9 / 4 * 4 + 3 = 11.
		for (int t = 0; t < tower.length; t++) {
			if (tower[t] != null) {
				if (tower[t].s.level != 3) {
					createTower(tower[t].id, tower[t].upgrade / 4 * 4 + 3, Sprite.ST_STOP, tower[t].s.x, tower[t].s.y);
					Effect.addEffect(tower[t].s.x, tower[t].s.y, 18, 0, 0);
					Effect.addEffect(tower[t].s.x, tower[t].s.y, 27, 0, 2000);
					UI.useSell = false;
					UI.useUpdata = false;
				}
			}
		}
		GCanvas.sound.playMusicFromSoundPool(R.raw.goldtower);
	}

	/** 让所有植物死亡并回收金钱 */
	static void fruitHelp() {
		// Kills every live deck object, refunding its money, hiding it and dropping its contents.
		if(deck == null){
			return;
		}
		for (int i = 0; i < deck.length; i++) {
			if (!deck[i].isDead()) {
				deck[i].hp = 0;
				deck[i].visible = false;
				money += deck[i].getMoney;
				deck[i].initDeadFlash(true);
				deck[i].setDead();
				deck[i].dropTower();
			}
		}
		
		System.out.println("让植物全死亡");
	}

	/** 在固定位置创建金币怪 */
	static void fruitHelp2() {
		// Nine fixed spots, each {x, y, soldier type}; ishui is false, so an occupied tile is
		// skipped rather than sold.
		int[][] fruitLocas = new int[][]{
			{220, 140, 12}, {260, 140, 12}, {100, 260, 24}, 
			{140, 260, 28}, {180, 260, 24}, {300, 260, 8},
			{340, 260, 36}, {380, 260, 44}, {380, 180, 32},};
		for (int i = 0; i < fruitLocas.length; i++) {
			Rank.createGoldSolider(fruitLocas[i][0], fruitLocas[i][1], fruitLocas[i][2], (byte) 0,
					false);
		}
	}
	
    private void drawBuy() {      
    	
    }
    
    static void killAllEnemy2() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
        // Hits every visible, living enemy for 4000; the array is assumed to hold no null entries.
        if (enemy != null) {
            for (int i = 0; i < enemy.length; i++) {
                if (enemy[i].s.visible && !enemy[i].isDead()) {
                	enemy[i].hurt(4000, -1, -1, -1);
                }
            }
        }
    }

    static boolean killAllEnemy() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
        // Returns false when no enemy is both visible and alive; otherwise it hits them all and
        // returns true.
        if(enemy != null){
            for (int i = 0; i < enemy.length; i++) {
                if (enemy[i].s.visible && !enemy[i].isDead()) {
                    killAllEnemy2();
                    return true;
                }
            }
        }
        return false;
    }
	
	static void setPath(int id, short[] pos) {
		// pos is a flat list of x,y pairs, stored 20 pixels right and 20 up: {0,40, 80,40} becomes
		// (20,20), (100,20). An odd trailing value is dropped.
		Rank.path[id] = new short[pos.length / 2][2];
		for (int i = 0; i < Rank.path[id].length; i++) {
			Rank.path[id][i][0] = (short) (pos[i * 2] + 20);
			Rank.path[id][i][1] = (short) (pos[i * 2 + 1] - 20);
		}
	}
	
	// 无尽模式：随机加入一组或两组怪物
	public static void addEndLessEnemyData() {
		// Either two random groups of num / 2 each or one random group of num, drawn from group
		// ids 0 to length - 2. Even waves use path 0 and odd waves path 1.
		int roll = Tools.nextInt(1);
		int len = enemyID.length - 1;
		int num = getEndLessNum();
		byte[][] team;
		if(roll == 0) {
			team = new byte[][]{{(byte)Tools.nextInt(len), (byte)(num / 2)},
					{(byte)Tools.nextInt(len), (byte)(num / 2)}};
		} else {
			team = new byte[][]{{(byte)Tools.nextInt(len), (byte)num}};
		}
		for(int i = 0; i < team.length; i++) {
			vEnemyData.addElement(new byte[]{team[i][0], team[i][1], (byte)(curWave % 2 == 0 ? 0 : 1)});
		}
	}
	
	public static int getEndLessNum() {
		// Ten enemies plus two for every five waves, capped at 100: wave 12 gives 12 / 5 * 2 + 10
		// = 14.
		return Math.min(100, curWave / 5 * 2 + 10);
	}
	
	public static void addEnemy(int id, int num, int pathID) {
		// Values are stored as bytes.
		vEnemyData.addElement(new byte[]{(byte)id, (byte)num, (byte)pathID});
	}
	
	static void initEnemyWave() {
		// A single group is released alone; with two or more, groups 0 and 1 start together.
		// enemyNum is their total and enemyMin the size of the newest one.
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
	
	static int getEnemyNum(int wave) {
		// Total enemy count of groups 0 to wave inclusive.
		int num = 0;
		for(int i = 0; i <= wave; i++) {
			num += enemyArray[i][EMT_NUM];
		}
		return num;
	}
	
	static void checkRefreshEnemy() {
		// With group counts {5, 4, 6}, waves 0 and 1 start with enemyNum 9 and enemyMin 4. When
		// enemyNum reaches 4, group 2 is released, giving enemyNum 10 and enemyMin 6. Nothing
		// happens after the last group.
		if(enemyArray == null) {
			return;
		}
		if(enemyWave < enemyArray.length - 1 && enemyNum <= enemyMin) {
			enemyWave++;
			enemyNum += enemyArray[enemyWave][EMT_NUM];
			enemyMin = getEnemyMin(enemyWave);
			refreshEnemy(enemyWave);
			System.out.println("enemyWave = "+enemyWave+", num = "+enemyNum+", enemyMin = "+enemyMin);
		}
	}

	
	private void runTower() throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
		// Runs every tower slot; empty slots stay null.
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null) {
				tower[i].run();
			}
		}
	}
	
	private static void initNotPut() {
		// Rejected tiles blink for 9 frames.
		notPutIndex = 9;
	}
	
	private static void removeNotPut() {
		notPutIndex = 0;
	}
	
	public static void drawNotPut() {
		// Visible during 2 of every 3 three-frame spans while the counter runs down.
		if(notPutIndex > 0 && (GCanvas.gameTime / 3)%3 != 0) {
			Tools.addImage(0, 22, slcFloorX, slcFloorY, (byte) 4, (byte) 0, 2000);
		}
		if(notPutIndex > 0) {
			notPutIndex--;
		}
	}
	
	static void initItemFilled(short x, short y) {
		// Same 9-frame blink as drawNotPut, at the given position.
		filledIndex = 9;
		filledX = x;
		filledY = y;
	}
	
	public static void drawItemFilled() {
		if(filledIndex > 0 && (GCanvas.gameTime / 3)%3 != 0) {
			// Layer 7000 puts this blink above the stage, unlike the 2000 of drawNotPut.
			Tools.addImage(0, 22, filledX, filledY, (byte) 4, (byte) 0, 7000);
		}
		if(filledIndex > 0) {
			filledIndex--;
		}
	}
	
	private static void initPutTower() {
		// Cell under the selected tile. For a tile at (200,160) with four types the area is
		// (140,100,120,80), giving (60 / 40) + (60 / 40) * 3 = 4. Cell 4 stays empty, and so does
		// the surplus cell 5.
		putTowerArea = getPutTowerArea();
		slcFloorIndex = (slcFloorX - putTowerArea[0]) / towerIconOff + (slcFloorY - putTowerArea[1]) / towerIconOff * towerIconColMax;
		putTowerIndex = getPutTowerIndex(slcFloorIndex, soldierType, putTowerArea[0], putTowerArea[1]);
		iconScale = 0.1f;
	}
	
	public static int[] getPutTowerArea() {
		// Width is up to three icons, rows round up from the real type count, and the box is
		// centred on the tile and clamped so it keeps 40 pixels clear of the bottom edge.
		final int len = soldierType.length;
		final int w = Math.min(len, towerIconColMax) * towerIconOff;
		final int row = (len - 1) / (towerIconColMax) + 1;
		final int h = row * (towerIconOff);
		final int offH = (row / 2) * towerIconOff + towerIconOff / 2;
		final int x = Tools.atArea(slcFloorX - towerIconColMax * towerIconOff / 2, 0, 480 - w);
		final int y = Tools.atArea(slcFloorY - offH, 0, 320 - h - 40);
		return new int[]{x, y, w, h};
	}
	
	private void drawPutTower() {
		if(isSelectedFloor) {
			// soldierType always ends with -1, so a length of 1 means no selectable type.
			if(soldierType.length <= 1) {
				System.out.println("drawPutTower soldierType error: len = "+soldierType.length);
				return;
			}
			drawPutTowerArea(slcFloorIndex, putTowerIndex, putTowerArea[0], putTowerArea[1], 5000);
		}
	}
	
	private static short[] getPutTowerIndex(int slcIndex, short[] soldierIndex, int x, int y) {
		// Cells fill whole rows: 5 entries give 5 / 3 * 3 + 3 = 6 cells. Soldiers go in order,
		// skipping the selected cell, and leftovers are -1.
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
			// Every empty cell draws the blinking highlight on the selected tile itself, not at
			// its own cell.
			if(putTowerIndex[i] == -1) {
				Tools.addImage(0, 8, slcFloorX, slcFloorY, (GCanvas.gameTime / 3)%2 == 0 ? 0 : 40, 0, 40, 40, iconScale, iconScale, (byte) 4, (byte) 0, 999);
			}
			else {
				// Icons use the greyed row when money is below the creation price.
				drawTowerIcon(money >= Engine.soldier[putTowerIndex[i]].priceCreate, Engine.soldier[putTowerIndex[i]].icon, x + offX, y + offY, iconScale, lev);
			}
		}
		if(iconScale < 1) {
			iconScale += 0.2;
		} else {
			iconScale = 1;
		}
	}
	
	private void drawTowerIcon(boolean fullMoney, int icon, int x, int y, float scale, int layer) {
		// Grid of 15 icons by 2 rows; row 0 is affordable, row 1 unaffordable.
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
		// Draw only; collection and removal happen elsewhere.
		for(int i = 0; i < dropItems.size(); i++) {
			if(dropItems.elementAt(i) != null) {
				((DropItems)dropItems.elementAt(i)).paint();
			}
		}
	}

	private void runEnemy() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// Group release is checked before the null check, and checkRefreshEnemy tolerates an empty
		// schedule.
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
		// The flag only ever changes from true to false here.
		if (showEnemy) {
			if (showEnemyOver()) {
				showEnemy = false;
			}
		}

	}

	/**
	 * True only when every enemy has status ST_MOVE; an empty array also gives true.
	 */
	private boolean showEnemyOver() {
		// Returns at the first enemy not yet moving.
		for (int i = 0; i < enemy.length; i++) {
			if (enemy[i].s.curStatus != Sprite.ST_MOVE) {
				return false;
			}
		}
		return true;
	}

	private void drawEnemy() {
		// Draws enemies in array order.
		if (enemy == null) {
			return;
		}
		for (int i = 0; i < enemy.length; i++) {
			enemy[i].paint();
		}
	}

	public static void initEnemyData(short[][] data) {
		// Each row holds three references resolved through Script variables: enemy id, name, image
		// number.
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
		// Debug dump of the three parallel group arrays.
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
		// Fields come from fixed positions in data, each resolved through Script variables.
		rankID = (byte) Variable.getInt(data[0], Script.exp, Script.bInt); // 保存关卡的ID
		rankName = Variable.getString(data[1], Script.exp); // 保存关卡的名字
		mapDat = Variable.getString(data[2], Script.exp); // 保存地图名字
		decDat = Variable.getString(data[3], Script.exp); // 保存场景装饰名字
		// The decoration number is lowered by one and padded to two digits: "5" becomes "04", "12"
		// becomes "11".
		int dec = Integer.parseInt(decDat);
		if(dec - 1 < 10) {
			decDat = "0" + String.valueOf(dec-1);
		} else {
			decDat = String.valueOf(dec - 1);
		}
		weather = (byte) Variable.getInt(data[4], Script.exp, Script.bInt); // 保存天气，用于地图。
		rankMusic = (byte) Variable.getInt(data[5], Script.exp, Script.bInt);
		money = (short) Variable.getInt(data[6], Script.exp, Script.bInt);
		energy = (short) Variable.getInt(data[7], Script.exp, Script.bInt);
		waveMax = (short) Variable.getInt(data[8], Script.exp, Script.bInt);
		// In challenge mode the home HP comes from the rank's time budget, and runTime counts it
		// down.
		if(!(Engine.isChallengeMode())) {
			homeHpMax = (short) Variable.getInt(data[9], Script.exp, Script.bInt);
		}
		else {
			homeHpMax = Data.rankTime[Engine.gameRank];
		}
		awardMoney = (short) Variable.getInt(data[11], Script.exp, Script.bInt);
		deckHp = (short) Variable.getInt(data[12], Script.exp, Script.bInt);
		awardEquip_perfect = (short) Variable.getInt(data[13], Script.exp, Script.bInt);
		// Risk mode unlocks the next rank on clearing, through openRank.
		if(Engine.isRiskMode()) {
			unlocked_rank = new short[]{(short)(Engine.gameRank + 1)};
		}
		else {
			unlocked_rank = new short[0];
		}
		
		Engine.initSoldierActivateStatus();
		// Home HP starts full; wave counters and the wave-change animation are reset.
		curHomeHp = homeHpMax; // 保存基地HP

		timeIndex = 24;
		curWave = 0; // 当前刷出的怪物波数
		changeRankIndex = -1;
		isChangeRank = false;

	}
	public static void playRankMusic() {
		System.out.println("Rank playRankMusic rankMusic:" + rankMusic);
		// A negative index plays nothing; 0 to 5 picks a looping track.
		if (rankMusic >= 0) {
			int[] id = new int[]{R.raw.bgm_open,R.raw.bgm_01,R.raw.bgm_02,R.raw.bgm_03,R.raw.bgm_04,R.raw.bgm_chooserank};
			Sound.playmusic(id[rankMusic], true);
		}
	}

	public void init() throws IOException {
		// Resources are reused when Engine.restart is set. The deck array must already exist,
		// because initSpriteRes, initBulletRes and initDeckNum read it.
		Engine.map.createMap(mapDat, decDat);
		if(!Engine.restart) {
			initRankEXRes();
			initSpriteRes();
			initBulletRes();
		}
		// 96 tower slots; getEmptyTowerIndex returns -1 once all are used.
		tower = new Tower[96];
		soldierTypeNum = getSoldierNum();
		Map.weatherId = weather;
		rankEnd = false;
		relievePause();
		GCanvas.clearSystemEvent();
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
		focusType = FT_NULL;
		initDeckNum(deck.length);
		// Challenge mode opens with the time bar; other modes open with the rank banner followed
		// by Go. Both chain into event 14.
		if(Engine.isChallengeMode()) {
			initShowTimeBar();
		} else {
			initShowRank();
		}
		playRankMusic();
		if(!dropItems.isEmpty()) {
			dropItems.removeAllElements();
		}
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
		// Button ids are collected in groups and flattened into one short array; button 31 exists
		// only outside challenge mode.
		Vector<int[]> buttonVector = new Vector<int[]>();
		buttonVector.addElement(new int[]{28, 29, 30, 37, 40, 39, 41, 38, 42, 43});
		if(!Engine.isChallengeMode()){
			buttonVector.addElement(new int[]{31});
		}
		int buttonlength = 0;
		for(int i = 0; i < buttonVector.size(); i ++) {
			buttonlength += buttonVector.elementAt(i).length;
		}
		int pos = 0;
		short[] buttonarray = new short[buttonlength];
		for(int i = 0; i < buttonVector.size(); i ++) {
			int[] dat = buttonVector.elementAt(i);
			for(int j = 0; j < dat.length; j ++) {
				buttonarray[pos] = (short)dat[j];
				pos ++;
			}
		}
		UI.initButton(buttonarray);
	}
	
	public static void resetRankButton() {
		// Moves button 31 to 20 pixels left of and 60 above the home of path 0, the same 40x40
		// area isNotStart keeps towers out of.
		if(!Engine.isChallengeMode()){
			short[][] pathLine = Rank.path[0];
			int x = Map.getFullTileX(pathLine[pathLine.length-1][0]);
			int y = Map.getFullTileY(pathLine[pathLine.length-1][1]);
			Data.buttonData[31][0] = (short)(x - 20);
			Data.buttonData[31][1] = (short)(y - 60);
			UI.initButton(new short[]{28, 29, 30, 31, 37, 40, 39, 41, 38, 42, 43});
		}
	}
	
	private int getSoldierNum(){
		// Counts the entries of soldierType other than -1.
		int num = 0;
		initSoldierType();
		for(int i = 0; i < soldierType.length; i++){
			if(soldierType[i] != -1)
				num++;
		}
		Log.v("getSoldierNum", "num = " + num);
		return num;
	}
	
	private void initSoldierType() {
		// Only the first soldier of every group of four is checked, and a closing -1 is appended.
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
		// Builds a de-duplicated list of sprite modes: two fixed ones, active soldiers, units that
		// deck objects can drop, and enemy images. It is loaded as image group 8.
		Vector<String> v = new Vector<String>();
		v.addElement(USETOWER_MODE + "");
		v.addElement(STARTMODE + "");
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
		// Four consecutive bullet images per soldier: the fixed USETOWER_TYPE, each active group
		// head and each deck drop. De-duplicated and loaded as group 28.
		int biuIndex,img;
		Vector<String> v = new Vector<String>();
		
		biuIndex = Engine.soldier[USETOWER_TYPE].biuIndex;
		img = Engine.bullet[biuIndex].imgIndex;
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
	
	static void useUpgradeCardButtonReleased(int x, int y) {
		// Level 1 rebuilds from the tower's upgrade id, level 0 from upgrade + 1. Only a tower on
		// the tapped tile qualifies, and a miss leaves the prompt open.
		final int fullTileX = Map.getFullTileX(x);
		final int fullTileY = Map.getFullTileY(y);
		for(int i = 0; i < tower.length;i ++) {
			if (tower[i] != null && tower[i].s.level <= 1 && tower[i].s.x == fullTileX
					&& tower[i].s.y == fullTileY) {
				GCanvas.sound.playMusicFromSoundPool(R.raw.update);
				int upgradeType = tower[i].s.level == 1 ? tower[i].upgrade : tower[i].upgrade + 1;
				createTower(tower[i].id, upgradeType, Sprite.ST_STOP, tower[i].s.x, tower[i].s.y);
				Effect.addEffect(tower[i].s.x, tower[i].s.y, 18, 0, 0);
				Effect.addEffect(tower[i].s.x, tower[i].s.y, 19, 0, 2000);
				GCanvas.clearSystemEvent();
				relievePause();
			}
		}
	}
	
	static boolean canUseReturnCard() {
		// Below 10 home HP, the value the restore card sets.
		return curHomeHp < 10;
	}

	static void refreshEnemy(int wave) {
		System.out.println("refresh wave = " + wave);
		// Groups are contiguous in vEnemyData order: with counts {5, 4, 6}, wave 2 marks indexes 9
		// to 14.
		int start = 0;
		int i;
		for (i = 0; i < wave; i++) {
			start += enemyArray[i][EMT_NUM];
		}
		int end = start + enemyArray[wave][EMT_NUM];
		for (i = start; i < end; i++) {
			enemy[i].refresh = true;
		}
	}

	static int getEnemyMin(int wave) {
		int len = 0;
		// With fewer than two groups the threshold is 0.
		if (enemyArray.length >= 2) {
			len = enemyArray[wave][EMT_NUM];
			System.out.println("getEnemyMin = " + len);
		}
		return len;
	}

	static void setAtStart(int wave) {
		// Marks the same range as refreshEnemy, with the ready flag instead.
		int start = getStart(wave);
		int end = start + enemyArray[wave][EMT_NUM];
		for (int i = start; i < end; i++) {
			enemy[i].ready = true;
		}
	}

	static int getStart(int wave) {
		// Sum of the counts of all groups before wave, which is the first enemy index of that
		// group.
		int start = 0;
		for (int i = 0; i < wave; i++) {
			start += enemyArray[i][EMT_NUM];
		}
		return start;
	}

	static void createEnemy() {
		Tools.freeTranImage();
		// Does nothing, beyond freeing cached images, when no group is queued.
		if (vEnemyData.size() != 0) {
			byte emy_id, emy_num, emy_path;
			int len = 0, start = 0, end = 0;
			for (int i = 0; i < vEnemyData.size(); i++) {
				len += vEnemyData.elementAt(i)[EMT_NUM];
			}
			// 上一波的子弹按下标(aimIndex、aimArray)认上一波的敌人：换新数组前丢掉
			for (int i = bullet.size() - 1; i >= 0; i--) {
				if (bullet.get(i).aimType == 0 || bullet.get(i).aimArray != null) {
					bullet.remove(i);
				}
			}
			enemy = new EnemyTD[len];

			for (int i = 0; i < vEnemyData.size(); i++) {
				byte[] dat = vEnemyData.elementAt(i);
				emy_id = dat[EMT_ID];
				emy_num = dat[EMT_NUM];
				emy_path = dat[EMT_PATH];
				// start and end track each record's range in the new array.
				end += emy_num;
				if (i > 0) {
					start += vEnemyData.elementAt(i - 1)[EMT_NUM];
				}
				for (int j = start; j < end; j++) {
					enemy[j] = new EnemyTD();
					short id = enemyID[emy_id];
					short imageIndex = (short) Integer.parseInt(image[emy_id]);
					String name = enemyNames[emy_id];
					enemy[j].init(id, imageIndex, emy_path, name, j,i);
					// 由于每个出发点位置不同所以需要根据当前的入怪点的编号来判断敌人位置,
					// 这里避免困惑,以及懒,所以分别处理四个情况
					switch (enemy[j].s.dir) {
					case Sprite.DIR_UP:
						enemy[j].s.y += EnemyTD.GAP * j + 8;
						enemy[j].base = enemy[j].s.y;
						break;
					case Sprite.DIR_RIGHT:
						enemy[j].s.x -= EnemyTD.GAP * j + 8;
						enemy[j].base = enemy[j].s.x;
						break;
					case Sprite.DIR_DOWN:
						enemy[j].s.y -= EnemyTD.GAP * j + 8;
						enemy[j].base = enemy[j].s.y;
						break;
					case Sprite.DIR_LEFT:
						enemy[j].s.x += EnemyTD.GAP * j + 8;
						enemy[j].base = enemy[j].s.x;
						break;
					}
					// Every enemy's reward is added to baseMoney.
					baseMoney += enemy[j].getMoney;
				}
			}
			// Records are copied before the queue is emptied, because initEnemyWave reads
			// enemyArray.
			enemyArray = new byte[vEnemyData.size()][3];
			vEnemyData.copyInto(enemyArray);
			initEnemyWave();
			vEnemyData.removeAllElements();
			initEnemySort();
		} else {
			System.out.println("没有敌人数据");
		}
	}

	private void drawRankUI() {
		// Money readout, then rank buttons, then shop slots with their counts.
		int drawLevel = 3000;
		Tools.addImage(0, 74, 0, 320, (byte) 2, (byte)0, drawLevel);
		Tools.addNum(money, 0, 0, 43, 304, 10, -3, (byte)1, drawLevel);
		UI.drawButton(drawLevel);
		int[] col = new int[] { 4, 5, 3, 1, 0, 2 };
		// On rank 1 the slots appear only through teaching: nothing until teachShopNum[2] is
		// nonzero, then only slot 2, then all slots once teachShopNum[0] is nonzero.
		if(Engine.gameRank==1){
			if (teachShopNum[2] == 0) {
				return;
			}
			Tools.addGridImage(0, 77, 203,318,6,1, col[2], 0, (byte)2, (byte)0, drawLevel);
			Tools.addNum(shopNum[2], 0, 76, 217, 304, 10, -2, 3, (byte)0, 3010);
			if (teachShopNum[0] == 0) {
				return;
			}
		}

		for (int i = 0; i < SHOP_MAX; i++) {
			Tools.addGridImage(0, 77, 160+i*40-37,318,6,1, col[i], 0, (byte)2, (byte)0, drawLevel);
		}
		for (int i = 0; i < shopNum.length; i++) {
			// Hints blink on the money slot below 500 money, the clear-all slot during a boss or
			// strong-enemy wave, and the restore slot below 10 home HP. They are shown only while
			// Message.PPData[0] is 0.
			if ((i == T_MONEY && money < 500) || (i == T_KILL && bossOrStrongComing)
					|| (i == T_RETURN && curHomeHp < 10)) {
				if (GCanvas.gameTime % 80 < 30&&Message.PPData[0]==0) {
					Tools.addGridImage(0, 83, 140+i*40,280,2,1,
							(GCanvas.gameTime / 4 % 2), 0, (byte)5, (byte)0, 3010);
				}
			}
			Tools.addNum(shopNum[i], 0, 76, 137 + i * 40, 304, 10, -2, 3, (byte)0, 3010);
		}
	}

	public static void adjustScreen() {
		// Jumps the camera to centre posX and posY, clamped to the map. A map narrower than the
		// screen is centred with a negative offset: width 400 on a 480 screen gives -40.
		Map.setOffX = (short)(posX - adjustX);
		Map.setOffX = (short)Math.max(Map.setOffX, 0); // 不能小于左边
		if (Map.mapW >= Map.screenWidth) {
			Map.setOffX = (short)Math.min(Map.setOffX, Map.mapW - Map.screenWidth); // 不能超过边界
		} else {
			Map.setOffX = (Map.mapW - Map.screenWidth) / 2;
		}

		Map.setOffY = (short)(posY - adjustY);
		
		Map.setOffY = (short)Math.max(Map.setOffY, 0); // 不能小于上边
		if (Map.mapH >= Map.screenHeight) {
			Map.setOffY = (short)Math.min(Map.setOffY, Map.mapH - Map.screenHeight); // 不能超过边界
		} else {
			Map.setOffY = (Map.mapH - Map.screenHeight) / 2;
		}
	}

	public void moveSrceen() {
		// Moves the camera up to 32 pixels per axis each frame toward the target, snaps once
		// within 32, clamps like adjustScreen, and finishes the script step when the target is
		// reached.
		if (isMoveScreen) {
			if (Math.abs(posX - Map.setOffX - adjustX) > SCEEN_MOVE) {
				if (posX - Map.setOffX - adjustX >= SCEEN_MOVE) {
					Map.setOffX += SCEEN_MOVE;
				} else {
					Map.setOffX -= SCEEN_MOVE;
				}
			} else {
				Map.setOffX = (short)(posX - adjustX);
			}
			Map.setOffX = (short)Math.max(Map.setOffX, 0); // 不能小于左边
			if (Map.mapW >= Map.screenWidth) {
				Map.setOffX = (short)Math.min(Map.setOffX, Map.mapW - Map.screenWidth); // 不能超过边界
			} else {
				Map.setOffX = (Map.mapW - Map.screenWidth) / 2;
			}
			if (Math.abs(posY - Map.setOffY - adjustY) > SCEEN_MOVE) {
				if (posY - Map.setOffY - adjustY >= SCEEN_MOVE) {
					Map.setOffY += SCEEN_MOVE;
				} else {
					Map.setOffY -= SCEEN_MOVE;
				}
			} else {
				Map.setOffY = (short)(posY - adjustY);
			}
			Map.setOffY = (short)Math.max(Map.setOffY, 0); // 不能小于上边
			if (Map.mapH >= Map.screenHeight) {
				Map.setOffY = (short)Math.min(Map.setOffY, Map.mapH - Map.screenHeight); // 不能超过边界
			} else {
				Map.setOffY = (Map.mapH - Map.screenHeight) / 2;
			}
			if (isMoveScreen && checkMoveScreen()) {
				isMoveScreen = false;
				finish();
			}
		}
	}

	public boolean checkMoveScreen() {
		// Recomputes the clamped target the same way moveSrceen does and compares it with the
		// current offsets.
		int tempx=0, tempy=0;
		tempx = (short)(posX - adjustX);
		tempx = (short)Math.max(tempx, 0); // 不能小于左边
		if (Map.mapW >= Map.screenWidth) {
			tempx = (short)Math.min(tempx, Map.mapW - Map.screenWidth); // 不能超过边界
		} else {
			tempx = (short)(Map.mapW - Map.screenWidth) / 2;
		}
		tempy = (short)(posY - adjustY);	
		tempy = (short)Math.max(tempy, 0); // 不能小于上边
		if (Map.mapH > Map.screenHeight) {
			tempy = (short)Math.min(tempy, Map.mapH - Map.screenHeight); // 不能超过边界
		} else {
			tempy = (Map.mapH - Map.screenHeight) / 2;
		}
		return Map.setOffX == tempx && Map.setOffY == tempy;
	}


	static void createAndPutNewTower(int x, int y)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// Screen coordinates are turned into map coordinates; the tower goes on the selected floor
		// with createTowerType, and putTower then charges for it.
		if (UI.decideCreateTowerRealsed(Map.setOffX + x, Map.setOffY + y)) {
			createTowerIndex = getEmptyTowerIndex();
			Rank.createTower(Rank.createTowerIndex, Rank.createTowerType,
					Sprite.ST_STOP, Rank.slcFloorX, Rank.slcFloorY);
			Rank.putTower();
		}
	}

	static void createSomeTower(int type, short[] pos) {
		// pos holds x,y pairs moved half a tile right and half a tile up, each placed in the next
		// free slot.
		int num = pos.length / 2;
		for (int i = 0; i < num; i++) {
			createTowerIndex = getEmptyTowerIndex();
			int x = pos[i * 2] + Map.tileWidth / 2;
			int y = pos[i * 2 + 1] - Map.tileHight / 2;
			Rank.createTower(Rank.createTowerIndex, type, Sprite.ST_STOP, x, y);
		}
	}

	static void createTower(int towerIndex, int type, byte st, int x, int y) {
		// Overwrites the slot with no occupancy check.
		tower[towerIndex] = new Tower(towerIndex);
		tower[towerIndex].initFromSoldier(Engine.soldier[type]);
		tower[towerIndex].init(st, x, y);
	}

	static int getTower(int x, int y) {
		// Snaps to the tile centre and returns the first slot on that tile, or -1.
		x = Map.getFullTileX(x);
		y = Map.getFullTileY(y);
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				continue;
			}
			if (tower[i].s.x == x && tower[i].s.y == y) {
				return i;
			}
		}
		return -1;
	}

	static void getTowerUpgrade(int x, int y) {
		// A tower already on the tile is rebuilt as soldier 2. Otherwise a random level-2 group
		// head is created and then rebuilt as soldier 2 at its sprite position.
		x = Map.getFullTileX(x);
		y = Map.getFullTileY(y);
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				continue;
			}
			if (tower[i].s.x == x && tower[i].s.y == y) {
				createTower(tower[i].id, 2, Sprite.ST_STOP, tower[i].s.x,
						tower[i].s.y);
				Effect.addEffect(tower[i].s.x, tower[i].s.y, 18, 0, 0);
				Effect.addEffect(tower[i].s.x, tower[i].s.y, 19, 0,
						2000);
				System.out.println("升为三级塔");
				return;
			}
		}
		System.out.println("创建一个三级的塔");
		createTowerIndex = getEmptyTowerIndex();
		tower[createTowerIndex] = new Tower(createTowerIndex);
		int dropIndex = Tools.nextInt(0, 51) / 4 * 4;
		tower[createTowerIndex].level = 2;
		tower[createTowerIndex].initFromSoldier(Engine.soldier[dropIndex]);
		tower[createTowerIndex]
				.init(Sprite.ST_STOP, x, y);
		createTower(tower[createTowerIndex].id, 2, Sprite.ST_STOP,
				tower[createTowerIndex].s.x, tower[createTowerIndex].s.y);
	}

	static void sellTower(int index) {
		// Refunds priceSell, starts the sell puff and frees the slot.
		GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
		money += tower[index].priceSell;
		initTowerSell(tower[index].s.x, tower[index].s.y);
		tower[index] = null;
		System.out.println("卖出植物,,,,,,,,,");
	}

	static byte getEmptyTowerIndex() {
		// -1 when every slot is in use; the result is a byte, enough for the 96 slots.
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				return (byte) i;
			}
		}
		return -1;
	}

	static void removeTower(int index) {
		tower[index] = null;
	}

	static void putTower() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		Log.v("putTower", "tower = " + tower[createTowerIndex]);
		money -= tower[createTowerIndex].priceCreate;
		GCanvas.sound.playMusicFromSoundPool(R.raw.update);
		if (money < 0) {
			money = 0;
		}
		isCreateing = false;
		isSelectedFloor = false;
		Log.v("putTower", "isSelectedFloor = " + isSelectedFloor);
	}

	static boolean canPutDownTower(int x, int y) {
		// The tile must be free of towers and enemy paths, not a listed blocked point, and,
		// outside challenge mode, not in the area above the home.
		return isNullTile(x, y) && isNotEnemyPath(x, y)&&isCanPutPoint(x, y)
				&&(Engine.isChallengeMode()||isNotStart(x,y));
	}
	private static boolean isNotStart(int x,int y){
		// Uses the last point of path 0 and rejects the 40x40 area 20 pixels left of and 60 above
		// it.
		short[][] pathLine = Rank.path[0];
		int aimX=Map.getFullTileX(pathLine[pathLine.length - 1][0]);
		int aimY=Map.getFullTileY(pathLine[pathLine.length - 1][1]);
		return !Tools.inArea(new int[]{aimX-20,aimY-60,40,40}, new int[]{x,y});
	}

	private static boolean isCanPutPoint(int x, int y) {
		
		// Blocked tiles are matched only on exact tile-centre coordinates.
		for (int i = 0; i < notPutPoint.length; i++) {
			//如果是禁止放置点，则不可放置

			if (x == notPutPoint[i][0] && y == notPutPoint[i][1]) {

				return false;
			}

		}
		return true;

	}

	private static boolean isNotEnemyPath(int x, int y) {
		// Each path segment becomes its bounding box widened by one pixel on every side, so tile
		// centres on the segment fall inside. A segment from (20,20) to (100,20) gives the box
		// (19,19,82,2).
		if (path != null) {
			// 敌人可走的格子不能放置
			for (int i = 0; i < path.length; i++) {
				for (int j = 1; j < path[i].length; j++) {
					int x1 = Map.getFullTileX(path[i][j-1][0]);
					int y1 = Map.getFullTileY(path[i][j-1][1]);
					int x2 = Map.getFullTileX(path[i][j][0]);
					int y2 = Map.getFullTileY(path[i][j][1]);
					int px = Math.min(x1, x2)-1;
					int py = Math.min(y1, y2)-1;
					int pw = Math.abs(x1 - x2)+2;
					int ph = Math.abs(y1 - y2)+2;
					if(Tools.inArea(new int[]{px,py,pw,ph}, new int[]{x,y}))return false;
				}
			}
			return true;
		} 
		return true;
	}

	private static boolean isNullTile(int x, int y) {
		// 已经有塔的格子不能放置
		for (int i = 0; i < tower.length; i++) {
			// The slot being placed, createTowerIndex, is skipped so a new tower does not block
			// its own tile.
			if (i != createTowerIndex && tower[i] != null
					&& tower[i].s.x == x && tower[i].s.y == y) {
				return false;
			}
		}
		return true;
	}

	private static boolean canPutTowerOfShop(int x, int y) {
		// Adds deck objects and existing towers to the normal placement checks.
		return canPutDownTower(x, y) && isNotDeck(x, y) && isNotTower(x, y);
	}

	private static boolean isNotDeck(int x, int y) {
		boolean notDeck = true;
		// The deck rectangle has its y at the bottom edge, so it spans y - h to y; the tile is a
		// tile-sized box centred on (x,y).
		for (int i = 0; i < deck.length; i++) {
			if (!deck[i].isDead()) {
				int assisX = x - Map.tileWidth / 2;
				int assisY = y - Map.tileHight / 2;
				if (Tools.hit(assisX, assisY, Map.tileWidth, Map.tileHight,
						deck[i].x, deck[i].y - deck[i].h, deck[i].w, deck[i].h)) {
					notDeck = false;
					break;
				}
			}
		}
		return notDeck;
	}

	private static boolean isNotTower(int x, int y) {
		boolean notTower = true;
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				break;
			}
			if (tower[i].s.x == x && tower[i].s.y == y) {
				notTower = false;
				break;
			}
		}
		return notTower;
	}

	static void clearFocus() {
		// -1 with FT_NULL is the no-focus state that isEnemyFocus and isDeckFocus reject.
		focus = -1;
		focusType = FT_NULL;
	}

	static boolean selectFocus(int x, int y) {
		// Enemies are tried before deck objects. When either is hit, towers aimed at the previous
		// focus are stopped, even if the tap only toggled that focus off.
		int lastType = focusType;
		int lastFocus = focus;
		boolean isSelectFocus = selectEnemy(x, y) || selectDeck(x, y);
		if (isSelectFocus) {
			if (lastType == FT_ENEMY) {
				stopEnemyFocusTower(lastFocus);
			}
			if (lastType == FT_DECK) {
				stopDeckFocusTower(lastFocus);
			}
			return true;
		}
		return false;
	}

	static boolean isEnemyFocus() {
		return focusType == FT_ENEMY && focus > -1;
	}
	
	static boolean isDeckFocus() {
		return focusType == FT_DECK && focus > -1;
	}

	static boolean selectEnemy(int x, int y) {
		// An enemy is hit when the tap lies in a tile-sized box centred on it. Tapping the focused
		// enemy again clears the focus.
		byte ew = Map.tileWidth;
		byte eh = Map.tileHight;
		if (enemy != null) {
			for (short i = 0; i < enemy.length; i++) {
				if (enemy[i].canAttack()
						&& Tools.hit(x, y, 1, 1,
								enemy[i].s.x - ew / 2,
								enemy[i].s.y - eh / 2, ew, eh)) {
					if (focusType == FT_ENEMY && focus == i) {
						focusType = FT_NULL;
						focus = -1;
					} else {
						focusType = FT_ENEMY;
						focus = i;
					}
					return true;
				}
			}
		}
		return false;
	}

	static boolean selectDeck(int x, int y) {
		// Only visible deck objects can be picked; tapping the focused one again clears the focus.
		if (deck != null) {
			for (byte i = 0; i < deck.length; i++) {
				if (deck[i].visible
						&& Tools.hit(x, y, 1, 1, deck[i].x, deck[i].y
								- deck[i].h, deck[i].w, deck[i].h)) {
					if (focusType == FT_DECK && focus == i) {
						focusType = FT_NULL;
						focus = -1;
					} else {
						focusType = FT_DECK;
						focus = i;
					}
					return true;
				}
			}
		}
		return false;
	}

	private static void stopEnemyFocusTower(int lastFocus) {
		// aimType 0 means the tower aims at an enemy index.
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				continue;
			}
			if (tower[i].aimType == 0 && tower[i].aimIndex == lastFocus) {
				tower[i].s.setStatus(Sprite.ST_STOP);
			}
		}
	}

	private static void stopDeckFocusTower(int lastFocus) {
		// aimType 1 means the tower aims at a deck index.
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				continue;
			}
			if (tower[i].aimType == 1 && tower[i].aimIndex == lastFocus) {
				tower[i].s.setStatus(Sprite.ST_STOP);
			}
		}
	}

	

	static void selectUnit(int x, int y) throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
		// Ignored while a script-directed selection is held. A tap with the floor menu open only
		// closes it; otherwise the tower on the tapped tile is tried before the floor.
		if (isSelected) {
			return;
		}
		if (isSelectedFloor) {
			isSelectedFloor = false;
			Log.v("selectUnit", "isSelectedFloor = " + isSelectedFloor);
		
		}else{
			int dx = Map.getFullTileX(Map.setOffX + x);
			int dy = Map.getFullTileY(Map.setOffY + y);
			isSelectedTower = selectTower(dx, dy);
			if (!isSelectedTower) {
				isSelectedFloor = selectFloor(dx, dy);
				if (isSelectedFloor) {
				}
			}
		}

	}

	static boolean selectFloor(int dx, int dy) {
		// The position is stored even when rejected, so drawNotPut blinks on that tile.
		slcFloorX = dx;
		slcFloorY = dy;
		if (canPutDownTower(dx, dy)) {
			GCanvas.sound.playMusicFromSoundPool(R.raw.towermenu);
			removeNotPut();
			initPutTower();
			return true;
		} else {
			initNotPut();
			return false;
		}
	}
	
	


	static boolean selectTower(int dx, int dy) {
		// Under appoint only the tower at appoint's tile can be selected. isSelected is set only
		// in that case, which is what checkSelected waits for.
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				continue;
			}
			if (!(tower[i].s.x == dx) || !(tower[i].s.y == dy)) {
				continue;
			}
			//有约束的点击
			if (appoint != null) {
				//点击不符合引导则跳过该塔
				if (appoint == null || tower[i].s.x != appoint[0]
						|| tower[i].s.y != appoint[1]) {
					continue;
				}
			}
			//三级塔在此情况下不被选中，但仍算点中了塔
			if (Message.PPData[0] > 0 && tower[i].upgrade % 4 == 3&&Rank.teachId!=T_GLOD_CARD) {
				return true;
			}
			selectUnitIndex = (byte) i;
			tower[i].initSelect();
			if (appoint!=null) {
				isSelected =true;
			}
			return true;
		}
		return false;
	}

	static void sender(Event e, short path) {
		// The step stays pending until finish() is called.
		event = e;
		pathIndex = path;
	}

	static void finish() {
		// Does nothing when no event is pending.
		if (event != null) {
			event.setEnd(pathIndex);
			event = null;
		}
	}

	void checkWaveOver() {
		// A wave is over when every enemy is dead; towers are turned back to face down and the
		// script step ends.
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
		// Keeps the better of the current score and the stored one.
		return curScore > highScore[gamerank] ? curScore : highScore[gamerank];
	}

	public static byte getOpenRank() {
		// Returns the 1-based number of the first rank without a score. If ranks 23 or 24 already
		// have scores, 21 is returned. If every rank has a score, the result is 0.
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

	private static void addAward() {
		// Order matters: the score is computed first, the high score updated, then the total
		// recomputed from it before boss ranks unlock, and finally the records are saved.
		award_perfect = -1;
		curScore = Rank.getScore();
		highScore[Engine.gameRank] = getHighScore(Engine.gameRank);
		allScore = getAllScore();
		if (!clearDeck[Engine.gameRank]) {
			clearDeck[Engine.gameRank] = curDeck >= deckMax;
		}
		openRank();
		openBossRank(allScore);
		Record.writeDB();
	}

	private static int getAllScore() {
		// Sum of high scores over open ranks only.
		int allScore = 0;
		for (int i = 0; i < Rank.rankLock.length; i++) {
			if (Rank.rankLock[i]) {
				allScore += Rank.highScore[i];
			}
		}
		return allScore;
	}

	private static void openRank() {
		// Only risk mode unlocks ranks, and each unlocked rank also opens its season.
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
		// Every 9 points of total score opens one boss rank of season 4: a total of 20 opens boss
		// ranks 0 and 1. The loop stops if a rank index runs past the array.
		for (int i = NEEDSTAR; i <= allScore; i += NEEDSTAR) {// 解锁Boss关
			int rank = Engine.getGameRank(4, i / NEEDSTAR - 1);
			if (rank >= rankLock.length) {
				System.out.println("openBossRank error! rank = " + rank + ", rank len = " + rankLock.length);
				break;
			} else if (!rankLock[rank]) {
				rankLock[rank] = true;
				System.out.println("BOSS关解锁 >> rank = " + rank);
			}
		}
	}

	static void initMoveData(short[] pathID) {
		// init enemy
		moveData = new short[pathID.length][5];
		moveShandowData = new short[pathID.length][3][3];
		for (int i = 0; i < moveData.length; i++) {
			// pathID
			moveData[i][0] = pathID[i];
			resetMoveData(i);
		}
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
		// A path point at or beyond the last one gives direction -1. Points that differ on both
		// axes leave the stored direction unchanged.
		if (curPoint >= path[pathID].length - 1) {
			dir = -1;
			moveData[i][2] = (short) dir;
		}else{
			int ox = path[pathID][curPoint][0];
			int oy = path[pathID][curPoint][1];
			int ox1 = path[pathID][curPoint + 1][0];
			int oy1 = path[pathID][curPoint + 1][1];

			if (ox == ox1) {
				dir = oy1 > oy ? Sprite.DIR_DOWN : Sprite.DIR_UP;
				moveData[i][2] = (short) dir;
			} else {
				if (oy == oy1) {
					dir = ox1 > ox ? Sprite.DIR_RIGHT : Sprite.DIR_LEFT;
					moveData[i][2] = (short) dir;
				}
			}
		}
		
	}

	// 在第一条路径起点按首段方向显示提示效果
	public static void showStart() {
		// The effect angle follows the first segment's direction.
		int aimX = Map.getFullTileX(path[0][0][0]);
		int aimY = Map.getFullTileY(path[0][0][1]);
		int ox = path[0][0][0];
		int oy = path[0][0][1];
		int ox1 = path[0][1][0];
		int oy1 = path[0][1][1];
		byte dir = 0;
		if (ox == ox1) {
			dir = oy1 > oy ? Sprite.DIR_DOWN : Sprite.DIR_UP;
		} else {
			if (oy == oy1) {
				dir = ox1 > ox ? Sprite.DIR_RIGHT : Sprite.DIR_LEFT;
			}
		}
		Effect.addEffect(aimX, aimY, 23, (dir * 90 + 180) % 360, 0, 0, 1000);
	}

	static void rankEnd() throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
		// Clears the selection, plays the win sound, records and saves the award, then opens the
		// win screen.
		Rank.selectUnitIndex = -1;
		Sound.playmusic(R.raw.win, false);
		Rank.addAward();
		initWinPass();
	}

	static void initStartSprite() {
		System.out.println("Rank.initStartSprite");
		// Positioned on the first point of path 0 and kept hidden until startBeginRun.
		short[][] pathLine = path[0];
		int x = Map.getFullTileX(pathLine[0][0]);
		int y = Map.getFullTileY(pathLine[0][1]);
		start = new Sprite(STARTMODE);
		start.x = x;
		start.y = y;
		start.visible = false;
	}

	static void runStart() {
		if (runStart) {
			// The start animation is done when either entry status, ST_ATTACK or ST_RUSH, reaches its end.
			if (start.endThisState(Sprite.ST_ATTACK, Sprite.ST_ATTACK_DOWN)
					|| start.endThisState(Sprite.ST_RUSH, Sprite.ST_ATTACK_UP)) {
				runStart = false;
				finish();
			}
		}
	}

	static void startBeginRun() {
		// Challenge mode has no start animation, so the step ends at once. Otherwise the first run
		// shows the sprite with ST_ATTACK and later runs use ST_RUSH; runStart ends the step when
		// either finishes.
		if (Engine.isChallengeMode()) {
			finish();
		} else {
			runStart = true;
			if (start.visible) {
				start.setStatus(Sprite.ST_RUSH);
			} else {
				start.setStatus(Sprite.ST_ATTACK);
				start.visible = true;
			}
		}
	}

	// 绘制每条路径的起点与终点(home)
	private void drawStartAndHome() {
		// Depth layers follow the tile's y plus 1000.
		if (!Engine.isChallengeMode() && moveData != null) {
			int aimX;
			int aimY;
			for (int i = 0; i < moveData.length; i++) {
				short[][] pathLine = path[moveData[i][0]];
				// tower defense start
				aimX = Map.getFullTileX(pathLine[0][0]);
				aimY = Map.getFullTileY(pathLine[0][1]);
				drawStart(aimX, aimY, aimX > 240, aimY + 1000);
				// tower defense home
				aimX = Map.getFullTileX(pathLine[pathLine.length - 1][0]);
				aimY = Map.getFullTileY(pathLine[pathLine.length - 1][1]);
				drawHome(aimX, aimY);
			}
		}
	}

	private void drawStart(int x, int y, boolean trans, int layer) {
		// start is one shared sprite, run and painted on every call. The number above it is the
		// count of remaining waves.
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
		// Challenge mode counts the wave at once; other modes animate the counter first and count
		// at its peak.
		if (Engine.isChallengeMode()) {
			curWave++;
		} else {
			changeRankIndex = 0;
			isChangeRank = true;
		}
	}

	private void drawChangeRank(int waveOffset, int x, int y, int layer) {
		// Steps 1 to 10 scale the number to index * 0.2 + 1 with alpha index index * 2: step 5
		// gives scale 2.0 and alpha 10. At step 10 curWave increments, the number shrinks back
		// down, and the index returns to -1.
		int alf = 0;
		float scaleX = 0.0F;
		float scaleY = 0.0F;
		if (changeRankIndex == -1) {
			Tools.addNum(waveOffset, 0, 5, x, y, 10, -5, alf, scaleX, scaleY,
					(byte) 4, layer, null, null);
		} else {
			if (changeRankIndex > 0) {
				scaleX = changeRankIndex * 0.2f + 1;
				scaleY = changeRankIndex * 0.2f + 1;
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

	private void drawHomeBg(int midX, int midY, int layer) {
		// Two copies of the same halo rotate in opposite directions by 3 degrees per frame.
		int[] degrees;
		int increase = 3;
		homeDegrees += increase;
		degrees = new int[] { homeDegrees, midX, midY };
		Tools.addImage(0, 4, degrees[1], degrees[2], 0, 0f, 0f, (byte) 4,
				(byte) 0, layer, degrees);
		homeDegreesReverse -= increase;
		degrees = new int[] { homeDegreesReverse, midX, midY };
		Tools.addImage(0, 4, degrees[1], degrees[2], 0, 0f, 0f, (byte) 4,
				(byte) 0, layer, degrees);
	}

	private void drawHome(int x, int y) {
		// States by home HP: 7 to 9 is 1, 5 to 6 is 2, 3 to 4 is 3, 0 to 2 is 4, and anything else
		// is 0. States 0 and 1 animate only during the first 48 of every 80 frames. State 0 steps
		// every 4 frames, the others every 2.
		int state = 0;
		int speed = 4;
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
		// Kept at least 2 pixels from the top; the number bounces 3 pixels in step with the
		// blinking icon.
		int hpY = Math.max(2, y);
		Tools.addGridImage(0, 18, x, hpY, 1, 2, 0, GCanvas.gameTime / 4 % 2,
				0f, 0f, (byte) 3, (byte) 0, layer, null);
		Tools.addNum(Rank.curHomeHp, 0, 20, x,
				hpY + 10
						+ (GCanvas.gameTime / 4 % 2 == 1 ? 3 : 0),
				10, 1, (byte) 3, layer);
	}

	void runTime() {
		// In challenge mode home HP is a clock: one point per 24 frames at speed 1 and per 12 at
		// speed 2, only while unpaused. At 0 it is clamped and the fail screen opens.
		if (Engine.isChallengeMode()) {
			if (!isPause()) {
				if (timeIndex > 0) {
					timeIndex -= gameSpeed;
				} else {
					Rank.curHomeHp--;
					timeIndex = 24;
					if (Rank.curHomeHp <= 0) {
						Rank.curHomeHp = 0;
						initFailPass();
					}
				}
			}
		}
	}

	public void drawTimeBar() {
		// A 213-pixel bar filled in proportion to HP: 30 of 60 fills 106 pixels. It is hidden
		// while the intro, event 24, is showing.
		if (Engine.isChallengeMode()) {
			if (GCanvas.getSystemEvent() != 24) {
				int x = 133;
				int y = 295;
				int layer = 5000;
				int alf = 0;
				Tools.addImage(0, 12, x, y, 0, 0, 213, 20, alf, (byte) 1,
						(byte) 0, layer);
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

	public void initShowTimeBar() throws IOException {
		// The bar intro chains into the Go banner at menu speed 1, which makes the skew take 10
		// frames.
		showTimeBarIndex = 0;
		initMenuEffect((byte) 24, (byte) 14, 1, true);
	}

	private void drawShowTimeBar(float[] skew, final int layer) {
		// The clock icon and number grow in during the first 10 frames. From frame 16 the bar
		// fills in ten steps of 213 / 10 pixels: step 4 gives 85.
		int x = 240 - 107;
		int y = 295;
		int alf = 0;
		float scaleX = 0;
		float scaleY = 0;
		if (menuIndex <= 10) {
			scaleX = Math.abs(menuSkew) * 0.25f;
			scaleY = Math.abs(menuSkew) * 0.25f;
			alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
		}
		int[] array = null;
		if (menuIndex == 11) {
			Engine.shakeTime = 4;
		}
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

	static void runBullet() {
		// Moves bullets only while unpaused; i is stepped back after each removal so the next
		// bullet is not skipped.
		if (!isPause()) {
			for (int i = 0; i < bullet.size(); i++) {
				if (bullet.get(i).outScreen()) {
					bullet.remove(i);
					i--;
				} else {
					bullet.get(i).move();
				}
			}
		}
	}

	static void drawBullet() {
		// Drawing continues while paused, so bullets stay visible.
		for (int i = 0; i < bullet.size(); i++) {
			bullet.get(i).paint();
		}
	}

	static void freeBullet() {
		// A fresh list; anything holding the old one keeps it.
		bullet = new ArrayList<Bullet>();
	}

	private void drawGradualMask() {
		// Colour and layer come from fields set outside this class.
		if (isDrawMask) {
			Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
					Map.screenHeight, maskColor, maskLevel);
		}
	}

	private void checkCreated() {
		// Checked only once creation mode has ended; the first tower found ends the step and
		// clears the gesture.
		if (isCheckCreated) {
			if (!isCreateing) {
				for (int i = 0; i < tower.length; i++) {
					if (tower[i] != null) {
						// Waits until a tower with the expected name stands at createPos and has
						// left status ST_PUT.
						if (tower[i].s.curStatus != Sprite.ST_PUT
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
		// Ends the step when the awaited button is released, clearing every selection flag and
		// tower highlight.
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
				selectUnitIndex = -1;
				finish();
			}
		}
	}

	static void selectUnitReleased() {
		// Safe to call with no selection or with the selected slot emptied.
		if (Rank.selectUnitIndex != -1 && tower[Rank.selectUnitIndex] != null) {
			tower[Rank.selectUnitIndex].isSelect = false;
			Rank.selectUnitIndex = -1;
		}
	}

	/** 检查选中 */
	private void checkSelected() {
		// Only a selection made under appoint ends this step.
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
		// All three values must be below their thresholds at the same time.
		if (isCheckRes) {
			if (money < res[0] && energy < res[1] && curHomeHp < res[2]) {
				isCheckRes = false;
				finish();
			}
		}
	}

	/**
	 * Turns every tower back to direction DIR_DOWN and restarts its status animation.
	 */
	private void resetTowerDir() {
		// Only towers not already facing down are reset.
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null && tower[i].s.dir != Sprite.DIR_DOWN) {
				tower[i].s.setStatus(Sprite.ST_STOP);
				tower[i].s.dir = Sprite.DIR_DOWN;
			}
		}
	}

	private static int getScore() {
		// Stars from remaining home HP. Normal mode uses thresholds {0, 1, max / 2, max}, so with
		// a maximum of 10: 10 gives 3, 5 to 9 give 2, 1 to 4 give 1. Challenge mode uses max / 10
		// and max / 5, so a maximum of 60 needs 6 for 2 stars and 12 for 3.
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

	static void initEnemySort() {
		// Starts the order from each enemy's own index field.
		if (enemy != null) {
			enemySort = new int[enemy.length];
			for (int i = 0; i < enemy.length; i++) {
				enemySort[i] = enemy[i].index;
			}
		}
	}

	static void runEnemySort() {
		// Each unpaused frame a pairwise swap pass puts enemies that are further along first:
		// higher curRing, then higher curPoint, then higher movePos. The cost grows with the
		// square of the enemy count.
		if (!isPause()) {
			if (enemy != null) {
				for (int i = 0; i < enemySort.length - 1; i++) {
					for (int j = i + 1; j < enemySort.length; j++) {
						int temp;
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

	static void initDeckNum(int num) {
		// curDeck counts from 0 toward num; addAward compares the two.
		curDeck = 0;
		deckMax = num;
	}

	static void initDeck(short[][] decData, short[][] objData) {
		// decData rows are {type, x, y, transform}. The matching objData row supplies image, draw
		// level, centre offset, width and height. A null decData leaves deck unchanged.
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
		// Each deck object runs once per frame when the array exists.
		if (deck != null) {
			for (int i = 0; i < deck.length; i++) {
				deck[i].run();
			}
		}
	}

	static void drawDeck() {
		// Deck objects draw in array order.
		if (deck != null) {
			for (int i = 0; i < deck.length; i++) {
				deck[i].paint();
			}
		}
	}
}
