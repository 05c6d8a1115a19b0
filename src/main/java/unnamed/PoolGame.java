/*
 * Runs the in-game pool screen on top of the shared GameEngine held in gameState. updateFrame
 * reads held keys for the current phase, moves aim, spin, power, ball placement and the camera,
 * then ticks the physics, while keyPressed and keyReleased handle single presses, soft keys and
 * the snapping of values. Phase switches are queued by changeState and applied by updateMotion
 * once a fade-out ends, and enterPhase restarts the fade and sets up per-phase values. paint draws
 * the background for the current view, the table lines, depth-ordered ball sprites, the cue hull
 * and the aim guides from computeAimPath, then the HUD text for the phase. Almost all state is
 * static, so the camera, the replay snapshots in levelData and the match scores outlive any one
 * instance, and writeState and readState save and restore them in one fixed field order.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Game screen: it draws the table, soft-key labels and speech bubbles, and maps key presses to
 * actions for the current gameState.phase. Nearly all state is static, so it is shared by every instance
 * and survives re-creation of the screen.
 *
 * Shared camera state for the table views. Every field is static, so all instances share it, and
 * setCamera only rebuilds the matrices when the view index changes. Vectors and matrices are 16.16
 * fixed point.
 *
 * Draws the aim guides and a stick-shaped hull laid along the reversed aim direction. Every 3D
 * point is 16.16 fixed point and goes through VectorMath to be projected.
 *
 * Table and ball rendering: cushion arc points, ball orientation, sprite frame selection
 * and depth-ordered drawing of the balls.
 */
public final class PoolGame extends CameraBase implements Frame {

	// Game state
	public static boolean careerMatch = false;
	/**
	 * When set, endTurn passes every result to KnockoutScreen.recordResult and routeAfterShot
	 * shows MainScreen.resultScreen. writeState and readState save and restore it.
	 */
	public static boolean knockoutMatch = false;
	/**
	 * Index of the current level or variant inside the row modeKeys[GameEngine.mode]. In mode 0 it
	 * indexes modeTitles[0], so 4 is the KILLER POOL entry, and many branches test replayIndex ==
	 * 4 for player counts and lives. buildReplayPath and the hint and title lookups use it as the
	 * slot.
	 */
	public static int replayIndex = 0;
	/**
	 * Game state controller.
	 * Game engine instance
	 */
	public static GameEngine gameState;
	/**
	 * Stays -1 until startLevel runs, and isRunning treats -1 as no game. Values of 7 or more make
	 * loadImageData take the bgcPaths set of top images.
	 */
	public static int levelIndex = -1;
	/**
	 * Games won in the current set by side 0 and side 1. A side wins the set on reaching bestOf /
	 * 2 + 1, so with bestOf 3 that is 2 wins. setBestOf clears both.
	 */
	public static int[] scores = new int[2];
	public static int bestOf = 1;
	/**
	 * Aim direction where 65536 is one full turn. It is shifted left by 8 for FixedMath.sin, whose
	 * turn is 1 << 24, and adding 0x400000, a quarter of that, turns the sine into a cosine.
	 * updateFrame wraps it back into 0..65536.
	 */
	public static int aimAngle = 64;
	/**
	 * Side spin in 16.16, kept in -1..1. Together with spinY it is held inside the diamond |spinX|
	 * + |spinY| <= 1 by the clamp in updateFrame phase 2. It is snapped to thirds when its key is
	 * released and when the shot is taken.
	 */
	public static int spinX = 0;
	/**
	 * Top or back spin, with the same range, diamond limit and snapping as spinX.
	 */
	public static int spinY = 0;
	/**
	 * Half of 65536.
	 * 32768 is half of full power (1 << 16).
	 * 0.5 in 16.16 fixed point.
	 * 16.16 value. The default 0x8000 is 0.5, which moves the hull back by 0.5 * 12 = 6.0 units in
	 * drawScene.
	 * Shot power in 16.16 fixed point. It steps by 512 per press and is snapped to the 65536/28
	 * grid on release.
	 */
	public static int powerLevel = 32768;
	/**
	 * Holds game.is.anim, which supplies the replay marker, spin grid, gauge caps, top-down shadow
	 * and speech bubble. The banks are loaded in onShow and released in onHide.
	 */
	public static AnimationLoader gameBank;
	public static AnimationLoader ballBank;
	public static AnimationLoader shadowBank;
	public static AnimationLoader stripeBank;
	/**
	 * Upper background image for the current side camera, rebuilt by selectLayout from
	 * topImageData. It is null when that camera has no top image.
	 */
	public static Image topImage;
	/**
	 * Lower background panel for the current camera, decoded by selectLayout from bottomImageData.
	 * Its height sets panelHeight.
	 */
	public static Image backgroundImage;
	/**
	 * Set by the constructor when the first stripe animation has fewer than 16 frames.
	 * updateBallFrame then skips computeSpinFrame and leaves the flip index at 0.
	 */
	public static boolean noSpinFrames = false;
	/**
	 * Set when the first stripe animation has exactly 8 frames. encodeFrame then returns the raw
	 * 0..7 frame and computeFlipFlags returns 0.
	 */
	public static boolean eightFrameStripes = false;
	/**
	 * Set to true only at the end of the constructor, after every sprite, camera, menu and panel
	 * has been set up.
	 */
	public static boolean initialized = false;
	/**
	 * One ball animation per entry of ballColourNames, loaded as ball-white, ball-yellow and so
	 * on. Each frame is one drawn size, picked from the ball's depth in drawBalls.
	 */
	private static AnimationData[] ballSprites = new AnimationData[9];
	/**
	 * Stripe overlays indexed by the ball sprite's size frame, so its length is the frame count of
	 * the white ball sprite. The frames of each entry are the rotation views that encodeFrame
	 * picks from.
	 */
	private static AnimationData[] stripeSprites;
	private static AnimationData shadowSprite;
	private static AnimationData topShadow;
	private static AnimationData replaySprite;
	private static AnimationData spinSprite;
	/**
	 * Caps drawn by drawBarFrame: entry 0 goes above a gauge bar and entry 1 below it. Each uses
	 * frame 1 while the matching up or down key bit is held.
	 */
	private static AnimationData[] gauges = new AnimationData[2];
	private static AnimationData bubbleSprite;
	private static AnimationData bubbleTail;
	/**
	 * Font for phase labels, results and the NEXT marks; the constructor sets it from
	 * BaseScreen.smallFont, like bodyStyle.
	 */
	public static BitmapFont font;
	public static BitmapFont bodyStyle = null;
	// Ball colour names, lower and upper case
	public static final String[] ballColourNames = { "white", "yellow",
			"blue", "red", "purple", "orange", "green", "wine", "black" };
	/**
	 * Upper-case colour names indexed by GameEngine.spriteIndex. drawNextBall appends S, so in the
	 * UK 8-ball variant a yellow target reads YELLOWS.
	 */
	public static final String[] ballColourCodes = { "WHITE", "YELLOW", "BLUE",
			"RED", "PURPLE", "ORANGE", "GREEN", "WINE", "BLACK" };
	/**
	 * Labels for up to eight players, indexed by GameEngine.playerIndex or otherPlayer. Phase 17
	 * limits playerCount to 2..8 to match.
	 */
	public static final String[] playerNames = { "P-ONE", "P-TWO", "P-THREE",
			"P-FOUR", "P-FIVE", "P-SIX", "P-SEVEN", "P-EIGHT" };
	/**
	 * Indexed by GameEngine.mode. buildReplayPath joins an entry with a modeKeys key, so mode 3
	 * slot 1 gives /trick_zigzag.replay. The empty entry 0 goes with mode 0, for which loadLevel
	 * loads no replay file.
	 */
	public static final String[] modeNames = { "", "practice", "time", "trick",
			"talent", "venue" };
	/**
	 * modeKeys, modeTitles and hintTexts each have six rows in the same order as modeNames, with
	 * matching row lengths.
	 */
	public static final String[][] modeKeys = {
			{ "8BallUK", "8BallUS", "9Ball", "Straight", "Killer" },
			{ "" },
			{ "0", "1", "2", "3", "4", "5", "6", "7" },
			{ "impossibledouble",
					"zigzag",
					"basic_screw",
					"bannanaplant",
					"long_screw",
					"tight_angle",
					"minefield", "middle_pocket_9ball" }, { "" }, { "" } };
	/**
	 * Copied into GameEngine.ballsRequired by loadLevel in modes 3 and 4 when it is the player's
	 * turn. It is indexed by level.
	 */
	public static final int[] BALLS_PER_LEVEL = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	/**
	 * Display titles in the same rows and order as modeKeys. getTitleText clamps its index into
	 * the row for the current mode.
	 */
	public static final String[][] modeTitles = {
			{ "8 BALL (UK)", "8 BALL (USA)", "9 BALL", "STRAIGHT POOL",
					"KILLER POOL" }, { "" },
			{ "PYRAMID", "CUSHION COUNTDOWN", "BOX CLEVER", "DOT TO DOT",
					"SPOT OF BOTHER", "CORNERED", "WAGON WHEEL",
					"NINE BALL OR BUST" },
			{ "THE IMPOSSIBLE DOUBLE", "ZIG ZAG", "BASIC SCREW",
					"BANANA PLANT", "LONG SCREW", "TIGHT ANGLE", "MINE FIELD",
					"MIDDLE POCKET NINE BALL" }, { "" }, { "" } };
	/**
	 * Time challenge limits in milliseconds, one per level of mode 2. loadLevel copies the entry
	 * into GameEngine.timeLimit, and 120000 shows on the clock as 2:00.
	 */
	public static final int[] TIME_LIMITS = { 120000, 120000, 120000, 120000,
			115000, 100000, 145000, 120000 };
	/**
	 * Extra balls granted per level in mode 4, copied by loadLevel into GameEngine.extraBalls.
	 */
	public static final int[] EXTRA_BALL_COUNTS = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Labels for the six playerStats columns in order. Phase 16 shows columns 0, 1, 4 and 5 and
	 * skips 2 and 3.
	 */
	public static String[] statLabels = { "SHOTS TAKEN", "POTS MADE",
			"GAMES PLAYED", "GAMES WON", "LONGEST RUN", "BEST BREAK" };
	// Player statistics, indexed [player][stat]
	public static int[][] playerStats = new int[3][6];
	/**
	 * Text shown under the title in the banner by loadLevel and showDemo. getHintText clamps the
	 * index and upper-cases the line. Rows follow modeNames, so the trick shot row holds one hint
	 * per modeKeys entry.
	 */
	public static final String[][] hintTexts = {
			{ "8 BALL (UK)", "8 BALL (USA)", "9 BALL", "STRAIGHT POOL",
					"KILLER POOL" },
			{ "" },
			{ "POT ALL THE BALLS IN ANY ORDER",
					"POT ALL THE BALLS IN ANY ORDER",
					"POT ALL THE BALLS IN ANY ORDER",
					"POT ALL THE BALLS IN ANY ORDER",
					"POT ALL THE BALLS IN ANY ORDER",
					"POT ALL THE BALLS IN ANY ORDER",
					"POT ALL THE BALLS IN ANY ORDER",
					"POT ALL THE BALLS IN ANY ORDER" },
			{
					"DO THE IMPOSSIBLE. DOUBLE THE BLACK INTO THE OPPOSITE POCKET. ",
					"POT THE 9 BALL WITHOUT TOUCHING ANY OTHER BALL.\nTIP! STAY AS CLOSE TO THE BALL BARRIERS AS YOU CAN. HIT THE BALL AT MAX POWER WITH A TOUCH OF LEFT HAND SIDE.",
					"POT BOTH BALLS WITH ONE SHOT.\nTIP! USE LOTS OF BACKSPIN.",
					"POT THE 9 BALL IN THE BOTTOM LEFT POCKET WITH A PLANT.",
					"POT BOTH BALLS WITH ONE SHOT.",
					"POT THE NINE BALL WITHOUT TOUCHING ANY OTHER BALL.",
					"POT THE 9 BALL WITHOUT MOVING ANY OTHER BALL.\nTIP! AIM THE WHITE BETWEEN THE YELLOW AND PURPLE SPOTS USING FULL POWER.",
					"POT THE NINE BALL IN THE NEAR MIDDLE POCKET." },
			{ "" }, { "" } };
	// Two 3-component points along the aim direction
	public static int[][] quadVerts = new int[2][3];
	// Commentary display
	public static String commentary = new String();
	/**
	 * Portrait frame and bubble category used in phase 15 when no commentary is pending. Any value
	 * other than 1 also makes enterPhase pick the speaker by name from GameSetup instead of the
	 * opponent.
	 */
	public static int defaultMode = 1;
	// Commentary state
	// commentary category (0-14)
	public static int commentaryCategory = 2;
	/**
	 * When set, enterPhase uses category 1 and the opponent as speaker for phase 15.
	 * resetCommentary clears it.
	 */
	public static boolean commentaryPending = false;
	/**
	 * Output of VectorMath.project for isOnScreen, with x and y first in 16.16 screen pixels.
	 */
	private static int[] projBuf = new int[4];
	/**
	 * Menu painted over the table and fed the key state while dialogShown is set. attachOverlay
	 * sets it to gameMenu or replayOptionsMenu.
	 */
	public static Menu overlayScreen = null;
	/**
	 * In-game menu. setupGameMenu adds its items in the order title, controls toggle, concede,
	 * demo, main menu, and attachScene compares the chosen item by reference.
	 */
	public static Menu gameMenu = new Menu();
	public static Viewport gameMenuItem = new Viewport(false);
	public static Viewport cueToggleOption = new Viewport(true);
	public static Viewport concedeOption = new Viewport(true);
	public static Viewport mainMenuOption = new Viewport(true);
	public static Viewport demoOption = new Viewport(true);
	/**
	 * While set, updateFrame skips all game logic, drawSoftKeyLabels shows only the right key,
	 * paint draws overlayScreen, and keyPressed sends keys to the overlay.
	 */
	public static boolean dialogShown = false;
	/**
	 * When set, keyPressed neither passes keys to the open overlay nor closes it with the right
	 * soft key; the key goes on to the phase handling.
	 */
	public static boolean dialogLocked = false;
	/**
	 * Text panel shared by level intros, demos, foul notices and control hints. It is cleared,
	 * filled with appendText and finished with exit before it is painted.
	 */
	public static FlowPanel banner;
	/**
	 * Replay menu with title, last shot, last break and save replay. The right soft key opens it
	 * in phases 5 and 12, and in phase 8 the left soft key or fire opens it while aimLocked is
	 * set.
	 */
	public static Menu replayOptionsMenu = new Menu();
	public static Viewport replayMenuItem = new Viewport(false);
	public static Viewport lastShotOption = new Viewport(true);
	public static Viewport lastBreakOption = new Viewport(true);
	public static Viewport saveReplayOption = new Viewport(true);
	/**
	 * Milliseconds gathered since blinkOn last flipped. updateFrame subtracts blinkPeriod instead
	 * of zeroing it, so leftover time carries into the next period.
	 */
	private int blinkTimer = 0;
	private int blinkPeriod = 500;
	/**
	 * Flips every blinkPeriod while no dialog is open. It drives the blinking arrows, the speed
	 * bar frame, the NEXT marks and the replay marker.
	 */
	private static boolean blinkOn = false;
	/**
	 * Index into AIM_SPEEDS. The up and down keys move it by one in phase 1, and enterPhase(0)
	 * resets it to 2, the fastest. The speed bar lights aimSpeed + 1 segments.
	 */
	public static int aimSpeed = 0;
	// Index into viewMatrices
	public static int viewIndex = 0;
	/**
	 * Decides whether aiming starts in the top-down view or in the side view nearest the cue ball.
	 * Unless placement is fixed, enterPhase(4) stores whether the shot was taken from view 0.
	 */
	public static boolean startInOverview = true;
	/**
	 * Side view remembered when the up key returns to the top-down view in phase 8, and restored
	 * by the down key.
	 */
	public static int savedView = 1;
	/**
	 * 0 is the top-down view and 1 the side cameras; keyPressed moves between these two.
	 * drawStateMessages draws phase 8 arrows for values 0, 1 and 2.
	 */
	public static int cameraMode = 0;
	/**
	 * Ball being moved in phase 10 or picked in phase 9. In mode 1 the overview camera follows it.
	 */
	public static int placedBall = 0;
	/**
	 * Copied from focusIndex by drawNextBall unless the focus ball got the warning mark. When the
	 * shot is fired, the power phase passes it to gameState.hasBall.
	 */
	public static int activeIndex = -1;
	/**
	 * Phase to queue when the commentary in phase 15 ends, either by timeout in drawStateMessages
	 * or by fire in keyPressed.
	 */
	public static int afterCommentaryPhase = -1;
	/**
	 * Extra line shown near the bottom of the phase 12 summary when an opponent was unlocked.
	 * loadLevel clears it.
	 */
	public static String statusText;
	/**
	 * Set by routeAfterShot when a win unlocked a character. Mode 0 then shows the unlock dialog,
	 * and phase 12 shows statusText.
	 */
	private static boolean opponentUnlocked = false;
	/**
	 * View last laid out by selectLayout. -1 forces the next call to rebuild images and metrics,
	 * even for view 0.
	 */
	private int cachedIndex = -1;
	/**
	 * Resource base names per camera, /cam_ plus the camera index, filled by loadCameraData. .png
	 * is added when the bytes are loaded.
	 */
	public static String[] cameraPaths;
	/**
	 * Top image paths per camera, /bg_<n>a.png, used while levelIndex is below 7. bgcPaths holds
	 * the /bgc_ set used from level 7 on.
	 */
	public static String[] bgPaths;
	public static String[] bgcPaths;
	/**
	 * Pixel height of topImage, or 0 when there is none. In side views the lower panel is drawn
	 * starting at this y.
	 */
	private static int topImageHeight;
	/**
	 * Pixel height of backgroundImage, or 0 when it is missing. The overview uses it to size
	 * scrollRange and to fill any gap below the panel.
	 */
	private static int panelHeight;
	/**
	 * Camera index whose images are decoded into backgroundImage and topImage; -1 means none.
	 * onShow, onHide and clearImages reset both ids.
	 */
	public int bottomImageId = -1;
	public int topImageId = -1;
	/**
	 * Encoded PNG bytes per camera, kept in memory by loadImageData so that a view switch only
	 * decodes and does not read resources again. An entry is null when its resource is missing or
	 * empty.
	 */
	private static byte[][] bottomImageData;
	private static byte[][] topImageData;
	/**
	 * Phase waiting for the current fade-out to end. changeState sets it and updateMotion hands it
	 * to gameState.setPhase.
	 */
	public static int queuedPhase = -1;
	/**
	 * Fade state: 0 idle, 1 fading in after a phase started, 2 fading out before queuedPhase. Most
	 * input handling and the physics in updateFrame run only at 0.
	 */
	public static int animate = 1;
	/**
	 * Time into the current fade, clamped to 0..16384 in frameTime units. The fade ends when it
	 * reaches 16384.
	 */
	public static int fadeTimer = 0;
	/**
	 * Fade progress from 0 to 65536 that HUD items use to slide in and out. It counts up while
	 * fading in, down while fading out, and is 65536 when idle.
	 */
	public static int fadeOffset = 0;
	/**
	 * When set, the NEXT indicator is hidden, the idle phase ignores fire, and in phase 8 fire
	 * opens the replay menu instead of moving on.
	 */
	public static boolean aimLocked = false;
	/**
	 * Left and right presses counted in phase 1 for the key sequence that shows the control hints.
	 * An up or down press resets both counts.
	 */
	private static int leftPressCount = 0;
	private static int rightPressCount = 0;
	/**
	 * Scratch direction from a camera to a ball for isBallInView.
	 */
	private static int[] deltaVector = new int[3];
	// Replay data storage
	public static byte[] replayData;
	/**
	 * Highest break of the player in this level. recordBreak raises it, and endTurn compares it
	 * with the stored high score.
	 */
	public static int bestBreak = 0;
	/**
	 * Most recent snapshot that saveSnapshot appended to levelData.
	 */
	public static byte[] lastSnapshot;
	/**
	 * State put back when a replay is skipped. The replay methods set it to the pre-shot or
	 * current state before replaying.
	 */
	public static byte[] pendingReplay;
	// Shot lists saved as the "CurrentReplay" and "BestBreak" records
	public static Vector levelData = new Vector();
	/**
	 * Snapshot list of the best break so far, replaced by recordBreak when a higher score arrives.
	 * endTurn and writeState swap it into levelData to save it.
	 */
	public static Vector bestBreakShots = new Vector();
	/**
	 * Each step is eight times the previous one.
	 * Indexed by aimSpeed, so it must stay in 0..2.
	 */
	public static final int[] AIM_SPEEDS = { 256, 2048, 16384 };
	/**
	 * Milliseconds to wait before the shot camera in phases 4 and 6 may switch again. It counts
	 * down every frame and can go negative.
	 */
	private static int delayTimer = 0;
	private int lastFollowedBall = 0;
	/**
	 * Set by armRetryTimer. The next check in phases 4 and 6 then picks a camera even if the
	 * followed ball is still on screen.
	 */
	private static boolean retryPending = false;
	/**
	 * Number of coming frames whose frame time is forced to 0, so that the pause while images
	 * decode does not move the game forward. selectLayout sets it to 1.
	 */
	public static int skipFrames = 0;
	/**
	 * Unit table direction that the up and down keys move along in placement and selection.
	 * setCamera takes it from the view's row 1 for the overview and from row 2 for side views.
	 */
	private static int[] verticalDir = new int[2];
	/**
	 * Unit table direction of the view's row 0, used for left and right movement in placement and
	 * selection.
	 */
	private static int[] horizontalDir = new int[2];
	/**
	 * Offset of the placed cue ball from Interpolator.dCenter. It is normalized in place while its
	 * length is tested against dRadius.
	 */
	private static int[] aimDelta = new int[2];
	/**
	 * View matrix built by setCamera from the active view's position and axes, then combined with
	 * projectionMatrix.
	 */
	private static int[][] matrixA = new int[4][4];
	/**
	 * Alias of the active entry of viewMatrices. transformPoint reads its position row and its row
	 * 1.
	 */
	private static int[][] bodyMatrix = null;
	private static int[][] projectionMatrix = new int[4][4];
	/**
	 * Pairs of side views for each table zone. chooseCamera indexes it with the zone from
	 * GameEngine.findNearestZone, and bestCameraInGroup tries both views of the pair.
	 */
	private static final int[][] cameraGroups = { { 7, 6 }, { 9, 10 },
			{ 4, 5 }, { 12, 11 }, { 2, 3 }, { 14, 13 } };

	/**
	 * Projection offsets for the five raw cameras, indexed by viewCameras[view]. offsetX and
	 * offsetY go with cameraHeights into VectorMath.buildProjection.
	 */
	public static final int[] offsetX = { FixedMath.parse("240"), FixedMath.parse("32"),
			FixedMath.parse("20"), FixedMath.parse("20"), FixedMath.parse("20") };
	public static final int[] offsetY = { FixedMath.parse("400"), FixedMath.parse("130"),
			FixedMath.parse("130"), FixedMath.parse("130"), FixedMath.parse("130") };
	// 16.16 fixed-point product, rounded toward zero
	public static final int zBias = (((FixedMath.parse("72.4") ^ Interpolator.scale) & 0x8000000) != 0) ? -(int) (((long) -FixedMath.parse("72.4") * Interpolator.scale) >> 16)
			: (int) (((long) FixedMath.parse("72.4") * Interpolator.scale) >> 16);
	/**
	 * Passed to VectorMath.buildProjection for every camera.
	 */
	public static final int baseX = FixedMath.parse("0.75");
	/**
	 * Fixed depth given to every ball in the top-down view, so all balls there use the same sprite
	 * size frame.
	 */
	public static final int baseY = FixedMath.parse("0.77");
	/**
	 * Vertical viewport offset in pixels for the top-down view. updateCameraView moves it one
	 * pixel at a time toward its goal, and phase 8 scrolls it by 8 per frame.
	 */
	public static int cameraOffset = 0;
	/**
	 * Half of the panel height left over above titleHeight. The camera offset is clamped to plus
	 * or minus this around the centre.
	 */
	public static int scrollRange = 0;
	/**
	 * Height of the area above the bar, taken from MainScreen.barY when view 0 is laid out.
	 */
	public static int titleHeight = 0;
	/**
	 * Half of the screen height below titleHeight, used to centre the top-down panel.
	 */
	public static int cameraMargin = 0;
	/**
	 * Indexed [view][row][axis] with four rows of three. Each viewMatrices[k] must already be a
	 * [4][3] array before loadCameraData runs, because it is filled in place rather than replaced.
	 */
	public static int[][][] viewMatrices = new int[15][4][3];
	/**
	 * Fifteen entries, like cameraFlip and the first dimension of viewMatrices.
	 */
	public static final int[] viewCameras = { 0, 1, 3, 2, 4, 4, 2, 3, 1, 3,
			2, 4, 4, 2, 3 };
	/**
	 * 1 marks a view whose background images drawPlayfield draws mirrored. These are views 4, 6,
	 * 7, 11, 13 and 14, the same views whose matrices loadCameraData mirrors.
	 */
	public static final int[] cameraFlip = { 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1,
			0, 1, 1 };
	/**
	 * Per-axis signs for loadCameraData: A flips x, B flips y and C flips both x and y.
	 */
	public static final int[] scaleVecA = { -65536, 65536, 65536 };
	public static final int[] scaleVecB = { 65536, -65536, 65536 };
	public static final int[] scaleVecC = { -65536, -65536, 65536 };
	/**
	 * Raw camera matrices read from /cameras.bin, four rows of three 16.16 values each.
	 */
	public static int[][][] cameraTable = null;
	/**
	 * Height per camera passed to buildProjection. loadCameraData scales cameras 0 to 4 after
	 * loading.
	 */
	public static int[] cameraHeights = null;
	/**
	 * View currently applied by setCamera. -1 makes the next setCamera rebuild even when the view
	 * number is unchanged.
	 */
	private static int activeCamera = -1;
	/**
	 * Point the overview follows while aiming. updateCamera fills it, and updateSelection clamps
	 * it near the focus ball.
	 */
	private static int[] cueVector = new int[2];
	/**
	 * Direction filled by updateCamera and reused as scratch by pickAimView.
	 */
	private static int[] unitDir = new int[3];
	private static int[] viewForward = new int[2];
	private static int[] deltaVec = new int[3];
	private static int[] cellValues = new int[3];
	/**
	 * Height of one power bar segment. The bar holds 28 of these plus a one-pixel border.
	 */
	private final int rowHeight = CameraBase.scaleY(4);
	/**
	 * Power gauge box. x is recomputed each frame to slide the bar in, width comes from the gauge
	 * cap image, and height is 28 rows plus one, so a row height of 4 gives 113.
	 */
	private final Box powerBar = new Box(CameraBase.scaleX(6), CameraBase.scaleY(60),
			CameraBase.scaleX(12), (this.rowHeight * 28) + 1);
	private final int speedRowHeight = CameraBase.scaleY(6);
	/**
	 * The height is three rows plus one pixel, so a speedRowHeight of 6 gives 19.
	 */
	private final Box speedBar = new Box(CameraBase.scaleX(4), CameraBase.scaleY(95),
			CameraBase.scaleX(12), (this.speedRowHeight * 3) + 1);
	/**
	 * Size of the view arrow triangles drawn in phase 8.
	 */
	private int ballSize = CameraBase.scaleX(10);
	/**
	 * Phase label drawn at the top by drawMessage; null hides it.
	 */
	private static String message = "VIEW";
	/**
	 * Current y of the phase label as it slides between above the screen and half a line below the
	 * top.
	 */
	private static int messageLabelY = 0;
	/**
	 * Time base for the pulsing rings in phases 13 and 14.
	 */
	private static int pulseTimer = 0;
	/**
	 * Baseline of the bottom prompt line, one line height above the bottom margin. It is set at
	 * the start of drawStateMessages.
	 */
	private int textY;
	/**
	 * Width in pixels of the NEXT label together with its ball, updated by drawNextBall.
	 */
	private static int nextLabelWidth = ((2 * CameraBase.screenWidth) / 5);
	private static int scrollDelta = 0;
	/**
	 * 16.16 pixel shift of the NEXT label to the right. At 0 the label is fully shown, and at
	 * nextLabelWidth << 16 it is pushed off screen, which is where it starts.
	 */
	private static int scrollPos = nextLabelWidth < 0 ? -(-nextLabelWidth << 16)
			: (nextLabelWidth << 16);
	/**
	 * Target ball drawNextBall showed last; a change restarts the label's slide timer. -1 means
	 * none yet.
	 */
	private static int lastBall = -1;
	/**
	 * Names drawn left and right of the score. updateNames or setOpponentName sets them, together
	 * with their pixel widths in infoWidths.
	 */
	public static String[] infoLines = new String[2];
	/**
	 * Score text such as >3 - 1, where the arrow marks whose turn it is. updateScoreLabel rebuilds
	 * it.
	 */
	public static String scoreLabel = "";
	public static int[] infoWidths = new int[2];
	public static int scoreLabelWidth;
	/**
	 * Clip box reused for each piece of text in drawScoreInfo.
	 */
	private static Box infoBox = new Box(0, 0, 0, 0);
	/**
	 * Cue ball position after the first simulate step in computeAimPath. The first guide line runs
	 * from the cue ball to this point.
	 */
	public static int[] cueOrigin = new int[2];
	/**
	 * Further points of the cue ball guide: aimPointA ends the second leg and aimPointB the short
	 * third leg. Both equal cueOrigin while a direction key is held.
	 */
	public static int[] aimPointA = new int[2];
	public static int[] aimPointB = new int[2];
	/**
	 * Start of the object ball guide: the focus ball's position before the trial runs.
	 */
	public static int[] objectBallPos = new int[2];
	/**
	 * End of the object ball's first guide leg and start of its second, which ends at
	 * lineEndTarget. When the two are equal, only one leg is drawn.
	 */
	public static int[] lineEnd = new int[2];
	public static int[] lineEndTarget = new int[2];
	/**
	 * Cue ball position and velocity that computeAimPath saves before the trial runs and puts back
	 * afterwards.
	 */
	private static int[] savedCuePos = new int[2];
	private static int[] savedCueVelocity = new int[2];
	/**
	 * Index of the ball the predicted path reaches first, or -1. computeAimPath sets it, and the
	 * guides, the overview and drawNextBall read it.
	 */
	private static int focusIndex = -1;
	/**
	 * Set by computeAimPath when no direction key is held, so the full trace is not repeated every
	 * frame. Any change to aim, spin or power clears it.
	 */
	public static boolean aimReady = false;
	/**
	 * Longest cue ball guide per skill level, indexed by Progress.lives with -1 read as 0: 12, 18,
	 * 24 and 32 units in 16.16.
	 */
	public static final int[] aimTolerance = { 786432, 1179648, 1572864,
			2097152 };
	/**
	 * Total guide budget per level for the object ball: 24, 30, 36 and 42 units. The distance from
	 * the cue ball to the object ball is taken off it.
	 */
	public static final int[] maxDistance = { 1572864, 1966080, 2359296,
			2752512 };
	/**
	 * Unit aim direction (x, y, 0) from aimAngle, set by computeAimPath and when the shot is
	 * fired.
	 */
	public static int[] angleVector = new int[3];
	/**
	 * Cue axis pointing back from the ball, the negation of angleVector.
	 */
	private static int[] rotVec = new int[3];
	/**
	 * Sideways axis across the cue: the cross product of rotVec with the view's forward row. The
	 * hull widths are multiples of it.
	 */
	private static int[] shadowVec = new int[3];
	/**
	 * Four points along the cue axis at distances z, z + 42, z + 59 and z + 60 units behind the
	 * origin.
	 */
	private static int[][] hullA = new int[4][3];
	/**
	 * Front section of the cue: the two sides at z and at z + 42, and the point at z + 59 on the
	 * axis.
	 */
	private static int[][] hullB = new int[5][3];
	/**
	 * Index lists into hullB and hullC for VectorMath.drawFaces and drawMesh; each entry names a
	 * row of the hull array it is drawn with.
	 */
	private static final short[] edgeTableA = { 0, 1, 2, 0, 2, 3, 2, 4, 3 };
	private static final short[] edgeTableB = { 3, 0, 1, 2 };
	private static final short[] edgeTableC = { 2, 4, 3 };
	/**
	 * Back section of the cue: the two sides at z + 60 and at z + 59, the axis point at z + 59,
	 * and the two side points at z + 42 shared with hullB.
	 */
	private static int[][] hullC = new int[7][3];
	private static final short[] edgeTableD = { 0, 1, 5, 0, 6, 1 };
	private static final short[] edgeTableE = { 6, 0, 1, 5 };
	private static final int minBounce = FixedMath.parse("0.3");
	private static final int maxBounce = FixedMath.parse("0.9");
	/**
	 * Half widths of the cue at its four sections: 0.3 at the tip, 0.3 + 0.6 * 0.7 = 0.72 at z +
	 * 42, 0.3 + 0.6 * 0.983 = 0.89 at z + 59, and 0.9 at z + 60. 45875 and 64443 are 0.7 and 0.983
	 * in 16.16.
	 */
	private static final int[] axisScale = {
			minBounce,
			minBounce
					+ ((((maxBounce - minBounce ^ 0x0000b333) & 0x8000000) != 0) ? -(int) ((-(maxBounce - minBounce) * 45875L) >> 16)
							: (int) (((maxBounce - minBounce) * 45875L) >> 16)),
			minBounce
					+ ((((maxBounce - minBounce ^ 0x0000fbbb) & 0x8000000) != 0) ? -(int) ((-(maxBounce - minBounce) * 64443L) >> 16)
							: (int) (((maxBounce - minBounce) * 64443L) >> 16)),
			maxBounce };
	/**
	 * Point being projected by drawRing, and a table corner point in drawBalls.
	 */
	private static int[] cameraVector = new int[3];
	// Temporary endpoints for drawSegment
	private static int[] segmentStart = new int[3];
	private static int[] segmentEnd = new int[3];
	private static int[] pointTemp = new int[3];
	/**
	 * Two points at y = -height, inset by the cushion from each side. drawTable draws the single
	 * line between them.
	 */
	private static final int[][] tableBounds = {
			{ -Interpolator.width + Interpolator.cushion, -Interpolator.height, 0 },
			{ Interpolator.width - Interpolator.cushion, -Interpolator.height, 0 } };
	/**
	 * Nine points of a half circle around (0, -baulkLine), built by initCushionPoints. They are
	 * drawn as a polyline when GameEngine.showsD is true.
	 */
	private static int[][] cushionPoints = new int[9][3];
	/**
	 * Two projected points, reused as current and previous vertex by drawRing and drawEdges and as
	 * clip output by drawSegment.
	 */
	private static int[][] projectedPoints = new int[2][4];
	/**
	 * Depths of the two points in projectedPoints, compared with VectorMath.depthLimit by
	 * drawEdges.
	 */
	private static int[] depths = new int[2];
	/**
	 * Projected ball centres: x and y in 16.16 pixels, and entry 2 the depth used for sprite size
	 * and draw order. Inactive balls get 16777216.
	 */
	private static int[][] screenPoints = new int[16][4];
	/**
	 * Ball indexes in draw order for side views, sorted by depth. They are reset to 0..n-1
	 * whenever needsLayout is set.
	 */
	private static int[] drawOrder = new int[16];
	/**
	 * One bit per ball that drawBalls will draw this frame.
	 */
	private static int visibleMask = 0;
	/**
	 * Encoded stripe frame per ball from encodeFrame. It is recomputed when the view changes or a
	 * striped ball moves.
	 */
	public static int[] frameIndexes = new int[GameEngine.maxBalls];
	/**
	 * Transform flags per ball from computeFlipFlags, passed with frameIndexes to the stripe
	 * paint.
	 */
	public static int[] frameFlags = new int[GameEngine.maxBalls];
	/**
	 * Orientation vector per ball, which spin rotates and updateBallFrame turns into a stripe
	 * frame.
	 */
	public static int[][] ballVectors = new int[GameEngine.maxBalls][3];
	private static int[] scratchVec = new int[4];
	private static int[] crossResult = new int[3];
	private static int[] tempVec = new int[3];
	/**
	 * Vertical axis, crossed with a ball's direction of travel to get its rolling axis.
	 */
	public static final int[] axisVec = { 0, 0, 65536 };
	/**
	 * Basis built by transformPoint: C points from the camera to the ball, B is the camera's row 1
	 * crossed with C, and A is C crossed with B.
	 */
	public int[] basisA = new int[3];
	public int[] basisB = new int[3];
	public int[] basisC = new int[3];
	/**
	 * Two directions for the frame pickers: A is the y axis and B the diagonal (sqrt(0.5),
	 * -sqrt(0.5)), since 46341 is sqrt(0.5) in 16.16.
	 */
	public static final int[] dirVecA = { 0, 65536 };
	public static final int[] dirVecB = { 46341, -46341 };
	private static int[] projScratch = new int[3];
	/**
	 * Forces drawBalls to reproject every active ball and sort again. startLevel, selectLayout,
	 * overview scrolling and ball placement set it, and it is cleared once a side view has been
	 * sorted.
	 */
	public static boolean needsLayout = true;
	/**
	 * Clip rectangle (x, y, width, height) around the table corners, built by drawBalls in the
	 * top-down view for the shadow sprites.
	 */
	private static int[] bounds = new int[4];
	/**
	 * Texts and action codes of the two soft keys, set by setSoftKeys and drawn by
	 * drawSoftKeyLabels.
	 */
	public static String leftLabel;
	public static String rightLabel;
	public static int leftSoftAction;
	public static int rightSoftAction;
	/**
	 * Set when a soft key text changes, so that the label fades in. drawSoftKeyLabels clears both
	 * flags once the fade is complete.
	 */
	public static boolean leftLabelChanged = true;
	public static boolean rightLabelChanged = true;
	/**
	 * Fade for changed soft key labels and names, 0..65536. drawSoftKeyLabels computes it and
	 * drawScoreInfo reads it.
	 */
	private static int fadeAlpha = 65536;
	/**
	 * Speech bubbles for phase 15: leftBubble is drawn in the upper half of the screen and
	 * rightBubble in the lower half.
	 */
	public static FlowPanel leftBubble;
	public static FlowPanel rightBubble;
	/**
	 * Frames of portraitSprite for the upper and lower speaker.
	 */
	public static int leftPortraitFrame;
	public static int rightPortraitFrame;
	public static boolean leftMessageVisible = false;
	public static boolean rightMessageVisible = false;
	/**
	 * Level info for the lower bubble. When its optionCount is above 1, drawMessages adds arrows
	 * above and below that bubble.
	 */
	public static GameSetup levelInfo = null;
	/**
	 * Portrait sheet set by setupMessages; drawMessages requires it to be non-null.
	 */
	public static AnimationData portraitSprite = null;

	/**
	 * Creates the engine first, then loads every sprite bank and animation, the camera data, the
	 * starting match and the menus, and finally lays out the text panels. Memory is logged around
	 * the engine creation.
	 */
	public PoolGame() {

		System.out.println("Creating GameLogic");
		 Application.logMemory();

		gameState = new GameEngine();

		 Application.logMemory();

		System.out.println("Created GameLogic");
		gameBank = new AnimationLoader("/game.is.anim", false, false);
		replaySprite = gameBank.loadAnimation("replay");
		spinSprite = gameBank.loadAnimation("ballspin");
		gauges[0] = gameBank.loadAnimation("topbar");
		gauges[1] = gameBank.loadAnimation("bottombar");
		topShadow = gameBank.loadAnimation("topshadow");
		bubbleSprite = gameBank.loadAnimation("bubble");
		font = BaseScreen.smallFont;
		bodyStyle = BaseScreen.smallFont;
		ballBank = new AnimationLoader("/balls.is.anim", false, false);
		// Loads one ball animation per colour name, named ball-<colour>.
		int k = 0;
		while (k < PoolGame.ballColourNames.length) {
			PoolGame.ballSprites[k] = ballBank
					.loadAnimation(new StringBuffer().append("ball-")
							.append(PoolGame.ballColourNames[k]).toString());
			k++;
		}
		shadowBank = new AnimationLoader("/shadow.is.anim", false, false);
		shadowSprite = shadowBank.loadAnimation("ball-shadow");
		stripeBank = new AnimationLoader("/stripes.is.anim", false, false);
		int whiteFrames;
		// One stripe entry per size frame of the white ball.
		stripeSprites = new AnimationData[whiteFrames = PoolGame.ballSprites[0].frameCount];
		// find the first stripe animation that exists
		int stripeIndex = 0;
		AnimationData stripe = null;
		// Tries ball-stripe-01, ball-stripe-02 and onward, padded to two digits, until a name
		// loads. stripeIndex ends one below the number of the first one found.
		while (stripe == null) {
			String stripeName = new StringBuffer()
					.append("ball-stripe-")
					.append(Application.padNumber(stripeIndex + 1, 2, '0')).toString();
			if ((stripe = stripeBank.loadAnimation(stripeName)) == null)
				stripeIndex++;
		}
		int frame = 0;
		// Loads consecutive stripe animations from the first one found, one per size frame. If
		// ball-stripe-03 is the first and the white ball has four frames, entries 0..3 are stripes
		// 03 to 06.
		while (frame < whiteFrames) {
			String stripeName = new StringBuffer()
					.append("ball-stripe-")
					.append(Application.padNumber(stripeIndex + frame + 1, 2, '0'))
					.toString();
			stripeSprites[frame] = stripeBank.loadAnimation(stripeName);
			frame++;
		}
		// Both flags read the frame count of the first stripe animation, so they must be set after
		// the loops above. A count of 8 sets both, 12 sets only noSpinFrames, and 16 or more sets
		// neither.
		noSpinFrames = stripeSprites[0].frameCount < 16;
		eightFrameStripes = stripeSprites[0].frameCount == 8;
		// loadCameraData must run before setCamera, which reads the viewMatrices, cameraHeights
		// and image paths it fills.
		loadCameraData();
		setCamera(0);
		initCushionPoints();
		// GameEngine.setupMatch and initLevel prepare the level for replayIndex before the menus
		// are built.
		GameEngine.setupMatch(replayIndex, 2);
		gameState.initLevel(replayIndex);
		Interpolator.reset();
		setupGameMenu();
		setupReplayMenu();
		// The banner sits one sixteenth of the width in from the left, spans seven eighths of the
		// screen, and stops above the soft key button row.
		banner = new FlowPanel();
		banner.flags = 3;
		banner.lineHeight = BaseScreen.smallFont.height() - CameraBase.scaleX(1);
		banner.bounds.x = (short) (CameraBase.screenWidth / 16);
		banner.bounds.width = (short) ((CameraBase.screenWidth * 7) / 8);
		banner.bounds.height = (short) (CameraBase.screenHeight - BaseScreen.buttonSprite
				.height(0));
		// Both bubbles share one size: 130 scaled pixels wide and half the screen high.
		leftBubble = new FlowPanel();
		leftBubble.flags = 1;
		leftBubble.lineHeight = bodyStyle.height() - CameraBase.scaleX(1);
		leftBubble.bounds.width = (short) CameraBase.scaleX(130);
		leftBubble.bounds.height = (short) (CameraBase.screenHeight / 2);
		rightBubble = new FlowPanel();
		rightBubble.flags = 1;
		rightBubble.lineHeight = leftBubble.lineHeight;
		rightBubble.bounds.width = leftBubble.bounds.width;
		rightBubble.bounds.height = leftBubble.bounds.height;
		initialized = true;
	}

	/**
	 * Sets the item labels, then lays out the menu. setupGameMenu and openGameMenu may change
	 * labels and visibility afterwards.
	 */
	public static void initGameMenu() {
		PoolGame.gameMenuItem.child = new TextLabel(PoolGame.font, "GAME MENU");
		PoolGame.cueToggleOption.child = new TextLabel(BaseScreen.smallFont,
				"SHOW CONTROLS");
		PoolGame.concedeOption.child = new TextLabel(BaseScreen.smallFont,
				"CONCEDE");
		PoolGame.demoOption.child = new TextLabel(BaseScreen.smallFont,
				"SHOW DEMO");
		PoolGame.mainMenuOption.child = new TextLabel(BaseScreen.smallFont,
				"MAIN MENU");
		gameMenu.layout();
	}

	/**
	 * Sets the replay menu labels and lays out the menu.
	 */
	public static void initReplayMenu() {
		PoolGame.replayMenuItem.child = new TextLabel(PoolGame.font,
				"REPLAY MENU");
		PoolGame.lastShotOption.child = new TextLabel(BaseScreen.smallFont,
				"LAST SHOT");
		PoolGame.lastBreakOption.child = new TextLabel(BaseScreen.smallFont,
				"LAST BREAK");
		PoolGame.saveReplayOption.child = new TextLabel(BaseScreen.smallFont,
				"SAVE REPLAY");
		replayOptionsMenu.layout();
	}

	/**
	 * Adds the five items in order, makes this screen the owner for item callbacks, and sizes the
	 * height from the visible items.
	 */
	private void setupGameMenu() {
		initGameMenu();
		gameMenu.bounds.width = (short) CameraBase.screenWidth;
		gameMenu.bounds.x = 0;
		gameMenu.bounds.y = (short) ((CameraBase.screenHeight - gameMenu.bounds.height) / 2);
		gameMenu.add(PoolGame.gameMenuItem);
		gameMenu.add(PoolGame.cueToggleOption);
		gameMenu.add(PoolGame.concedeOption);
		gameMenu.add(PoolGame.demoOption);
		gameMenu.add(PoolGame.mainMenuOption);
		gameMenu.owner = this;
		layoutGameMenu();
		gameMenu.show();
	}

	// menu height is the sum of the rows of the visible items
	private static void layoutGameMenu() {
		// Each visible item adds one bar image height, so four visible rows with a 20-pixel bar
		// make the menu 80 high.
		gameMenu.bounds.height = 0;
		int j = 0;
		while (j < gameMenu.items.size()) {
			if (!((Viewport) gameMenu.items.elementAt(j)).hidden)
				gameMenu.bounds.height += MainScreen.barImage
						.height(0);
			j++;
		}
	}

	/**
	 * The height is fixed at four bar rows, one for each item, since nothing here hides any of
	 * them.
	 */
	private void setupReplayMenu() {
		initReplayMenu();
		replayOptionsMenu.bounds.width = (short) CameraBase.screenWidth;
		replayOptionsMenu.bounds.x = 0;
		replayOptionsMenu.bounds.height = (short) (4 * MainScreen.barImage
				.height(0));
		replayOptionsMenu.bounds.y = (short) ((CameraBase.screenHeight - replayOptionsMenu.bounds.height) / 2);
		replayOptionsMenu.add(PoolGame.replayMenuItem);
		replayOptionsMenu.add(PoolGame.lastShotOption);
		replayOptionsMenu.add(PoolGame.lastBreakOption);
		replayOptionsMenu.add(PoolGame.saveReplayOption);
		replayOptionsMenu.owner = this;
		replayOptionsMenu.show();
	}

	/**
	 * The cast means only Menu screens can be attached as overlays.
	 */
	public final void attachOverlay(Scene screen) {
		PoolGame.overlayScreen = (Menu) screen;
	}

	/**
	 * layoutGameMenu counts only the items whose hidden flag
	 * is false. When GameEngine.mode is 1 the menu is neither rebuilt nor shown, but dialogShown
	 * is still set.
	 */
	private void openGameMenu() {
		// Only the right key remains, labelled CLOSE.
		setSoftKeys(-1);
		if (GameEngine.mode != 1) {
			TextLabel toggleLabel;
			// The controls toggle appears only in aim phases, and its label offers the opposite of
			// the current tutorialSeen state.
			if (isAimPhase()) {
				toggleLabel = (TextLabel) PoolGame.cueToggleOption.child;
				String text;
				if (MainScreen.tutorialSeen)
					text = "HIDE CONTROLS";
				else
					text = "SHOW CONTROLS";
				toggleLabel.setText(text);
				PoolGame.cueToggleOption.hidden = false;
			} else
				PoolGame.cueToggleOption.hidden = true;
			// Conceding is not offered when MainScreen.gameMode is 4.
			if (MainScreen.gameMode == 4)
				PoolGame.concedeOption.hidden = true;
			else
				PoolGame.concedeOption.hidden = false;
			// The demo item needs mode 3, an allowed replay and a phase other than 4.
			PoolGame.demoOption.hidden = GameEngine.mode != 3
					|| !GameEngine.replayAllowed
					|| PoolGame.gameState.phase == 4;
			// The height must be recomputed after the hidden flags change and before show.
			// Otherwise hidden rows would still take space.
			layoutGameMenu();
			gameMenu.show();
			attachOverlay(gameMenu);
		}
		PoolGame.dialogShown = true;
	}

	/**
	 * Unlike openGameMenu, the replay menu is not laid out again, since nothing here hides its
	 * items.
	 */
	private void openReplayMenu() {
		PoolGame.dialogShown = true;
		setSoftKeys(-1);
		attachOverlay(replayOptionsMenu);
	}

	/**
	 * Ends a game with the given winner. In MainScreen.gameMode 4 nothing happens. Otherwise it
	 * updates statistics and the set score, reports the result, may store a new best break high
	 * score with its replay, and queues phase 12. In phase 6, which playNextSegment sets for
	 * replay playback, statistics and scores stay unchanged.
	 */
	public static void endTurn(int winner) {
		if (MainScreen.gameMode == 4) {
		} else {
			GameEngine.shotEnded = true;
			GameEngine.winner = winner;
			// Turn 0's score is the player's break. It updates the longest run (stat 4) and the
			// stored best break.
			if ((GameEngine.turn == 0) && (PoolGame.gameState.phase != 6)) {
				maxPlayerStat(0, 4, GameEngine.score);
				recordBreak(GameEngine.score);
			}
			if (PoolGame.gameState.phase != 6) {
				// Folds this game's row 0 into row 1, then counts one game played (stat 2) and,
				// for a win by side 0, one game won (stat 3).
				mergePlayerStats(1, 0);
				addPlayerStat(1, 2, 1);
				if (winner == 0) {
					scores[0]++;
					addPlayerStat(1, 3, 1);
				} else
					scores[1]++;
			}
			// A slot tap needs both flags here and then a majority of bestOf games. With
			// bestOf 3 the first player to 2 wins triggers it; with 1, a single win does.
			if (careerMatch && VenueScreen.levelLoaded)
				if ((scores[0] >= (bestOf / 2) + 1)
						|| (scores[1] >= (bestOf / 2) + 1))
					VenueScreen.recordResult(winner);
			if (knockoutMatch)
				KnockoutScreen.recordResult(winner);
			if (PoolGame.gameState.phase != 6) {
				// Only a game against the computer in mode 0 can set a break high score. bestBreak
				// must also beat the lowest stored entry of table 2 and be at least 2.
				if (GameEngine.vsComputer == 1 && GameEngine.mode == 0) {
					int storedCount = GameApp.hiscores.getMinIndex(2);
					int storedMin = GameApp.hiscores.getMinScore(2);
					if (bestBreak > storedMin && bestBreak >= 2) {
						// levelData is swapped for the best break shots so that saveReplay writes
						// those, then restored. The replay goes to record storedCount + 5, and the
						// score and name are stored only when saveReplay does not return 1.
						Vector tmpLevelData = new Vector();
						copyVector(levelData, tmpLevelData);
						copyVector(bestBreakShots, levelData);
						if (GameApp.saveReplay("BREAK", storedCount + 5) != 1) {
							GameApp.hiscores.setScore(2, storedCount, bestBreak);
							GameApp.hiscores.setName(2, storedCount,
									GameSetup.names[GameEngine.opponentIndex]);
						}
						copyVector(tmpLevelData, levelData);
					}
				}
			}
			changeState(12);
		}
	}

    /**
     * Called with the item chosen in gameMenu or replayOptionsMenu. Each action closes the overlay
     * by clearing dialogShown, and the soft keys are then rebuilt for the current phase. The main
     * menu item leaves through GameApp.goBack.
     */
    public final void attachScene(Scene screen, Viewport item) {
        if (screen == gameMenu) {
            if (item == mainMenuOption) {
                // When MainScreen.menuMode is not -1, the session is ended and the engine flagged
                // as exiting before going back.
                if (MainScreen.menuMode != -1) {
                    GameApp.endSession();
                    GameEngine.exiting = true;
                }
                GameApp.goBack();
            }
            if (item == concedeOption) {
                GameEngine.concede(0);
                dialogShown = false;
            }
            if (item == cueToggleOption) {
                // Turning the controls on fills the banner with the hints for the current phase
                // and resets the engine's guideMode.
                MainScreen.tutorialSeen = !MainScreen.tutorialSeen;
                if (MainScreen.tutorialSeen) {
                    clearPending();
                    gameState.guideMode = 0;
                }
                dialogShown = false;
            }
            if (item == demoOption) {
                showDemo();
                dialogShown = false;
            }
        }
        if (screen == replayOptionsMenu) {
            if (item == lastShotOption) {
                replayLastShot();
                dialogShown = false;
            }
            if (item == lastBreakOption) {
                replayLastBreak();
                dialogShown = false;
            }
            if (item == saveReplayOption) {
                BaseScreen.inGame = true;
                GameApp.showScreen(MainScreen.replayMenu);
                dialogShown = false;
            }
        }
        if (!dialogShown) {
            setSoftKeys(gameState.phase);
        }
    }

    /**
     * Shows the demo for replayIndex in the current mode. The banner gets the hint and title, the
     * replay file is loaded into levelData, its first snapshot becomes replayData and the engine
     * state, and phase 11 shows the banner. replayIndex is put back after the loads, and
     * replayStep restarts at 0.
     */
    public static void showDemo() {
        banner.clear();
        banner.appendText(font, getHintText(replayIndex));
        banner.appendText(BaseScreen.smallFont, new StringBuffer().append("\n\n").append(getTitleText(replayIndex)).toString());
        banner.exit();
        int selectedIndex = replayIndex;
        GameApp.loadReplay(buildReplayPath(GameEngine.mode, replayIndex));
        replayData = (byte[]) levelData.elementAt(0);
        gameState.loadReplay(replayData);
        replayIndex = selectedIndex;
        GameEngine.replayStep = 0;
        gameState.setPhase(11);
    }

    /**
     * Acts only when the application is in state 2. Unlock checks run before the mode-specific
     * navigation, because mode 0 reads opponentUnlocked to show the unlock message.
     */
    private static void routeAfterShot() {
        // Chooses where to go once a game or match is over.
        if (GameApp.phase != 2) {
            return;
        }

        if (MainScreen.gameMode == 4) {
            GameEngine.exiting = true;
            GameApp.setState(1);
            MainScreen.instance.showScreen(BaseScreen.currentScreen);
            return;
        }

        // The flag is cleared before the checks, so an unlock from an earlier game does not carry
        // over.
        opponentUnlocked = false;
        // A win needs a majority of bestOf. With setBestOf(5), scores[0] must reach 3.
        if (scores[0] >= bestOf / 2 + 1) {
            // In gameMode 0 a win unlocks the character after the opponent in unlockOrder, unless
            // the opponent is the last. In gameMode 1 it is the opponent's own slot, when that
            // slot is fewer than 4 past bestScores[0]. The unlock happens only if
            // MainScreen.recordScore accepts the slot.
            int ballId = GameSetup.indexOfCharacter(GameEngine.opponentIndex);
            int slot = -1;
            if (MainScreen.gameMode == 0 && ballId < GameSetup.unlockOrder.length - 1) {
                slot = ballId + 1;
            } else if (MainScreen.gameMode == 1 && ballId - MainScreen.bestScores[0] < 4) {
                slot = ballId;
            }
            if (slot != -1 && MainScreen.recordScore(0, slot)) {
                opponentUnlocked = true;
                GameSetup.unlockedCharacter = GameSetup.unlockOrder[slot];
                GameSetup.unlockedIndex = slot;
            }
        }

        // A career match adds the set statistics from row 1 into row 2 and hands control back
        // through application state 3.
        if (careerMatch) {
            mergePlayerStats(2, 1);
            GameApp.setState(3);
            return;
        }

        if (knockoutMatch) {
            GameApp.showScreen(MainScreen.resultScreen);
            return;
        }

        // Only gameModes 0 and 2 go on to the menus below; any other mode just goes back.
        if (MainScreen.gameMode != 0 && MainScreen.gameMode != 2) {
            GameApp.goBack();
            return;
        }
        GameApp.selectMenu(MainScreen.menuMode);
        // Mode 0 shows the unlock dialog if there was an unlock, otherwise returns to the main
        // menu at progress 0 or to game setup. Modes 2 and 3 return to the survival menu.
        switch (GameEngine.mode) {
            case 0:
                if (opponentUnlocked) {
                    GameApp.goBack();
                    MainScreen.instance.showDialog(new StringBuffer().append("WELL DONE!\n\nYOU HAVE UNLOCKED\n").append(GameSetup.names[GameSetup.unlockedCharacter]).toString(), 19, -1, true);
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
     * Runs when the screen appears. Clearing the cached view and image ids makes the next
     * selectLayout decode images again after onHide released them. Exceptions are printed, not
     * thrown.
     */
    public final void onShow() {
        activeCamera = -1;
        cachedIndex = -1;
        bottomImageId = -1;
        topImageId = -1;
        try {
            initLayout();
            gameBank.load();
            ballBank.load();
            shadowBank.load();
            stripeBank.load();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Frees the decoded images, the stored PNG bytes and the animation banks while the screen is
     * hidden.
     */
    public final void onHide() {
        try {
            clearImages();
            gameBank.release();
            ballBank.release();
            shadowBank.release();
            stripeBank.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the PNG bytes for every camera, lays out view 0 and centres the game menu for its
     * current height. selectLayout acts here because onShow cleared cachedIndex.
     */
    private void initLayout() {
        try {
            loadImageData();

            selectLayout(0);

            layoutGameMenu();

            // centre the main menu vertically
            gameMenu.bounds.y = (short) ((CameraBase.screenHeight - gameMenu.bounds.height) / 2);
            gameMenu.layout();
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Drops every stored PNG buffer so the memory can be reclaimed; both arrays end as null.
     */
    private static void releaseImages() {
        if (bottomImageData != null) {
            for (int imageIndex = 0; imageIndex < bottomImageData.length; ++imageIndex) {
                bottomImageData[imageIndex] = null;
            }
            bottomImageData = null;
        }
        if (topImageData != null) {
            for (int imageIndex = 0; imageIndex < topImageData.length; ++imageIndex) {
                topImageData[imageIndex] = null;
            }
            topImageData = null;
        }
    }

    /**
     * Reads a whole resource into one buffer sized by available(). It returns null when the
     * resource is missing, reports no bytes or fails to read, and the stream is closed in every
     * case.
     */
    private static byte[] loadResourceBytes(String resourcePath) {
        InputStream resourceStream = Application.instance.getClass().getResourceAsStream(resourcePath);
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
        } finally {
            try {
                resourceStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Levels 7 and up use bgcPaths. Slot 0 of topImageData is never loaded, and createTopImage
     * returns null for index 0, so that id means no top image.
     */
    private void loadImageData() {
        releaseImages();
        String[] backgroundPaths = levelIndex >= 7 ? bgcPaths : bgPaths;
        bottomImageData = new byte[cameraPaths.length][];
        topImageData = new byte[backgroundPaths.length][];
        int imageIndex;
        for (imageIndex = 0; imageIndex < bottomImageData.length; ++imageIndex) {
            // Lower panels come from cameraPaths plus .png, such as /cam_2.png for camera 2.
            bottomImageData[imageIndex] = loadResourceBytes(new StringBuffer().append(cameraPaths[imageIndex]).append(".png").toString());
        }
        for (imageIndex = 1; imageIndex < topImageData.length; ++imageIndex) {
            topImageData[imageIndex] = loadResourceBytes(backgroundPaths[imageIndex]);
        }
    }

    /**
     * Decodes the stored top image for a camera; index 0 has no top image. It needs
     * topImageData[imageIndex] to hold bytes.
     */
    private static Image createTopImage(int imageIndex) {
        if (imageIndex > 0) {
            return Image.createImage(topImageData[imageIndex], 0, topImageData[imageIndex].length);
        }
        return null;
    }

    /**
     * Decodes the stored lower panel for a camera; loadImageData must have filled bottomImageData
     * first.
     */
    private static Image createBottomImage(int imageIndex) {
        return Image.createImage(bottomImageData[imageIndex], 0, bottomImageData[imageIndex].length);
    }

    /**
     * Prepares images and scroll metrics for a view. It acts only when the view differs from
     * cachedIndex and the screen is displayed, and decodes only the images whose camera changed:
     * views 2 and 7 both use camera 3, so moving between them keeps both images. View 0 also sets
     * titleHeight, scrollRange and cameraMargin.
     */
    private void selectLayout(int view) {
        if (cachedIndex != view && displayActive) {
            needsLayout = true;
            int camera = viewCameras[view];
            // The old top image is released before the lower panel is decoded.
            if (topImageId != camera) {
                topImage = null;
            }
            if (bottomImageId != viewCameras[view]) {
                backgroundImage = null;
                backgroundImage = createBottomImage(viewCameras[view]);
                bottomImageId = viewCameras[view];
            }
            if (topImageId != camera) {
                topImage = createTopImage(camera);
                topImageId = camera;
            }
            if (backgroundImage != null) {
                panelHeight = backgroundImage.getHeight();
                topImageHeight = topImage != null ? topImage.getHeight() : 0;
                // For example, a 400-pixel panel with barY 200 gives scrollRange (400 - 200) / 2 =
                // 100, and a 320-pixel screen gives cameraMargin (320 - 200) / 2 = 60.
                if (view == 0) {
                    titleHeight = MainScreen.barY;
                    scrollRange = (panelHeight - titleHeight) / 2;
                    cameraMargin = (CameraBase.screenHeight - titleHeight) / 2;
                }
            } else {
                panelHeight = 0;
            }
            cachedIndex = view;
            // The next frame runs with zero time, so the decode pause does not advance the game.
            skipFrames = 1;
        }
    }

    /**
     * Forgets the decoded images and the cached view, frees the PNG bytes and asks for garbage
     * collection.
     */
    private void clearImages() {
        cachedIndex = -1;
        bottomImageId = -1;
        topImageId = -1;
        topImage = null;
        backgroundImage = null;
        releaseImages();
        Application.collectGarbage();
    }

    /**
     * Clears the set score before storing the new set length.
     */
    public static void setBestOf(int games) {
        resetScores();
        bestOf = games;
    }

    private static void resetScores() {
        scores[0] = 0;
        scores[1] = 0;
    }

    /**
     * Puts power and spin back to their defaults and picks a starting aim angle with
     * GameEngine.randomInt(60, 68).
     */
    private static void resetCamera() {
        aimAngle = GameEngine.randomInt(60, 68);
        spinX = 0;
        spinY = 0;
        powerLevel = 32768;
    }

    /**
     * Starts a level. It closes dialogs, clears the shot list and best break, resets aim and
     * camera to the overview, resets the engine, randomizes ball orientations and refreshes the
     * names.
     */
    public final void startLevel(int levelId) {
        levelIndex = levelId;
        dialogShown = false;
        dialogLocked = false;
        needsLayout = true;

        levelData.removeAllElements();
        bestBreak = 0;
        resetCamera();
        activeCamera = -1;
        viewIndex = 0;
        savedView = 1;
        cameraMode = 0;
        gameState.reset();
        randomizeBallVectors();
        updateNames();
        Application.collectGarbage();
    }

    public static void configureAudio() {
        if (MainScreen.soundOn) {
            MidiSound.stop(0);
            MidiSound.play(0, false);
            MidiSound.play(1, true);
        } else {
            MidiSound.stop(0);
            MidiSound.play(1, false);
        }
    }

    /**
     * True while a level has been started and the engine is not exiting; writeState saves only
     * then.
     */
    public static boolean isRunning() {
        if (!GameEngine.exiting && levelIndex != -1) {
            return true;
        }
        return false;
    }

    /**
     * Queues a phase switch behind a fade-out. A repeat request for the phase already queued, or
     * for the current phase while no fade-out runs, is ignored, so fire held over several frames
     * queues one switch. updateMotion applies the switch when the fade ends.
     */
    public static void changeState(int nextPhaseId) {
        if (animate == 2 && queuedPhase == nextPhaseId) {
            return;
        }
        if (animate != 2 && gameState.phase == nextPhaseId) {
            return;
        }
        queuedPhase = nextPhaseId;
        animate = 2;
    }

    // ----------------------------------------------------------------------
    //  Perform an animation
    private static void updateMotion() {
        // Runs once per frame, before the phase logic.
        if (animate != 0) {
            // Advances the fade timer by the frame time and clamps it to 0..16384.
            fadeTimer = fadeTimer + Application.frameTime < 0 ? 0 : fadeTimer + Application.frameTime > 16384 ? 16384 : fadeTimer + Application.frameTime;
            // fixed-point fade: 1 fades in, 2 fades out before switching phase
            if (animate == 1) {
                // The multiply by 262144 and shift by 16 give fadeTimer * 4, so the 0..16384 timer
                // maps to a 0..65536 fixed-point fade. For example, fadeTimer 8192 gives 32768, which
                // is half.
                fadeOffset = ((fadeTimer ^ 0x40000) & 0x8000000) != 0 ? -(int) (-fadeTimer * 262144L >> 16) : (int) (fadeTimer * 262144L >> 16);
            } else {
                fadeOffset = 65536 - (((fadeTimer ^ 0x40000) & 0x8000000) != 0 ? -(int) (-fadeTimer * 262144L >> 16) : (int) (fadeTimer * 262144L >> 16));
            }
            // When the fade-out ends, setPhase applies the queued phase. animate stays 2 in this
            // branch; enterPhase is what sets it to 1 and fadeOffset to 0.
            if (fadeTimer >= 16384) {
                fadeTimer = 0;
                if (animate == 2) {
                    gameState.setPhase(queuedPhase);
                    return;
                }
                animate = 0;
                return;
            }
            return;
        } else {
            // With no fade running, everything is drawn fully in.
            fadeOffset = 65536;
            return;
        }
    }

    // ----------------------------------------------------------------------
    //  Change to a new phase
    public static void enterPhase(int nextPhaseId) {
        // Sets up a phase that has just been entered. It restarts the fade-in, resets
        // phase-specific values, then refreshes the hint banner, the soft keys and the phase
        // label.
        if (GameApp.phase == 2) {
            // Bit 0x10 of CameraBase.keyFlags is cleared while the application is in state 2.
            CameraBase.keyFlags &= ~0x10;
        }
        fadeTimer = 0;
        animate = 1;
        fadeOffset = 0;
        switch (nextPhaseId) {
            default:
                break;

            case 0:
                // A new turn resets the NEXT label, spin and power, selects the fastest aim speed,
                // and forgets the aim trace and the key sequence counts.
                resetScroll();
                spinX = 0;
                spinY = 0;
                powerLevel = 32768;
                aimSpeed = 2;
                aimReady = false;
                leftPressCount = 0;
                rightPressCount = 0;

                updateScoreLabel();
                if (replayIndex == 4) {
                    updateNames();
                }
                // The turn starts in the overview if the last shot was taken from it, otherwise in
                // the side view among 1 to 13 nearest the cue ball.
                if (startInOverview && !GameEngine.fixedPlacement) {
                    viewIndex = 0;
                    cameraMode = 0;
                } else {
                    viewIndex = pickNearestView(GameEngine.ballPos[0], 1, 14);
                    cameraMode = 1;
                }
                break;

            case 1:
                // The view is reset only when the cue has not been placed yet.
                if (gameState.cuePlaced == 0) {
                    viewIndex = startInOverview && !GameEngine.fixedPlacement ? 0 : pickNearestView(GameEngine.ballPos[0], 1, 14);
                }
                aimReady = false;
                break;

            case 4:
                if (!GameEngine.fixedPlacement) {
                    // Remembers whether this shot was taken from the overview, for the next turn's
                    // starting view.
                    startInOverview = viewIndex == 0;
                }
                // Control hints are turned off once a shot is played.
                MainScreen.tutorialSeen = false;
                break;

            case 5: {
                // Foul type 5, which drawFoulText shows as ILLEGAL BREAK, loads the rule text into
                // the banner; replayIndex 3 gets the nominated ball rule.
                if (GameEngine.foulType != 5) {
                    break;
                }
                banner.clear();
                String text = replayIndex == 3 ? "YOU MUST POT THE NOMINATED BALL OR CAUSE 2 BALLS AND THE CUE BALL TO HIT A CUSHION" : "YOU MUST POT A BALL OR CAUSE 4 BALLS TO HIT A CUSHION";
                banner.appendText(BaseScreen.smallFont, new StringBuffer().append("\n\n\n").append(text).toString());
                banner.exit();
                break;
            }

            case 10:
                // Keeps a snapshot of the state at this phase. replayLastBreak uses it in mode 3.
                replayData = null;
                replayData = gameState.snapshot();
                break;

            case 15:
                // Without pending commentary and with defaultMode other than 1, the speaker is
                // found by name in GameSetup; otherwise it is the opponent.
                int speaker = !commentaryPending && defaultMode != 1 ? GameSetup.findCharacter("FREDDIE") : GameEngine.opponentIndex;

                int category = commentaryPending ? 1 : defaultMode;
                setupMessages(null, GameSetup.portraitData, bubbleSprite, category, speaker, 0, 0);
                showLeftMessage(commentary, category, speaker);
                break;
        }
        // With controls shown, the banner is refilled for the new phase.
        if (MainScreen.tutorialSeen) {
            clearPending();
        }
        setSoftKeys(nextPhaseId);
        updateMessage();
    }

    // projects the ball and tests whether it lies inside the visible area
    private static boolean isOnScreen(int ballIndex) {
        VectorMath.project(projBuf, GameEngine.ballPos[ballIndex]);
        int screenX = projBuf[0] < 0 ? -(-projBuf[0] >> 16) : projBuf[0] >> 16;
        int screenY = projBuf[1] < 0 ? -(-projBuf[1] >> 16) : projBuf[1] >> 16;
        // There is a 32-pixel margin at the left and right edges, but none at the top and bottom.
        if (screenX > 32 && screenX < CameraBase.screenWidth - 32 && screenY > 0 && screenY < CameraBase.screenHeight) {
            return true;
        }
        return false;
    }

    // tests whether the ball lies within the view cone of the camera
    private static boolean isBallInView(int camera, int ballIndex) {
        deltaVector[0] = GameEngine.ballPos[ballIndex][0] - viewMatrices[camera][3][0];
        deltaVector[1] = GameEngine.ballPos[ballIndex][1] - viewMatrices[camera][3][1];
        deltaVector[2] = GameEngine.ballPos[ballIndex][2] - viewMatrices[camera][3][2];
        VectorMath.normalize(deltaVector, deltaVector);
        int dot = (((deltaVector[0] ^ viewMatrices[camera][2][0]) & 0x8000000) != 0
                ? -(int) ((long) -deltaVector[0] * viewMatrices[camera][2][0] >> 16)
                : (int) ((long) deltaVector[0] * viewMatrices[camera][2][0] >> 16))
                + (((deltaVector[1] ^ viewMatrices[camera][2][1]) & 0x8000000) != 0
                ? -(int) ((long) -deltaVector[1] * viewMatrices[camera][2][1] >> 16)
                : (int) ((long) deltaVector[1] * viewMatrices[camera][2][1] >> 16))
                + (((deltaVector[2] ^ viewMatrices[camera][2][2]) & 0x8000000) != 0
                ? -(int) ((long) -deltaVector[2] * viewMatrices[camera][2][2] >> 16)
                : (int) ((long) deltaVector[2] * viewMatrices[camera][2][2] >> 16));
        // 4194304 minus asin(dot) is the angle between the view axis and the ball, in
        // FixedMath.sin units where 4194304 is a quarter turn. Below 1572864, about 34 degrees,
        // the ball counts as in view.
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
        // Mostly sideways motion picks a view by the x half and by four y bands split at
        // -sideBand, 0 and sideBand; other motion picks view 1 or 8 by the sign of y. For example,
        // velocity (5, 1) at position (-3, 2) with sideBand 4 returns 12.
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
        // Counts how many of the target ball and the cue ball each view sees, 0 to 2. The first
        // view with the highest count wins, and 0, the overview, is returned when neither view
        // sees either ball.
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

    private int chooseCamera(int ballIndex) {
        // A ball within 327680 (5.0) of a zone uses that zone's view pair; otherwise
        // pickDefaultCamera decides from position and motion.
        int group = GameEngine.findNearestZone(ballIndex, 327680);
        if (group != -1) {
            return bestCameraInGroup(ballIndex, group);
        }
        return pickDefaultCamera(ballIndex);
    }

    /**
     * Makes target hold the same elements as source; the byte arrays are shared, not copied. A
     * null list on either side leaves both unchanged.
     */
    public static void copyVector(Vector source, Vector target) {
        if (source == null || target == null) {
            return;
        }
        target.removeAllElements();
        for (int nodeIndex = 0; nodeIndex < source.size(); ++nodeIndex) {
            target.addElement(source.elementAt(nodeIndex));
        }
    }

    /**
     * Keeps the shots of the best result so far. A tie with bestBreak leaves the stored shots
     * unchanged.
     */
    public static void recordBreak(int breakScore) {
        // endTurn passes the player's game score here. The copy takes the shots recorded in
        // levelData so far.
        if (breakScore > bestBreak) {
            bestBreak = breakScore;
            copyVector(levelData, bestBreakShots);
        }
    }

    /**
     * Records the state at the start of a shot segment; segment 0 starts a new list.
     */
    public static void saveSnapshot() {
        if (GameEngine.replaySegment == 0) {
            levelData.removeAllElements();
        }
        lastSnapshot = gameState.snapshot();
        levelData.addElement(lastSnapshot);
    }

    /**
     * Packs levelData as one count byte, then for each snapshot a length byte followed by its
     * bytes. Two snapshots of 10 and 20 bytes give 1 + 11 + 21 = 33 bytes. The count and lengths
     * are single bytes, so they only round-trip up to 255.
     */
    public static byte[] serializeSnapshots() {
        int totalLength = 0;
        int nodeIndex;
        for (nodeIndex = 0; nodeIndex < levelData.size(); ++nodeIndex) {
            totalLength += ((byte[]) levelData.elementAt(nodeIndex)).length + 1;
        }
        byte[] buffer = new byte[++totalLength];
        buffer[0] = (byte) levelData.size();
        int offset = 1;
        for (nodeIndex = 0; nodeIndex < levelData.size(); ++nodeIndex) {
            byte[] snapshot = (byte[]) levelData.elementAt(nodeIndex);
            buffer[offset++] = (byte) snapshot.length;
            System.arraycopy(snapshot, 0, buffer, offset, snapshot.length);
            offset += snapshot.length;
        }
        return buffer;
    }

    /**
     * Reverses serializeSnapshots, reading the count and lengths as unsigned bytes. A read error
     * stops quietly and keeps the snapshots read so far.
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
     * Replays every recorded segment from the first. The state to return to is the level's start
     * snapshot in mode 3 and the current state otherwise.
     */
    private static void replayLastBreak() {
        pendingReplay = GameEngine.mode == 3 ? replayData : gameState.snapshot();
        GameEngine.replaySegment = 0;
        playNextSegment();
    }

    private static void replayLastShot() {
        pendingReplay = GameEngine.mode == 3 ? replayData : gameState.snapshot();
        // Replays only the last recorded segment. With an empty list the segment is 0, and
        // playNextSegment then plays nothing.
        GameEngine.replaySegment = Math.max(levelData.size() - 1, 0);
        playNextSegment();
    }

    /**
     * Loads the next recorded segment, enters phase 6 and fires the shot from the current
     * angleVector, powerLevel, spinX and spinY. It returns false when no segment is left. Power
     * above half uses shot style 1, and anything else style 3.
     */
    public static boolean playNextSegment() {
        if (GameEngine.replaySegment < levelData.size()) {
            gameState.loadReplay((byte[]) levelData.elementAt(GameEngine.replaySegment));
            gameState.setPhase(6);
            GameEngine.shotStyle = powerLevel > 32768 ? 1 : 3;
            // The first segment of a gameMode 4 replay also resets GameEngine.replayOffset.
            if (GameEngine.replaySegment == 0 && MainScreen.gameMode == 4) {
                GameEngine.replayOffset = 0;
            }
            gameState.applyShot(angleVector, powerLevel, spinX, spinY);
            ++GameEngine.replaySegment;
            return true;
        }
        return false;
    }

    /**
     * Skip key during a replay. It puts back pendingReplay and moves to phase 5, or queues phase
     * 12 when the engine is exiting. In modes 3 and 4 it does nothing while replayStep is still 0.
     */
    private static void advanceReplay() {
        if ((GameEngine.mode == 3 || GameEngine.mode == 4) && GameEngine.replayStep == 0) {
            return;
        }
        if (pendingReplay != null) {
            if (GameEngine.exiting) {
                changeState(12);
            } else {
                gameState.setPhase(5);
            }
            gameState.loadReplay(pendingReplay);
        }
        // In gameMode 4, skipping also moves on through routeAfterShot.
        if (MainScreen.gameMode == 4) {
            routeAfterShot();
        }
    }

    /**
     * Replays from the first segment with the replay offset reset.
     */
    public static void startFromBeginning() {
        GameEngine.replayOffset = 0;
        startFromIndex(0);
    }

    /**
     * Closes any dialog, forces the next setCamera to rebuild, and starts playback at the given
     * segment.
     */
    public static void startFromIndex(int startIndex) {
        dialogShown = false;
        activeCamera = -1;
        GameEngine.replaySegment = startIndex;
        playNextSegment();
    }

    /**
     * For example, mode 3 slot 1 gives /trick_zigzag.replay and mode 2 slot 0 gives
     * /time_0.replay.
     */
    public static String buildReplayPath(int mode, int slot) {
        return new StringBuffer().append("/").append(modeNames[mode]).append("_").append(modeKeys[mode][slot]).append(".replay").toString();
    }

    /**
     * Clamps the index into the current mode's row and upper-cases the text. For example, index 9
     * in mode 3 uses the last entry, index 7.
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

    private static String getTitleText(int level) {
        int safeIndex;
        if (level < 0) {
            safeIndex = 0;
        } else if (level > modeTitles[GameEngine.mode].length - 1) {
            safeIndex = modeTitles[GameEngine.mode].length - 1;
        } else {
            safeIndex = level;
        }
        return modeTitles[GameEngine.mode][safeIndex].toUpperCase();
    }

    /**
     * Number of levels in a mode's row of modeKeys; this is 1 for the modes whose row holds a
     * single empty key.
     */
    public static int getTrickCount(int modeIndex) {
        return modeKeys[modeIndex].length;
    }

    /**
     * Starts the time challenge clock at the level's full time limit.
     */
    private static void startTimer() {
        GameEngine.timeLeft = GameEngine.timeLimit;
    }

    /**
     * Loads level number level of the current mode. Modes 2, 3 and 4 first load the replay file
     * into levelData and start from its first snapshot. Mode 0 sets up a match and goes to the
     * player count phase 17 for replayIndex 4. Modes 2 to 4 then show the title and hint in phase
     * 11.
     */
    public static void loadLevel(int level) {
        statusText = "";
        replayIndex = level;
        if (GameEngine.mode == 3 || GameEngine.mode == 4 || GameEngine.mode == 2) {
            GameApp.loadReplay(buildReplayPath(GameEngine.mode, level));
        }
        if (GameEngine.mode == 0) {
            GameEngine.setupMatch(replayIndex, 2);
            gameState.initLevel(replayIndex);
            if (replayIndex == 4) {
                gameState.setPhase(17);
            }
        }
        if (GameEngine.mode == 3 || GameEngine.mode == 4) {
            // Modes 3 and 4 start from the first snapshot of the level file, kept in replayData
            // for retries.
            replayData = (byte[]) levelData.elementAt(0);
            gameState.loadReplay(replayData);
            // The player's own attempt needs BALLS_PER_LEVEL pots; during the demo the computer's
            // side needs none.
            if (!GameEngine.aiTurn) {
                GameEngine.currentPlayer = 0;
                GameEngine.ballsRequired = BALLS_PER_LEVEL[level];
                GameEngine.ballsPotted = 0;
            } else {
                GameEngine.currentPlayer = 1;
                GameEngine.ballsRequired = 0;
            }
            // startingPlayer is the reverse of the side about to play: 0 during the computer's
            // demo and 1 for the player.
            GameEngine.startingPlayer = GameEngine.aiTurn ? 0 : 1;
            // Attempts reset to 5 in mode 4, and in mode 3 unless MainScreen.gameMode is 1.
            if (GameEngine.mode == 4 || MainScreen.gameMode != 1) {
                GameEngine.attemptsLeft = 5;
            }
            if (GameEngine.mode == 4) {
                GameEngine.extraBalls = EXTRA_BALL_COUNTS[level];
            }
            // This is written again after loadReplay so replayIndex ends as the level passed in.
            replayIndex = level;
        }
        if (GameEngine.mode == 2) {
            gameState.loadReplay((byte[]) levelData.elementAt(0));
            GameEngine.currentPlayer = 0;
            // The time challenge uses the level's limit and starts the clock full.
            GameEngine.timeLimit = TIME_LIMITS[level];
            startTimer();
        }
        if (GameEngine.mode == 3 || GameEngine.mode == 4 || GameEngine.mode == 2) {
            banner.clear();
            banner.appendText(font, getTitleText(level));
            banner.appendText(BaseScreen.smallFont, "\n\n" + getHintText(level));
            banner.exit();
            gameState.setPhase(11);
        }
        setSoftKeys(gameState.phase);
    }

    /**
     * Phases in which control hints are shown: aim, spin, power, view and cue placement.
     */
    private static boolean isAimPhase() {
        return gameState.phase == 1
            || gameState.phase == 2
            || gameState.phase == 3
            || gameState.phase == 8
            || gameState.phase == 10;
    }

    /**
     * Fills the banner with the controls for the current aim phase; other phases leave it
     * unchanged. The phase 8 text depends on whether the overview is shown.
     */
    private static void clearPending() {
        if (isAimPhase()) {
            banner.clear();

            switch (gameState.phase) {
                case 1:
                    banner.appendText(BaseScreen.smallFont,
                            "UP,DOWN OR 2,8 TO CHANGE AIM SPEED\n\nLEFT,RIGHT OR 4,6 TO AIM");
                    break;
                case 2:
                    banner.appendText(BaseScreen.smallFont,
                            "JOYSTICK OR 2,4,6,8 TO CHANGE BALL SPIN");
                    break;
                case 3:
                    banner.appendText(BaseScreen.smallFont,
                            "UP,DOWN OR 2,8 TO CHANGE POWER");
                    break;
                case 8:
                    // viewIndex 0 is the top-down scroll view, and any other value is a side
                    // camera.
                    if (viewIndex == 0) {
                        banner.appendText(BaseScreen.smallFont,
                                "LEFT,RIGHT OR 4,6 TO SCROLL TABLE\n\nDOWN OR 8 FOR SIDE CAMERA");
                    } else {
                        banner.appendText(BaseScreen.smallFont,
                                "LEFT,RIGHT OR 4,6 TO CHANGE SIDE CAMERA\n\nUP OR 2 TO CHANGE TO TOPDOWN CAMERA\n\nDOWN OR 8 FOR POCKET YOU'RE AIMING AT");
                    }
                    break;
                case 10:
                    banner.appendText(BaseScreen.smallFont,
                            "JOYSTICK OR 2,4,6,8 TO MOVE BALL\n\n5 OR FIRE TO PLACE BALL");
                    break;
            }

            banner.exit();
        }
    }

    /**
     * Fire in phase 11. After the demo in modes 3 and 4 the level restarts for the player; after
     * the player's try it shows commentary if there is any, then aims again. Mode 2 goes straight
     * to aiming, and the banner is cleared in every case.
     */
    private static void handleShotEnd() {
        if (GameEngine.mode == 3 || GameEngine.mode == 4) {
            if (GameEngine.aiTurn) {
                // replayIndex is saved around startFromIndex(0) so the same level is kept after the
                // reset.
                int levelNum = replayIndex;
                // After the demo, the level's layout comes back for the player's own attempt.
                pendingReplay = replayData;
                startFromIndex(0);
                GameEngine.aiTurn = false;
                replayIndex = levelNum;
            } else {

                showCommentary(0x6);

                int commentaryState = 0x1;
                // With commentary available the flow goes to state 15 with afterCommentaryPhase 1.
                // Otherwise it goes straight back to aiming (state 1).
                if (hasCommentary()) {
                    commentaryState = 0xf;
                    afterCommentaryPhase = 1;
                }

                changeState(commentaryState);
            }
        }
        if (GameEngine.mode == 2) {
            changeState(1);
        }

        banner.clear();
    }

    /**
     * Waits 2000 ms and makes the next camera check choose a view even if the ball is visible.
     */
    public static void armRetryTimer() {
        delayTimer = 2000;
        retryPending = true;
    }

    // 16.16 fixed-point multiply; the sign test looks at bit 27 of the operands
    private static int multiplyFixed(int a, int b) {
        // For example, multiplyFixed(3 << 16, 32768) is 98304, which is 1.5.
        return ((a ^ b) & 0x8000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
    }

    /**
     * Scrolls the overview so target stays on screen. The target's screen y, measured with no
     * scroll, sets a goal offset. cameraOffset then moves toward the goal one pixel at a time, by
     * a count that grows with the distance. A 10-pixel gap gives speed max(75, 30) = 75, and a
     * frameTime of 1311 (0.02) moves 75 * 1311 >> 16 = 1 pixel.
     */
    private static void updateCameraView(int[] target) {
        pointTemp[0] = target[0];
        pointTemp[1] = target[1];
        pointTemp[2] = Interpolator.ballRadius;
        VectorMath.setViewport(0, 0, CameraBase.screenWidth, CameraBase.screenHeight);
        VectorMath.project(projectedPoints[0], pointTemp);
        // screen y of the projected point, truncated toward zero, relative to the view centre
        int screenY = (projectedPoints[0][1] < 0 ? -(-projectedPoints[0][1] >> 16) : projectedPoints[0][1] >> 16) - titleHeight / 2;
        // The offset is proportional and inverted, then clamped to ±scrollRange. For example,
        // scrollRange 40, titleHeight 200 and screenY 25 give -4*40*25/200 = -20.
        int offset = -4 * scrollRange * screenY / titleHeight;
        int clamped = offset < -scrollRange ? -scrollRange : offset > scrollRange ? scrollRange : offset;
        int goal = clamped - (CameraBase.screenHeight - titleHeight) / 2;
        if (goal != cameraOffset) {
            // scroll speed grows with the distance, with a floor of 75
            int distance = (cameraOffset - goal < 0 ? -(cameraOffset - goal) : cameraOffset - goal) * 3;
            int speed = 75 > distance ? 75 : distance;
            int moved = multiplyFixed(speed < 0 ? -(-speed << 16) : speed << 16, Application.frameTime);
            int steps = moved < 0 ? -(-moved >> 16) : moved >> 16;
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

    /**
     * Chooses what the overview follows: the placed ball in mode 1, the nominated ball in phase
     * 13, the nominated pocket in phase 14, the predicted aim point in phases 0 to 3 once the
     * trace is ready, and the engine's current slot in later phases except 8. An exception resets
     * the scroll.
     */
    private void updateSelection() {
        // The camera only follows anything with the top-down view (viewIndex 0).
        if (viewIndex == 0) {
            try {
                if (GameEngine.mode == 1) {
                    updateCameraView(GameEngine.ballPos[placedBall]);
                } else if (gameState.phase == 0xd) {
                    updateCameraView(GameEngine.ballPos[GameEngine.selectedIndex]);
                } else if (gameState.phase == 0xe) {
                    updateCameraView(Interpolator.pocketPoints[GameEngine.selectedBall]);
                } else if (gameState.phase < 0x4) {
                    if (aimReady) {
                        updateCamera(cueVector, unitDir);
                        if (focusIndex > 0) {
                            // The aim point is kept within Interpolator.tolerance of the focus
                            // ball's y.
                            cueVector[1] = cueVector[1] < (GameEngine.ballPos[focusIndex][1] - Interpolator.tolerance) ? (GameEngine.ballPos[focusIndex][1] - Interpolator.tolerance)
                                    : cueVector[1] > (GameEngine.ballPos[focusIndex][1] + Interpolator.tolerance) ? (GameEngine.ballPos[focusIndex][1] + Interpolator.tolerance) : cueVector[1];
                        }
                        updateCameraView(cueVector);
                    }
                } else if (gameState.phase != 8) {

                    final int slot = gameState.currentSlot();
                    updateCameraView(GameEngine.ballPos[slot]);
                }

            } catch (Exception e) {
                cameraOffset = 0;
                needsLayout = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-frame update. Nothing runs while paused, and only the fade runs while a dialog is open.
     * Otherwise it advances the timers, handles held keys for the current phase while no fade is
     * active, ticks the physics and refreshes the aim trace.
     */
    public final void updateFrame() {
        if (Application.paused) {

        } else {
            // The first frames after a view change run with no elapsed time.
            if (skipFrames > 0) {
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
                    blinkTimer -= blinkPeriod;
                }

                delayTimer -= Application.frameMillis;
                int stepFactor = Application.frameTime;
                if (animate == 0) {
                    int nextState;
                    switch (gameState.phase) {
                        case 0:
                            GameEngine.updateBalls();
                            // While the computer is thinking and the balls have stopped, play
                            // moves on once the phase timer passes 1.0. Otherwise fire starts the
                            // player's turn, at placement when the ball is in hand.
                            if (GameEngine.thinking && !GameEngine.ballsMoving) {
                                if (gameState.timer > 0x10000) {
                                    gameState.advance();
                                }
                            } else if ((CameraBase.keyState & 16) != 0 && !aimLocked) {
                                nextState = GameEngine.ballInHand ? 0xa : 1;

                                changeState(nextState);
                            }
                            break;
                        case 1:
                            if ((CameraBase.keyState & 2) != 0) {
                                // Rotation is frameTime times the speed picked by aimSpeed
                                // (0..2), and each change marks the aim path stale.
                                aimAngle += multiplyFixed(stepFactor, AIM_SPEEDS[aimSpeed]);
                                aimReady = false;
                            }
                            if ((CameraBase.keyState & 4) != 0) {
                                aimAngle -= multiplyFixed(stepFactor, AIM_SPEEDS[aimSpeed]);
                                aimReady = false;
                            }
                            // Keeps the angle in 0..65536 after a step in either direction.
                            while (aimAngle < 0) {
                                aimAngle += 65536;
                            }
                            while (aimAngle > 1 << 0x10) {
                                aimAngle -= 65536;
                            }
                            if ((CameraBase.keyState & 16) != 0) {
                                nextState = 0x2;
                                changeState(nextState);
                            }
                            break;
                        case 2:
                            if ((CameraBase.keyState & 2) != 0) {
                                // Held keys change spin at 1.0 per unit of frameTime, on top of
                                // the fixed steps in keyPressed.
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
                            final int absSpinX = spinX < 0 ? -spinX : spinX;
                            final int absSpinY = spinY < 0 ? -spinY : spinY;
                            final int spinSum = absSpinX + absSpinY;
                            // Diamond limit: when |spinX| + |spinY| exceeds 1.0, the smaller
                            // component is cut so that the sum is 1. For spinX 0.8 (52429) and
                            // spinY 0.5 (32768), spinY becomes 65536 - 52429 = 13107, which is
                            // 0.2.
                            if (spinSum > (1 << 16)) {
                                if (absSpinX > absSpinY) {
                                    spinY = (spinY > 0 ? 1 : spinY < 0 ? -1 : 0) * ((1 << 16) - absSpinX);
                                } else {
                                    spinX = (spinX > 0 ? 1 : spinX < 0 ? -1 : 0) * ((1 << 16) - absSpinY);
                                }
                            }
                            if ((CameraBase.keyState & 16) != 0) {
                                nextState = 3;
                                changeState(nextState);
                            }
                            break;
                        case 3:
                            if ((CameraBase.keyState & 16) != 0) {
                                // Fire takes the shot. The direction comes from aimAngle, power is
                                // snapped to steps of 1/28 and spin to thirds before GameEngine
                                // applies them.
                                angleVector[0] = -FixedMath.sin(aimAngle << 8);
                                angleVector[1] = FixedMath.sin((aimAngle << 8) + 0x400000);
                                powerLevel = divideRounded(powerLevel, 28);
                                spinX = divideRounded(spinX, 3);
                                spinY = divideRounded(spinY, 3);
                                // When gameState.hasBall(activeIndex) is false, ball in hand ends
                                // and the pre-shot state is kept in replayData for retries.
                                if (!gameState.hasBall(activeIndex)) {
                                    GameEngine.ballInHand = false;
                                    replayData = gameState.snapshot();
                                }

                                gameState.applyShot(angleVector, powerLevel, spinX, spinY);
                                // When it is true, the shot needs a nomination. The ball defaults
                                // to 0 if activeIndex is -1, the nearest pocket is preselected and
                                // the overview is used; replayIndex 0 with ball 8 goes straight to
                                // pocket nomination (14) instead of ball nomination (13).
                                if (gameState.hasBall(activeIndex)) {
                                    GameEngine.selectedIndex = activeIndex != -1 ? activeIndex : 0;
                                    GameEngine.selectedBall = Interpolator.nearestPocket(GameEngine.ballPos[GameEngine.selectedIndex]);
                                    viewIndex = 0;
                                    nextState = replayIndex == 0 && GameEngine.selectedIndex == 8 ? 0xe : 0xd;

                                    changeState(nextState);
                                } else {
                                    GameEngine.selectedBall = -1;
                                    GameEngine.selectedIndex = -1;
                                    nextState = 0x4;
                                    changeState(nextState);
                                }
                            } else {
                                if ((CameraBase.keyState & 1) != 0) {
                                    // Held up and down keys change power by 21845, a third, per
                                    // unit of frameTime, so the full range takes three units;
                                    // power is clamped to 0..1.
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
                            // During a shot or replay, the camera is chosen again when delayTimer
                            // is negative or a retry is armed.
                            if (delayTimer < 0 || retryPending) {
                                final int movingCount = FixedMath.bitCount(GameEngine.activeMask);
                                final int delay;
                                // Once five or more balls are set in activeMask, the camera
                                // returns to top-down and waits 4000 ms.
                                if (movingCount >= 5) {
                                    viewIndex = 0;
                                    delay = 0xfa0;
                                } else {
                                    final int followedBall = gameState.currentSlot();
                                    if (followedBall != lastFollowedBall) {
                                        lastFollowedBall = followedBall;
                                    }
                                    final boolean onScreen = isOnScreen(followedBall);
                                    // A side view is chosen for the followed ball only when it has
                                    // left the screen or a retry was armed, and the next check is
                                    // then 1000 ms away. While the ball stays visible the timer is
                                    // left negative, so the test repeats next frame.
                                    if (retryPending || !onScreen) {
                                        retryPending = false;
                                        viewIndex = chooseCamera(followedBall);
                                        delay = 1000;
                                    } else {
                                        break;
                                    }
                                }
                                delayTimer = delay;
                            }
                            break;
                        case 5:
                            if ((CameraBase.keyState & 16) != 0) {
                                // Fire in the outcome phase: gameMode 4 leaves, moving balls go to
                                // phase 12, and otherwise the next step depends on the mode.
                                if (MainScreen.gameMode == 4) {
                                    routeAfterShot();
                                } else if (GameEngine.ballsMoving) {
                                    nextState = 0xc;
                                    changeState(nextState);
                                } else {
                                    switch (GameEngine.mode) {
                                        case 0:
                                            // replayIndex 4 goes to the lives list (18) when the
                                            // current player index matches
                                            // GameEngine.currentPlayer, and otherwise straight to
                                            // the next turn.
                                            if (replayIndex == 0x4) {
                                                final int playerIndex = GameEngine.currentPlayerIndex();
                                                nextState = GameEngine.currentPlayer == playerIndex ? 0x12 : 0;

                                                changeState(nextState);
                                                break;
                                            }
                                            // Mode 0 prepares phase 15 at once with enterPhase
                                            // when commentary is waiting, with phase 0 to follow,
                                            // or prepares phase 0; changeState(0) then queues
                                            // phase 0.
                                            int entryPhase = 0;
                                            if (hasCommentary()) {
                                                entryPhase = 0xf;
                                                afterCommentaryPhase = 0;
                                            }

                                            enterPhase(entryPhase);
                                            nextState = 0;
                                            changeState(nextState);
                                            break;
                                        case 1:
                                            // Mode 1 puts the table back from replayData and moves
                                            // to ball selection.
                                            gameState.loadReplay(replayData);
                                            nextState = 0x9;
                                            changeState(nextState);
                                            break;
                                        case 3:
                                        case 4:
                                            // replayIndex is saved around loadReplay so the level
                                            // is kept after reloading.
                                            final int savedLevel = replayIndex;
                                            gameState.loadReplay(replayData);
                                            replayIndex = savedLevel;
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

                            // A computer turn in mode 0 moves on by itself after 2.5 (0x28000)
                            // when foulFlag is 0 and the balls have stopped.
                            if (GameEngine.mode == 0 && animate == 0 && gameState.timer > 0x28000 && GameEngine.thinking && GameEngine.foulFlag == 0 && !GameEngine.ballsMoving
                                    && MainScreen.gameMode != 4) {
                                gameState.advance();
                            }
                            break;
                        case 8:
                            // In the overview, the left and right keys scroll by 8 pixels per
                            // frame within scrollRange around -cameraMargin.
                            if (viewIndex == 0) {
                                if ((CameraBase.keyState & 2) != 0) {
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
                            // The bit for placedBall is set on every frame of placement, not only
                            // when the ball is placed.
                            GameEngine.activeBalls |= 1 << placedBall;
                            GameEngine.ballPos[placedBall][2] = Interpolator.ballRadius;
                            int placementX = 0;
                            int placementY = 0;
                            if ((CameraBase.keyState & 2) != 0) {
                                // 655360 is 10.0 in 16.16 per unit of frameTime. Input is applied
                                // along verticalDir, then horizontalDir.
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

                            // Input moves the ball along the view's screen directions, so the keys
                            // follow what is up and across on the screen for the current view.
                            GameEngine.ballPos[placedBall][0] += multiplyFixed(verticalDir[0], placementY);
                            GameEngine.ballPos[placedBall][1] += multiplyFixed(verticalDir[1], placementY);

                            GameEngine.ballPos[placedBall][0] += multiplyFixed(horizontalDir[0], placementX);

                            GameEngine.ballPos[placedBall][1] += multiplyFixed(horizontalDir[1], placementX);

                            // There are three placement regions. A free cue gets a box plus a
                            // circle near dCenter. A moving cue, or one not being placed,
                            // gets a y band between -cushionTop and -baulkLine. Otherwise the
                            // ball may go anywhere within the cushions.
                            if (GameEngine.mode != 1 && GameEngine.cueIsFree()) {
                                GameEngine.ballPos[placedBall][0] = GameEngine.ballPos[placedBall][0] < -Interpolator.dRadius ? -Interpolator.dRadius
                                        : GameEngine.ballPos[placedBall][0] > Interpolator.dRadius ? Interpolator.dRadius : GameEngine.ballPos[placedBall][0];
                                GameEngine.ballPos[placedBall][1] = GameEngine.ballPos[placedBall][1] < -Interpolator.baulkLine - (Interpolator.dRadius)
                                        ? -Interpolator.baulkLine - (Interpolator.dRadius)
                                        : GameEngine.ballPos[placedBall][1] > -Interpolator.baulkLine ? -Interpolator.baulkLine : GameEngine.ballPos[placedBall][1];
                                // After the box clamp the ball is also pulled back onto the circle
                                // of radius dRadius around dCenter. This happens when the
                                // length from normalize exceeds it.
                                aimDelta[0] = GameEngine.ballPos[placedBall][0] - Interpolator.dCenter[0];
                                aimDelta[1] = GameEngine.ballPos[placedBall][1] - Interpolator.dCenter[1];
                                if (VectorMath.normalize(aimDelta, aimDelta) > Interpolator.dRadius) {
                                    GameEngine.ballPos[placedBall][0] = Interpolator.dCenter[0]
                                            + multiplyFixed(aimDelta[0], Interpolator.dRadius);
                                    GameEngine.ballPos[placedBall][1] = Interpolator.dCenter[1]
                                            + multiplyFixed(aimDelta[1], Interpolator.dRadius);
                                }
                            } else if (GameEngine.mode != 1 && (gameState.isCueMoving() || !GameEngine.isPlacingCue())) {
                                GameEngine.ballPos[placedBall][1] = GameEngine.ballPos[placedBall][1] < -Interpolator.cushionTop ? -Interpolator.cushionTop
                                        : GameEngine.ballPos[placedBall][1] > -Interpolator.baulkLine ? -Interpolator.baulkLine : GameEngine.ballPos[placedBall][1];
                                GameEngine.ballPos[placedBall][0] = GameEngine.ballPos[placedBall][0] < -Interpolator.cushionX ? -Interpolator.cushionX
                                        : GameEngine.ballPos[placedBall][0] > Interpolator.cushionX ? Interpolator.cushionX : GameEngine.ballPos[placedBall][0];
                            } else {
                                GameEngine.ballPos[placedBall][0] = GameEngine.ballPos[placedBall][0] < -Interpolator.cushionX ? -Interpolator.cushionX
                                        : GameEngine.ballPos[placedBall][0] > Interpolator.cushionX ? Interpolator.cushionX : GameEngine.ballPos[placedBall][0];
                                GameEngine.ballPos[placedBall][1] = GameEngine.ballPos[placedBall][1] < -Interpolator.cushionTop ? -Interpolator.cushionTop
                                        : GameEngine.ballPos[placedBall][1] > Interpolator.cushionTop ? Interpolator.cushionTop : GameEngine.ballPos[placedBall][1];
                            }
                            // moveBall receives the clamped position.
                            GameEngine.moveBall(GameEngine.ballPos[placedBall], placedBall);
                            if ((CameraBase.keyState & 16) != 0) {
                                // Fire ends placement: mode 1 returns to ball selection, and other
                                // modes go on to aim.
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
                            // After 1.0 on the summary, fire starts the next game of an unfinished
                            // set with startLevel, shows statistics (16), or leaves through
                            // routeAfterShot, depending on gameMode, mode and replayIndex.
                            if ((CameraBase.keyState & 16) != 0 && gameState.timer > (1 << 16)) {
                                if (MainScreen.gameMode == 1) {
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
                                    } else if (replayIndex != 0x4) {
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
                            if ((CameraBase.keyState & 16) != 0 && gameState.timer > (1 << 16)) {
                                routeAfterShot();
                            }
                            break;
                        case 17:
                            // The player count phase accepts fire after 0.2 (13107).
                            if ((CameraBase.keyState & 16) != 0 && gameState.timer > 13107) {
                                nextState = 0x0;
                                changeState(nextState);
                            }
                            break;
                        case 18:
                            if ((CameraBase.keyState & 0x10) != 0 && gameState.timer > (1 << 16)) {
                                nextState = 0x0;

                                changeState(nextState);
                            }
                            break;
                    }
                }

                // The physics only steps while no fade is running.
                if (animate == 0) {
                    gameState.tickPhysics();
                }

                // The trace is recomputed in the aim, spin and power phases until it is ready,
                // also while fading in, but not while the computer is thinking.
                if ((animate == 0 || animate == 1) && !aimReady && !GameEngine.thinking
                        && gameState.phase >= 1 && gameState.phase <= 3) {
                    computeAimPath();
                }
            }
        }
    }

	/**
	 * Reads /cameras.bin with big-endian ints: a camera count, then 13 ints per camera (a 4x3
	 * matrix, then a height). For example, five cameras take 4 + 5*13*4 = 264 bytes. It then
	 * scales the heights of cameras 0 to 4 and builds viewMatrices from the loaded matrices.
	 */
	private static void loadCameraData() {

			// A read error ends the loop, leaving later cameras zero-filled with null paths, and
			// the stream is closed in the finally block.
			int cameraCount;
			DataInputStream dataStream;
			dataStream = new DataInputStream(Application.instance.getClass().getResourceAsStream("/cameras.bin"));
			
			try 
			{
				cameraCount = dataStream.readInt();
				cameraTable = new int[cameraCount][4][3];
				cameraHeights = new int[cameraCount];
				PoolGame.cameraPaths = new String[cameraCount];
				PoolGame.bgcPaths = new String[cameraCount];
				PoolGame.bgPaths = new String[cameraCount];
				for (int camera = 0; camera < cameraCount; camera++) 
				{
					for (int row = 0; row < 4; row++) {
						for (int axis = 0; axis < 3; axis++) {
							cameraTable[camera][row][axis] = dataStream.readInt();
							// Only the z of the position row, row 3, is lowered by zBias.
							if (row == 3 && axis == 2)
								cameraTable[camera][row][axis] -= PoolGame.zBias;
						}

					}

					cameraHeights[camera] = dataStream.readInt();
					// Camera 2, for example, gets /cam_2, /bgc_2a.png and /bg_2a.png.
					PoolGame.cameraPaths[camera] = (new StringBuffer()).append("/cam_")
							.append(camera).toString();
					PoolGame.bgcPaths[camera] = (new StringBuffer()).append("/bgc_").append(camera).append("a.png").toString();
					PoolGame.bgPaths[camera] = (new StringBuffer()).append("/bg_").append(camera).append("a.png").toString();
				}
			} 
			catch (IOException ioexception) 
			{
        
			}
			finally
			{
				try
				{
					dataStream.close();
				}
				catch (IOException ioexception)
				{
				}
			}
			// 16.16 fixed-point scaling of the camera heights
			cameraHeights[0] = ((cameraHeights[0] ^ FixedMath.parse("1.32")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[0]) * (long) FixedMath
					.parse("1.32")) >> 16) : (int) (((long) cameraHeights[0] * (long) FixedMath
					.parse("1.32")) >> 16);
			// Camera 0 is scaled by 1.32, camera 1 by 1.27 and cameras 2 to 4 by 1.25, so the file
			// must hold at least five cameras.
			cameraHeights[1] = ((cameraHeights[1] ^ FixedMath.parse("1.27")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[1]) * (long) FixedMath
					.parse("1.27")) >> 16) : (int) (((long) cameraHeights[1] * (long) FixedMath
					.parse("1.27")) >> 16);
			cameraHeights[2] = ((cameraHeights[2] ^ FixedMath.parse("1.25")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[2]) * (long) FixedMath
					.parse("1.25")) >> 16) : (int) (((long) cameraHeights[2] * (long) FixedMath
					.parse("1.25")) >> 16);
			cameraHeights[3] = ((cameraHeights[3] ^ FixedMath.parse("1.25")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[3]) * (long) FixedMath
					.parse("1.25")) >> 16) : (int) (((long) cameraHeights[3] * (long) FixedMath
					.parse("1.25")) >> 16);
			cameraHeights[4] = ((cameraHeights[4] ^ FixedMath.parse("1.25")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[4]) * (long) FixedMath
					.parse("1.25")) >> 16) : (int) (((long) cameraHeights[4] * (long) FixedMath
					.parse("1.25")) >> 16);
			// View k starts as a copy of camera viewCameras[k]. Any k not listed in the switch
			// keeps that copy unchanged.
			for (int k = 0; k < PoolGame.viewCameras.length; k++) 
			{
				// Views 8, 9, 10 and 12 negate x and y in every row, which turns the camera half a
				// turn about the vertical axis through the origin.
				VectorMath.copyMatrix(viewMatrices[k], cameraTable[PoolGame.viewCameras[k]]);				
				switch (k) {
				case 8:
				case 9:
				case 10:
				case 12:
				case 17:
				case 18:
					viewMatrices[k][0][0] = ((viewMatrices[k][0][0] ^ scaleVecC[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][0][0]) * (long) scaleVecC[0]) >> 16)
							: (int) (((long) viewMatrices[k][0][0] * (long) scaleVecC[0]) >> 16);
					viewMatrices[k][0][1] = ((viewMatrices[k][0][1] ^ scaleVecC[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][0][1]) * (long) scaleVecC[1]) >> 16)
							: (int) (((long) viewMatrices[k][0][1] * (long) scaleVecC[1]) >> 16);
					viewMatrices[k][0][2] = ((viewMatrices[k][0][2] ^ scaleVecC[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][0][2]) * (long) scaleVecC[2]) >> 16)
							: (int) (((long) viewMatrices[k][0][2] * (long) scaleVecC[2]) >> 16);
					viewMatrices[k][1][0] = ((viewMatrices[k][1][0] ^ scaleVecC[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][0]) * (long) scaleVecC[0]) >> 16)
							: (int) (((long) viewMatrices[k][1][0] * (long) scaleVecC[0]) >> 16);
					viewMatrices[k][1][1] = ((viewMatrices[k][1][1] ^ scaleVecC[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][1]) * (long) scaleVecC[1]) >> 16)
							: (int) (((long) viewMatrices[k][1][1] * (long) scaleVecC[1]) >> 16);
					viewMatrices[k][1][2] = ((viewMatrices[k][1][2] ^ scaleVecC[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][2]) * (long) scaleVecC[2]) >> 16)
							: (int) (((long) viewMatrices[k][1][2] * (long) scaleVecC[2]) >> 16);
					viewMatrices[k][2][0] = ((viewMatrices[k][2][0] ^ scaleVecC[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][0]) * (long) scaleVecC[0]) >> 16)
							: (int) (((long) viewMatrices[k][2][0] * (long) scaleVecC[0]) >> 16);
					viewMatrices[k][2][1] = ((viewMatrices[k][2][1] ^ scaleVecC[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][1]) * (long) scaleVecC[1]) >> 16)
							: (int) (((long) viewMatrices[k][2][1] * (long) scaleVecC[1]) >> 16);
					viewMatrices[k][2][2] = ((viewMatrices[k][2][2] ^ scaleVecC[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][2]) * (long) scaleVecC[2]) >> 16)
							: (int) (((long) viewMatrices[k][2][2] * (long) scaleVecC[2]) >> 16);
					viewMatrices[k][3][0] = ((viewMatrices[k][3][0] ^ scaleVecC[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][0]) * (long) scaleVecC[0]) >> 16)
							: (int) (((long) viewMatrices[k][3][0] * (long) scaleVecC[0]) >> 16);
					viewMatrices[k][3][1] = ((viewMatrices[k][3][1] ^ scaleVecC[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][1]) * (long) scaleVecC[1]) >> 16)
							: (int) (((long) viewMatrices[k][3][1] * (long) scaleVecC[1]) >> 16);
					viewMatrices[k][3][2] = ((viewMatrices[k][3][2] ^ scaleVecC[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][2]) * (long) scaleVecC[2]) >> 16)
							: (int) (((long) viewMatrices[k][3][2] * (long) scaleVecC[2]) >> 16);
					break;

				// Views 11, 13 and 14 mirror x in rows 1 to 3 and rebuild row 0 as row 1 crossed
				// with row 2 instead of mirroring it.
				case 11:
				case 13:
				case 14:
				case 16:
					viewMatrices[k][1][0] = ((viewMatrices[k][1][0] ^ scaleVecA[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][0]) * (long) scaleVecA[0]) >> 16)
							: (int) (((long) viewMatrices[k][1][0] * (long) scaleVecA[0]) >> 16);
					viewMatrices[k][1][1] = ((viewMatrices[k][1][1] ^ scaleVecA[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][1]) * (long) scaleVecA[1]) >> 16)
							: (int) (((long) viewMatrices[k][1][1] * (long) scaleVecA[1]) >> 16);
					viewMatrices[k][1][2] = ((viewMatrices[k][1][2] ^ scaleVecA[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][2]) * (long) scaleVecA[2]) >> 16)
							: (int) (((long) viewMatrices[k][1][2] * (long) scaleVecA[2]) >> 16);
					viewMatrices[k][2][0] = ((viewMatrices[k][2][0] ^ scaleVecA[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][0]) * (long) scaleVecA[0]) >> 16)
							: (int) (((long) viewMatrices[k][2][0] * (long) scaleVecA[0]) >> 16);
					viewMatrices[k][2][1] = ((viewMatrices[k][2][1] ^ scaleVecA[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][1]) * (long) scaleVecA[1]) >> 16)
							: (int) (((long) viewMatrices[k][2][1] * (long) scaleVecA[1]) >> 16);
					viewMatrices[k][2][2] = ((viewMatrices[k][2][2] ^ scaleVecA[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][2]) * (long) scaleVecA[2]) >> 16)
							: (int) (((long) viewMatrices[k][2][2] * (long) scaleVecA[2]) >> 16);
					viewMatrices[k][0][0] = (((viewMatrices[k][1][1] ^ viewMatrices[k][2][2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][1]) * (long) viewMatrices[k][2][2]) >> 16)
							: (int) (((long) viewMatrices[k][1][1] * (long) viewMatrices[k][2][2]) >> 16))
							- (((viewMatrices[k][1][2] ^ viewMatrices[k][2][1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][2]) * (long) viewMatrices[k][2][1]) >> 16)
									: (int) (((long) viewMatrices[k][1][2] * (long) viewMatrices[k][2][1]) >> 16));
					viewMatrices[k][0][1] = (((viewMatrices[k][1][2] ^ viewMatrices[k][2][0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][2]) * (long) viewMatrices[k][2][0]) >> 16)
							: (int) (((long) viewMatrices[k][1][2] * (long) viewMatrices[k][2][0]) >> 16))
							- (((viewMatrices[k][1][0] ^ viewMatrices[k][2][2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][0]) * (long) viewMatrices[k][2][2]) >> 16)
									: (int) (((long) viewMatrices[k][1][0] * (long) viewMatrices[k][2][2]) >> 16));
					viewMatrices[k][0][2] = (((viewMatrices[k][1][0] ^ viewMatrices[k][2][1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][0]) * (long) viewMatrices[k][2][1]) >> 16)
							: (int) (((long) viewMatrices[k][1][0] * (long) viewMatrices[k][2][1]) >> 16))
							- (((viewMatrices[k][1][1] ^ viewMatrices[k][2][0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][1]) * (long) viewMatrices[k][2][0]) >> 16)
									: (int) (((long) viewMatrices[k][1][1] * (long) viewMatrices[k][2][0]) >> 16));
					viewMatrices[k][3][0] = ((viewMatrices[k][3][0] ^ scaleVecA[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][0]) * (long) scaleVecA[0]) >> 16)
							: (int) (((long) viewMatrices[k][3][0] * (long) scaleVecA[0]) >> 16);
					viewMatrices[k][3][1] = ((viewMatrices[k][3][1] ^ scaleVecA[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][1]) * (long) scaleVecA[1]) >> 16)
							: (int) (((long) viewMatrices[k][3][1] * (long) scaleVecA[1]) >> 16);
					viewMatrices[k][3][2] = ((viewMatrices[k][3][2] ^ scaleVecA[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][2]) * (long) scaleVecA[2]) >> 16)
							: (int) (((long) viewMatrices[k][3][2] * (long) scaleVecA[2]) >> 16);
					break;

				// Views 4, 6 and 7 do the same with y mirrored.
				case 19:
				case 4:
				case 6:
				case 7:
					viewMatrices[k][1][0] = ((viewMatrices[k][1][0] ^ scaleVecB[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][0]) * (long) scaleVecB[0]) >> 16)
							: (int) (((long) viewMatrices[k][1][0] * (long) scaleVecB[0]) >> 16);
					viewMatrices[k][1][1] = ((viewMatrices[k][1][1] ^ scaleVecB[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][1]) * (long) scaleVecB[1]) >> 16)
							: (int) (((long) viewMatrices[k][1][1] * (long) scaleVecB[1]) >> 16);
					viewMatrices[k][1][2] = ((viewMatrices[k][1][2] ^ scaleVecB[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][2]) * (long) scaleVecB[2]) >> 16)
							: (int) (((long) viewMatrices[k][1][2] * (long) scaleVecB[2]) >> 16);
					viewMatrices[k][2][0] = ((viewMatrices[k][2][0] ^ scaleVecB[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][0]) * (long) scaleVecB[0]) >> 16)
							: (int) (((long) viewMatrices[k][2][0] * (long) scaleVecB[0]) >> 16);
					viewMatrices[k][2][1] = ((viewMatrices[k][2][1] ^ scaleVecB[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][1]) * (long) scaleVecB[1]) >> 16)
							: (int) (((long) viewMatrices[k][2][1] * (long) scaleVecB[1]) >> 16);
					viewMatrices[k][2][2] = ((viewMatrices[k][2][2] ^ scaleVecB[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][2][2]) * (long) scaleVecB[2]) >> 16)
							: (int) (((long) viewMatrices[k][2][2] * (long) scaleVecB[2]) >> 16);
					viewMatrices[k][0][0] = (((viewMatrices[k][1][1] ^ viewMatrices[k][2][2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][1]) * (long) viewMatrices[k][2][2]) >> 16)
							: (int) (((long) viewMatrices[k][1][1] * (long) viewMatrices[k][2][2]) >> 16))
							- (((viewMatrices[k][1][2] ^ viewMatrices[k][2][1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][2]) * (long) viewMatrices[k][2][1]) >> 16)
									: (int) (((long) viewMatrices[k][1][2] * (long) viewMatrices[k][2][1]) >> 16));
					viewMatrices[k][0][1] = (((viewMatrices[k][1][2] ^ viewMatrices[k][2][0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][2]) * (long) viewMatrices[k][2][0]) >> 16)
							: (int) (((long) viewMatrices[k][1][2] * (long) viewMatrices[k][2][0]) >> 16))
							- (((viewMatrices[k][1][0] ^ viewMatrices[k][2][2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][0]) * (long) viewMatrices[k][2][2]) >> 16)
									: (int) (((long) viewMatrices[k][1][0] * (long) viewMatrices[k][2][2]) >> 16));
					viewMatrices[k][0][2] = (((viewMatrices[k][1][0] ^ viewMatrices[k][2][1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][0]) * (long) viewMatrices[k][2][1]) >> 16)
							: (int) (((long) viewMatrices[k][1][0] * (long) viewMatrices[k][2][1]) >> 16))
							- (((viewMatrices[k][1][1] ^ viewMatrices[k][2][0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][1][1]) * (long) viewMatrices[k][2][0]) >> 16)
									: (int) (((long) viewMatrices[k][1][1] * (long) viewMatrices[k][2][0]) >> 16));
					viewMatrices[k][3][0] = ((viewMatrices[k][3][0] ^ scaleVecB[0]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][0]) * (long) scaleVecB[0]) >> 16)
							: (int) (((long) viewMatrices[k][3][0] * (long) scaleVecB[0]) >> 16);
					viewMatrices[k][3][1] = ((viewMatrices[k][3][1] ^ scaleVecB[1]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][1]) * (long) scaleVecB[1]) >> 16)
							: (int) (((long) viewMatrices[k][3][1] * (long) scaleVecB[1]) >> 16);
					viewMatrices[k][3][2] = ((viewMatrices[k][3][2] ^ scaleVecB[2]) & 0x8000000) != 0 ? -(int) (((long) (-viewMatrices[k][3][2]) * (long) scaleVecB[2]) >> 16)
							: (int) (((long) viewMatrices[k][3][2] * (long) scaleVecB[2]) >> 16);
					break;
				}				
			}
	}

  /**
   * Switches the active view. activeCamera starts at -1, so the first call builds any view, 0 too.
   */
  private void setCamera(int value)
  {
    if (activeCamera == value)
      return;
    activeCamera = value;

    selectLayout(activeCamera);
    bodyMatrix = viewMatrices[activeCamera];


    // activeCamera indexes viewMatrices, while camera is the raw camera index into offsetX, offsetY
    // and cameraHeights.
    int camera = viewCameras[activeCamera];
    // Builds the view matrix from row 3 as position and rows 0 to 2 as axes, builds the projection
    // from the raw camera's offsets and height, and combines them with the position.
    VectorMath.buildViewMatrix(matrixA, bodyMatrix[3], bodyMatrix[0], bodyMatrix[1], bodyMatrix[2]);
    VectorMath.buildProjection(projectionMatrix, PoolGame.offsetX[camera], PoolGame.offsetY[camera], PoolGame.cameraHeights[camera], PoolGame.baseX);
    VectorMath.combine(matrixA, projectionMatrix, bodyMatrix[3]);

    int viewportX = 0;
    int viewportY = 0;
    // In the overview, up and down move along the view's row 1 and the viewport keeps the current
    // scroll. Side views use row 2, the forward axis, so up moves away from the camera.
    if (activeCamera == 0) 
    {
      VectorMath.normalize(verticalDir, bodyMatrix[1]);
      viewportY = cameraOffset;
      viewportX = 0;
    }
    else
    {
      VectorMath.normalize(verticalDir, bodyMatrix[2]);
    }
    
    VectorMath.setViewport(viewportX, viewportY, CameraBase.screenWidth, CameraBase.screenHeight);
    VectorMath.normalize(horizontalDir, viewMatrices[activeCamera][0]);
    
    for(int ball = 0; ball < GameEngine.ballCount; ball++)
    {
      if((GameEngine.activeBalls & 1 << ball) != 0 && GameEngine.isBallVisible(ball))
        updateBallFrame(ball);
    }

  }

  private static int findNearestPoint(int from, int[] dir, boolean reverse)
  {
    int best = 0x7fffffff;
    int nearest = from;
    
    for(int i = 0; i < GameEngine.ballCount; i++)
    {
      // If ball is active and not the ball we're testing
      if((GameEngine.activeBalls & 1 << i) != 0 && i != from)
      {
        deltaVec[0] = GameEngine.ballPos[i][0] - GameEngine.ballPos[from][0];
        deltaVec[1] = GameEngine.ballPos[i][1] - GameEngine.ballPos[from][1];
        int dist = VectorMath.normalize(deltaVec, deltaVec);
        
        // Calculate dot product
        int dot = (((deltaVec[0] ^ dir[0]) & 0x8000000) != 0 ? -(int) (((long) (-deltaVec[0]) * (long) dir[0]) >> 16)
            : (int) (((long) deltaVec[0] * (long) dir[0]) >> 16))
            + (((deltaVec[1] ^ dir[1]) & 0x8000000) != 0 ? -(int) (((long) (-deltaVec[1]) * (long) dir[1]) >> 16)
            : (int) (((long) deltaVec[1] * (long) dir[1]) >> 16));
        if (reverse)
          dot = -dot;
        
        // Keep the closest ball lying within about 45 degrees of the direction
        if (dot >= 46341 && dist < best)
        {
          best = dist;
          nearest = i;  
        } 
      }
    }

    return nearest;
  }

  private static void updateCamera(int[] vector, int[] delta)
  {
    // Direction from the object ball's start to the line end
    delta[0] = lineEnd[0] - objectBallPos[0];
    delta[1] = lineEnd[1] - objectBallPos[1];
    
    VectorMath.normalize(delta, delta);
    
    // Take the dot product
    int dotProduct = (((delta[0] ^ angleVector[0]) & 0x8000000) != 0 ? -(int) (((long) (-delta[0]) * (long) angleVector[0]) >> 16)
        : (int) (((long) delta[0] * (long) angleVector[0]) >> 16))
        + (((delta[1] ^ angleVector[1]) & 0x8000000) != 0 ? -(int) (((long) (-delta[1]) * (long) angleVector[1]) >> 16)
        : (int) (((long) delta[1] * (long) angleVector[1]) >> 16));
    
    // If the direction index is valid i.e not -1 and value is good enough (> 0.25)
    if (focusIndex != -1 && dotProduct > 16384)
    {
      Interpolator.castToCushion(vector, objectBallPos, delta);
      return;
    } 
    // Otherwise fall back to the cue origin
    delta[0] = cueOrigin[0] - GameEngine.ballPos[0][0];
    delta[1] = cueOrigin[1] - GameEngine.ballPos[0][1];
    VectorMath.normalize(delta, delta);
    vector[0] = cueOrigin[0];
    vector[1] = cueOrigin[1];
  }

    // Picks the entry in range that lies in view and whose normalized offset from objectBallPos
    // gives the smallest dot product with its direction.
    private static int pickAimView(int startIndex, int endIndex) {
        int bestDist = 65536;
        int bestIndex = 0;
        updateCamera(cueVector, unitDir);
        for (int i = startIndex; i < endIndex; i++) {
            VectorMath.normalize(viewForward, viewMatrices[i][2]);
            if (i != 1 && i != 8) {
                cellValues[0] = viewMatrices[i][3][0] + (((viewForward[0] ^ Interpolator.spanX / 2) & 0x8000000) != 0 ? -(int) ((long) -viewForward[0] * (Interpolator.spanX / 2) >> 16)
                        : (int) ((long) viewForward[0] * (Interpolator.spanX / 2) >> 16));
                cellValues[1] = viewMatrices[i][3][1] + (((viewForward[1] ^ Interpolator.spanX / 2) & 0x8000000) != 0 ? -(int) ((long) -viewForward[1] * (Interpolator.spanX / 2) >> 16)
                        : (int) ((long) viewForward[1] * (Interpolator.spanX / 2) >> 16));
            } else {
                cellValues[0] = viewMatrices[i][3][0] + (((viewForward[0] ^ Interpolator.spanX / 2) & 0x8000000) != 0 ? -(int) ((long) -viewForward[0] * (Interpolator.spanX / 2) >> 16)
                        : (int) ((long) viewForward[0] * (Interpolator.spanX / 2) >> 16));
                cellValues[1] = viewMatrices[i][3][1] + (((viewForward[1] ^ Interpolator.spanX / 2) & 0x8000000) != 0 ? -(int) ((long) -viewForward[1] * (Interpolator.spanX / 2) >> 16)
                        : (int) ((long) viewForward[1] * (Interpolator.spanX / 2) >> 16));
                if ((cueVector[0] - cellValues[0] < 0 ? -(cueVector[0] - cellValues[0]) : cueVector[0] - cellValues[0]) > 786432) continue;
            }
            unitDir[0] = cellValues[0] - objectBallPos[0];
            unitDir[1] = cellValues[1] - objectBallPos[1];
            VectorMath.normalize(unitDir, unitDir);
            int dot = (((unitDir[0] ^ viewForward[0]) & 0x8000000) != 0 ? -(int) ((long) -unitDir[0] * viewForward[0] >> 16)
                    : (int) ((long) unitDir[0] * viewForward[0] >> 16)) + (((unitDir[1] ^ viewForward[1]) & 0x8000000) != 0
                    ? -(int) ((long) -unitDir[1] * viewForward[1] >> 16) : (int) ((long) unitDir[1] * viewForward[1] >> 16));
            int dx = cueVector[0] - cellValues[0] < 0 ? -(cueVector[0] - cellValues[0]) : cueVector[0] - cellValues[0];
            int dy = cueVector[1] - cellValues[1] < 0 ? -(cueVector[1] - cellValues[1]) : cueVector[1] - cellValues[1];
            if (dx >= Interpolator.spanX / 2 || dy >= Interpolator.spanY / 2 || dot >= bestDist) continue;
            bestDist = dot;
            bestIndex = i;
        }
        return bestIndex;
    }

    // Picks the entry in range whose offset point lies closest to target.
    private static int pickNearestView(int[] target, int startIndex, int endIndex) {
        int bestDist = Integer.MAX_VALUE;
        int bestIndex = 0;
        for (int i = startIndex; i < endIndex; i++) {
            VectorMath.normalize(cellValues, viewMatrices[i][2]);
            if (i != 1 && i != 8) {
                deltaVec[0] = viewMatrices[i][3][0] + (((cellValues[0] ^ Interpolator.spanX) & 0x8000000) != 0 ? -(int) ((long) -cellValues[0] * Interpolator.spanX >> 16)
                        : (int) ((long) cellValues[0] * Interpolator.spanX >> 16));
                deltaVec[1] = viewMatrices[i][3][1] + (((cellValues[1] ^ Interpolator.spanX) & 0x8000000) != 0 ? -(int) ((long) -cellValues[1] * Interpolator.spanX >> 16)
                        : (int) ((long) cellValues[1] * Interpolator.spanX >> 16));
            } else {
                deltaVec[0] = viewMatrices[i][3][0] + (((cellValues[0] ^ Interpolator.spanMiddle * 3 / 4) & 0x8000000) != 0
                        ? -(int) ((long) -cellValues[0] * (Interpolator.spanMiddle * 3 / 4) >> 16) : (int) ((long) cellValues[0] * (Interpolator.spanMiddle * 3 / 4) >> 16));
                deltaVec[1] = viewMatrices[i][3][1] + (((cellValues[1] ^ Interpolator.spanMiddle * 3 / 4) & 0x8000000) != 0
                        ? -(int) ((long) -cellValues[1] * (Interpolator.spanMiddle * 3 / 4) >> 16) : (int) ((long) cellValues[1] * (Interpolator.spanMiddle * 3 / 4) >> 16));
            }
            deltaVec[0] = target[0] - deltaVec[0];
            deltaVec[1] = target[1] - deltaVec[1];
            int dist;
            if ((dist = VectorMath.dot(deltaVec, deltaVec)) >= bestDist) continue;
            bestDist = dist;
            bestIndex = i;
        }
        return bestIndex;
    }

    // Draws the side rails of a gauge bar and the sprites above and below it.
    private static void drawBarFrame(Graphics graphics, Box bar) {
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
        gauges[0].paint(graphics, (CameraBase.keyState & 1) != 0 ? 1 : 0, bar.x - 3, bar.y - gauges[0].height(0));
        gauges[1].paint(graphics, (CameraBase.keyState & 8) != 0 ? 1 : 0, bar.x - 3, bar.y + bar.height);
    }

    // The power bar fills from green through yellow to red as power builds.
    private void drawPowerBar(Graphics graphics) {
        this.powerBar.x = (short) lerpValue(fadeOffset, -this.powerBar.width, CameraBase.scaleX(4));
        this.powerBar.width = (short) (gauges[0].widthOf(0) - 6);
        drawBarFrame(graphics, this.powerBar);
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
        int level = divideRounded(powerLevel, 28) * 28 + 64;
        int shifted = level < 0 ? -(-level >> 16) : level >> 16;
        int litCount = shifted < 0 ? 0 : shifted > 28 ? 28 : shifted;
        for (int segment = 0; segment < 28; segment++) {
            int ratio = (int) (((long) (segment < 0 ? -(-segment << 16) : segment << 16) << 16) / 1769472L);
            int fillColor;
            int borderColor;
            if (segment < litCount) {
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
            graphics.drawRect(this.powerBar.x, this.powerBar.y + (28 - segment - 1) * this.rowHeight, this.powerBar.width - 1, this.rowHeight);
            GraphicsUtil.setColor(graphics, fillColor);
            graphics.fillRect(this.powerBar.x + 1, this.powerBar.y + (28 - segment - 1) * this.rowHeight + 1, this.powerBar.width - 2, this.rowHeight - 1);
        }
    }

    private void drawSpinGrid(Graphics graphics) {
        int cellSize = spinSprite.widthOf(0) / 7;
        int originX = spinSprite.widthOf(0) - cellSize >> 1;
        int originY = spinSprite.height(0) - cellSize >> 1;
        int shiftX = 0;
        if (gameState.previousPhase == 8 && animate == 1 || queuedPhase != 2 && queuedPhase != 3 && animate == 2 || gameState.previousPhase == 1 && gameState.phase == 2 && animate == 1
                || gameState.phase == 3 && queuedPhase != 2 && animate == 2) {
            shiftX = lerpValue(fadeOffset, -spinSprite.widthOf(0), 0);
        }
        spinSprite.paint(graphics, 0, shiftX, 0);
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
        int tiltX = divideRounded(spinX, 3) * 4 < 0 ? -(-(divideRounded(spinX, 3) * 4) >> 16) : divideRounded(spinX, 3) * 4 >> 16;
        int tiltY = -divideRounded(spinY, 3) * 4 < 0 ? -(-(-divideRounded(spinY, 3) * 4) >> 16) : -divideRounded(spinY, 3) * 4 >> 16;
        int clampX = tiltX < -3 ? -3 : tiltX > 3 ? 3 : tiltX;
        int clampY = tiltY < -3 ? -3 : tiltY > 3 ? 3 : tiltY;
        for (int row = -3; row < 4; row++) {
            for (int col = 0; col < 7 - ((row < 0 ? -row : row) * 2); col++) {
                int x = originX + col * cellSize - cellSize * (3 - (row < 0 ? -row : row)) + shiftX;
                int y = originY + row * cellSize;
                GraphicsUtil.setColor(graphics, clampX == col - (3 - (row < 0 ? -row : row)) && clampY == row ? 65280 : 6250335);
                graphics.fillRect(x, y, cellSize, cellSize);
                GraphicsUtil.setColor(graphics, 0);
                graphics.drawRect(x, y, cellSize, cellSize);
            }
        }
    }

    // Interpolates between two values using a 16.16 fixed point ratio.
    private static int lerpValue(int fraction, int from, int to) {
        int clamped = fraction < 0 ? 0 : fraction > 65536 ? 65536 : fraction;
        int diff;
        return ((((diff = to - from) ^ clamped) & 0x8000000) != 0 ? -(int) ((long) -diff * clamped >> 16) : (int) ((long) diff * clamped >> 16))
                + from;
    }

    // Three-segment gauge with aimSpeed + 1 segments lit, marked by a yellow frame while blinkOn is set.
    private void drawSpeedBar(Graphics graphics) {
        int barValue = fadeOffset;
        if (viewIndex == 0) {
            int sum = cameraOffset + cameraMargin;
            int absSum = sum < 0 ? -sum : sum;
            int shifted = absSum < 0 ? -(-absSum << 16) : absSum << 16;
            int quotient = shifted / this.speedBar.height;
            barValue = quotient < barValue ? quotient : barValue;
        }
        this.speedBar.x = (short) lerpValue(barValue, -this.speedBar.width, CameraBase.scaleX(4));
        this.speedBar.width = (short) (gauges[0].widthOf(0) - 6);
        drawBarFrame(graphics, this.speedBar);
        if (blinkOn && MainScreen.tutorialSeen && animate == 0 && gameState.timer < 327680) {
            GraphicsUtil.setColor(graphics, 16776960);
            graphics.drawRect(this.speedBar.x - CameraBase.scaleX(3), this.speedBar.y - CameraBase.scaleY(8), this.speedBar.width + CameraBase.scaleX(6), this.speedBar.height + CameraBase.scaleY(16));
        }
        // An aimSpeed of 0 lights one segment, 2 or more lights all three, and -1 lights none.
        int litSegments = aimSpeed + 1;
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
        for (int segment = 0; segment < 3; segment++) {
            int fillColor = 0;
            int borderColor = 0;
            if (segment < litSegments) {
                switch (segment) {
                    case 0:
                        fillColor = 8388352;
                        borderColor = 4161280;
                        break;
                    case 1:
                        fillColor = 16776960;
                        borderColor = 8355584;
                        break;
                    case 2:
                        fillColor = 16756480;
                        borderColor = 8347392;
                        break;
                }
            } else {
                fillColor = 4144959;
                borderColor = 2039583;
            }
            GraphicsUtil.setColor(graphics, borderColor);
            graphics.drawRect(this.speedBar.x, this.speedBar.y + (3 - segment - 1) * this.speedRowHeight, this.speedBar.width - 1, this.speedRowHeight);
            GraphicsUtil.setColor(graphics, fillColor);
            graphics.fillRect(this.speedBar.x + 1, this.speedBar.y + (3 - segment - 1) * this.speedRowHeight + 1, this.speedBar.width - 2, this.speedRowHeight - 1);
        }
    }

    public static void drawTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        if (AnimationData.clipDirty) {
            graphics.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
            AnimationData.clipDirty = false;
        }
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
            default: text = null; break;
        }
        message = text;
    }

    // Slides the current mode label in from the top; in the aim, spin and power modes it slides back out after a while.
    private void drawMessage(Graphics graphics) {
        if (message != null) {
            short fontHeight = font.height();
            int barValue = fadeOffset;
            if (gameState.phase >= 1 && gameState.phase <= 3) {
                int rawLevel = gameState.timer > 196608 ? 65536 - (gameState.timer - 196608) : 65536;
                int level = rawLevel < 0 ? 0 : rawLevel > 65536 ? 65536 : rawLevel;
                barValue = level < fadeOffset ? level : fadeOffset;
            }
            messageLabelY = lerpValue(barValue, -fontHeight, fontHeight >> 1);
            drawCenteredText(graphics, font, message, messageLabelY);
        }
    }

    // After a foul, these lines report what kind of foul it was.
    private static void drawFoulText(Graphics graphics, int top, int lineHeight, int row) {
        String title = "FOUL!";
        String line1 = "";
        String line2 = "";
        switch (GameEngine.foulType) {
            case 1: line1 = "MISS"; break;
            case 2: line1 = "SCRATCH"; line2 = ""; break;
            case 3: line1 = "POTTED"; line2 = "ILLEGAL BALL"; break;
            case 4: line1 = "HIT"; line2 = "ILLEGAL BALL"; break;
            case 5: title = "FOUL"; line1 = "ILLEGAL BREAK"; break;
            case 6: line1 = "DIDN'T HIT"; line2 = "CUSHION"; break;
            case 7: line1 = new StringBuffer().append("FOUL ON ").append(replayIndex == 2 ? "9" : "8").toString(); break;
            case 8: line1 = "DID NOT"; line2 = "NOMINATE"; break;
        }
        // The title appears at 0.25 and the two lines at about 0.333 and 0.5 of modeTimer in
        // 16.16. When animate is 2 all three show at once. Each line sits at top + lineHeight times
        // its row, counted on from row.
        if (animate == 2 || gameState.timer > 16384) drawCenteredText(graphics, font, title, top + lineHeight * row);
        if (animate == 2 || gameState.timer > 21845) drawCenteredText(graphics, font, line1, top + lineHeight * (row + 1));
        if (animate == 2 || gameState.timer > 32768) {
            if (GameEngine.foulType == 5) {
                banner.paint(graphics);
            } else {
                drawCenteredText(graphics, font, line2, top + lineHeight * (row + 2));
            }
        }
    }

    private void drawStateMessages(Graphics graphics) {
        int margin = screenHeight / 8;
        short lineH = font.height();
        textY = (screenHeight - margin) - lineH;
        switch (gameState.phase) {
            case 0: {
                if (!GameEngine.thinking) {
                    drawCenteredText(graphics, font, "YOUR SHOT", margin);
                }
                int playerIdx = 0;
                if (GameEngine.vsComputer == 1) {
                    playerIdx = GameEngine.playerIndex == 0 ? 0 : 1;
                }
                int y = margin + (lineH * 3);
                int portraitX = (screenWidth - GameSetup.portraits.widthOf(0)) >> 1;
                GameSetup.portraits.paint(graphics, playerIdx, portraitX, y, null);
                if (GameEngine.vsComputer == 1) {
                    drawCenteredText(graphics, BaseScreen.smallFont, GameSetup.names[playerIdx == 1 ? GameEngine.opponentIndex : 0], y + GameSetup.portraits.height(0) + 4);
                } else {
                    drawCenteredText(graphics, BaseScreen.smallFont, new StringBuffer().append("PLAYER ").append(GameEngine.playerIndex + 1).toString(), y + GameSetup.portraits.height(0) + 4);
                }
                if (GameEngine.ballInHand) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "PLACE CUE BALL", margin + (lineH * 8));
                } else if (GameEngine.freeBall) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "FREE BALL", margin + (lineH * 8));
                } else if (GameEngine.snookered) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "SNOOKERED", margin + (lineH * 8));
                }
                // The prompt waits until cursor passes 8192 unless animate is 0 or 2.
                // "THINKING..." takes priority, and "PRESS 5 OR FIRE" appears only when animate is
                // 0.
                if (fadeTimer > 8192 || animate == 0 || animate == 2) {
                    if (GameEngine.thinking) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "THINKING...", textY);
                        break;
                    } else if (animate == 0) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                        break;
                    }
                }
                break;
            }
            case 1:
                drawSpeedBar(graphics);
                break;
            case 2:
                drawSpinGrid(graphics);
                break;
            case 3:
                drawSpinGrid(graphics);
                drawPowerBar(graphics);
                break;
            case 5:
                int row = 2;
                if (MainScreen.gameMode == 4) {
                    if (animate == 0) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                    }
                } else if (GameEngine.mode == 0) {
                    if (GameEngine.foulFlag != 0) {
                        drawFoulText(graphics, margin, lineH, 2);
                        row = 5;
                    }
                    String playerLabel = GameEngine.vsComputer == 0 ? new StringBuffer().append("PLAYER ").append(GameEngine.getPlayerNumber() + 1).toString() : GameEngine.playerIndex == 0 ? GameSetup.names[GameEngine.opponentIndex] : GameSetup.names[0];
                    String line1 = "";
                    String line2 = "";
                    String line3 = "";
                    switch (GameEngine.shotResult) {
                        case -6:
                            if (GameEngine.playerBalls[GameEngine.playerIndex] > 0) {
                                line1 = "LIFE LOST";
                                break;
                            } else {
                                line1 = new StringBuffer().append("PLAYER ").append(GameEngine.playerIndex + 1).toString();
                                line2 = "IS ELIMINATED";
                                break;
                            }
                        case -5:
                        case -4:
                            line1 = "GAME OVER";
                            break;
                        case -3:
                            line1 = "TURN OVER";
                            break;
                        case -2:
                            line1 = new StringBuffer().append(playerLabel).append(" ").append("HAS").toString();
                            line2 = "TWO SHOTS";
                            break;
                        case -1:
                            line1 = new StringBuffer().append(playerLabel).append(" ").append("HAS").toString();
                            line2 = "BALL IN HAND";
                            break;
                        case 0:
                            line1 = GameEngine.pocketedCount == 0 ? "NOTHING" : GameEngine.pocketedCount == 1 ? "1 BALL" : new StringBuffer().append(GameEngine.pocketedCount).append(" ").append("BALLS").toString();
                            line2 = "POTTED";
                            line3 = "TURN OVER";
                            break;
                        case 2:
                            line1 = "BALL";
                            line2 = "POTTED";
                            line3 = "TURN OVER";
                            break;
                    }
                    if (animate == 2 || gameState.timer > 32768) {
                        drawCenteredText(graphics, font, line1, margin + (lineH * (row + 1)));
                    }
                    if (animate == 2 || gameState.timer > 65536) {
                        drawCenteredText(graphics, font, line2, margin + (lineH * (row + 2)));
                    }
                    if (animate == 2 || gameState.timer > 98304) {
                        drawCenteredText(graphics, font, line3, margin + (lineH * (row + 4)));
                    }
                    if (animate == 0 && gameState.timer > 81920) {
                        if (GameEngine.mode != 0 || !GameEngine.thinking || GameEngine.ballInHand || GameEngine.aiPaused || MainScreen.gameMode == 4) {
                            drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                        } else {
                            drawCenteredText(graphics, BaseScreen.smallFont, "THINKING...", textY);
                        }
                    }
                }
                if (GameEngine.mode == 3 || (GameEngine.mode == 4 && !GameEngine.ballInHand)) {
                    if (gameState.timer > 32768) {
                        if (GameEngine.trickStage == 0) {
                            drawCenteredText(graphics, font, "NOW YOU TRY", margin + (lineH * 2));
                            drawCenteredText(graphics, BaseScreen.smallFont, "YOU HAVE", margin + (lineH * 4));
                            drawCenteredText(graphics, BaseScreen.smallFont, new StringBuffer().append("").append(GameEngine.attemptsLeft).toString(), margin + (lineH * 5));
                            drawCenteredText(graphics, BaseScreen.smallFont, "ATTEMPTS LEFT", margin + (lineH * 6));
                        } else {
                            drawCenteredText(graphics, font, "BAD LUCK", margin + (lineH * 2));
                            drawCenteredText(graphics, BaseScreen.smallFont, "YOU HAVE", margin + (lineH * 4));
                            drawCenteredText(graphics, BaseScreen.smallFont, new StringBuffer().append("").append(GameEngine.attemptsLeft).toString(), margin + (lineH * 5));
                            drawCenteredText(graphics, BaseScreen.smallFont, GameEngine.attemptsLeft == 1 ? "ATTEMPT LEFT" : "ATTEMPTS LEFT", margin + (lineH * 6));
                            if (!GameEngine.correctPot) {
                                drawCenteredText(graphics, BaseScreen.smallFont, "POT CORRECT", margin + (lineH * 7));
                                drawCenteredText(graphics, BaseScreen.smallFont, "BALLS!", margin + (lineH * 8));
                            } else if (!GameEngine.rightBallHit) {
                                drawCenteredText(graphics, BaseScreen.smallFont, "HIT RIGHT", margin + (lineH * 7));
                                drawCenteredText(graphics, BaseScreen.smallFont, "BALL!", margin + (lineH * 8));
                            }
                        }
                    }
                    if (gameState.timer > 65536) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                        break;
                    }
                }
                break;
            case 8:
                int triColor = blinkOn ? 16776960 : 12566272;
                if (cameraMode == 0 || cameraMode == 1) {
                    // smoothstep slides each arrow in from off screen as fadeOffset advances.
                    // cameraMode 0 shows only the bottom arrow, mode 1 shows all four, and mode 2
                    // shows top, left and right.
                    int y = lerpValue(fadeOffset, screenHeight, MainScreen.barY - ballSize);
                    drawTriangle(graphics, (screenWidth / 2) - (ballSize / 2), y, (screenWidth / 2) + (ballSize / 2), y, screenWidth / 2, y + ballSize, triColor);
                }
                if (cameraMode == 1 || cameraMode == 2) {
                    int y = lerpValue(fadeOffset, -ballSize, 0);
                    drawTriangle(graphics, (screenWidth / 2) - (ballSize / 2), y + ballSize, (screenWidth / 2) + (ballSize / 2), y + ballSize, screenWidth / 2, y, triColor);
                }
                if (cameraMode == 1 || cameraMode == 2) {
                    int y = lerpValue(fadeOffset, -ballSize, 0);
                    int x = lerpValue(fadeOffset, screenWidth + ballSize, screenWidth);
                    drawTriangle(graphics, y + ballSize, (screenHeight / 2) - (ballSize / 2), y + ballSize, (screenHeight / 2) + (ballSize / 2), y, screenHeight / 2, triColor);
                    drawTriangle(graphics, x - ballSize, (screenHeight / 2) - (ballSize / 2), x - ballSize, (screenHeight / 2) + (ballSize / 2), x, screenHeight / 2, triColor);
                    break;
                }
                break;
            case 9:
                drawRing(graphics, GameEngine.ballPos[placedBall][0], GameEngine.ballPos[placedBall][1], Interpolator.ballRadius, Interpolator.ballRadius * 2, 65280);
                break;
            case 10:
                drawRing(graphics, GameEngine.ballPos[placedBall][0], GameEngine.ballPos[placedBall][1], Interpolator.ballRadius, (Interpolator.ballRadius * 3) / 2, 65280);
                break;
            case 11:
                if (animate == 2 || gameState.timer > 32768) {
                    banner.paint(graphics);
                    if (gameState.timer > 65536) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                        break;
                    }
                }
                break;
            case 12:
                if (GameEngine.mode == 0) {
                    if (replayIndex != 4) {
                        boolean twoPlayers = GameEngine.vsComputer == 0;
                        String resultText;
                        switch (GameEngine.resultCode) {
                            case 0:
                                resultText = twoPlayers ? "PLAYER 1 WINS" : "YOU WIN";
                                break;
                            case 1:
                                resultText = twoPlayers ? "PLAYER 2 WINS" : "YOU LOSE";
                                break;
                            case 4:
                                resultText = twoPlayers ? "PLAYER 1" : "YOU";
                                break;
                            case 5:
                                resultText = twoPlayers ? "PLAYER 2" : GameSetup.names[GameEngine.opponentIndex];
                                break;
                            default:
                                resultText = "ERROR!";
                                break;
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, resultText, margin + (lineH * 1));
                        }
                    } else if (animate == 2 || gameState.timer > 32768) {
                        drawCenteredText(graphics, font, new StringBuffer().append("PLAYER ").append(GameEngine.getWinnerIndex() + 1).toString(), margin + (lineH * 1));
                        drawCenteredText(graphics, font, "WINS", margin + (lineH * 2));
                    }
                    if (GameEngine.foulFlag != 0) {
                        drawFoulText(graphics, margin, lineH, 6);
                    }
                }
                if (GameEngine.mode == 0 && replayIndex != 4 && (animate == 2 || gameState.timer > 32768)) {
                    // Replay index 3 shows ball counts around the trick target. Otherwise it shows
                    // scores around bestOf. The format is "B (A) C", for example "3 (1) 5".
                    int scoreA = replayIndex == 3 ? GameEngine.targetScore : bestOf;
                    int scoreB = (replayIndex == 3 ? GameEngine.playerBalls : scores)[0];
                    int scoreC = (replayIndex == 3 ? GameEngine.playerBalls : scores)[1];
                    drawCenteredText(graphics, font, new StringBuffer().append("").append(scoreB).append(" (").append(scoreA).append(") ").append(scoreC).toString(), margin + (lineH * 3));
                    int halfW = GameSetup.portraits.widthOf(0) >> 1;
                    int halfH = GameSetup.portraits.height(0) >> 1;
                    int slot = screenWidth >> 3;
                    GameSetup.portraits.paint(graphics, 0, slot - halfW, (margin + (lineH * 4)) - halfH, null);
                    GameSetup.portraits.paint(graphics, GameEngine.vsComputer == 1 ? 1 : 0, (slot * 7) - halfW, (margin + (lineH * 4)) - halfH, null);
                }
                if (GameEngine.mode == 2) {
                    if (animate == 2 || gameState.timer > 16384) {
                        drawCenteredText(graphics, font, "TIME CHALLENGE", margin + lineH);
                    }
                    if (animate == 2 || gameState.timer > 32768) {
                        if (GameEngine.timeChallengeResult == 1) {
                            drawCenteredText(graphics, font, "YOU WON", margin + (lineH * 3));
                            if (animate == 2 || gameState.timer > 65536) {
                                drawCenteredText(graphics, BaseScreen.smallFont, new StringBuffer().append("").append(GameEngine.timeLeft / 1000).append(" SECS SPARE!").toString(), margin + (lineH * 5));
                            }
                        } else {
                            drawCenteredText(graphics, font, "OUT OF TIME", margin + (lineH * 4));
                        }
                    }
                }
                if (GameEngine.mode == 3) {
                    if (GameEngine.trickStage == 2) {
                        if (animate == 2 || gameState.timer > 16384) {
                            drawCenteredText(graphics, font, "WELL DONE", margin + (lineH * 2));
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, "TRICK COMPLETE", margin + (lineH * 4));
                        }
                    } else {
                        if (animate == 2 || gameState.timer > 16384) {
                            drawCenteredText(graphics, font, "UNLUCKY", margin + (lineH * 2));
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, "", margin + (lineH * 4));
                        }
                    }
                }
                if (GameEngine.mode == 4) {
                    if (GameEngine.trickStage == 2) {
                        if (animate == 2 || gameState.timer > 16384) {
                            drawCenteredText(graphics, font, "$game.matchsummary.talent.won.line0$", margin + (lineH * 2));
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, "$game.matchsummary.talent.won.line1$", margin + (lineH * 4));
                        }
                    } else {
                        if (animate == 2 || gameState.timer > 16384) {
                            drawCenteredText(graphics, font, "$game.matchsummary.talent.lost.line0$", margin + (lineH * 2));
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, "$game.matchsummary.talent.lost.line1$", margin + (lineH * 4));
                        }
                    }
                }
                if (opponentUnlocked && (animate == 2 || (gameState.timer > 65536 && statusText.length() > 0))) {
                    drawCenteredText(graphics, BaseScreen.smallFont, statusText, margin + (lineH * 8));
                }
                if (gameState.timer > 65536) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                    break;
                }
                break;
            case 13:
                // pulseTimer is static and shared by phases 13 and 14, so the pulse cycle carries
                // on across a switch between them. It wraps to 0 once it passes 65536.
                pulseTimer += Application.frameTime;
                if (pulseTimer > 65536) {
                    pulseTimer = 0;
                }
                // pulse the ring radius over a repeating fixed-point cycle
                int ballPulse = (int) (((long) pulseTimer << 16) / 65536);
                // This scales the radius by ballPulse / 65536 and adds it to the base, so the ring
                // grows from radius to twice radius. With radius 20 and ballPulse 32768, the result
                // is 20 + 10 = 30.
                int radius = Interpolator.ballRadius + (((Interpolator.ballRadius ^ ballPulse) & 0x8000000) != 0 ? -((int) ((long) -Interpolator.ballRadius * ballPulse >> 16)) : (int) ((long) Interpolator.ballRadius * ballPulse >> 16));
                if (GameEngine.selection != -1) {
                    drawRing(graphics, GameEngine.ballPos[GameEngine.selection][0], GameEngine.ballPos[GameEngine.selection][1], Interpolator.ballRadius, radius, 65280);
                    break;
                }
                break;
            case 14:
                pulseTimer += Application.frameTime;
                if (pulseTimer > 65536) {
                    pulseTimer = 0;
                }
                int pocketPulse = (int) (((long) pulseTimer << 16) / 65536);
                int r1 = Interpolator.ballRadius + (((Interpolator.ballRadius ^ pocketPulse) & 0x8000000) != 0 ? -((int) ((long) -Interpolator.ballRadius * pocketPulse >> 16)) : (int) ((long) Interpolator.ballRadius * pocketPulse >> 16));
                int r2 = ((Interpolator.ballRadius ^ pocketPulse) & 0x8000000) != 0 ? -((int) ((long) -Interpolator.ballRadius * pocketPulse >> 16)) : (int) ((long) Interpolator.ballRadius * pocketPulse >> 16);
                if (GameEngine.gridIndex != -1) {
                    drawRing(graphics, Interpolator.pocketPoints[GameEngine.gridIndex][0], Interpolator.pocketPoints[GameEngine.gridIndex][1], Interpolator.ballRadius, r1, 65280);
                    drawRing(graphics, Interpolator.pocketPoints[GameEngine.gridIndex][0], Interpolator.pocketPoints[GameEngine.gridIndex][1], Interpolator.ballRadius, r2, 65280);
                    break;
                }
                break;
            case 15:
                if (hasCommentary()) {
                    drawMessages(graphics);
                }
                if (gameState.timer > 327680) {
                    resetCommentary();
                    changeState(afterCommentaryPhase);
                    break;
                }
                break;
            case 16:
                int statRow = 1;
                // Stats 2 and 3 (games played and won) are skipped. statRow advances only for
                // stats actually drawn, so the rows stay packed.
                for (int i = 0; i < 6; i++) {
                    if (i != 2 && i != 3) {
                        int statValue = getPlayerStat(1, i);
                        boolean isPercent = false;
                        if (i == 1) {
                            statValue = statValue > 0 ? (statValue * 100) / getPlayerStat(1, 0) : 0;
                            isPercent = true;
                        }
                        if (gameState.timer > i * 10922) {
                            drawCenteredText(graphics, font, statLabels[i], margin + (lineH * statRow));
                            statRow++;
                            drawCenteredText(graphics, font, new StringBuffer().append("").append(statValue).append(isPercent ? "%" : "").toString(), margin + (lineH * statRow));
                            statRow++;
                        }
                    }
                }
                if (gameState.timer > 65536) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                    break;
                }
                break;
            case 17:
                drawCenteredText(graphics, font, "SELECT NUMBER", margin + (lineH * 3));
                drawCenteredText(graphics, font, "OF PLAYERS", margin + (lineH * 4));
                drawCenteredText(graphics, font, new StringBuffer().append("").append(GameEngine.playerCount).toString(), margin + (lineH * 5));
                short w = font.width(new StringBuffer().append("").append(GameEngine.playerCount).toString());
                int triSize = CameraBase.scale(8);
                int xLeft = (screenWidth / 2) - w;
                int xRight = (screenWidth / 2) + w;
                int yA = (margin + (lineH * 5)) + triSize + (lineH / 4);
                drawTriangle(graphics, xLeft - (triSize / 2), yA, xLeft + (triSize / 2), yA, xLeft, yA - triSize, 16776960);
                int yB = (margin + (lineH * 5)) + (lineH / 4);
                drawTriangle(graphics, xRight - (triSize / 2), yB, xRight + (triSize / 2), yB, xRight, yB + triSize, 16776960);
                break;
            case 18:
                int playerRow = 1;
                for (int player = 0; player < GameEngine.playerCount; player++) {
                    if (gameState.timer > player * 10922 && GameEngine.playerBalls[player] > 0) {
                        drawCenteredText(graphics, font, new StringBuffer().append("PLAYER ").append(player + 1).append(": ").append(GameEngine.playerBalls[player]).toString(), margin + (lineH * playerRow));
                        playerRow++;
                    }
                }
                if (gameState.timer > 98304) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                    break;
                }
                break;
        }
        drawMessage(graphics);
        if (GameEngine.mode == 0 || GameEngine.mode == 2) {
            drawNextBall(graphics);
        }
        if (GameEngine.mode == 2 && gameState.phase < 11) {
            int secs = (GameEngine.timeLeft / 1000) % 60;
            int mins = GameEngine.timeLeft / 60000;
            font.drawText(graphics, new StringBuffer().append("").append(mins).append(":").append(Application.padNumber(secs, 2, '0')).toString(), spinSprite.widthOf(0), 0, CameraBase.textAnchor);
        }
        if (MainScreen.tutorialSeen && isAimPhase() && animate == 0 && gameState.timer < 327680 && banner != null) {
            banner.paint(graphics);
        }
    }

	private static void resetScroll() {
		scrollDelta = 0;
		scrollPos = nextLabelWidth < 0 ? -(-nextLabelWidth << 16) : nextLabelWidth << 16;
		lastBall = -1;
	}

	private static void drawNextBall(Graphics g) {
		if (aimLocked || (gameState.phase >= 5 && gameState.phase != 10) || queuedPhase == 5)
			return;
		int targets = gameState.targetBallMask();
		// The warning mark is shown only in states 1 to 3, and only when the focus ball's bit is
		// still clear in the targets mask.
		boolean highlighted = gameState.phase >= 1 && gameState.phase <= 3 && focusIndex != -1 && (targets & 1 << focusIndex) == 0;
		int next = FixedMath.firstSet(targets, -1);
		if (!highlighted)
			activeIndex = focusIndex;
		if (GameEngine.mode == 0 && replayIndex != 3 && replayIndex != 4) {
			int frame = (ballSprites[0].frameCount << 2) / 7;
			int labelW = BaseScreen.smallFont.width("NEXT: ");
			int spriteW;
			if (replayIndex == 2) {
				spriteW = ballSprites[0].widthOf(frame) * 22 / 10;
			} else {
				spriteW = ballSprites[0].widthOf(frame);
			}
			nextLabelWidth = labelW + spriteW;
			String valueText = "";
			if (GameEngine.freeBall) {
				valueText = "FREE BALL";
			} else if (next != -1) {
				if (replayIndex == 0 || replayIndex == 1) {
					if (GameEngine.openTable) {
						valueText = "OPEN";
					} else {
						valueText = replayIndex == 0 ? new StringBuffer().append(ballColourCodes[GameEngine.spriteIndex(next, replayIndex)]).append("S").toString() : GameEngine.isStriped(next) ? "STRIPES" : "SPOTS";
					}
				} else if (replayIndex == 2) {
					valueText = new StringBuffer().append(next).append(" ").append("BALL").toString();
				} else {
					valueText = "OPEN";
				}
			}
			int valueWidth = BaseScreen.smallFont.width(valueText);
			if (valueWidth > nextLabelWidth)
				nextLabelWidth = valueWidth;
			if (animate == 0) {
				// slide the label in after a short delay, and back out when the target ball changes
				if (next != lastBall || highlighted) {
					scrollDelta = 0;
					lastBall = next;
				}
				scrollDelta += Application.frameTime;
				int totalW = nextLabelWidth << 16;
				if (scrollDelta > 131072 && scrollPos < totalW)
					scrollPos += nextLabelWidth * Application.frameTime * 2;
				if (scrollDelta < 131072 && scrollPos > 0)
					scrollPos -= nextLabelWidth * Application.frameTime * 2;
				scrollPos = scrollPos < 0 ? 0 : scrollPos > totalW ? totalW : scrollPos;
			}
			int scrollOff = scrollPos < 0 ? -(-scrollPos >> 16) : scrollPos >> 16;
			int second = -1;
			if (replayIndex == 2) {
				second = FixedMath.firstSet(GameEngine.targetBalls, next);
			}
			int lineH = font.height();
			int xStart = screenWidth - ballSprites[0].widthOf(frame);
			if (second != -1) {
				xStart = screenWidth - ballSprites[0].widthOf(frame) * 22 / 10;
			}
			int xBall = screenWidth - ballSprites[0].widthOf(frame);
			if (next != -1) {
				int sprite = GameEngine.spriteIndex(next, replayIndex);
				ballSprites[sprite].paint(g, frame, scrollOff + xStart, 0);
				if (GameEngine.isStriped(next)) {
					stripeSprites[frame].paint(g, 0, scrollOff + xStart, 0);
				}
				if (second != -1) {
					sprite = GameEngine.spriteIndex(second, replayIndex);
					ballSprites[sprite].paint(g, frame, scrollOff + xBall, 0);
					if (GameEngine.isStriped(second)) {
						stripeSprites[frame].paint(g, 0, scrollOff + xBall, 0);
					}
				}
			}
			BaseScreen.smallFont.drawText(g, "NEXT:", scrollOff + xStart - labelW, 0, textAnchor);
			valueWidth = BaseScreen.smallFont.width(valueText);
			BaseScreen.smallFont.drawText(g, valueText, scrollOff + screenWidth - valueWidth, lineH, textAnchor);
			if (blinkOn) {
				if (next == -1) {
					int markWidth = BaseScreen.smallFont.width("?");
					BaseScreen.smallFont.drawText(g, "?", scrollOff + xStart + (ballSprites[0].widthOf(frame) >> 1) - (markWidth >> 1), 0, textAnchor);
				} else if (highlighted) {
					int markWidth = font.width("!");
					font.drawText(g, "!", scrollOff + xStart + (ballSprites[0].widthOf(frame) >> 1) - (markWidth >> 1), 0, textAnchor);
				}
			}
		}
	}

	private static void updateNames() {
		infoLines[0] = GameEngine.vsComputer == 0 ? playerNames[GameEngine.playerIndex] : "VINNY";
		if (MainScreen.gameMode == 2) {
			infoLines[1] = "";
		} else if (GameEngine.vsComputer == 1) {
			infoLines[1] = MainScreen.gameMode == 4 ? "REPLAY" : GameSetup.names[GameEngine.opponentIndex];
		} else if (GameEngine.vsComputer == 0 && MainScreen.pendingAction == 0) {
			if (GameEngine.mode == 1) {
				infoLines[1] = "PRACTICE";
			} else {
				if (replayIndex == 4)
					infoLines[1] = playerNames[GameEngine.otherPlayer()];
				else
					infoLines[1] = playerNames[1];
			}
		}
		infoWidths[0] = BaseScreen.smallFont.width(infoLines[0]);
		infoWidths[1] = BaseScreen.smallFont.width(infoLines[1]);
	}

	public static void setOpponentName(String name) {
		infoLines[0] = "VINNY";
		infoWidths[0] = BaseScreen.smallFont.width(infoLines[0]);
		infoLines[1] = name;
		infoWidths[1] = BaseScreen.smallFont.width(infoLines[1]);
	}

	public static void updateScoreLabel() {
		int score0 = GameEngine.scores[0];
		int score1 = GameEngine.scores[1];
		boolean currentIsLeft = GameEngine.playerIndex == 0;
		if (replayIndex == 4) {
			currentIsLeft = true;
			score0 = GameEngine.scores[GameEngine.playerIndex];
			score1 = GameEngine.scores[GameEngine.otherPlayer()];
		}
		scoreLabel = currentIsLeft ? new StringBuffer().append(">").append(score0).append(" - ").append(score1).toString() : new StringBuffer().append("").append(score0).append(" - ").append(score1).append("<").toString();
		scoreLabelWidth = BaseScreen.smallFont.width(scoreLabel);
	}

	private static void drawScoreInfo(Graphics g) {
		int y = screenHeight - BaseScreen.buttonSprite.height(0) + (BaseScreen.buttonSprite.height(0) - MainScreen.barImage.height(0)) / 2;
		int startX = screenWidth - scoreLabelWidth >> 1;
		int lineH = BaseScreen.smallFont.height();
		infoBox.width = (short) scoreLabelWidth;
		infoBox.height = (short) lineH;
		infoBox.x = (short) startX;
		infoBox.y = (short) y;
		int endX = startX + infoBox.width;
		BaseScreen.smallFont.drawText(g, scoreLabel, infoBox.x, infoBox.y, infoBox);
		int pct = leftLabelChanged ? fadeAlpha : 65536;
		infoBox.width = (short) (pct * infoWidths[0] < 0 ? -(-(pct * infoWidths[0]) >> 16) : pct * infoWidths[0] >> 16);
		infoBox.height = (short) lineH;
		infoBox.x = (short) (startX - infoBox.width - scale(2));
		infoBox.y = (short) y;
		BaseScreen.smallFont.drawText(g, infoLines[0], infoBox.x, infoBox.y, infoBox);
		pct = rightLabelChanged ? fadeAlpha : 65536;
		infoBox.width = (short) infoWidths[1];
		infoBox.height = (short) lineH;
		infoBox.x = (short) (endX + scale(2));
		infoBox.y = (short) y;
		BaseScreen.smallFont.drawText(g, infoLines[1], infoBox.x - ((65536 - pct) * infoBox.width < 0 ? -(-((65536 - pct) * infoBox.width) >> 16) : (65536 - pct) * infoBox.width >> 16), infoBox.y, infoBox);
	}

	private void drawHud(Graphics g) {
		drawSoftKeyLabels(g);
		if (GameEngine.mode != 1)
			drawScoreInfo(g);
		// The names are drawn cut to their boxes: the texts below need the whole screen again.
		if (AnimationData.clipDirty) {
			g.setClip(0, 0, screenWidth * 2, screenHeight * 2);
			AnimationData.clipDirty = false;
		}
		drawStateMessages(g);
	}

	// Predicts the cue ball's path and the first ball it hits for the aiming guide,
	// then restores the cue ball's position and velocity.
	private static void computeAimPath() {
		angleVector[0] = -FixedMath.sin(aimAngle << 8);
		angleVector[1] = FixedMath.sin((aimAngle << 8) + 4194304);
		// The trial runs below move ball 0, so its position is saved here and put back at the end.
		// savedCueVelocity holds ball 0's velocity here.
		savedCuePos[0] = GameEngine.ballPos[0][0];
		savedCuePos[1] = GameEngine.ballPos[0][1];
		savedCueVelocity[0] = GameEngine.velocities[0][0];
		savedCueVelocity[1] = GameEngine.velocities[0][1];
		gameState.endTrial();
		boolean noKeys = (CameraBase.keyState & 0xF) == 0;
		if (noKeys) {
			aimReady = true;
		}
		gameState.strike(angleVector, powerLevel, spinX, spinY);
		int focus = gameState.simulate(0, !noKeys);
		cueOrigin[0] = GameEngine.ballPos[0][0];
		cueOrigin[1] = GameEngine.ballPos[0][1];
		if (!noKeys) {
			if (focus > 0) {
				objectBallPos[0] = GameEngine.ballPos[focus][0];
				objectBallPos[1] = GameEngine.ballPos[focus][1];
				lineEnd[0] = GameEngine.ballPos[focus][0];
				lineEnd[1] = GameEngine.ballPos[focus][1];
				lineEndTarget[0] = GameEngine.ballPos[focus][0];
				lineEndTarget[1] = GameEngine.ballPos[focus][1];
			}
			aimPointA[0] = cueOrigin[0];
			aimPointA[1] = cueOrigin[1];
			aimPointB[0] = cueOrigin[0];
			aimPointB[1] = cueOrigin[1];
		} else {
			int level = Progress.lives == -1 ? 0 : Progress.lives;
			int maxLen = aimTolerance[level];
			int firstHit;
			while ((firstHit = gameState.simulate(0, false)) == -3)
				;
			aimPointA[0] = GameEngine.ballPos[0][0] - cueOrigin[0];
			aimPointA[1] = GameEngine.ballPos[0][1] - cueOrigin[1];
			int dist = VectorMath.length(aimPointA);
			if (dist > maxLen) {
				// clamp the guide line to maxLen (16.16 fixed point)
				VectorMath.normalize(aimPointA, aimPointA);
				aimPointA[0] = cueOrigin[0] + (((aimPointA[0] ^ maxLen) & 0x8000000) != 0 ? -(int) ((long) -aimPointA[0] * maxLen >> 16) : (int) ((long) aimPointA[0] * maxLen >> 16));
				aimPointA[1] = cueOrigin[1] + (((aimPointA[1] ^ maxLen) & 0x8000000) != 0 ? -(int) ((long) -aimPointA[1] * maxLen >> 16) : (int) ((long) aimPointA[1] * maxLen >> 16));
				aimPointB[0] = aimPointA[0];
				aimPointB[1] = aimPointA[1];
			} else {
				if (firstHit != -1 && focus == -1) {
					focus = firstHit;
				}
				aimPointA[0] = GameEngine.ballPos[0][0];
				aimPointA[1] = GameEngine.ballPos[0][1];
				while (gameState.simulate(0, true) == -3)
					;
				aimPointB[0] = GameEngine.ballPos[0][0] - aimPointA[0];
				aimPointB[1] = GameEngine.ballPos[0][1] - aimPointA[1];
				dist = VectorMath.length(aimPointB);
				if (dist < maxLen / 2) {
					aimPointB[0] = GameEngine.ballPos[0][0];
					aimPointB[1] = GameEngine.ballPos[0][1];
				} else {
					VectorMath.normalize(aimPointB, aimPointB);
					aimPointB[0] = aimPointA[0] + (((aimPointB[0] ^ maxLen / 2) & 0x8000000) != 0 ? -(int) ((long) -aimPointB[0] * (maxLen / 2) >> 16) : (int) ((long) aimPointB[0] * (maxLen / 2) >> 16));
					aimPointB[1] = aimPointA[1] + (((aimPointB[1] ^ maxLen / 2) & 0x8000000) != 0 ? -(int) ((long) -aimPointB[1] * (maxLen / 2) >> 16) : (int) ((long) aimPointB[1] * (maxLen / 2) >> 16));
				}
			}
			if (focus > 0) {
				objectBallPos[0] = GameEngine.ballPos[focus][0];
				objectBallPos[1] = GameEngine.ballPos[focus][1];
				dist = FixedMath.sqrt((int) ((long) (savedCuePos[0] - objectBallPos[0]) * (savedCuePos[0] - objectBallPos[0]) >> 16) + (int) ((long) (savedCuePos[1] - objectBallPos[1]) * (savedCuePos[1] - objectBallPos[1]) >> 16));
				maxLen = maxDistance[level] - dist;
				maxLen = maxLen < 393216 ? 393216 : maxLen > 1966080 ? 1966080 : maxLen;
				while (gameState.simulate(focus, false) == -3)
					;
				lineEnd[0] = GameEngine.ballPos[focus][0] - objectBallPos[0];
				lineEnd[1] = GameEngine.ballPos[focus][1] - objectBallPos[1];
				dist = VectorMath.length(lineEnd);
				if (dist > maxLen) {
					VectorMath.normalize(lineEnd, lineEnd);
					lineEnd[0] = objectBallPos[0] + (((lineEnd[0] ^ maxLen) & 0x8000000) != 0 ? -(int) ((long) -lineEnd[0] * maxLen >> 16) : (int) ((long) lineEnd[0] * maxLen >> 16));
					lineEnd[1] = objectBallPos[1] + (((lineEnd[1] ^ maxLen) & 0x8000000) != 0 ? -(int) ((long) -lineEnd[1] * maxLen >> 16) : (int) ((long) lineEnd[1] * maxLen >> 16));
					lineEndTarget[0] = lineEnd[0];
					lineEndTarget[1] = lineEnd[1];
				} else {
					lineEnd[0] = GameEngine.ballPos[focus][0];
					lineEnd[1] = GameEngine.ballPos[focus][1];
					while (gameState.simulate(focus, true) == -3)
						;
					lineEndTarget[0] = GameEngine.ballPos[focus][0] - lineEnd[0];
					lineEndTarget[1] = GameEngine.ballPos[focus][1] - lineEnd[1];
					dist = VectorMath.length(lineEndTarget);
					if (dist < maxLen / 2) {
						lineEndTarget[0] = GameEngine.ballPos[focus][0];
						lineEndTarget[1] = GameEngine.ballPos[focus][1];
					} else {
						VectorMath.normalize(lineEndTarget, lineEndTarget);
						lineEndTarget[0] = lineEnd[0] + (((lineEndTarget[0] ^ maxLen / 2) & 0x8000000) != 0 ? -(int) ((long) -lineEndTarget[0] * (maxLen / 2) >> 16) : (int) ((long) lineEndTarget[0] * (maxLen / 2) >> 16));
						lineEndTarget[1] = lineEnd[1] + (((lineEndTarget[1] ^ maxLen / 2) & 0x8000000) != 0 ? -(int) ((long) -lineEndTarget[1] * (maxLen / 2) >> 16) : (int) ((long) lineEndTarget[1] * (maxLen / 2) >> 16));
					}
				}
				GameEngine.ballPos[focus][0] = objectBallPos[0];
				GameEngine.ballPos[focus][1] = objectBallPos[1];
			}
		}
		gameState.endTrial();
		GameEngine.ballPos[0][0] = savedCuePos[0];
		GameEngine.ballPos[0][1] = savedCuePos[1];
		GameEngine.velocities[0][0] = savedCueVelocity[0];
		GameEngine.velocities[0][1] = savedCueVelocity[1];
		focusIndex = focus;
	}

    // All arithmetic below is 16.16 fixed point
    private void drawScene(Graphics g) {
        if (gameState.phase <= 6 && gameState.phase != 5) {
            rotVec[0] = -angleVector[0];
            rotVec[1] = -angleVector[1];
            rotVec[2] = 0;
            // shadowVec = rotVec x viewMatrices[viewIndex][2], a sideways direction that gives the
            // hull its width. Each ternary is a 16.16 multiply done in long, so the product cannot
            // overflow before the shift.
            shadowVec[0] = ((((rotVec[1]) ^ (viewMatrices[viewIndex][2][2])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (viewMatrices[viewIndex][2][2]) >> (16)) : (int) ((long) (rotVec[1]) * (viewMatrices[viewIndex][2][2]) >> (16))) - ((((rotVec[2]) ^ (viewMatrices[viewIndex][2][1])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (viewMatrices[viewIndex][2][1]) >> (16)) : (int) ((long) (rotVec[2]) * (viewMatrices[viewIndex][2][1]) >> (16)));
            shadowVec[1] = ((((rotVec[2]) ^ (viewMatrices[viewIndex][2][0])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (viewMatrices[viewIndex][2][0]) >> (16)) : (int) ((long) (rotVec[2]) * (viewMatrices[viewIndex][2][0]) >> (16))) - ((((rotVec[0]) ^ (viewMatrices[viewIndex][2][2])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (viewMatrices[viewIndex][2][2]) >> (16)) : (int) ((long) (rotVec[0]) * (viewMatrices[viewIndex][2][2]) >> (16)));
            shadowVec[2] = ((((rotVec[0]) ^ (viewMatrices[viewIndex][2][1])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (viewMatrices[viewIndex][2][1]) >> (16)) : (int) ((long) (rotVec[0]) * (viewMatrices[viewIndex][2][1]) >> (16))) - ((((rotVec[1]) ^ (viewMatrices[viewIndex][2][0])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (viewMatrices[viewIndex][2][0]) >> (16)) : (int) ((long) (rotVec[1]) * (viewMatrices[viewIndex][2][0]) >> (16)));
            int z = 0xc0000 + powerLevel * 12 + Interpolator.ballRadius;
            int visible = 1;
            // States 4 and 6 animate z over three phases of GameEngine.limit ticks each. limit must
            // be nonzero for the divisions below.
            if (gameState.phase == 4 || gameState.phase == 6) {
                int t = 0;
                if (gameState.progress < GameEngine.limit) {
                    t = gameState.progress < 0 ? 0 : gameState.progress > GameEngine.limit ? GameEngine.limit
                            : gameState.progress;
                    t = (int) (((long) t << (16)) / GameEngine.limit);
                    int angle = ((((t) ^ 0x800000) & 0x8000000) != 0 ? -(int) ((long) -(t) * (0x800000) >> (16)) : (int) ((long) (t) * (0x800000) >> (16)));
                    t = 0x10000 - FixedMath.sin(angle);
                    if (angle > 0x400000) {
                        t = (t) * 2;
                    }
                    t = 0x10000 - t;
                    z += ((((t) ^ (z)) & 0x8000000) != 0 ? -(int) ((long) -(t) * (z) >> (16)) : (int) ((long) (t) * (z) >> (16)));
                } else if (gameState.progress < (GameEngine.limit * 2)) {
                    // Second phase: z becomes 0, so the near end sits exactly at GameEngine.origin.
                    z -= z;
                } else if (gameState.progress < (GameEngine.limit * 3)) {
                    t = gameState.progress - (GameEngine.limit * 2) < 0 ? 0
                            : gameState.progress - (GameEngine.limit * 2) > GameEngine.limit ? GameEngine.limit
                            : gameState.progress - (GameEngine.limit * 2);
                    t = (int) (((long) t << (16)) / GameEngine.limit);
                    t = ((((t) ^ (0x400000)) & 0x8000000) != 0 ? -(int) ((long) -(t) * (0x400000) >> (16)) : (int) ((long) (t) * (0x400000) >> (16)));
                    t = FixedMath.sin(t);
                    z += ((((t) ^ (0x600000)) & 0x8000000) != 0 ? -(int) ((long) -(t) * (0x600000) >> (16)) : (int) ((long) (t) * (0x600000) >> (16))) - z;
                } else {
                    visible = 0;
                }
            }
            if (visible != 0) {
                quadVerts[0][0] = GameEngine.origin[0] + ((((rotVec[0]) ^ (z)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (z) >> (16)) : (int) ((long) (rotVec[0]) * (z) >> (16)));
                quadVerts[0][1] = GameEngine.origin[1] + ((((rotVec[1]) ^ (z)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (z) >> (16)) : (int) ((long) (rotVec[1]) * (z) >> (16)));
                quadVerts[0][2] = GameEngine.origin[2] + ((((rotVec[2]) ^ (z)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (z) >> (16)) : (int) ((long) (rotVec[2]) * (z) >> (16)));
                quadVerts[1][0] = GameEngine.origin[0] + ((((rotVec[0]) ^ (z + 0x3c0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (z + 0x3c0000) >> (16)) : (int) ((long) (rotVec[0]) * (z + 0x3c0000) >> (16)));
                quadVerts[1][1] = GameEngine.origin[1] + ((((rotVec[1]) ^ (z + 0x3c0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (z + 0x3c0000) >> (16)) : (int) ((long) (rotVec[1]) * (z + 0x3c0000) >> (16)));
                quadVerts[1][2] = GameEngine.origin[2] + ((((rotVec[2]) ^ (z + 0x3c0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (z + 0x3c0000) >> (16)) : (int) ((long) (rotVec[2]) * (z + 0x3c0000) >> (16)));
                hullA[0][0] = quadVerts[0][0];
                hullA[0][1] = quadVerts[0][1];
                hullA[0][2] = quadVerts[0][2];
                hullA[3][0] = quadVerts[1][0];
                hullA[3][1] = quadVerts[1][1];
                hullA[3][2] = quadVerts[1][2];
                hullA[1][0] = GameEngine.origin[0] + ((((rotVec[0]) ^ (z + 0x2a0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (z + 0x2a0000) >> (16)) : (int) ((long) (rotVec[0]) * (z + 0x2a0000) >> (16)));
                hullA[1][1] = GameEngine.origin[1] + ((((rotVec[1]) ^ (z + 0x2a0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (z + 0x2a0000) >> (16)) : (int) ((long) (rotVec[1]) * (z + 0x2a0000) >> (16)));
                hullA[1][2] = GameEngine.origin[2] + ((((rotVec[2]) ^ (z + 0x2a0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (z + 0x2a0000) >> (16)) : (int) ((long) (rotVec[2]) * (z + 0x2a0000) >> (16)));
                hullA[2][0] = GameEngine.origin[0] + ((((rotVec[0]) ^ (z + 0x3b0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (z + 0x3b0000) >> (16)) : (int) ((long) (rotVec[0]) * (z + 0x3b0000) >> (16)));
                hullA[2][1] = GameEngine.origin[1] + ((((rotVec[1]) ^ (z + 0x3b0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (z + 0x3b0000) >> (16)) : (int) ((long) (rotVec[1]) * (z + 0x3b0000) >> (16)));
                hullA[2][2] = GameEngine.origin[2] + ((((rotVec[2]) ^ (z + 0x3b0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (z + 0x3b0000) >> (16)) : (int) ((long) (rotVec[2]) * (z + 0x3b0000) >> (16)));
                hullB[0][0] = hullA[0][0] + ((((shadowVec[0]) ^ (axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (axisScale[0]) >> (16)) : (int) ((long) (shadowVec[0]) * (axisScale[0]) >> (16)));
                hullB[0][1] = hullA[0][1] + ((((shadowVec[1]) ^ (axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (axisScale[0]) >> (16)) : (int) ((long) (shadowVec[1]) * (axisScale[0]) >> (16)));
                hullB[0][2] = hullA[0][2] + ((((shadowVec[2]) ^ (axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (axisScale[0]) >> (16)) : (int) ((long) (shadowVec[2]) * (axisScale[0]) >> (16)));
                hullB[1][0] = hullA[0][0] + ((((shadowVec[0]) ^ (-axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (-axisScale[0]) >> (16)) : (int) ((long) (shadowVec[0]) * (-axisScale[0]) >> (16)));
                hullB[1][1] = hullA[0][1] + ((((shadowVec[1]) ^ (-axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (-axisScale[0]) >> (16)) : (int) ((long) (shadowVec[1]) * (-axisScale[0]) >> (16)));
                hullB[1][2] = hullA[0][2] + ((((shadowVec[2]) ^ (-axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (-axisScale[0]) >> (16)) : (int) ((long) (shadowVec[2]) * (-axisScale[0]) >> (16)));
                hullB[2][0] = hullA[1][0] + ((((shadowVec[0]) ^ (-axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (-axisScale[1]) >> (16)) : (int) ((long) (shadowVec[0]) * (-axisScale[1]) >> (16)));
                hullB[2][1] = hullA[1][1] + ((((shadowVec[1]) ^ (-axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (-axisScale[1]) >> (16)) : (int) ((long) (shadowVec[1]) * (-axisScale[1]) >> (16)));
                hullB[2][2] = hullA[1][2] + ((((shadowVec[2]) ^ (-axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (-axisScale[1]) >> (16)) : (int) ((long) (shadowVec[2]) * (-axisScale[1]) >> (16)));
                hullB[3][0] = hullA[1][0] + ((((shadowVec[0]) ^ (axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (axisScale[1]) >> (16)) : (int) ((long) (shadowVec[0]) * (axisScale[1]) >> (16)));
                hullB[3][1] = hullA[1][1] + ((((shadowVec[1]) ^ (axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (axisScale[1]) >> (16)) : (int) ((long) (shadowVec[1]) * (axisScale[1]) >> (16)));
                hullB[3][2] = hullA[1][2] + ((((shadowVec[2]) ^ (axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (axisScale[1]) >> (16)) : (int) ((long) (shadowVec[2]) * (axisScale[1]) >> (16)));
                hullB[4][0] = hullA[2][0];
                hullB[4][1] = hullA[2][1];
                hullB[4][2] = hullA[2][2];
                hullC[0][0] = hullA[3][0] + ((((shadowVec[0]) ^ (axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (axisScale[3]) >> (16)) : (int) ((long) (shadowVec[0]) * (axisScale[3]) >> (16)));
                hullC[0][1] = hullA[3][1] + ((((shadowVec[1]) ^ (axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (axisScale[3]) >> (16)) : (int) ((long) (shadowVec[1]) * (axisScale[3]) >> (16)));
                hullC[0][2] = hullA[3][2] + ((((shadowVec[2]) ^ (axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (axisScale[3]) >> (16)) : (int) ((long) (shadowVec[2]) * (axisScale[3]) >> (16)));
                hullC[1][0] = hullA[3][0] + ((((shadowVec[0]) ^ (-axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (-axisScale[3]) >> (16)) : (int) ((long) (shadowVec[0]) * (-axisScale[3]) >> (16)));
                hullC[1][1] = hullA[3][1] + ((((shadowVec[1]) ^ (-axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (-axisScale[3]) >> (16)) : (int) ((long) (shadowVec[1]) * (-axisScale[3]) >> (16)));
                hullC[1][2] = hullA[3][2] + ((((shadowVec[2]) ^ (-axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (-axisScale[3]) >> (16)) : (int) ((long) (shadowVec[2]) * (-axisScale[3]) >> (16)));
                hullC[2][0] = hullA[2][0] + ((((shadowVec[0]) ^ (-axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (-axisScale[2]) >> (16)) : (int) ((long) (shadowVec[0]) * (-axisScale[2]) >> (16)));
                hullC[2][1] = hullA[2][1] + ((((shadowVec[1]) ^ (-axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (-axisScale[2]) >> (16)) : (int) ((long) (shadowVec[1]) * (-axisScale[2]) >> (16)));
                hullC[2][2] = hullA[2][2] + ((((shadowVec[2]) ^ (-axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (-axisScale[2]) >> (16)) : (int) ((long) (shadowVec[2]) * (-axisScale[2]) >> (16)));
                hullC[3][0] = hullA[2][0] + ((((shadowVec[0]) ^ (axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (axisScale[2]) >> (16)) : (int) ((long) (shadowVec[0]) * (axisScale[2]) >> (16)));
                hullC[3][1] = hullA[2][1] + ((((shadowVec[1]) ^ (axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (axisScale[2]) >> (16)) : (int) ((long) (shadowVec[1]) * (axisScale[2]) >> (16)));
                hullC[3][2] = hullA[2][2] + ((((shadowVec[2]) ^ (axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (axisScale[2]) >> (16)) : (int) ((long) (shadowVec[2]) * (axisScale[2]) >> (16)));
                hullC[4][0] = hullB[4][0];
                hullC[4][1] = hullB[4][1];
                hullC[4][2] = hullB[4][2];
                hullC[5][0] = hullB[2][0];
                hullC[5][1] = hullB[2][1];
                hullC[5][2] = hullB[2][2];
                hullC[6][0] = hullB[3][0];
                hullC[6][1] = hullB[3][1];
                hullC[6][2] = hullB[3][2];
                // A clip left while AnimationData.clipDirty is set would cut these lines. Restore
                // the full screen once and clear the flag so later frames skip the call.
                if (AnimationData.clipDirty) {
                    g.setClip(0, 0, CameraBase.halfScreenWidth * 2, CameraBase.halfScreenHeight * 2);
                    AnimationData.clipDirty = false;
                }
                // Aim guides appear only in states 1 to 3. drawSegment places every segment at
                // height Interpolator.ballRadius.
                if (gameState.phase >= 1 && gameState.phase < 4) {
                    drawSegment(g, GameEngine.ballPos[0], cueOrigin, 0xff00);

                    drawRing(g, cueOrigin[0], cueOrigin[1], Interpolator.ballRadius, Interpolator.ballRadius, 0xff);
                    if (aimPointB[0] != aimPointA[0] || aimPointB[1] != aimPointA[1]) {
                        drawSegment(g, cueOrigin, aimPointA, 0xff00);

                        drawRing(g, aimPointA[0], aimPointA[1], Interpolator.ballRadius, Interpolator.ballRadius, 0xff);

                        drawSegment(g, aimPointA, aimPointB, 0xffffff);

                    } else {
                        drawSegment(g, cueOrigin, aimPointA, 0xffffff);
                    }
                    if (focusIndex > 0) {
                        drawSegment(g, objectBallPos, lineEnd, 0xff0000);

                        if (lineEndTarget[0] != lineEnd[0] || lineEndTarget[1] != lineEnd[1]) {
                            drawRing(g, lineEnd[0], lineEnd[1], Interpolator.ballRadius, Interpolator.ballRadius, 0xffffff);

                            drawSegment(g, lineEnd, lineEndTarget, 0xff0000);
                        }
                    }
                }
                GraphicsUtil.setColor(g, 0x9d90d6);
                VectorMath.drawMesh(g, hullB, edgeTableB);
                GraphicsUtil.setColor(g, 0x3f00);
                VectorMath.drawMesh(g, hullC, edgeTableE);
                GraphicsUtil.setColor(g, 0xe3f4d8);
                VectorMath.drawFaces(g, hullB, edgeTableA);
                GraphicsUtil.setColor(g, 0x2f2f2f);
                VectorMath.drawMesh(g, hullB, edgeTableC);
                GraphicsUtil.setColor(g, 0);
                VectorMath.drawFaces(g, hullC, edgeTableD);
            }
        }
    }

    /**
     * Draws a circle of the given radius at height z around (x, y). The loop projects 17 points so
     * that the last repeats the first and the 16 segments close. The first pass draws nothing
     * because there is no previous point yet.
     */
    private static void drawRing(Graphics g, int x, int y, int z, int radius, int color) {
        GraphicsUtil.setColor(g, color);
        // 16-segment circle of radius around (x, y) at height z, projected to the screen
        int s = 0;
        for (int i = 0; i < 17; i++) {
            int c1 = FixedMath.sin((16 * (i < 0 ? -(-i << 16) : i << 16)));
            int c2 = FixedMath.sin((16 * (i < 0 ? -(-i << 16) : i << 16)) + 0x400000);
            cameraVector[0] = x + ((((c1) ^ (radius)) & 0x8000000) != 0 ? -(int) ((long) -(c1) * (radius) >> (16)) : (int) ((long) (c1) * (radius) >> (16)));
            cameraVector[1] = y + ((((c2) ^ (radius)) & 0x8000000) != 0 ? -(int) ((long) -(c2) * (radius) >> (16)) : (int) ((long) (c2) * (radius) >> (16)));
            cameraVector[2] = z;
            VectorMath.project(projectedPoints[s], cameraVector);
            if (i > 0) {
                g.drawLine(projectedPoints[s][0] < 0 ? -(-projectedPoints[s][0] >> 16) : projectedPoints[s][0] >> 16, projectedPoints[s][1] < 0 ? -(-projectedPoints[s][1] >> 16) : projectedPoints[s][1] >> 16, projectedPoints[1 - s][0] < 0 ? -(-projectedPoints[1 - s][0] >> 16) : projectedPoints[1 - s][0] >> 16, projectedPoints[1 - s][1] < 0 ? -(-projectedPoints[1 - s][1] >> 16) : projectedPoints[1 - s][1] >> 16);
            }
            s = 1 - s;
        }
    }

    /**
     * Both ends are drawn at height Interpolator.ballRadius, whatever from[2] and to[2] hold. A line is drawn
     * only when clipSegment returns 2, using the clipped points it leaves in projectedPoints.
     */
    private static void drawSegment(Graphics g, int[] from, int[] to, int color) {
        GraphicsUtil.setColor(g, color);
        segmentStart[0] = from[0];
        segmentStart[1] = from[1];
        segmentStart[2] = Interpolator.ballRadius;
        segmentEnd[0] = to[0];
        segmentEnd[1] = to[1];
        segmentEnd[2] = Interpolator.ballRadius;
        int clipFlags = VectorMath.clipSegment(projectedPoints, segmentStart, segmentEnd);
        if (clipFlags == 2) {
            g.drawLine(projectedPoints[0][0] < 0 ? -(-projectedPoints[0][0] >> 16) : projectedPoints[0][0] >> 16, projectedPoints[0][1] < 0 ? -(-projectedPoints[0][1] >> 16) : projectedPoints[0][1] >> 16, projectedPoints[1][0] < 0 ? -(-projectedPoints[1][0] >> 16) : projectedPoints[1][0] >> 16, projectedPoints[1][1] < 0 ? -(-projectedPoints[1][1] >> 16) : projectedPoints[1][1] >> 16);
        }
    }

    private static void drawPoint(Graphics g, int x, int y) {
        pointTemp[0] = x;
        pointTemp[1] = y;
        pointTemp[2] = 0;
        VectorMath.project(projectedPoints[0], pointTemp);
        int px = projectedPoints[0][0] < 0 ? -(-projectedPoints[0][0] >> 16) : projectedPoints[0][0] >> 16;
        int py = projectedPoints[0][1] < 0 ? -(-projectedPoints[0][1] >> 16) : projectedPoints[0][1] >> 16;
        GraphicsUtil.setColor(g, 0x9d90d6);
        GraphicsUtil.drawCross(g, px, py);
        GraphicsUtil.setColor(g, 0xe3f4d8);
        g.drawLine(px, py, px, py);
    }

    private static void drawEdges(Graphics g, int[][] edges, int start, int end) {
        int s = 0;
        int stop = end < start ? start : (end > edges.length ? edges.length : end);
        int index = start < 0 ? 0 : (start > stop - 1 ? stop - 1 : start);
        for (int i = index; i < stop; i++) {
            VectorMath.project(projectedPoints[s], edges[i]);
            depths[s] = VectorMath.depthCalc.depthOf(edges[i]);
            if (i > index && depths[s] > VectorMath.depthLimit && depths[1 - s] > VectorMath.depthLimit) {
                GraphicsUtil.setColor(g, 0x9d90d6);
                VectorMath.drawLine(g, (projectedPoints[s][0] < 0 ? -(-projectedPoints[s][0] >> 16) : projectedPoints[s][0] >> 16) - 1, projectedPoints[s][1] < 0 ? -(-projectedPoints[s][1] >> 16) : projectedPoints[s][1] >> 16, (projectedPoints[1 - s][0] < 0 ? -(-projectedPoints[1 - s][0] >> 16) : projectedPoints[1 - s][0] >> 16) - 1, projectedPoints[1 - s][1] < 0 ? -(-projectedPoints[1 - s][1] >> 16) : projectedPoints[1 - s][1] >> 16);
                VectorMath.drawLine(g, (projectedPoints[s][0] < 0 ? -(-projectedPoints[s][0] >> 16) : projectedPoints[s][0] >> 16) + 1, projectedPoints[s][1] < 0 ? -(-projectedPoints[s][1] >> 16) : projectedPoints[s][1] >> 16, (projectedPoints[1 - s][0] < 0 ? -(-projectedPoints[1 - s][0] >> 16) : projectedPoints[1 - s][0] >> 16) + 1, projectedPoints[1 - s][1] < 0 ? -(-projectedPoints[1 - s][1] >> 16) : projectedPoints[1 - s][1] >> 16);
                GraphicsUtil.setColor(g, 0xe3f4d8);
                VectorMath.drawLine(g, projectedPoints[s][0] < 0 ? -(-projectedPoints[s][0] >> 16) : projectedPoints[s][0] >> 16, projectedPoints[s][1] < 0 ? -(-projectedPoints[s][1] >> 16) : projectedPoints[s][1] >> 16, projectedPoints[1 - s][0] < 0 ? -(-projectedPoints[1 - s][0] >> 16) : projectedPoints[1 - s][0] >> 16, projectedPoints[1 - s][1] < 0 ? -(-projectedPoints[1 - s][1] >> 16) : projectedPoints[1 - s][1] >> 16);
            }
            projectedPoints[1 - s][0] = projectedPoints[s][0];
            projectedPoints[1 - s][1] = projectedPoints[s][1];
            depths[1 - s] = depths[s];
            s = 1 - s;
        }
    }

  private static void initCushionPoints() {
    int scale = Interpolator.dRadius;
    int step = (int) (549755813888L / (8 << 16));
    int offsetY = -Interpolator.baulkLine;

    for (int k = 0; k <= 8; k++) {
      int angle = k < 0 ? -(-k << 16) : k << 16;
      int angleA = FixedMath.sin((((angle ^ step) & 0x8000000) != 0 ? -(int)((long)-angle * (long)step >> 16) : (int)((long)angle * (long)step >> 16)) + 4194304);
      int angleB = FixedMath.sin((((angle ^ step) & 0x8000000) != 0 ? -(int)((long)-angle * (long)step >> 16) : (int)((long)angle * (long)step >> 16)) + 4194304 + 4194304);
      cushionPoints[k][0] = ((angleA ^ scale) & 0x8000000) != 0 ? -(int)((long)-angleA * (long)scale >> 16) : (int)((long)angleA * (long)scale >> 16);
      cushionPoints[k][1] = ((angleB ^ scale) & 0x8000000) != 0 ? -(int)((long)-angleB * (long)scale >> 16) : (int)((long)angleB * (long)scale >> 16);
      cushionPoints[k][1] += offsetY;
      cushionPoints[k][2] = 0;
    }
  }

  private void drawTable(Graphics graphics) {
    drawEdges(graphics, tableBounds, 0, tableBounds.length);

    if (GameEngine.showsD()) {
      drawEdges(graphics, cushionPoints, 0, cushionPoints.length);
    }

    drawPoint(graphics, 0, Interpolator.footSpotY);
  }

  private static void sortByDepth(int[] order, int[][] depth) {
    int start = 0;
    int end = GameEngine.ballCount - 1;

    while (start < end) {
      int hi = end;
      int lo = start;
      start = order.length;

      for (int i = lo; i < hi; i++) {
        if (depth[order[i]][2] < depth[order[i + 1]][2]) {
          int tmp = order[i];
          order[i] = order[i + 1];
          order[i + 1] = tmp;

          if (i < start) {
            if ((start = i - 1) < 0) {
              start = 0;
            }
          } else if (i > end) {
            end = i + 1;
          }
        }
      }
    }
  }

  public static void updateBallMatrices(int rotation) {
    for (int ball = 0; ball < GameEngine.ballCount; ball++) {
      if ((GameEngine.activeMask & 1 << ball) != 0) {
        int[] spin;

        if ((spin = GameEngine.spinOffsets[ball])[0] <= -16
            || spin[0] >= 16) {
          int angle =
              -((((spin[0] * 4) ^ rotation) & 0x8000000) != 0
                  ? -(int)((long)-(spin[0] * 4) * (long)rotation >> 16)
                  : (int)((long)(spin[0] * 4) * (long)rotation >> 16));

          // wrap the angle into the range [0, 16777216]
          while (angle < 0) {
            angle += 16777217;
          }

          while (angle > 16777216) {
            angle -= 16777217;
          }

          VectorMath.rotateVector(ballVectors[ball], angle);
        }

        if (spin[1] <= -16
            || spin[1] >= 16) {
          int angle =
              -((((spin[1] * 16) ^ rotation) & 0x8000000) != 0
                  ? -(int)((long)-(spin[1] * 16) * (long)rotation >> 16)
                  : (int)((long)(spin[1] * 16) * (long)rotation >> 16));

          while (angle < 0) {
            angle += 16777217;
          }

          while (angle > 16777216) {
            angle -= 16777217;
          }

          // rotate around the axis perpendicular to the travel direction
          VectorMath.normalize(tempVec, GameEngine.velocities[ball]);
          crossResult[0] = (((tempVec[1] ^ axisVec[2]) & 0x8000000) != 0 ? -(int)((long)-tempVec[1] * (long)axisVec[2] >> 16) : (int)((long)tempVec[1] * (long)axisVec[2] >> 16))
              - (((tempVec[2] ^ axisVec[1]) & 0x8000000) != 0 ? -(int)((long)-tempVec[2] * (long)axisVec[1] >> 16) : (int)((long)tempVec[2] * (long)axisVec[1] >> 16));
          crossResult[1] = (((tempVec[2] ^ axisVec[0]) & 0x8000000) != 0 ? -(int)((long)-tempVec[2] * (long)axisVec[0] >> 16) : (int)((long)tempVec[2] * (long)axisVec[0] >> 16))
              - (((tempVec[0] ^ axisVec[2]) & 0x8000000) != 0 ? -(int)((long)-tempVec[0] * (long)axisVec[2] >> 16) : (int)((long)tempVec[0] * (long)axisVec[2] >> 16));
          crossResult[2] = (((tempVec[0] ^ axisVec[1]) & 0x8000000) != 0 ? -(int)((long)-tempVec[0] * (long)axisVec[1] >> 16) : (int)((long)tempVec[0] * (long)axisVec[1] >> 16))
              - (((tempVec[1] ^ axisVec[0]) & 0x8000000) != 0 ? -(int)((long)-tempVec[1] * (long)axisVec[0] >> 16) : (int)((long)tempVec[1] * (long)axisVec[0] >> 16));
          VectorMath.rotateAround(ballVectors[ball], crossResult, angle);
        }
      }
    }
  }

  private void updateBallFrame(int ball) {
    transformPoint(scratchVec, GameEngine.ballPos[ball], ballVectors[ball]);
    int frame = getFrameIndex(scratchVec);
    int flip = 0;

    // Once noSpinFrames is set, flip stays 0.
    if (!noSpinFrames) {
      flip = computeSpinFrame(scratchVec);
    }

    frameIndexes[ball] = encodeFrame(flip, frame);
    frameFlags[ball] = computeFlipFlags(flip, frame);
  }

  private static void randomizeBallVectors() {
    for (int ball = 0; ball < GameEngine.ballCount; ball++) {
      ballVectors[ball][0] = 65536 * GameEngine.randomInt(0, 10);
      ballVectors[ball][1] = 65536 * GameEngine.randomInt(0, 10);
      ballVectors[ball][2] = 65536 * GameEngine.randomInt(0, 10);
      VectorMath.normalize(ballVectors[ball], ballVectors[ball]);
    }
  }

  // Expresses vec in a view basis built from the direction towards point.
  private void transformPoint(int[] out, int[] point, int[] vec) {
    basisC[0] = point[0] - bodyMatrix[3][0];
    basisC[1] = point[1] - bodyMatrix[3][1];
    basisC[2] = point[2] - bodyMatrix[3][2];
    VectorMath.normalize(basisC, basisC);
    basisB[0] = ((bodyMatrix[1][1] ^ basisC[2]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][1] * (long)basisC[2] >> 16)
        : (int)((long)bodyMatrix[1][1] * (long)basisC[2] >> 16);
    basisB[0] -= ((bodyMatrix[1][2] ^ basisC[1]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][2] * (long)basisC[1] >> 16)
        : (int)((long)bodyMatrix[1][2] * (long)basisC[1] >> 16);
    basisB[1] = ((bodyMatrix[1][2] ^ basisC[0]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][2] * (long)basisC[0] >> 16)
        : (int)((long)bodyMatrix[1][2] * (long)basisC[0] >> 16);
    basisB[1] -= ((bodyMatrix[1][0] ^ basisC[2]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][0] * (long)basisC[2] >> 16)
        : (int)((long)bodyMatrix[1][0] * (long)basisC[2] >> 16);
    basisB[2] = ((bodyMatrix[1][0] ^ basisC[1]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][0] * (long)basisC[1] >> 16)
        : (int)((long)bodyMatrix[1][0] * (long)basisC[1] >> 16);
    basisB[2] -= ((bodyMatrix[1][1] ^ basisC[0]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][1] * (long)basisC[0] >> 16)
        : (int)((long)bodyMatrix[1][1] * (long)basisC[0] >> 16);
    basisA[0] = ((basisC[1] ^ basisB[2]) & 0x8000000) != 0
        ? -(int)((long)-basisC[1] * (long)basisB[2] >> 16)
        : (int)((long)basisC[1] * (long)basisB[2] >> 16);
    basisA[0] -= ((basisC[2] ^ basisB[1]) & 0x8000000) != 0
        ? -(int)((long)-basisC[2] * (long)basisB[1] >> 16)
        : (int)((long)basisC[2] * (long)basisB[1] >> 16);
    basisA[1] = ((basisC[2] ^ basisB[0]) & 0x8000000) != 0
        ? -(int)((long)-basisC[2] * (long)basisB[0] >> 16)
        : (int)((long)basisC[2] * (long)basisB[0] >> 16);
    basisA[1] -= ((basisC[0] ^ basisB[2]) & 0x8000000) != 0
        ? -(int)((long)-basisC[0] * (long)basisB[2] >> 16)
        : (int)((long)basisC[0] * (long)basisB[2] >> 16);
    basisA[2] = ((basisC[0] ^ basisB[1]) & 0x8000000) != 0
        ? -(int)((long)-basisC[0] * (long)basisB[1] >> 16)
        : (int)((long)basisC[0] * (long)basisB[1] >> 16);
    basisA[2] -= ((basisC[1] ^ basisB[0]) & 0x8000000) != 0
        ? -(int)((long)-basisC[1] * (long)basisB[0] >> 16)
        : (int)((long)basisC[1] * (long)basisB[0] >> 16);
    out[0] = ((vec[0] ^ basisB[0]) & 0x8000000) != 0 ? -(int)((long)-vec[0]
             * (long)basisB[0] >> 16) : (int)((long)vec[0] * (long)basisB[0] >> 16);
    out[0] += ((vec[1] ^ basisA[0]) & 0x8000000) != 0 ? -(int)((long)-vec[1]
        * (long)basisA[0] >> 16) : (int)((long)vec[1] * (long)basisA[0] >> 16);
    out[0] += ((vec[2] ^ basisC[0]) & 0x8000000) != 0 ? -(int)((long)-vec[2]
        * (long)basisC[0] >> 16) : (int)((long)vec[2] * (long)basisC[0] >> 16);
    out[1] = ((vec[0] ^ basisB[1]) & 0x8000000) != 0 ? -(int)((long)-vec[0]
        * (long)basisB[1] >> 16) : (int)((long)vec[0] * (long)basisB[1] >> 16);
    out[1] += ((vec[1] ^ basisA[1]) & 0x8000000) != 0 ? -(int)((long)-vec[1]
        * (long)basisA[1] >> 16) : (int)((long)vec[1] * (long)basisA[1] >> 16);
    out[1] += ((vec[2] ^ basisC[1]) & 0x8000000) != 0 ? -(int)((long)-vec[2]
        * (long)basisC[1] >> 16) : (int)((long)vec[2] * (long)basisC[1] >> 16);
    out[2] = ((vec[0] ^ basisB[2]) & 0x8000000) != 0 ? -(int)((long)-vec[0]
        * (long)basisB[2] >> 16) : (int)((long)vec[0] * (long)basisB[2] >> 16);
    out[2] += ((vec[1] ^ basisA[2]) & 0x8000000) != 0 ? -(int)((long)-vec[1]
        * (long)basisA[2] >> 16) : (int)((long)vec[1] * (long)basisA[2] >> 16);
    out[2] += ((vec[2] ^ basisC[2]) & 0x8000000) != 0 ? -(int)((long)-vec[2]
        * (long)basisC[2] >> 16) : (int)((long)vec[2] * (long)basisC[2] >> 16);
  }

  private static int getFrameIndex(int[] dir) {
    VectorMath.multiplyTransposed(projScratch, dir);
    int sumD = ((((projScratch[0] ^ dirVecA[0]) & 0x8000000) != 0)
                   ? -(int)((long)-projScratch[0] * (long)dirVecA[0] >> 16)
                   : (int)((long)projScratch[0] * (long)dirVecA[0] >> 16))
        + ((((projScratch[1] ^ dirVecA[1]) & 0x8000000) != 0)
            ? -(int)((long)-projScratch[1] * (long)dirVecA[1] >> 16)
            : (int)((long)projScratch[1] * (long)dirVecA[1] >> 16));
    int magD = sumD < 0 ? -sumD : sumD;
    int sumE = ((((projScratch[0] ^ dirVecB[0]) & 0x8000000) != 0)
                   ? -(int)((long)-projScratch[0] * (long)dirVecB[0] >> 16)
                   : (int)((long)projScratch[0] * (long)dirVecB[0] >> 16))
        + ((((projScratch[1] ^ dirVecB[1]) & 0x8000000) != 0)
            ? -(int)((long)-projScratch[1] * (long)dirVecB[1] >> 16)
            : (int)((long)projScratch[1] * (long)dirVecB[1] >> 16));
    int magE = sumE < 0 ? -sumE : sumE;
    int index;

    // 46341 is about sqrt(0.5) in 16.16 fixed point
    if (magE > 46341) {
      index = (65536 - magD) * 4;
      index = (index < 0 ? -(-index >> 16) : index >> 16);
      return index < 0 ? 0 : index > 3 ? 3 : index;
    } else {
      index = magD * 4;
      index = 4 + (index < 0 ? -(-index >> 16) : index >> 16);
      return index < 4 ? 4 : index > 7 ? 7 : index;
    }
  }

  private static int computeSpinFrame(int[] dir) {
    projScratch[0] = dir[2];
    projScratch[1] = dir[0];
    VectorMath.multiplyTransposed(projScratch, projScratch);
    int sumD = ((((projScratch[0] ^ dirVecA[0]) & 0x8000000) != 0)
                   ? -(int)((long)-projScratch[0] * (long)dirVecA[0] >> 16)
                   : (int)((long)projScratch[0] * (long)dirVecA[0] >> 16))
        + ((((projScratch[1] ^ dirVecA[1]) & 0x8000000) != 0)
            ? -(int)((long)-projScratch[1] * (long)dirVecA[1] >> 16)
            : (int)((long)projScratch[1] * (long)dirVecA[1] >> 16));
    int magD = sumD < 0 ? -sumD : sumD;
    int sumE = ((((projScratch[0] ^ dirVecB[0]) & 0x8000000) != 0)
                   ? -(int)((long)-projScratch[0] * (long)dirVecB[0] >> 16)
                   : (int)((long)projScratch[0] * (long)dirVecB[0] >> 16))
        + ((((projScratch[1] ^ dirVecB[1]) & 0x8000000) != 0)
            ? -(int)((long)-projScratch[1] * (long)dirVecB[1] >> 16)
            : (int)((long)projScratch[1] * (long)dirVecB[1] >> 16));
    int magE = sumE < 0 ? -sumE : sumE;
    int index;

    if (magE > 46341) {
      index = magD * 3;
      index = 4 + (index < 0 ? -(-index >> 16) : index >> 16);
      return index < 4 ? 4 : index > 6 ? 6 : index;
    } else {
      index = (65536 - magD) * 4;
      index = (index < 0 ? -(-index >> 16) : index >> 16);
      return index < 0 ? 0 : index > 3 ? 3 : index;
    }
  }

  // Folds the two view indexes into one frame of a 4x4 sprite sheet.
  private static int encodeFrame(int flip, int frame) {
    // With eightFrameStripes the raw 0..7 frame is used, flip is ignored and no flags are applied.
    if (eightFrameStripes) {
      return frame;
    } else {
      if (frame >= 4)
        frame -= 4;

      if (flip >= 4)
        flip = 8 - flip - 1;

      return frame * 4 + flip;
    }
  }

  // Transform flags matching the folding done in encodeFrame.
  private static int computeFlipFlags(int flip, int frame) {
    if (eightFrameStripes) {
      return 0;
    } else {
      return frame >= 4 && flip >= 4 ? 6
                 : frame >= 4
                     ? 5 : flip >= 4 ? 3 : 0;
    }
  }

  /**
   * Projects the visible balls, orders them by depth and draws first the shadowSprite or
   * topShadow pass, then the balls.
   */
  private void drawBalls(Graphics graphics) {
    if (needsLayout) {
      visibleMask = 0;
    }

    int visibleCount = 0;

    for (int ball = 0; ball < GameEngine.ballCount; ball++) {
      if (needsLayout) {
        drawOrder[ball] = ball;
      }

      if ((GameEngine.activeBalls & 1 << ball) != 0) {
        if (needsLayout || (GameEngine.activeMask & 1 << ball) != 0) {
          screenPoints[ball][2] = 16777216;
          visibleMask &= ~(1 << ball);
          VectorMath.project(screenPoints[ball], GameEngine.ballPos[ball]);
          visibleMask |= 1 << ball;
          visibleCount++;

          if (viewIndex == 0) {
            screenPoints[ball][2] = baseY;
          } else if (GameEngine.ballPos[ball][2] < 0) {
            int dx = GameEngine.ballPos[ball][0] - viewMatrices[viewIndex][3][0] < 0
                ? -(GameEngine.ballPos[ball][0] - viewMatrices[viewIndex][3][0])
                : GameEngine.ballPos[ball][0] - viewMatrices[viewIndex][3][0];
            int dy = GameEngine.ballPos[ball][1] - viewMatrices[viewIndex][3][1] < 0
                ? -(GameEngine.ballPos[ball][1] - viewMatrices[viewIndex][3][1])
                : GameEngine.ballPos[ball][1] - viewMatrices[viewIndex][3][1];

            if ((dx > dy ? dx : dy) > 2359296) {
              visibleMask &= ~(1 << ball);
              visibleCount--;
            }
          }
        }
      } else {
        screenPoints[ball][2] = 16777216;
        visibleMask &= ~(1 << ball);
      }
    }

    if (viewIndex == 0) {
      cameraVector[0] = Interpolator.cornerPoints[0][0];
      cameraVector[1] = Interpolator.cornerPoints[0][1];
      cameraVector[2] = Interpolator.ballRadius;
      VectorMath.project(projectedPoints[0], cameraVector);
      cameraVector[0] = Interpolator.cornerPoints[1][0];
      cameraVector[1] = Interpolator.cornerPoints[1][1];
      cameraVector[2] = Interpolator.ballRadius;
      VectorMath.project(projectedPoints[1], cameraVector);
      bounds[0] = (projectedPoints[0][0] < 0 ? -(-projectedPoints[0][0] >> 16)
                                          : projectedPoints[0][0] >> 16)
          - 2;
      bounds[1] = (projectedPoints[1][1] < 0 ? -(-projectedPoints[1][1] >> 16)
                                          : projectedPoints[1][1] >> 16)
          - 2;
      bounds[2] = (projectedPoints[1][0] - projectedPoints[0][0] < 0
                       ? -(-(projectedPoints[1][0] - projectedPoints[0][0]) >> 16)
                       : projectedPoints[1][0] - projectedPoints[0][0] >> 16)
          + 4;
      bounds[3] = (projectedPoints[0][1] - projectedPoints[1][1] < 0
                       ? -(-(projectedPoints[0][1] - projectedPoints[1][1]) >> 16)
                       : projectedPoints[0][1] - projectedPoints[1][1] >> 16)
          + 4;
    } else if (needsLayout || visibleCount > 0) {
      sortByDepth(drawOrder, screenPoints);
      needsLayout = false;
    }

    if (shadowSprite != null) {
      for (int ball = 0; ball < GameEngine.ballCount; ball++) {
        int slot = viewIndex == 0 ? ball : drawOrder[ball];
        if ((visibleMask & 1 << slot) != 0) {
          int screenX = screenPoints[slot][0] < 0
              ? -(-screenPoints[slot][0] >> 16)
              : screenPoints[slot][0] >> 16;
          int screenY = screenPoints[slot][1] < 0
              ? -(-screenPoints[slot][1] >> 16)
              : screenPoints[slot][1] >> 16;

          if (viewIndex != 0) {
            if (GameEngine.ballPos[slot][2] == Interpolator.ballRadius) {
              int scaledZ = screenPoints[slot][2] * shadowSprite.frameCount;
              int zIdx = scaledZ < 0 ? -(-scaledZ >> 16)
                                      : scaledZ >> 16;
              int frameIdx =
                  zIdx < 0 ? 0 : zIdx > shadowSprite.frameCount - 1 ? shadowSprite.frameCount - 1 : zIdx;
              int index = shadowSprite.frameCount - 1 - frameIdx;
              int drawX = screenX - (shadowSprite.widthOf(index) >> 1);
              int drawY = screenY
                  + (ballSprites[0].height(index) - shadowSprite.height(index) >> 1);
              shadowSprite.paint(graphics, index, drawX, drawY);
            }
          } else {
            int drawX = screenX
                + ((GameEngine.ballPos[slot][0] < 0 ? -(-GameEngine.ballPos[slot][0] >> 16) : GameEngine.ballPos[slot][0] >> 16)
                        / 12
                    - (topShadow.widthOf(0) >> 1));
            int drawY = screenY
                + (-(GameEngine.ballPos[slot][1] < 0 ? -(-GameEngine.ballPos[slot][1] >> 16) : GameEngine.ballPos[slot][1] >> 16)
                        / 18
                    - (topShadow.height(0) >> 1));
            topShadow.paint(graphics, 0, drawX, drawY, bounds);
          }
        }
      }
    }

    for (int ball = 0; ball < GameEngine.ballCount; ball++) {
      int slot = viewIndex == 0 ? ball : drawOrder[ball];
      if ((visibleMask & 1 << slot) != 0) {
        int spriteIndex = GameEngine.spriteIndex(slot, replayIndex);
        int screenX = screenPoints[slot][0] < 0 ? -(-screenPoints[slot][0] >> 16) : screenPoints[slot][0] >> 16;
        int screenY = screenPoints[slot][1] < 0 ? -(-screenPoints[slot][1] >> 16) : screenPoints[slot][1] >> 16;
        // Same depth-to-frame mapping as the shadowSprite pass above.
        int scaled = screenPoints[slot][2] * ballSprites[spriteIndex].frameCount;
        int zIdx = (scaled < 0 ? -(-scaled >> 16) : scaled >> 16);
        int frameIdx =
            zIdx < 0 ? 0 : zIdx > ballSprites[spriteIndex].frameCount - 1 ? ballSprites[spriteIndex].frameCount - 1 : zIdx;
        int index = ballSprites[spriteIndex].frameCount - 1 - frameIdx;

        try {
          short spriteWidth = ballSprites[spriteIndex].widthOf(index);
          short spriteHeight = ballSprites[spriteIndex].height(index);
          ballSprites[spriteIndex].paint(
              graphics, index, screenX - (spriteWidth >> 1), screenY - (spriteHeight >> 1));
          if (GameEngine.isStriped(slot)) {
            if ((GameEngine.activeMask & 1 << slot) != 0) {
              updateBallFrame(slot);
            }

            int rawShadow = frameIndexes[slot];
            // stripeSprites is indexed by the ball's size frame, so it needs an entry for every
            // frame index a ball sprite can have.
            int shadowIdx = rawShadow < 0
                ? 0
                : rawShadow > stripeSprites[index].frameCount - 1 ? stripeSprites[index].frameCount - 1 : rawShadow;
            stripeSprites[index].paint(graphics,
                shadowIdx,
                screenX - (stripeSprites[index].widthOf(shadowIdx) >> 1),
                screenY - (stripeSprites[index].height(shadowIdx) >> 1),
                frameFlags[slot]);
          }
        }
        catch (Exception ignored) {
        }
      }
    }
  }

   private void paintScene(Graphics g) {
      drawPlayfield(g);
      if (blinkOn) {
         replaySprite.paint(g, 0, scale(4), scale(4));
      }
   }

   private void drawPlayfield(Graphics g) {
      setCamera(viewIndex);
      if (!dialogShown) {
         updateSelection();
      }
      if (AnimationData.clipDirty) {
         g.setClip(0, 0, screenWidth * 2, screenHeight * 2);
         AnimationData.clipDirty = false;
      }
      int textureFlags;
      if (viewIndex != 0) {
         // Cameras flagged in cameraFlip see a mirrored background and panel.
         textureFlags = cameraFlip[viewIndex] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
         if (topImage != null) {
            g.drawRegion(topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), textureFlags, 0, 0, Graphics.LEFT | Graphics.TOP);
         } else {
            GraphicsUtil.setColor(g, 0);
            g.fillRect(0, 0, screenWidth, screenHeight - panelHeight);
         }

         if (backgroundImage != null) {
            try {            
               g.drawRegion(backgroundImage, 0, 0, screenWidth, panelHeight,
                     textureFlags, 0, topImageHeight, Graphics.LEFT | Graphics.TOP);
            } catch (Exception ex) {}
         }
      } else if (backgroundImage != null) {
         // In the overview the panel scrolls with scrollRange. If it ends above the bottom of the
         // screen, the gap is filled with black.
         int bgY = -scrollRange + cameraOffset + cameraMargin;
         g.drawImage(backgroundImage, 0, bgY, Graphics.LEFT | Graphics.TOP);
         if (bgY + panelHeight < screenHeight) {
            GraphicsUtil.setColor(g, 0);
            g.fillRect(0, bgY + panelHeight, screenWidth, screenHeight);
         }
      }
      drawTable(g);
      if (GameEngine.mode == 4 && GameEngine.pocketRadius > 0 && (gameState.phase == 5 || gameState.phase == 12)) {
         int distSq = (int)((long)(GameEngine.ballPos[0][0] - GameEngine.pockets[0][0]) * (GameEngine.ballPos[0][0] - GameEngine.pockets[0][0]) >> 16)
                       + (int)((long)(GameEngine.ballPos[0][1] - GameEngine.pockets[0][1]) * (GameEngine.ballPos[0][1] - GameEngine.pockets[0][1]) >> 16);
         int ringColor = FixedMath.sqrt(distSq) < GameEngine.pocketRadius ? 65280 : 16711680;
         drawRing(g, GameEngine.ballPos[0][0], GameEngine.ballPos[0][1], Interpolator.ballRadius, GameEngine.pocketRadius, ringColor);
      }
      drawBalls(g);
      drawScene(g);
      drawHud(g);
   }

   private static void drawCenteredText(Graphics g, BitmapFont font, String text, int y) {
      short w = font.width(text);
      font.drawText(g, text, screenWidth - w >> 1, y, textAnchor);
   }

   private static void setSoftKeys(int phase) {
      String leftText = null;
      String rightText = null;
      switch(phase) {
      case -1:
         rightText = "CLOSE";
         rightSoftAction = 1;
         break;
      case 1:
      case 2:
      case 3:
         leftText = "VIEW";
         leftSoftAction = 5;
         if (gameState.phase <= 1 && !GameEngine.menuVisible) {
            rightText = "MENU";
            rightSoftAction = 4;
         } else {
            rightText = "BACK";
            rightSoftAction = 2;
         }
         break;
      case 4:
         rightText = "MENU";
         rightSoftAction = 4;         
         break;
      case 5:
            leftText = "OK";
            leftSoftAction = 0;
            if (MainScreen.gameMode != 4) {
               rightText = "REPLAY";
               rightSoftAction = 3;
            }
         break;
      case 6:
         // SKIP is withheld in modes 3 and 4 until a shot has been taken or a demo has played.
         if (GameEngine.mode != 3 && GameEngine.mode != 4 || GameEngine.shotCount != 0 || GameEngine.replayStep != 0) {
            leftText = "SKIP";
            leftSoftAction = 6;
         }
         rightText = "MENU";
         rightSoftAction = 4;
         break;
      case 8:
         leftText = "SHOOT";
         leftSoftAction = 0;
         rightText = "MENU";
         rightSoftAction = 4;
         break;
      case 9:
      case 10:
         leftText = "VIEW";
         leftSoftAction = 5;
         rightText = "MENU";
         rightSoftAction = 4;
         break;
      case 12:
         leftText = "OK";
         leftSoftAction = 0;
         rightText = "REPLAY";
         rightSoftAction = 3;
         break;
      case 13:
      case 14:
         leftText = "SELECT";
         leftSoftAction = 0;
         rightText = "BACK";
         rightSoftAction = 2;
         break;
      case 15:
         leftText = "SKIP";
         leftSoftAction = 6;
      }
      if (leftText != null && !leftText.equals(leftLabel)) {
         leftLabelChanged = true;
      }
      if (rightText != null && !rightText.equals(rightLabel)) {
         rightLabelChanged = true;
      }
      leftLabel = leftText;
      rightLabel = rightText;
   }

   private static void drawSoftKeyLabels(Graphics g) {
      int labelY = screenHeight - BaseScreen.buttonSprite.height(0);
      MainScreen.barImage.paint(g, 0, 0, MainScreen.barY);
      if (dialogShown) {
         fadeAlpha = 0;
         BaseScreen.drawSoftKey(g, 1, rightLabel, labelY, 0, rightSoftAction);
      } else {
         fadeAlpha = 65536 - fadeOffset;
         if (gameState.timer > 196608) {
            fadeAlpha = gameState.timer - 196608 < 0?
                  0:gameState.timer - 196608 > 65536?65536:gameState.timer - 196608;
            if (fadeAlpha == 65536) {
               leftLabelChanged = false;
               rightLabelChanged = false;
            }
         }
         if (leftLabel != null) {
            BaseScreen.drawSoftKey(g, 0, leftLabel, labelY,
                  leftLabelChanged?fadeAlpha:65536,
                  leftSoftAction);
         }
         if (rightLabel == null) {
            return;
         }
         BaseScreen.drawSoftKey(g, 1, rightLabel, labelY,
               rightLabelChanged?fadeAlpha:65536,
               rightSoftAction);
      }
   }

   public final void paint(Graphics g) {
      if (gameState.phase == 6 && !GameEngine.animating) {
         paintScene(g);
      } else {
         drawPlayfield(g);
      }
      if (dialogShown) {
         MainScreen.paintMenuItems(g, overlayScreen);
         overlayScreen.paint(g);
      }
   }

   private static int divideRounded(int value, int divisor) {
      int product = value * divisor;
      product = product < 32768 ? product - 32768 : product + 32768;
      product = product < 0 ? -(-product & -65536) : product & -65536;
      return product / divisor;
   }

   public final void keyPressed(int key) {
      try {
         // Presses are ignored entirely while Application.paused is set, before super.keyPressed has
         // recorded them.
         if (Application.paused) {
            return;
         }
         super.keyPressed(key);
         if (dialogShown && !dialogLocked) {
            if (key == -7) {
               dialogShown = false;
               setSoftKeys(gameState.phase);
               return;
            }
            overlayScreen.onPointer(keyState, -1);
            keyState = 0;
            return;
         }
         switch(gameState.phase) {
         case 6:
            if (key == -6) {
               advanceReplay();
            }
            if (key == -7) {
               openGameMenu();
            }
            break;
         case 4:
            if (key == -7) {
               openGameMenu();
               return;
            }
            break;
         case 1:
            // hidden key sequence: left and right each pressed more than three times
            if ((keyState & 2) != 0) {
               leftPressCount++;
            }
            if ((keyState & 4) != 0) {
               rightPressCount++;
            }
            if ((keyState & 9) != 0) {
               leftPressCount = 0;
               rightPressCount = 0;
            }
            if (leftPressCount > 3 && rightPressCount > 3) {
               clearPending();
               MainScreen.tutorialSeen = true;
               gameState.timer = 0;
               rightPressCount = 0;
               leftPressCount = 0;
            }
         case 2:
         case 3:
            if (key == -6) {
               changeState(8);
               return;
            }
            if (key == -7) {
               if (gameState.phase == 1) {
                  if (GameEngine.menuVisible) {
                     changeState(10);
                  } else {
                     openGameMenu();
                  }
               } else if (gameState.phase > 1 && gameState.phase < 4) {
                  changeState(gameState.phase - 1);
               }
               return;
            }
            break;
         case 5:
            if (key == -6) {
               keyState |= 16;
            }
            if (MainScreen.gameMode != 4) {
               if (key == -7) {
                  openReplayMenu();
               }
            }
            break;
         case 12:
            if (key == -6) {
               keyState |= 16;
               return;
            }
            if (key == -7) {
               openReplayMenu();
            }
            break;
         case 8:
            if (aimLocked) {
               if (key == -6
                     || (keyState & 16) != 0) {
                  openReplayMenu(); 
               }                  
            } else {
               if (key == -6
                     || (keyState & 16) != 0) {
                  changeState(gameState.nextPhase);
                  return;
               }
            }
            if (key == -7) {
               openGameMenu();
               return;
            }
            break;
         case 13:
            if ((keyState & 2) != 0) {
               GameEngine.selection = findNearestPoint(GameEngine.selection, horizontalDir, false);
            } else if ((keyState & 4) != 0) {
               GameEngine.selection = findNearestPoint(GameEngine.selection, horizontalDir, true);
            } else if ((keyState & 1) != 0) {
               GameEngine.selection = findNearestPoint(GameEngine.selection, verticalDir, false);
            } else if ((keyState & 8) != 0) {
               GameEngine.selection = findNearestPoint(GameEngine.selection, verticalDir, true);
            } else if ((keyState & 16) != 0) {
               changeState(14);
            } else if (key == -7) {
               changeState(3);
            }
            break;
         case 14:
            if ((keyState & 2) != 0
                  && GameEngine.gridIndex % 2 != 0) {
               GameEngine.gridIndex = GameEngine.gridIndex - 1 < 0?
                     0:GameEngine.gridIndex - 1 > 4?
                        4:GameEngine.gridIndex - 1;
            }
            if ((keyState & 4) != 0
                  && GameEngine.gridIndex % 2 == 0) {
               GameEngine.gridIndex = GameEngine.gridIndex + 1 < 1?
                     1:GameEngine.gridIndex + 1 > 5?
                        5:GameEngine.gridIndex + 1;
            }
            if ((keyState & 1) != 0
                  && GameEngine.gridIndex > 1) {
               GameEngine.gridIndex = GameEngine.gridIndex - 2 < 0?
                     0:GameEngine.gridIndex - 2 > 3?
                        3:GameEngine.gridIndex - 2;
            }
            if ((keyState & 8) != 0
                  && GameEngine.gridIndex < 4) {
               GameEngine.gridIndex = GameEngine.gridIndex + 2 < 2?
                     2:GameEngine.gridIndex + 2 > 5?
                        5:GameEngine.gridIndex + 2;
            }
            if ((keyState & 16) != 0) {
               GameEngine.menuVisible = false;
               replayData = gameState.snapshot();
               changeState(4);
            } else if (key == -7) {
               changeState(13);
            }
            break;
         case 17:
            if ((keyState & 1) != 0) {
               // playerCount stays within 2..8, with up increasing it.
               GameEngine.playerCount = GameEngine.playerCount + 1 < 2?
                     2:GameEngine.playerCount + 1 > 8?
                        8:GameEngine.playerCount + 1;
            }
            if ((keyState & 8) != 0) {
               GameEngine.playerCount = GameEngine.playerCount - 1 < 2?
                     2:GameEngine.playerCount - 1 > 8?
                        8:GameEngine.playerCount - 1;
            }
            break;
         case 9:
            if ((keyState & 2) != 0) {
               placedBall = findNearestPoint(placedBall, horizontalDir, false);
            } else if ((keyState & 4) != 0) {
               placedBall = findNearestPoint(placedBall, horizontalDir, true);
            } else if ((keyState & 1) != 0) {
               placedBall = findNearestPoint(placedBall, verticalDir, false);
            } else if ((keyState & 8) != 0) {
               placedBall = findNearestPoint(placedBall, verticalDir, true);
            }
            break;
         case 10:
            if (key == -6) {
               changeState(8);
               return;
            } else if (key == -7) {
               openGameMenu();
               return;
            }
            break;
         case 15:
            if ((keyState & 16) != 0) {
               resetCommentary();
               changeState(afterCommentaryPhase);
            }
            break;
         }
         // In camera mode 1, left and right cycle cameras 1..14 with wraparound. Up returns to the
         // overview (0) and remembers the camera. Down restores the remembered camera, or in mode
         // 1 jumps to pickAimView, where 0 means no change.
         if (gameState.phase == 8 && animate == 0) {
            if ((keyState & 2) != 0 && cameraMode == 1) {
               viewIndex += 1;
               while (viewIndex < 1) {
                  viewIndex += 14;
               }
               while (viewIndex > 14) {
                  viewIndex -= 14;
               }
            }
            if ((keyState & 4) != 0 && cameraMode == 1) {
               viewIndex -= 1;
               while (viewIndex < 1) {
                  viewIndex += 14;
               }
               while (viewIndex > 14) {
                  viewIndex -= 14;
               }
            }
            if ((keyState & 1) != 0 && cameraMode == 1) {
               cameraMode = 0;
               savedView = viewIndex;
               viewIndex = 0;
               if (MainScreen.tutorialSeen) {
                  gameState.timer = 0;
                  clearPending();
               }
            }
            if ((keyState & 8) != 0) {
               int aimView;
               if (cameraMode == 0) {
                  cameraMode++;
                  viewIndex = savedView;
                  if (MainScreen.tutorialSeen) {
                     gameState.timer = 0;
                     clearPending();
                  }
               } else if (cameraMode == 1
                     && (aimView = pickAimView(1, 14)) != 0) {
                  viewIndex = aimView;
               }
            }
         }
         if (animate == 0) {
            if (gameState.phase == 1) {
               // aimSpeed is kept within 0..2.
               if ((keyState & 8) != 0 && aimSpeed > 0) {
                  aimSpeed--;
               }
               if ((keyState & 1) != 0 && aimSpeed < 2) {
                  aimSpeed++;
               }
            }
            if (gameState.phase == 2) {
               if ((keyState & 8) != 0) {
                  spinY -= 11946;
               }
               if ((keyState & 1) != 0) {
                  spinY += 11946;
               }
               if ((keyState & 2) != 0) {
                  spinX -= 11946;
               }
               if ((keyState & 4) != 0) {
                  spinX += 11946;
               }
            }
            if (gameState.phase == 3) {
               if ((keyState & 8) != 0) {
                  powerLevel -= 512;
               }
               if ((keyState & 1) != 0) {
                  powerLevel += 512;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void keyReleased(int key) {
      try {
         super.keyReleased(key);
         // The left soft key stood in for fire in phases 5 and 12: its release clears that bit too.
         if (key == -6) {
            keyState &= ~16;
         }
         if (animate == 0) {
            if (gameState.phase == 2) {
               if (((keyState ^ lastKeyState) & lastKeyState & 8) != 0) {
                  spinY = divideRounded(spinY, 3);
                  aimReady = false;
               }
               if (((keyState ^ lastKeyState) & lastKeyState & 1) != 0) {
                  spinY = divideRounded(spinY, 3);
                  aimReady = false;
               }
               if (((keyState ^ lastKeyState) & lastKeyState & 2) != 0) {
                  spinX = divideRounded(spinX, 3);
                  aimReady = false;
               }
               if (((keyState ^ lastKeyState) & lastKeyState & 4) != 0) {
                  spinX = divideRounded(spinX, 3);
                  aimReady = false;
               }
            }

            if (gameState.phase == 3) {
               if ((((keyState ^ lastKeyState) & lastKeyState & 9) != 0)) {
                  powerLevel = divideRounded(powerLevel, 28);
                  aimReady = false;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void setupMessages(GameSetup info, AnimationData portraitAnim, AnimationData tailAnim,
         int leftFrame, int tipY, int rightFrame, int puzzleErrorY) {
      portraitSprite = portraitAnim;
      levelInfo = info;
      leftMessageVisible = false;
      rightMessageVisible = false;
      rightPortraitFrame = rightFrame;
      leftPortraitFrame = leftFrame;
      bubbleTail = tailAnim;
   }

   /**
    * The text is upper-cased before layout. The second argument is stored in leftPortraitFrame,
    * which drawMessages passes to portraitSprite.paint as the frame.
    */
   public static void showLeftMessage(String labelText, int portraitFrame, int padding) {
      leftBubble.clear();
      leftBubble.appendText(font, labelText.toUpperCase());
      leftBubble.exit();
      leftMessageVisible = true;
      leftPortraitFrame = portraitFrame;
   }

   public static void showRightMessage(String labelText, int portraitFrame, int padding) {
      rightBubble.clear();
      rightBubble.appendText(font, labelText.toUpperCase());
      rightBubble.exit();
      rightMessageVisible = true;
      rightPortraitFrame = portraitFrame;
   }

   public static void drawMessages(Graphics graphics) {
      int middleY = screenHeight >> 1;
      int leftPortraitX = scale(4);
      int rightPortraitX = screenWidth - portraitSprite.widthOf(0) - 3 - scale(4);
      int lowerBubbleX = scale(4);
      int upperBubbleX = screenWidth - leftBubble.bounds.width - scale(4);
      int upperPortraitY = middleY - (portraitSprite.height(0) * 3 / 2);
      int lowerPortraitY = middleY + screenHeight / 6;
      if (leftMessageVisible) {
         portraitSprite.paint(graphics, leftPortraitFrame, leftPortraitX,
               upperPortraitY, null);
         leftBubble.bounds.x = (short) upperBubbleX;
         leftBubble.bounds.y = 
               (short) (upperPortraitY + portraitSprite.height(0) * 2 / 3 -
                     leftBubble.contentBounds.height);
         leftBubble.bounds.y = (leftBubble.bounds.y > 0?
               leftBubble.bounds.y:0);
         drawBubble(graphics, leftBubble, 5596375, false);
      }
      if (rightMessageVisible) {
         portraitSprite.paint(graphics, rightPortraitFrame, rightPortraitX,
               lowerPortraitY, null);
         rightBubble.bounds.x = (short) lowerBubbleX;
         rightBubble.bounds.y = 
               (short) (lowerPortraitY + portraitSprite.height(0) * 2 / 3 -
                     rightBubble.contentBounds.height);
         rightBubble.bounds.y = (short) (rightBubble.bounds.y > middleY?
               rightBubble.bounds.y:middleY);
         drawBubble(graphics, rightBubble, 14121034, true);
         int triangleSize = scale(8);
         if (levelInfo != null && levelInfo.optionCount > 1) {
            int upArrowCenterX = rightBubble.bounds.x + rightBubble.contentBounds.x + rightBubble.bounds.width / 2;
            int upArrowY = rightBubble.bounds.y + rightBubble.contentBounds.y - triangleSize;
           drawTriangle(graphics, upArrowCenterX - triangleSize / 2, upArrowY, upArrowCenterX + triangleSize / 2,
                  upArrowY,  upArrowCenterX, upArrowY - triangleSize,
                  blinkOn ? 16776960 :
                        12566272);
            int downArrowCenterX = rightBubble.bounds.x + rightBubble.contentBounds.x + rightBubble.bounds.width / 2;
            int downArrowY = rightBubble.bounds.y + rightBubble.contentBounds.y + rightBubble.contentBounds.height + triangleSize;
           drawTriangle(graphics, downArrowCenterX - triangleSize / 2, downArrowY, downArrowCenterX + triangleSize / 2,
                  downArrowY, downArrowCenterX, downArrowY + triangleSize,
                  blinkOn ? 16776960 :
                        12566272);
         }
      }
   }

   public static void drawLeftMessage(Graphics g) {
      int middleY = screenHeight >> 1;
      int leftPortraitX = scale(4);
      int upperBubbleX = screenWidth - leftBubble.bounds.width - scale(4);
      int upperPortraitY = middleY - (portraitSprite.height(0) * 3 / 2);
      portraitSprite.paint(g, 0, leftPortraitX, upperPortraitY, null);
      leftBubble.bounds.x = (short) upperBubbleX;
      leftBubble.bounds.y = (short) upperPortraitY;
      drawBubble(g, leftBubble, 5596375, false);
   }

   private static void drawBubble(Graphics g, FlowPanel bubble, int fillColor, boolean right ) {
      if (AnimationData.clipDirty) {
         g.setClip(0, 0, screenWidth * 2, screenHeight * 2);
         AnimationData.clipDirty = false;
      }
      g.setColor(fillColor);
      g.fillRoundRect(bubble.bounds.x + bubble.contentBounds.x - 2, 
            bubble.bounds.y + bubble.contentBounds.y - 2,
            bubble.contentBounds.width + 2, bubble.contentBounds.height + 6, 16, 16);
      g.setColor(0);
      g.drawRoundRect(bubble.bounds.x + bubble.contentBounds.x - 2, 
            bubble.bounds.y + bubble.contentBounds.y - 2,
            bubble.contentBounds.width + 2, bubble.contentBounds.height + 6, 16, 16);
      int tailRightX = bubble.bounds.x + bubble.contentBounds.x + bubble.contentBounds.width;
      short tailLeftX = bubble.bounds.x ;
      int tailBottomY = bubble.bounds.y + bubble.contentBounds.y + bubble.contentBounds.height + 5;
      if (bubbleTail != null) {
         if (right) {
            bubbleTail.paint(g, 0, 
                  tailRightX - (bubbleTail.widthOf(0) >> 1),
                  tailBottomY - bubbleTail.height(0));
         } else {
            bubbleTail.paint(g, 1, 
                  tailLeftX - (bubbleTail.widthOf(1) >> 1),
                  tailBottomY - bubbleTail.height(1));
         }
      }
      bubble.paint(g);
   }

	private static String getCommentary(int category, int index) {
		// Commentary line for a category (0-14) and a situation index (0-6);
		// empty when there is none
		switch (category) {
			case 0: return index == 0 ? "GOOD RUN THERE JULIAN, KEEP IT UP" : 
			             index == 1 ? "YOU'LL MISS SOON. I CAN FEEL IT" :
			             index == 2 ? "GOD DAMN IT JULIAN, YOU HAD IT!" :
			             index == 3 ? "HA HA! CHOKED RIGHT AT THE END" :
			             index == 4 ? "CONCENTRATE NOW JULIAN, DON'T MESS UP!" :
			             index == 5 ? "I BET YOU'RE THE CHOKING TYPE VINNY!" : "";
			case 1: return index == 0 ? "WOW, I CAN'T MISS" :
			             index == 1 ? "HEY, GIVE ME A CHANCE!" :
			             index == 2 ? "OOH! THOUGHT I BEAT YOU THERE" :
			             index == 3 ? "AH, UNLUCKY VINNY" :
			             index == 4 ? "CAREFULLY DOES IT" :
			             index == 5 ? "BEST OF LUCK!" : "";
			case 2: return index == 0 ? "IT'S LIKE A BAD DREAM ISN'T IT? IT JUST KEEPS GETTING WORSE AND WORSE!" :
			             index == 1 ? "I HOPE THAT'S THE LAST BALL YOU'LL POT TODAY" :
			             index == 2 ? "AGGGGHH! I DON'T BELIEVE IT!" :
			             index == 3 ? "CHOKER!" :
			             index == 4 ? "GAMEOVER!" :
			             index == 5 ? "TOUGH SHOT THIS" : "";
			case 3: return index == 6 ? "PSSST! MISS IT VINNY!" : "";
			case 4: return index == 6 ? "PSSST! NAIL IT NOW VINNY!" : "";
			case 5: return index == 0 ? "YOU ENJOYING THIS SARAH?!" :
			             index == 1 ? "STOP SHOWING OFF FOR YOUR GIRLFRIEND" :
			             index == 2 ? "DAMN! I NEVER MISS!" :
			             index == 3 ? "SEE HOW YOUR FELLA IS A CHOKER!" :
			             index == 4 ? "IT'S ALL OVER!" :
			             index == 5 ? "DID I MENTION HOW UNLUCKY SARAH IS?" : "";
			case 6: return index == 0 ? "ARE YOU TIRED OF WATCHING KID?" :
			             index == 1 ? "YOUR LUCK WILL RUN OUT SOON" : "";
			case 7: return index == 0 ? "WHY ARE YOU STILL HERE KID?" :
			             index == 1 ? "I'LL BET YOU CAN'T DO THAT AGAIN" : "";
			case 8: return index == 0 ? "OH MY! I'VE NEVER DONE THAT BEFORE!" :
			             index == 1 ? "WOW! YOU'RE EVER SO GOOD!" :
			             index == 2 ? "OOH! THAT WAS NEARLY MY FIRST WIN EVER" :
			             index == 3 ? "OH DEAR! THERE MUST BE SOMETHING WRONG WITH THE TABLE" :
			             index == 4 ? "I'VE NEVER POTTED THE 9 BEFORE" :
			             index == 5 ? "GOOD LUCK TIGER!" : "";
			case 9: return index == 0 ? "HA! YOU LOOK SURPRISED?!" :
			             index == 1 ? "HURRY UP AND GIVE ME A GO!" :
			             index == 2 ? "GOD DAMN, I NEVER MISS THOSE" :
			             index == 3 ? "UNLUCKY VINNY, I WON'T GIVE YOU ANOTHER CHANCE!" :
			             index == 4 ? "I'LL MAKE THIS QUICK AND PAINLESS" :
			             index == 5 ? "YOU WOULDN'T GO BEATING ME NOW WOULD YOU?" : "";
			case 10: return index == 0 ? "JOLLY GOOD PLAY ROGER!" :
			              index == 1 ? "PSSST! EASE UP VINNY!" :
			              index == 2 ? "GOSH! HOW DREADFULLY UNLUCKY ROGER!" :
			              index == 3 ? "OOPS! UNLUCKY VINNY!" :
			              index == 4 ? "BEST OF LUCK ROGER! " :
			              index == 5 ? "PSSST! DON'T POT THIS VINNY!" : "";
			case 11: return index == 0 ? "TERRIFIC STUFF THIS I'M PLAYING" :
			              index == 1 ? "JOLLY GOOD VINNY!" :
			              index == 2 ? "GOSH DARN IT!" :
			              index == 3 ? "OH MY VINCENT! WHAT AN UNFORTUNATE MISS" :
			              index == 4 ? "THIS WILL BE A DODDLE!" :
			              index == 5 ? "BEST OF LUCK OLD MUCKER!" : "";
			case 12: return index == 0 ? "ARE YOU TAKING NOTES? CAUSE I'M TAKING YOURS!" :
			              index == 1 ? "I'D LIKE TO SEE YOU DO THAT AGAIN" :
			              index == 2 ? "AGH! THERE'S A ROLL ON THIS TABLE" :
			              index == 3 ? "PRESSURE CAN CHANGE A MAN" :
			              index == 4 ? "WELL VINNY, IT WAS A PLEASURE BEATING YOU..." :
			              index == 5 ? "HEY, IS THAT SARAH BEING HIT ON!?" : "";
			case 13: return index == 0 ? "HOW DO YOU LIKE THAT?!" :
			              index == 1 ? "THAT WAS EASY" :
			              index == 2 ? "I DON'T BELIEVE IT. I'VE NEVER SEEN THE LIKE" :
			              index == 3 ? "HAHAHA! I ENJOYED THAT" :
			              index == 4 ? "IT'S GOING STRAIGHT DOWN" :
			              index == 5 ? "DO ME A FAVOUR AND MISS!" : "";
			case 14: return index == 0 ? "WATCH AND LEARN VINNY" :
			              index == 1 ? "I SEE I'VE TAUGHT YOU WELL. TOO WELL!" :
			              index == 2 ? "EVEN THE BEST MISS OCCASIONALLY" :
			              index == 3 ? "POOR SHOT VINNY" :
			              index == 4 ? "LET'S SETTLE THIS" :
			              index == 5 ? "YOU COULDN'T FIND BIG TIME IF YOU HAD A ROAD MAP!" : "";
		}
		return "";
	}

	private static void resetCommentary() {
		commentary = "";
		commentaryPending = false;
	}

	public static boolean hasCommentary() {
		if (commentary.length() > 0) {
			return true;
		}
		
		return false;
	}

	public static void showCommentary(int type) {
		// While careerMatch is false the current line is left unchanged.
		if (!careerMatch) {
			return;
		}
		
		commentary = getCommentary(commentaryCategory, type);
	}

	public final void writeState(DataOutputStream dos) {
		openGameMenu();
		
		try {
			if (isRunning() && MainScreen.pendingAction == 0 && MainScreen.gameMode != 4) {
				dos.writeBoolean(true);
				
				if (gameState.phase == 6) {
					gameState.loadReplay(pendingReplay);
				}
				
				if (gameState.phase == 4) {
					gameState.loadReplay(replayData);
					GameEngine.attemptsLeft--;
				}
				
				dos.writeInt(levelIndex);
				dos.writeBoolean(careerMatch);
				dos.writeBoolean(knockoutMatch);
				dos.writeInt(GameEngine.mode);
				dos.writeInt(replayIndex);
				dos.writeInt(bestOf);
				dos.writeInt(scores[0]);
				dos.writeInt(scores[1]);
				dos.writeInt(GameEngine.round);
				dos.writeInt(GameEngine.variant);
				dos.writeBoolean(GameEngine.firstBreak);
				dos.writeInt(GameEngine.attemptsLeft);
				dos.writeInt(GameEngine.turn);
				dos.writeInt(GameEngine.score);
				dos.writeInt(GameEngine.ballCount);
				
				for (int i = 2; i < GameEngine.ballCount; ++i) {
					dos.writeInt(GameEngine.ballValues[i]);
				}
				
				if (GameEngine.mode == 2) {
					dos.writeInt(GameEngine.timeLeft);
				}
				
				if (GameEngine.mode != 4 && GameEngine.mode != 3) {
					GameEngine.saveRules(dos);
					GameEngine.saveBalls(dos);
					GameEngine.saveExtras(dos);
				}
				
				for (int i = 0; i < 6; ++i) {
					dos.writeInt(playerStats[0][i]);
					dos.writeInt(playerStats[1][i]);
				}
				
				dos.writeInt(bestBreak);
				dos.writeInt(commentaryCategory);
				dos.writeInt(defaultMode);
				dos.writeInt(GameEngine.timer);
				GameApp.saveReplay("CurrentReplay", 11);
				Vector currentShots = new Vector();
				copyVector(levelData, currentShots);
				copyVector(bestBreakShots, levelData);
				GameApp.saveReplay("BestBreak", 10);
				copyVector(currentShots, levelData);
				return;
			}
			
			dos.writeBoolean(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void readState(DataInputStream dis) throws IOException {
		try {
			boolean hasState = dis.readBoolean();
			
			if (hasState) {
				int savedLevel = dis.readInt();
				careerMatch = dis.readBoolean();
				knockoutMatch = dis.readBoolean();
				GameEngine.mode = dis.readInt();
				int savedReplayIndex = dis.readInt();
				bestOf = dis.readInt();
				scores[0] = dis.readInt();
				scores[1] = dis.readInt();
				GameEngine.round = dis.readInt();
				int savedVariant = dis.readInt();
				GameEngine.setVariant(savedVariant);
				startLevel(savedLevel);
				loadLevel(savedReplayIndex);
				GameEngine.firstBreak = dis.readBoolean();
				GameEngine.attemptsLeft = dis.readInt();
				
				if (GameEngine.attemptsLeft < 0) {
					GameEngine.attemptsLeft = 0;
				}
				
				GameEngine.turn = dis.readInt();
				GameEngine.score = dis.readInt();
				GameEngine.ballCount = dis.readInt();
				
				for (int i = 2; i < GameEngine.ballCount; ++i) {
					GameEngine.ballValues[i] = dis.readInt();
				}
				
				if (GameEngine.mode == 2) {
					GameEngine.timeLeft = dis.readInt();
				}
				
				if (GameEngine.mode != 4 && GameEngine.mode != 3) {
					GameEngine.loadRules(dis);
					gameState.loadBalls(dis);
					GameEngine.loadExtras(dis);
					gameState.refresh(0);
				}
				
				for (int i = 0; i < 6; ++i) {
					playerStats[0][i] = dis.readInt();
					playerStats[1][i] = dis.readInt();
				}
				
				bestBreak = dis.readInt();
				commentaryCategory = dis.readInt();
				defaultMode = dis.readInt();
				GameEngine.timer = dis.readInt();
				GameApp.loadReplay(10);
				copyVector(levelData, bestBreakShots);
				GameApp.loadReplay(11);
				
				if (GameEngine.attemptsLeft == 0 && GameEngine.limited) {
					GameEngine.gameOver = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// Player stat accessors/modifiers
	// Stats 0-3 accumulate when merged, stats 4-5 keep the highest value
	
	public static int getPlayerStat(int player, int stat) {
		return playerStats[player][stat];
	}

	private static void setPlayerStat(int player, int stat, int value) {
		playerStats[player][stat] = value;
	}

	public static void addPlayerStat(int player, int stat, int amount) {
		setPlayerStat(player, stat, playerStats[player][stat] + amount);
	}

	public static void maxPlayerStat(int player, int stat, int value) {
		if (value > playerStats[player][stat]) {
			setPlayerStat(player, stat, value);
		}
	}

	public static void mergePlayerStats(int player, int other) {
		// Stats 0-3: sum them
		for (int i = 0; i < 4; ++i) {
			setPlayerStat(player, i, playerStats[player][i] + playerStats[other][i]);
		}
		
		// Stats 4-5: take max
		for (int i = 4; i < 6; ++i) {
			if (playerStats[other][i] > playerStats[player][i]) {
				setPlayerStat(player, i, playerStats[other][i]);
			}
		}
	}

	public static void clearPlayerStats(int player) {
		for (int i = 0; i < 6; ++i) {
			playerStats[player][i] = 0;
		}
	}

}
