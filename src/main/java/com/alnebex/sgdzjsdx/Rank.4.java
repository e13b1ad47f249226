package com.alnebex.sgdzjsdx;

//systemEvent:
//21:教程
//23:商店放大
//26:购买点

public final class Rank {

        /**
         * Item counts are read at indexes 0..5, one per shop slot, so this needs at least 6
         * entries.
         */
        static int[] shopNum;

        static int teachId;

        // 商店界面的状态.
        static int shopState;
        // 商店活动的序号.
        static int shopIndex;
        // 下部分的最高值.
        static int shopIndexDownMax = 5;
        // 商店伸展到最大程度.
        static int shopIndexStretchMax = 10;
        // 商店开始其他变化.
        static int shopIndexOtherMax = 3;
        private static float shopOtherScale;

        static int teachPlace;
        static boolean teachRule;// ture为开，false为关

        static int twIndex;// 对话框大小序号
        static int twIndexMax;// 对话框大小序号最大值

        static int tcIndex;// 对话框渐变序号
        static int tcIndexMax;// 对话框渐变序号最大值

        static int teachIndex;// 训练详细序号
        static int teachTime;// 教程设计的时间参数.

        static byte stopTime = 0;

        static byte stpe = 0;

        static byte scaleTime = 0;

        // 选中索引.
        static int shopFocus;

        // 动画每帧的位移
        int[] addX;
        int[] addY;

        public static void drawShopOther(int index, int offX) {
                int layer = 8010;
                if (shopState >= 3) {
                        // shopIndex / 3 reaches 1.0 at shopIndex 3 and 1.33 at shopIndex 4,
                        // against bounds of 0.1 and 1.1. Past shopIndex 4 the scale is forced to
                        // 1, giving a small overshoot before it settles.
                        shopOtherScale = Tools
                                        .atArea((shopIndex * 1.0f / shopIndexOtherMax), 0.1f,
                                                        1.1f);
                        float scale = shopOtherScale;
                        if (shopIndex > shopIndexOtherMax + 1) {
                                scale = 1;
                        }

                        int x = offX + 100;
                        int y = 80;
                        Tools.addImage(11, 22 + index, x, y, (byte) 3, (byte) 0, layer);

                        // This mapping is identity, so index must be 0..5. The same range applies
                        // to shopNum[index].
                        Tools.addGridImage(11, 21, x, y, 1, 6, 0, new int[] { 0, 1, 2, 3,
                                        4, 5 }[index], (byte) 3, (byte) 0, layer);

                        int x0 = x, y0 = y + 126;
                        Tools.addImage(11, 5, x0, y0, 0, scale, 1, (byte) 4, (byte) 0,
                                        layer, null);
                        Tools.addNum(shopNum[index], 11, 13, x0 + 21, y0, 10, 0, scale, 1,
                                        (byte) 4, layer, null);
                        drawShopInfo(shopFocus);
                }
        }

        public static void drawShopBg2(int layer) {// 背景延伸处理
                // 主图
                float scaleX = 1, scaleY = 1;
                if (shopState == 0) {
                        float sy1 = shopIndex * 320 / shopIndexDownMax;//y轴伸展

                }
                if (shopState == 1) {
                        final float[] scale = { 1.10f, 1.00f, 0.95f, 1.00f, 1.05f, 1.00f };
                        scaleY = scale[Math.min(shopIndex / 2, scale.length - 1)];
                }
                Tools
                                .addImage(29, 4, /* x */0, /* y */0, 0, scaleX, scaleY,
                                                (byte) 0, (byte) 0, layer, null);

        }

        public static void drawShopBg(int layer) {// 背景延伸处理
                // 主图
                float scaleX = 1, scaleY = 1;
                int Y = 320;
                if (shopState == 0) {
                        // With shopIndexDownMax 5, integer division gives Y = 0, 64, 128, 192,
                        // 256, 320 for shopIndex 0..5. For example, shopIndex 2 gives y = 128 -
                        // 320 + 38 = -154, so the panel slides down from above the screen.
                        Y = shopIndex * 320 / shopIndexDownMax;//y轴伸展

                }
                // Outside state 0, Y stays 320, so y rests at 38.
                int x = 240, y = Y - 320 + 38;
                if (shopState == 1) {
                        // This is a settling bounce of 1.10, 1.00, 0.95, 1.00, 1.05, 1.00. Each
                        // entry lasts two shopIndex values. Clamping to the last entry holds the
                        // panel at 1.00 from shopIndex 10 on.
                        final float[] scale1 = { 1.10f, 1.00f, 0.95f, 1.00f, 1.05f, 1.00f };
                        scaleY = scale1[Math.min(shopIndex / 2, scale1.length - 1)];
                }
                Tools
                                .addImage(11, 0, /* x */x, /* y */y, 0, scaleX, scaleY,
                                                (byte) 6, (byte) 0, layer, null);
                Tools
                                .addImage(11, 0, /* x */239, /* y */y, 0, scaleX, scaleY,
                                                (byte) 0, (byte) 1, layer, null);
                // The lower piece is placed 181 px below the upper one, scaled the same way, so
                // the two stay joined while stretched. For example, at 1.10 the offset is
                // (int)199.1 = 199. It is drawn 30 layers higher so it covers the seam.
                int off = (int) (181 * scaleY);
                Tools
                                .addImage(11, 1, /* x */x, /* y */y + off, 0, scaleX,
                                                scaleY, (byte) 6, (byte) 0, layer + 30, null);
                Tools.addImage(11, 1, /* x */239, /* y */y + off, 0, scaleX,
                                scaleY, (byte) 0, (byte) 1, layer + 30, null);
                Tools.addImage(11, 19, 0, 0, 0, scaleX, scaleY, (byte) 0,
                                (byte) 0, layer, null);

        }

        private void drawShopMenu(int layer) {
                if (shopState >= 2) {
                        // Button i uses shopIndex - i, so each button starts growing one step
                        // after the one to its left.
                        final int[] startIndex = new int[] { 0, 1, 2 };
                        for (int i = 0; i < startIndex.length; i++) {
                                int index = Tools.atArea((shopIndex - startIndex[i]), 0, 3);
                                int x = 100 + 140 * i;
                                int y = 225;

                                float scaleY;

                                if (shopState == 2) {
                                        // The 0.001 keeps the scale above zero when index is 0. At
                                        // index 3 the scale is 1.001.
                                        scaleY = (index / 3.0f) + 0.001f;
                                } else {
                                        scaleY = 1;
                                }

                                int img;
                                if (i == shopFocus) {
                                        // The focused button alternates images 2 and 4, switching
                                        // each time gameTime/2 changes parity, so it blinks.
                                        if (GCanvas.gameTime / 2 % 2 == 0) {
                                                img = 2;
                                        } else {
                                                img = 4;
                                        }
                                } else {
                                        img = 3;
                                }
                                Tools.addImage(11, img, x, y, 0, 1, scaleY, (byte) 5,
                                                (byte) 0, layer, null);
                        }
                }
        }

        private void drawShopOther(int layer) {
                if (shopState >= 3) {
                        shopOtherScale = Tools
                                        .atArea((shopIndex * 1.0f / shopIndexOtherMax), 0.1f,
                                                        1.1f);
                        float scale = shopOtherScale;
                        if (shopIndex > shopIndexOtherMax + 1) {
                                scale = 1;
                        }

                        // 背景
                        Tools.addImage(11, 12, 240, 0, 0, scale, 1, (byte) 3, (byte) 0,
                                        layer, null);

                        for (int i = 0; i < 6; i++) {
                                int x = 100 + 140 * i;
                                Tools.addImage(11, 6 + i, x, 65, 0, scale, 1, (byte) 3,
                                                (byte) 0, layer, null);

                                // 图标和网格
                                Tools.addImage(11, 14 + i, x, 134, 0, scale, scale, (byte) 4,
                                                (byte) 0, layer, null);

                                int x0 = x;// 图标
                                int y0 = 134 + 66;// 文字
                                Tools.addImage(11, 5, x0, y0, 0, scale, 1, (byte) 4, (byte) 0,
                                                layer, null);
                                Tools.addNum(shopNum[i], 11, 13, x0 + 21, y0, 10, -2, scale, 1,
                                                (byte) 4, layer, null);

                        }

                        drawShopInfo(shopFocus);

                }

        }

        //商店解释
        private static void drawShopInfo(int index) {
                int layer = 8030;
                // An out-of-range index draws nothing rather than failing. drawPayPointInfo asks
                // for entry 6, so shopInfo needs 7 entries for its text to show.
                if (index < 0 || index >= shopInfo.length) {
                        return;
                }
                String[] s = Variable.splitString(shopInfo[index], "|");

                // Each "|"-separated piece is drawn 20 px below the previous, starting at y 230.
                for (int i = 0; i < s.length; i++) {
                        int size = 15;
                        Tools.addString(s[i], 40, 230 + i * 20,
                                        (byte) 0, 0xFF000000, layer, size);
                }
        }

        static void initPayPoint() {
                shopIndex = 0;
                shopState = 0;
                // 声音
                GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);

                // Event 26 is the purchase-point screen listed in the header. The indexes below
                // must start at 0 for the slide sequence in drawPayPoint2.
                GCanvas.setSystemEvent((byte) 26, false, true);
                payIndex = 0;
                stopTime = 0;
                stpe = 0;
        }

        static byte payIndex;

        static void initPayPointButton() {

                final short[][] sysBnData = { { 160, 210, 142, 67 } };

                for (int i = 0; i < sysBnData.length; i++) {
                        Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
                                        sysBnData[i][2], sysBnData[i][3], 0);
                }
        }

        static void freePayPoint() {
                GCanvas.clearSystemEvent();
                relievePause();
        }

        private void drawPayPoint(int layer) {
                drawShopBg(layer);// 背
                drawPayPointInfo(layer);
                // shopIndex is incremented after drawing and before the state check. The last
                // state-0 frame therefore draws shopIndex 5 (Y = 320, fully extended), and the
                // step to 6 switches to state 1. State 1 ends once shopIndex passes 10.
                shopIndex++;
                // 跳断.
                checkSMSIndex();
        }

        private void drawPayPoint2(int layer) {
                //黑色遮罩
                Tools
                                .addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
                                                Map.screenHeight, 0x96000000, layer);
                //背
                drawShopBg2(layer);
                //向左动画
                if (stpe == 0 || stpe == 2) {
                        drawImageToLeft(Map.setOffX, Map.setOffY, layer, stpe);
                        // scaleTime is cleared during both leftward steps, so drawImageToUp's
                        // scale table always starts at its first entry.
                        scaleTime = 0;
                }
                //向右动画
                if (stpe == 1)
                        drawImageToRight(Map.setOffX, Map.setOffY, layer);
                //停止动画
                if (stpe == 3) {
                        // This runs every frame of stpe 3, so the single pay button is
                        // re-initialised repeatedly while the final image shows.
                        initPayPointButton();
                        drawImageToUp(Map.setOffX, Map.setOffY, layer);

                }

                // 跳断.
                shopIndex++;
                checkSMSIndex();
        }

        //图片向左移动，在中间停留
        public void drawImageToLeft(int x, int y, int layer, int imgeIndex) {
                int x2 = x + 240 + addX[payIndex];
                int y2 = y + 160;
                Tools.addImage(29, imgeIndex, /* x */x2, /* y */y2, (byte) 4, (byte) 0,
                                layer);

                if (payIndex == 0) {
                        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
                }
                // The slide runs payIndex 0,1,2,3, holds at 3 while stopTime counts to 30, then
                // jumps to 4 and carries on. The jump is needed because this guard stops
                // increments at exactly 3.
                if (payIndex != 3)
                        payIndex++;
                if (payIndex == 3) {
                        stopTime++;
                        if (stopTime >= 30) {
                                payIndex = 4;
                        }
                }
                // Reaching 8 ends the leftward slide. payIndex is pinned back to 7 because addX is
                // read with it, so addX needs 8 entries (0..7). stopTime is cleared because
                // otherwise the next hold at 3 would see stopTime already at 30 or more and skip
                // the pause.
                if (payIndex >= 8) {
                        payIndex = 7;
                        stopTime = 0;
                        stpe++;
                }

        }

        //图片向右移动，在中间停留
        public void drawImageToRight(int x, int y, int layer) {
                int x2 = x + 240 + addX[payIndex];
                int y2 = y + 160;
                Tools.addImage(29, 1, /* x */x2, /* y */y2, (byte) 4, (byte) 0,
                                layer);
                if (payIndex == 7) {

                        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
                }
                // This mirrors the leftward slide. payIndex runs 7 down to 3, holds 30 counts,
                // jumps to 2, then goes down to -1.
                if (payIndex != 3)
                        payIndex--;
                if (payIndex == 3) {
                        stopTime++;
                        if (stopTime >= 30) {
                                payIndex = 2;
                        }
                }
                // Going below 0 ends the rightward slide. payIndex is pinned to 0 so that the next
                // stpe 2 slide starts from the left end, with the entry sound. stopTime is reset
                // for the next hold.
                if (payIndex < 0) {
                        payIndex = 0;
                        stopTime = 0;
                        stpe++;
                }
        }

        //精灵高处掉下
        public void drawImageToUp(int x, int y, int layer) {
                final int[] degrees = { -2, 240, 270 };
                // The first entry flips between -2 and 2 with gameTime, so image 6 rocks back and
                // forth.
                degrees[0] = (GCanvas.gameTime / 2 % 2 == 0) ? -2 : 2;
                final float scale[] = { 0.2f, 0.4f, 0.6f, 1.0f, 1.2f };
                int x2 = x + 240;
                // payIndex enters stpe 3 at 7 and falls to 3, so 7 - payIndex runs 0..4. addY
                // needs at least 5 entries.
                int y2 = y + 160 + addY[7 - payIndex]+30;
                if (payIndex == 3) {
                        Tools.addImage(29, 6, x2 + 30,255, 1, /* scale */2.5f, 2.5f,
                                        (byte) 5, (byte) 0, layer, degrees);
                }
                Tools.addImage(29, 3, /* x */x2, /* y */y2, (byte) 4, (byte) 0,
                                layer);
                if (payIndex == 7) {
                        GCanvas.sound.playMusicFromSoundPool(R.raw.showcard);
                }
                if (payIndex == 3) {
                        Tools.addImage(29, 5,
                                        x2, 242, /* scale */
                                        scale[scaleTime], scale[scaleTime], (byte) 4, (byte) 0, layer);
                }
                // scaleTime advances only while gameTime/2 is even. It counts from the first frame
                // of stpe 3, not from when image 5 appears at payIndex 3. It grows through
                // 0.2..1.2. On reaching 5 it is set back to 3, so it then alternates 3 and 4,
                // pulsing between 1.0 and 1.2.
                if (GCanvas.gameTime / 2 % 2 == 0) {
                        scaleTime++;
                        if (scaleTime >= scale.length)
                                scaleTime = (byte) (scale.length - 1 - 1);
                }
                // Once payIndex reaches 3 it stays there, so images 6 and 5 keep drawing every
                // frame of stpe 3.
                if (payIndex != 3)
                        payIndex--;
        }

        private void drawPayPointBg(int layer) {// 背景延伸处理
                // 主图
                float scaleX = 1, scaleY = 1;
                int Y = 295;
                if (shopState == 0) {
                        Y = shopIndex * 295 / shopIndexDownMax;//y轴伸展

                }
                int x = 240, y = Y - 295;
                if (shopState == 1) {
                        final float[] scale1 = { 1.10f, 1.00f, 0.95f, 1.00f, 1.05f, 1.00f };
                        scaleY = scale1[Math.min(shopIndex / 2, scale1.length - 1)];
                }
                Tools
                                .addImage(11, 0, /* x */x, /* y */y, 0, scaleX, scaleY,
                                                (byte) 6, (byte) 0, layer, null);
                Tools.addImage(11, 0, /* x */x, /* y */y, 0, scaleX, scaleY,
                                (byte) 0, (byte) 1, layer, null);
                // Same joining rule as the shop background with a 199 px piece. At 1.10 the offset
                // is (int)218.9 = 218. Y runs 0..295 over shopIndex 0..5.
                int off = (int) (199 * scaleY);
                Tools
                                .addImage(11, 1, /* x */x, /* y */y + off, 0, scaleX,
                                                scaleY, (byte) 6, (byte) 0, layer, null);
                Tools
                                .addImage(11, 1, /* x */x, /* y */y + off, 0, scaleX,
                                                scaleY, (byte) 0, (byte) 1, layer, null);
        }

        private void drawPayPointInfo(int layer) {
                if (shopState >= 2) {
                        if (shopState >= 2) {
                                final int[] startIndex = new int[] { 0 };
                                for (int i = 0; i < startIndex.length; i++) {
                                        int index = Tools.atArea((shopIndex - startIndex[i]), 0, 3);
                                        int x = 240;
                                        int y = 228;
                                        float scaleY = 1;

                                        if (shopState == 2) {
                                                scaleY = (index / 3.0f) + 0.001f;
                                        }
                                        int img = 18;
                                        Tools.addImage(11, img, x, y, 0, 1, scaleY,
                                                        (byte) 5, (byte) 0, layer, null);
                                }
                        }

                        drawShopInfo(6);

                }

        }

        // 检验是否断点事件是否开始
        private void checkSMSIndex() {
                // Only states 0 and 1 advance here. State 2 and later are left to other code.
                switch (shopState) {
                case 0:
                        if (shopIndex > shopIndexDownMax) {
                                setShopSate((byte) 1);
                        }
                        break;
                case 1:
                        if (shopIndex > shopIndexStretchMax) {
                                setShopSate((byte) 2);
                        }
                        break;
                default:
                        break;
                }
        }

        /**
         * Rows are indexed by teachPlace. [0] is x and [1] is y. Place 2 mirrors the window to
         * enter from the right with anchor 0.
         */
        static short[][] teachPos;

        public static void initTeach(int id, int place) {
                teachRule = true;
                teachId = id;
                teachPlace = place;
                teachIndex = 0;
                twIndex = 0;
                tcIndex = 0;
                teachTime = 0;

                // teachPlace and teachId must be set before this call, because initTeachButton
                // reads both.
                initTeachButton(teachPos[place]);
                GCanvas.setSystemEvent((byte) 21, false, true);
                // 声音
                GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
        }

        private static void closeTeach() {
                teachRule = false;
        }

        public static void freeTeach() {
                GCanvas.clearSystemEvent();
                Rank.finish();
                relievePause();

        }

        private void drawTeach() {
                drawTeachWindow();
                drawTeachButton();

                runTeachRule();

        }

        private void drawTeachWindow() {// 画教程窗口
                int x, y;
                y = teachPos[teachPlace][1] - 125;
                switch (teachPlace) {
                case 2:
                        // At twIndex 0 the window sits 240 px off its resting x, to the right for
                        // place 2 and to the left otherwise. It reaches teachPos x at twIndexMax.
                        // For example, twIndexMax 10 and twIndex 5 give 120 px. twIndexMax must
                        // not be 0.
                        x = teachPos[teachPlace][0] + (twIndexMax - twIndex) * 240
                                        / twIndexMax;
                        break;
                default:
                        x = teachPos[teachPlace][0] - (twIndexMax - twIndex) * 240
                                        / twIndexMax;
                        break;

                }
                byte anchor = (teachPlace == 2) ? (byte) 0 : 1;

                int alf = 0;
                // tcIndex * 20 / tcIndexMax runs 0..20, so ALPHA needs 21 entries and tcIndexMax
                // must not be 0.
                int alpha = Tools.ALPHA[tcIndex * 20 / tcIndexMax];
                int scale = 0;// 比例

                int layer = 5000;

                final int[] degrees = null;
                final float[] scales = null;
                switch (teachId) {
                case 0:
                        Tools.addImage(15, 10, x, y, alf, /* scale */scale, scale,
                                        (byte) 3, anchor, layer, degrees, scales);

                        // teachIndex indexes this table, so it must stay in 0..4.
                        int[] tcImg = { 0, 0, 1, 2, 2 };

                        Tools.addImage(15, tcImg[teachIndex], x + 18, y + 17, alpha,
                                        /* scale */scale, scale, (byte) 3, (byte) 0, layer, degrees,
                                        scales);

                        switch (teachIndex) {
                        case 2:
                                // teachTime counts frames, incremented in runTeachRule after
                                // drawing. After 20 frames at step 2 the tutorial moves to step 3.
                                // tcIndex is reset so the fade starts again.
                                if (teachTime > 20) {
                                        teachIndex = 3;// 关闭窗口
                                        tcIndex = 0;
                                }
                                break;
                        }

                        break;
                // default sits among the cases, but every case ends in break. Ids 3, 12 and 15
                // therefore never reach it.
                default:
                        Tools.addImage(15, 10, x, y, alf, /* scale */scale, scale,
                                        (byte) 3, anchor, layer, degrees, scales);

                        Tools.addImage(15, teachId, x + 18, y + 17, alf, /* scale */
                                        scale, scale, (byte) 3, (byte) 0, layer, degrees, scales);
                        break;
                case 3:// 画商店上的教程
                        drawTeachShop(x, y, alpha, scale, anchor, layer);
                        break;
                case 12:
                        int[] tcImg3 = { 12, 13, 13, 16, 2 };

                        Tools.addImage(15, 10, x, y, alf, /* scale */scale, scale,
                                        (byte) 3, anchor, layer, degrees, scales);

                        Tools.addImage(15, tcImg3[teachIndex], x + 18, y + 22, alf,
                                        /* scale */scale, scale, (byte) 3, (byte) 0, layer, degrees,
                                        scales);
                        break;
                case 15:
                        int[] tcImg2 = { 15, 15, 16, 16, 2 };

                        Tools.addImage(15, 10, x, y, alf, /* scale */scale, scale,
                                        (byte) 3, anchor, layer, degrees, scales);

                        Tools.addImage(15, tcImg2[teachIndex], x - 16, y + 22, alf,
                                        /* scale */scale, scale, (byte) 3, (byte) 0, layer, degrees,
                                        scales);
                        break;

                }

        }

        private void drawTeachShop(int x, int y, int alpha, float scale, byte anchor,
                        int layer) {// 画商店上的教程
                int teachLayer = 8100;
                final int[] degrees = null;
                final float[] scales = null;
                switch (teachIndex) {
                case 0:
                        Tools.addImage(15, 10, x, y, alpha, /* scale */scale, scale,
                                        (byte) 3, anchor, teachLayer, degrees, scales);
                        Tools.addImage(15, teachId, x - 16, y + 17, alpha, /* scale */
                                        scale, scale, (byte) 3, (byte) 0, teachLayer, degrees,
                                        scales);
                        break;
                case 1:
                        drawShop();
                        drawMidButton(23, teachLayer);
                        // Once the shop panel has grown, the tutorial moves to place 2. The window
                        // indexes are reset so it enters again from 240 px to the right. teachTime
                        // is reset, which the mask fade in step 2 relies on.
                        if (shopState == 3 && shopIndex > shopIndexOtherMax) {
                                {
                                        twIndex = 0;
                                        tcIndex = 0;

                                        teachPlace = 2;
                                        teachTime = 0;
                                        // This local shadows the static teachPos table and holds
                                        // only the place 2 row.
                                        short[] teachPos = Rank.teachPos[teachPlace];
                                        int[] buttonData = new int[] {
                                                        teachPos[0] + 46,
                                                        teachPos[1] + 252, 44, 32 };
                                        Engine.sysBn[0].init(0, buttonData[0], buttonData[1],
                                                        buttonData[2], buttonData[3], 0);
                                        Engine.sysBn[1].init(1, 37, 68, 127, 130, 0);
                                        // This moves to step 2.
                                        teachIndex++;

                                }
                        }
                        break;
                case 2:
                        drawShop();
                        drawMidButton(23, teachLayer);
                        // The mask darkens over the first 10 frames of step 2, then holds at
                        // ALPHA[10].
                        Tools.addMask(0, 0, 480, 320,
                                        Tools.ALPHA[Math.min(10, teachTime)], teachLayer);

                        Tools.addImage(15, 10, x, y, alpha, /* scale */scale, scale,
                                        (byte) 3, anchor, teachLayer, degrees, scales);
                        Tools.addImage(15, 7, x, y + 35, alpha, /* scale */scale, scale,
                                        (byte) 3, (byte) 0, teachLayer, degrees, scales);

                        break;
                case 3:
                        drawShop();
                        drawMidButton(23, teachLayer);
                        break;
                case 4:
                        drawShop();
                        drawMidButton(23, teachLayer);
                        break;
                }

        }

        private void runTeachRule() {// 教程的运行规则
                if (teachRule) {// 开启教程时的规则
                        twIndex = Tools.nearToNum(twIndex, twIndexMax, 1);
                        tcIndex = Tools.nearToNum(tcIndex, tcIndexMax, 1);
                } else {// 关闭教程时的规则
                        twIndex = Tools.nearToNum(twIndex, 0, 1);
                        tcIndex = Tools.nearToNum(tcIndex, 0, 1);
                        // The tutorial is freed only when both indexes are back at 0. The window
                        // therefore finishes sliding out and fading before it is removed.
                        if (twIndex == 0 && tcIndex == 0) {
                                freeTeach();
                        }
                }

                teachTime++;

        }

        private static void initTeachButton(short[] pos) {

                short[] teachPos = Rank.teachPos[teachPlace];
                // This offset matches the 240 px start offset used in drawTeachWindow.
                int x0 = teachPos[0] + ((teachPlace == 2) ? 240 : -240);
                int y0 = teachPos[1] - 125;
                byte key = 0;// 触摸区感应方式.

                System.out.println("Rank initTeachButton teachId:"+teachId);

                Button.removeSystemButton();
                // 第一个按钮：确定
                int[] buttonData = new int[] { pos[0], pos[1] + 80, 85, 40 };
                // 第二个按钮：关闭
                switch (teachId) {
                // Id 6 gets both buttons. The listed ids set only sysBn[1], and any other id sets
                // only sysBn[0].
                case 6:
                        Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2], buttonData[3], key);
                        Engine.sysBn[1].init(1, 280, 160, 80, 80, 0);
                        break;
                case 15:
                        Engine.sysBn[1].init(1, 280, 40,40,40, key);
                        break;
                case 12:
                        // For id 12, sysBn[1] covers the whole 480x320 screen, so any touch
                        // triggers it.
                        Engine.sysBn[1].init(1, 0, 0,480,320, key);
                        break;
                case 4:
                        Engine.sysBn[1].init(1, 120, 120,40,40, key);
                        break;
                case 3:
                        Engine.sysBn[1].init(1, 400, 40, 40, 40, key);
                        break;
                case 0:
                        Engine.sysBn[1].init(1, 120, 160, 40, 40, key);
                        break;
                default:
                        Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2], buttonData[3], key);
                }
        }
}
