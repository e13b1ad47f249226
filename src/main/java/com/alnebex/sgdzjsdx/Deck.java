/*
 * Models a destructible map obstacle with hit points, timed status effects and a death animation,
 * which turns its covered tiles into tower drops when destroyed. init sets the hit point, and
 * initDeckProperty sets hp scaled by the level's percentage. Each frame, run ages the alpha timer,
 * ticks buffs and checks for death, while paint queues the hp bar, buff effects, selection marker,
 * death flash and sprite. Damage arrives through hurt, which may add a buff. hurt and checkDead
 * share one death sequence: it pays getMoney into Rank.money, starts the flash, hides the deck and
 * drops its buffs, starts the level clear once every deck in Rank.deck is dead, and spawns towers.
 */
package com.alnebex.sgdzjsdx;

import android.graphics.Color;

import java.util.ArrayList;

public class Deck {

    int hp;
    int hpMax;
    short x;
    short y;
    short h;
    short w;
    short imgIndex;
    byte trans;
    /**
     * Percent chance per covered tile that dropTower spawns a tower, compared against
     * Tools.nextInt(99).
     */
    byte dropOdds;
    /**
     * Drop levels; getDropList collects each soldier whose dropLevel equals any entry here.
     */
    byte dropLevel[];
    boolean visible;
    /**
     * Alpha passed to the sprite draw; runARGB sets it back to 0 once alfTime has counted down.
     */
    int alf;
    int alfTime;

    short addX;
    short addY;
    short defense;
    /* 击中位置 */
    int hitX;
    int hitY;
    int drawLevel;
    /*
     * 每种buff 3个数据
     * 第一个:伤害值
     * 第二个:持续时间
     * 第3个:间隔
     */
    int[][] buff = new int[8][3];
    int getMoney;
    int index;
    int type;
    int objIndex;
    /* 显示血量的剩余时间 */
    int showHpTime;
    int offRange;

    Deck() {
    	
    }
    /* 初始化 */
    void init(int index) {
        // Needs x, y, w, h and type set first; y is the bottom edge, so x=100, w=60, y=300, h=40
        // puts the hit point at (130, 280).
        this.index = index;
        hitX = x + w / 2;
        hitY = y - h / 2;
        offRange = w / 2;
        visible = true;
        initDeckProperty(type);
    }
    /* 初始化Deck属性 */
    void initDeckProperty(int type) {
        if (type >= Engine.deck.length) {
            System.out.println("Deck[initDeckProperty]:no info ! type = " + type);
        } else {
            // Rank.deckHp is a percentage applied to the table hp: base 200 with deckHp 150 gives
            // 300, and a value of 0 or less counts as 100.
            short s = Rank.deckHp <= 0 ? 100 : Rank.deckHp;/* 城堡血量 默认 100 */
            hpMax = hp = Engine.deck[type].hp * s / 100;
            getMoney = Engine.deck[type].getMoney;
            dropLevel = Engine.deck[type].dropLevel;
            dropOdds = Engine.deck[type].dropOdds;
        }
    }
    /* 运行 */
    void run() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
        // Order matters: poison damage dealt in runBuff is caught by checkDead in the same frame.
        runARGB();
        runBuff();
        checkDead();
    }
    /* 绘制 */
    void paint() {
        // Each part uses its own draw level: hp bar and buffs at y+1000, death flash at y+2000,
        // selection marker at a fixed 3000, sprite at drawLevel.
        drawHpLine(y + 1000);
        drawBuff();
        drawSelected(3000);
        drawDeadFlash(y + 2000);
        if (visible) {
            Tools.addImage(2, imgIndex, x + addX, y + addY, alf, (byte) 2, trans, drawLevel);
        }
    }

    private boolean isGetMoney;

    /* 初始化死亡图片 */
    void initDeadFlash(boolean isGetMoney) {
        // Setting 0 arms drawDeadFlash; -1 means no flash is running.
        deadIndex = 0;
        this.isGetMoney = isGetMoney;
    }
    private int deadIndex = -1;
    private int deadMottion = 3;
    private int deadIndexMax = 8;
    /* 死亡动画 */
    void drawDeadFlash(int lev) {
        // Plays deadIndex 0 to 8, one per paint, from an 84px-cell strip with the cell capped at
        // deadMottion (3). From frame 5 the Tools.ALPHA index is (8-deadIndex)*20/3: 20, 13, 6, 0.
        // The coin starts 15px above hitY and rises 5px per frame until the cap.
        if (deadIndex != -1) {
            if (deadIndex > deadIndexMax) {
                // Past the last frame the flash disarms itself, so it plays once per
                // initDeadFlash.
                deadIndex = -1;
                return;
            }
            int alf = 0;
            if (deadIndex >= 5) {
                alf = Tools.ALPHA[(deadIndexMax - deadIndex) * 20 / (deadIndexMax - 5)];
            }
            int index = Math.min(deadMottion, deadIndex);
            Tools.addImage(0, 50, hitX, hitY, index * 84, 0, 84, 84, alf, (byte) 4, (byte) 0, lev);
            if (isGetMoney) {
                drawGetMoney(getMoney, hitX, hitY - index * 5 - 15, alf, lev);
            }
            deadIndex++;
        }
    }
    /** 掉落的铜板 */
    void drawGetMoney(int money, int x, int y, int alf, int lev) {
        // Lifts the coin 20px but not above the screen top; the amount is drawn offset (9,7) from
        // the icon.
        y = Math.max(0, y - 20);
        Tools.addImage(0, 51, x, y, alf, (byte) 3, (byte) 0, lev);
        Tools.addNum(money, 0, 2, x + 9, y + 7, 10, 0xFFFFFFFF, alf, (byte) 3, lev);
    }
    /* 检测死亡 */
    boolean isDead() {
        return hp <= 0;
    }
    void checkDead() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
        // The visible test prevents a second payout, because setDead clears visible, so a dead
        // deck passes here only once.
        if (hp <= 0 && visible) {
            Rank.money += getMoney;
            initDeadFlash(true);
            setDead();
            checkClearDeck();
            dropTower();
        }
    }
    /* 设置死亡 */
    void setDead() {
        // Counts destroyed decks in Rank.curDeck; buff is nulled below, which is why the buff
        // methods check for null.
        Rank.curDeck++;
        hp = 0;
        visible = false;
        /* 释放Buff占用的资源 */
        buff = null;
        /* 清除已选定的对象 */
        clearSelected(index);
    }
    /* 清除已被选定的对象 */
    void clearSelected(int index) {
        // The index parameter is not read; the match uses this deck's own index through isFocus.
        if (isFocus()) {
            Rank.focus = -1;
            Rank.focusType = Rank.FT_NULL;
        }
    }
    /**
     * 描述:这个是否为焦点
     */
    boolean isFocus() {
        return Rank.focusType == Rank.FT_DECK && Rank.focus == index;
    }
    /**
     * 画选中标记
     */
    void drawSelected(int lev) {
        if (visible && isFocus()) {
            // The marker sits 17px above the top edge, or 27px while the hp bar shows, never above
            // Map.setOffY; its 4-cell grid advances every 3 ticks.
            int sy = Math.max(y - h - (showHpTime > 0 ? 27 : 17), Map.setOffY);
            Tools.addGridImage(0, 23, x + w / 2, sy, 4, 1, GCanvas.gameTime / 3 % 4, 0, (byte) 3, (byte) 0, lev);
        }
    }

    /**
     * 添加Buff
     */
    void addBuff(short buffType, short buffVaule, short buffTime, short interval) {
        // Duration is stored in ticks, 24 per buffTime unit, plus the running buff's leftover
        // phase. For example, buffTime 3 with 50 ticks left at interval 24 gives 72+2=74, so the
        // next poison tick keeps its timing. The sum is narrowed to short.
        if (canAddBuff(buffType, buffVaule)) {
            buff[buffType][0] = buffVaule;
            buff[buffType][1] = (short) (buffTime * 24 + getCoverBuffTime(buffType));
            buff[buffType][2] = interval;
            setARGB(buffType);//fanhui kong
        }
    }
    /**
     * 取覆盖的Buff时间
     */
    int getCoverBuffTime(int buffType) {
        if ((buff[buffType][1] > 0 && buff[buffType][2] > 0)) {
            return buff[buffType][1] % buff[buffType][2];
        }
        return 0;
    }

    /**
     * 添加Buff
     */
    boolean canAddBuff(int buffType, int buffVaule) {
        // A buff replaces a running one of the same type only if its value is at least as large;
        // an expired slot takes any value, and a dead deck takes none.
        return visible && buff != null && (buff[buffType][1] <= 0 || buff[buffType][0] <= buffVaule);
    }

    /**
     * 运行Buff
     */
    void runBuff() {
        // Durations freeze while paused or dead.
        if (!Rank.isPause() && !isDead() && buff != null) {
            for (int i = 0; i < buff.length; i++) {
                if (buff[i][1] > 0) {
                    buff[i][1] -= Rank.gameSpeed;
                    int interval = buff[i][2];
                    switch (i) {
                        case 4:/* 中毒 */
                            // Poison hits when the remaining time lands within gameSpeed above a
                            // multiple of interval; at gameSpeed 1 and interval 24 that is every
                            // 24 ticks.
                            if (buff[i][1] % interval < Rank.gameSpeed) {
                                hp -= buff[i][0];
                            }
                            break;
                    }
                }
            }
        }
    }
    /**
     * 画Buff
     */
    void drawBuff() {
        if (!isDead() && buff != null) {
            if (buff[4][1] > 0) {
                Tools.addGridImage(0, 15, hitX, hitY, 6, 1, GCanvas.gameTime % 6, 0, (byte) 4, (byte) 0, y + 1000);
            }
            // Burn (slot 2) shows a 2-row strip switching every 3 ticks; poison (slot 4) shows a
            // 6-cell strip advancing every tick; both are drawn at the hit point.
            for (int i = 0; i < buff.length; i++) {
                if (buff[i][1] > 0) {
                    switch (i) {
                        case 2:/* 灼烧 */
                            Tools.addGridImage(0, 17, hitX, hitY, 1, 2, 0, GCanvas.gameTime / 3 % 2, (byte) 4, (byte) 0, y + 1000);
                            break;
                        case 4:/* 中毒 */
                            Tools.addGridImage(0, 15, hitX, hitY, 6, 1, GCanvas.gameTime % 6, 0, (byte) 4, (byte) 0, y + 1000);
                            break;
                    }
                }
            }
        }
    }
    /**
     * 画血线
     */
    void drawHpLine(int lev) {
        // Counts down once per paint; hurt sets 96, so the bar shows for 95 paints after a hit,
        // and only while the deck is damaged but alive.
        showHpTime--;
        if (showHpTime > 0 && visible && hp > 0 && hp < hpMax) {
            Tools.addRect(x + w / 2 - 40 / 2, Math.max(0, y - h - 8), 40, 8, true, (byte) 0, Color.BLACK, lev);
            // A 40x8 black frame centred on the deck holds a green fill of up to 38px scaled by
            // hp/hpMax, so 50 of 100 hp gives 19px.
            Tools.addRect(x + w / 2 - 36 / 2, Math.max(2, y - h - 6), hp * 38 / hpMax, 4, true, (byte) 0, Color.GREEN, lev);
        }
    }
    /**
     * 设置ARGB
     */
    void setARGB(int buffType) {
        switch (buffType) {
            default:
                break;
        }
    }
    /**
     * 运行ARGB
     */
    void runARGB() {
        // alfTime falls by gameSpeed each run.
        if (alfTime > 0) {
            alfTime -= Rank.gameSpeed;
        } else if (alf != 0) {
            alf = 0;
        }
    }
    /**
     * 受伤
     */
    void hurt(int vaule, int eftType, int hitSound, int buffId) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
        // Decks that are already dead ignore hits.
        if (visible) {
            hp -= vaule;
            showHpTime = 96;
            if (eftType > -1) {
                Effect.addEffect(hitX, hitY, eftType, 0, 2000);
            }
            if (hitSound != -1) {
               GCanvas.sound.playMusicFromSoundPool(hitSound);
            }

            if (hp > 0) {
                // buffId 0 means no buff; columns 0 to 3 of the Engine.buffData row hold value,
                // time, interval and type.
                if (buffId > 0) {
                    addBuff(Engine.buffData[buffId][3], Engine.buffData[buffId][0], Engine.buffData[buffId][1], Engine.buffData[buffId][2]);
                }
            } else if (visible) {
                Rank.money += getMoney;
                initDeadFlash(true);
                setDead();
                checkClearDeck();
                dropTower();
            }
        }
    }

    void checkClearDeck() {
        // Returns at the first living deck; the level clear starts only when every deck is dead,
        // or the array is empty.
        for (int i = 0; i < Rank.deck.length; i++) {
            if (!Rank.deck[i].isDead()) {
                return;
            }
        }
        Rank.initClearDeck();
    }

    void dropTower() {
        // One roll per covered tile, so a deck spanning several tiles can drop several towers.
        ArrayList<Integer> dropList = getDropList();
        int[][] dropPos = getDropPos();
        for (int i = 0; i < dropPos.length; i++) {
            boolean isDrop;
            if (Tools.nextInt(99) < dropOdds) {
                isDrop = true;
            } else {
                isDrop = false;
            }
            // In the obstacle tutorial every point drops a tower regardless of dropOdds.
            if (Rank.teachId == Rank.T_REMOVE_OBS) {
            	GCanvas.sound.playMusicFromSoundPool(R.raw.droptower);
                // Rounds the random index down to a multiple of 4, so 10 becomes 8.
                int dropIndex = Tools.nextInt(Engine.soldier.length - 1 - 8) / 4 * 4;
                Rank.createTowerIndex = Rank.getEmptyTowerIndex();
                Rank.createTower(Rank.createTowerIndex, dropIndex, Sprite.ST_STOP, dropPos[i][0], dropPos[i][1]);
            } else if (isDrop) {
            	GCanvas.sound.playMusicFromSoundPool(R.raw.droptower);
                int dropIndex = dropList.get(Tools.nextInt(dropList.size() - 1));
                // createTowerIndex is set to a free slot before createTower places a stopped tower
                // at the tile centre.
                Rank.createTowerIndex = Rank.getEmptyTowerIndex();
                Rank.createTower(Rank.createTowerIndex, dropIndex, Sprite.ST_STOP, dropPos[i][0], dropPos[i][1]);
            }
           
        }
    }
    /* 生产地图植物的掉落地点 */
    private int[][] getDropPos() {
        // Integer division means a deck narrower or shorter than one tile gets no positions and
        // drops nothing. Positions are tile centres in row-major order from the top-left, with y-h
        // as the top edge.
        int dropPos[][] = new int[w / Map.tileWidth * (h / Map.tileHight)][2];
        int col = w / Map.tileWidth;
        int row = h / Map.tileHight;
        for (int i = 0; i < dropPos.length; i++) {
            dropPos[i][0] = x + Map.tileWidth / 2 + i % col * Map.tileWidth;
            dropPos[i][1] = y - h + Map.tileHight / 2 + i / col * Map.tileHight;
        }
        return dropPos;
    }
    /**
     * 取Deck掉落的植物列表
     */
    public ArrayList<Integer> getDropList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // A soldier is added once per matching entry, so repeated drop levels weight the random
        // pick.
        for (int i = 0; i < dropLevel.length; i++) {
            byte dl = dropLevel[i];
            for (int j = 0; j < Engine.soldier.length; j++) {
                if (Engine.soldier[j].dropLevel == dl) {
                    list.add(j);
                }
            }
        }
        return list;
}
}
