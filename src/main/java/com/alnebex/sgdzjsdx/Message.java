/*
 * Sends a purchase to PayService with sendpp raised for the length of the call. On success it adds
 * cards, unlocks all ranks for point 7, saves the record and shows a message.
 */
package com.alnebex.sgdzjsdx;

/**
 * 计费点：toSendState 发出购买请求(期间 sendpp 使游戏暂停)，付款成功才发放商品。
 */
public class Message {

	/** 各计费点的状态 */
	static int[] PPData = new int[8];
	static boolean sendpp;

	/** 计费点 1 到 6 为六种卡片，7 为开通全部关卡 */
	void toSendState(int point) {
		sendpp = true;
		boolean paid = PayService.service.pay(point);
		sendpp = false;
		if (!paid) {
			GCanvas.setInfo(new String[] { "购买未成功" });
			return;
		}
		// 每种卡片各送1张，所买卡片共10张；开通关卡送5张黄金卡
		for (int i = 0; i < Rank.shopNum.length; i++) {
			Rank.shopNum[i]++;
		}
		if (point == 7) {
			Rank.openAllRank();
			Rank.shopNum[0] += 4;
		} else {
			Rank.shopNum[point - 1] += 9;
		}
		Record.writeDB();
		GCanvas.setInfo(new String[] { "购买成功" });
	}
}
