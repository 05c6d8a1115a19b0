package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class PoolGame extends CameraBase implements Frame {

	public static boolean isFinished = false;
	public static boolean autoReplay = false;
	public static int replayIndex = 0;
	public static GameEngine gameState;
	public static int levelIndex = -1;
	public static int[] scores = new int[2];
	public static int activePlayer = 1;
	public static int aimAngle = 64;
	public static int spinX = 0;
	public static int spinY = 0;
	/**
	 * Half of 65536.
	 */
	public static int powerLevel = 32768;
	public static AnimationLoader backgroundLayer;
	public static AnimationLoader tableLayer;
	public static AnimationLoader ballLayer;
	public static AnimationLoader ballImage2;
	public static Image ballImage;
	public static Image backgroundImage;
	public static boolean finished = false;
	public static boolean finished2 = false;
	/**
	 * Holds one sprite per entry of ballColourNames, loaded in that order by the constructor. Its
	 * length must be at least that of the names.
	 */
	private static AnimationData[] ballSprites = new AnimationData[9];
	private static AnimationData[] shadowSprites;
	private static AnimationData selectedSprite;
	private static AnimationData announcer;
	private static AnimationData hudPanel;
	private static AnimationData activeSprite;
	private static AnimationData[] gauges = new AnimationData[2];
	private static AnimationData gameSprite;
	private static AnimationData hintLabel;
	public static BitmapFont font;
	public static BitmapFont bodyStyle = null;
	public static final String[] ballColourNames = { "white", "yellow",
			"blue", "red", "purple", "orange", "green", "wine", "black" };
	public static final String[] ballColourCodes = { "WHITE", "YELLOW", "BLUE",
			"RED", "PURPLE", "ORANGE", "GREEN", "WINE", "BLACK" };
	public static final String[] playerNames = { "P-ONE", "P-TWO", "P-THREE",
			"P-FOUR", "P-FIVE", "P-SIX", "P-SEVEN", "P-EIGHT" };
	public static final String[] modeNames = { "", "practice", "time", "trick",
			"talent", "venue" };
	/**
	 * modeKeys, modeTitles and modeHelp each have six rows in the same order as modeNames, with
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
	public static final int[] ballsPerLevel = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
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
	 * Eight entries, as many as row 2 of modeKeys and modeTitles.
	 */
	public static final int[] timeLimits = { 120000, 120000, 120000, 120000,
			115000, 100000, 145000, 120000 };
	public static final int[] extraCounts = new int[0];
	public static String[] statLabels = { "SHOTS TAKEN", "POTS MADE",
			"GAMES PLAYED", "GAMES WON", "LONGEST RUN", "BEST BREAK" };
	public static int[][] playerStats = new int[3][6];
	public static final String[][] modeHelp = {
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
	public static int[][] quadVerts = new int[2][3];
	public static String commentary = new String();
	public static int defaultMode = 1;
	public static int commentaryCategory = 2;
	public static boolean commentaryPending = false;
	private static int[] projected = new int[4];
	public static Screen dialog = null;
	public static Screen mainMenu = new Screen();
	public static Viewport gameMenuItem = new Viewport(false);
	public static Viewport cueToggleOption = new Viewport(true);
	public static Viewport cancelOption = new Viewport(true);
	public static Viewport startOption = new Viewport(true);
	public static Viewport backOption = new Viewport(true);
	public static boolean dialogShown = false;
	public static boolean dialogLocked = false;
	public static FlowPanel banner;
	public static Screen pauseMenu = new Screen();
	public static Viewport replayMenuItem = new Viewport(false);
	public static Viewport resumeOption = new Viewport(true);
	public static Viewport restartOption = new Viewport(true);
	public static Viewport quitOption = new Viewport(true);
	private int elapsedFrames = 0;
	private int frameLimit = 500;
	private static boolean blinkOn = false;
	public static int lives = 0;
	public static int cellIndex = 0;
	public static boolean autoSave = true;
	public static int frameStep = 1;
	public static int selectMode = 0;
	public static int activeCount = 0;
	public static int activeIndex = -1;
	public static int forcedKind = -1;
	public static String statusText;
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
	public static boolean aimLocked = false;
	private static int holdCountX = 0;
	private static int holdCountY = 0;
	private static int[] tmpVector3 = new int[3];
	public static byte[] replayData;
	public static int foulCount = 0;
	public static byte[] lastSnapshot;
	public static byte[] pendingReplay;
	public static Vector levelData = new Vector();
	public static Vector bestBreakShots = new Vector();
	/**
	 * Each step is eight times the previous one.
	 */
	public static final int[] zoomSteps = { 256, 2048, 16384 };
	private static int delayTimer = 0;
	private int lastPocket = 0;
	private static boolean retryPending = false;
	public static int layoutVersion = 0;
	private static int[] horizontalSteps = new int[2];
	private static int[] spinVectorB = new int[2];
	private static int[] aimDelta = new int[2];
	private static int[][] matrixA = new int[4][4];
	private static int[][] bodyMatrix = (int[][]) null;
	private static int[][] matrixB = new int[4][4];
	private static final int[][] candidateGroups = { { 7, 6 }, { 9, 10 },
			{ 4, 5 }, { 12, 11 }, { 2, 3 }, { 14, 13 } };

	static {
		FixedMath.parse("40.74");
	}

	public static final int[] offsetX = { FixedMath.parse("240"), FixedMath.parse("32"),
			FixedMath.parse("20"), FixedMath.parse("20"), FixedMath.parse("20") };
	public static final int[] offsetY = { FixedMath.parse("400"), FixedMath.parse("130"),
			FixedMath.parse("130"), FixedMath.parse("130"), FixedMath.parse("130") };
	// 16.16 fixed-point product, rounded toward zero
	public static final int zBias = (((FixedMath.parse("72.4") ^ Interpolator.scale) & 0x8000000) != 0) ? -(int) (((long) -FixedMath.parse("72.4") * Interpolator.scale) >> 16)
			: (int) (((long) FixedMath.parse("72.4") * Interpolator.scale) >> 16);
	public static final int baseX = FixedMath.parse("0.75");
	public static final int baseY = FixedMath.parse("0.77");
	public static int cameraOffset = 0;
	public static int bottomY = 0;
	public static int titleHeight = 0;
	public static int cameraMargin = 0;
	public static int[][][] ballPlanes = new int[15][4][3];
	/**
	 * Fifteen entries, like cellTypes and the first dimension of ballPlanes.
	 */
	public static final int[] bottomImageIds = { 0, 1, 3, 2, 4, 4, 2, 3, 1, 3,
			2, 4, 4, 2, 3 };
	public static final int[] cellTypes = { 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1,
			0, 1, 1 };
	/**
	 * Components are plus or minus 65536, the same scale axisVec uses for 1.
	 */
	public static final int[] scaleVecA = { -65536, 65536, 65536 };
	public static final int[] scaleVecB = { 65536, -65536, 65536 };
	public static final int[] scaleVecC = { -65536, -65536, 65536 };
	public static int[][][] cameraTable = (int[][][]) null;
	public static int[] cameraHeights = null;
	private static int currentCamera = -1;
	private static int[] cueVector = new int[2];
	private static int[] ballOrder = new int[3];
	private static int[] ballRank = new int[2];
	private static int[] deltaVec = new int[3];
	private static int[] cellValues = new int[3];
	private final int rowHeight = CameraBase.scaleY(4);
	private final Box powerBar = new Box(CameraBase.scaleX(6), CameraBase.scaleY(60),
			CameraBase.scaleX(12), (this.rowHeight * 28) + 1);
	private final int shotRowHeight = CameraBase.scaleY(6);
	/**
	 * The height is three rows plus one pixel, so a shotRowHeight of 6 gives 19.
	 */
	private final Box spinBar = new Box(CameraBase.scaleX(4), CameraBase.scaleY(95),
			CameraBase.scaleX(12), (this.shotRowHeight * 3) + 1);
	private int infoOffset = CameraBase.scaleX(10);
	private static String message = "VIEW";
	private static int animationStep = 0;
	private static int messageY = 0;
	private int pendingCount;
	/**
	 * Two fifths of the screen width in whole pixels, so a width of 240 gives 96.
	 */
	private static int nextLabelWidth = ((2 * CameraBase.screenWidth) / 5);
	private static int scrollDelta = 0;
	/**
	 * Converts nextLabelWidth to 16.16 by shifting its magnitude, so a negative width keeps its
	 * sign. A width of 96 gives 6291456.
	 */
	private static int scrollPos = nextLabelWidth < 0 ? -(-nextLabelWidth << 16)
			: (nextLabelWidth << 16);
	private static int lastBall = -1;
	public static String[] infoLines = new String[2];
	public static String scoreLabel = "";
	public static int[] infoWidths = new int[2];
	public static int scoreLabelWidth;
	private static Box infoBox = new Box(0, 0, 0, 0);
	public static int[] cueOrigin = new int[2];
	public static int[] aimPointA = new int[2];
	public static int[] aimPointB = new int[2];
	public static int[] cameraPos = new int[2];
	public static int[] lineEnd = new int[2];
	public static int[] lineEndTarget = new int[2];
	private static int[] savedCuePos = new int[2];
	private static int[] cushionHits = new int[2];
	private static int focusIndex = -1;
	public static boolean aimReady = false;
	/**
	 * Divided by 65536, these are 12, 18, 24 and 32.
	 */
	public static final int[] aimTolerance = { 786432, 1179648, 1572864,
			2097152 };
	/**
	 * Divided by 65536, these are 24, 30, 36 and 42.
	 */
	public static final int[] maxDistance = { 1572864, 1966080, 2359296,
			2752512 };
	public static int[] angleVector = new int[3];
	private static int[] cushionDelta = new int[3];
	private static int[] colBuf = new int[3];
	private static int[][] hullA = new int[4][3];
	private static int[][] hullB = new int[5][3];
	private static final short[] edgeTableA = { 0, 1, 2, 0, 2, 3, 2, 4, 3 };
	private static final short[] edgeTableB = { 3, 0, 1, 2 };
	private static final short[] edgeTableC = { 2, 4, 3 };
	private static int[][] hullC = new int[7][3];
	private static final short[] edgeTableD = { 0, 1, 5, 0, 6, 1 };
	private static final short[] edgeTableE = { 6, 0, 1, 5 };
	private static final int minBounce = FixedMath.parse("0.3");
	private static final int maxBounce = FixedMath.parse("0.9");
	/**
	 * Four values running from minBounce to maxBounce at fractions 0, 45875/65536 (about 0.70),
	 * 64443/65536 (about 0.98) and 1 of the range. With bounds of 0.3 and 0.9 that gives about
	 * 0.3, 0.72, 0.89 and 0.9.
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
	private static int[] cameraVector = new int[3];
	private static int[] cueAngles = new int[3];
	private static int[] cellFlags = new int[3];
	private static int[] pointTemp = new int[3];
	/**
	 * Two points on the -height edge, each inset from its side by the cushion width.
	 */
	private static final int[][] tableBounds = {
			{ -Interpolator.width + Interpolator.cushion, -Interpolator.height, 0 },
			{ Interpolator.width - Interpolator.cushion, -Interpolator.height, 0 } };
	private static int[][] cushionPoints = new int[9][3];
	private static int[][] pocketPoints = new int[2][4];
	private static int[] depths = new int[2];
	private static int[][] screenPoints = new int[16][4];
	private static int[] drawOrder = new int[16];
	private static int visibleMask = 0;
	public static int[] frameIndexes = new int[GameEngine.maxBalls];
	public static int[] frameFlags = new int[GameEngine.maxBalls];
	public static int[][] ballVectors = new int[GameEngine.maxBalls][3];
	private static int[] scratchVec = new int[4];
	private static int[] crossResult = new int[3];
	private static int[] tempVec = new int[3];
	public static final int[] axisVec = { 0, 0, 65536 };
	public int[] basisA = new int[3];
	public int[] basisB = new int[3];
	public int[] basisC = new int[3];
	public static final int[] dirVecA = { 0, 65536 };
	/**
	 * Divided by 65536, each component is about 0.7071, making this a unit-length vector at 45
	 * degrees to both axes.
	 */
	public static final int[] dirVecB = { 46341, -46341 };
	private static int[] projScratch = new int[3];
	public static boolean needsLayout = true;
	private static int[] bounds = new int[4];
	public static String leftLabel;
	public static String rightLabel;
	public static int leftSoftAction;
	public static int rightSoftAction;
	public static boolean leftLabelChanged = true;
	public static boolean rightLabelChanged = true;
	private static int fadeAlpha = 65536;
	public static FlowPanel leftButton;
	public static FlowPanel rightButton;
	public static int leftMessageY;
	public static int rightMessageY;
	public static boolean leftMessageVisible = false;
	public static boolean rightMessageVisible = false;
	public static LevelInfo levelInfo = null;
	public static AnimationData messageFont = null;

	public PoolGame() {

		System.out.println("Creating GameLogic");
		 Application.logMemory();

		gameState = new GameEngine();

		 Application.logMemory();

		System.out.println("Created GameLogic");
		backgroundLayer = new AnimationLoader("/game.is.anim", false, false);
		hudPanel = backgroundLayer.loadAnimation("replay");
		activeSprite = backgroundLayer.loadAnimation("ballspin");
		gauges[0] = backgroundLayer.loadAnimation("topbar");
		gauges[1] = backgroundLayer.loadAnimation("bottombar");
		announcer = backgroundLayer.loadAnimation("topshadow");
		gameSprite = backgroundLayer.loadAnimation("bubble");
		font = BaseScreen.font;
		bodyStyle = BaseScreen.bodyFont;
		tableLayer = new AnimationLoader("/balls.is.anim", false, false);
		int k = 0;
		while (k < PoolGame.ballColourNames.length) {
			PoolGame.ballSprites[k] = tableLayer
					.loadAnimation(new StringBuffer().append("ball-")
							.append(PoolGame.ballColourNames[k]).toString());
			k++;
		}
		ballLayer = new AnimationLoader("/shadow.is.anim", false, false);
		selectedSprite = ballLayer.loadAnimation("ball-shadow");
		ballImage2 = new AnimationLoader("/stripes.is.anim", false, false);
		int ballCount;
		// The white ball's frame count sets the size of the stripe array, so the stripe set is
		// expected to match it.
		shadowSprites = new AnimationData[ballCount = PoolGame.ballSprites[0].frameCount];
		// find the first stripe animation that exists
		int stripeIndex = 0;
		AnimationData stripe = null;
		// Tries "ball-stripe-01", "ball-stripe-02" and so on until one loads. The loop has no
		// upper bound, so at least one stripe animation must exist in the file.
		while (stripe == null) {
			String stripeName = new StringBuffer()
					.append("ball-stripe-")
					.append(Application.padNumber(stripeIndex + 1, 2, '0')).toString();
			if ((stripe = ballImage2.loadAnimation(stripeName)) == null)
				stripeIndex++;
		}
		int frame = 0;
		// Loads one stripe animation per frame of the white ball, numbered on from the first one
		// found. If the first found is "ball-stripe-03" and the white ball has 4 frames, this
		// loads 03 to 06. Only entry 0 is certain to be non-null.
		while (frame < ballCount) {
			String stripeName = new StringBuffer()
					.append("ball-stripe-")
					.append(Application.padNumber(stripeIndex + frame + 1, 2, '0'))
					.toString();
			shadowSprites[frame] = ballImage2.loadAnimation(stripeName);
			frame++;
		}
		// Both flags read the frame count of the first stripe animation, so they must be set after
		// the loops above. A count of 8 sets both, 12 sets only finished, and 16 or more sets
		// neither.
		finished = shadowSprites[0].frameCount < 16;
		finished2 = shadowSprites[0].frameCount == 8;
		// Camera data must be loaded before the first setCamera call.
		loadCameraData();
		setCamera(0);
		initCushionPoints();
		GameEngine.setupMatch(replayIndex, 2);
		gameState.initLevel(replayIndex);
		Interpolator.reset();
		setupGameMenu();
		setupReplayMenu();
		banner = new FlowPanel();
		banner.layoutFlags = 3;
		banner.lineHeight = BaseScreen.timer.elapsed() - CameraBase.scaleX(1);
		((Item) banner).bounds.x = (short) (CameraBase.screenWidth / 16);
		((Item) banner).bounds.width = (short) ((CameraBase.screenWidth * 7) / 8);
		((Item) banner).bounds.height = (short) (CameraBase.screenHeight - BaseScreen.iconSet
				.getFrameHeight(0));
		leftButton = new FlowPanel();
		leftButton.layoutFlags = 1;
		leftButton.lineHeight = bodyStyle.getLineHeight() - CameraBase.scaleX(1);
		((Item) leftButton).bounds.width = (short) CameraBase.scaleX(130);
		((Item) leftButton).bounds.height = (short) (CameraBase.screenHeight / 2);
		rightButton = new FlowPanel();
		rightButton.layoutFlags = 1;
		rightButton.lineHeight = leftButton.lineHeight;
		((Item) rightButton).bounds.width = ((Item) leftButton).bounds.width;
		((Item) rightButton).bounds.height = ((Item) leftButton).bounds.height;
		// Set only after every resource, menu and panel above has been created.
		initialized = true;
	}

	public static void initGameMenu() {
		PoolGame.gameMenuItem.child = new TextLabel(PoolGame.font, "GAME MENU");
		PoolGame.cueToggleOption.child = new TextLabel(BaseScreen.bodyFont,
				"SHOW CONTROLS");
		PoolGame.cancelOption.child = new TextLabel(BaseScreen.bodyFont,
				"CONCEDE");
		PoolGame.backOption.child = new TextLabel(BaseScreen.bodyFont,
				"SHOW DEMO");
		PoolGame.startOption.child = new TextLabel(BaseScreen.bodyFont,
				"MAIN MENU");
		mainMenu.layout();
	}

	public static void initReplayMenu() {
		PoolGame.replayMenuItem.child = new TextLabel(PoolGame.font,
				"REPLAY MENU");
		PoolGame.resumeOption.child = new TextLabel(BaseScreen.bodyFont,
				"LAST SHOT");
		PoolGame.restartOption.child = new TextLabel(BaseScreen.bodyFont,
				"LAST BREAK");
		PoolGame.quitOption.child = new TextLabel(BaseScreen.bodyFont,
				"SAVE REPLAY");
		pauseMenu.layout();
	}

	private void setupGameMenu() {
		initGameMenu();
		((Item) mainMenu).bounds.width = (short) CameraBase.screenWidth;
		((Item) mainMenu).bounds.x = 0;
		((Item) mainMenu).bounds.y = (short) ((CameraBase.screenHeight - ((Item) mainMenu).bounds.height) / 2);
		mainMenu.addItem(PoolGame.gameMenuItem);
		mainMenu.addItem(PoolGame.cueToggleOption);
		mainMenu.addItem(PoolGame.cancelOption);
		mainMenu.addItem(PoolGame.backOption);
		mainMenu.addItem(PoolGame.startOption);
		((Scene) mainMenu).owner = this;
		layoutGameMenu();
		mainMenu.show();
	}

	// menu height is the sum of the rows of the visible items
	private static void layoutGameMenu() {
		((Item) mainMenu).bounds.height = 0;
		Viewport item;
		// Each visible item adds one bar frame height, so three visible items with a 20-pixel bar
		// give 60. The menu's y position is not recomputed here.
		int j = 0;
		while (j < mainMenu.items.size()) {
			if (!(item = (Viewport) mainMenu.items.elementAt(j)).dirty)
				((Item) mainMenu).bounds.height += MainScreen.barImage
						.getFrameHeight(0);
			j++;
		}
	}

	private void setupReplayMenu() {
		initReplayMenu();
		((Item) pauseMenu).bounds.width = (short) CameraBase.screenWidth;
		((Item) pauseMenu).bounds.x = 0;
		((Item) pauseMenu).bounds.height = (short) (4 * MainScreen.barImage
				.getFrameHeight(0));
		((Item) pauseMenu).bounds.y = (short) ((CameraBase.screenHeight - ((Item) pauseMenu).bounds.height) / 2);
		// Four items are added, matching the fixed height of four bar rows set above.
		pauseMenu.addItem(PoolGame.replayMenuItem);
		pauseMenu.addItem(PoolGame.resumeOption);
		pauseMenu.addItem(PoolGame.restartOption);
		pauseMenu.addItem(PoolGame.quitOption);
		((Scene) pauseMenu).owner = this;
		pauseMenu.show();
	}

	public final void setMenuListener(Scene screen) {
		PoolGame.dialog = (Screen) screen;
	}

	/**
	 * In this menu, dirty means hidden, because layoutGameMenu counts only items whose dirty flag
	 * is false. When GameEngine.state is 1 the menu is neither rebuilt nor shown, but dialogShown
	 * is still set.
	 */
	private void goBack() {
		setSoftKeys(-1);
		if (GameEngine.state != 1) {
			TextLabel toggleLabel;
			// The controls toggle is offered only in the aim phase, and its label follows
			// MainScreen.tutorialSeen.
			if (isAimPhase()) {
				toggleLabel = (TextLabel) PoolGame.cueToggleOption.child;
				String text;
				if (MainScreen.tutorialSeen)
					text = "HIDE CONTROLS";
				else
					text = "SHOW CONTROLS";
				toggleLabel.setText(text);
				PoolGame.cueToggleOption.dirty = false;
			} else
				PoolGame.cueToggleOption.dirty = true;
			if (MainScreen.gameMode == 4)
				PoolGame.cancelOption.dirty = true;
			else
				PoolGame.cancelOption.dirty = false;
			// The demo entry is visible only when the state is 3, replays are allowed and the
			// current mode is not 4.
			PoolGame.backOption.dirty = GameEngine.state != 3
					|| !GameEngine.replayAllowed
					|| PoolGame.gameState.currentMode == 4;
			// The height must be recomputed after the dirty flags change and before show.
			// Otherwise hidden rows would still take space.
			layoutGameMenu();
			mainMenu.show();
			setMenuListener(mainMenu);
		}
		PoolGame.dialogShown = true;
	}

	/**
	 * Opens the replay menu rather than the game menu.
	 */
	private void selectOption() {
		PoolGame.dialogShown = true;
		setSoftKeys(-1);
		setMenuListener(pauseMenu);
	}

	/**
	 * Does nothing in game mode 4. In other modes, scores and the player stats are updated only
	 * outside mode 6. By statLabels, index 2 is "GAMES PLAYED", 3 is "GAMES WON" and 4 is "LONGEST
	 * RUN". The change to state 12 always comes last.
	 */
	public static void endTurn(int winner) {
		if (MainScreen.gameMode == 4) {
		} else {
			GameEngine.shotEnded = true;
			GameEngine.winner = winner;
			if ((GameEngine.turn == 0) && (PoolGame.gameState.currentMode != 6)) {
				maxPlayerStat(0, 4, GameEngine.playerIndex);
				recordUnlock(GameEngine.playerIndex);
			}
			if (PoolGame.gameState.currentMode != 6) {
				mergePlayerStats(1, 0);
				addPlayerStat(1, 2, 1);
				if (winner == 0) {
					scores[0]++;
					addPlayerStat(1, 3, 1);
				} else
					scores[1]++;
			}
			// A slot tap needs both flags here and then a majority of activePlayer games. With
			// activePlayer 3 the first player to 2 wins triggers it; with 1, a single win does.
			if (isFinished && VenueScreen.levelLoaded)
				if ((scores[0] >= (activePlayer / 2) + 1)
						|| (scores[1] >= (activePlayer / 2) + 1))
					VenueScreen.handleSlotTap(winner);
			if (autoReplay)
				KnockoutScreen.recordResult(winner);
			if (PoolGame.gameState.currentMode != 6) {
				if (GameEngine.mode == 1 && GameEngine.state == 0) {
					int storedCount = GameApp.hiscores.getMinIndex(2);
					int storedMin = GameApp.hiscores.getMinScore(2);
					// A break is recorded only when it beats the lowest stored score and is at
					// least 2.
					if (foulCount > storedMin && foulCount >= 2) {
						// levelData is swapped for a copy of bestBreakShots while the name prompt
						// runs. It is then restored from tmpLevelData, so levelData holds its
						// earlier contents afterwards.
						Vector tmpLevelData = new Vector();
						copyVector(levelData, tmpLevelData);
						copyVector(bestBreakShots, levelData);
						int result;
						// A prompt result of 1 skips writing the score.
						if ((result = GameApp.promptName("BREAK", storedCount + 5)) != 1) {
							GameApp.hiscores.setScore(2, storedCount, foulCount);
							GameApp.hiscores.setScore(2, storedCount,
									PlayerRecords.roundLimits[GameEngine.currentPlayer]);
						}
						copyVector(tmpLevelData, levelData);
					}
				}
			}
			changeState(12);
		}
	}

}
