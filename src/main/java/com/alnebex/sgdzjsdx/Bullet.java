/*
 * Models one projectile or beam fired by a tower: the constructor copies the tower's target,
 * damage and sound, then builds the rest from a prototype in Engine.bullet. Setup runs in a fixed
 * order: position, then image frames, then movement, then target lists, then the launch offset.
 * Movement needs the image height, and the offset needs the rotation array. Each tick, move()
 * dispatches on atkType to a run_* step that finds hits and deals damage and a move_* step that
 * updates position, then advances the frame. paint() queues images through Tools. All of this
 * shares the static Rank.enemy, Rank.deck, Rank.tower and Rank.bullet, reached by index.
 */
package com.alnebex.sgdzjsdx;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class Bullet {
	/**
	 * Indexed by the prototype's speed (0 to 2) and multiplied by Rank.gameSpeed in init, so index
	 * 1 at gameSpeed 2 gives a step of 24 pixels per tick.
	 */
	static byte[] SPEED = new byte[] { 8, 12, 16 };

	Tower tower;
	int towerIndex;
	short type;// 子弹形态

	int imgIndex;// 所属图片的下标
	int frameLen;// 帧数
	int[] frameData;// 帧数据组
	int[][] clipData;// 切割数据 clipData [Bullet.frame] [0, 1,2, 3]{X,Y,w,h }
	/**
	 * Four trail positions with slot 0 the newest; move_line shifts them for type 4 and
	 * drawSaveShandow draws slots 1 to 3.
	 */
	int[][] bulletXY;// 拖影对应的位置
	int[] mottionData;// 动作数组 即 clipData中的下标数据


	float scaleX;// 缩放大小
	float scaleY;
	int[] degrees;// 旋转角度与基点 0角度 1x 2y

	byte hitEffId;// 受击动画
	short effIndex;
	short hurtInterval;// 攻击连续性间隔
	short hurtIndex;// 攻击间隔计数值 超过hurtInterval值时攻击一次 然后置0
	/**
	 * When non-zero, overridesXY moves the start point this many pixels from (tx, ty) along the
	 * current angle.
	 */
	short space;// 角度偏移像素值

	int curIndex;// 当前播放帧
	byte anchor;// 锚点

	int x;// x坐标
	int y;
	int moveX;// x方向移动递增量
	int moveY;// y方向移动递增量
	/**
	 * tx/ty keep the launch point before the space offset, so overridesXY can recompute the offset
	 * from the same base on every call.
	 */
	int ty;
	int tx;
	byte atkType;// 攻击方式
	int hitSound;// 击中音效
	String name;
	int w;// 宽度
	int h;
	private int buffId;// BuffId
	int speed;// 速度
	private int attack;// 攻击力
	short range;// 范围
	/**
	 * Holds indices into Rank.enemy (aimArray) and Rank.deck (deckArray). These are filled only
	 * for atkType 1, 3, 8 and 9, and an entry is dropped once hit or dead, so each target is
	 * damaged at most once.
	 */
	ArrayList<Integer> aimArray;// 群攻目标列表
	ArrayList<Integer> deckArray;// 群攻目标列表
	int aimX;// 攻击位置x
	int aimY;
	/**
	 * With aimType 0, aimIndex indexes Rank.enemy; with aimType 1 it indexes Rank.deck; any other
	 * aimType makes the getAim methods return 0.
	 */
	int aimIndex;
	int aimType;

	/**
	 * Sets up only the trail buffer; init never runs here, so every other field keeps its default.
	 */
	public Bullet() {
		this.bulletXY = new int[4][2];
	}

	Bullet(Tower t) {
		this.bulletXY = new int[4][2];
		this.tower = t;
		this.towerIndex = t.id;
		this.aimIndex = t.aimIndex;
		this.aimType = t.aimType;
		this.hitSound = t.hitSound;
		this.space = t.space;
		this.initTowerData(t);
		// Position and image come from the tower's sprite and level, while behaviour comes from
		// the prototype at t.biuIndex.
		this.init(Engine.bullet[t.biuIndex], t.level, t.s.x, t.s.y);
	}

	private void initTowerData(Tower t) {
		this.attack = t.getAttack();
		this.buffId = t.buffId;
	}

	private void init(Bullet b, int level, int x, int y) {
		this.type = b.type;
		// Images come in groups of three per bullet kind, one per tower level: prototype index 7
		// gives base 6, so level 3 uses 8 and levels 0 or 1 use 6. A value of -1 means no image,
		// and paint then skips drawing.
		if (b.imgIndex != -1)
			if (level <= 1)
				this.imgIndex = b.imgIndex / 3 * 3;
			else
				this.imgIndex = b.imgIndex / 3 * 3 + level - 1;
		else
			this.imgIndex = -1;
		this.atkType = b.atkType;
		this.speed = SPEED[b.speed] * Rank.gameSpeed;
		this.range = b.range;

		// Order matters: initImageData sets h, which initMoveData divides by, and initMoveData
		// creates the degrees array that overridesXY reads and updates.
		this.initXY(x, y);
		initImageData();
		initMoveData();
		initAimArray(this.atkType);
		overridesXY();
	}

	/**
	 * Types 1 and 9 start 6 and 5 pixels lower. Only the default branch seeds the trail buffer,
	 * which is read only for type 4.
	 */
	private void initXY(int x, int y) {
		switch (this.type) {
		case 1:
			this.x = (this.tx = x);
			this.ty = (this.y = y + 6);
			break;
		case 9:
			this.x = (this.tx = x);
			this.ty = (this.y = y + 5);
			break;
		default:
			this.x = (this.tx = x);
			this.y = (this.ty = y);
			for (int i = 0; i < this.bulletXY.length; i++) {
				this.bulletXY[i][0] = this.x;
				this.bulletXY[i][1] = this.y;
			}
			break;
		}
	}

	/**
	 * Takes the angle from the tower sprite's rotation if it has one, else from the bullet's own,
	 * else 0. It then places x/y at the launch point plus the offset and keeps the rotation pivot
	 * in step. move_link calls it every tick, so link beams stay pinned at the tower.
	 */
	private void overridesXY() {
		if (this.space != 0) {
			int degrees = 0;
			if (Rank.tower[this.towerIndex].s.degrees != null)
				degrees = Rank.tower[this.towerIndex].s.degrees[0];
			else if (this.degrees != null) {
				degrees = this.degrees[0];
			}

			int[] xy = Tools.getDegreesXYOfSpace(degrees, this.space);
			this.x = (this.tx + xy[0]);
			this.y = (this.ty + xy[1]);
			if (this.degrees != null) {
				this.degrees[1] = this.x;
				this.degrees[2] = this.y;
			}
		}
	}

	/**
	 * Snapshots the enemies that are alive and visible when the bullet is created; enemies that
	 * appear later are never hit by these bullet kinds. With Rank.deck null, deckArray stays
	 * empty, and for other attack types both lists stay null.
	 */
	private void initAimArray(int type) {
		switch (type) {
		case 1:
		case 3:
		case 8:
		case 9:
			this.aimArray = new ArrayList<Integer>();
			this.deckArray = new ArrayList<Integer>();
			if (Rank.enemy != null) {
				for (int i = 0; i < Rank.enemy.length; i++) {
					if ((Rank.enemy[i].isDead()) || (!Rank.enemy[i].s.visible)) {
						continue;
					}
					this.aimArray.add(Integer.valueOf(i));
				}
			}
			if (Rank.deck == null) {
				break;
			}
			for (int i = 0; i < Rank.deck.length; i++) {
				if ((Rank.deck[i].isDead()) || (!Rank.deck[i].visible)) {
					continue;
				}
				this.deckArray.add(Integer.valueOf(i));
			}
			break;
		}
	}

	/**
	 * Measures the straight-line distance to the target. Types 6 and 10 are beams: scaleY
	 * stretches the image to that distance (h 20, distance 100 gives 5.0), and the early return
	 * keeps them from travelling. Type 8 is a fixed 480-pixel line whose end point
	 * move_line_through_degrees computes once.
	 */
	private void initMoveData() {
		this.aimX = getAimX();
		this.aimY = getAimY();
		int mx = this.aimX - this.x;
		int my = this.aimY - this.y;
		float space = (float) Math.sqrt(mx * mx + my * my);
		switch (this.atkType) {
		case 3:
		case 9:
		case 4:
			this.degrees = new int[3];
			break;
		case 5:
		case 7:
			this.degrees = new int[] {
					Tools.getDegrees(this.x, this.y, this.aimX, this.aimY,
							space), this.x, this.y };
			break;
		case 6:
		case 10:
			this.hurtInterval = 3;
			this.scaleX = 1.0F;
			this.scaleY = (space / this.h);
			this.degrees = new int[] {
					Tools.getDegrees(this.x, this.y, this.aimX, this.aimY,
							space), this.x, this.y };
			return;
		case 8:
			this.scaleX = 1.0F;
			this.scaleY = (480.0F / this.h);

			this.degrees = new int[] {
					Tools.getDegrees(this.x, this.y, this.aimX, this.aimY,
							space), this.x, this.y };
			move_line_through_degrees();
			return;
		}

		// Example: speed 12 with offset (30, 40) gives distance 50, so moveX = 360/50 = 7.2 → 7
		// and moveY = 480/50 = 9.6 → 9. An axis with no offset keeps step 0, so a target at the
		// launch point leaves the bullet still.
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
		if (mx != 0) {
			this.moveX = ((int) (this.speed * mx / space));
		}
		if (my != 0) {
			this.moveY = ((int) (this.speed * my / space));
		}
	}

	/**
	 * Sets frame count, anchor and hit effect per type. Types 11 to 13 play four frames twice each
	 * through mottionData and return before clip data, because drawFireNova draws them by scale.
	 * Types 14 to 16 force image 33. A type not listed keeps frameLen 0, so initClipData only logs
	 * and clipData stays null.
	 */
	private void initImageData() {
		switch (this.type) {
		case 0:
			if (this.tower.level == 3)
				this.frameLen = 2;
			else
				this.frameLen = 3;
			this.anchor = 4;
			this.hitEffId = 1;
			break;
		case 1:
			this.frameLen = 3;
			this.anchor = 5;
			this.hitEffId = -1;
			break;
		case 2:
			this.frameLen = 2;
			this.anchor = 4;
			this.hitEffId = 14;

			break;
		case 3:
			this.frameLen = 3;
			this.anchor = 4;
			this.hitEffId = 1;
			break;
		case 4:
			this.frameLen = 1;
			this.anchor = 5;
			this.hitEffId = 26;
			break;
		case 5:
			this.frameLen = 1;
			this.anchor = 4;
			this.hitEffId = 20;
			break;
		case 6:
			this.frameLen = 3;
			this.anchor = 4;
			this.hitEffId = 4;
			break;
		case 7:
			this.frameLen = 3;
			this.anchor = 4;
			this.hitEffId = 10;
			break;
		case 8:
			this.frameLen = 3;
			this.anchor = 4;
			this.hitEffId = 11;
			break;
		case 9:
			this.frameLen = 3;
			this.anchor = 5;
			this.hitEffId = -1;
			break;
		case 10:
			this.frameLen = 3;
			this.anchor = 4;
			this.hitEffId = -1;
			break;
		case 11:
		case 12:
		case 13:
			this.mottionData = new int[] { 0, 0, 1, 1, 2, 2, 3, 3 };
			this.frameLen = this.mottionData.length;
			this.anchor = 4;
			this.hitEffId = 15;
			return;
		case 14:
		case 15:
		case 16:
			this.imgIndex = 33;
			this.frameLen = 2;
			this.anchor = 4;
			this.hitEffId = 16;
			break;
		}

		initClipData(this.frameLen);
	}

	/**
	 * Frames sit side by side in image group 28: a 96-pixel-wide image with 3 frames gives clips
	 * at x 0, 32 and 64, each 32 wide. If the image is missing, w and h stay 0.
	 */
	private void initClipData(int frameLen) {
		if (frameLen >= 1) {
			Bitmap img = Tools.getImage(28, this.imgIndex);
			if (img != null) {
				this.w = (img.getWidth() / frameLen);
				this.h = img.getHeight();
			}

			this.clipData = new int[frameLen][];
			for (byte i = 0; i < this.clipData.length; i = (byte) (i + 1))
				this.clipData[i] = new int[] { this.w * i, 0, this.w, this.h };
		} else {
			Log.v("Bullet[initClipData]", "initClipData error！！！type = "
					+ this.type + ", imgIndex = " + this.imgIndex
					+ ", frameLen < 1");
		}
	}

	/**
	 * Wraps the angle into 0 to 359 for inputs down to -360; -30 becomes 330.
	 */
	public void setDegrees(int degrees) {
		degrees = (degrees + 360) % 360;
		if (this.degrees == null)
			this.degrees = new int[] { degrees, this.x, this.y };
		else
			this.degrees[0] = degrees;
	}

	/**
	 * Turns the angle into a per-tick step, with 0 pointing right and 90 pointing down the screen.
	 * NH is the angle within its quadrant in radians, using 0.017 per degree. Example: 120 degrees
	 * at speed 12 gives NH 0.51, quadrant 2, moveX -5 and moveY 10. Cases 5 to 8 are straight up,
	 * right, down and left. Without a rotation array the bullet falls straight down.
	 */
	private void resetMove() {
		if (this.degrees == null) {
			this.moveX = 0;
			this.moveY = this.speed;
		} else {
			float NH = this.degrees[0] % 90 * 0.017F;
			byte QD = Tools.getExactQD(this.degrees[0]);
			switch (QD) {
			case 1:// 角度为 0到89时
				this.moveX = ((int) (this.speed * Math.cos(NH)));
				this.moveY = ((int) (this.speed * Math.sin(NH)));
				return;
			case 2:// 角度为 90到179
				this.moveX = ((int) (-this.speed * Math.sin(NH)));
				this.moveY = ((int) (this.speed * Math.cos(NH)));
				return;
			case 3:// 角度为 180到269
				this.moveX = ((int) (-this.speed * Math.cos(NH)));
				this.moveY = ((int) (-this.speed * Math.sin(NH)));
				return;
			case 4:// 角度为 270到359
				this.moveX = ((int) (this.speed * Math.sin(NH)));
				this.moveY = ((int) (-this.speed * Math.cos(NH)));
				return;
			case 5:
				this.moveX = 0;
				this.moveY = (-this.speed);
				return;
			case 6:
				this.moveX = this.speed;
				this.moveY = 0;
				return;
			case 7:
				this.moveX = 0;
				this.moveY = this.speed;
				return;
			case 8:
				this.moveX = (-this.speed);
				this.moveY = 0;
			}
		}
	}

	public int getAttack() {
		return this.attack;
	}

	public short getRange() {
		return this.range;
	}

	/**
	 * Returns false and changes nothing when the bullet has no rotation array.
	 */
	public boolean addDegrees(int add) {
		if (this.degrees != null) {
			this.degrees[0] = ((this.degrees[0] + add + 360) % 360);
			return true;
		}
		return false;
	}

	public int getDegrees() {
		if (this.degrees != null) {
			return this.degrees[0];
		}
		return 0;
	}

	/**
	 * Reads the live target position each call: an enemy's sprite centre, or a deck's hit point.
	 */
	public int getAimX() {
		int x = 0;
		switch (this.aimType) {
		case 0:
			x = Rank.enemy[this.aimIndex].s.x;
			break;
		case 1:
			x = Rank.deck[this.aimIndex].hitX;
		}

		return x;
	}

	public int getAimY() {
		int y = 0;
		switch (this.aimType) {
		case 0:
			y = Rank.enemy[this.aimIndex].s.y;
			break;
		case 1:
			y = Rank.deck[this.aimIndex].hitY;
		}

		return y;
	}

	/**
	 * Same lookups as the no-argument versions, but for any index under the current aimType.
	 */
	public int getAimX(int index) {
		int x = 0;
		switch (this.aimType) {
		case 0:
			x = Rank.enemy[index].s.x;
			break;
		case 1:
			x = Rank.deck[index].hitX;
		}

		return x;
	}

	public int getAimY(int index) {
		int y = 0;
		switch (this.aimType) {
		case 0:
			y = Rank.enemy[index].s.y;
			break;
		case 1:
			y = Rank.deck[index].hitY;
		}

		return y;
	}

	/**
	 * Uses mottionData, when present, to map the play counter to a clip. The tower's selection or
	 * range display switches to the 7990 layer value instead of 1500.
	 */
	void paint() {
		switch (this.type) {
		case 11:
		case 12:
		case 13:
			drawFireNova(this.mottionData[this.curIndex]);
			break;
		default:
			if ((this.imgIndex >= 0) && (this.clipData != null)) {
				drawAttackEffect();
				int[] curClip = null;
				if (this.mottionData == null)
					curClip = this.clipData[this.curIndex];
				else {
					curClip = this.clipData[this.mottionData[this.curIndex]];
				}
				drawSaveShandow(curClip);
				drawBulletEffect();

				if ((this.tower.isSelect) || (this.tower.rangeIndex != 0)) {
					Tools.addImage(28, this.imgIndex, this.x, this.y, curClip,
							this.anchor, (byte) 0, 7990, this.scaleX,
							this.scaleY, this.degrees);
				} else
					Tools.addImage(28, this.imgIndex, this.x, this.y, curClip,
							this.anchor, (byte) 0, 1500, this.scaleX,
							this.scaleY, this.degrees);
			}
			break;
		}
	}

	/**
	 * Only type 4 leaves a trail. Each older slot gets its own Tools.ALPHA entry and a layer value
	 * one lower per step back.
	 */
	void drawSaveShandow(int[] clip) {
		switch (this.type) {
		case 4:
			for (int i = 1; i < this.bulletXY.length; i++)
				Tools.addImage(28, this.imgIndex, this.bulletXY[i][0],
						this.bulletXY[i][1], Tools.ALPHA[(15 - i)],
						this.scaleX, this.scaleY, clip, this.anchor, (byte) 0,
						1500 - i, this.degrees, null);
			break;
		}
	}

	/**
	 * Queues a fresh effect on every paint while a level-3 type-0 bullet is alive.
	 */
	void drawBulletEffect() {
		if ((this.type == 0) && (this.tower.level == 3))
			Effect.addEffect(this.x, this.y, 28, 0, 2000);
	}

	/**
	 * Scale grows 0.2, 0.6, 1.0 and then 1.5 for frame 3 (the default). Since mottionData repeats
	 * each frame, the nova grows over eight ticks.
	 */
	void drawFireNova(int curIndex) {
		float s = 1.5F;
		switch (curIndex) {
		case 0:
			s = 0.2F;
			break;
		case 1:
			s = 0.6F;
			break;
		case 2:
			s = 1.0F;
		}

		Tools.addImage(28, 34, this.x, this.y, s, s, (byte) 4, (byte) 0, 0);
	}

	/**
	 * Draws a filled mask and an outline circle of radius range around the bullet on layer 1501.
	 */
	void drawRange() {
		if (this.range > 0) {
			Tools.addMaskCircle(this.x, this.y, this.range, 536870912, 1501);

			Tools.addARC(this.x - this.range, this.y - this.range,
					this.range * 2, this.range * 2, 0, 360, false, (byte) 0,
					-1, 1501);
		}
	}

	/**
	 * Called before each default draw in paint; it draws nothing.
	 */
	void drawAttackEffect() {
	}

	/**
	 * atkType 8 has no move step: its line is fixed from the start, and only frames advance. A
	 * run_* step may already have called remove(); removing again just finds nothing in the list.
	 */
	void move() {
		switch (this.atkType) {
		case 1:
			run_self();
			break;
		case 2:
		case 7:
			run_line();
			move_line_follow();
			break;
		case 3:
			run_through();
			move_line();
			break;
		case 4:
			run_line_range();
			move_line_follow();
			break;
		case 5:
			run_line_more();
			move_line_more();
			break;
		case 6:
			run_link();
			move_link();
			break;
		case 8:
			run_line_through_degrees();
			break;
		case 9:
			run_through_bomb();
			move_line();
			break;
		case 10:
			run_link_range();
			move_link();
		}

		// The 40x40 check drops any bullet that leaves the drawable area, whatever its type.
		runCurIndex();
		if (!Tools.isDraw(this.x, this.y, 40, 40, (byte) 2))
			remove();
	}

	/**
	 * Wraps the frame counter: with 3 frames it runs 0, 1, 2, 0.
	 */
	void runCurIndex() {
		int len = this.mottionData == null ? this.frameLen
				: this.mottionData.length;
		this.curIndex = (++this.curIndex % len);
	}

	/**
	 * Expanding ring: radius = range*(curIndex+1)/frameLen plus a margin. With range 90 and 3
	 * frames, frame 0 reaches 30 plus half a tile. The i-- after each removal keeps the loop from
	 * skipping the next entry. The ring ends once the last frame is reached.
	 */
	private void run_self() {
		for (int i = 0; i < this.aimArray.size(); i++) {
			int index = this.aimArray.get(i);
			if (Rank.enemy[index].isDead()) {
				this.aimArray.remove(i);
				i--;
			} else if (Tools.pointAndCircle(Rank.enemy[index].s.x,
					Rank.enemy[index].s.y, this.x, this.y, getRange()
							* (this.curIndex + 1) / this.frameLen
							+ Map.tileWidth / 2)) {
				hurtEnemy(0, index, this.hitEffId);

				this.aimArray.remove(i);
				i--;
			}
		}
		for (int i = 0; i < this.deckArray.size(); i++) {
			int index = this.deckArray.get(i);
			if (Rank.deck[index].isDead()) {
				this.deckArray.remove(i);
				i--;
			} else if (Tools.pointAndCircle(Rank.deck[index].hitX,
					Rank.deck[index].hitY, this.x, this.y, getRange()
							* (this.curIndex + 1) / this.frameLen
							+ Rank.deck[index].offRange)) {
				hurtEnemy(1, index, this.hitEffId);

				this.deckArray.remove(i);
				i--;
			}
		}

		if (this.curIndex >= this.frameLen - 1)
			remove();
	}

	/**
	 * aimX/aimY were set by the previous tick's move_line_follow, so the test uses where the
	 * target was one step ago.
	 */
	private void run_line() {
		if (followHit(this.aimX, this.aimY)) {
			hurtEnemy(this.aimType, this.aimIndex, this.hitEffId);
			remove();
		} else if (!Tools.isDraw(this.x, this.y, this.w, this.h, (byte) 2))
			remove();
	}

	/**
	 * Straight flight at a constant step. Type 4 shifts its trail so slot 0 holds the new
	 * position; other types spin 45 degrees per tick.
	 */
	private void move_line() {
		if (this.type != 4) {
			this.degrees[0] += 45;
		}
		this.x += this.moveX;
		this.y += this.moveY;
		if (this.degrees != null) {
			this.degrees[1] = this.x;
			this.degrees[2] = this.y;
		}

		if (this.type == 4) {
			for (int i = this.bulletXY.length - 1; i > 0; i--) {
				this.bulletXY[i][0] = this.bulletXY[(i - 1)][0];
				this.bulletXY[i][1] = this.bulletXY[(i - 1)][1];
			}
			this.bulletXY[0][0] = this.x;
			this.bulletXY[0][1] = this.y;
		}
	}

	/**
	 * Homing: it re-aims at 10 pixels above the target each tick and snaps onto it when both
	 * remaining offsets fit in one step. With remaining (3, 4) and step (7, 9), it lands exactly
	 * instead of overshooting.
	 */
	private void move_line_follow() {
		this.aimX = getAimX();
		this.aimY = (getAimY() - 10);
		int mx = this.aimX - this.x;
		int my = this.aimY - this.y;

		float space = (float) Math.sqrt(mx * mx + my * my);
		if (mx != 0) {
			this.moveX = ((int) (this.speed * mx / space));
		}
		if (my != 0) {
			this.moveY = ((int) (this.speed * my / space));
		}
		if ((Math.abs(mx) <= Math.abs(this.moveX))
				&& (Math.abs(my) <= Math.abs(this.moveY))) {
			this.x = (this.aimX);
			this.y = (this.aimY);
		} else {
			this.x += this.moveX;
			this.y += this.moveY;
		}

		if ((this.imgIndex >= 21) && (this.imgIndex <= 23)) {
			this.degrees[0] += 45;
		}

		if (this.degrees != null) {
			this.degrees[1] = this.x;
			this.degrees[2] = this.y;
		}
	}

	/**
	 * A direct hit deals 50% with effect 11, then a splash deals 50% to everything within range of
	 * the bullet's position.
	 */
	private void run_line_range() {
		if (followHit(this.aimX, this.aimY)) {
			hurtEnemy(this.aimType, this.aimIndex, 11, 50);
			hurtRange(-1);
			remove();
		}
	}

	/**
	 * Piercing: the bullet keeps flying and damages each listed target once when it passes over
	 * it.
	 */
	private void run_through() {
		for (int i = 0; i < this.aimArray.size(); i++) {
			int index = this.aimArray.get(i);
			if (Rank.enemy[index].isDead()) {
				this.aimArray.remove(i);
				i--;
			} else if (hit(0, index, Rank.enemy[index].s.x,
					Rank.enemy[index].s.y)) {
				hurtEnemy(0, index, this.hitEffId);
				this.aimArray.remove(i);
				i--;
			}
		}

		for (int i = 0; i < this.deckArray.size(); i++) {
			int index = this.deckArray.get(i);
			if (Rank.deck[index].isDead()) {
				this.deckArray.remove(i);
				i--;
			} else if (hit(1, index, Rank.deck[index].hitX, Rank.deck[index].hitY)) {
				hurtEnemy(1, index, this.hitEffId);
				this.deckArray.remove(i);
				i--;
			}
		}
	}

	/**
	 * Like run_through, but each contact deals 50% and also splashes 50% with effect 13 around the
	 * bullet.
	 */
	private void run_through_bomb() {
		for (int i = 0; i < this.aimArray.size(); i++) {
			int index = this.aimArray.get(i);
			if (Rank.enemy[index].isDead()) {
				this.aimArray.remove(i);
				i--;
			} else if (hit(0, index, Rank.enemy[index].s.x,
					Rank.enemy[index].s.y)) {
				hurtEnemy(0, index, this.hitEffId, 50);

				hurtRange(13);
				this.aimArray.remove(i);
				i--;
			}
		}
		for (int i = 0; i < this.deckArray.size(); i++) {
			int index = this.deckArray.get(i);
			if (Rank.deck[index].isDead()) {
				this.deckArray.remove(i);
				i--;
			} else if (hit(1, index, Rank.deck[index].hitX, Rank.deck[index].hitY)) {
				hurtEnemy(1, index, this.hitEffId, 50);
				hurtRange(13);

				this.deckArray.remove(i);
				i--;
			}
		}
		if (!Tools.isDraw(this.x, this.y, 40, 40, (byte) 2))
			remove();
	}

	/**
	 * Same circle as drawRange, but at any point and radius, one layer above sLayer.
	 */
	private void drawHitRange(int x, int y, int r, int sLayer) {
		Tools.addMaskCircle(x, y, r, 536870912, sLayer + 1);

		Tools.addARC(x - r, y - r, r * 2, r * 2, 0, 360, false, (byte) 0, -1,
				sLayer + 1);
	}

	/**
	 * Damage falls only on frame 2, to every listed target within a set distance of the 480-pixel
	 * segment. With 3 frames, ticks 1 and 2 advance the counter, and tick 3 deals damage and
	 * removes the beam.
	 */
	private void run_line_through_degrees() {
		if (this.curIndex == 2) {
			for (int i = 0; i < this.aimArray.size(); i++) {
				int index = this.aimArray.get(i);
				if (Rank.enemy[index].isDead()) {
					this.aimArray.remove(i);
					i--;
				} else if (Tools.pointToSegment(this.x, this.y, this.aimX,
						this.aimY, Rank.enemy[index].s.x, Rank.enemy[index].s.y) < EnemyTD.OFFRANGE) {
					hurtEnemy(0, index, this.hitEffId);
					this.aimArray.remove(i);
					i--;
				}
			}

			for (int i = 0; i < this.deckArray.size(); i++) {
				int index = this.deckArray.get(i);
				if (Rank.deck[index].isDead()) {
					this.deckArray.remove(i);
					i--;
				} else if (Tools.pointToSegment(this.x, this.y, this.aimX,
						this.aimY, Rank.deck[index].hitX, Rank.deck[index].hitY) < Rank.deck[index].offRange) {
					hurtEnemy(1, index, this.hitEffId);
					this.deckArray.remove(i);
					i--;
				}
			}
		}

		if (this.curIndex >= this.frameLen - 1)
			remove();
	}

	/**
	 * Uses the same quadrant math as resetMove, but with a fixed length of 480, to put the line's
	 * far end into aimX/aimY.
	 */
	private void move_line_through_degrees() {
		float NH = this.degrees[0] % 90 * 0.017F;
		byte QD = Tools.getExactQD(this.degrees[0]);

		int moveX = 0;
		int moveY = 0;
		int space = 480;
		switch (QD) {
		case 1:// 角度为 0到89时
			moveX = ((int) (space * Math.cos(NH)));
			moveY = ((int) (space * Math.sin(NH)));
			break;
		case 2:// 角度为 90到179
			moveX = ((int) (-space * Math.sin(NH)));
			moveY = ((int) (space * Math.cos(NH)));
			break;
		case 3:// 角度为 180到269
			moveX = ((int) (-space * Math.cos(NH)));
			moveY = ((int) (-space * Math.sin(NH)));
			break;
		case 4:// 角度为 270到359
			moveX = ((int) (space * Math.sin(NH)));
			moveY = ((int) (-space * Math.cos(NH)));
			break;
		case 5:
			moveX = 0;
			moveY = (-space);
			break;
		case 6:
			moveX = space;
			moveY = 0;
			break;
		case 7:
			moveX = 0;
			moveY = space;
			break;
		case 8:
			moveX = (-space);
			moveY = 0;
		}

		this.aimX = (this.x + moveX);
		this.aimY = (this.y + moveY);
	}

	/**
	 * Non-homing shot: it stops at the first target it touches or when it leaves the screen.
	 */
	private void run_line_more() {
		touch();
		if (!Tools.isDraw(this.x, this.y, this.w, this.h, (byte) 2))
			remove();
	}

	private void move_line_more() {
		this.x += this.moveX;
		this.y += this.moveY;
		if (this.degrees != null) {
			this.degrees[1] = this.x;
			this.degrees[2] = this.y;
		}
	}

	/**
	 * Re-aims the beam at the target every tick, recomputes its angle, re-pins it at the launch
	 * offset and stretches it to the new distance.
	 */
	private void move_link() {

		this.aimX = getAimX();
		this.aimY = (getAimY() - 10);
		float space = Tools.getSpace(this.x, this.y, this.aimX, this.aimY);

		this.degrees = new int[] {
				Tools.getDegrees(this.x, this.y, this.aimX, this.aimY, space),
				this.x, this.y };
		overridesXY();
		this.scaleY = (space / this.h);
	}

	/**
	 * The beam ends when the tower is gone, stops attacking, loses range, the target dies, or the
	 * tower switches target. In each case except a missing tower, the tower sprite returns to
	 * ST_STOP.
	 */
	private void run_link() {
		if (Rank.tower[this.towerIndex] == null) {
			remove();
		} else if (!Rank.tower[this.towerIndex].s.isAttack()) {
			remove();
			Rank.tower[this.towerIndex].s.setStatus(Sprite.ST_STOP);
		} else if (!Tower.inAttackRange(getAimX(), getAimY(),
				Rank.tower[this.towerIndex].s.x,
				Rank.tower[this.towerIndex].s.y,
				Rank.tower[this.towerIndex].getRange(),
				this.aimType == 1 ? Rank.deck[this.aimIndex].offRange
						: (int) EnemyTD.OFFRANGE)) {
			remove();
			Rank.tower[this.towerIndex].s.setStatus(Sprite.ST_STOP);
		} else {
			switch (this.aimType) {
			case 1:
				if (Rank.deck[this.aimIndex].isDead()) {
					Rank.tower[this.towerIndex].s.setStatus(Sprite.ST_STOP);
					remove();
					return;
				}
				break;
			default:
				if (Rank.enemy[this.aimIndex].isDead()) {
					Rank.tower[this.towerIndex].s.setStatus(Sprite.ST_STOP);
					remove();
					return;
				}
				break;
			}

			// The counter rises by gameSpeed each tick. At gameSpeed 1 it goes 0→1→2→3→4 and
			// damage lands when it exceeds 3, once every fifth tick.
			if (this.hurtIndex > this.hurtInterval) {
				hurtEnemy(this.aimType, this.aimIndex, this.hitEffId);
				this.hurtIndex = 0;
			} else {
				this.hurtIndex += Rank.gameSpeed;
			}
			if ((this.aimType != Rank.tower[this.towerIndex].aimType)
					|| (this.aimIndex != Rank.tower[this.towerIndex].aimIndex)) {
				remove();
				Rank.tower[this.towerIndex].s.setStatus(Sprite.ST_STOP);
			}
		}
	}

	/**
	 * The splash at the target fires only on a tick where the counter equals exactly
	 * hurtInterval+1 before run_link checks it.
	 */
	private void run_link_range() {
		if (this.hurtIndex == this.hurtInterval + 1)
			hurtRange(this.aimX, this.aimY, -1);
		run_link();
	}

	/**
	 * The returned index is valid only until Rank.bullet is next changed.
	 */
	static int addBullet(Tower t) {
		Bullet b = new Bullet(t);
		Rank.bullet.add(b);
		return Rank.bullet.size() - 1;
	}

	/**
	 * Spreads the bullets evenly around each one's own angle. Count 3 with spacing 15 gives
	 * offsets -15, 0 and 15; count 2 gives -7 and 8 because of integer division. resetMove then
	 * rebuilds each step from the new angle.
	 */
	static void addBullet(Tower t, int addCount, int offDegrees) {
		int degreesOff = -offDegrees * (addCount - 1) / 2;
		for (int i = 0; i < addCount; i++) {
			Bullet b = new Bullet(t);
			System.out.println(b.getDegrees());
			b.setDegrees(degreesOff + offDegrees * i + b.getDegrees());
			b.resetMove();
			Rank.bullet.add(b);
		}
	}

	/**
	 * Returns null and logs when the index is outside Rank.bullet.
	 */
	static Bullet getBullet(int index) {
		Bullet b = null;
		if ((index > -1) && (index < Rank.bullet.size())) {
			b = Rank.bullet.get(index);
		} else {
			Log.v("Class Bullet", "getBullet error id = " + index);
		}

		return b;
	}

	/**
	 * Finds the entry through ArrayList.remove(Object), using equals.
	 */
	void remove() {
		Rank.bullet.remove(this);
	}

	/**
	 * touchDeck still runs after touchEnemy hits, so one enemy and one deck target can both be
	 * damaged in the same tick.
	 */
	private void touch() {
		touchEnemy();
		touchDeck();
		if (!Tools.isDraw(this.x, this.y, this.w, this.h, (byte) 2)) {
			remove();
		}
	}

	private void touchEnemy() {
		if (Rank.enemy != null)
			for (int i = 0; i < Rank.enemy.length; i++) {
				if ((Rank.enemy[i].isDead())
						|| (!hit(0, i, Rank.enemy[i].s.x, Rank.enemy[i].s.y)))
					continue;
				hurtEnemy(0, i, this.hitEffId);
				remove();
				return;
			}
	}

	private void touchDeck() {
		if (Rank.deck != null)
			for (int i = 0; i < Rank.deck.length; i++) {
				if ((Rank.deck[i].isDead())
						|| (!hit(1, i, Rank.deck[i].hitX, Rank.deck[i].hitY)))
					continue;
				hurtEnemy(1, i, this.hitEffId);
				remove();
				return;
			}
	}

	/**
	 * Damage is Tower.getHurtVaule of this bullet's attack and the target's defense. The checked
	 * reflection exceptions are printed and swallowed, so the bullet carries on.
	 */
	void hurtEnemy(int enemyType, int enemyIndex, int effId) {
		switch (enemyType) {
		case 0:
			try {
				Rank.enemy[enemyIndex].hurt(Tower.getHurtVaule(getAttack(),
						Rank.enemy[enemyIndex].getDefense()), effId,
						this.hitSound, this.buffId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				Rank.deck[enemyIndex].hurt(Tower.getHurtVaule(getAttack(),
						Rank.deck[enemyIndex].defense), effId, this.hitSound,
						this.buffId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * power is a percentage of normal damage: a base of 37 at power 50 gives 37*50/100 = 18.
	 */
	void hurtEnemy(int enemyType, int enemyIndex, int effId, int power) {
		switch (enemyType) {
		case 0:
			try {
				Rank.enemy[enemyIndex].hurt(
						Tower.getHurtVaule(getAttack(),
								Rank.enemy[enemyIndex].getDefense()) * power
								/ 100, effId, this.hitSound, this.buffId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				Rank.deck[enemyIndex].hurt(Tower.getHurtVaule(getAttack(),
						Rank.deck[enemyIndex].defense) * power / 100, effId,
						this.hitSound, this.buffId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

	void hurtRange(int effId) {
		hurtRange(this.x, this.y, effId);
	}

	/**
	 * Enemies count as inside at range plus half a tile; decks count at range plus their offRange.
	 * Each target inside takes 50%.
	 */
	void hurtRange(int centerX, int centerY, int effId) {
		hurtRangeEnemy(centerX, centerY, effId);
		hurtRangeDeck(centerX, centerY, effId);
	}

	private void hurtRangeEnemy(int centerX, int centerY, int effId) {
		if (Rank.enemy != null)
			for (int i = 0; i < Rank.enemy.length; i++)
				if ((!Rank.enemy[i].isDead())
						&& (Tools.pointAndCircle(Rank.enemy[i].s.x,
								Rank.enemy[i].s.y, centerX, centerY, getRange()
										+ Map.tileWidth / 2)))
					hurtEnemy(0, i, effId, 50);
	}

	private void hurtRangeDeck(int centerX, int centerY, int effId) {
		if (Rank.deck != null)
			for (int i = 0; i < Rank.deck.length; i++)
				if ((!Rank.deck[i].isDead())
						&& (Tools.pointAndCircle(Rank.deck[i].hitX,
								Rank.deck[i].hitY, centerX, centerY, getRange()
										+ Rank.deck[i].offRange)))
					hurtEnemy(1, i, effId, 50);
	}

	/**
	 * An enemy is a circle of half its sprite width tested against a 1-pixel circle. A square deck
	 * is treated the same way; any other deck is a rectangle centred on its hit point, tested
	 * against a 15-pixel circle. Other types never hit.
	 */
	boolean hit(int type, int index, int destX, int destY) {
		switch (type) {
		case 0:
			return Tools.circleAndCircle(this.x, this.y, 1, destX, destY,
					Rank.enemy[index].s.w / 2);
		case 1:
			if (Rank.deck[index].w == Rank.deck[index].h) {
				return Tools.circleAndCircle(this.x, this.y, 1, destX, destY,
						Rank.deck[index].w / 2);
			}

			return Tools.circleAndRect(this.x, this.y, 15, destX
					- Rank.deck[index].w / 2, destY - Rank.deck[index].h / 2,
					Rank.deck[index].w, Rank.deck[index].h);
		}

		return false;
	}

	/**
	 * Compares a 10x10 box centred on the bullet with a 10x10 box whose top-left corner is at
	 * (x-5, y-10).
	 */
	boolean followHit(int x, int y) {
		return Tools.hit(this.x - 5, this.y - 5, 10, 10, x - 5, y - 10, 10, 10);
	}

	/**
	 * Uses a 40-pixel margin around the bullet, so it counts as off screen only once that whole
	 * box is outside.
	 */
	boolean outScreen() {
		return !Tools.isDraw(this.x - 40, this.y - 40, 80, 80, (byte) 0);
	}
}
