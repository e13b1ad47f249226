/*
 * Drives whole ranks through Play and checks Rank, Engine and GCanvas static fields for waves,
 * tutorials, wins, losses, unlocks and saved progress. Each test builds a new Play, which resets
 * the game's static state. It then moves the game on with frames and taps. A tap only lands once
 * the screen it aims at is showing, so the tests wait for a system event or a few frames before
 * tapping. Some tests call Rank methods such as rankEnd directly to reach an end screen without
 * playing.
 */
package com.alnebex.sgdzjsdx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankFlowTest {

	@Test
	public void rankZeroPlaysThroughItsTutorialsToThreeStars() throws Exception {
		Play p = new Play();
		// A fresh start reaches system event 21 with teachId still at the T_BUILDTOWER value that
		// Play set.
		assertTrue(p.untilEvent(21, 400));
		assertEquals(Rank.T_BUILDTOWER, Rank.teachId);
		// The tile tap opens the grid and the icon tap builds an apple, leaving 500 money. After
		// 25 frames, a tap selects the tower and (180,180) upgrades it for 150, so 500 becomes
		// 350.
		p.tap(140, 180);
		assertTrue(Rank.isSelectedFloor);
		p.tap(100, 180);
		assertEquals("苹果Lv1", Rank.tower[0].name);
		assertEquals(500, Rank.money);
		p.frames(25);
		p.tap(140, 180);
		assertTrue(Rank.tower[0].isSelect);
		p.tap(180, 180);
		assertEquals("苹果Lv2", Rank.tower[0].name);
		assertEquals(350, Rank.money);

		assertTrue(p.untilEvent(7, 100));
		p.tapButton(0);
		p.until(() -> !GCanvas.isSystemEvent(), 100);
		// Three towers, of soldiers 0, 4 and 0, are placed before the waves run. waveMax - curWave
		// counts the waves left: 3 now, and 2 at the next lesson.
		p.build(180, 140, 0);
		p.build(260, 140, 4);
		p.build(260, 220, 0);
		assertTrue(p.until(() -> Rank.running, 300));
		assertEquals(3, Rank.waveMax - Rank.curWave);
		EnemyTD first = Rank.enemy[0];
		// Ten frames in, the first enemy has passed its entry point and walks right along row
		// y=100.
		p.frames(10);
		assertEquals(1, first.curPoint);// 走过入口，沿路面向右
		assertEquals(100, first.s.y);
		assertTrue(first.s.x > 20);

		assertTrue(p.untilEvent(21, 3000));
		assertEquals(Rank.T_REMOVE_OBS, Rank.teachId);
		assertEquals(2, Rank.waveMax - Rank.curWave);
		// Tapping the obstacle at (140,140) focuses deck 0. By the time T_TOUCHGIFT comes, that
		// obstacle is dead and a tower stands on its tile.
		p.tap(140, 140);
		assertEquals(Rank.FT_DECK, Rank.focusType);
		assertEquals(0, Rank.focus);

		assertTrue(p.until(() -> Rank.teachId == Rank.T_TOUCHGIFT, 3000));
		assertTrue(Rank.deck[1].drawLevel < 1000);// 礼物画在指针(层1000)之下
		assertTrue(Rank.deck[0].isDead());
		assertNotEquals(-1, Rank.getTower(140, 140));// 障碍掉落的塔
		p.tap(300, 180);
		assertEquals(1, Rank.focus);

		// Event 18 is the win: all waves done, home hp still 10, three stars stored for rank 0 and
		// rank 1 unlocked.
		assertTrue(p.untilEvent(18, 4000));
		assertEquals(Rank.waveMax, Rank.curWave);
		assertEquals(10, Rank.curHomeHp);
		assertEquals(3, Rank.highScore[0]);
		assertTrue(Rank.rankLock[1]);
	}

	@Test
	public void enemiesThatReachTheHomeLoseTheRankThenRetryOrQuit() throws Exception {
		Play p = new Play();
		// Rank 4 with no towers lets enemies reach the home until hp is 0, giving event 19 and a
		// pause. After 12 frames, button 1 retries the same rank with hp 10 and event 13. After a
		// second loss, button 0 finishes the activity.
		p.startRank(4);
		assertTrue(p.untilEvent(19, 5000));
		assertEquals(0, Rank.curHomeHp);
		assertTrue(Rank.isPause());
		p.frames(12);
		p.tapButton(1);
		assertEquals(4, Engine.gameRank);
		assertEquals(10, Rank.curHomeHp);
		assertEquals(13, GCanvas.getSystemEvent());
		assertTrue(p.untilEvent(19, 5000));
		p.tapButton(0);
		assertTrue(p.game.isFinishing());
	}

	@Test
	public void aWinOpensTheNextRankAndCanBePlayedAgain() throws Exception {
		Play p = new Play();
		// Calling rankEnd directly on rank 0 gives event 18, and button 0 moves on to rank 1.
		Rank.rankEnd();
		assertEquals(18, GCanvas.getSystemEvent());
		p.frames(12);
		p.tapButton(0);
		assertEquals(1, Engine.gameRank);
		assertEquals(13, GCanvas.getSystemEvent());

		// Button 1 replays rank 1 and money goes from the 0 set here back to 800.
		Rank.money = 0;
		Rank.rankEnd();
		p.tapButton(1);
		assertEquals(1, Engine.gameRank);
		assertEquals(800, Rank.money);

		// Rank 4's next rank is locked, so button 0 stays on rank 4 and shows an info line
		// instead.
		p.startRank(4);
		Rank.rankEnd();
		p.tapButton(0);
		assertEquals(4, Engine.gameRank);
		assertEquals("下一关还没有解锁", GCanvas.info[0]);
	}

	@Test
	public void progressIsReadBackWhenTheAppStartsAgain() throws Exception {
		// The first app run wins rank 0 with a card count set. The later change to highScore is
		// not kept, so the second Play reads back 3 stars, rank 1 open, rank 2 locked, 7 cards and
		// rank 1 as current.
		new Play();
		Rank.shopNum[3] = 7;
		Rank.rankEnd();
		Rank.highScore[0] = 0;

		new Play();
		assertEquals(1, Engine.gameRank);
		assertEquals(3, Rank.highScore[0]);
		assertTrue(Rank.rankLock[1]);
		assertFalse(Rank.rankLock[2]);
		assertEquals(7, Rank.shopNum[3]);
	}

	@Test
	public void theChallengeRankDrainsHomeHpWithTime() throws Exception {
		Play p = new Play();
		// Rank 2 opens with event 24, and its home hp goes from 60 to 58 over 50 frames. Set to 1,
		// the hp runs out within 30 frames and the rank is lost.
		p.startRank(2);
		assertEquals(24, GCanvas.getSystemEvent());
		assertTrue(p.until(() -> Rank.running, 300));
		assertEquals(60, Rank.curHomeHp);
		p.frames(50);
		assertEquals(58, Rank.curHomeHp);
		Rank.curHomeHp = 1;
		assertTrue(p.untilEvent(19, 30));
		assertEquals(0, Rank.curHomeHp);
	}

	/** 每帧用 Rank.killAllEnemy2 消灭场上的敌人，直到出现该系统事件 */
	private static boolean killUntilEvent(Play p, int event, int max) throws Exception {
		// Killing before each frame keeps enemies from reaching the home while the script runs on.
		for (int i = 0; i < max && GCanvas.getSystemEvent() != event; i++) {
			Rank.killAllEnemy2();
			p.frames(1);
		}
		return GCanvas.getSystemEvent() == event;
	}

	@Test
	public void theChallengeRankGoesOnFromItsFruitHelpToAWin() throws Exception {
		Play p = new Play();
		p.startRank(2);
		assertTrue(killUntilEvent(p, 30, 2000));
		// The cards are copied before event 30 is closed, to show that the win adds none.
		int[] cards = Rank.shopNum.clone();
		p.tap(10, 10);
		assertTrue(p.until(() -> !GCanvas.isSystemEvent() && !Rank.isPause(), 60));
		assertNotEquals(-1, Rank.getTower(380, 180));// 水果帮手种下的果子
		assertTrue(killUntilEvent(p, 18, 3000));
		assertNotEquals(Rank.T_GLOD_CARD, Rank.teachId);// 没有黄金卡教程
		assertArrayEquals(cards, Rank.shopNum);
		assertFalse(Rank.isSelectedFloor);
	}

	@Test
	public void laterGroupsComeInAsTheFirstOnesFall() throws Exception {
		Play p = new Play();
		p.startRank(4);
		// Rank 4 gets groups of 2, 2 and 3 (enemies 0-1, 2-3 and 4-6). createEnemy releases the
		// first two groups and holds the third. One kill is not enough. After the second kill,
		// enemy 6 moves, and the count is 4 - 2 + 3 = 5.
		Rank.addEnemy(0, 2, 0);
		Rank.addEnemy(0, 2, 0);
		Rank.addEnemy(0, 3, 0);
		Rank.createEnemy();
		assertTrue(Rank.enemy[3].refresh);// 前两组一起放行
		assertFalse(Rank.enemy[4].refresh);
		assertEquals(4, Rank.enemyNum);
		Rank.enemy[0].hurt(1000, -1, -1, 0);
		p.frames(1);
		assertFalse(Rank.enemy[4].refresh);
		Rank.enemy[1].hurt(1000, -1, -1, 0);
		p.frames(1);
		assertTrue(Rank.enemy[6].refresh);
		assertEquals(5, Rank.enemyNum);
	}

	@Test
	public void theEndlessRankMakesBiggerGroupsAsWavesGoOn() throws Exception {
		Play p = new Play();
		p.startRank(3);
		assertTrue(p.until(() -> Rank.running, 300));
		// Endless rank 3 starts with 10 enemies. At wave 5, the next group has 12.
		assertEquals(10, Rank.enemy.length);
		Rank.curWave = 5;
		Rank.addEndLessEnemyData();
		Rank.createEnemy();
		assertEquals(12, Rank.enemy.length);
	}

	@Test
	public void bossRanksOpenByTotalScore() throws Exception {
		Play p = new Play();
		// With 3 and 2 stars on ranks 0 and 1, winning rank 2 gives 3 + 2 + 3 = 8, which opens
		// rank 3 but not 4. At 3 stars on rank 1 the total is 9, which opens rank 4 and season 1.
		Rank.rankLock[1] = true;
		Rank.rankLock[2] = true;
		Rank.highScore[0] = 3;
		Rank.highScore[1] = 2;
		p.startRank(2);
		Rank.rankEnd();
		assertEquals(8, Rank.allScore);
		assertTrue(Rank.rankLock[3]);
		assertFalse(Rank.rankLock[4]);

		Rank.highScore[1] = 3;
		p.startRank(2);
		Rank.rankEnd();
		assertTrue(Rank.rankLock[4]);
		assertTrue(Engine.seasonLock[1]);
	}
}
