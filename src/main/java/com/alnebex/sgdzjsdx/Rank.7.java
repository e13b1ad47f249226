package com.alnebex.sgdzjsdx;
import android.util.Log;
import java.util.Vector;

public final class Rank {
	static boolean isCreateing = false;
	
	static String[] image;
	static String[] enemyNames;
	static short[] enemyID;
	static int money;

	static EnemyTD[] enemy;
	
	static int posX, posY,curHomeHp;
	static int adjustX, adjustY;

	private static Vector<byte[]> vEnemyData;
	private static byte[][] enemyArray;

	
	static boolean bossOrStrongComing = false;

	static int slcFloorX, slcFloorY;
	static boolean isSelectedFloor = false;
	static byte selectUnitIndex;
	static boolean isSelectedTower = false;
	static boolean isSelected=false;
	static Tower[] tower;

	static int[] shopNum;
	static int[] teachShopNum;
		
	static int baseMoney;

	static Sprite start;

	static short focus;
	static byte focusType;

	static short[] appoint;

	static Deck[] deck;
	static int teachId;
	static short[][][] path;
	private static short[][] notPutPoint;

	static void refreshEnemy(int wave) {
		System.out.println("refresh wave = " + wave);
		// Each wave row holds an id, a count and a path. A wave starts at the sum of the earlier
		// waves' counts: counts 3, 5, 2 put wave 2 at indices 8 to 9.
		int start = 0;
		int i;
		for (i = 0; i < wave; i++) {
			start += enemyArray[i][1];
		}
		int end = start + enemyArray[wave][1];
		for (i = start; i < end; i++) {
			enemy[i].refresh = true;
		}
	}

	static int getEnemyMin(int wave) {
		int len = 0;
		// With fewer than two wave rows this returns 0 rather than a count.
		if (enemyArray.length >= 2) {
			len = enemyArray[wave][1];
			System.out.println("getEnemyMin = " + len);
		}
		return len;
	}

	static void setAtStart(int wave) {
		int start = getStart(wave);
		int end = start + enemyArray[wave][1];
		for (int i = start; i < end; i++) {
			enemy[i].ready = true;
		}
	}

	static int getStart(int wave) {
		int start = 0;
		for (int i = 0; i < wave; i++) {
			start += enemyArray[i][1];
		}
		return start;
	}

	/**
	 * Enemies for all waves go into one flat array, each wave taking a contiguous block. Queued
	 * wave data must be copied into enemyArray before the queue is emptied, because the wave
	 * helpers read enemyArray.
	 */
	static void createEnemy() {
		Tools.freeTranImage();
		if (vEnemyData.size() != 0) {
			byte emy_id, emy_num, emy_path;
			int len = 0, start = 0, end = 0;
			for (int i = 0; i < vEnemyData.size(); i++) {
				len += vEnemyData.elementAt(i)[1];
			}
			enemy = new EnemyTD[len];

			for (int i = 0; i < vEnemyData.size(); i++) {
				byte[] dat = vEnemyData.elementAt(i);
				emy_id = dat[0];
				emy_num = dat[1];
				emy_path = dat[2];
				end += emy_num;
				if (i > 0) {
					start += vEnemyData.elementAt(i - 1)[1];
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
					case 0:
						enemy[j].s.y += EnemyTD.GAP * j + 8;
						enemy[j].base = enemy[j].s.y;
						break;
					case 1:
						enemy[j].s.x -= EnemyTD.GAP * j + 8;
						enemy[j].base = enemy[j].s.x;
						break;
					case 2:
						enemy[j].s.y -= EnemyTD.GAP * j + 8;
						enemy[j].base = enemy[j].s.y;
						break;
					case 3:
						enemy[j].s.x += EnemyTD.GAP * j + 8;
						enemy[j].base = enemy[j].s.x;
						break;
					}
					// baseMoney is only added to here and is never reset in this method.
					baseMoney += enemy[j].getMoney;
				}
			}
			// copyInto replaces these freshly allocated rows with the queued arrays themselves.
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
		int drawLevel = 3000;
		Tools.addImage(0, 74, 0, 320, (byte) 2, (byte)0, drawLevel);
		Tools.addNum(money, 0, 0, 43, 304, 10, -3, (byte)1, drawLevel);
		UI.drawButton(drawLevel);
		int[] col = new int[] { 4, 5, 3, 1, 0, 2 };
		// In rank 1 only shop slot 2 is drawn, and drawing stops early while the matching
		// teachShopNum entries are zero.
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

		for (int i = 0; i < 6; i++) {
			Tools.addGridImage(0, 77, 160+i*40-37,318,6,1, col[i], 0, (byte)2, (byte)0, drawLevel);
		}
		for (int i = 0; i < shopNum.length; i++) {
			if ((i == 1 && money < 500) || (i == 3 && bossOrStrongComing)
					|| (i == 5 && curHomeHp < 10)) {
				// The hint shows for 30 of every 80 ticks, switching frame every 4 ticks.
				if (GCanvas.gameTime % 80 < 30&&Message.PPData[0]==0) {
					Tools.addGridImage(0, 83, 140+i*40,280,2,1,
							(GCanvas.gameTime / 4 % 2), 0, (byte)5, (byte)0, 3010);
				}
			}
			Tools.addNum(shopNum[i], 0, 76, 137 + i * 40, 304, 10, -2, 3, (byte)0, 3010);
		}
	}

	/**
	 * The offset is clamped to 0..mapW-screenWidth. A map smaller than the screen gets a negative
	 * centring offset: a 400 wide map on a 480 screen gives -40.
	 */
	public static void adjustScreen() {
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

	static byte SCEEN_MOVE;
	static boolean isMoveScreen = false;

	/**
	 * Each call moves the view at most SCEEN_MOVE toward the clamped target and snaps once within
	 * that distance. When the target is reached the move ends and finish() runs.
	 */
	public void moveSrceen() {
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

	/**
	 * Recomputes the same clamped target as adjustScreen, without changing the map offset.
	 */
	public boolean checkMoveScreen() {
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
		if (UI.decideCreateTowerRealsed(Map.setOffX + x, Map.setOffY + y)) {
			createTowerIndex = getEmptyTowerIndex();
			Rank.createTower(Rank.createTowerIndex, Rank.createTowerType,
					(byte) -1, Rank.slcFloorX, Rank.slcFloorY);
			Rank.putTower();
		}
	}

	/**
	 * pos holds x,y pairs; a trailing odd value is ignored. Each point is shifted half a tile
	 * right and up.
	 */
	static void createSomeTower(int type, short[] pos) {
		int num = pos.length / 2;
		for (int i = 0; i < num; i++) {
			createTowerIndex = getEmptyTowerIndex();
			int x = pos[i * 2] + Map.tileWidth / 2;
			int y = pos[i * 2 + 1] - Map.tileHight / 2;
			Rank.createTower(Rank.createTowerIndex, type, (byte) -1, x, y);
		}
	}

	static void createTower(int towerIndex, int type, byte st, int x, int y) {
		tower[towerIndex] = new Tower(towerIndex);
		tower[towerIndex].initFromSoldier(Engine.soldier[type]);
		tower[towerIndex].init(st, x, y);
	}

	static int createTowerType;

	static int getTower(int x, int y) {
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

	/**
	 * A tower already on the tile is rebuilt as type 2 in its own slot. Otherwise a new one is
	 * made in the first empty slot.
	 */
	static void getTowerUpgrade(int x, int y) {
		x = Map.getFullTileX(x);
		y = Map.getFullTileY(y);
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				continue;
			}
			if (tower[i].s.x == x && tower[i].s.y == y) {
				createTower(tower[i].id, 2, (byte) -1, tower[i].s.x,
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
		// Rounds the random value down to a multiple of 4, e.g. 23 gives 20.
		int dropIndex = Tools.nextInt(0, 51) / 4 * 4;
		tower[createTowerIndex].level = 2;
		tower[createTowerIndex].initFromSoldier(Engine.soldier[dropIndex]);
		tower[createTowerIndex]
				.init((byte) -1, x, y);
		createTower(tower[createTowerIndex].id, 2, (byte) -1,
				tower[createTowerIndex].s.x, tower[createTowerIndex].s.y);
	}

	/**
	 * The sell price is read before the slot is cleared.
	 */
	static void sellTower(int index) {
		GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
		money += tower[index].priceSell;
		initTowerSell(tower[index].s.x, tower[index].s.y);
		tower[index] = null;
		System.out.println("卖出植物,,,,,,,,,");
	}

	static byte createTowerIndex;

	/**
	 * Returns the first null slot, or -1 when every slot is taken.
	 */
	static byte getEmptyTowerIndex() {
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
		// Money is clamped at 0 if the build price exceeds it.
		money -= tower[createTowerIndex].priceCreate;
		GCanvas.sound.playMusicFromSoundPool(R.raw.update);
		if (money < 0) {
			money = 0;
		}
		isCreateing = false;
		isSelectedFloor = false;
		Log.v("putTower", "isSelectedFloor = " + isSelectedFloor);
	}

	/**
	 * Challenge mode skips the check that keeps towers off the path end.
	 */
	static boolean canPutDownTower(int x, int y) {
		return isNullTile(x, y) && isNotEnemyPath(x, y)&&isCanPutPoint(x, y)
				&&(Engine.isChallengeMode()||isNotStart(x,y));
	}
	private static boolean isNotStart(int x,int y){
		short[][] pathLine = Rank.path[0];
		int aimX=Map.getFullTileX(pathLine[pathLine.length - 1][0]);
		int aimY=Map.getFullTileX(pathLine[pathLine.length - 1][1]);
		return !Tools.inArea(new int[]{aimX-20,aimY-60,40,40}, new int[]{x,y});
	}

	private static boolean isCanPutPoint(int x, int y) {
		
		for (int i = 0; i < notPutPoint.length; i++) {
			//如果是禁止放置点，则不可放置

			if (x == notPutPoint[i][0] && y == notPutPoint[i][1]) {

				return false;
			}

		}
		return true;

	}

	/**
	 * Each path segment's tile box is widened by 1 on every side: x1=100, x2=160 gives px=99,
	 * pw=62.
	 */
	private static boolean isNotEnemyPath(int x, int y) {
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

	/**
	 * The slot being created is skipped so a new tower does not block its own tile.
	 */
	private static boolean isNullTile(int x, int y) {
		// 已经有塔的格子不能放置
		for (int i = 0; i < tower.length; i++) {
			if (i != createTowerIndex && tower[i] != null
					&& tower[i].s.x == x && tower[i].s.y == y) {
				return false;
			}
		}
		return true;
	}

	private static boolean canPutTowerOfShop(int x, int y) {
		return canPutDownTower(x, y) && isNotDeck(x, y) && isNotTower(x, y);
	}

	/**
	 * The tile rect is centred on (x,y). Deck rects are anchored at their bottom edge, hence y -
	 * h.
	 */
	private static boolean isNotDeck(int x, int y) {
		boolean condition2 = true;
		for (int i = 0; i < deck.length; i++) {
			if (!deck[i].isDead()) {
				int assisX = x - Map.tileWidth / 2;
				int assisY = y - Map.tileHight / 2;
				if (Tools.hit(assisX, assisY, Map.tileWidth, Map.tileHight,
						deck[i].x, deck[i].y - deck[i].h, deck[i].w, deck[i].h)) {
					condition2 = false;
					break;
				}
			}
		}
		return condition2;
	}

	private static boolean isNotTower(int x, int y) {
		boolean condition3 = true;
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				break;
			}
			if (tower[i].s.x == x && tower[i].s.y == y) {
				condition3 = false;
				break;
			}
		}
		return condition3;
	}

	/**
	 * focusType 0 means no focus, 1 an enemy and 2 a deck. focus is -1 when unset.
	 */
	static void clearFocus() {
		focus = -1;
		focusType = 0;
	}

	/**
	 * The old focus is saved first, so towers aimed at it can be stopped once a new target is
	 * picked.
	 */
	static boolean selectFocus(int x, int y) {
		int lastType = focusType;
		int lastFocus = focus;
		boolean isSelectFocus = selectEnemy(x, y) || selectDeck(x, y);
		if (isSelectFocus) {
			if (lastType == 1) {
				stopEnemyFocusTower(lastFocus);
			}
			if (lastType == 2) {
				stopDeckFocusTower(lastFocus);
			}
			return true;
		}
		return false;
	}

	static boolean isEnemyFocus() {
		return focusType == 1 && focus > -1;
	}
	
	static boolean isDeckFocus() {
		return focusType == 2 && focus > -1;
	}

	/**
	 * The first enemy hit wins. Tapping the focused enemy again clears the focus.
	 */
	static boolean selectEnemy(int x, int y) {
		byte ew = Map.tileWidth;
		byte eh = Map.tileHight;
		if (enemy != null) {
			for (short i = 0; i < enemy.length; i++) {
				if (enemy[i].canAttack()
						&& Tools.hit(x, y, 1, 1,
								enemy[i].s.x - ew / 2,
								enemy[i].s.y - eh / 2, ew, eh)) {
					if (focusType == 1 && focus == i) {
						focusType = 0;
						focus = -1;
					} else {
						focusType = 1;
						focus = i;
					}
					return true;
				}
			}
		}
		return false;
	}

	static boolean selectDeck(int x, int y) {
		if (deck != null) {
			for (byte i = 0; i < deck.length; i++) {
				if (deck[i].visible
						&& Tools.hit(x, y, 1, 1, deck[i].x, deck[i].y
								- deck[i].h, deck[i].w, deck[i].h)) {
					if (focusType == 2 && focus == i) {
						focusType = 0;
						focus = -1;
					} else {
						focusType = 2;
						focus = i;
					}
					return true;
				}
			}
		}
		return false;
	}

	private static void stopEnemyFocusTower(int lastFocus) {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				continue;
			}
			if (tower[i].aimType == 0 && tower[i].aimIndex == lastFocus) {
				tower[i].s.setStatus((byte) -1);
			}
		}
	}

	private static void stopDeckFocusTower(int lastFocus) {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				continue;
			}
			if (tower[i].aimType == 1 && tower[i].aimIndex == lastFocus) {
				tower[i].s.setStatus((byte) -1);
			}
		}
	}

	

	/**
	 * Once isSelected is set, all taps are ignored. A tap while a floor tile is selected only
	 * deselects it.
	 */
	static void selectUnit(int x, int y) throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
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
			if (Message.PPData[0] > 0 && tower[i].upgrade % 4 == 3&&Rank.teachId!=15) {
				return true;
			}
			selectUnitIndex = (byte) i;
			tower[i].initSelect();
			// A guided selection locks further selection through isSelected.
			if (appoint!=null) {
				isSelected =true;
			}
			return true;
		}
		return false;
	}
	
	
	
	
}
