/*
 * Serves both as the tower templates in Engine.soldier and as the towers placed on the map. A
 * placed tower copies a template with initFromSoldier, then init gives it a new Sprite, so init
 * must follow the copy to see mode, level and flashMode. Each unpaused run advances the sprite and
 * picks a target. When a target is found, the tower turns toward it, starts an attack once it is
 * stopped and its cooldown has run out, and adds a bullet on the sprite's attack frame. paint
 * queues the sprite, plus the range ring and the upgrade/sell buttons with prices while the tower
 * is selected.
 */
package com.alnebex.sgdzjsdx;

/**
 * 塔：Engine.soldier 中的模板，以及地图上由模板生成的塔。
 */
public class Tower {

	int id;
	String name;
	String info;
	int icon;
	short mode;
	int biuIndex;
	int buffId;
	int priceCreate;
	int priceSell;
	byte dropLevel;
	int atkPow, rangePow, speedPow;
	/** 下一级在 Engine.soldier 中的下标 */
	int upgrade;
	byte level;
	int attack;
	int range;
	/** 两次攻击之间的帧数 */
	int attackWait;
	byte flashMode;
	short space;
	int hitSound = -1;

	Sprite s;
	int aimIndex = -1;
	/** 0 敌人, 1 障碍 */
	int aimType;
	boolean isSelect;
	int rangeIndex;
	/**
	 * Cooldown counter: set to attackWait when an attack starts and lowered by Rank.gameSpeed on
	 * every unpaused run, so it can go below zero.
	 */
	private int waitIndex;

	Tower(int id) {
		this.id = id;
	}

	void initFromSoldier(Tower t) {
		name = t.name;
		info = t.info;
		icon = t.icon;
		mode = t.mode;
		biuIndex = t.biuIndex;
		buffId = t.buffId;
		priceCreate = t.priceCreate;
		priceSell = t.priceSell;
		dropLevel = t.dropLevel;
		upgrade = t.upgrade;
		level = t.level;
		attack = t.attack;
		range = t.range;
		attackWait = t.attackWait;
		flashMode = t.flashMode;
	}

	void init(byte st, int x, int y) {
		s = new Sprite(mode);
		s.x = x;
		s.y = y;
		s.level = level;
		s.flashMode = flashMode;
		s.dir = Sprite.DIR_DOWN;
		s.visible = true;
		s.setStatus(st);
	}

	void run() {
		// While paused, the sprite, targeting and cooldown are all frozen.
		if (Rank.isPause()) {
			return;
		}
		s.run();
		findAim();
		if (aimIndex != -1) {
			s.setFace(getAimX(), getAimY());
			if (s.curStatus == Sprite.ST_STOP && waitIndex <= 0) {
				s.setStatus(Sprite.ST_ATTACK);
				// Because the counter drops by gameSpeed each run, a wait of 30 ends after 30 runs
				// at speed 1 but after 15 at speed 2.
				waitIndex = attackWait;
			}
			if (s.attackFrame) {
				Bullet.addBullet(this);
			}
		}
		waitIndex -= Rank.gameSpeed;
	}

	/** 先打焦点目标，否则打射程内最靠前的敌人 */
	private void findAim() {
		aimIndex = -1;
		// The player's focus wins when it is in reach: a focused enemy first, then a focused
		// visible obstacle. Only then does the search fall back to the enemySort order, where the
		// first attackable enemy in reach wins.
		if (Rank.isEnemyFocus() && Rank.enemy[Rank.focus].canAttack() && inRange(Rank.enemy[Rank.focus].s.x,
				Rank.enemy[Rank.focus].s.y, (int) EnemyTD.OFFRANGE)) {
			aimType = 0;
			aimIndex = Rank.focus;
		} else if (Rank.isDeckFocus() && Rank.deck[Rank.focus].visible
				&& inRange(Rank.deck[Rank.focus].hitX, Rank.deck[Rank.focus].hitY, Rank.deck[Rank.focus].offRange)) {
			aimType = 1;
			aimIndex = Rank.focus;
		} else if (Rank.enemy != null) {
			for (int i = 0; i < Rank.enemySort.length; i++) {
				EnemyTD e = Rank.enemy[Rank.enemySort[i]];
				if (e.canAttack() && inRange(e.s.x, e.s.y, (int) EnemyTD.OFFRANGE)) {
					aimType = 0;
					aimIndex = e.index;
					return;
				}
			}
		}
	}

	private boolean inRange(int x, int y, int offRange) {
		return inAttackRange(x, y, s.x, s.y, getRange(), offRange);
	}

	private int getAimX() {
		return aimType == 0 ? Rank.enemy[aimIndex].s.x : Rank.deck[aimIndex].hitX;
	}

	private int getAimY() {
		return aimType == 0 ? Rank.enemy[aimIndex].s.y : Rank.deck[aimIndex].hitY;
	}

	static boolean inAttackRange(int x, int y, int tx, int ty, int range, int offRange) {
		// The reach is the tower range plus the target's own offRange, and the circle edge counts
		// as inside.
		return Tools.pointAndCircle(x, y, tx, ty, range + offRange);
	}

	/** 伤害 = 攻击 - 防御，至少为1 */
	static int getHurtVaule(int attack, short defense) {
		// Example: attack 10 against defense 12 gives 1.
		return Math.max(1, attack - defense);
	}

	int getAttack() {
		return attack;
	}

	int getRange() {
		return range;
	}

	/** 选中时升级、出售按钮(40x40)相对塔的横向位置 */
	static final int UPGRADE_X = 20, SELL_X = -60;

	/** 点 (x, y) 是否在选中塔的某个按钮上 */
	boolean onButton(int offX, int x, int y) {
		// Each button is a 40x40 box whose top is at s.y-20; for UPGRADE_X it spans s.x+20 to
		// s.x+60.
		return Tools.inArea(new int[] { s.x + offX, s.y - 20, 40, 40 }, new int[] { x, y });
	}

	void initSelect() {
		isSelect = true;
		UI.useSell = true;
		// Upgrade is offered only below level 2, which matches the check in UI.updateTower.
		UI.useUpdata = level < 2;
		GCanvas.sound.playMusicFromSoundPool(R.raw.towermenu);
	}

	void paint() {
		// Layer follows y, so towers lower on the screen draw over higher ones, and the base goes
		// just beneath its own sprite. The range ring (1501), buttons (7000) and prices (7001) sit
		// above all of these.
		int layer = s.y + 1000;
		s.drawBase(layer - 1);
		s.paint(level, layer);
		if (isSelect) {
			rangeIndex++;
			Tools.addMaskCircle(s.x, s.y, getRange(), 0x30ffffff, 1501);
			Tools.addARC(s.x - getRange(), s.y - getRange(), getRange() * 2, getRange() * 2, 0, 360, false,
					(byte) 0, -1, 1501);
			if (UI.useUpdata) {
				Tools.addImage(5, 8, s.x + UPGRADE_X, s.y - 20, (byte) 0, (byte) 0, 7000);
				// The price shown is that of the next level's template. It is drawn from a 10-cell
				// digit strip with 1 px overlap, anchored bottom-centre (anchor 5) under the
				// button.
				Tools.addNum(Engine.soldier[upgrade].priceCreate, 0, 2, s.x + UPGRADE_X + 20, s.y + 22, 10, -1, (byte) 5, 7001);
			}
			if (UI.useSell) {
				Tools.addImage(5, 9, s.x + SELL_X, s.y - 20, (byte) 0, (byte) 0, 7000);
				Tools.addNum(priceSell, 0, 2, s.x + SELL_X + 20, s.y + 22, 10, -1, (byte) 5, 7001);
			}
		} else {
			rangeIndex = 0;
		}
	}
}
