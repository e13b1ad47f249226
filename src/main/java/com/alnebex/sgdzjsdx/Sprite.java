/*
 * Holds one sprite's animation state and advances it a tick at a time. run() turns the current
 * status and facing into a motion, reads the frame, mirror flag, offsets and hold time from
 * Engine's motion tables through setMotionVaules, and steps index until motionLen, where attack
 * motions end in finishAttack. setStatus only queues nextStatus, which run() applies at the start
 * of the next tick. paint draws curIndex and trans at sx/sy, which run() rebuilds every tick, so
 * run() should precede paint; setFace and setDegrees turn the sprite toward a target a limited
 * step per call.
 */
package com.alnebex.sgdzjsdx;

public class Sprite {
	public static final byte ST_STOP_DOWN = 0, ST_STOP_UP = 1, ST_STOP_LEFT = 2,
			ST_STOP_RIGHT = 3, ST_MOVE_DOWN = 4, ST_MOVE_UP = 5,
			ST_MOVE_LEFT = 6, ST_MOVE_RIGHT = 7,

			ST_ATTACK_DOWN = 8, ST_ATTACK_UP = 9, ST_ATTACK_LEFT = 10,
			ST_ATTACK_RIGHT = 11, ST_JUMP_RIGHT = 12, ST_DEAD = 13, ST_PUT = 14,
			ST_CREATEING = 15, ST_SHOW = 16, ST_RUSH = 17, ST_BACK = 18,
			ST_CHANNELING = 19;

	public static final byte ST_STOP = -1, ST_MOVE = -2, ST_ATTACK = -3,
			ST_STOPTURN = -4, ST_ATTACKTURN = -5, ST_DEADTRUN = -6,
			ST_INCURE = -7;

	/**
	 * degrees holds an angle followed by a pivot x and y, as setFace builds it; offDegrees is
	 * added to the angle only by resiveDegrees.
	 */
	int x, y, dir, faceDir, degrees[], offDegrees; // 攻击旋转角度
	int sx, sy, w, h;
	/**
	 * Target angle that setDegrees steps toward; degreesToAim compares degrees[0] against it.
	 */
	int nextDegrees;

	byte trans;
	boolean visible;

	byte curIndex;
	byte level;

	boolean attackFrame;

	byte[] moveXY;
	public static final byte DIR_UP = 0, DIR_RIGHT = 1, DIR_DOWN = 2, DIR_LEFT = 3;
	public static final byte FM_FLASH = 0, FM_DEGREES = 1, FM_TRANS = 2,
			FM_CHANNELING = 3, FM_DEGREESCHANNELING = 4; // FM_Trans
															// 武将镜像显示，FM_CHANNELING 武将蓄气

	byte flashMode, curStatus, nextStatus;
	/**
	 * mode indexes both the Data sprite tables and Engine's motion tables.
	 */
	short mode, shadowImg; // 如果不为0， 则绘制一个影子
	float scale;
	/**
	 * degreesSpeed is the rotation step per setDegrees call before it is multiplied by
	 * Rank.gameSpeed.
	 */
	final byte FRAME_W = 40, FRAME_H = 40, degreesSpeed = 20;
	int alf;

	byte moveType;
	byte rushX, rushY;
	public static final byte M_CURINDEX = 0, M_TRANS = 1, M_FRAMETIMES = 2,
			M_ADJUSTX = 3, M_ADJUSTXDGX = 4, M_ADJUSTY = 5, M_ADJUSTYDGX = 6;
	public static final byte MT_NONE = 0;
	boolean isGeneral;

	/**
	 * index is the frame within the current motion; frameTimes is how many ticks that frame still
	 * holds.
	 */
	int index;
	byte frameTimes;

	public Sprite(short mode) {
		this.mode = mode;
		index = 0;
		frameTimes = 0;
	}

	void setRushXY(int rx, int ry) {
		rushX = (byte) rx;
		rushY = (byte) ry;
	}

	void run() {
		// 在主体镜像时 水平和垂直偏移默认镜像，方便使用
		sx = 0;
		sy = 0;
		// 转换状态
		if (curStatus != nextStatus) {
			curStatus = nextStatus;
			// Restarting at frame 0 with frameTimes 0 makes setMotionVaules load the new motion's
			// first hold time.
			frameTimes = 0;
			index = 0;
		}
		// attackFrame is true only on the tick in which finishAttack ends an attack or rush
		// motion.
		attackFrame = false;
		switch (curStatus) {
		case ST_MOVE:
		case ST_SHOW:
			if (mode == Rank.STARTMODE) {
				dir = DIR_DOWN;
			}

			// Every direction uses the ST_STOP_UP motion table; only DIR_RIGHT draws it mirrored.
			byte moveMotion = ST_STOP_UP;

			switch (dir) {
			case DIR_UP:
				setMotionVaules(moveMotion, false);
				break;
			case DIR_LEFT:
				setMotionVaules(moveMotion, false);
				break;
			case DIR_RIGHT:
				setMotionVaules(moveMotion, true);
				break;
			case DIR_DOWN:
				setMotionVaules(moveMotion, false);
				break;
			}

			// frameTimes counts down; at 0 index advances and the next setMotionVaules call
			// reloads the hold time because frameTimes is no longer positive, and the motion loops
			// back to frame 0.
			if (--frameTimes <= 0) {
				if (++index >= motionLen) {
					index = 0;
					frameTimes = 0;
				}
			}
			break;

		case ST_ATTACK:
			boolean isTrans = false;
			switch (dir) {
			case DIR_UP:
				isTrans = false;
				break;
			case DIR_RIGHT:
				isTrans = true;
				break;
			case DIR_DOWN:
				isTrans = false;
				break;
			case DIR_LEFT:
				isTrans = false;
				break;
			}

			byte attackMotion = ST_ATTACK_DOWN;

			// A level of 3 or more switches to the ST_ATTACK_UP table (8 + 1).
			if (level >= 3) {
				attackMotion += 1;
			}

			setMotionVaules(attackMotion, isTrans);

			if (--frameTimes <= 0) {
				// At gameSpeed 3 frames are skipped: with motionLen 5, index goes 0, 2, 4, 6 and
				// the attack ends on the third advance instead of the fifth.
				index += Rank.gameSpeed == 3 ? 2 : 1;
				if (index >= motionLen) {
					finishAttack();
				}
			}

			break;

		case ST_STOP:
		case ST_CHANNELING:
			if (mode == Rank.STARTMODE) {
				dir = DIR_DOWN;
			}
			byte stopMotion;

			if (level >= 3) {
				stopMotion = ST_STOP_UP;
			} else {
				stopMotion = ST_STOP_DOWN;
			}

			switch (dir) {
			case DIR_UP:
				setMotionVaules(stopMotion, false);
				break;
			case DIR_LEFT:
				setMotionVaules(stopMotion, false);
				break;
			case DIR_RIGHT:
				setMotionVaules(stopMotion, true);
				break;
			case DIR_DOWN:
				setMotionVaules(stopMotion, false);
				break;
			}
			if (--frameTimes <= 0) {
				if (++index >= motionLen) {
					index = 0;
					frameTimes = 0;
				}
			}
			break;

		// ST_PUT loops the ST_STOP_DOWN motion unmirrored, whatever dir is.
		case ST_PUT:
			setMotionVaules(ST_STOP_DOWN, false);
			if (--frameTimes <= 0) {
				if (++index >= motionLen) {
					index = 0;
					frameTimes = 0;
				}
			}
			break;

		case ST_RUSH:
			// A rush plays the ST_ATTACK_UP motion and ends through finishAttack, like an attack.
			setMotionVaules(ST_ATTACK_UP, false);

			if (--frameTimes <= 0) {
				index += Rank.gameSpeed == 3 ? 2 : 1;
				if (index >= motionLen) {
					finishAttack();
				}
			}
			break;
		}

		// Motion offsets are relative, so adding x and y gives the absolute drawing position.
		sx += x;
		sy += y;

	}

	/**
	 * Channeling flash modes fall back to ST_CHANNELING, all others to ST_STOP; mode 5 also sets
	 * Engine.shakeTime to 4.
	 */
	private void finishAttack() {
		if (mode == 5) {
			Engine.shakeTime = 4;
		}
		switch (flashMode) {
		case FM_CHANNELING:
		case FM_DEGREESCHANNELING:
			setStatus(ST_CHANNELING);
			attackFrame = true;
			break;
		default:
			setStatus(ST_STOP);
			attackFrame = true;
			break;
		}
	}

	/**
	 * Mirroring flips the lowest bit of the stored trans value and reads the x offset from the
	 * M_ADJUSTXDGX column; offsets are subtracted from sx/sy. The hold time is only reloaded once
	 * it has run out, so calling this on every tick does not extend a frame.
	 */
	void setMotionVaules(byte status, boolean mir) {
		curIndex = Engine.getMotinVaule(mode, status, M_CURINDEX, index);
		trans = (byte) (mir ? Engine.getMotinVaule(mode, status, M_TRANS, index)
				^ 1 : Engine.getMotinVaule(mode, status, M_TRANS, index));

		sx += Engine.getMotinVaule(mode, status, mir ? Sprite.M_ADJUSTXDGX
				: Sprite.M_ADJUSTX, index)
				* -1;
		sy += Engine.getMotinVaule(mode, status, Sprite.M_ADJUSTY, index) * -1;

		if (frameTimes <= 0) {
			frameTimes = Engine.getMotinVaule(mode, status, M_FRAMETIMES, index);
		}
		motionLen = Engine.getMotionLength(mode, status);

	}

	/**
	 * Same lookups as setMotionVaules, but always for frame 0 regardless of index.
	 */
	private void setMotionVaulesZero(byte status, boolean mir) {
		curIndex = Engine.getMotinVaule(mode, status, M_CURINDEX, 0);
		trans = (byte) (mir ? Engine.getMotinVaule(mode, status, M_TRANS, 0)
				^ 1 : Engine.getMotinVaule(mode, status, M_TRANS, 0));

		sx += Engine.getMotinVaule(mode, status, mir ? Sprite.M_ADJUSTXDGX
				: Sprite.M_ADJUSTX, 0)
				* -1;
		sy += Engine.getMotinVaule(mode, status, Sprite.M_ADJUSTY, 0) * -1;

		if (frameTimes <= 0) {
			frameTimes = Engine.getMotinVaule(mode, status, M_FRAMETIMES, 0);
		}
		motionLen = Engine.getMotionLength(mode, status);

	}

	private int motionLen;

	/**
	 * index resets at once while the status itself only changes at the start of the next run().
	 */
	void setStatus(byte st) {
		index = 0;
		nextStatus = st;

	}

	/**
	 * Returns the given array untouched when offDegrees is 0; otherwise a new array with the angle
	 * wrapped into 0..359, e.g. 350 + 20 gives (370 + 360) % 360 = 10.
	 */
	private int[] resiveDegrees(int degrees[]) {
		if (offDegrees != 0) {
			if (degrees == null) {
				degrees = null;
			} else {
				degrees = new int[] {
						(degrees[0] + offDegrees + 360) % 360, degrees[1],
						degrees[2] };
			}
		}

		return degrees;
	}

	/**
	 * Picks one of three drawing paths: without clip data the whole image, with clips but no frame
	 * data one clip centred by half its width, otherwise a composed frame centred by half its
	 * frame width; the shadow follows in every visible case.
	 */
	void paint(int layer) {

		if (mode == Rank.STARTMODE) {
			dir = DIR_DOWN;
		}

		if (!visible)
			return;

		if (Data.spriteClipData[mode] == null) {
			Tools.addImage(8, mode, sx + w / 2, sy + 3, alf, scale, scale,
					(byte) 5, (byte) 0, layer, null);
		} else if (Data.spriteFrameData[mode] == null) {
			int clip[] = Tools
					.changeClipData(Data.spriteClipData[mode][curIndex]);

			Tools.addImage(8, mode, sx + clip[2]
					/ 2, sy, alf, scale, scale, Data.spriteClipData[mode][curIndex],
					(byte) 5, trans == 0 ? (byte) 0
							: (byte) 1, layer, degrees);

		} else {
			short size[] = Tools.getFrameSize(Data.spriteFrameData[mode][curIndex]);
			Tools.addFrame(8, mode, Data.spriteFrameData[mode],
					Data.spriteClipData[mode], sx + size[0] / 2, sy + 3,
					curIndex, (trans != 0), (byte) 5, layer, alf, scale,
					degrees);
		}

		drawShandow();
	}

	/**
	 * Only for level above 2: the listed modes shift curIndex by 4 up to 7, others by 5 up to 9,
	 * and an out-of-range result prints a message and gives 0. Mode 3 with curIndex 2 gives 6;
	 * with curIndex 5 it gives 0.
	 */
	int getUpdateTowerIndex2(int curIndex) {
		int index = curIndex;
		if (level > 2) {
			if (mode == 3
					|| mode == 4
					|| mode == 6
					|| mode == 8
					|| mode == 10
					|| mode == 11
					|| mode == 12
					|| mode == 61
					|| mode == 62) {
				if (curIndex + 4 > 7) {
					System.out
							.println("Sprite[getUpdateTowerIndex] error1!!! >> curIndex =  "
									+ curIndex + ", level = " + level);
					index = 0;
				} else {
					index = Math.min(7, curIndex + 4);
				}
			} else {
				if (curIndex + 5 > 9) {
					System.out
							.println("Sprite[getUpdateTowerIndex] error2!!! >> curIndex =  "
									+ curIndex + ", level = " + level);
					index = 0;
				} else {
					index = Math.min(9, curIndex + 5);
				}
			}
		}
		return index;
	}

	/**
	 * Shifts curIndex by level*4 (listed modes, cap 15) or level*5 (others, cap 19). Mode 10,
	 * level 2, curIndex 3 gives 11; another mode at level 3 with curIndex 6 reaches 21 and gives
	 * 0.
	 */
	int getUpdateTowerIndex(int curIndex) {
		int index = 0;
		if (mode == 3 || mode == 4
				|| mode == 6
				|| mode == 8
				|| mode == 10
				|| mode == 11
				|| mode == 12
				|| mode == 61
				|| mode == 62) {
			if (curIndex + level * 4 > 15) {
				System.out
						.println("Sprite[getUpdateTowerIndex] error!!! >> curIndex =  "
								+ curIndex + ", level = " + level);
				index = 0;
			} else {
				index = Math.min(15, curIndex + level * 4);
			}
		} else {
			if (curIndex + level * 5 > 19) {
				System.out
						.println("Sprite[getUpdateTowerIndex] error!!! >> curIndex =  "
								+ curIndex + ", level = " + level);
				index = 0;
			} else {
				index = Math.min(19, curIndex + level * 5);
			}
		}
		return index;
	}

	/**
	 * star 0 sets scale 0.8 and star 1 sets 0.9; any other star keeps the current scale. Mirroring
	 * here comes from dir, not from the motion table, and a tile-positioned image 80 is drawn
	 * before the sprite.
	 */
	void paint(int star, int layer) {
		if (star == 0) {
			scale = 0.8f;
		} else if (star == 1) {
			scale = 0.9f;
		}

		if (!visible)
			return;
		if (dir == DIR_RIGHT) {
			trans = 1;
		} else {
			trans = 0;
		}

		if (mode == Rank.STARTMODE) {
			trans = 0;
		}

		int[] scalePoint = { x, y };

		Tools.addImage(0, 80, Map.getFullTileX(x) - 20,
				Map.getFullTileY(y) + 20, (byte) 2,
				(byte) 0, layer);

		if (Data.spriteClipData[mode] == null) {
			Tools.addImage(8, mode, sx, sy, (byte) 2,
					(byte) 0, layer);
		} else if (Data.spriteFrameData[mode] == null) {
			Tools.addImage(8, mode, sx, sy, alf, scale, scale,
					Data.spriteClipData[mode][curIndex], (byte) 2,
					trans, layer, null, scalePoint);
		} else {
			Tools.addFrame(8, mode, Data.spriteFrameData[mode],
					Data.spriteClipData[mode], sx, sy, curIndex,
					(trans != 0), (byte) 2, layer, alf,
					scale, resiveDegrees(degrees));
		}
	}

	/**
	 * Only modes 0, 1, 4, 10, 11 and 12 have a base image; any other mode draws nothing.
	 */
	void drawBase(int layer) {
		int baseImg = -1;
		switch (mode) {
		case 0:
			baseImg = 60;
			break;
		case 1:
			baseImg = 61;
			break;

		case 4:
			baseImg = 63;
			break;
		case 10:
			baseImg = 64;
			break;
		case 11:
			baseImg = 65;
			break;
		case 12:
			baseImg = 62;
			break;
		}

		if (baseImg != -1) {
			Tools.addImage(0, baseImg, x, y, (byte) 4, (byte) 0, layer);
		}

	}

	/**
	 * In the degree flash modes the angle also turns toward the target; dir is updated in every
	 * mode.
	 */
	void setFace(int ex, int ey) {
		switch (flashMode) {
		case FM_DEGREES:
		case FM_DEGREESCHANNELING:
			int degrees[] = new int[] { Tools.getDegrees(x, y, ex, ey), x, y };
			setDegrees(degrees);
			break;
		}

		dir = getDir(x, y, ex, ey);
	}

	/**
	 * Ties go vertical: from (0,0) toward (5,-5), offX 5 <= offY 5 and aimY < y, so DIR_UP.
	 */
	byte getDir(int x, int y, int aimX, int aimY) {
		int offX = Math.abs(aimX - x);
		int offY = Math.abs(aimY - y);

		byte d = 0;
		if (offX <= offY) {
			if (aimY < y) {
				d = DIR_UP;
			} else {
				d = DIR_DOWN;
			}
		} else {
			if (aimX < x) {
				d = DIR_LEFT;
			} else {
				d = DIR_RIGHT;
			}
		}
		return d;
	}

	/**
	 * Copies the pivot and moves the angle one step along the shorter way round, snapping when
	 * within a step. From 10 toward 300 at speed 20: off 290 lies between 20 and 340 and exceeds
	 * 180, so 10 - 20 = -10, wrapped to 350.
	 */
	private void setDegrees(int degrees[]) {
		nextDegrees = degrees[0];
		this.degrees[1] = degrees[1];
		this.degrees[2] = degrees[2];

		int off = (degrees[0] - this.degrees[0]);
		int degreesSpeed = this.degreesSpeed * Rank.gameSpeed;
		if (Math.abs(off) > degreesSpeed
				&& Math.abs(off) < (360 - degreesSpeed)) {
			if (off < 0) {
				if (off <= -180) {
					this.degrees[0] += degreesSpeed;
				} else {
					this.degrees[0] -= degreesSpeed;
				}
			} else if (off > 0) {
				if (off > 180) {
					this.degrees[0] -= degreesSpeed;
				} else {
					this.degrees[0] += degreesSpeed;
				}
			}
		} else {
			this.degrees[0] = degrees[0];
		}
		this.degrees[0] = (this.degrees[0] + 360) % 360;
	}

	/**
	 * Draws nothing unless the sprite is in an attack-related status.
	 */
	void drawAttackEffect(int space, int layer) {
		if (!isAttack()) {
			return;
		}
		int x, y, degrees = 0;
		switch (mode) {
		case 3:
			if (!isAttack())
				return;
			x = this.x;
			y = this.y - 10;

			int[] dir = { 0, 1, 2, 1 };
			break;
		case 4:
			if (this.curStatus == ST_CHANNELING) {

				degrees = this.degrees != null ? this.degrees[0] : 0;

				Tools.getDegreesXYOfSpace(degrees, space);
				isAttack();
			}
			break;

		case 11:
			if (this.curStatus == ST_ATTACK) {
			}
			break;
		}
	}

	void drawShandow() {
		if (shadowImg > 0) {
			Tools.addImage(0, shadowImg, x, y, 0, scale, scale,
					(byte) 4, (byte) 0, 0, null);
		}
	}

	boolean isAttack() {
		return curStatus == ST_ATTACK || curStatus == ST_CHANNELING
				|| curStatus == ST_ATTACKTURN;
	}

	/**
	 * Modes without rotation count as already aimed, so callers need no separate case for them.
	 */
	boolean degreesToAim() {
		switch (flashMode) {
		case FM_DEGREES:
		case FM_DEGREESCHANNELING:
			return degrees[0] == nextDegrees;
		}
		return true;
	}

	/**
	 * True when curStatus equals state and index has reached the last frame of the mottionState
	 * motion, e.g. index 5 or more for a length of 6.
	 */
	boolean endThisState(byte state, byte mottionState) {
		boolean value = false;
		if (curStatus == state) {
			int motionLen = Engine.getMotionLength(mode, mottionState);
			value = index >= motionLen - 1;
		}

		return value;
	}

}
