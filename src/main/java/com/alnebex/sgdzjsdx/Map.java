/*
 * Loads a map file into the static obstacle-type table, passes the placed decks to Rank, and
 * queues the background plus a road tile at every 40-pixel step of each path. Paths come from
 * Rank.path, so until they exist paint queues only the background.
 */
package com.alnebex.sgdzjsdx;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 地图：一屏 480x320，40x40 的格子。地图文件 map/<名字>.txt 列出障碍物种类(obj)与障碍(deck)。
 */
public class Map {

	static int screenWidth = 480, screenHeight = 320;
	static int mapW = 480, mapH = 320;
	static int setOffX, setOffY;
	static byte tileWidth = 40, tileHight = 40;
	static byte weatherId;
	/** 障碍物种类 {类型, 图片, 层级, 偏移x, 偏移y, 宽, 高} */
	static short[][] objData;
	/** 背景图(图片组1)编号 */
	private int bgIndex;

	/**
	 * 每行一条："obj 类型 图片 层级 偏移x 偏移y 宽 高" 或 "deck 类型 x y 翻转"，# 开头为注释。
	 */
	void createMap(String mapDat, String decDat) throws IOException {
		// The second argument is the background image number, not file data.
		bgIndex = Integer.parseInt(decDat);
		ArrayList<short[]> obj = new ArrayList<short[]>();
		ArrayList<short[]> dec = new ArrayList<short[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(Tools.assets.open("map/" + mapDat + ".txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			// Blank lines, # lines and other keywords match neither word and are skipped; every
			// field after the keyword becomes a short.
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("obj") || w[0].equals("deck")) {
				short[] row = new short[w.length - 1];
				for (int i = 0; i < row.length; i++) {
					row[i] = Short.parseShort(w[i + 1]);
				}
				(w[0].equals("obj") ? obj : dec).add(row);
			}
		}
		in.close();
		objData = obj.toArray(new short[0][]);
		setOffX = 0;
		setOffY = 0;
		// Offsets go back to 0, then Rank receives the decks and the type table together.
		Rank.initDeck(dec.toArray(new short[0][]), objData);
	}

	/** 背景，再沿路径铺路面 */
	void panit(Canvas g, Paint p, int layer) {
		Tools.addImage(1, bgIndex, 0, 0, (byte) 0, (byte) 0, layer);
		if (Rank.path == null) {
			return;
		}
		for (short[][] line : Rank.path) {
			for (int j = 1; line != null && j < line.length; j++) {
				int x = line[j - 1][0], y = line[j - 1][1];
				while (true) {
					Tools.addImage(3, 0, x, y, (byte) 4, (byte) 0, layer + 1);
					if (x == line[j][0] && y == line[j][1]) {
						break;
					}
					// Steps one tile toward the next point on each axis that still differs; points
					// must lie a multiple of 40 apart on both axes for the loop to land on them,
					// e.g. from x 20 to 100 tiles go at 20, 60 and 100.
					x += Integer.signum(line[j][0] - x) * tileWidth;
					y += Integer.signum(line[j][1] - y) * tileHight;
				}
			}
		}
	}

	static int getFullTileX(int x) {
		// Centre of the tile that holds x: 95 gives 80+20=100.
		return x / tileWidth * tileWidth + tileWidth / 2;
	}

	static int getFullTileY(int y) {
		return y / tileHight * tileHight + tileHight / 2;
	}

	static int getObjIndex(int type) {
		// Returns the first row with that type, or -1 if there is none.
		for (int i = 0; i < objData.length; i++) {
			if (objData[i][0] == type) {
				return i;
			}
		}
		return -1;
	}

	/** 障碍的绘制层：层级 * 1000 + 底边 y */
	static int getDeckDrawLevel(short level, short y) {
		// E.g. level 2 with bottom y 150 draws at 2150; for y below 1000 higher levels cover lower
		// ones, and y orders things within a level.
		return level * 1000 + y;
	}
}
