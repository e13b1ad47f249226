/*
 * Queues deferred draw requests and paints them in layer order, and also supplies small math and
 * collision helpers. The request kinds are whole or clipped bitmaps, grid cells, digit strips,
 * sprite frames, clip regions, rectangles, arcs and text. Each add method turns map coordinates
 * into screen coordinates at the moment it is called, using the map offset plus the screen shake,
 * and stores the result in an Item. drawAll then sorts the shared queue by layer, draws every item
 * onto the Canvas and empties the queue. Bitmaps load lazily from img/<group>/<idx>.png and are
 * cached by that key. The draw paints and source/destination rects are shared, so items always
 * draw one after another.
 */
package com.alnebex.sgdzjsdx;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/** 绘制队列与几何/数学工具 */
public class Tools {

	/**
	 * Must be set before the first image lookup, because getImage calls assets.open and only
	 * IOException is caught there.
	 */
	static AssetManager assets;

	/** 21 级透明度，0 几乎全透明(最高字节1)，20 不透明；也作黑色遮罩色 */
	static final int[] ALPHA = new int[21];
	static {
		// Level i maps to i*255/20 in the top byte, using integer division: 10 gives 127
		// (0x7F000000) and 20 gives 255. Level 0 is raised to 1 so that its top byte is never 0,
		// since addParts treats a top byte of 0 as fully opaque.
		for (int i = 0; i < ALPHA.length; i++)
			ALPHA[i] = Math.max(1, i * 255 / 20) << 24;
	}

	// 锚点的横向/纵向位置，以半个宽/高为单位
	private static final byte[] AX = { 0, 0, 0, 1, 1, 1, 2, 2 };
	/**
	 * An anchor index 0..7 selects a column and a row, and the offset is size*A/2, so 0 means
	 * left/top, 1 means centre and 2 means right/bottom. For example, anchor 5 is (1,2),
	 * bottom-centre: a 40x20 box anchored at (100,50) gets left 80 and top 30. Any anchor above 7
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final byte[] AY = { 0, 1, 2, 0, 1, 2, 0, 1 };

	private static final Random RANDOM = new Random();
	/**
	 * Failed loads are stored as null under their key. This is why getImage tests containsKey
	 * rather than the value, and why a missing file is opened only once.
	 */
	private static final HashMap<String, Bitmap> IMAGES = new HashMap<String, Bitmap>();

	/**
	 * Shared by every bitmap item; each item sets its own alpha on it right before drawing its
	 * parts.
	 */
	private static final Paint IMG = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final Paint PEN = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused by every part of every item; each one is set immediately before the drawBitmap call
	 * that reads it.
	 */
	private static final Rect SRC = new Rect(), DST = new Rect();

	/** 一个绘制项 */
	private static abstract class Item {
		/**
		 * Sort key: lower layers are drawn first, so they end up underneath higher ones.
		 */
		int layer;

		abstract void draw(Canvas g);
	}

	private static final ArrayList<Item> queue = new ArrayList<Item>();

	/**
	 * Integer.compare keeps the order correct even for extreme layer values, where subtracting the
	 * two layers would overflow.
	 */
	private static final Comparator<Item> BY_LAYER = new Comparator<Item>() {
		public int compare(Item a, Item b) {
			return Integer.compare(a.layer, b.layer);
		}
	};

	/**
	 * Collections.sort is stable, so items on the same layer keep the order in which they were
	 * added here.
	 */
	private static void add(int layer, Item it) {
		it.layer = layer;
		queue.add(it);
	}

	/** 按层绘制并清空队列（排序稳定，同层按调用顺序） */
	static void drawAll(Canvas g) {
		Collections.sort(queue, BY_LAYER);
		for (Item it : queue)
			it.draw(g);
		// Each queued item is drawn exactly once; anything added after this call waits for the
		// next drawAll.
		queue.clear();
	}

	// 地图坐标 -> 屏幕坐标（含震屏）
	private static int scrX(int x) {
		// The offset and shake are read when the request is queued, not when it is drawn. Example:
		// x=300, setOffX=100, shakeX=3 gives 203.
		return x - Map.setOffX + Engine.shakeX;
	}

	private static int scrY(int y) {
		return y - Map.setOffY + Engine.shakeY;
	}

	// ---------------- 图片 ----------------

	static Bitmap getImage(int group, int idx) {
		String key = group + "/" + idx;
		if (!IMAGES.containsKey(key)) {
			Bitmap b = null;
			// try-with-resources closes the stream. A missing asset (IOException), or data that
			// BitmapFactory cannot decode, leaves b null.
			try (InputStream in = assets.open("img/" + key + ".png")) {
				b = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				// 缺图返回 null
			}
			IMAGES.put(key, b);
		}
		return IMAGES.get(key);
	}

	/**
	 * Preloads the cache; each name must parse as an integer index, otherwise
	 * NumberFormatException is thrown.
	 */
	static void loadImages(int group, String[] names) {
		for (String n : names)
			getImage(group, Integer.parseInt(n));
	}

	/** 不缓存翻转后的图片，无需释放 */
	static void freeTranImage() {
	}

	/**
	 * 排入一组切块：parts 每 6 个一组 {srcX, srcY, w, h, dstX, dstY}，dst 相对盒子 (bw x bh) 左上角。
	 * 缩放/斜切绕锚点（或 pivot），旋转绕 degrees[1..2]，翻转绕盒子中心。
	 */
	private static void addParts(final Bitmap img, final int[] parts, final int bw, final int bh, int x, int y,
			int alf, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees, float[] skew,
			int[] pivot) {
		// With a null bitmap nothing is queued, so callers need no check of their own.
		if (img == null)
			return;
		final int ax = scrX(x), ay = scrY(y);
		// The box's top-left comes from the anchor point minus the anchor share of the box size,
		// the same rule that shape and isDraw use.
		final int left = ax - bw * AX[anchor] / 2, top = ay - bh * AY[anchor] / 2;
		// A scale of 0 means "not given" and becomes 1, which is why the simpler overloads pass 0.
		final float sx = scaleX == 0 ? 1 : scaleX, sy = scaleY == 0 ? 1 : scaleY;
		// The scale pivot is given in map coordinates; when it is absent, scaling happens around
		// the anchor point.
		final int px = pivot == null ? ax : scrX(pivot[0]), py = pivot == null ? ay : scrY(pivot[1]);
		final boolean rotate = degrees != null;
		// degrees is {angle, centreX, centreY}, with the centre in map coordinates.
		final int angle = rotate ? degrees[0] : 0, rx = rotate ? scrX(degrees[1]) : 0, ry = rotate ? scrY(degrees[2]) : 0;
		// skew is {x, y, divisor} and each factor is value/(divisor*10). For example, {5, 0, 1}
		// gives a horizontal skew of 0.5.
		final float kx = skew == null ? 0 : skew[0] / (skew[2] * 10), ky = skew == null ? 0 : skew[1] / (skew[2] * 10);
		// 透明度取 alf 的最高字节；最高字节为 0 (如 0、1、3) 时不透明
		final int alpha = alf >>> 24 == 0 ? 255 : alf >>> 24;
		// Only trans == 1 mirrors; every other value draws unflipped.
		final boolean mirror = trans == 1;
		add(layer, new Item() {
			void draw(Canvas g) {
				// save/restore keeps this item's transforms from leaking into later items.
				g.save();
				// Canvas applies the last call first to drawn points, so each part is mirrored,
				// then skewed, then scaled, and finally rotated.
				if (rotate)
					g.rotate(angle, rx, ry);
				g.scale(sx, sy, px, py);
				if (kx != 0 || ky != 0) {
					// Translating to the anchor and back makes the skew happen around the anchor
					// point instead of the canvas origin.
					g.translate(ax, ay);
					g.skew(kx, ky);
					g.translate(-ax, -ay);
				}
				if (mirror)
					g.scale(-1, 1, left + bw / 2f, 0);
				IMG.setAlpha(alpha);
				// parts.length must be a multiple of 6. Each destination rect has the same size as
				// its source rect, so any scaling comes only from the canvas transform.
				for (int i = 0; i < parts.length; i += 6) {
					SRC.set(parts[i], parts[i + 1], parts[i] + parts[i + 2], parts[i + 1] + parts[i + 3]);
					DST.set(left + parts[i + 4], top + parts[i + 5], left + parts[i + 4] + parts[i + 2],
							top + parts[i + 5] + parts[i + 3]);
					g.drawBitmap(img, SRC, DST, IMG);
				}
				g.restore();
			}
		});
	}

	/** clip {x,y,w,h}，null 为整图 */
	private static void img(int group, int idx, int x, int y, int[] clip, int alf, float scaleX, float scaleY,
			byte anchor, byte trans, int layer, int[] degrees, float[] skew, int[] pivot) {
		Bitmap b = getImage(group, idx);
		if (b == null)
			return;
		if (clip == null)
			clip = new int[] { 0, 0, b.getWidth(), b.getHeight() };
		// A single part placed at the box origin, with the box exactly the size of the clip.
		addParts(b, new int[] { clip[0], clip[1], clip[2], clip[3], 0, 0 }, clip[2], clip[3], x, y, alf, scaleX,
				scaleY, anchor, trans, layer, degrees, skew, pivot);
	}

	/**
	 * Passing 0 for alf and both scales gives an opaque, unscaled image, because a top byte of 0
	 * means opaque and a scale of 0 means 1.
	 */
	static void addImage(int group, int idx, int x, int y, byte anchor, byte trans, int layer) {
		img(group, idx, x, y, null, 0, 0, 0, anchor, trans, layer, null, null, null);
	}

	/**
	 * Only the top byte of alf is used as alpha; for example, Tools.ALPHA[10] gives 127.
	 */
	static void addImage(int group, int idx, int x, int y, int alf, byte anchor, byte trans, int layer) {
		img(group, idx, x, y, null, alf, 0, 0, anchor, trans, layer, null, null, null);
	}

	static void addImage(int group, int idx, int x, int y, float scaleX, float scaleY, byte anchor, byte trans,
			int layer) {
		img(group, idx, x, y, null, 0, scaleX, scaleY, anchor, trans, layer, null, null, null);
	}

	static void addImage(int group, int idx, int x, int y, int alf, float scaleX, float scaleY, byte anchor,
			byte trans, int layer, int[] degrees) {
		img(group, idx, x, y, null, alf, scaleX, scaleY, anchor, trans, layer, degrees, null, null);
	}

	static void addImage(int group, int idx, int x, int y, int alf, float scaleX, float scaleY, byte anchor,
			byte trans, int layer, int[] degrees, float[] skew) {
		img(group, idx, x, y, null, alf, scaleX, scaleY, anchor, trans, layer, degrees, skew, null);
	}

	static void addImage(int group, int idx, int x, int y, int cx, int cy, int cw, int ch, byte anchor, byte trans,
			int layer) {
		img(group, idx, x, y, new int[] { cx, cy, cw, ch }, 0, 0, 0, anchor, trans, layer, null, null, null);
	}

	static void addImage(int group, int idx, int x, int y, int cx, int cy, int cw, int ch, int alf, byte anchor,
			byte trans, int layer) {
		img(group, idx, x, y, new int[] { cx, cy, cw, ch }, alf, 0, 0, anchor, trans, layer, null, null, null);
	}

	static void addImage(int group, int idx, int x, int y, int cx, int cy, int cw, int ch, float scaleX,
			float scaleY, byte anchor, byte trans, int layer) {
		img(group, idx, x, y, new int[] { cx, cy, cw, ch }, 0, scaleX, scaleY, anchor, trans, layer, null, null,
				null);
	}

	static void addImage(int group, int idx, int x, int y, int[] clip, byte anchor, byte trans, int layer,
			float scaleX, float scaleY, int[] degrees) {
		img(group, idx, x, y, clip, 0, scaleX, scaleY, anchor, trans, layer, degrees, null, null);
	}

	static void addImage(int group, int idx, int x, int y, int alf, float scaleX, float scaleY, int[] clip,
			byte anchor, byte trans, int layer, int[] degrees, float[] skew) {
		img(group, idx, x, y, clip, alf, scaleX, scaleY, anchor, trans, layer, degrees, skew, null);
	}

	/**
	 * The byte clip is read as unsigned through changeClipData, so coordinates and sizes can reach
	 * 255.
	 */
	static void addImage(int group, int idx, int x, int y, int alf, float scaleX, float scaleY, byte[] clip,
			byte anchor, byte trans, int layer, int[] degrees) {
		img(group, idx, x, y, changeClipData(clip), alf, scaleX, scaleY, anchor, trans, layer, degrees, null, null);
	}

	/** scalePoint {x,y}：缩放中心（地图坐标） */
	static void addImage(int group, int idx, int x, int y, int alf, float scaleX, float scaleY, byte[] clip,
			byte anchor, byte trans, int layer, int[] degrees, int[] scalePoint) {
		// scalePoint becomes the scale pivot, in map coordinates.
		img(group, idx, x, y, changeClipData(clip), alf, scaleX, scaleY, anchor, trans, layer, degrees, null,
				scalePoint);
	}

	/** 画 cols x rows 图集中的第 (col,row) 格 */
	private static void grid(int group, int idx, int x, int y, int cols, int rows, int col, int row, int alf,
			float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees) {
		Bitmap b = getImage(group, idx);
		if (b == null)
			return;
		// Cell size uses integer division: a 100x60 image with 4 columns and 3 rows gives 25x20
		// cells, and cell (2,1) starts at (50,20). Leftover pixels at the right or bottom are
		// never drawn. A cols or rows value of 0 throws ArithmeticException.
		int w = b.getWidth() / cols, h = b.getHeight() / rows;
		img(group, idx, x, y, new int[] { col * w, row * h, w, h }, alf, scaleX, scaleY, anchor, trans, layer,
				degrees, null, null);
	}

	static void addGridImage(int group, int idx, int x, int y, int cols, int rows, int col, int row, byte anchor,
			byte trans, int layer) {
		grid(group, idx, x, y, cols, rows, col, row, 0, 0, 0, anchor, trans, layer, null);
	}

	static void addGridImage(int group, int idx, int x, int y, int cols, int rows, int col, int row, int alf,
			byte anchor, byte trans, int layer) {
		grid(group, idx, x, y, cols, rows, col, row, alf, 0, 0, anchor, trans, layer, null);
	}

	static void addGridImage(int group, int idx, int x, int y, int cols, int rows, int col, int row, float scaleX,
			float scaleY, byte anchor, byte trans, int layer, int[] degrees) {
		grid(group, idx, x, y, cols, rows, col, row, 0, scaleX, scaleY, anchor, trans, layer, degrees);
	}

	/** 用 count 格等宽数字条画十进制数，数字间距为格宽 + space，锚点作用于整个数字 */
	private static void num(int num, int group, int idx, int x, int y, int count, int space, int alf,
			float scaleX, float scaleY, byte anchor, int layer, int[] degrees, float[] skew) {
		Bitmap b = getImage(group, idx);
		if (b == null)
			return;
		String s = String.valueOf(num);
		// The strip holds count equal cells, and digit d's cell starts at d*w. Rows and source y
		// stay 0 because the array starts zeroed.
		int w = b.getWidth() / count, h = b.getHeight();
		int[] parts = new int[s.length() * 6];
		for (int i = 0; i < s.length(); i++) {
			int p = i * 6;
			parts[p] = (s.charAt(i) - '0') * w;
			parts[p + 2] = w;
			parts[p + 3] = h;
			// Digit i sits at i*(w+space). With w=8 and space=-1, three digits sit at 0, 7 and 14,
			// and the box width is 3*7+1 = 22, which is exactly where the last digit ends.
			parts[p + 4] = i * (w + space);
		}
		// Digits are always passed trans 0, so a number is never mirrored.
		addParts(b, parts, s.length() * (w + space) - space, h, x, y, alf, scaleX, scaleY, anchor, (byte) 0, layer,
				degrees, skew, null);
	}

	static void addNum(int num, int group, int idx, int x, int y, int count, int space, byte anchor, int layer) {
		num(num, group, idx, x, y, count, space, 0, 0, 0, anchor, layer, null, null);
	}

	static void addNum(int num, int group, int idx, int x, int y, int count, int space, int alf, byte anchor,
			int layer) {
		num(num, group, idx, x, y, count, space, alf, 0, 0, anchor, layer, null, null);
	}

	static void addNum(int num, int group, int idx, int x, int y, int count, int space, float scaleX, float scaleY,
			byte anchor, int layer, int[] degrees) {
		num(num, group, idx, x, y, count, space, 0, scaleX, scaleY, anchor, layer, degrees, null);
	}

	static void addNum(int num, int group, int idx, int x, int y, int count, int space, int alf, float scaleX,
			float scaleY, byte anchor, int layer, int[] degrees, float[] skew) {
		num(num, group, idx, x, y, count, space, alf, scaleX, scaleY, anchor, layer, degrees, skew);
	}

	// ---------------- 切块帧 ----------------

	/** 切块 {x, y, w, h}（按 0..255 读） */
	static int[] changeClipData(byte[] clip) {
		// & 0xFF reads each byte as unsigned; for example, (byte)-56 becomes 200.
		return clip == null ? null : new int[] { clip[0] & 0xFF, clip[1] & 0xFF, clip[2] & 0xFF, clip[3] & 0xFF };
	}

	/** 帧 {clipIndex, offX, offY}... 的包围盒 {minX, minY, maxX, maxY} */
	private static int[] frameBox(byte[] frame, byte[][] clips) {
		// The box starts at MIN/MAX sentinels, so an empty frame returns them unchanged. Offsets
		// are signed bytes (-128..127). The clip index is used as a signed byte, so only indexes
		// 0..127 are valid.
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		for (int i = 0; i < frame.length; i += 3) {
			int[] c = changeClipData(clips[frame[i]]);
			box[0] = Math.min(box[0], frame[i + 1]);
			box[1] = Math.min(box[1], frame[i + 2]);
			box[2] = Math.max(box[2], frame[i + 1] + c[2]);
			box[3] = Math.max(box[3], frame[i + 2] + c[3]);
		}
		return box;
	}

	/** 帧的宽高；切块表取自 Data 中含有这一帧的 mode */
	static short[] getFrameSize(byte[] frame) {
		// Arrays.asList(...).contains compares byte arrays by identity, so only the very array
		// stored in Data is found, never an equal copy. When no mode holds the frame, the method
		// returns null.
		for (int m = 0; m < Data.spriteFrameData.length; m++) {
			if (Data.spriteFrameData[m] != null && Arrays.asList(Data.spriteFrameData[m]).contains(frame)) {
				int[] box = frameBox(frame, Data.spriteClipData[m]);
				return new short[] { (short) (box[2] - box[0]), (short) (box[3] - box[1]) };
			}
		}
		return null;
	}

	static void addFrame(int group, int idx, byte[][] frames, byte[][] clips, int x, int y, int frameIndex,
			boolean trans, byte anchor, int layer, int alf, float scale, int[] degrees) {
		byte[] frame = frames[frameIndex];
		int[] box = frameBox(frame, clips);
		// Each 3-byte frame entry becomes a 6-int part, so the array is twice the frame length and
		// part p sits at i*2.
		int[] parts = new int[frame.length * 2];
		for (int i = 0; i < frame.length; i += 3) {
			int[] c = changeClipData(clips[frame[i]]);
			int p = i * 2;
			parts[p] = c[0];
			parts[p + 1] = c[1];
			parts[p + 2] = c[2];
			parts[p + 3] = c[3];
			// Offsets are shifted by the box minimum so the box's top-left becomes 0,0. For
			// example, offsets -10 and 5 with a minimum of -10 become 0 and 15.
			parts[p + 4] = frame[i + 1] - box[0];
			parts[p + 5] = frame[i + 2] - box[1];
		}
		// One scale value is used for both axes, and the trans flag maps to 1 (mirror). A missing
		// bitmap queues nothing, although the box is still computed.
		addParts(getImage(group, idx), parts, box[2] - box[0], box[3] - box[1], x, y, alf, scale, scale, anchor,
				(byte) (trans ? 1 : 0), layer, degrees, null, null);
	}

	// ---------------- 图形与文字 ----------------

	/** 排入 save + clipRect，直到同层的 restoreClip */
	static void addClip(int x, int y, int w, int h, int layer) {
		// w and h are sizes, not offsets. The clip stays active from this item until a restoreClip
		// is drawn. Because the sort is stable, a restoreClip on the same layer added later closes
		// it, and every same-layer item queued in between is clipped. A restoreClip on a higher
		// layer would also clip all layers in between.
		final int l = scrX(x), t = scrY(y), r = l + w, b = t + h;
		add(layer, new Item() {
			void draw(Canvas g) {
				g.save();
				g.clipRect(l, t, r, b);
			}
		});
	}

	static void restoreClip(int layer) {
		add(layer, new Item() {
			void draw(Canvas g) {
				g.restore();
			}
		});
	}

	/** 矩形/椭圆弧的公共部分：oval 为 false 画矩形 */
	private static void shape(int x, int y, int w, int h, final boolean oval, final float start, final float sweep,
			final boolean fill, byte anchor, final int color, int layer) {
		// The rect is fixed at enqueue time with the same anchor rule used for images.
		int l = scrX(x) - w * AX[anchor] / 2, t = scrY(y) - h * AY[anchor] / 2;
		final RectF rect = new RectF(l, t, l + w, t + h);
		add(layer, new Item() {
			void draw(Canvas g) {
				// PEN is shared with text items, so colour, style and stroke width are all set
				// again on every draw.
				PEN.setColor(color);
				PEN.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
				PEN.setStrokeWidth(1);
				// With fill, drawArc includes the centre and draws a pie wedge; the outline form
				// draws only the curve. Angles are in degrees, clockwise from +x.
				if (oval)
					g.drawArc(rect, start, sweep, fill, PEN);
				else
					g.drawRect(rect, PEN);
			}
		});
	}

	static void addRect(int x, int y, int w, int h, boolean fill, byte anchor, int color, int layer) {
		shape(x, y, w, h, false, 0, 0, fill, anchor, color, layer);
	}

	static void addMask(int x, int y, int w, int h, int color, int layer) {
		shape(x, y, w, h, false, 0, 0, true, (byte) 0, color, layer);
	}

	static void addARC(int x, int y, int w, int h, int startAngle, int sweepAngle, boolean fill, byte anchor,
			int color, int layer) {
		shape(x, y, w, h, true, startAngle, sweepAngle, fill, anchor, color, layer);
	}

	static void addMaskCircle(int x, int y, int r, int color, int layer) {
		// Converts centre and radius into a bounding box. For example, r=30 at (100,100) gives a
		// 60x60 box at (70,70), swept a full 360 degrees.
		shape(x - r, y - r, r * 2, r * 2, true, 0, 360, true, (byte) 0, color, layer);
	}

	/** 文字；outline 为 0 时不描边 */
	private static void text(final String s, int x, int y, final byte anchor, final int color, final int outline,
			int layer, final int size) {
		final int ax = scrX(x), ay = scrY(y);
		add(layer, new Item() {
			void draw(Canvas g) {
				// The size is set and the text measured at draw time, because PEN is shared and
				// its previous text size cannot be relied on.
				PEN.setTextSize(size);
				Paint.FontMetrics fm = PEN.getFontMetrics();
				float l = ax - PEN.measureText(s) * AX[anchor] / 2;
				// Subtracting the negative ascent puts the top of the text at ay, then part of the
				// line height is removed for the anchor row. For example, ascent -20, descent 5
				// and a centre row give a baseline of ay+7.5.
				float base = ay - fm.ascent - (fm.descent - fm.ascent) * AY[anchor] / 2;
				// The outline is stroked 3 px wide first and the fill is drawn over it, so only
				// the outer edge of the stroke shows. Because 0 means "no outline", a colour value
				// of exactly 0 cannot be used as an outline.
				if (outline != 0) {
					PEN.setStyle(Paint.Style.STROKE);
					PEN.setStrokeWidth(3);
					PEN.setColor(outline);
					g.drawText(s, l, base, PEN);
				}
				PEN.setStyle(Paint.Style.FILL);
				PEN.setColor(color);
				g.drawText(s, l, base, PEN);
			}
		});
	}

	static void addString(String s, int x, int y, byte anchor, int color, int layer, int size) {
		text(s, x, y, anchor, color, 0, layer, size);
	}

	static void addColorString(String s, int x, int y, byte anchor, int color, int outlineColor, int layer,
			int size) {
		text(s, x, y, anchor, color, outlineColor, layer, size);
	}

	// ---------------- 数学与几何 ----------------

	/** 0..n（含） */
	static int nextInt(int n) {
		// n must be at least 0, since Random.nextInt needs a positive bound.
		return RANDOM.nextInt(n + 1);
	}

	/** a..b（含） */
	static int nextInt(int a, int b) {
		// Requires b >= a; for example, (3,5) returns 3, 4 or 5.
		return a + RANDOM.nextInt(b - a + 1);
	}

	static int atArea(int v, int min, int max) {
		// If min > max, the result is min.
		return Math.max(min, Math.min(max, v));
	}

	static float atArea(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}

	/** cur 向 target 靠近 step，不越过 */
	static int nearToNum(int cur, int target, int step) {
		// Example: cur 10, target 13, step 5 gives 13; cur 10, target 3, step 5 gives 5. When cur
		// equals target, target is returned.
		return cur < target ? Math.min(cur + step, target) : Math.max(cur - step, target);
	}

	/** 5 上 6 右 7 下 8 左，否则象限 1..4 */
	static byte getExactQD(int deg) {
		switch (deg) {
		case 270:
			return 5;
		case 0:
			return 6;
		case 90:
			return 7;
		case 180:
			return 8;
		}
		// Angles off the axes fall into quadrants by deg/90+1: 45 gives 1, 135 gives 2, 225 gives
		// 3 and 315 gives 4. Because y points down, quadrant 1 lies between right and down.
		return (byte) (deg / 90 + 1);
	}

	/** (x,y) 指向 (ex,ey) 的角度 0..359，自 +x 顺时针（y 向下） */
	static int getDegrees(int x, int y, int ex, int ey) {
		// atan2 returns -180..180 and the cast truncates toward zero; adding 360 then taking % 360
		// maps the result to 0..359. For example, (0,0) to (0,-10) gives -90, which becomes 270,
		// pointing up.
		int d = (int) Math.toDegrees(Math.atan2(ey - y, ex - x));
		return (d + 360) % 360;
	}

	static int getDegrees(int x, int y, int ex, int ey, float space) {
		// space is ignored; the result matches the four-argument form.
		return getDegrees(x, y, ex, ey);
	}

	/** 沿 deg 方向距离 space 的 {dx, dy} */
	static int[] getDegreesXYOfSpace(int deg, int space) {
		double r = Math.toRadians(deg);
		// y points down, so deg 90 with space 10 gives {0, 10}, straight down the screen.
		return new int[] { (int) Math.round(space * Math.cos(r)), (int) Math.round(space * Math.sin(r)) };
	}

	static float getSpace(int x1, int y1, int x2, int y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Strict inequalities mean boxes that only touch do not hit. For example, x1=0, w1=10 and
		// x2=10 gives 10 < 10, which is false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** 点 {px,py} 在矩形 {x,y,w,h} 内 */
	static boolean inArea(int[] rect, int[] p) {
		// Half-open: the left and top edges are inside, the right and bottom edges are outside.
		return p[0] >= rect[0] && p[0] < rect[0] + rect[2] && p[1] >= rect[1] && p[1] < rect[1] + rect[3];
	}

	/** 锚定后的框（减去地图偏移）是否与 480x320 屏幕相交 */
	static boolean isDraw(int x, int y, int w, int h, byte anchor) {
		// Subtracts the map offset but not the screen shake, and takes the screen to be 480x320 at
		// the origin.
		return hit(x - Map.setOffX - w * AX[anchor] / 2, y - Map.setOffY - h * AY[anchor] / 2, w, h, 0, 0, 480, 320);
	}

	static boolean circleAndCircle(int x1, int y1, int r1, int x2, int y2, int r2) {
		return getSpace(x1, y1, x2, y2) <= r1 + r2;
	}

	static boolean circleAndRect(int cx, int cy, int r, int rx, int ry, int rw, int rh) {
		// Clamping the centre into the rect gives the rect's nearest point; touching at exactly r
		// counts as a hit.
		return pointAndCircle(atArea(cx, rx, rx + rw), atArea(cy, ry, ry + rh), cx, cy, r);
	}

	static boolean pointAndCircle(int px, int py, int cx, int cy, int r) {
		return getSpace(px, py, cx, cy) <= r;
	}

	/** 点 (px,py) 到线段 (x1,y1)-(x2,y2) 的距离 */
	static float pointToSegment(int x1, int y1, int x2, int y2, int px, int py) {
		float dx = x2 - x1, dy = y2 - y1, len2 = dx * dx + dy * dy;
		// t is the projection onto the segment, clamped to [0,1]; a zero-length segment uses t=0,
		// the distance to its end. For example, (0,0)-(10,0) and point (15,3) give t=1.5, clamped
		// to 1, and a distance of hypot(5,3), about 5.83.
		float t = len2 == 0 ? 0 : atArea(((px - x1) * dx + (py - y1) * dy) / len2, 0f, 1f);
		return (float) Math.hypot(px - x1 - t * dx, py - y1 - t * dy);
	}
}
