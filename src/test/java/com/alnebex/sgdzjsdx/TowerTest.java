/*
 * Checks towers on ranks 4 and 3 through Play: building from the icon grid, upgrading and selling,
 * tiles that refuse a tower, obstacles focused and broken, buffs, and whether each tower kind's
 * bullets land. playRank waits until no system event is showing, so the first taps reach the map.
 * Many tests stage a case by writing Rank's static fields directly, such as money, hp, focus or
 * dead enemies, then draw frames and read the outcome.
 */
package com.alnebex.sgdzjsdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rank 4: one path along row y=140 to the home at (460, 140); its soldiers are 0, 8, 20, ... */
@RunWith(RobolectricTestRunner.class)
public class TowerTest {

	private Play playRank(int rank) throws Exception {
		Play p = new Play();
		p.startRank(rank);
		assertTrue(p.until(() -> !GCanvas.isSystemEvent(), 300));
		return p;
	}

	@Test
	public void twoKindsShootAndKillEnemiesForMoney() throws Exception {
		Play p = playRank(4);
		// An apple costs 100 and a pear 140, leaving 1260.
		p.build(220, 100, 0);
		p.build(260, 180, 8);
		assertEquals("苹果Lv1", Rank.tower[0].name);
		assertEquals("雪梨Lv1", Rank.tower[1].name);
		assertEquals(1500 - 100 - 140, Rank.money);
		boolean[] fired = new boolean[2];
		// Each frame, the bullets in flight mark the index of the tower that fired them.
		assertTrue(p.until(() -> {
			for (Bullet b : Rank.bullet) {
				fired[b.towerIndex] = true;
			}
			return GCanvas.getSystemEvent() == 12;// 第一波结束后 Boss 来袭
		}, 3000));
		assertTrue(fired[0] && fired[1]);
		// Each of the first wave's 8 enemies that gets home costs 1 of the 10 hp, and each kill
		// pays 10. For example, hp 7 means 5 kills and 1310 money.
		int killed = 8 - (10 - Rank.curHomeHp);
		assertTrue(killed > 0);
		assertEquals(1260 + killed * 10, Rank.money);
	}

	@Test
	public void aSelectedTowerUpgradesAndSellsForItsPrices() throws Exception {
		Play p = playRank(4);
		p.build(220, 100, 0);
		assertEquals(1400, Rank.money);
		// Selecting the tower shows upgrade to its right at (260,100), costing 150 and dropping
		// the selection, and sell to its left at (180,100). Selling removes the tower and pays 75.
		p.tap(220, 100);
		assertTrue(Rank.tower[0].isSelect);
		p.tap(260, 100);
		assertEquals("苹果Lv2", Rank.tower[0].name);
		assertEquals(1400 - 150, Rank.money);
		assertEquals(-1, Rank.selectUnitIndex);

		p.tap(220, 100);
		p.tap(100, 140);// 别处：取消选择
		assertFalse(Rank.tower[0].isSelect);
		p.tap(220, 100);
		p.tap(180, 100);
		assertNull(Rank.tower[0]);
		assertEquals(1250 + 75, Rank.money);
	}

	@Test
	public void anIconTooDearBuildsNothing() throws Exception {
		Play p = playRank(4);
		// With 99 money, the 100-cost apple builds nothing and the grid stays open until a tap
		// outside it.
		Rank.money = 99;
		p.build(220, 100, 0);
		assertEquals(-1, Rank.getTower(220, 100));
		assertEquals(99, Rank.money);
		assertTrue(Rank.isSelectedFloor);
		p.tap(420, 220);// 图标外：关闭
		assertFalse(Rank.isSelectedFloor);
	}

	@Test
	public void anIconOverTheHealButtonBuildsItsTower() throws Exception {
		Play p = playRank(3);
		// The icon at (460,180) lies inside the heal button area, and the tap still builds the
		// tower and closes the grid.
		p.tap(420, 180);
		p.tap(460, 180);// 在果树上方的回血按钮(31)之内
		assertNotEquals(-1, Rank.getTower(420, 180));
		assertFalse(Rank.isSelectedFloor);
	}

	@Test
	public void blockedTilesRefuseATowerAndBlink() throws Exception {
		Play p = playRank(4);
		p.build(220, 100, 0);
		p.build(260, 100, 0);
		assertFalse(Rank.canPutDownTower(100, 140));// 路面
		assertFalse(Rank.canPutDownTower(220, 100));// 已有塔
		assertFalse(Rank.canPutDownTower(180, 300));// 底栏
		assertFalse(Rank.canPutDownTower(460, 100));// 果树上方
		assertTrue(Rank.canPutDownTower(300, 100));
		// A tap on a refused tile opens no grid and sets notPutIndex to 9.
		p.tap(100, 140);
		assertFalse(Rank.isSelectedFloor);
		assertEquals(9, Rank.notPutIndex);
	}

	@Test
	public void rangeAndHurtRules() {
		// Distance 100 is in range and 101 is not. getHurtVaule gives 10 - 3 = 7, and 3 against 8
		// still gives 1.
		assertTrue(Tower.inAttackRange(100, 0, 0, 0, 80, 20));
		assertFalse(Tower.inAttackRange(101, 0, 0, 0, 80, 20));
		assertEquals(7, Tower.getHurtVaule(10, (short) 3));
		assertEquals(1, Tower.getHurtVaule(3, (short) 8));
	}

	@Test
	public void aFocusedObstacleBreaksAndDropsTowersAndTheLastShowsCleared() throws Exception {
		Play p = playRank(3);// 地图3的礼物 (0, 200, 80, 80) 必定掉塔
		p.build(140, 260, 0);
		int money = Rank.money;
		// The first tap focuses deck 2, a second tap unfocuses it, and a third focuses it again
		// until it dies. It pays 100 and drops towers on its four 40x40 tiles.
		p.tap(40, 240);
		assertEquals(Rank.FT_DECK, Rank.focusType);
		assertEquals(2, Rank.focus);
		p.tap(40, 240);// 再点一次取消
		assertEquals(Rank.FT_NULL, Rank.focusType);
		p.tap(40, 240);
		assertTrue(p.until(() -> Rank.deck[2].isDead(), 1000));
		assertEquals(money + 100, Rank.money);
		for (int[] xy : new int[][] { { 20, 220 }, { 60, 220 }, { 20, 260 }, { 60, 260 } }) {
			assertNotEquals(-1, Rank.getTower(xy[0], xy[1]));
		}
		// Event 17 comes only once both remaining obstacles are dead, and rankEnd then marks rank
		// 3 as cleared.
		Rank.deck[0].hurt(1000, -1, -1, 0);
		assertNotEquals(17, GCanvas.getSystemEvent());
		Rank.deck[1].hurt(1000, -1, -1, 0);
		assertEquals(17, GCanvas.getSystemEvent());
		Rank.rankEnd();
		assertTrue(Rank.clearDeck[3]);
	}

	@Test
	public void buffsSlowFreezeAndHurtEnemies() throws Exception {
		Play p = playRank(4);
		assertTrue(p.until(() -> Rank.running, 300));
		EnemyTD e = Rank.enemy[0];
		p.frames(10);
		int x = e.s.x;
		// Over 10 frames the enemy moves 20 px at first, 10 when slowed, 5 when slowed at speed 1,
		// and 0 when frozen.
		p.frames(10);
		assertEquals(20, e.s.x - x);
		assertEquals(1, e.s.trans);// 向右走时镜像，与停、攻击时一样
		e.addBuff((short) 1, (short) 0, (short) 2, (short) 24);// 减速
		x = e.s.x;
		p.frames(10);
		assertEquals(10, e.s.x - x);
		e.speed = 1;// Boss、铁桶僵尸的速度：减速后仍走一半
		x = e.s.x;
		p.frames(10);
		assertEquals(5, e.s.x - x);
		e.addBuff((short) 3, (short) 0, (short) 2, (short) 24);// 冰冻
		x = e.s.x;
		p.frames(10);
		assertEquals(0, e.s.x - x);
		Deck d = Rank.deck[0];
		// Within 24 frames, poison takes 8 hp from both the enemy and the obstacle, while burning
		// takes none.
		for (int kind : new int[] { 4, 6 }) {// 辣椒灼烧不掉血，毒蘑菇中毒掉血
			int hp = e.hp, deckHp = d.hp;
			e.hurt(0, -1, -1, Engine.soldier[kind * 4].buffId);
			d.hurt(0, -1, -1, Engine.soldier[kind * 4].buffId);
			p.frames(24);
			assertEquals(kind == 6 ? hp - 8 : hp, e.hp);
			assertEquals(kind == 6 ? deckHp - 8 : deckHp, d.hp);
		}
		Rank.deck[1].hurt(1000, -1, -1, 0);
		// With deck 1 dead, the 8 poison damage kills deck 0 at 8 hp, so event 17 follows a poison
		// death.
		d.hp = 8;// 最后一个障碍被毒死，也显示全部清除
		d.hurt(0, -1, -1, Engine.soldier[6 * 4].buffId);
		assertTrue(p.until(() -> GCanvas.getSystemEvent() == 17, 100));
	}

	@Test
	public void everyKindOfBulletHitsAnEnemyAndAnObstacle() throws Exception {
		Play p = playRank(4);
		// Stopping the run once the enemy is at x >= 100 keeps it beside the towers at (140,180)
		// and (180,100).
		assertTrue(p.until(() -> Rank.running && Rank.enemy[0].s.x >= 100, 300));
		Rank.running = false;// 敌人停在原地
		EnemyTD e = Rank.enemy[0];
		e.hpMax = 100000;
		for (int i = 1; i < Rank.enemy.length; i++) {
			Rank.enemy[i].setDead();
		}
		Deck d = Rank.deck[0];
		d.hpMax = 100000;
		for (int kind = 0; kind < 13; kind++) {
			for (int i = 0; i < e.buff.length; i++) {// 上一种塔的中毒不能替这一种打中
				e.buff[i][1] = d.buff[i][1] = 0;
			}
			// For each of the 13 kinds (soldier kind*4), a tower must hurt the enemy and then the
			// focused obstacle within 200 frames. freeBullet between the steps keeps one step's
			// bullets from counting for the next.
			Rank.createTower(10, kind * 4, Sprite.ST_STOP, 140, 180);
			e.hp = e.hpMax;
			assertTrue("kind " + kind, p.until(() -> e.hp < e.hpMax, 200));
			Rank.freeBullet();
			Rank.createTower(10, kind * 4, Sprite.ST_STOP, 180, 100);
			Rank.focusType = Rank.FT_DECK;
			Rank.focus = 0;
			d.hp = d.hpMax;
			assertTrue("kind " + kind, p.until(() -> d.hp < d.hpMax, 200));
			Rank.clearFocus();
			Rank.freeBullet();
		}
	}

	@Test
	public void aBulletLeftFromTheFirstWaveSparesTheSmallerBossWave() throws Exception {
		Play p = playRank(4);
		// With enemies 0-6 dead, the ice lemon's bullet aims at enemy 7. Enemy 7 then dies and the
		// boss wave has only 7 enemies, so index 7 is past its end. The boss must still be hurt.
		Rank.createTower(0, 11 * 4, Sprite.ST_STOP, 180, 100);// 冰柠檬
		assertTrue(p.until(() -> Rank.running, 300));
		for (int i = 0; i < 7; i++) {
			Rank.enemy[i].setDead();
		}
		assertTrue(p.until(() -> !Rank.bullet.isEmpty(), 1000));
		assertEquals(7, Rank.bullet.get(0).aimIndex);
		Rank.enemy[7].setDead();
		assertTrue(p.until(() -> Rank.enemy.length == 7, 100));// Boss 一波: 7 个
		EnemyTD boss = Rank.enemy[0];
		assertTrue(p.until(() -> boss.hp < boss.hpMax, 1000));
	}
}
