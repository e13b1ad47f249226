package com.alnebex.sgdzjsdx;

import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.ArrayList;
import java.util.Vector;

/**
 * All state is static, so every Rank instance shares it, and the latest constructor call decides
 * which Engine is used.
 */
public final class Rank {
	static Engine engine;
	static String mapDat;
	static String decDat;
	static String rankName;
	final static byte STARTMODE=50;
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
	final static byte SHOP_DOWN=0;
	final static byte SHOP_STRETCH=1;
	final static byte SHOP_SHOWMENU=2;
	final static byte SHOP_SHOWOTHER=3;
	final static byte NEEDSTAR=9;
	final static byte MOVESTEP=24;
	final static byte FT_NULL=0x00;
	final static byte FT_ENEMY=0X01;
	final static byte FT_DECK=0X02;
	final static byte WAVE_MAX=2;
	static boolean isSelected=false;
	static boolean isCreateing;
	static boolean isDraggingSkill;
	static byte createTowerIndex;
	static byte createDragSkillIndex;
	static int createTowerType;
	static boolean isCheckRes;

	static int showTimeBarIndex;
	static boolean showHead=false;
	public static boolean isChangeRank=false;
	static int scoreIndex,failIndex,buyMoneyIndex;
	static short deckHp;
	static boolean isSelectedFloor=false;
	static boolean isSelectedTower=false;
	static boolean checkSelected=false;
	static boolean checkReleased=false;
	static boolean isCheckCreated=false;

	static short pathIndex;
	static int enemyWave;
	public static boolean pause=false;
	private static boolean enemyPause=false;
	static boolean running=false;
	private final static byte EMT_ID=0;
	private final static byte EMT_NUM=1;
	private final static byte EMT_PATH=2;

	public final static byte EVENT_NULL=-1;
	
	static int curWave=0;
	static int waveMax;
	static int energy = 0;
	static boolean energyChanged = false;
	static byte gameSpeed=1;

	static boolean openAll = false;
	static String[] enemyNames;
	static byte gestureType;
	static boolean isGesture ;

	static byte dialogueIndex ;
	
	static boolean showEnemy=false;

	static short[] enemyID;
	static int enemyNum;
	static int enemyMin;
	static int[] enemySort;
	private static byte[][] enemyArray;

	static Vector dropItems = new Vector();

	static Event event;
	static short releasedButtonId;
	static byte rankID;
	static int posX;
	static int posY;
	static int money;
	static int lastWaveIndex;
	static int curHomeHp;
	static int homeHpMax;
	static int curDeck;
	static int deckMax;
	static byte labelIndex;
	static String[] image;
	static Deck[] deck;

	static int curScore;
	static int allScore,baseMoney;
	static int awardMoney,awardExp;
	static short award_perfect,awardEquip_perfect;
	static byte weather;
	static int showIndex;
	static int[] highScore;
	public static boolean noEnoughMoney=false;
	static boolean[] rankLock;//锁
	static boolean[] clearDeck;//是否清理卡牌
	static short[][][] path;
	static short[][] moveData;
	static short[][][] moveShandowData;
	static Tower[] tower;
	static int useTowerIndex;

	static boolean isMoveScreen;//是否可以移动屏幕
	static int titbitsDegrees;
	static int[] titbitsX;
	static int[] titbitsSpeedX;
	static int[] titbitsSpeedY;
	static int[] titbitsY;
	private static byte menuEvent;

	private static int menuIndex;
	private static int menuSkewMax=10;
	private static int menuSpeed;
	private static int menuSkew;
	static Sprite start;
	final static byte SHOP_MAX=6;
	static EnemyTD[] enemy;
	static boolean isDrawMask;
	static int maskColor,maskLevel;
	static short UsedGerId;
	static boolean rankEnd;//关卡结束
	static int gestureIndex;
	static short focus;
	static byte focusType;

	static String towerName;
	private static boolean finishEvent=false;

	static int tmIndex=-1;
	static boolean isDrawLabel;
	static int slcFloorIndex;
	static int slcFloorX;
	static int slcFloorY;
	static int[] shopNum;
	static short[] unlocked_rank;
	static short filledX;
	static short filledY;
	static int filledIndex;
	static int notPutIndex;
	static byte rankMusic;
	static byte payIndex;
	static byte failPassIndex=0;
	static int shopIndexDownMax=5;
	static int shopIndexStretchMax=10;
	static int shopIndexMenuMax=8;
	static int shopIndexOtherMax=3;
	static boolean isShopState=true;
	static int twIndex;
	static String[] shopInfo={
		"可以将你的炮塔升级成黄金塔！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"立刻增加1000蛋糕，造塔升级全靠它！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"放在地上会随机变成各种炮塔哦！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"对地图上的所有怪物造成巨大的伤害！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"将任意水果升到第三级！一次购买即可获得10张，|另外赠送其他卡片各1张。",
		"恢复果树的血量，这可是3星过关的保证！一次购买即可获得10|张，另外赠送其他卡片各1张。",
		"精彩的游戏还将继续，现在开通关卡即赠5张黄金卡，另外|赠送其他卡片各1张，不容错过哦！"
	};
	static byte stopTime=0;
	static byte stpe=0;
	private static int skewWait;
	private static int skewSpeed;
	private static int skewRatio;
	private static int skewMax;
	static byte scaleTime=0;
	static short[][] teachPos=new short[][]{{120,160},{0,160},{360,160}};
	static boolean teachRule;
	static int teachTime;
	static int teachIndex;
	static int teachPlace;
	static int teachId;
	static int[] teachShopNum;
	static int shopState;
	static int twIndexMax=5;
	static int tcIndexMax=5;
	static int tcIndex;
	static byte USETOWER_TYPE=0x21;
	static byte USETOWER_MODE=0x0b;
	static boolean obtainEnemyMove=false;
	static int soldierTypeNum=-1;
	static int generalNum=-1;
	static short[] soldierType=new short[]{-1};
	static byte towerIconOff=40;
	static byte towerIconColMax=3;
	private static Vector<byte[]> vEnemyData=new Vector<byte[]>();
	static byte show_noEnoughMoney=0;
	static float winScale;
	private static float shopOtherScale;
	static int winIndex;
	static byte SCEEN_MOVE=32;
	static int shopIndex;
	static int shopFocus;
	static int[] putTowerArea;
	/**
	 * These are read once when the class loads, so later changes to the Map screen size do not
	 * reach them.
	 */
	static int adjustX=Map.screenWidth/2;
	static int adjustY=Map.screenHeight/2;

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
	static short[] putTowerIndex;

	static byte selectUnitIndex=-1;
	static short[] appoint=null;
	static boolean bossOrStrongComing=false;//boss 和强敌来临
	static boolean runStart=false;
	public static int changeRankIndex=-1;
	public static  int changeRankMax=10;

	static int timeIndex=24;
	static short[] dialoguePos=new short[2];
	static short[] gesturePos=new short[4];
	static short[] createPos=new short[2];
	static short[] res=new short[3];
	public static ArrayList<Bullet> bullet = new ArrayList<Bullet>();

	private int homeIndex;
	byte winUiIndex=0;
	int winDegrees=0;
	int[] addX={240,120,60,0,-60,-120,-240,-480};
	int[] addY={130,80,40,0,-40,-80,-160,-320};
	int homeDegrees=0;
	int homeDegreesReverse=180;
	private int[][] homeMottion={
		{0,1,2,1},
		{0,1,2,1},
		{0,1,2,1},
		{0,1,2,1},
		{0,1,2,1},
	};

	public Rank(Engine engine){
		Rank.engine = engine;
		initShopNum();
	}

	/**
	 * The arrays hold startRank plus the sum of rankLen entries; for example, startRank 0 with
	 * rankLen {12,12} gives 24. rankLen must add at least one slot past startRank, or the unlock
	 * below throws.
	 */
	static void initRankData(int startRank,short[] rankLen){
		int len = startRank;
		for (int i = 0; i < rankLen.length; i++)
			len += rankLen[i];
		highScore = new int[len];
		rankLock = new boolean[len];
		clearDeck=new boolean[len];
		// Only the starting rank begins unlocked; every other slot stays false.
		rankLock[startRank] = true;
	}

	static void openAllRank() {
		for (int i = 0; i < Engine.seasonLock.length; i++)
			Engine.seasonLock[i] = true;
		for (int i = 0; i < rankLock.length; i++)
			rankLock[i] = true;
	}

	/**
	 * This needs initRankData first, since rankLock must exist. Only season 0 and Engine.startRank
	 * are left open.
	 */
	static void lockAllRank() {
		for (int i = 0; i < Engine.seasonLock.length; i++)
			Engine.seasonLock[i] = i == 0 ? true : false;
		for (int i = 0; i < rankLock.length; i++)
			rankLock[i] = i == Engine.startRank ? true : false;
	}

	/**
	 * This drops the per-rank arrays and bullets, and replaces the effect list with a new empty
	 * Vector.
	 */
	static void free() {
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


	/**
	 * The game counts as paused if any one of the three flags is set.
	 */
	public static boolean isPause() {
		return enemyPause || pause || (Message.sendpp==true);
	}

	public static void setPause() {
		pause = true;
	}

	public static void setSparePause() {
		enemyPause = true;
	}

	/**
	 * While Message.sendpp is true, nothing is cleared and false is returned, so callers must
	 * check the result.
	 */
	public static boolean relieveSparePause() {
		boolean ok=false;
		if(Message.sendpp==false)
		{
			enemyPause = false;
			ok=true;
		}
		return ok;
	}

	/**
	 * This clears both pause flags at once, under the same sendpp guard.
	 */
	public static boolean relievePause() {
		boolean ok=false;
		if(Message.sendpp==false)
		{
			pause = false;
			enemyPause = false;
			ok=true;
		}
		return ok;
	}
	
	/**
	 * The script only advances while nothing blocks it: no spare pause, no sendpp, home still
	 * alive, no system event and no placing or skill drag in progress. The other updates still run
	 * every frame.
	 */
	public void run() throws IllegalArgumentException, SecurityException,
	IllegalAccessException, NoSuchFieldException {
		if (enemyPause==false && Message.sendpp==false&& curHomeHp>0 && GCanvas.isSystemEvent() == false && isCreateing == false && isDraggingSkill == false) Script.runScript();
		moveSrceen();
		runTower();
		runEnemy();
		runEnemySort();
		runDeck();
		Engine.screenShake();

		checkWaveOver();
		runBullet();
        runTime();
        checkCreated();
        checkReleasedButton();
        checkSelected();
        checkRes();
	}
	
	/**
	 * This draws only in game status 39, and call order sets layering, so later draws sit on top.
	 */
	public void paint(Canvas g,Paint p)
	throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException
	{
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

	/**
	 * Setting deadIndex to 0 starts the sell animation; -1 means idle.
	 */
	static void initTowerSell(int x,int y)
	{
		deadIndex=0;
		deadX=x;
		deadY=y;
		
	}
	
	private static int deadIndex=-1;
	private static int deadX;
	private static int deadY;
	
	void drawTowerSell()
	{
		if(deadIndex!=-1)
		{
			int lev=2000;
			int alf=0;
			// Frames 0 to 8 are drawn, nine in all; the call after frame 8 draws nothing and
			// resets to idle.
			if(deadIndex>8)
				deadIndex=-1;
			else
			{
				if(deadIndex>3)
					alf=Tools.ALPHA[(8-deadIndex)*20/5];
				// The sheet has four 84 px cells; frames past 3 hold the last cell while fading.
				int index=Math.min(3, deadIndex);
				Tools.addImage(0, 50, deadX, deadY, index*84, 0, 84, 84, alf, (byte)(4), (byte)0, lev);
				deadIndex++;
			}
			
		}
	}
	
	/**
	 * Each row is x, y, width and height, and the row index is passed as the first argument.
	 * Engine.sysBn needs at least five entries, and the fifth column is not read.
	 */
	private static void initMidMenuButton()
	{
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
	
	/**
	 * Only the first two buttons are set here; any others keep their previous setup.
	 */
	private static void initPassButton()
	{
		short[][] sysBnData = {
				{  241,187, 100,37  ,0},
				{  140,187, 100,37  ,0},
		};
		for(int i=0;i<sysBnData.length;i++){
			Engine.sysBn[i].init(i,sysBnData[i][0],sysBnData[i][1],sysBnData[i][2],sysBnData[i][3], 0);
		}
	}
}
