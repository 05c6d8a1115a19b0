package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class PoolGame extends CameraBase implements Frame {
    public static GameEngine engine;
    public static int currentLevel = 0;
    public static int levelIndex = -1;
    public static int[] scores = new int[2];
    public static int bestOf = 1;
    public static int aimAngle = 64;
    public static int spinX = 0;
    public static int spinY = 0;
    /**
     * 32768 is half of full power (1 << 16).
     */
    public static int powerLevel = 32768;
    public static AnimationData ballLayer;
    public static AnimationData announcer;
    public static Image backgroundImage;
    public static boolean finished = false;
    private static AnimationLoader animationLoader;
    public static BitmapFont font;
    public static BitmapFont secondaryFont = null;
    public static final int[] BALLS_PER_LEVEL = {
        1, 1, 1, 1, 1, 1, 1, 1, 1
    };
    public static final int[] TIME_LIMITS = {
        120000, 120000, 120000, 120000, 115000, 100000, 145000, 120000
    };
    public static final int[] EXTRA_BALL_COUNTS = new int[0];
    public static int controlMode = 1;
    public static int commentaryCategory = 2;
    public static boolean dialogShown = false;
    public static FlowPanel banner;
    private int blinkTimer = 0;
    /**
     * This is compared with frameMillis, so it is in milliseconds.
     */
    private int blinkPeriod = 500;
    private static boolean blinkOn = false;
    public static int aimSpeedIndex = 0;
    public static int cellIndex = 0;
    public static int frameStep = 1;
    public static int activeCount = 0;
    public static int activeIndex = -1;
    public static int forcedKind = -1;
    public static String statusText;
    public static int gameScreen = 1;
    public static int subState = 0;
    public static boolean aimLocked = false;
    public static byte[] replayData;
    public static Vector levelData = new Vector();
    /**
     * Indexed by aimSpeedIndex, so it must stay in 0..2.
     */
    public static final int[] AIM_SPEEDS = {256, 2048, 16384};
    private static int delayTimer = 0;
    private int lastPocket = 0;
    private static boolean retryPending = false;
    public static int skipFrames = 0;
    private static int[] placementAxisY = new int[2];
    private static int[] placementAxisX = new int[2];
    private static int[] aimDelta = new int[2];
    public static int cameraOffset;
    public static int scrollRange;
    public static int viewHeight;
    public static int cameraMargin;
    private static int[] cueVector;
    private static int[] ballOrder;
    private static int[] guideStart;
    private static int[] guideEnd;
    private static int[] guideHit;
    private static int focusIndex;
    public static boolean aimReady;
    public static int[] shotDirection;
    private static final int[] BASE_VECTOR;
    private static int[] worldPoint;
    private static int[][] projectedPoints;
    public static boolean needsLayout;

    public static void setupLevel(int level) {
        statusText = "";
        currentLevel = level;
        if (GameEngine.mode == 3 || GameEngine.mode == 4 || GameEngine.mode == 2) {
            GameApp.setTitle(getModeLevelName(GameEngine.mode, level));
        }
        if (GameEngine.mode == 0) {
            GameEngine.prepareLevel(currentLevel, 2);
            engine.loadLevel(currentLevel);
            // Level 4 in mode 0 starts in state 17 instead of the state loadLevel leaves.
            if (currentLevel == 4) {
                engine.setState(17);
            }
        }
        if (GameEngine.mode == 3 || GameEngine.mode == 4) {
            // Modes 2, 3 and 4 need at least one byte[] in levelData. An empty Vector makes
            // elementAt throw.
            replayData = (byte[]) levelData.elementAt(0);
            engine.loadReplay(replayData);
            if (!GameEngine.aiTurn) {
                GameEngine.currentPlayer = 0;
                GameEngine.ballsRequired = BALLS_PER_LEVEL[level];
                GameEngine.ballsPotted = 0;
            } else {
                GameEngine.currentPlayer = 1;
                GameEngine.ballsRequired = 0;
            }
            // startingPlayer is always the opposite of currentPlayer as set above.
            GameEngine.startingPlayer = GameEngine.aiTurn ? 0 : 1;
            // attemptsLeft is reset to 5 except in mode 3 with matchType 1, where it carries over.
            if (GameEngine.mode == 4 || MainScreen.gameMode != 1) {
                GameEngine.attemptsLeft = 5;
            }
            if (GameEngine.mode == 4) {
                GameEngine.extraBalls = EXTRA_BALL_COUNTS[level];
            }
            // This is written again after loadReplay so currentLevel ends as the level passed in.
            currentLevel = level;
        }
        if (GameEngine.mode == 2) {
            engine.loadReplay((byte[]) levelData.elementAt(0));
            GameEngine.currentPlayer = 0;
            // TIME_LIMITS has 8 entries, so level must be 0..7 in mode 2.
            GameEngine.timeLimit = TIME_LIMITS[level];
            startTimer();
        }
        // The title and description banner is shown, and state 11 waits for fire before play
        // continues through handleShotEnd.
        if (GameEngine.mode == 3 || GameEngine.mode == 4 || GameEngine.mode == 2) {
            banner.clear();
            banner.appendText(font, getLevelTitle(level));
            banner.appendText(BaseScreen.bodyFont, "\n\n" + getLevelDescription(level));
            banner.exit();
            engine.setState(11);
        }
        setScreen(1);
    }

    /**
     * These are the aim, spin, power, camera and ball-placement states that have control hints.
     */
    private static boolean isAimPhase() {
        return engine.phase == 1
            || engine.phase == 2
            || engine.phase == 3
            || engine.phase == 8
            || engine.phase == 10;
    }

    private static void showControlHints() {
        if (isAimPhase()) {
            banner.clear();

            switch (engine.phase) {
                case 1:
                    banner.appendText(BaseScreen.hintFont,
                            "UP,DOWN OR 2,8 TO CHANGE AIM SPEED\n\nLEFT,RIGHT OR 4,6 TO AIM");
                    break;
                case 2:
                    banner.appendText(BaseScreen.hintFont,
                            "JOYSTICK OR 2,4,6,8 TO CHANGE BALL SPIN");
                    break;
                case 3:
                    banner.appendText(BaseScreen.hintFont,
                            "UP,DOWN OR 2,8 TO CHANGE POWER");
                    break;
                case 8:
                    // cellIndex 0 is the top-down scroll view, and any other value is a side
                    // camera.
                    if (cellIndex == 0) {
                        banner.appendText(BaseScreen.hintFont,
                                "LEFT,RIGHT OR 4,6 TO SCROLL TABLE\n\nDOWN OR 8 FOR SIDE CAMERA");
                    } else {
                        banner.appendText(BaseScreen.hintFont,
                                "LEFT,RIGHT OR 4,6 TO CHANGE SIDE CAMERA\n\nUP OR 2 TO CHANGE TO TOPDOWN CAMERA\n\nDOWN OR 8 FOR POCKET YOU'RE AIMING AT");
                    }
                    break;
                case 10:
                    banner.appendText(BaseScreen.hintFont,
                            "JOYSTICK OR 2,4,6,8 TO MOVE BALL\n\n5 OR FIRE TO PLACE BALL");
                    break;
            }

            banner.exit();
        }
    }

    private static void handleShotEnd() {
        if (GameEngine.mode == 3 || GameEngine.mode == 4) {
            if (GameEngine.aiTurn) {
                // currentLevel is saved around resetMatch(0) so the same level is kept after the
                // reset.
                int levelNum = currentLevel;
                resetMatch(0);
                currentLevel = levelNum;
            } else {

                showCommentary(0x6);

                int commentaryState = 0x1;
                // With commentary available the flow goes to state 15 with forcedKind 1. Otherwise
                // it goes straight back to aiming (state 1).
                if (hasCommentary()) {
                    commentaryState = 0xf;
                    forcedKind = 1;
                }

                changeState(commentaryState);
            }
        }
        if (GameEngine.mode == 2) {
            changeState(1);
        }

        // The banner is cleared in every mode, including when no state change happened.
        banner.clear();
    }

    public static void armRetryTimer() {
        // States 4 and 6 act on the next frame because retryPending bypasses the timer. The 2000
        // ms applies only after that.
        delayTimer = 2000;
        retryPending = true;
    }

    // 16.16 fixed-point multiply; the sign test looks at bit 27 of the operands
    private static int multiplyFixed(int a, int b) {
        // The negative branch shifts the magnitude and negates it, so results round toward zero.
        // For example, a = 0x18000 (1.5) and b = 0x20000 (2.0) give 0x30000, and a = -1 with b =
        // 0x8000 gives 0 rather than -1.
        return ((a ^ b) & 0x8000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
    }

    private static void updateCameraView(int[] target) {
        worldPoint[0] = target[0];
        worldPoint[1] = target[1];
        worldPoint[2] = Interpolator.ballHeight;
        // The point is projected with the viewport at offset 0 so that screenY does not depend on
        // the current scroll. The viewport is set again at the end with the new offset.
        VectorMath.setViewport(0, 0, CameraBase.screenWidth, CameraBase.screenHeight);
        VectorMath.project(projectedPoints[0], worldPoint);
        // screen y of the projected point, truncated toward zero, relative to the view centre
        int screenY = (projectedPoints[0][1] < 0 ? -(-projectedPoints[0][1] >> 16) : projectedPoints[0][1] >> 16) - viewHeight / 2;
        // The offset is proportional and inverted, then clamped to ±scrollRange. For example,
        // scrollRange 40, viewHeight 200 and screenY 25 give -4*40*25/200 = -20.
        int offset = -4 * scrollRange * screenY / viewHeight;
        int clamped = offset < -scrollRange ? -scrollRange : offset > scrollRange ? scrollRange : offset;
        int goal = clamped - (CameraBase.screenHeight - viewHeight) / 2;
        if (goal != cameraOffset) {
            // scroll speed grows with the distance, with a floor of 75
            int distance = (cameraOffset - goal < 0 ? -(cameraOffset - goal) : cameraOffset - goal) * 3;
            int speed = 75 > distance ? 75 : distance;
            // The step count is speed times frameTime in 16.16. For example, a 40 px gap gives
            // speed max(75, 120) = 120, and frameTime 0x2000 then gives 15 steps.
            int moved = multiplyFixed(speed < 0 ? -(-speed << 16) : speed << 16, Application.frameTime);
            int steps = moved < 0 ? -(-moved >> 16) : moved >> 16;
            // The offset moves one pixel per step and stops at goal, so a large frame time can
            // never overshoot.
            for (int step = 0; step < steps; step++) {
                if (goal < cameraOffset) {
                    cameraOffset--;
                } else if (goal > cameraOffset) {
                    cameraOffset++;
                }
            }
        }
        VectorMath.setViewport(0, cameraOffset, CameraBase.screenWidth, CameraBase.screenHeight);
        needsLayout = true;
    }

    private void updateSelection() {
        // The camera only follows anything with the top-down view (cellIndex 0).
        if (cellIndex == 0) {
            try {
                if (GameEngine.mode == 1) {
                    updateCameraView(GameEngine.ballPos[activeCount]);
                } else if (engine.phase == 0xd) {
                    updateCameraView(GameEngine.ballPos[GameEngine.selectedIndex]);
                } else if (engine.phase == 0xe) {
                    updateCameraView(Interpolator.levelPositions[GameEngine.selectedBall]);
                } else if (engine.phase < 0x4) {
                    if (aimReady) {
                        computeAimTarget(cueVector, ballOrder);
                        if (focusIndex > 0) {
                            // When the aim focuses on a ball, the camera target's y stays within
                            // ±tolerance of that ball's y.
                            cueVector[1] = cueVector[1] < (GameEngine.ballPos[focusIndex][1] - Interpolator.tolerance) ? (GameEngine.ballPos[focusIndex][1] - Interpolator.tolerance)
                                    : cueVector[1] > (GameEngine.ballPos[focusIndex][1] + Interpolator.tolerance) ? (GameEngine.ballPos[focusIndex][1] + Interpolator.tolerance) : cueVector[1];
                        }
                        updateCameraView(cueVector);
                    }
                } else if (engine.phase != 8) {

                    final int temp = engine.currentSlot();
                    updateCameraView(GameEngine.ballPos[temp]);
                }

            } catch (Exception e) {
                cameraOffset = 0;
                needsLayout = true;
                e.printStackTrace();
            }
        }
    }

    public final void updateFrame() {
        if (Application.paused) {

        } else {
            if (skipFrames > 0) {
                // Zeroing both frame times makes this frame advance nothing time-based, including
                // blink, delay and motion.
                Application.frameMillis = 0;
                Application.frameTime = 0;
                skipFrames--;
            }

            updateMotion();
            if (dialogShown) {

            } else {
                blinkTimer += Application.frameMillis;
                if (blinkTimer > blinkPeriod) {
                    blinkOn = !blinkOn;
                    // The period is subtracted rather than reset, so the leftover milliseconds
                    // carry into the next blink.
                    blinkTimer -= blinkPeriod;
                }

                // This runs in every state, so delayTimer can go far below zero. States 4 and 6
                // only test for < 0.
                delayTimer -= Application.frameMillis;
                int stepFactor = Application.frameTime;
                if (gameScreen == 0) {
                    int nextState;
                    switch (engine.phase) {
                        case 0:
                            GameEngine.updateBalls();
                            if (GameEngine.cueInPlay && !GameEngine.ballsMoving) {
                                if (engine.speed > 0x10000) {
                                    engine.advance();
                                }
                            } else if ((CameraBase.keyState & 16) != 0 && !aimLocked) {
                                // With ball in hand, the player places the cue ball (state 10)
                                // before aiming.
                                nextState = GameEngine.ballInHand ? 0xa : 1;

                                changeState(nextState);
                            }
                            break;
                        case 1:
                            if ((CameraBase.keyState & 2) != 0) {
                                // Rotation is frameTime times the speed picked by aimSpeedIndex
                                // (0..2), and each change marks the aim path stale.
                                aimAngle += multiplyFixed(stepFactor, AIM_SPEEDS[aimSpeedIndex]);
                                aimReady = false;
                            }
                            if ((CameraBase.keyState & 4) != 0) {
                                aimAngle -= multiplyFixed(stepFactor, AIM_SPEEDS[aimSpeedIndex]);
                                aimReady = false;
                            }
                            // After both loops aimAngle lies in 0..65536 whatever the frame's
                            // rotation was.
                            while (aimAngle < 0) {
                                aimAngle += 65537;
                            }
                            while (aimAngle > 1 << 0x10) {
                                aimAngle -= 65537;
                            }
                            if ((CameraBase.keyState & 16) != 0) {
                                nextState = 0x2;
                                changeState(nextState);
                            }
                            break;
                        case 2:
                            if ((CameraBase.keyState & 2) != 0) {
                                spinX -= multiplyFixed(stepFactor, 1 << 16);
                            }
                            if ((CameraBase.keyState & 4) != 0) {
                                spinX += multiplyFixed(stepFactor, 1 << 16);
                            }
                            if ((CameraBase.keyState & 1) != 0) {
                                spinY += multiplyFixed(stepFactor, 1 << 16);
                            }
                            if ((CameraBase.keyState & 8) != 0) {
                                spinY -= multiplyFixed(stepFactor, 1 << 16);
                            }
                            spinX = spinX < -(1 << 16) ? -(1 << 16) : spinX > 1 << 16 ? 1 << 16 : spinX;
                            spinY = spinY < -(1 << 16) ? -(1 << 16) : spinY > 1 << 16 ? 1 << 16 : spinY;
                            final int temp = spinX < 0 ? -spinX : spinX;
                            final int temp1 = spinY < 0 ? -spinY : spinY;
                            // The spin is kept inside the diamond |spinX| + |spinY| <= 1.0, and
                            // the smaller axis is trimmed. For example, spinX 49152 (0.75) and
                            // spinY 32768 (0.5) sum to 1.25, so spinY becomes 65536 - 49152 =
                            // 16384.
                            final int tempSum = temp + temp1;
                            if (tempSum > (1 << 16)) {
                                if (temp > temp1) {
                                    spinY = (spinY > 0 ? 1 : spinY < 0 ? -1 : 0) * ((1 << 16) - temp);
                                } else {
                                    spinX = (spinX > 0 ? 1 : spinX < 0 ? -1 : 0) * ((1 << 16) - temp1);
                                }
                            }
                            if ((CameraBase.keyState & 16) != 0) {
                                nextState = 3;
                                changeState(nextState);
                            }
                            break;
                        case 3:
                            if ((CameraBase.keyState & 16) != 0) {
                                // After the shift aimAngle 65536 reaches 0x1000000. The y
                                // component is read 0x400000, a quarter of that, further on.
                                shotDirection[0] = -FixedMath.sinFixed(aimAngle << 8);
                                shotDirection[1] = FixedMath.sinFixed((aimAngle << 8) + 0x400000);
                                // powerLevel, spinX and spinY are overwritten with their rescaled
                                // values, so the sliders keep those values after the shot.
                                powerLevel = divideRounded(powerLevel, 28);
                                spinX = divideRounded(spinX, 3);
                                spinY = divideRounded(spinY, 3);
                                if (!engine.hasBall(activeIndex)) {
                                    GameEngine.ballInHand = false;
                                    // The table is saved before applyInput, so replayData holds
                                    // the position before the shot. State 5 reloads it in modes 1,
                                    // 3 and 4.
                                    replayData = engine.saveReplay();
                                }

                                engine.applyInput(shotDirection, powerLevel, spinX, spinY);
                                if (engine.hasBall(activeIndex)) {
                                    GameEngine.selectedIndex = activeIndex != -1 ? activeIndex : 0;
                                    GameEngine.selectedBall = Interpolator.nearestPocket(GameEngine.ballPos[GameEngine.selectedIndex]);
                                    cellIndex = 0;
                                    // On level 0, ball index 8 makes the camera follow the pocket
                                    // (state 14) instead of the ball (state 13).
                                    nextState = currentLevel == 0 && GameEngine.selectedIndex == 8 ? 0xe : 0xd;

                                    changeState(nextState);
                                } else {
                                    GameEngine.selectedBall = -1;
                                    GameEngine.selectedIndex = -1;
                                    nextState = 0x4;
                                    changeState(nextState);
                                }
                            } else {
                                if ((CameraBase.keyState & 1) != 0) {
                                    // 21845 is a third of 1.0, so holding the key for one unit of
                                    // frameTime changes power by about a third. Power is then
                                    // clamped to 0..1.0.
                                    powerLevel += multiplyFixed(stepFactor, 21845);
                                }
                                if ((CameraBase.keyState & 8) != 0) {
                                    powerLevel -= multiplyFixed(stepFactor, 21845);
                                }
                                powerLevel = powerLevel < 0 ? 0 : powerLevel > 1 << 16 ? 1 << 16 : powerLevel;
                            }
                            break;
                        case 4:
                        case 6:
                            if (delayTimer < 0 || retryPending) {
                                final int pocketCount = FixedMath.countBits(GameEngine.pocketMask);
                                final int delay;
                                // Once five or more pockets are set in pocketMask, the camera
                                // returns to top-down and waits 4000 ms.
                                if (pocketCount >= 5) {
                                    cellIndex = 0;
                                    delay = 0xfa0;
                                } else {
                                    final int pocketIndex = engine.currentSlot();
                                    if (pocketIndex != lastPocket) {
                                        lastPocket = pocketIndex;
                                    }
                                    final boolean onScreen = isOnScreen(pocketIndex);
                                    if (retryPending || !onScreen) {
                                        retryPending = false;
                                        // A new camera is picked when a retry was requested or the
                                        // ball left the view, then 1000 ms must pass before the
                                        // next choice.
                                        cellIndex = chooseTarget(pocketIndex);
                                        delay = 1000;
                                    } else {
                                        // While the ball is still on screen, delayTimer stays
                                        // negative and this check runs again next frame.
                                        break;
                                    }
                                }
                                delayTimer = delay;
                            }
                            break;
                        case 5:
                            if ((CameraBase.keyState & 16) != 0) {
                                if (MainScreen.gameMode == 4) {
                                    routeAfterShot();
                                } else if (GameEngine.ballsMoving) {
                                    nextState = 0xc;
                                    changeState(nextState);
                                } else {
                                    switch (GameEngine.mode) {
                                        case 0:
                                            if (currentLevel == 0x4) {
                                                final int tempPlayerIdx = GameEngine.currentPlayerIndex();
                                                // On level 4 in mode 0 the flow goes to state 18
                                                // only when currentPlayer matches
                                                // currentPlayerIndex(). Otherwise it goes to state
                                                // 0.
                                                final int nextState1 = GameEngine.currentPlayer == tempPlayerIdx ? 0x12 : 0;

                                                changeState(nextState1);
                                                break;
                                            }
                                            int nextState1 = 0;
                                            if (hasCommentary()) {
                                                nextState1 = 0xf;
                                                forcedKind = 0;
                                            }

                                            enterPhase(nextState1);
                                            nextState = 0;
                                            changeState(nextState);
                                            break;
                                        case 1:
                                            engine.loadReplay(replayData);
                                            nextState = 0x9;
                                            changeState(nextState);
                                            break;
                                        case 3:
                                        case 4:
                                            // currentLevel is saved around loadReplay so the level
                                            // is kept after reloading.
                                            final int temp2 = currentLevel;
                                            engine.loadReplay(replayData);
                                            currentLevel = temp2;
                                            nextState = 0;
                                            changeState(nextState);
                                            break;
                                        default:
                                            nextState = 0;
                                            changeState(nextState);
                                            break;
                                    }
                                }
                            }

                            if (GameEngine.mode == 0 && gameScreen == 0 && engine.speed > 0x28000 && GameEngine.cueInPlay && !GameEngine.foulFlag && !GameEngine.ballsMoving
                                    && MainScreen.gameMode != 4) {
                                engine.advance();
                            }
                            break;
                        case 8:
                            if (cellIndex == 0) {
                                if ((CameraBase.keyState & 2) != 0) {
                                    // Scrolling moves 8 px per frame and is not scaled by frame
                                    // time. The clamp that follows keeps it within ±scrollRange
                                    // shifted by cameraMargin.
                                    cameraOffset += 8;
                                    needsLayout = true;
                                }
                                if ((CameraBase.keyState & 4) != 0) {
                                    cameraOffset -= 8;
                                    needsLayout = true;
                                }
                                cameraOffset = cameraOffset < -scrollRange - cameraMargin ? -scrollRange - cameraMargin
                                        : cameraOffset > scrollRange - cameraMargin ? scrollRange - cameraMargin : cameraOffset;
                                VectorMath.setViewport(0, cameraOffset, CameraBase.screenWidth, CameraBase.screenHeight);
                            }
                            break;
                        case 9:
                            if ((CameraBase.keyState & 16) != 0) {
                                nextState = 0xa;
                                changeState(nextState);
                            }
                            break;
                        case 10:
                            // The bit for activeCount is set on every frame of placement, not only
                            // when the ball is placed.
                            GameEngine.pocketedMask |= 1 << activeCount;
                            GameEngine.ballPos[activeCount][2] = Interpolator.ballHeight;
                            int placementX = 0;
                            int placementY = 0;
                            if ((CameraBase.keyState & 2) != 0) {
                                // 655360 is 10.0 in 16.16 per unit of frameTime. Input is applied
                                // along placementAxisY, then placementAxisX.
                                placementX += multiplyFixed(stepFactor, 655360);
                                needsLayout = true;
                            }
                            if ((CameraBase.keyState & 4) != 0) {
                                placementX -= multiplyFixed(stepFactor, 655360);
                                needsLayout = true;
                            }
                            if ((CameraBase.keyState & 1) != 0) {
                                placementY += multiplyFixed(stepFactor, 655360);
                                needsLayout = true;
                            }
                            if ((CameraBase.keyState & 8) != 0) {
                                placementY -= multiplyFixed(stepFactor, 655360);
                                needsLayout = true;
                            }

                            GameEngine.ballPos[activeCount][0] += multiplyFixed(placementAxisY[0], placementY);
                            GameEngine.ballPos[activeCount][1] += multiplyFixed(placementAxisY[1], placementY);

                            GameEngine.ballPos[activeCount][0] += multiplyFixed(placementAxisX[0], placementX);

                            GameEngine.ballPos[activeCount][1] += multiplyFixed(placementAxisX[1], placementX);

                            // There are three placement regions. A free cue gets a box plus a
                            // circle near pocketCenter. A moving cue, or one not being placed,
                            // gets a y band between -cushionTop and -cushionBottom. Otherwise the
                            // ball may go anywhere within the cushions.
                            if (GameEngine.mode != 1 && GameEngine.cueIsFree()) {
                                GameEngine.ballPos[activeCount][0] = GameEngine.ballPos[activeCount][0] < -Interpolator.maxReach ? -Interpolator.maxReach
                                        : GameEngine.ballPos[activeCount][0] > Interpolator.maxReach ? Interpolator.maxReach : GameEngine.ballPos[activeCount][0];
                                GameEngine.ballPos[activeCount][1] = GameEngine.ballPos[activeCount][1] < -Interpolator.cushionBottom - (Interpolator.maxReach)
                                        ? -Interpolator.cushionBottom - (Interpolator.maxReach)
                                        : GameEngine.ballPos[activeCount][1] > -Interpolator.cushionBottom ? -Interpolator.cushionBottom : GameEngine.ballPos[activeCount][1];
                                // After the box clamp the ball is also pulled back onto the circle
                                // of radius maxReach around pocketCenter. This happens when the
                                // length from normalize exceeds it.
                                aimDelta[0] = GameEngine.ballPos[activeCount][0] - Interpolator.pocketCenter[0];
                                aimDelta[1] = GameEngine.ballPos[activeCount][1] - Interpolator.pocketCenter[1];
                                if (VectorMath.normalize(aimDelta, aimDelta) > Interpolator.maxReach) {
                                    GameEngine.ballPos[activeCount][0] = Interpolator.pocketCenter[0]
                                            + multiplyFixed(aimDelta[0], Interpolator.maxReach);
                                    GameEngine.ballPos[activeCount][1] = Interpolator.pocketCenter[1]
                                            + multiplyFixed(aimDelta[1], Interpolator.maxReach);
                                }
                            } else if (GameEngine.mode != 1 && (engine.isCueMoving() || !GameEngine.isPlacingCue())) {
                                GameEngine.ballPos[activeCount][1] = GameEngine.ballPos[activeCount][1] < -Interpolator.cushionTop ? -Interpolator.cushionTop
                                        : GameEngine.ballPos[activeCount][1] > -Interpolator.cushionBottom ? -Interpolator.cushionBottom : GameEngine.ballPos[activeCount][1];
                                GameEngine.ballPos[activeCount][0] = GameEngine.ballPos[activeCount][0] < -Interpolator.cushionX ? -Interpolator.cushionX
                                        : GameEngine.ballPos[activeCount][0] > Interpolator.cushionX ? Interpolator.cushionX : GameEngine.ballPos[activeCount][0];
                            } else {
                                GameEngine.ballPos[activeCount][0] = GameEngine.ballPos[activeCount][0] < -Interpolator.cushionX ? -Interpolator.cushionX
                                        : GameEngine.ballPos[activeCount][0] > Interpolator.cushionX ? Interpolator.cushionX : GameEngine.ballPos[activeCount][0];
                                GameEngine.ballPos[activeCount][1] = GameEngine.ballPos[activeCount][1] < -Interpolator.cushionTop ? -Interpolator.cushionTop
                                        : GameEngine.ballPos[activeCount][1] > Interpolator.cushionTop ? Interpolator.cushionTop : GameEngine.ballPos[activeCount][1];
                            }
                            // The engine is told about the ball only after clamping, so it never
                            // sees an out-of-bounds position.
                            GameEngine.moveBall(GameEngine.ballPos[activeCount], activeCount);
                            if ((CameraBase.keyState & 16) != 0) {
                                nextState = GameEngine.mode == 1 ? 9 : 1;
                                changeState(nextState);
                            }
                            break;
                        case 11:
                            if ((CameraBase.keyState & 16) != 0) {
                                handleShotEnd();
                            }
                            break;
                        case 12:
                            if ((CameraBase.keyState & 16) != 0 && engine.speed > (1 << 16)) {
                                if (MainScreen.gameMode == 1) {
                                    // bestOf / 2 + 1 is the number of wins that ends the match.
                                    // For example, bestOf 3 needs 2, and bestOf 1 needs 1.
                                    if (scores[0] < bestOf / 2 + 1 && scores[1] < bestOf / 2 + 1) {
                                        startLevel(levelIndex);
                                    } else if (GameEngine.mode != 0 && GameEngine.mode != 2) {
                                        routeAfterShot();
                                    } else {
                                        nextState = 0x10;
                                        changeState(nextState);
                                    }
                                } else if (MainScreen.gameMode == 0) {
                                    if (scores[0] < bestOf / 2 + 1 && scores[1] < bestOf / 2 + 1) {
                                        startLevel(levelIndex);
                                    } else if (currentLevel != 0x4) {
                                        nextState = 0x10;
                                        changeState(nextState);
                                    } else {
                                        routeAfterShot();
                                    }
                                } else if (MainScreen.gameMode == 2 && GameEngine.mode == 2) {
                                    nextState = 0x10;
                                    changeState(nextState);
                                } else {
                                    routeAfterShot();
                                }
                            }
                            break;
                        case 16:
                            if ((CameraBase.keyState & 16) != 0 && engine.speed > (1 << 16)) {
                                routeAfterShot();
                            }
                            break;
                        case 17:
                            // Fire is accepted here only above 13107 (0.2 in 16.16). States 12, 16
                            // and 18 require 1.0.
                            if ((CameraBase.keyState & 16) != 0 && engine.speed > 13107) {
                                nextState = 0x0;
                                changeState(nextState);
                            }
                            break;
                        case 18:
                            if ((CameraBase.keyState & 0x10) != 0 && engine.speed > (1 << 16)) {
                                nextState = 0x0;

                                changeState(nextState);
                            }
                            break;
                    }
                }

                if (gameScreen == 0) {
                    engine.tickPhysics();
                }

                // Without aimReady, the aim path is rebuilt once per frame in states 1 to 3 while
                // no cue is in play.
                if ((gameScreen == 0 || gameScreen == 1) && !aimReady && !GameEngine.cueInPlay
                        && engine.phase >= 1 && engine.phase <= 3) {
                    computeAimPath();
                }
            }
        }
    }

}
