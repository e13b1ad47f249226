package com.alnebex.sgdzjsdx;

/**
 * 静态数据表：按钮、挑战时间、精灵切片。
 */
public class Data {

	/** 游戏内按钮 {x, y, w, h, 图片(组5), 按下图片} ，按钮 id 为下标 */
	static short[][] buttonData = new short[44][];
	static {
		buttonData[28] = new short[] { 440, 0, 40, 40, 0, 1 };// 暂停
		buttonData[29] = new short[] { 440, 40, 40, 40, 2, 3 };// 加速
		buttonData[30] = new short[] { 400, 40, 40, 40, 4, 5 };// 商店(教程指向这里)
		buttonData[31] = new short[] { 0, 0, 40, 40, -1, -1 };// 果树(回血)
		// 底栏六个道具格
		for (int i = 0; i < Rank.SHOP_MAX; i++) {
			buttonData[37 + i] = new short[] { (short) (123 + i * 40), 278, 40, 40, -1, -1 };
		}
		buttonData[43] = new short[] { 420, 278, 40, 40, 4, 5 };// 底栏的商店
	}

	/** 挑战关的时间(基地血量)，大于0即挑战模式 */
	static int[] rankTime = { 0, 0, 60, 0, 0 };

	/** 每关可建的塔种类 */
	static byte[][] rankSoldier = {
		{ 0, 1 },
		{ 0, 1, 2, 3 },
		{ 0, 1, 2, 3, 4, 5, 6 },
		{ 0, 1, 2, 4, 6, 7, 8, 9 },
		{ 0, 2, 5, 7, 9, 10, 11, 12 },
	};

	/** 精灵切片与帧数据，为空时整张图即一帧 */
	static byte[][][] spriteClipData = new byte[64][][];
	static byte[][][] spriteFrameData = new byte[64][][];
}
