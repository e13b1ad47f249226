package com.alnebex.sgdzjsdx;
import java.util.Vector;

public final class Rank {
	/** 掉落物品 */
	static Vector dropItems = new Vector();
	
	/** 选定的底座标记 */
	static boolean isSelectedFloor;
	
	/** 商店道具数量 */
	static int[] shopNum;
	
	/** 教学中的商店道具数量 */
	static int[] teachShopNum;
	/**金钱*/
	static int money;
	/**卡片购买动画索引*/
	static int buyMoneyIndex;
	/**使用卡片动画计数*/
	static int useTowerIndex;

	/**教学提示计时索引*/
	static int tcIndex , tcIndexMax;
	/**目前教程进度*/
	static  int teachId, teachIndex;
	/**教学进行时间*/
	static int teachTime;
	/**敌人可以移动的标记*/
	static boolean obtainEnemyMove;
	/**选中单位的索引*/
	static byte selectUnitIndex;
	/**创建塔的索引*/
	static byte createTowerIndex;
	
	/** 塔列表 */
	static Tower[] tower;
	/** 敌人列表 */
	static EnemyTD[] enemy;
	/** 卡片列表 */
	static Deck[] deck;
	
	static int shopIndex , shopFocus , shopState;
	private static float shopOtherScale;

	/** 绘制教学按钮的提示标记 */
	private void drawTeachButton() {
		// Hints appear only after the hint timer reaches its limit. The target is always system
		// button 1.
		if (Engine.sysBn != null && tcIndex >= tcIndexMax) {
			Button firstButton = Engine.sysBn[0];
			Button teachButton = Engine.sysBn[1];
			switch (teachId) {
			case 0:
				drawSelectMark(teachButton.x + Map.tileWidth / 2, teachButton.y + Map.tileHight / 2, 5000);
				break;
			case 3:
				switch (teachIndex) {
				case 0:
				case 2:
				case 3:
					drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 8300);
					break;
				case 4:
					// At step 4 the mark waits until the step has run for more than 20 ticks.
					if (teachTime > 20) {
						drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 8300);
					}
					break;
				default:
					break;
				}
				break;
			case 4:
				drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 5000);
				break;
			case 6:
				// Offsets by a full tile where the other hints use half the button size.
				drawSelectMark(teachButton.x + Map.tileWidth, teachButton.y + Map.tileHight, 1000);
				break;
			case 12:
				if (teachIndex == 1) {
					drawSelectMark(teachButton.x + teachButton.w / 2, teachButton.y + teachButton.h / 2, 5000);
				}
				break;
			case 15:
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
		System.out.println("teachId:" + teachId);
		switch (teachId) {
		case 0:
			buildTowerButtonReleased();
			break;
		case 3:
			teachShopButtonReleased();
			break;
		case 4:
			removeObsButtonReleased();
			break;
		case 6:
			touchGiftButtonReleased();
			break;
		case 12:
			takeCardButtonReleased();
			break;
		case 15:
			glodCardButtonReleased();
			break;
		default:
			break;
		}
	}

	/** 黄金卡教学 */
	private static void glodCardButtonReleased() {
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
				// Uses fixed screen coordinates for the tutorial. The card count is reduced before
				// the upgrade is tried.
				useGoldCoinButtonReleased(300, 60);
				GCanvas.clearSystemEvent();
				relievePause();
				// Ends the tutorial. teachIndex is still incremented below.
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
		switch (teachIndex) {
		case 0:
			// Only items not yet collecting are switched over, with their animation counter
			// restarted.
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
		switch (teachIndex) {
		case 0:
			// Only step 0 acts. Later indices just advance the counters.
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
		switch (teachIndex) {
		case 0:
			selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
			Engine.sysBn[1].init(1, Engine.sysBn[1].x - 40, Engine.sysBn[1].y, 40, 40, 0);
			teachIndex++;
			break;
		case 1:
			createAndPutNewTower(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
			// Falls through into default on purpose, so the tower placement step also resets the
			// hint counters and advances teachIndex.
			Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y, 40, 40, 0);
			// 继续执行 default 的计数重置
		default:
			// Only steps that reach default (1 and any unmatched index) reset tcIndex and
			// teachTime. Steps 0, 2 and 3 keep the current hint timer.
			tcIndex = 0;
			teachTime = 0;
			teachIndex++;
			System.out.println("teachIndex = " + teachIndex);
			break;
		case 2:
			// Setting 3 and then incrementing means step 2 always goes on to step 4, whatever
			// teachIndex held before.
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
		System.out.println("Rank teachShopButtonReleased teachIndex:" + teachIndex);
		switch (teachIndex) {
		case 0:
			Button.removeSystemButton();
			GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
			setPause();
			shopIndex = 0;
			shopFocus = -1;
			shopState = 0;
			// Shop scale starts near zero rather than at zero.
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
			shopNum[0]++;
			// Tutorial stock only rises in rank 1 while the first entry is at most 98, so it stops
			// at 99.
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
			// The increment at the end of this method still runs after switching to tutorial 15.
			initTeach(15, 0);
			System.out.println("转向T_GLOD_CARD");
			break;
		default:
			break;
		}
		// Every step advances teachIndex, including indices with no case, such as 1.
		teachIndex++;
	}

	/** 点击礼物教学 */
	private static void touchGiftButtonReleased() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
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
		// Cycles through four 50-pixel-wide frames, each held for 3 ticks: source x is 0, 50, 100,
		// 150.
		Tools.addImage(15, 47, x, y, GMIDlet.gameIndex % 12 / 3 * 50, 0, 50, 100, (byte) 7, (byte) 0, lay);
		Tools.addImage(15, 47, x, y, GMIDlet.gameIndex % 12 / 3 * 50, 0, 50, 100, (byte) 1, (byte) 1, lay);
		// Triangle wave from 20 down to 0 and back over 40 ticks, so the pointer bobs diagonally.
		int offXY = Math.abs(GCanvas.gameTime % 40 - 20);
		Tools.addImage(15, 46, x + offXY, y - 17 + offXY, (byte) 0, (byte) 0, lay);
	}

	/** 初始化使用炮塔 */
	static void initUseTower() {
		useTowerIndex = 0;
		GCanvas.setSystemEvent((byte) 25, false, true);
		initUseTowerButton();
	}
	
	static boolean canUseTower() {
		// Scans the 480x320 screen one tile at a time and stops at the first tile that can take a
		// tower.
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
		int sx = Map.getFullTileX(x);
		int sy = Map.getFullTileY(y);
		if (canPutTowerOfShop(sx, sy)) {
			GCanvas.sound.playMusicFromSoundPool(R.raw.update);
			createTowerIndex = getEmptyTowerIndex();
			tower[createTowerIndex] = new Tower(createTowerIndex);
			// Rounds down to a multiple of 4, e.g. 37 becomes 36, so only every fourth soldier
			// entry can be picked. For values up to 51 the largest is 48.
			int type = Tools.nextInt(0, 51) / 4 * 4;
			tower[createTowerIndex].initFromSoldier(Engine.soldier[type]);
			tower[createTowerIndex].init((byte) -1, sx, sy);
			GCanvas.clearSystemEvent();
			relievePause();
		}
	}

	private void drawUseTower(int layer) {
		// For the first 20 frames the card image grows in over 5 frames (scale 0 to 1, alpha index
		// 0 to 20), then holds.
		if (useTowerIndex < 20) {
			int index = Math.min(useTowerIndex, 5);
			int alf = Tools.ALPHA[index * 20 / 5];
			float scale = index / 5f;
			Tools.addImage(4, 71, 240, 160, alf, scale, scale, (byte) 4, (byte) 0, layer, null);
		} else {
			int index = Math.min(useTowerIndex - 20, 5);
			int i = Tools.ALPHA[index * 20 / 5];
			// The 0.01 offset keeps the tile highlight scale above zero on its first frame.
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
        buyMoneyIndex = 0;
        GCanvas.setSystemEvent((byte) 8, false, true);
    }
    
    static void drawBuyMoney(int layer) {
        int tMax = 10;
        int startX = 40, startY = 280;
        // These are deltas, not end points: endX = 200 and endY = -120, so each coin travels from
        // (240,160) at index 0 to (40,280) at index 10.
        int endX = 240 - startX, endY = 160 - startY;
        for (int i = 0; i < tMax; i++) {
            // The ten coins start 4 frames apart. A coin is drawn while its index is 0..10.
            int index = buyMoneyIndex - i * 4;
            // Once the last coin (i = 9) passes index 10, which happens when buyMoneyIndex reaches
            // 47, the animation ends without incrementing the counter.
            if (i == tMax - 1 && index > tMax) {
                freeBuyMoney();
                return;
            }
            if (index <= tMax && index >= 0) {
                // buyMoneyIndex grows by one per call, so each coin hits index 10 on exactly one
                // frame. That adds 100 once per coin, 1000 in all.
                if (index == tMax) {
                	GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
                    money += 100;
                }
                int x = startX + (tMax - index) * endX / tMax;
                int y = startY + (tMax - index) * endY / tMax;
                // Alpha index runs from 20 at the start down to 0 at arrival.
                int alf = Tools.ALPHA[(tMax - index) * 20 / tMax];
                drawGetMoney(100, x, y, alf, layer);
            }
        }
        buyMoneyIndex++;
    }
    
    static void drawGetMoney(int money, int x, int y, int alf, int lev) {
		Tools.addImage(0, 51, x, y, alf, (byte)3, (byte)0, lev);
		Tools.addNum(money, 0, 2, x + 9, y + 7, 10, -1, alf, (byte)3, lev);
	}

    static void freeBuyMoney() {
        GCanvas.clearSystemEvent();
        relievePause();
    }

    /** 能否使用地皮强化卡 */
    static boolean canUseUpgradeCard() {
        for (int i = 0; i < tower.length; i++) {
            // Only towers at level 0 or 1 qualify, matching the highlight in drawUseUpgradeCard.
            if (tower[i] != null && tower[i].s.level <= 1) {
                return true;
            }
        }
        return false;
    }
    
    static void initUseUpgradeCard() {
        useTowerIndex = 0;
        GCanvas.setSystemEvent((byte) 28, false, true);

        initUseTowerButton();
    }
    
    private void drawUseUpgradeCard(int layer) {
        if (useTowerIndex < 20) {
            int index = Math.min(useTowerIndex, 5);
            int alf = Tools.ALPHA[index * 20 / 5];
            float scale = index / 5f;
            Tools.addImage(4, 71, 240, 160, alf, scale, scale, (byte) 4, (byte) 0, layer, null);
        } else {
            int index = Math.min(useTowerIndex - 20, 5);
            int i = Tools.ALPHA[index * 20 / 5];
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
        for (int i = 0; i < tower.length; i++) {
            // Only level 2 towers qualify. upgradeAllTower treats level 3 as the top.
            if (tower[i] != null && tower[i].s.level == 2) {
            	System.out.println("tower[i].s.level:" + tower[i].s.level);
                return true;
            }
        }
        return false;
    }

    static void initUseGoldCoin() {
        useTowerIndex = 0;
        GCanvas.setSystemEvent((byte) 27, false, true);

        initUseTowerButton();
    }
    
    private void drawUseGoldCoin(int layer) {
        if (useTowerIndex < 20) {
            int index = Math.min(useTowerIndex, 5);
            int alf = Tools.ALPHA[index * 20 / 5];
            float scale = index / 5f;
            Tools.addImage(4, 71, 240, 160, alf, scale, scale, (byte) 4, (byte) 0, layer, null);
        } else {
            int index = Math.min(useTowerIndex - 20, 5);
            int i = Tools.ALPHA[index * 20 / 5];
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
		int sx = Map.getFullTileX(x);
		int sy = Map.getFullTileY(y);
		// During gold card tutorial step 2, enemies are released before the tile check, so they
		// move even if no tower matches.
		if (teachId == 15 && teachIndex == 2) {
			obtainEnemyMove = true;
		}
		// The loop keeps running after a match, so every level 2 tower on that tile is handled.
		for (int t = 0; t < tower.length; t++) {
			if (tower[t] != null && tower[t].s.level == 2) {
				if(tower[t].s.x == sx && tower[t].s.y == sy){
					GCanvas.sound.playMusicFromSoundPool(R.raw.goldtower);
					createTower(tower[t].id, tower[t].upgrade, (byte) -1, tower[t].s.x, tower[t].s.y);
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
		for (int t = 0; t < tower.length; t++) {
			if (tower[t] != null) {
				if (tower[t].s.level != 3) {
					// Keeps the group of four and picks its last slot, e.g. upgrade 13 becomes 12
					// + 3 = 15.
					createTower(tower[t].id, tower[t].upgrade / 4 * 4 + 3, (byte) -1, tower[t].s.x, tower[t].s.y);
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
		if(deck == null){
			return;
		}
		for (int i = 0; i < deck.length; i++) {
			// Every deck entry must be non-null. Money is credited before the entry is marked
			// dead.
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
        if (enemy != null) {
            for (int i = 0; i < enemy.length; i++) {
                // Every enemy entry must be non-null. Hurt is applied only to visible, living
                // enemies.
                if (enemy[i].s.visible && !enemy[i].isDead()) {
                	enemy[i].hurt(4000, -1, -1, -1);
                }
            }
        }
    }

    /**
     * Returns true if at least one visible living enemy existed, in which case all of them are
     * hit.
     */
    static boolean killAllEnemy() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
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
}
