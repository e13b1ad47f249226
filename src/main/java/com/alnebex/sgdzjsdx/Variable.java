/*
 * Reads script arguments by index from the int and string tables, and splits strings on a literal
 * separator.
 */
package com.alnebex.sgdzjsdx;

import java.util.ArrayList;

/**
 * 脚本参数：命令中的 short 是 Script.exp / Script.bInt 的下标。
 */
public class Variable {

	static int getInt(short index, String[] exp, int[] bInt) {
		return bInt[index];
	}

	static String getString(short index, String[] exp) {
		return exp[index];
	}

	/** 按分隔符切分，不用正则 */
	static String[] splitString(String s, String sep) {
		ArrayList<String> list = new ArrayList<String>();
		int start = 0;
		// Literal split: "a,,b," on "," gives "a", "", "b" and a final "".
		for (int i; (i = s.indexOf(sep, start)) >= 0; start = i + sep.length()) {
			list.add(s.substring(start, i));
		}
		list.add(s.substring(start));
		return list.toArray(new String[0]);
	}
}
