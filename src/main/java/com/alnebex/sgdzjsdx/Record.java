/*
 * Saves arrays as Arrays.toString text in SharedPreferences and parses them back into the same
 * arrays in place, so each array must exist and be at least as long as what was saved.
 */
package com.alnebex.sgdzjsdx;

import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * 存档：最高分、关卡锁、清理卡牌、季节锁与道具数量，保存在 SharedPreferences。
 */
public class Record {

	static SharedPreferences prefs;

	static void writeDB() {
		prefs.edit().putString("highScore", Arrays.toString(Rank.highScore))
				.putString("rankLock", Arrays.toString(Rank.rankLock))
				.putString("clearDeck", Arrays.toString(Rank.clearDeck))
				.putString("seasonLock", Arrays.toString(Engine.seasonLock))
				.putString("shopNum", Arrays.toString(Rank.shopNum)).apply();
	}

	/** 读回存档，没有存档时保持初始值 */
	static void readDB() {
		read("highScore", Rank.highScore, null);
		read("shopNum", Rank.shopNum, null);
		read("rankLock", null, Rank.rankLock);
		read("clearDeck", null, Rank.clearDeck);
		read("seasonLock", null, Engine.seasonLock);
	}

	private static void read(String key, int[] ints, boolean[] bools) {
		String s = prefs.getString(key, null);
		if (s == null) {
			return;
		}
		// Strips the brackets and splits on ", ", the separator Arrays.toString writes; e.g. "[1,
		// 0]" gives 1 and 0.
		String[] v = s.substring(1, s.length() - 1).split(", ");
		for (int i = 0; i < v.length; i++) {
			// ints is used when it is given; otherwise bools must be non-null.
			if (ints != null) {
				ints[i] = Integer.parseInt(v[i]);
			} else {
				bools[i] = Boolean.parseBoolean(v[i]);
			}
		}
	}
}
