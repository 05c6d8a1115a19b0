package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PoolGame extends CameraBase implements Frame {
    public static GameEngine gameState;
    public static int replayIndex = 0;
    public static int spinX = 0;
    public static int spinY = 0;
    /**
     * 0.5 in 16.16 fixed point.
     */
    public static int powerLevel = 32768;
    public static boolean optionEnabled = false;
    private static AnimationData activeSprite;
    private static AnimationData[] gauges = new AnimationData[2];
    public static BitmapFont font;
    public static int settingValue = 1;
    public static int commentaryCategory = 2;
    public static FlowPanel banner;
    private static boolean blinkOn = false;
    public static int lives = 0;
    public static int cellIndex = 0;
    public static int phase = -1;
    public static int animate = 1;
    public static int cursor = 0;
    public static int fadeOffset = 0;
    public static int cameraOffset;
    public static int cameraMargin;
    public static int[][][] ballPlanes;
    private static int[] cueVector;
    private static int[] ballOrder;
    private static int[] ballRank;
    private static int[] deltaVec;
    private static int[] cellValues;
    private final int rowHeight = CameraBase.scaleY(4);
    /**
     * The height is rowHeight * 28 + 1: 28 rows sharing edges plus one closing line.
     */
    private final Box powerBar = new Box(CameraBase.scaleX(6), CameraBase.scaleY(60), CameraBase.scaleX(12), rowHeight * 28 + 1);
    private final int shotRowHeight = CameraBase.scaleY(6);
    private final Box spinBar = new Box(CameraBase.scaleX(4), CameraBase.scaleY(95), CameraBase.scaleX(12), shotRowHeight * 3 + 1);
    private static String message;
    private static int animationStep;
    private static int cushionHits;
    public static int[] cameraPos;
    private static int[] tempVector;

    // Picks the entry in range that lies in view and whose normalized offset from cameraPos
    // gives the smallest dot product with its direction.
    private static int pickClosestPocket(int startIndex, int endIndex) {
        // Starts at 1.0 in 16.16, so only entries whose dot product is below 1.0 can win. If none
        // qualifies, or the range is empty, index 0 is returned.
        int bestDist = 65536;
        int bestIndex = 0;
        updateCamera(cueVector, ballOrder);
        for (int i = startIndex; i < endIndex; i++) {
            VectorMath.transformVector(ballRank, ballPlanes[i][2]);
            if (i != 1 && i != 8) {
                cellValues[0] = ballPlanes[i][3][0] + (((ballRank[0] ^ Interpolator.spanX / 2) & 0x8000000) != 0 ? -(int) ((long) -ballRank[0] * (Interpolator.spanX / 2) >> 16)
                        : (int) ((long) ballRank[0] * (Interpolator.spanX / 2) >> 16));
                cellValues[1] = ballPlanes[i][3][1] + (((ballRank[1] ^ Interpolator.spanX / 2) & 0x8000000) != 0 ? -(int) ((long) -ballRank[1] * (Interpolator.spanX / 2) >> 16)
                        : (int) ((long) ballRank[1] * (Interpolator.spanX / 2) >> 16));
            } else {
                cellValues[0] = ballPlanes[i][3][0] + (((ballRank[0] ^ Interpolator.spanX / 2) & 0x8000000) != 0 ? -(int) ((long) -ballRank[0] * (Interpolator.spanX / 2) >> 16)
                        : (int) ((long) ballRank[0] * (Interpolator.spanX / 2) >> 16));
                cellValues[1] = ballPlanes[i][3][1] + (((ballRank[1] ^ Interpolator.spanX / 2) & 0x8000000) != 0 ? -(int) ((long) -ballRank[1] * (Interpolator.spanX / 2) >> 16)
                        : (int) ((long) ballRank[1] * (Interpolator.spanX / 2) >> 16));
                int offset;
                // Entries 1 and 8 are dropped when their offset point is more than 12.0 in 16.16
                // from cueVector on the x axis.
                if ((offset = cueVector[0] - cellValues[0] < 0 ? -(cueVector[0] - cellValues[0]) : cueVector[0] - cellValues[0]) > 786432) continue;
            }
            ballOrder[0] = cellValues[0] - cameraPos[0];
            ballOrder[1] = cellValues[1] - cameraPos[1];
            VectorMath.transformVector(ballOrder, ballOrder);
            int dot = (((ballOrder[0] ^ ballRank[0]) & 0x8000000) != 0 ? -(int) ((long) -ballOrder[0] * ballRank[0] >> 16)
                    : (int) ((long) ballOrder[0] * ballRank[0] >> 16)) + (((ballOrder[1] ^ ballRank[1]) & 0x8000000) != 0
                    ? -(int) ((long) -ballOrder[1] * ballRank[1] >> 16) : (int) ((long) ballOrder[1] * ballRank[1] >> 16));
            int dx = cueVector[0] - cellValues[0] < 0 ? -(cueVector[0] - cellValues[0]) : cueVector[0] - cellValues[0];
            int dy = cueVector[1] - cellValues[1] < 0 ? -(cueVector[1] - cellValues[1]) : cueVector[1] - cellValues[1];
            // Both axis distances to cueVector must be under half the span. Ties keep the earlier
            // entry.
            if (dx >= Interpolator.spanX / 2 || dy >= Interpolator.spanY / 2 || dot >= bestDist) continue;
            bestDist = dot;
            bestIndex = i;
        }
        return bestIndex;
    }

    // Picks the entry in range whose offset point lies closest to target.
    private static int pickNearestBall(int[] target, int startIndex, int endIndex) {
        int bestDist = Integer.MAX_VALUE;
        int bestIndex = 0;
        for (int i = startIndex; i < endIndex; i++) {
            VectorMath.transformVector(cellValues, ballPlanes[i][2]);
            int[] dest;
            int destIndex;
            int value;
            if (i != 1 && i != 8) {
                deltaVec[0] = ballPlanes[i][3][0] + (((cellValues[0] ^ Interpolator.spanX) & 0x8000000) != 0 ? -(int) ((long) -cellValues[0] * Interpolator.spanX >> 16)
                        : (int) ((long) cellValues[0] * Interpolator.spanX >> 16));
                dest = deltaVec;
                destIndex = 1;
                value = ballPlanes[i][3][1] + (((cellValues[1] ^ Interpolator.spanX) & 0x8000000) != 0 ? -(int) ((long) -cellValues[1] * Interpolator.spanX >> 16)
                        : (int) ((long) cellValues[1] * Interpolator.spanX >> 16));
            } else {
                // Entries 1 and 8 push their point out by three quarters of spanMiddle instead of
                // spanX.
                deltaVec[0] = ballPlanes[i][3][0] + (((cellValues[0] ^ Interpolator.spanMiddle * 3 / 4) & 0x8000000) != 0
                        ? -(int) ((long) -cellValues[0] * (Interpolator.spanMiddle * 3 / 4) >> 16) : (int) ((long) cellValues[0] * (Interpolator.spanMiddle * 3 / 4) >> 16));
                dest = deltaVec;
                destIndex = 1;
                value = ballPlanes[i][3][1] + (((cellValues[1] ^ Interpolator.spanMiddle * 3 / 4) & 0x8000000) != 0
                        ? -(int) ((long) -cellValues[1] * (Interpolator.spanMiddle * 3 / 4) >> 16) : (int) ((long) cellValues[1] * (Interpolator.spanMiddle * 3 / 4) >> 16));
            }
            dest[destIndex] = value;
            deltaVec[0] = target[0] - deltaVec[0];
            deltaVec[1] = target[1] - deltaVec[1];
            int dist;
            // Squared distance orders entries the same as true distance, so no square root is
            // needed. Ties keep the lower index, and an empty range returns 0.
            if ((dist = VectorMath.dot(deltaVec, deltaVec)) >= bestDist) continue;
            bestDist = dist;
            bestIndex = i;
        }
        return bestIndex;
    }

    // Draws the side rails of a gauge bar and the sprites above and below it.
    private static void drawBarFrame(Graphics graphics, Box bar) {
        // Sprite drawing may leave a narrowed clip behind. The full screen clip is restored before
        // any plain drawing.
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
        GraphicsUtil.setColor(graphics, 0);
        graphics.fillRect(bar.x - 3, bar.y, 3, bar.height);
        graphics.fillRect(bar.x + bar.width, bar.y, 3, bar.height);
        GraphicsUtil.setColor(graphics, 8618883);
        graphics.drawLine(bar.x - 2, bar.y, bar.x - 2, bar.y + bar.height);
        graphics.drawLine(bar.x + bar.width + 1, bar.y, bar.x + bar.width + 1, bar.y + bar.height);
        // Key state bits 1 and 8 select frame 1 of the sprites above and below the bar, and frame
        // 0 otherwise.
        gauges[0].draw(graphics, (CameraBase.keyState & 1) != 0 ? 1 : 0, bar.x - 3, bar.y - gauges[0].getHeight(0));
        gauges[1].draw(graphics, (CameraBase.keyState & 8) != 0 ? 1 : 0, bar.x - 3, bar.y + bar.height);
    }

    // The power bar fills from green through yellow to red as power builds.
    private void drawPowerBar(Graphics graphics) {
        this.powerBar.x = (short) lerpValue(fadeOffset, -this.powerBar.width, CameraBase.scaleX(4));
        this.powerBar.width = (short) (gauges[0].getWidth(0) - 6);
        drawBarFrame(graphics, this.powerBar);
        // Sprites drawn in drawBarFrame can leave the clip narrowed, so it is reset again before
        // the raw segment drawing.
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
        int level = divideRounded(powerLevel, 28) * 28 + 64;
        int shifted = level < 0 ? -(-level >> 16) : level >> 16;
        // The lit count is the integer part of the 16.16 level, held to 0..28, so out-of-range
        // power never lights more segments than exist.
        int litCount = shifted < 0 ? 0 : shifted > 28 ? 28 : shifted;
        for (int segment = 0; segment < 28; segment++) {
            // 1769472 is 27 << 16, so ratio is segment / 27 in 16.16: segment 0 gives 0, segment
            // 27 gives 65536, the top segment at full colour.
            int ratio = (int) (((long) (segment < 0 ? -(-segment << 16) : segment << 16) << 16) / 1769472L);
            int fillColor;
            int borderColor;
            if (segment < litCount) {
                // 21845 is about one third of 65536. Below it the green-to-yellow blend is scaled
                // by 3, and above it the yellow-to-red blend is scaled by 3/2, so each sub-range
                // sweeps a full 0..65536 blend.
                if (ratio < 21845) {
                    fillColor = GraphicsUtil.blendColor(ratio * 3, 65280, 16776960);
                    borderColor = GraphicsUtil.blendColor(ratio * 3, 32512, 8355584);
                } else {
                    fillColor = GraphicsUtil.blendColor((ratio - 21845) * 3 / 2, 16776960, 16711680);
                    borderColor = GraphicsUtil.blendColor((ratio - 21845) * 3 / 2, 8355584, 8323072);
                }
            } else {
                fillColor = 4144959;
                borderColor = 2039583;
            }
            GraphicsUtil.setColor(graphics, borderColor);
            // Segment 0 is the bottom row. Each outline spans rowHeight + 1 pixels, so neighbours
            // share an edge, and the box height rowHeight * 28 + 1 leaves room for the last line.
            graphics.drawRect(this.powerBar.x, this.powerBar.y + (28 - segment - 1) * this.rowHeight, this.powerBar.width - 1, this.rowHeight);
            GraphicsUtil.setColor(graphics, fillColor);
            graphics.fillRect(this.powerBar.x + 1, this.powerBar.y + (28 - segment - 1) * this.rowHeight + 1, this.powerBar.width - 2, this.rowHeight - 1);
        }
    }

    /**
     * Draws the spin selector, sliding in from the left during the listed mode and phase changes.
     */
    private void drawAimGrid(Graphics graphics) {
        int cellSize = activeSprite.getWidth(0) / 7;
        int originX = activeSprite.getWidth(0) - cellSize >> 1;
        int originY = activeSprite.getHeight(0) - cellSize >> 1;
        int shiftX = 0;
        if (gameState.previousMode == 8 && animate == 1 || phase != 2 && phase != 3 && animate == 2 || gameState.previousMode == 1 && gameState.phase == 2 && animate == 1
                || gameState.phase == 3 && phase != 2 && animate == 2) {
            shiftX = lerpValue(fadeOffset, -activeSprite.getWidth(0), 0);
        }
        activeSprite.draw(graphics, 0, shiftX, 0);
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
        int tiltX = divideRounded(spinX, 3) * 4 < 0 ? -(-(divideRounded(spinX, 3) * 4) >> 16) : divideRounded(spinX, 3) * 4 >> 16;
        // Spin is scaled and truncated to whole cells, then clamped to ±3. The y sign is flipped
        // because screen y grows downward.
        int tiltY = -divideRounded(spinY, 3) * 4 < 0 ? -(-(-divideRounded(spinY, 3) * 4) >> 16) : -divideRounded(spinY, 3) * 4 >> 16;
        int clampX = tiltX < -3 ? -3 : tiltX > 3 ? 3 : tiltX;
        int clampY = tiltY < -3 ? -3 : tiltY > 3 ? 3 : tiltY;
        for (int row = -3; row < 4; row++) {
            // Row r holds 7 - 2|r| cells centred on the middle column, forming a diamond seven
            // cells wide.
            for (int col = 0; col < 7 - ((row < 0 ? -row : row) * 2); col++) {
                int x = originX + col * cellSize - cellSize * (3 - (row < 0 ? -row : row)) + shiftX;
                int y = originY + row * cellSize;
                // Only the cell whose column offset from centre equals clampX on row clampY is
                // drawn green.
                GraphicsUtil.setColor(graphics, clampX == col - (3 - (row < 0 ? -row : row)) && clampY == row ? 65280 : 6250335);
                graphics.fillRect(x, y, cellSize, cellSize);
                GraphicsUtil.setColor(graphics, 0);
                graphics.drawRect(x, y, cellSize, cellSize);
            }
        }
    }

    // Interpolates between two values using a 16.16 fixed point ratio.
    private static int lerpValue(int fraction, int from, int to) {
        // The fraction is clamped to 0..1.0 in 16.16. For example, lerpValue(32768, -20, 4)
        // returns -8.
        int clamped = fraction < 0 ? 0 : fraction > 65536 ? 65536 : fraction;
        int diff;
        return ((((diff = to - from) ^ clamped) & 0x8000000) != 0 ? -(int) ((long) -diff * clamped >> 16) : (int) ((long) diff * clamped >> 16))
                + from;
    }

    // Three-segment gauge with lives + 1 segments lit, marked by a yellow frame while blinkOn is set.
    private void drawSpinBar(Graphics graphics) {
        int barValue = fadeOffset;
        if (cellIndex == 0) {
            // On cell 0, the slide fraction is capped by |cameraOffset + cameraMargin| divided by
            // the bar height, so the bar cannot come further in than that offset allows.
            int sum = cameraOffset + cameraMargin;
            int absSum = sum < 0 ? -sum : sum;
            int shifted = absSum < 0 ? -(-absSum << 16) : absSum << 16;
            int quotient = shifted / this.spinBar.height;
            barValue = quotient < barValue ? quotient : barValue;
        }
        this.spinBar.x = (short) lerpValue(barValue, -this.spinBar.width, CameraBase.scaleX(4));
        this.spinBar.width = (short) (gauges[0].getWidth(0) - 6);
        drawBarFrame(graphics, this.spinBar);
        // The yellow frame shows only while modeTimer is below 5.0 in 16.16, and only on frames
        // where blinkOn is set.
        if (blinkOn && MainScreen.tutorialSeen && animate == 0 && gameState.timer < 327680) {
            GraphicsUtil.setColor(graphics, 16776960);
            graphics.drawRect(this.spinBar.x - CameraBase.scaleX(3), this.spinBar.y - CameraBase.scaleY(8), this.spinBar.width + CameraBase.scaleX(6), this.spinBar.height + CameraBase.scaleY(16));
        }
        // Zero lives lights one segment, two or more lights all three, and -1 lights none.
        int litSegments = lives + 1;
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
        for (int segment = 0; segment < 3; segment++) {
            int fillColor = 0;
            int borderColor = 0;
            if (segment < litSegments) {
                int shade;
                switch (segment) {
                    case 0:
                        fillColor = 8388352;
                        shade = 4161280;
                        borderColor = shade;
                        break;
                    case 1:
                        fillColor = 16776960;
                        shade = 8355584;
                        borderColor = shade;
                        break;
                    case 2:
                        fillColor = 16756480;
                        shade = 8347392;
                        borderColor = shade;
                        break;
                }
            } else {
                fillColor = 4144959;
                borderColor = 2039583;
            }
            GraphicsUtil.setColor(graphics, borderColor);
            // Segments stack bottom-up, sharing edges just like the power bar rows.
            graphics.drawRect(this.spinBar.x, this.spinBar.y + (3 - segment - 1) * this.shotRowHeight, this.spinBar.width - 1, this.shotRowHeight);
            GraphicsUtil.setColor(graphics, fillColor);
            graphics.fillRect(this.spinBar.x + 1, this.spinBar.y + (3 - segment - 1) * this.shotRowHeight + 1, this.spinBar.width - 2, this.shotRowHeight - 1);
        }
    }

    public static void drawTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
        // The triangle is filled first and then outlined in black, so the outline stays on top.
        GraphicsUtil.setColor(graphics, color);
        GraphicsUtil.fillTriangle(graphics, x1, y1, x2, y2, x3, y3);
        GraphicsUtil.setColor(graphics, 0);
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x2, y2, x3, y3);
        graphics.drawLine(x3, y3, x1, y1);
    }

    private static void updateMessage() {
        String text;
        switch (gameState.phase) {
            case 1: text = "AIM"; break;
            case 2: text = "SPIN"; break;
            case 3: text = "POWER"; break;
            case 5: text = "OUTCOME"; break;
            case 8: text = "VIEW"; break;
            case 9: text = "SELECT BALL"; break;
            case 10: text = "MOVE BALL"; break;
            case 11:
                // Challenge types 3 and 4 set message directly and return, as does any type other
                // than 2, so message is left unchanged in those cases.
                if (GameEngine.mode == 3) message = "TRICK SHOT";
                if (GameEngine.mode == 4) message = "TALENT";
                if (GameEngine.mode == 2) text = "TIME CHALLENGE";
                else return;
                break;
            case 12: text = "MATCH SUMMARY"; break;
            case 13: text = "NOMINATE BALL"; break;
            case 14: text = "NOMINATE POCKET"; break;
            case 16: text = "STATISTICS"; break;
            case 17: text = "KILLER POOL"; break;
            case 18: text = "LIVES LEFT"; break;
            // A null message hides the label in drawMessage.
            default: text = null; break;
        }
        message = text;
    }

    // Slides the current mode label in from the top; in the aim, spin and power modes it slides back out after a while.
    private void drawMessage(Graphics graphics) {
        if (message != null) {
            short fontHeight = font.getLineHeight();
            int barValue = fadeOffset;
            if (gameState.phase >= 1 && gameState.phase <= 3) {
                // In the aim, spin and power modes the level stays 1.0 until modeTimer passes 3.0
                // in 16.16, then falls linearly to 0 at 4.0, sliding the label back out.
                int rawLevel = gameState.timer > 196608 ? 65536 - (gameState.timer - 196608) : 65536;
                int level = rawLevel < 0 ? 0 : rawLevel > 65536 ? 65536 : rawLevel;
                barValue = level < fadeOffset ? level : fadeOffset;
            }
            // The label moves from one line height above the top edge down to half a line height.
            animationStep = lerpValue(barValue, -fontHeight, fontHeight >> 1);
            drawCenteredText(graphics, font, message, animationStep);
        }
    }

    // After a foul, these lines report what kind of foul it was.
    private static void drawFoulText(Graphics graphics, int x, int y, int step) {
        String title = "FOUL!";
        String line1 = "";
        String line2 = "";
        String text;
        // An unlisted foulType leaves both lines empty, so only the title is drawn.
        switch (GameEngine.foulType) {
            case 1: line1 = "MISS"; break;
            case 2: line1 = "SCRATCH"; text = ""; line2 = text; break;
            case 3: line1 = "POTTED"; text = "ILLEGAL BALL"; line2 = text; break;
            case 4: line1 = "HIT"; text = "ILLEGAL BALL"; line2 = text; break;
            case 5: title = "FOUL"; line1 = "ILLEGAL BREAK"; break;
            case 6: line1 = "DIDN'T HIT"; text = "CUSHION"; line2 = text; break;
            case 7: line1 = new StringBuffer().append("FOUL ON ").append(replayIndex == 2 ? "9" : "8").toString(); break;
            case 8: line1 = "DID NOT"; text = "NOMINATE"; line2 = text; break;
        }
        // The title appears at 0.25 and the two lines at about 0.333 and 0.5 of modeTimer in
        // 16.16. When animate is 2 all three show at once. Each line sits at x + y times its index
        // from step.
        if (animate == 2 || gameState.timer > 16384) drawCenteredText(graphics, font, title, x + y * step);
        if (animate == 2 || gameState.timer > 21845) drawCenteredText(graphics, font, line1, x + y * (step + 1));
        if (animate == 2 || gameState.timer > 32768) {
            // An illegal break shows the banner in place of a second line.
            if (GameEngine.foulType == 5) {
                banner.paint(graphics);
            } else {
                drawCenteredText(graphics, font, line2, x + y * (step + 2));
            }
        }
    }
}
