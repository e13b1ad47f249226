/*
 * A reward item that pops up on the field, bobs in place, blinks and expires, or, once collected,
 * flies to a target point and is credited to Rank. Each paint call advances its own counters, so
 * the animation runs at the paint rate. It removes itself from Rank.dropItems on expiry or at the
 * end of the fly-in. Types up to 5 use a 6-cell icon sheet, higher types a 3-cell one.
 */
package com.alnebex.sgdzjsdx;

public class DropItems {

    short dropType;
    short dropCount;
    short dropChance;
    short icon;
    int index;
    short locaX;
    short locaY;
    int x;
    int y;
    int buyMoneyIndex;
    /**
     * Indexed by skipTime over the first six paints to form the pop-up arc.
     */
    int height[] = new int[]{-20, -40, -60, 0, -20, 0};//物品弹出时的高度偏移
    int paintTime = 0;
    int skipTime = 0;
    int upDownTime = 0;
    boolean isVisiable = true;
    boolean isSpoint = false;
    static int[] ty = {-3, -2, -1, 0, 1, 2, 3, 3, 2, 1, 0, -1, -2, -3};//奖励物品飘动时的参数

    public DropItems() {
    }

    public void init(short dropType, short dropCount, int x, int y) {
        this.dropType = dropType;
        this.dropCount = dropCount;
        this.x = x;
        this.y = y + 2;
    }

    public void init(short dropType, short dropCount, short dropChance, int x, int y) {
        this.dropType = dropType;
        this.dropCount = dropCount;
        this.dropChance = dropChance;
        this.x = x;
        this.y = y + 2;
    }

    public void init(DropItems item) {
        dropType = item.dropType;
        dropCount = item.dropCount;
        dropChance = item.dropChance;
        icon = item.icon;
        locaX = item.locaX;
        // locaY is fixed at 280 as the fly-in target; the counters reset so the copy replays the
        // pop-up.
        locaY = 280;
        x = item.x;
        y = item.y + 2;
        paintTime = 0;
        skipTime = 0;
        upDownTime = 0;
        isVisiable = true;
        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu); 
    }

    /** 绘制提示 */
    public void paint() {
        if (isSpoint) {
            drawBuyMoney(1500, x, y, locaX, locaY);
        } else if (skipTime < height.length) {
            if (dropType <= 5) {
                Tools.addGridImage(0, 77, x, y + height[skipTime], 6, 1, icon, 0, (byte) 5, (byte) 0, 1500);
            } else {
                Tools.addGridImage(0, 78, x, y + height[skipTime], 3, 1, icon, 0, (byte) 5, (byte) 0, 1500);
            }
            skipTime++;
        } else {
            // Only the lifetime pauses; the bobbing keeps moving during a pause.
            if (!Rank.pause) {
                paintTime++;
            }
            if (paintTime < 1800) {
                // From paint 1621 the icon blinks every 4 paints, from 1651 every paint, and at
                // 1800 the item removes itself.
                if (paintTime > 1620) {
                    if (paintTime > 1650) {
                        if (paintTime % 1 == 0) {
                            isVisiable = !isVisiable;
                        }
                    } else {
                        if (paintTime % 4 == 0) {
                            isVisiable = !isVisiable;
                        }
                    }
                }
                if (isVisiable) {
                    if (dropType <= 5) {
                        Tools.addGridImage(0, 77, x, y + ty[upDownTime % 14], 6, 1, icon, 0, (byte) 5, (byte) 0, 1500);
                    } else {
                        Tools.addGridImage(0, 78, x, y + ty[upDownTime % 14], 3, 1, icon, 0, (byte) 5, (byte) 0, 1500);
                    }
                }
                upDownTime++;
                // 1400 is a multiple of 14, so wrapping to 1 keeps the ty phase continuous.
                if (upDownTime > 1400) {
                    upDownTime = 1;
                }
            } else {
                Rank.dropItems.removeElement(this);
            }
        }
    }

    void drawBuyMoney(int layer, int startX, int startY, int endX, int endY) {
        // Moves from start to end over mottion (10) steps, using end + (10-index)*off/10, so index
        // 0 is the start and 10 the end. From (100,200) to (20,280), index 5 gives (60,240). The
        // alpha index falls 20, 18, ... 0.
        int mottion = 10;
        int offX = startX - endX;
        int offY = startY - endY;
        int alf = 0xff;
        for (int i = 0; i < 1; i++) {
            int index = buyMoneyIndex - i * 4;
            if (i == 9 && index > mottion) {
                return;
            }
            if (index > mottion || index < 0) {
                continue;
            }
            if (index == mottion) {//(mottion - index) * offX / mottion = 0，所以x = endX,y = endY
            	GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
                // Crediting also removes the item from Rank.dropItems, which ends the fly-in.
                freeDropItem();
            }
            int x = endX + (mottion - index) * offX / mottion;
            int y = endY + (mottion - index) * offY / mottion;
            alf = Tools.ALPHA[(mottion - index) * 20 / mottion];
            drawGetItems(x, y, alf, layer, dropType);
        }
        buyMoneyIndex++;
    }

    void drawGetItems(int x, int y, int alf, int lev, int type) {
        y = Math.max(0, y - 20);
        if (dropType <= 5) {
            Tools.addGridImage(0, 77, x, y, 6, 1, icon, 0, alf, (byte) 0, (byte) 0, lev);
        } else {
            Tools.addGridImage(0, 78, x, y, 3, 1, icon, 0, alf, (byte) 0, (byte) 0, lev);
        }
    }

    //物品购买后，添加到背包或者铜钱
    void freeDropItem() {
        // Type 6 adds dropCount to money. Other types go to Rank.shopNum, which can pass 99 when
        // added below it (98 plus 5 gives 103). At 99 or more, initItemFilled is called at
        // locaX+20, locaY+20 instead.
        Rank.dropItems.removeElement(this);
        if (dropType == 6) {
            Rank.money += dropCount;
        } else {
            if (Engine.gameRank == 1 && dropType == 2) {
                Rank.teachShopNum[dropType]++;
            }
            if (Rank.shopNum[dropType] < 99) {
                Rank.shopNum[dropType] += dropCount;
            } else {
                Rank.initItemFilled((short) (locaX + 20), (short) (locaY + 20));
            }
        }
    }

}
