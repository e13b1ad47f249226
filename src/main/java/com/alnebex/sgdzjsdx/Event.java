/*
 * A wait token that the script polls until setEnd marks it finished.
 */
package com.alnebex.sgdzjsdx;

/**
 * 脚本中等待的命令：交给 Rank.sender，Rank.finish 时结束，脚本继续。
 */
public class Event {

	boolean isEnd;
	short path;

	void setEnd(short path) {
		this.path = path;
		isEnd = true;
	}
}
