/*
 * Walks the tutorial scripts and pop-ups: rank 1's card, shop and gold-card lessons, a plain tip,
 * the reminders that close by themselves, and the pop-ups that wait for a touch. Each test starts
 * from a new Play. It reaches its case by winning rank 0 with rankEnd, or by starting rank 4 and
 * calling Rank's init methods directly. It then checks system events, pause state and the towers
 * left behind.
 */
package com.alnebex.sgdzjsdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void rankOneTeachesTheCardTheShopAndTheGoldCard() throws Exception {
		Play p = new Play();
		Rank.rankEnd();
		p.tapButton(0);
		assertEquals(1, Engine.gameRank);
		assertTrue(p.until(() -> Rank.running, 300));
		// Rank 1's script builds an apple Lv1 at (100,100) and a Lv3 at (220,140), while card 2
		// has not yet been taught.
		assertEquals("苹果Lv1", Rank.tower[Rank.getTower(100, 100)].name);// 脚本造的塔
		assertEquals("苹果Lv3", Rank.tower[Rank.getTower(220, 140)].name);
		assertEquals(0, Rank.teachShopNum[2]);

		assertTrue(p.until(() -> Rank.teachId == Rank.T_TAKE_CARD, 3000));// 收取卡片
		assertEquals(3, Rank.dropItems.size());
		// One tap collects the three drops, giving 3 of card 2, and only that card is taught. Its
		// bottom-bar slot gives event 25, and 25 frames later a tap places its tower at (300,140).
		p.tap(240, 160);
		p.frames(12);
		assertEquals(3, Rank.shopNum[2]);
		assertEquals(3, Rank.teachShopNum[2]);
		assertEquals(0, Rank.teachShopNum[0]);// 底栏只显示教过的变身卡
		p.tap(220, 300);
		assertEquals(25, GCanvas.getSystemEvent());
		p.frames(25);
		p.tap(300, 140);
		assertNotEquals(-1, Rank.getTower(300, 140));

		assertTrue(p.untilEvent(31, 100));// 黄金士兵，点一下才继续
		// Event 31 still shows after 100 frames and goes on only after a tap. The lesson that
		// follows finds a level-2 soldier at (300,60).
		p.frames(100);
		assertEquals(31, GCanvas.getSystemEvent());
		p.tap(240, 160);
		assertTrue(p.until(() -> Rank.teachId == Rank.T_OPENSHOP && GCanvas.getSystemEvent() == 21, 100));
		assertEquals(2, Rank.tower[Rank.getTower(300, 60)].level);

		// Button 1 steps the shop lesson: open, focus the gold card, buy one, use it, select the
		// soldier, and apply it. This raises the soldier to level 3 and spends the card.
		p.tapButton(1);// 打开商店
		assertTrue(p.until(() -> Rank.teachIndex == 2, 60));
		p.tapButton(1);// 选黄金卡
		assertEquals(0, Rank.shopFocus);
		p.tapButton(1);// 购买
		assertEquals(1, Rank.shopNum[0]);
		assertEquals(1, Rank.teachShopNum[0]);
		p.tapButton(1);// 使用
		assertEquals(Rank.T_GLOD_CARD, Rank.teachId);
		p.tapButton(1);// 选中黄金士兵
		p.tapButton(1);// 用黄金卡
		assertEquals(3, Rank.tower[Rank.getTower(300, 60)].level);
		assertEquals(0, Rank.shopNum[0]);
		assertFalse(GCanvas.getSystemEvent() == 21);
		assertTrue(p.until(() -> Rank.running && !Rank.isPause(), 300));
	}

	@Test
	public void aPlainTipClosesWithItsButtonAndTheScriptGoesOn() throws Exception {
		Play p = new Play();
		p.startRank(4);
		p.until(() -> !GCanvas.isSystemEvent(), 300);
		// The tip pauses the game. Button 0 clears teachRule, and play resumes within 30 frames.
		Rank.initTeach(Rank.T_TOUCHGIFT, 0);
		assertTrue(Rank.isPause());
		p.frames(10);
		p.tapButton(0);
		assertFalse(Rank.teachRule);
		assertTrue(p.until(() -> !GCanvas.isSystemEvent(), 30));
		assertFalse(Rank.isPause());
	}

	@Test
	public void remindersPauseAndGoOnByThemselves() throws Exception {
		Play p = new Play();
		p.startRank(4);
		p.until(() -> !GCanvas.isSystemEvent(), 300);
		Runnable[] reminders = { Rank::initBossRemind, Rank::initEnemyRemind, Rank::initManyEnemyRemind,
				Rank::initLastWave };
		int[] events = { 12, 16, 33, 15 };
		// Each reminder shows its event (12, 16, 33, 15), pauses the game, and clears itself
		// within 100 frames without a touch.
		for (int i = 0; i < reminders.length; i++) {
			reminders[i].run();
			assertEquals(events[i], GCanvas.getSystemEvent());
			assertTrue(Rank.isPause());
			assertTrue(p.until(() -> !GCanvas.isSystemEvent(), 100));
			assertFalse(Rank.isPause());
		}
	}

	@Test
	public void popUpsWaitForATouch() throws Exception {
		Play p = new Play();
		p.startRank(4);
		p.until(() -> !GCanvas.isSystemEvent(), 300);
		Rank.createTower(0, 4, Sprite.ST_STOP, 220, 100);
		// Event 29 still shows after 100 frames until a tap. After the tap, tower 0 is at level 3.
		Rank.initLuckGooddess();// 幸运女神：所有塔升为黄金塔
		p.frames(100);
		assertEquals(29, GCanvas.getSystemEvent());
		p.tap(10, 10);
		assertTrue(p.until(() -> !GCanvas.isSystemEvent(), 30));
		assertEquals(3, Rank.tower[0].level);

		Rank.initFriutHelp();// 水果帮手：种下黄金士兵
		// Event 30 also waits for a tap and leaves towers on three tiles.
		p.frames(100);
		assertEquals(30, GCanvas.getSystemEvent());
		p.tap(10, 10);
		assertTrue(p.until(() -> GCanvas.getSystemEvent() != 30, 30));
		for (int[] xy : new int[][] { { 220, 140 }, { 100, 260 }, { 380, 180 } }) {
			assertNotEquals(-1, Rank.getTower(xy[0], xy[1]));
		}

		GCanvas.clearSystemEvent();
		// Event 7 closes with button 0 and leaves the game unpaused.
		Rank.initShowTower(8);// 新塔卡片
		assertEquals(7, GCanvas.getSystemEvent());
		p.tapButton(0);
		assertFalse(GCanvas.isSystemEvent());
		assertFalse(Rank.isPause());

		Rank.initTouchMe();// 指向果树的手
		assertEquals(0, Rank.tmIndex);
		// tmIndex goes from 0 to -1 within 41 frames.
		p.frames(41);
		assertEquals(-1, Rank.tmIndex);
	}
}
