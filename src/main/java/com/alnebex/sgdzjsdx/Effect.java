/*
 * Short-lived effects kept in one shared list: addEffect queues one, run ages each by a frame and
 * drops it after FRAME_MAX, and paint submits each to Tools with growing scale and an alpha slot
 * that steps down, rotated about its own point.
 */
package com.alnebex.sgdzjsdx;

import java.util.Vector;

/**
 * 特效：图片组6中编号为特效 id 的图，放大并淡出，播完即移除。
 */
public class Effect {

	static Vector EffectV = new Vector();
	static final int FRAME_MAX = 8;

	int x, y, id, degrees, layer, index;

	static void addEffect(int x, int y, int id, int degrees, int layer) {
		addEffect(x, y, id, degrees, 0, 0, layer);
	}

	static void addEffect(int x, int y, int id, int degrees, int offX, int offY, int layer) {
		Effect e = new Effect();
		e.x = x + offX;
		e.y = y + offY;
		e.id = id;
		e.degrees = degrees;
		e.layer = layer;
		EffectV.addElement(e);
	}

	static void run() {
		// Walks backwards so removeElementAt does not skip the element after a removed one.
		for (int i = EffectV.size() - 1; i >= 0; i--) {
			Effect e = (Effect) EffectV.elementAt(i);
			if (++e.index > FRAME_MAX) {
				EffectV.removeElementAt(i);
			}
		}
	}

	static void paint() {
		for (int i = 0; i < EffectV.size(); i++) {
			Effect e = (Effect) EffectV.elementAt(i);
			// Index 1 gives scale 0.6 and alpha slot 18; index 8 gives scale 1.3 and alpha slot 4.
			float scale = 0.5f + e.index * 0.1f;
			Tools.addImage(6, e.id, e.x, e.y, Tools.ALPHA[20 - e.index * 2], scale, scale, (byte) 4, (byte) 0,
					e.layer, new int[] { e.degrees, e.x, e.y });
		}
	}
}
