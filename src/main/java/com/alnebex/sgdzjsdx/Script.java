/*
 * Runs a rank's script as a list of commands that can be resumed. loadScript splits each line into
 * a command word and argument indices, collects each argument's text and numeric value (0 if it is
 * not a number), counts setPath lines to size Rank.path and resets the position. runScript goes on
 * from the saved line and returns after any command that opens a wait or raises a system event,
 * then continues at the next line once that Event is marked ended. set writes a Rank static field
 * chosen by name through reflection.
 */
package com.alnebex.sgdzjsdx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 关卡脚本 script/<关卡>.txt：每行一条命令 "命令 参数..."，# 开头为注释。
 * 参数文本存入 exp，整数值存入 bInt，命令的 short[] 为它们的下标。
 * 命令逐条执行，遇到等待的命令(交给 Rank.sender 的 Event)或出现系统事件时停下，下一帧再继续。
 */
public class Script {

	static String[] exp;
	static int[] bInt;
	static boolean isUserCtrl;

	private static String[] command;
	private static short[][] data;
	/**
	 * Index of the next command; it persists between runScript calls.
	 */
	private static int line;
	/**
	 * The pending wait, or null when there is none.
	 */
	private static Event event;

	static void loadScript(int rank) throws IOException {
		ArrayList<String> cmd = new ArrayList<String>();
		ArrayList<short[]> arg = new ArrayList<short[]>();
		ArrayList<String> text = new ArrayList<String>();
		int paths = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(Tools.assets.open("script/" + rank + ".txt"), "UTF-8"));
		for (String s; (s = in.readLine()) != null;) {
			s = s.trim();
			if (s.length() == 0 || s.startsWith("#")) {
				continue;
			}
			String[] w = s.split("\\s+");
			short[] a = new short[w.length - 1];
			for (int i = 0; i < a.length; i++) {
				// All arguments share one flat table: if the first line had three arguments, a
				// second line's two get indices 3 and 4.
				a[i] = (short) text.size();
				text.add(w[i + 1]);
			}
			cmd.add(w[0]);
			arg.add(a);
			if (w[0].equals("setPath")) {
				paths++;
			}
		}
		in.close();
		command = cmd.toArray(new String[0]);
		data = arg.toArray(new short[0][]);
		exp = text.toArray(new String[0]);
		bInt = new int[exp.length];
		for (int i = 0; i < exp.length; i++) {
			try {
				// Long.decode accepts decimal, 0x or # hex and leading-0 octal, so "010" reads as
				// 8; intValue keeps the low 32 bits.
				bInt[i] = Long.decode(exp[i]).intValue();
			} catch (NumberFormatException e) {
				bInt[i] = 0;
			}
		}
		// Only sized here; the setPath commands fill the entries when they run.
		Rank.path = new short[paths][][];
		line = 0;
		event = null;
	}

	static void runScript() throws IllegalArgumentException, SecurityException, IllegalAccessException,
			NoSuchFieldException {
		while (line < command.length) {
			if (event != null) {
				// While a wait is still open the call returns without running anything, so it can
				// be called every frame.
				if (!event.isEnd) {
					return;
				}
				event = null;
			}
			short[] a = data[line];
			// line advances before the command runs, so after a wait the script resumes at the
			// following command.
			runCommand(command[line++], a);
			if (event != null || GCanvas.isSystemEvent()) {
				return;
			}
		}
	}

	/** 等待 Rank.finish */
	private static void waitFinish() {
		event = new Event();
		Rank.sender(event, (short) 0);
	}

	private static short[] values(short[] a, int from) {
		short[] v = new short[a.length - from];
		for (int i = 0; i < v.length; i++) {
			// Turns argument indices into their numeric values, cut to short.
			v[i] = (short) bInt[a[from + i]];
		}
		return v;
	}

	private static void runCommand(String name, short[] a) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// v holds every argument as a number; commands that need text or raw indices use a
		// instead.
		short[] v = values(a, 0);
		switch (name) {
		case "initRank":
			// initRank and initEnemyData receive raw indices into exp and bInt, not values.
			Rank.initRank(a);
			break;
		case "initEnemyData":
			// Indices are grouped in threes; one or two left over at the end are dropped.
			short[][] rows = new short[a.length / 3][];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new short[] { a[i * 3], a[i * 3 + 1], a[i * 3 + 2] };
			}
			Rank.initEnemyData(rows);
			break;
		case "setPath":
			Rank.setPath(v[0], values(a, 1));
			break;
		case "initMoveData":
			Rank.initMoveData(v);
			break;
		case "initStartSprite":
			Rank.initStartSprite();
			break;
		case "addEnemy":
			Rank.addEnemy(v[0], v[1], v[2]);
			break;
		case "addEndLessEnemyData":
			Rank.addEndLessEnemyData();
			break;
		case "createEnemy":
			Rank.createEnemy();
			break;
		case "setAtStart":
			Rank.setAtStart(v[0]);
			break;
		case "initChangeRank":
			Rank.initChangeRank();
			break;
		case "startBeginRun":
			// The wait opens before the Rank call, so the script stops after this command until
			// the Event is ended.
			waitFinish();
			Rank.startBeginRun();
			break;
		case "showStart":
			Rank.showStart();
			break;
		case "initTeach":
			Rank.initTeach(v[0], v[1]);
			break;
		case "initBossRemind":
			Rank.initBossRemind();
			break;
		case "initEnemyRemind":
			Rank.initEnemyRemind();
			break;
		case "initManyEnemyRemind":
			Rank.initManyEnemyRemind();
			break;
		case "initLastWave":
			waitFinish();
			Rank.initLastWave();
			break;
		case "initLuckGooddess":
			Rank.initLuckGooddess();
			break;
		case "initFriutHelp":
			Rank.initFriutHelp();
			break;
		case "initGoldSoliderHelp":
			Rank.initGoldSoliderHelp();
			break;
		case "initShowTower":
			Rank.initShowTower(v[0]);
			break;
		case "initTouchMe":
			Rank.initTouchMe();
			break;
		case "createSomeTower":
			Rank.createSomeTower(v[0], values(a, 1));
			break;
		case "getTowerUpgrade":
			Rank.getTowerUpgrade(v[0], v[1]);
			break;
		case "resetRankButton":
			Rank.resetRankButton();
			break;
		case "adjustScreen":
			Rank.adjustScreen();
			break;
		case "initPayPoint":
			Rank.initPayPoint();
			break;
		case "rankEnd":
			Rank.rankEnd();
			break;
		case "set":
			setField(a);
			break;
		case "wait":
			waitFinish();
			break;
		default:
			// An unknown command word ends the run with an exception.
			throw new IllegalArgumentException("unknown command: " + name);
		}
	}

	/** set 字段名 值...：按字段类型给 Rank 的静态字段赋值 */
	private static void setField(short[] a) throws IllegalAccessException, NoSuchFieldException {
		// Looks only at fields declared on Rank itself, and a missing name throws
		// NoSuchFieldException; the null target means the field must be static.
		Field f = Rank.class.getDeclaredField(exp[a[0]]);
		Class<?> t = f.getType();
		// Numeric value of the first argument, or 0 if there is none.
		int value = a.length > 1 ? bInt[a[1]] : 0;
		if (t == boolean.class) {
			// Parses the text, so only "true" in any case sets true.
			f.setBoolean(null, Boolean.parseBoolean(exp[a[1]]));
		} else if (t == int.class) {
			f.setInt(null, value);
		} else if (t == short.class) {
			f.setShort(null, (short) value);
		} else if (t == byte.class) {
			f.setByte(null, (byte) value);
		} else if (t == String.class) {
			f.set(null, exp[a[1]]);
		} else {
			// Any other field type gets a short[] of the remaining values, so such fields must be
			// short[].
			f.set(null, values(a, 1));
		}
	}
}
