/*
 * The surface view that links Android input and the drawing thread to the engine. Each frame
 * raises the shared frame counter, runs the engine and queues its drawing, queues any centred
 * message, then scales the 480x320 logical screen onto the real canvas and draws the queue.
 * Touches are converted to logical coordinates and handled under the holder lock: a down marks
 * pressed buttons, and an up is routed by the current system event, which decides what each system
 * button means. Exceptions from engine work are printed, and the frame's drawing still goes ahead.
 */
package com.alnebex.sgdzjsdx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 游戏画布：DrawThread 每帧调用 paint，触摸与返回键按系统事件分派。逻辑屏幕为 480x320。
 */
public class GCanvas extends SurfaceView implements SurfaceHolder.Callback {

	static int gameStatus;
	static int gameTime;
	static Sound sound;
	static Message msg = new Message();
	/**
	 * EVENT_NULL means normal play; any other value sends touches to that screen's system buttons.
	 */
	private static byte systemEvent = Rank.EVENT_NULL;
	static String[] info;
	/**
	 * Frames left to show info; setInfo sets it to 40.
	 */
	private static int infoTime;

	Engine engine;
	DrawThread thread;
	private Paint paint = new Paint();
	/**
	 * The last real canvas size, used to map touches back to 480x320; it starts at the logical
	 * size, so touches before the first frame map 1:1.
	 */
	private int viewW = 480, viewH = 320;

	public GCanvas(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		sound = new Sound(context);
		engine = new Engine();
		try {
			// Opens the rank just below getOpenRank(), never below 0.
			Engine.startRank(Math.max(0, Rank.getOpenRank() - 1));
		} catch (Exception e) {
			// onCreate cannot pass on a checked exception, so it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		thread = new DrawThread(this, holder);
		thread.isViewOn = true;
		thread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.isViewOn = false;
		try {
			// join blocks until the draw thread ends, so the surface is not drawn to after this
			// returns.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** 一帧：运行引擎，排队绘制，再按比例画到画布上 */
	void paint(Canvas g) {
		// gameTime also drives the alternate-frame rounding in slowed enemy movement.
		gameTime++;
		try {
			engine.run();
			engine.paint(g, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		drawInfo();
		// Read every frame, so a size change updates both the drawing scale and the touch mapping.
		viewW = g.getWidth();
		viewH = g.getHeight();
		g.save();
		// E.g. an 800x480 canvas scales by about 1.667 and 1.5.
		g.scale(viewW / 480f, viewH / 320f);
		Tools.drawAll(g);
		g.restore();
	}

	static void setSystemEvent(byte event, boolean isRepeat, boolean pause) {
		systemEvent = event;
		UI.isContinueSkew = false;
		if (pause) {
			Rank.setPause();
		}
	}

	static byte getSystemEvent() {
		return systemEvent;
	}

	static boolean isSystemEvent() {
		return systemEvent != Rank.EVENT_NULL;
	}

	static void clearSystemEvent() {
		systemEvent = Rank.EVENT_NULL;
	}

	/** 在画面中央显示一段时间的提示 */
	static void setInfo(String[] s) {
		info = s;
		infoTime = 40;
	}

	private static void drawInfo() {
		if (infoTime > 0) {
			infoTime--;
			// Layers 9000 and 9001 put the message above the game layers; the box is 20 taller per
			// line, e.g. 60 for two lines.
			Tools.addMask(Map.setOffX + 60, Map.setOffY + 130, 360, 20 + info.length * 20, 0xC0000000, 9000);
			for (int i = 0; i < info.length; i++) {
				Tools.addString(info[i], Map.setOffX + 240, Map.setOffY + 140 + i * 20, (byte) 3, 0xFFFFFFFF, 9001, 16);
			}
		}
	}

	/** 按每行最多 n 个字符分行 */
	static String[] changeString(String s, int n) {
		// Ceiling division: 10 characters with n=4 give 3 lines of 4, 4 and 2.
		String[] lines = new String[(s.length() + n - 1) / n];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = s.substring(i * n, Math.min(s.length(), (i + 1) * n));
		}
		return lines;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// E.g. a tap at x=400 on an 800-wide view maps to logical x 240.
		int x = (int) (e.getX() * 480 / viewW);
		int y = (int) (e.getY() * 320 / viewH);
		// 与 DrawThread 的一帧互斥
		synchronized (getHolder()) {
			try {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					touchDown(x, y);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					touchUp(x, y);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken only by the shop (23) and pay point (26) screens; anything else goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && (systemEvent == 23 || systemEvent == 26)) {
			synchronized (getHolder()) {
				if (systemEvent == 23) {
					Rank.freeShop();
				} else {
					Rank.freePayPoint();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void touchDown(int x, int y) {
		// In play, an in-game button press takes the touch unless the touch lands on an open
		// tower-icon grid; otherwise the overlapping system buttons are marked as pressed.
		if (systemEvent == Rank.EVENT_NULL && !onIconGrid(x, y) && UI.pressButton(x, y)) {
			return;
		}
		for (int i = 0; i < Engine.sysBn.length; i++) {
			if (Engine.sysBn[i].isIn(x, y)) {
				Engine.sysBn[i].status = 1;
			}
		}
	}

	/** 松开手指：按当前系统事件处理 */
	void touchUp(int x, int y) throws Exception {
		Button[] bn = Engine.sysBn;
		// released clears each button it tests, so the later else-if branches only see buttons
		// that have not been tested yet.
		switch (systemEvent) {
		case Rank.EVENT_NULL:
			touchGame(x, y);
			break;
		case 11:// 暂停菜单
			if (bn[2].released(x, y)) {
				clearSystemEvent();
				Rank.relievePause();
			} else if (bn[0].released(x, y)) {
				restartRank();
			} else if (bn[1].released(x, y)) {
				quit();
			} else if (bn[3].released(x, y)) {
				Sound.openSound = !Sound.openSound;
			} else if (bn[4].released(x, y)) {
				Sound.setMusic(!Sound.openMusic);
			}
			break;
		case 18:// 过关：下一关 / 再玩一次
			if (bn[0].released(x, y)) {
				int next = Engine.gameRank + 1;
				// The bounds check comes first, so the last rank does not index past rankLock.
				if (next < Rank.rankLock.length && Rank.rankLock[next]) {
					Engine.startRank(next);
				} else {
					setInfo(new String[] { "下一关还没有解锁" });
				}
			} else if (bn[1].released(x, y)) {
				restartRank();
			}
			break;
		case 19:// 失败：退出 / 重试
			if (bn[0].released(x, y)) {
				quit();
			} else if (bn[1].released(x, y)) {
				restartRank();
			}
			break;
		case 7:// 新塔展示
			if (bn[0].released(x, y)) {
				clearSystemEvent();
				Rank.relievePause();
			}
			break;
		case 21:// 教程
			if (bn[1].released(x, y)) {
				Rank.teachButtonReleased();
			} else if (bn[0].released(x, y)) {
				Rank.teachRule = false;
			}
			break;
		case 23:// 商店
			for (int i = 0; i < 3; i++) {
				if (bn[i].released(x, y)) {
					// Slot i picks item UI.nextIndex + i, e.g. slot 2 at page offset 3 picks item
					// 5.
					Rank.shopFocus = UI.nextIndex + i;
				}
			}
			if (bn[3].released(x, y)) {
				Rank.useShop();
			} else if (bn[4].released(x, y)) {
				Rank.payShop();
			} else if (bn[5].released(x, y)) {
				UI.turnPage(-1);
			} else if (bn[6].released(x, y)) {
				UI.turnPage(1);
			}
			break;
		case 25:// 随机塔卡
			if (bn[0].released(x, y)) {
				Rank.useTowerButtonReleased(x, y);
			}
			break;
		case 27:// 黄金卡
			if (bn[0].released(x, y)) {
				Rank.useGoldCoinButtonReleased(x, y);
			}
			break;
		case 28:// 升级卡
			if (bn[0].released(x, y)) {
				Rank.useUpgradeCardButtonReleased(x, y);
			}
			break;
		case 26:// 计费点：支付按钮在最后一张(stpe 3)才出现
			// Until stpe reaches 3 the pay button never fires, so earlier pages cannot send a
			// payment.
			if (Rank.stpe == 3 && bn[0].released(x, y)) {
				msg.toSendState(7);
				Rank.freePayPoint();
			}
			break;
		case 29:
		case 30:
		case 31:
			UI.isContinueSkew = true;
			break;
		}
		// Every button is reset after any up, so a press never carries into the next touch.
		for (int i = 0; i < bn.length; i++) {
			bn[i].status = 0;
		}
	}

	/** 打开的建塔图标盖住其下的游戏内按钮 */
	private static boolean onIconGrid(int x, int y) {
		// putTowerArea is in map coordinates, so the touch is shifted by the map offset.
		return Rank.isSelectedFloor && Tools.inArea(Rank.putTowerArea, new int[] { x + Map.setOffX, y + Map.setOffY });
	}

	/** 游戏中：建塔图标，按钮，选中塔的升级与出售，掉落物品，敌人或障碍，最后选择塔或空地 */
	private void touchGame(int x, int y) throws Exception {
		if (onIconGrid(x, y)) {
			Rank.createAndPutNewTower(x, y);
			return;
		}
		if (UI.releaseButton(x, y)) {
			return;
		}
		int mx = x + Map.setOffX, my = y + Map.setOffY;
		// A selected tower's upgrade and sell buttons are checked before any other target; any
		// other touch calls selectUnitReleased and goes on to the checks below.
		if (Rank.selectUnitIndex != -1 && Rank.tower[Rank.selectUnitIndex] != null) {
			Tower t = Rank.tower[Rank.selectUnitIndex];
			if (UI.useUpdata && t.onButton(Tower.UPGRADE_X, mx, my)) {
				UI.updateTower(Rank.selectUnitIndex);
				return;
			}
			if (UI.useSell && t.onButton(Tower.SELL_X, mx, my)) {
				Rank.sellTower(Rank.selectUnitIndex);
				Rank.selectUnitIndex = -1;
				return;
			}
			Rank.selectUnitReleased();
		}
		for (int i = 0; i < Rank.dropItems.size(); i++) {
			DropItems d = (DropItems) Rank.dropItems.elementAt(i);
			// The pick box is 40x40, centred 20 above the item's y; isSpoint keeps an item from
			// being picked twice.
			if (!d.isSpoint && Math.abs(d.x - mx) < 20 && Math.abs(d.y - 20 - my) < 20) {
				d.isSpoint = true;
				d.buyMoneyIndex = 0;
				return;
			}
		}
		if (Rank.selectFocus(mx, my)) {
			return;
		}
		Rank.selectUnit(x, y);
	}

	private void restartRank() throws Exception {
		// Set before startRank so that code running inside it sees true; startRank resets the flag
		// at its end.
		Engine.restart = true;
		Engine.startRank(Engine.gameRank);
	}

	/** 离开：释放关卡并关闭游戏 */
	private void quit() {
		// The rank is freed before the activity finishes.
		Rank.free();
		((GMIDlet) getContext()).finish();
	}
}
