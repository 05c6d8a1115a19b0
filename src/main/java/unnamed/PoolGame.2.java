package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class PoolGame extends CameraBase implements Frame {
    public static GameEngine gameState;
    public static boolean isFinished = false;
    public static boolean autoReplay = false;
    public static int replayIndex = 0;
    public static int levelIndex = -1;
    public static int[] scores = new int[2];
    public static int activePlayer = 1;
    public static int aimAngle = 64;
    public static int spinX = 0;
    public static int spinY = 0;
    public static int powerLevel = 32768;

    public static AnimationLoader backgroundLayer;
    public static AnimationLoader tableLayer;
    public static AnimationLoader ballLayer;
    public static AnimationLoader ballImage2;
    public static Image ballImage;
    public static Image backgroundImage;
    public static boolean renderHalted = false;
    public static boolean finished2 = false;
    private static AnimationData[] shadowSprites;
    private static AnimationData selectedSprite;
    private static AnimationData activeSprite;
    private static AnimationData[] gauges = new AnimationData[2];
    private static AnimationData gameSprite;
    public static BitmapFont font;
    public static BitmapFont bodyStyle = null;
    public static final String[] modeNames = {"", "practice", "time", "trick", "talent", "venue"};
    public static String commentary = new String();
    public static int defaultMode = 1;
    public static boolean commentaryPending = false;
    private static int[] projBuf = new int[4];
    public static Menu mainMenu = new Menu();
    public static Viewport cueToggleOption = new Viewport(true);
    public static Viewport cancelOption = new Viewport(true);
    public static Viewport startOption = new Viewport(true);
    public static Viewport backOption = new Viewport(true);
    public static boolean dialogShown = false;
    public static boolean dialogLocked = false;
    public static FlowPanel banner;
    public static Menu pauseMenu = new Menu();
    public static Viewport resumeOption = new Viewport(true);
    public static Viewport restartOption = new Viewport(true);
    public static Viewport quitOption = new Viewport(true);
    public static int lives = 0;
    public static int cellIndex = 0;
    public static boolean autoSave = true;
    public static int frameStep = 1;
    public static int selectMode = 0;
    public static int counter = 0;
    public static int lastIndex = -1;
    private static boolean hasTargetBall = false;
    private int cachedIndex = -1;
    public static String[] cameraPaths;
    public static String[] bgPaths;
    public static String[] bgcPaths;
    private static int groundOffsetX;
    private static int bottomHeight;
    public int bottomImageId = -1;
    public int topImageId = -1;
    private static byte[][] imageData;
    private static byte[][] altImageData;
    public static int phase = -1;
    public static int animate = 1;
    public static int cursor = 0;
    public static int fadeOffset = 0;
    private static int holdCountX = 0;
    private static int holdCountY = 0;
    private static int[] deltaVector = new int[3];
    public static byte[] replayData;
    public static int foulCount = 0;
    public static byte[] lastSnapshot;
    public static byte[] pendingReplay;
    public static Vector levelData = new Vector();
    public static Vector bestBreakShots = new Vector();
    public static int layoutVersion = 0;
    private static int[] screenPoint = new int[2];
    private static int[] tablePoint = new int[2];
    private static int[] aimPoint = new int[2];
    private static final int[][] cameraGroups;
    public static int layoutTop;
    public static int bottomY;
    public static int titleHeight;
    public static int cameraMargin;
    public static int[][][] cameras;
    public static final int[] bottomImageIds;
    private static int currentCamera;
    private static int[] rowOffsets;
    private static int[] rowWidths;
    private static int[] columnOffsets;
    private static int[] columnWidths;
    public static boolean phaseFlag;
    public static int[] visibleBallStates;
    private static int[] slotX;
    private static int[] slotY;
    private static int[] slotState;
    public static boolean needsLayout;

    public final void onMenuAction(Screen screen, Viewport menuItem) {
        if (screen == mainMenu) {
            if (menuItem == startOption) {
                if (MainScreen.menuMode != -1) {
                    GameApp.endSession();
                    GameEngine.exiting = true;
                }
                GameApp.goBack();
            }
            if (menuItem == cancelOption) {
                GameEngine.setDialog(0);
                dialogShown = false;
            }
            if (menuItem == cueToggleOption) {
                MainScreen.tutorialSeen = !MainScreen.tutorialSeen;
                if (MainScreen.tutorialSeen) {
                    clearPending();
                    gameState.guideMode = 0;
                }
                dialogShown = false;
            }
            if (menuItem == backOption) {
                confirmSave();
                dialogShown = false;
            }
        }
        if (screen == pauseMenu) {
            if (menuItem == resumeOption) {
                resumeFromLast();
                dialogShown = false;
            }
            if (menuItem == restartOption) {
                resumeFromStart();
                dialogShown = false;
            }
            if (menuItem == quitOption) {
                BaseScreen.returnToMenu = true;
                GameApp.showScreen(MainScreen.replayMenu);
                dialogShown = false;
            }
        }
        // Soft keys are refreshed only when no dialog remains open.
        if (!dialogShown) {
            setSoftKeys(gameState.phase);
        }
    }

    public static void confirmSave() {
        banner.clear();
        banner.addText(font, getHintText(replayIndex));
        banner.addText(BaseScreen.smallFont, new StringBuffer().append("\n\n").append(getTitleText(replayIndex)).toString());
        banner.layout();
        // replayIndex is saved before loading and restored after, so the selected slot survives
        // the replay load and the restore.
        int selectedIndex = replayIndex;
        GameApp.loadReplay(buildReplayPath(GameEngine.mode, replayIndex));
        replayData = (byte[]) (byte[]) levelData.elementAt(0);
        gameState.restore(replayData);
        replayIndex = selectedIndex;
        GameEngine.replayStep = 0;
        gameState.setPhase(11);
    }

    /**
     * Acts only when the application is in state 2. Unlock checks run before the mode-specific
     * navigation, because mode 0 reads hasTargetBall to show the unlock message.
     */
    private static void finishGame() {
        if (GameApp.state != 2) {
            return;
        }

        if (MainScreen.gameMode == 4) {
            GameEngine.exiting = true;
            GameApp.showScreen(1);
            MainScreen.instance.open(BaseScreen.gameScreen);
            return;
        }

        hasTargetBall = false;
        // A win needs a majority of activePlayer. With setPlayerCount(5), scores[0] must reach 3.
        if (scores[0] >= activePlayer / 2 + 1) {
            int ballId = GameSetup.indexOfCharacter(GameEngine.character);
            int slot = -1;
            // Mode 0 unlocks the next character in unlockOrder, but never past the last one. Mode
            // 1 reuses the current slot while it is fewer than 4 ahead of bestScores[0].
            if (MainScreen.gameMode == 0 && ballId < GameSetup.unlockOrder.length - 1) {
                slot = ballId + 1;
            } else if (MainScreen.gameMode == 1 && ballId - MainScreen.bestScores[0] < 4) {
                slot = ballId;
            }
            if (slot != -1 && MainScreen.updateBestScore(0, slot)) {
                hasTargetBall = true;
                GameSetup.unlockedCharacter = GameSetup.unlockOrder[slot];
                GameSetup.unlockedIndex = slot;
            }
        }

        if (isFinished) {
            mergePlayerStats(2, 1);
            GameApp.showScreen(3);
            return;
        }

        if (autoReplay) {
            GameApp.showScreen(MainScreen.resultScreen);
            return;
        }

        if (MainScreen.gameMode != 0 && MainScreen.gameMode != 2) {
            GameApp.goBack();
            return;
        }
        GameApp.selectMenu(MainScreen.menuMode);
        switch (GameEngine.mode) {
            case 0:
                if (hasTargetBall) {
                    GameApp.goBack();
                    MainScreen.instance.showMessage(new StringBuffer().append("WELL DONE!\n\nYOU HAVE UNLOCKED\n").append(GameSetup.characterNames[GameSetup.unlockedCharacter]).toString(), 19, -1, true);
                    return;
                }
                if (GameEngine.progress == 0) {
                    GameApp.showScreen(MainScreen.mainMenu);
                } else {
                    GameApp.showScreen(MainScreen.gameSetupScreen);
                }
                return;
            case 2:
            case 3:
                GameApp.showScreen(MainScreen.survivalMenu);
                return;
            default:
                GameApp.goBack();
                return;
        }
    }

    /**
     * Resets the cached ids to -1 so the following selectLayout decodes the images again.
     */
    public final void onShow() {
        currentCamera = -1;
        cachedIndex = -1;
        bottomImageId = -1;
        topImageId = -1;
        try {
            initLayout();
            backgroundLayer.load();
            tableLayer.load();
            ballLayer.load();
            ballImage2.load();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void onHide() {
        try {
            clearImages();
            backgroundLayer.release();
            tableLayer.release();
            ballLayer.release();
            ballImage2.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void initLayout() {
        try {
            loadImageData();

            selectLayout(0);

            layoutGameMenu();

            // centre the main menu vertically
            ((Item) mainMenu).bounds.y = (short) ((CameraBase.screenHeight - ((Item) mainMenu).bounds.height) / 2);
            mainMenu.refresh();
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    private static void releaseImages() {
        if (imageData != null) {
            for (int imageIndex = 0; imageIndex < imageData.length; ++imageIndex) {
                imageData[imageIndex] = null;
            }
            imageData = null;
        }
        if (altImageData != null) {
            for (int imageIndex = 0; imageIndex < altImageData.length; ++imageIndex) {
                altImageData[imageIndex] = null;
            }
            altImageData = null;
        }
    }

    /**
     * The stream's available() count is used as the resource size. A missing, empty or unreadable
     * resource yields null.
     */
    private static byte[] loadResourceBytes(String resourcePath) {
        InputStream resourceStream = ((Object) Application.instance).getClass().getResourceAsStream(resourcePath);
        if (resourceStream == null) {
            return null;
        }
        try {
            int dataLength;
            if ((dataLength = resourceStream.available()) <= 0) {
                return null;
            }
            DataInputStream inputStream = new DataInputStream(resourceStream);
            byte[] buffer = new byte[dataLength];
            inputStream.readFully(buffer);
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Levels 7 and up use bgcPaths. Slot 0 of altImageData is never loaded, and createSmallImage
     * returns null for index 0, so that id means no top image.
     */
    private void loadImageData() {
        releaseImages();
        String[] backgroundPaths = levelIndex >= 7 ? bgcPaths : bgPaths;
        imageData = new byte[cameraPaths.length][];
        altImageData = new byte[backgroundPaths.length][];
        int imageIndex;
        for (imageIndex = 0; imageIndex < imageData.length; ++imageIndex) {
            imageData[imageIndex] = loadResourceBytes(new StringBuffer().append(cameraPaths[imageIndex]).append(".png").toString());
        }
        for (imageIndex = 1; imageIndex < altImageData.length; ++imageIndex) {
            altImageData[imageIndex] = loadResourceBytes(backgroundPaths[imageIndex]);
        }
    }

    private static Image createSmallImage(int imageIndex) {
        if (imageIndex > 0) {
            return Image.createImage(altImageData[imageIndex], 0, altImageData[imageIndex].length);
        }
        return null;
    }

    private static Image createTopImage(int imageIndex) {
        return Image.createImage(imageData[imageIndex], 0, imageData[imageIndex].length);
    }

    /**
     * Only does work when the index differs from the cached one and the display is active. Each
     * image is decoded again only when its id changes.
     */
    private void selectLayout(int imageIndex) {
        if (cachedIndex != imageIndex && displayActive) {
            needsLayout = true;
            int backgroundIndex;
            int bottomImageIndex = (levelIndex >= 7 ? bottomImageIds : bottomImageIds)[imageIndex];
            if (topImageId != (backgroundIndex = bottomImageIndex)) {
                ballImage = null;
            }
            if (bottomImageId != bottomImageIds[imageIndex]) {
                backgroundImage = null;
                backgroundImage = createTopImage(bottomImageIds[imageIndex]);
                bottomImageId = bottomImageIds[imageIndex];
            }
            if (topImageId != backgroundIndex) {
                ballImage = createSmallImage(backgroundIndex);
                topImageId = backgroundIndex;
            }
            if (backgroundImage != null) {
                bottomHeight = backgroundImage.getHeight();
                groundOffsetX = ballImage != null ? ballImage.getHeight() : 0;
                // The title, bottom and camera-margin metrics are derived only for layout 0.
                if (imageIndex == 0) {
                    titleHeight = MainScreen.barY;
                    bottomY = (bottomHeight - titleHeight) / 2;
                    cameraMargin = (CameraBase.screenHeight - titleHeight) / 2;
                }
            } else {
                bottomHeight = 0;
            }
            cachedIndex = imageIndex;
            layoutVersion = 1;
        }
    }

    /**
     * Resets the ids together with the image references, so the next selectLayout cannot reuse
     * images that were freed here.
     */
    private void clearImages() {
        cachedIndex = -1;
        bottomImageId = -1;
        topImageId = -1;
        ballImage = null;
        backgroundImage = null;
        releaseImages();
        Application.collectGarbage();
    }

    public static void setPlayerCount(int playerCount) {
        resetScores();
        activePlayer = playerCount;
    }

    private static void resetScores() {
        scores[0] = 0;
        scores[1] = 0;
    }

    private static void resetCamera() {
        // The aim angle starts at a random value between 60 and 68, and spin and power return to
        // their starting values.
        aimAngle = GameEngine.randomRange(60, 68);
        spinX = 0;
        spinY = 0;
        powerLevel = 32768;
    }

    public final void startLevel(int levelId) {
        levelIndex = levelId;
        dialogShown = false;
        dialogLocked = false;
        needsLayout = true;

        levelData.removeAllElements();
        foulCount = 0;
        resetCamera();
        currentCamera = -1;
        cellIndex = 0;
        frameStep = 1;
        selectMode = 0;
        gameState.reset();
        randomizeBallVectors();
        updateNames();
        Application.collectGarbage();
    }

    public static void configureAudio() {
        if (MainScreen.soundSetting == 0) {
            MidiSound.stop(0);
            MidiSound.play(0, false);
            MidiSound.play(1, true);
        } else {
            MidiSound.stop(0);
            MidiSound.play(1, false);
        }
    }

    /**
     * The game counts as running only when a level is set and no exit is in progress.
     */
    public static boolean isRunning() {
        if (!GameEngine.exiting && levelIndex != -1) {
            return true;
        }
        return false;
    }

    /**
     * Queues a phase change behind a fade-out. A request is dropped when that phase is already
     * queued, or when no fade-out is running and the game is already in that phase.
     */
    public static void changeState(int nextPhaseId) {
        if (animate == 2 && phase == nextPhaseId) {
            return;
        }
        if (animate != 2 && gameState.phase == nextPhaseId) {
            return;
        }
        phase = nextPhaseId;
        animate = 2;
    }

    // ----------------------------------------------------------------------
    //  Perform an animation
    private static void updateMotion() {
        if (animate != 0) {
            // Advances the fade cursor by the frame time and clamps it to 0..16384.
            cursor = cursor + Application.frameTime < 0 ? 0 : cursor + Application.frameTime > 16384 ? 16384 : cursor + Application.frameTime;
            // fixed-point fade: 1 fades in, 2 fades out before switching phase
            if (animate == 1) {
                // The multiply by 262144 and shift by 16 give cursor * 4, so the 0..16384 cursor
                // maps to a 0..65536 fixed-point fade. For example, cursor 8192 gives 32768, which
                // is half.
                fadeOffset = ((cursor ^ 0x40000) & 0x8000000) != 0 ? -(int) (-cursor * 262144L >> 16) : (int) (cursor * 262144L >> 16);
            } else {
                // A fade-out runs the same ramp in reverse, from 65536 down to 0.
                fadeOffset = 65536 - (((cursor ^ 0x40000) & 0x8000000) != 0 ? -(int) (-cursor * 262144L >> 16) : (int) (cursor * 262144L >> 16));
            }
            // When the fade completes, a fade-out hands over to the queued phase. A fade-in simply
            // stops animating.
            if (cursor >= 16384) {
                cursor = 0;
                if (animate == 2) {
                    gameState.setPhase(phase);
                    return;
                }
                animate = 0;
                return;
            }
            return;
        } else {
            fadeOffset = 65536;
            return;
        }
    }

    // ----------------------------------------------------------------------
    //  Change to a new phase
    public static void enterPhase(int nextPhaseId) {
        if (GameApp.state == 2) {
            CameraBase.keyFlags &= ~0x10;
        }
        cursor = 0;
        animate = 1;
        fadeOffset = 0;
        switch (nextPhaseId) {
            default:
                break;

            case 0:
                resetRows();
                spinX = 0;
                spinY = 0;
                powerLevel = 32768;
                lives = 2;
                phaseFlag = false;
                holdCountX = 0;
                holdCountY = 0;

                updateScoreLabel();
                if (replayIndex == 4) {
                    updateNames();
                }
                if (autoSave && !GameEngine.fixedPlacement) {
                    cellIndex = 0;
                    selectMode = 0;
                } else {
                    cellIndex = lerpValue(GameEngine.ballPos[0], 1, 14);
                    selectMode = 1;
                }
                break;

            case 1:
                if (gameState.cuePlaced == 0) {
                    cellIndex = autoSave && !GameEngine.fixedPlacement ? 0 : lerpValue(GameEngine.ballPos[0], 1, 14);
                }
                phaseFlag = false;
                break;

            case 4:
                if (!GameEngine.fixedPlacement) {
                    // Remembers whether the player left the cue on cell 0, so the next shot starts
                    // from the same kind of placement.
                    autoSave = cellIndex == 0;
                }
                MainScreen.tutorialSeen = false;
                break;

            case 5: {
                if (GameEngine.foulType != 5) {
                    break;
                }
                banner.clear();
                String text = replayIndex == 3 ? "YOU MUST POT THE NOMINATED BALL OR CAUSE 2 BALLS AND THE CUE BALL TO HIT A CUSHION" : "YOU MUST POT A BALL OR CAUSE 4 BALLS TO HIT A CUSHION";
                banner.addText(BaseScreen.smallFont, new StringBuffer().append("\n\n\n").append(text).toString());
                banner.layout();
                break;
            }

            case 10:
                // Keeps a snapshot of the state at this phase. resumeFromStart uses it in mode 3.
                replayData = null;
                replayData = gameState.snapshot();
                break;

            case 15:
                // Uses the named character as speaker only when no commentary is pending and the
                // mode is not the default one. Otherwise the current character speaks.
                int speaker = !commentaryPending && defaultMode != 1 ? GameSetup.findCharacter("FREDDIE") : GameEngine.character;

                int category = commentaryPending ? 1 : defaultMode;
                initialize(null, GameSetup.portraitData, gameSprite, category, speaker, 0, 0);
                showLeftMessage(commentary, category, speaker);
                break;
        }
        // Runs after the switch so that a phase entry which clears the tutorial flag does not
        // clear pending items.
        if (MainScreen.tutorialSeen) {
            clearPending();
        }
        setSoftKeys(nextPhaseId);
        updateGame();
    }

    // projects the ball and tests whether it lies inside the visible area
    private static boolean isOnScreen(int ballIndex) {
        VectorMath.project(projBuf, GameEngine.ballPos[ballIndex]);
        // Converts 16.16 projected coordinates to pixels, rounding toward zero for negatives. A
        // 32-pixel margin at each side counts as off-screen.
        int screenX = projBuf[0] < 0 ? -(-projBuf[0] >> 16) : projBuf[0] >> 16;
        int screenY = projBuf[1] < 0 ? -(-projBuf[1] >> 16) : projBuf[1] >> 16;
        if (screenX > 32 && screenX < CameraBase.screenWidth - 32 && screenY > 0 && screenY < CameraBase.screenHeight) {
            return true;
        }
        return false;
    }

    // tests whether the ball lies within the view cone of the camera
    private static boolean isBallInView(int camera, int ballIndex) {
        deltaVector[0] = GameEngine.ballPos[ballIndex][0] - cameras[camera][3][0];
        deltaVector[1] = GameEngine.ballPos[ballIndex][1] - cameras[camera][3][1];
        deltaVector[2] = GameEngine.ballPos[ballIndex][2] - cameras[camera][3][2];
        VectorMath.normalize(deltaVector, deltaVector);
        // Each product is formed on magnitudes and negated afterwards, so negative terms round
        // toward zero like positive ones.
        int dot = (((deltaVector[0] ^ cameras[camera][2][0]) & 0x8000000) != 0
                ? -(int) ((long) -deltaVector[0] * cameras[camera][2][0] >> 16)
                : (int) ((long) deltaVector[0] * cameras[camera][2][0] >> 16))
                + (((deltaVector[1] ^ cameras[camera][2][1]) & 0x8000000) != 0
                ? -(int) ((long) -deltaVector[1] * cameras[camera][2][1] >> 16)
                : (int) ((long) deltaVector[1] * cameras[camera][2][1] >> 16))
                + (((deltaVector[2] ^ cameras[camera][2][2]) & 0x8000000) != 0
                ? -(int) ((long) -deltaVector[2] * cameras[camera][2][2] >> 16)
                : (int) ((long) deltaVector[2] * cameras[camera][2][2] >> 16));
        if (4194304 - FixedMath.asin(dot) < 1572864) {
            return true;
        }
        return false;
    }

    // picks a camera from the ball's position and main direction of travel
    private static int pickDefaultCamera(int ballIndex) {
        int[] position = GameEngine.ballPos[ballIndex];
        int[] velocity = GameEngine.velocities[ballIndex];
        int speedX = velocity[0] < 0 ? -velocity[0] : velocity[0];
        int speedY = velocity[1] < 0 ? -velocity[1] : velocity[1];
        if (speedX > speedY) {
            if (position[0] < 0) {
                if (position[1] < -Interpolator.sideBand) {
                    return 14;
                }
                if (position[1] < 0) {
                    return 11;
                }
                if (position[1] < Interpolator.sideBand) {
                    return 12;
                }
                return 10;
            }
            if (position[1] < -Interpolator.sideBand) {
                return 3;
            }
            if (position[1] < 0) {
                return 5;
            }
            if (position[1] < Interpolator.sideBand) {
                return 4;
            }
            return 7;
        }
        if (position[1] < 0) {
            return 1;
        }
        return 8;
    }

    // chooses the camera of the group that sees both this ball and the cue ball
    private int bestCameraInGroup(int ballIndex, int group) {
        int count = cameraGroups[group].length;
        int bestCount = 0;
        int bestCamera = -1;
        for (int groupIndex = 0; groupIndex < count; groupIndex++) {
            int camera = cameraGroups[group][groupIndex];
            int visible = (isBallInView(camera, ballIndex) ? 1 : 0) + (isBallInView(camera, 0) ? 1 : 0);
            if (visible > bestCount) {
                bestCamera = camera;
                bestCount = visible;
            }
        }
        if (bestCamera == -1) {
            return 0;
        }
        return bestCamera;
    }

    /**
     * Prefers a camera from the nearest zone within the given radius. With no zone nearby, it
     * falls back to the direction-based choice.
     */
    private int chooseCamera(int ballIndex) {
        int group = GameEngine.findNearestZone(ballIndex, 327680);
        if (group != -1) {
            return bestCameraInGroup(ballIndex, group);
        }
        return pickDefaultCamera(ballIndex);
    }

    /**
     * Does nothing if either vector is null. The target is cleared first, and element references
     * are shared, not copied.
     */
    public static void copyVector(Vector v1, Vector v2) {
        if (v1 == null || v2 == null) {
            return;
        }
        v2.removeAllElements();
        for (int nodeIndex = 0; nodeIndex < v1.size(); ++nodeIndex) {
            v2.addElement(v1.elementAt(nodeIndex));
        }
    }

    /**
     * Keeps the shots of the best result so far. A tie with foulCount leaves the stored shots
     * unchanged.
     */
    public static void recordUnlock(int unlocked) {
        if (unlocked > foulCount) {
            foulCount = unlocked;
            copyVector(levelData, bestBreakShots);
        }
    }

    /**
     * Segment 0 starts a new recording. Later segments are appended.
     */
    public static void saveSnapshot() {
        if (GameEngine.replaySegment == 0) {
            levelData.removeAllElements();
        }
        lastSnapshot = gameState.snapshot();
        levelData.addElement(lastSnapshot);
    }

    /**
     * Packs levelData as one count byte, then each snapshot as a length byte followed by its
     * bytes. Both the count and every length must stay within 0..255, since loadSnapshots reads
     * them back as unsigned bytes. For snapshots of 10 and 20 bytes the buffer is 1 + 11 + 21 = 33
     * bytes.
     */
    public static byte[] serializeSnapshots() {
        int totalLength = 0;
        int nodeIndex;
        for (nodeIndex = 0; nodeIndex < levelData.size(); ++nodeIndex) {
            totalLength += ((byte[]) (byte[]) levelData.elementAt(nodeIndex)).length + 1;
        }
        // The pre-increment adds the leading count byte to the summed length-plus-data sizes.
        byte[] buffer = new byte[++totalLength];
        buffer[0] = (byte) levelData.size();
        int offset = 1;
        for (nodeIndex = 0; nodeIndex < levelData.size(); ++nodeIndex) {
            byte[] snapshot = (byte[]) (byte[]) levelData.elementAt(nodeIndex);
            buffer[offset++] = (byte) snapshot.length;
            System.arraycopy(snapshot, 0, buffer, offset, snapshot.length);
            offset += snapshot.length;
        }
        return buffer;
    }

    /**
     * Reads the layout written by serializeSnapshots. The list is cleared first. A short or
     * failing stream keeps the snapshots read so far and drops the rest without reporting it.
     */
    public static void loadSnapshots(DataInputStream inputStream) {
        levelData.removeAllElements();
        try {
            int snapshotCount = inputStream.readByte() & 255;
            for (int snapshotIndex = 0; snapshotIndex < snapshotCount; ++snapshotIndex) {
                byte[] snapshot = new byte[inputStream.readByte() & 255];
                inputStream.readFully(snapshot, 0, snapshot.length);
                levelData.addElement(snapshot);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * pendingReplay holds the state to return to after the replay. Mode 3 returns to the saved
     * replayData rather than the current state.
     */
    private static void resumeFromStart() {
        pendingReplay = GameEngine.mode == 3 ? replayData : gameState.snapshot();
        GameEngine.replaySegment = 0;
        playNextSegment();
    }

    private static void resumeFromLast() {
        pendingReplay = GameEngine.mode == 3 ? replayData : gameState.snapshot();
        // Replays only the last recorded segment. With an empty list the segment is -1, and
        // playNextSegment then restores element -1.
        GameEngine.replaySegment = levelData.size() - 1;
        playNextSegment();
    }

    /**
     * Restores the current segment and replays its shot with the current power and spin. It
     * returns false once every segment has been played.
     */
    public static boolean playNextSegment() {
        if (GameEngine.replaySegment < levelData.size()) {
            gameState.restore((byte[]) (byte[]) levelData.elementAt(GameEngine.replaySegment));
            gameState.setPhase(6);
            GameEngine.shotStyle = powerLevel > 32768 ? 1 : 3;
            if (GameEngine.replaySegment == 0 && MainScreen.gameMode == 4) {
                GameEngine.replayOffset = 0;
            }
            gameState.applyShot(visibleBallStates, powerLevel, spinX, spinY);
            ++GameEngine.replaySegment;
            return true;
        }
        return false;
    }

    private static void advanceReplay() {
        // Modes 3 and 4 wait until a replay step has been taken.
        if ((GameEngine.mode == 3 || GameEngine.mode == 4) && GameEngine.replayStep == 0) {
            return;
        }
        if (pendingReplay != null) {
            if (GameEngine.exiting) {
                changeState(12);
            } else {
                gameState.setPhase(5);
            }
            gameState.restore(pendingReplay);
        }
        if (MainScreen.gameMode == 4) {
            finishGame();
        }
    }

    public static void startFromBeginning() {
        GameEngine.replayOffset = 0;
        startFromIndex(0);
    }

    public static void startFromIndex(int startIndex) {
        dialogShown = false;
        currentCamera = -1;
        GameEngine.replaySegment = startIndex;
        playNextSegment();
    }

    public static String buildReplayPath(int mode, int slot) {
        return new StringBuffer().append("/").append(modeNames[mode]).append("_").append(trickNames[mode][slot]).append(".replay").toString();
    }

    /**
     * Clamps the index into the hint table of the current mode, so out-of-range values show the
     * first or last hint.
     */
    public static String getHintText(int hintIndex) {
        int safeIndex;
        if (hintIndex < 0) {
            safeIndex = 0;
        } else if (hintIndex > hintTexts[GameEngine.mode].length - 1) {
            safeIndex = hintTexts[GameEngine.mode].length - 1;
        } else {
            safeIndex = hintIndex;
        }
        return hintTexts[GameEngine.mode][safeIndex].toUpperCase();
    }

    /**
     * Clamps the level into the title table of the current mode in the same way.
     */
    private static String getTitleText(int level) {
        int safeIndex;
        if (level < 0) {
            safeIndex = 0;
        } else if (level > titleTexts[GameEngine.mode].length - 1) {
            safeIndex = titleTexts[GameEngine.mode].length - 1;
        } else {
            safeIndex = level;
        }
        return titleTexts[GameEngine.mode][safeIndex].toUpperCase();
    }

    public static int getTrickCount(int modeIndex) {
        return trickNames[modeIndex].length;
    }
}
