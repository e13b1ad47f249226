/*
 * An enemy walks its assigned path point by point toward the base, using the damage, buff, health
 * bar and death handling it gets from Deck. Each frame run animates its sprite only while the rank
 * is not paused, and moves it only once it is released (refresh) and the rank is running. It then
 * copies the sprite position into hit and draw coordinates and applies colour, buffs and death
 * checks. Reaching the last path point costs the base one life, and the life that reaches zero
 * starts the fail screen.
 */
package com.alnebex.sgdzjsdx;

/**
 * 敌人：沿路径走向基地。受伤、buff、血条、死亡金币与 Deck 相同，死亡时掉落道具。
 */
public class EnemyTD extends Deck {

	/** 同一入口排队的间距 */
	static final int GAP = 30;
	/** 敌人的受击半径 */
	static final float OFFRANGE = 20f;
	/** 本关死亡计数，每关开始为 -1 */
	static int dieOrder = -1;
	/** 底栏每种卡片的图标列 */
	private static final int[] CARD_ICON = { 4, 5, 3, 1, 0, 2 };

	Sprite s;
	short id;
	String name;
	int group;
	int base;
	int speed;
	/** 路径、下一个拐点、离拐点的距离(负值)、圈数，供 Rank.runEnemySort 排序 */
	int pathId;
	int curPoint;
	int movePos;
	int curRing;
	/** 放行后才行走；ready 时已站在入口显示 */
	boolean refresh;
	boolean ready;

	void init(short id, short imageIndex, byte pathId, String name, int index, int group) {
		this.id = id;
		this.name = name;
		this.index = index;
		this.group = group;
		this.pathId = pathId;
		short[] d = Engine.enemyData[id];
		hpMax = hp = d[0];
		speed = d[1];
		defense = d[2];
		getMoney = d[3];
		w = 40;
		h = 40;
		visible = true;
		short[][] p = Rank.path[pathId];
		s = new Sprite(imageIndex);
		s.w = 40;
		s.x = p[0][0];
		s.y = p[0][1];
		s.dir = s.getDir(p[0][0], p[0][1], p[1][0], p[1][1]);
		s.setStatus(Sprite.ST_MOVE);
		curPoint = 0;
	}

	void run() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		if (isDead()) {
			return;
		}
		if (!Rank.isPause()) {
			s.run();
			// Once ready, the sprite stays visible even before it walks; the OR only ever turns
			// visibility on.
			s.visible |= ready;
			if (refresh && Rank.running) {
				s.visible = true;
				move();
			}
		}
		hitX = s.x;
		hitY = s.y;
		// The draw box is centred on the sprite's x, and its y is the box's bottom edge, 20 below
		// the sprite centre.
		x = (short) (s.x - w / 2);
		y = (short) (s.y + h / 2);
		runARGB();
		runBuff();
		checkDead();
	}

	/** 按速度 * 游戏速度沿路径前进，减速减半(奇数步隔帧补一)，冰冻不动 */
	private void move() {
		// Example: speed 2 at game speed 2 gives step 4, and slowing halves it to 2; a step of 3
		// becomes 1 or 2 on alternate frames.
		int step = speed * Rank.gameSpeed;
		if (buff[1][1] > 0) {
			step = (step + GCanvas.gameTime % 2) / 2;
		}
		if (buff[3][1] > 0) {
			step = 0;
		}
		short[][] p = Rank.path[pathId];
		// The step budget is spent on x first, then on y, so movement stays on the axes; any step
		// left over carries past a corner toward the next point within the same frame.
		while (step > 0) {
			int dx = p[curPoint][0] - s.x;
			int dy = p[curPoint][1] - s.y;
			int mx = Tools.atArea(dx, -step, step);
			s.x += mx;
			step -= Math.abs(mx);
			int my = Tools.atArea(dy, -step, step);
			s.y += my;
			step -= Math.abs(my);
			if (s.x == p[curPoint][0] && s.y == p[curPoint][1]) {
				curPoint++;
				if (curPoint >= p.length) {
					arrive();
					return;
				}
				s.dir = s.getDir(s.x, s.y, p[curPoint][0], p[curPoint][1]);
			}
		}
		// Negative distance to the next corner: the closer the enemy is to it, the larger the
		// value.
		movePos = -Math.abs(p[curPoint][0] - s.x) - Math.abs(p[curPoint][1] - s.y);
	}

	/** 到达基地：基地掉血，敌人消失 */
	private void arrive() {
		// hp is zeroed and setDead runs before the base loses a life; the curHomeHp guard keeps
		// the base from going below zero and starts the fail screen only on the hit that reaches
		// zero.
		hp = 0;
		setDead();
		if (Rank.curHomeHp > 0) {
			Rank.curHomeHp--;
			Engine.shakeTime = 4;
			if (Rank.curHomeHp == 0) {
				Rank.initFailPass();
			}
		}
	}

	void paint() {
		drawHpLine(s.y + 1000);
		drawBuff();
		drawSelected(3000);
		drawDeadFlash(s.y + 2000);
		if (!isDead()) {
			s.paint(s.y + 1000);
		}
	}

	/**
	 * Each call counts one death, in both enemyNum and dieOrder, and sets buff to null.
	 */
	void setDead() {
		hp = 0;
		visible = false;
		s.visible = false;
		buff = null;
		Rank.enemyNum--;
		dieOrder++;
		clearSelected(index);
	}

	boolean isFocus() {
		return Rank.focusType == Rank.FT_ENEMY && Rank.focus == index;
	}

	void checkClearDeck() {
	}

	/** 按几率掉落卡片(类型0到5)或金钱(类型6) */
	void dropTower() {
		short[] d = Engine.enemyData[id];
		// d[6] is the drop chance, compared with a Tools.nextInt(99) draw.
		if (Tools.nextInt(99) < d[6]) {
			DropItems item = new DropItems();
			item.init(d[4], d[5], d[6], s.x, s.y);
			// Money (type 6) uses icon 0 at x 10; card types take their bottom-bar slot, e.g. type
			// 2 flies to x 123+80=203 with icon column 3.
			item.icon = (short) (d[4] == 6 ? 0 : CARD_ICON[d[4]]);
			item.locaX = (short) (d[4] == 6 ? 10 : 123 + d[4] * 40);
			item.locaY = 280;
			Rank.dropItems.addElement(item);
		}
	}

	boolean canAttack() {
		return visible && s.visible;
	}

	short getDefense() {
		return defense;
	}
}
