/*
 * Robolectric tests that drive the game through Play: starting rank 4 (or 1), tapping screen
 * points and system buttons, advancing frames, and checking the resulting Rank, UI, Sound and
 * GCanvas state. They cover the pause menu, the sound and music switches, the speed button,
 * collecting a dropped card, the six-item bar, shop paging and purchases. For purchases,
 * PayService.service is swapped for PaidService and reset after every test.
 */
package com.alnebex.sgdzjsdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rank 4 (no tutorials): the bar's six items sit at x = 123 + 40 * i, y = 278..318. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/** A billing service that takes the payment, for these tests alone. */
	static class PaidService extends PayService {
		/**
		 * Records whether Message.sendpp was set and whether the game was paused at the moment pay
		 * was called, then reports the payment as taken.
		 */
		boolean sendpp, paused;

		boolean pay(int point) {
			sendpp = Message.sendpp;
			paused = Rank.isPause();
			return true;
		}
	}

	@After
	public void unpaid() {
		// Resets to the default service so that later tests see purchases as unpaid.
		PayService.service = new PayService();
	}

	private Play playRank4() throws Exception {
		Play p = new Play();
		p.startRank(4);
		// Waits, with a limit of 300, for the opening system event to end before any tap.
		assertTrue(p.until(() -> !GCanvas.isSystemEvent(), 300));
		return p;
	}

	private static void tapItem(Play p, int i) throws Exception {
		// 143 = 123+20 and 298 = 278+20, the centre of item i's 40x40 slot.
		p.tap(143 + i * 40, 298);
	}

	@Test
	public void pauseMenuGoesOnRestartsAndQuits() throws Exception {
		Play p = playRank4();
		p.tap(460, 20);
		assertEquals(11, GCanvas.getSystemEvent());
		assertEquals(28, Button.releasedIndex);
		assertTrue(Rank.isPause());
		p.tapButton(2);
		assertFalse(GCanvas.isSystemEvent());
		assertFalse(Rank.isPause());

		// The odd amount shows that restarting resets the money to 1500.
		Rank.money = 7;
		p.tap(460, 20);
		p.tapButton(0);
		assertEquals(4, Engine.gameRank);
		assertEquals(1500, Rank.money);

		p.until(() -> !GCanvas.isSystemEvent(), 300);
		p.tap(460, 20);
		p.tapButton(1);
		assertTrue(p.game.isFinishing());
	}

	@Test
	public void soundAndMusicSwitchesStopAndStartWhatPlays() throws Exception {
		Play p = playRank4();
		p.tap(460, 20);
		p.tapButton(3);
		assertFalse(Sound.openSound);
		// Clearing the record means the next check only sees sounds played after muting; with
		// sound off, the button click stays silent.
		shadowOf(Sound.pool).clearPlayed();
		p.tap(460, 20);
		assertFalse(shadowOf(Sound.pool).wasResourcePlayed(R.raw.button));
		p.tapButton(3);
		assertTrue(Sound.openSound);

		p.tap(460, 20);
		p.tapButton(4);
		assertFalse(Sound.openMusic);
		shadowOf(Sound.pool).clearPlayed();
		p.tapButton(4);
		assertTrue(Sound.openMusic);
		assertTrue(shadowOf(Sound.pool).wasResourcePlayed(R.raw.bgm_chooserank));
	}

	@Test
	public void theSpeedButtonDoublesTheGame() throws Exception {
		Play p = playRank4();
		assertTrue(p.until(() -> Rank.running, 300));
		EnemyTD e = Rank.enemy[0];
		p.tap(460, 60);
		assertEquals(2, Rank.gameSpeed);
		int x = e.s.x;
		p.frames(5);
		// At speed 2, the first enemy moves 20 px in 5 frames.
		assertEquals(20, e.s.x - x);
		p.tap(460, 60);
		assertEquals(1, Rank.gameSpeed);
	}

	@Test
	public void aDroppedCardIsCollectedByATouch() throws Exception {
		Play p = new Play();
		p.startRank(1);// 快僵尸必掉变身卡
		Rank.enemy[0].hurt(1000, -1, -1, 0);
		assertEquals(1, Rank.dropItems.size());
		DropItems card = (DropItems) Rank.dropItems.elementAt(0);
		assertEquals(2, card.dropType);
		p.until(() -> !GCanvas.isSystemEvent(), 300);
		p.frames(2);
		p.tap(card.x, card.y - 20);
		assertTrue(card.isSpoint);
		p.frames(12);
		assertEquals(0, Rank.dropItems.size());
		assertEquals(1, Rank.shopNum[2]);
		assertEquals(1, Rank.teachShopNum[2]);

		Rank.enemy[1].hurt(1000, -1, -1, 0);
		// At 99, collecting another card leaves the count at 99 and raises the filled marker
		// instead.
		Rank.shopNum[2] = 99;
		card = (DropItems) Rank.dropItems.elementAt(0);
		p.tap(card.x, card.y - 20);
		p.frames(12);
		assertEquals(99, Rank.shopNum[2]);
		assertTrue(Rank.filledIndex > 0);// "满" 的标记在闪
	}

	@Test
	public void theSixItemsWorkWhereTheyCanAndOtherwiseKeepTheCard() throws Exception {
		Play p = playRank4();
		for (int i = 0; i < 6; i++) {
			Rank.shopNum[i] = 1;
		}
		// Each of the six items is tried first where it cannot work (a message appears and the
		// card is kept) and then where it can (the card is spent).
		tapItem(p, 0);// 黄金卡：没有3级塔
		assertEquals("请先升级一个3级水果！", GCanvas.info[0]);
		Rank.createTower(0, 2, Sprite.ST_STOP, 220, 100);
		tapItem(p, 0);
		assertEquals(27, GCanvas.getSystemEvent());
		p.tap(220, 100);
		assertEquals(3, Rank.tower[0].level);

		Rank.money = 5000;// 蛋糕：钱够多
		tapItem(p, 1);
		assertEquals("蛋糕充足，快种植水果防守吧！", GCanvas.info[0]);
		Rank.money = 100;
		tapItem(p, 1);
		assertEquals(8, GCanvas.getSystemEvent());
		assertTrue(p.until(() -> !GCanvas.isSystemEvent(), 100));
		assertEquals(1100, Rank.money);

		tapItem(p, 2);// 变身卡
		assertEquals(25, GCanvas.getSystemEvent());
		p.frames(25);
		p.tap(100, 140);// 路面：不能放
		assertEquals(25, GCanvas.getSystemEvent());
		p.tap(300, 100);
		assertNotEquals(-1, Rank.getTower(300, 100));
		assertFalse(GCanvas.isSystemEvent());
		tapItem(p, 2);
		assertEquals("数量不足，请先购买再使用", GCanvas.info[0]);

		tapItem(p, 3);// 全屏攻击：还没有僵尸
		assertEquals("僵尸还没有出现，没有目标！", GCanvas.info[0]);
		assertTrue(p.until(() -> Rank.running && Rank.enemy[0].s.visible, 300));
		tapItem(p, 3);
		assertTrue(Rank.enemy[0].isDead());

		Rank.createTower(1, 4, Sprite.ST_STOP, 380, 100);
		tapItem(p, 4);// 升级卡
		assertEquals(28, GCanvas.getSystemEvent());
		p.tap(380, 100);
		assertEquals(2, Rank.tower[1].level);
		Rank.shopNum[4] = 1;
		// With towers 1 and 2 cleared, no tower is left that the upgrade card could raise.
		Rank.tower[1] = null;
		Rank.tower[2] = null;
		tapItem(p, 4);
		assertEquals("没有任何水果需要升级！", GCanvas.info[0]);

		tapItem(p, 5);// 回血：满血
		assertEquals("果树满血，无需使用！", GCanvas.info[0]);
		Rank.curHomeHp = 4;
		tapItem(p, 5);
		assertEquals(10, Rank.curHomeHp);
		assertEquals(1, Rank.shopNum[4]);
		for (int i : new int[] { 0, 1, 2, 3, 5 }) {
			assertEquals(0, Rank.shopNum[i]);
		}
	}

	@Test
	public void theShopPagesAndAnUnpaidPurchaseGrantsNothing() throws Exception {
		Play p = playRank4();
		p.tap(420, 60);
		assertEquals(23, GCanvas.getSystemEvent());
		assertTrue(Rank.isPause());
		p.frames(25);
		p.tapButton(1);
		assertEquals(1, Rank.shopFocus);
		p.tapButton(6);
		// Next page moves by three items, matching UI.turnPage; the previous page goes back to 0.
		assertEquals(3, UI.nextIndex);
		p.tapButton(2);
		assertEquals(5, Rank.shopFocus);
		p.tapButton(5);
		assertEquals(0, UI.nextIndex);
		p.tapButton(4);
		assertEquals("购买未成功", GCanvas.info[0]);
		assertEquals(0, Rank.shopNum[5]);
		assertFalse(Message.sendpp);
		p.tapButton(3);// 使用：数量不足
		assertEquals("数量不足，请先购买再使用", GCanvas.info[0]);
		p.tap(420, 60);
		// The back key closes the shop and unpauses the game.
		p.game.canvas.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(GCanvas.isSystemEvent());
		assertFalse(Rank.isPause());
	}

	@Test
	public void aPaidPurchaseGrantsWhatTheShopPromises() throws Exception {
		Play p = playRank4();
		PaidService paid = new PaidService();
		PayService.service = paid;
		p.tap(420, 60);
		p.tapButton(2);
		p.tapButton(4);
		// Payment runs while paused and with sendpp set, and sendpp is cleared afterwards.
		assertTrue(paid.sendpp && paid.paused);
		assertFalse(Message.sendpp);
		assertEquals(10, Rank.shopNum[2]);
		assertEquals(1, Rank.shopNum[0]);

		Rank.initPayPoint();
		assertEquals(26, GCanvas.getSystemEvent());
		assertTrue(p.until(() -> Rank.stpe == 3, 300));
		p.tapButton(0);
		assertFalse(GCanvas.isSystemEvent());
		// The purchase point added 5 to item 0 (from 1 to 6) and unlocked rank 4 and season 4.
		assertEquals(6, Rank.shopNum[0]);
		assertTrue(Rank.rankLock[4] && Engine.seasonLock[4]);
	}

	@Test
	public void thePurchasePointShowsItsSlidesAndRefusesWhenUnpaid() throws Exception {
		Play p = playRank4();
		Rank.initUseTower();// 随机塔卡的按钮盖满全屏
		Rank.initPayPoint();
		assertTrue(Rank.isPause());
		p.tap(240, 120);
		assertEquals(26, GCanvas.getSystemEvent());
		assertTrue(p.until(() -> Rank.stpe == 3, 300));
		// Once the slides reach step 3, the first system button sits at x 160.
		assertEquals(160, Engine.sysBn[0].x);
		p.tapButton(0);
		assertEquals("购买未成功", GCanvas.info[0]);
		assertFalse(Rank.rankLock[4]);
		assertFalse(GCanvas.isSystemEvent());
		Rank.initPayPoint();
		p.game.canvas.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(GCanvas.isSystemEvent());
		assertFalse(Rank.isPause());
	}
}
