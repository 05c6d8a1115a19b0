package unnamed;

import com.slg.j2me.lib.sys.Application;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The balls on the table and the game played with them: 16.16 fixed-point physics (friction,
 * spin, ball to ball collisions, cushions, pockets), the engine's phase number that PoolGame's
 * state machine follows, the rules of the five rulesets (PoolGame.replayIndex: 0 UK 8 ball, 1 US
 * 8 ball, 2 9 ball, 3 straight pool, 4 killer), the computer player, snapshots for replays, and
 * the time challenge and trick shot checks. Nearly all state is static.
 *
 * Phases: 0 turn start, 1 aim, 2 spin, 3 power, 4 shot running, 5 outcome, 6 replay running,
 * 8 view, 9 select ball, 10 move ball (ball in hand), 11 level intro, 12 match summary,
 * 13 nominate ball, 14 nominate pocket, 15 commentary, 16 statistics, 17 killer: number of
 * players, 18 killer: lives left.
 */
public final class GameEngine {
	public static final int maxBalls = 16;
	/** Physics step: 1/512 s in 16.16 seconds. */
	private static final int STEP = 128;
	/** Rolling deceleration per step, and the speed of a full-power shot (units per second). */
	private static final int FRICTION = 4096;
	private static final int MAX_SPEED = 200 << 16;
	/** Speeds below this count as stopped. */
	private static final int REST_SPEED = 32768;
	/** Milliseconds of each of the three stages of the cue stroke. */
	public static final int limit = 250;

	// ---- the balls ----
	public static int ballCount = maxBalls;
	public static int[][] ballPos = new int[maxBalls][3];
	public static int[][] velocities = new int[maxBalls][3];
	/** Per ball: side spin and roll, for turning the ball sprites. */
	public static int[][] spinOffsets = new int[maxBalls][2];
	/** The ball number each ball index shows. */
	public static int[] ballValues = new int[maxBalls];
	/** Bit per ball on the table. */
	public static int activeBalls = 0;
	/** Bit per ball that moved this frame. */
	public static int activeMask = 0;
	/** True while any ball rolls. */
	public static boolean ballsMoving = false;
	/** Where the cue ball stood when the shot was taken: the cue stick is drawn from here. */
	public static int[] origin = new int[3];

	// ---- phases ----
	public static int phase = -1;
	public static int previousPhase = -1;
	/** The phase that the view (8) returns to. */
	public static int nextPhase = 1;
	/** 16.16 seconds spent in the current phase. */
	public static int timer = 0;
	/** Milliseconds since the shot was taken; the ball is struck at limit. */
	public static int progress = 0;

	// ---- the match ----
	/** 0 match, 1 practice, 2 time challenge, 3 trick shot, 4 talent, 5 venue. */
	public static int mode = 0;
	/** 1 against the computer, 0 two players on one phone. */
	public static int vsComputer = 1;
	public static int opponentIndex = 0;
	/** Player to shoot: 0 the first player (the human against the computer), 1 the other. */
	public static int playerIndex = 0;
	public static int currentPlayer = 0;
	public static int startingPlayer = 0;
	/** Killer: players taking part, and each one's lives; straight pool: each one's points. */
	public static int playerCount = 2;
	public static int[] playerBalls = new int[8];
	/** The score line: frames in the 8 and 9 ball games, points, or killer lives. */
	public static int[] scores = new int[8];
	/** Straight pool points to win. */
	public static int targetScore = 50;
	/** Balls in the current run, shown in saved replay labels. */
	public static int targetCount = 0;
	public static int round = 0;
	public static int variant = 0;
	public static boolean firstBreak = true;
	/** The player at the table, as playerIndex: 0 the human against the computer. */
	public static int turn = 0;
	public static int score = 0;
	public static boolean gameOver = false;
	public static boolean limited = false;
	public static boolean inMenu = true;
	public static boolean roundComplete = false;
	public static boolean exiting = false;
	public static boolean shotEnded = false;
	public static int winner = -1;
	/** 0 "YOU WIN", 1 "YOU LOSE" (player 1 or 2 wins in a two player game). */
	public static int resultCode = 0;

	// ---- rules ----
	/** Each player's group in the 8 ball games: -1 none, 0 reds/spots, 1 yellows/stripes. */
	public static int[] groups = { -1, -1 };
	public static boolean openTable = true;
	/** Balls the player to shoot may hit first. */
	public static int targetBalls = 0;
	public static boolean freeBall = false;
	public static boolean snookered = false;
	public static boolean ballInHand = true;
	/** 1 when the cue ball was placed this turn. */
	public static int cuePlaced = 0;
	/** Visits left to the player to shoot after a foul under UK rules. */
	public static int visitsLeft = 1;
	public static boolean fixedPlacement = false;
	public static int foulType = 0;
	public static int foulFlag = 0;
	/** -6 life lost, -5/-4 game over, -3 turn over, -2 two shots, -1 ball in hand, 0 nothing
	 * potted, 1 potted and play on, 2 potted but turn over. */
	public static int shotResult = 0;
	public static int pocketedCount = 0;
	/** The player who shoots after the outcome. */
	private static int nextPlayer = 0;
	private static boolean frameOver = false;

	// ---- the computer player ----
	public static boolean thinking = false;
	public static boolean aiPaused = false;
	public static boolean aiTurn = false;

	// ---- nomination (straight pool) ----
	public static int selection = 1;
	public static int gridIndex = 0;
	public static int selectedIndex = -1;
	public static int selectedBall = -1;
	public static boolean menuVisible = false;

	// ---- replays ----
	public static int replaySegment = 0;
	public static int replayStep = 0;
	public static int replayOffset = 0;
	public static boolean replayAllowed = true;
	public static boolean animating = false;
	public static int shotStyle = 1;
	public static int shotCount = 0;
	public int guideMode = 1;

	// ---- time challenge and trick shot ----
	public static int timeLimit = 120000;
	public static int timeLeft = 120000;
	public static int timeChallengeResult = 0;
	public static int[] pottedCounts = new int[2];
	public static int attemptsLeft = 5;
	public static int trickStage = 0;
	public static boolean correctPot = true;
	public static boolean rightBallHit = true;
	public static int ballsRequired = 1;
	public static int ballsPotted = 0;
	public static int extraBalls = 0;

	/** The talent mode's target on the table and its radius (none in the modes offered). */
	public static int[][] pockets = new int[1][3];
	public static int pocketRadius = 0;

	// ---- the shot in play ----
	private static int[] shotDir = new int[2];
	private static int shotSpeed;
	private static int shotSpinX;
	private static int shotSpinY;
	private static boolean struck = false;
	/** Cue ball follow (+) or draw (-) speed, given out at its first contact. */
	private static int follow = 0;
	/** Cue ball side spin, given out at the cushions. */
	private static int side = 0;
	private static int firstHit = -1;
	/**
	 * Per trick (PoolGame.replayIndex in mode 3), from its goal in PoolGame.hintTexts: the ball to
	 * pot (0: every object ball), the pocket it must drop into (-1 any), the ball to hit first (-1
	 * any), 1 when other balls may be touched.
	 */
	private static final int[][] TRICK_GOALS = { { 8, 2, 8, 1 }, { 9, -1, 9, 0 }, { 0, -1, -1, 1 },
			{ 9, 4, 1, 1 }, { 0, -1, -1, 1 }, { 9, -1, 9, 0 }, { 9, -1, 9, 0 }, { 9, 3, 9, 1 } };
	// The balls the shot has touched
	private static int touched = 0;
	private static int shotPotted = 0;
	private static int railAfterHit = 0;
	private static int railBalls = 0;
	private static boolean cueRail = false;
	private static int nominatedBall = -1;
	private static int nominatedPocket = -1;
	private static int[] pocketOf = new int[maxBalls];
	private static int stepClock = 0;

	// ---- trial runs for the aiming guide ----
	private static boolean trialFresh = false;
	private static int trialHit = -1;

	private static Random random = new Random();
	private static int[] pushDir = new int[3];

	public GameEngine() {
		Interpolator.reset();
	}

	// ====================================================================
	// 16.16 helpers

	private static int mul(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	private static int div(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	private static int bitCount(int mask) {
		int n = 0;
		while (mask != 0) {
			mask &= mask - 1;
			n++;
		}
		return n;
	}

	/** A random number from lo to hi inclusive. */
	public static int randomInt(int lo, int hi) {
		return lo + ((random.nextInt() >>> 1) % (hi - lo + 1));
	}

	// ====================================================================
	// set-up

	/** Chooses the opponent the computer plays. */
	public static void setOpponent(int opponent) {
		opponentIndex = opponent;
		vsComputer = 1;
	}

	/** Prepares a match of the ruleset for the number of players. */
	public static void setupMatch(int ruleset, int players) {
		variant = ruleset;
		playerCount = players;
		round = 1;
		exiting = false;
		for (int i = 0; i < 8; i++) {
			scores[i] = 0;
			playerBalls[i] = 0;
		}
		PoolGame.scores[0] = 0;
		PoolGame.scores[1] = 0;
		startingPlayer = 0;
	}

	/** Sets the ruleset, and with it the number of balls. */
	public static void setVariant(int ruleset) {
		variant = ruleset;
		ballCount = ruleset == 2 ? 10 : maxBalls;
	}

	/** Racks the balls of the ruleset for a new frame. */
	public void initLevel(int ruleset) {
		setVariant(ruleset);
		rack();
		firstBreak = true;
		frameOver = false;
		gameOver = false;
		shotEnded = false;
		winner = -1;
		groups[0] = -1;
		groups[1] = -1;
		openTable = true;
		freeBall = false;
		visitsLeft = 1;
		foulType = 0;
		foulFlag = 0;
		shotResult = 0;
		score = 0;
		targetCount = 0;
		// the human's stats of this frame, merged into the match's at its end
		PoolGame.clearPlayerStats(0);
		replaySegment = 0;
		ballInHand = true;
		inMenu = false;
		roundComplete = false;
		playerIndex = startingPlayer;
		nextPlayer = playerIndex;
		if (ruleset == 4) {
			for (int i = 0; i < 8; i++)
				playerBalls[i] = i < playerCount ? 3 : 0;
		} else if (ruleset == 3) {
			playerBalls[0] = 0;
			playerBalls[1] = 0;
		}
		startTurn();
	}

	/** A fresh frame of the match: the other player breaks. */
	public void reset() {
		// a match left through MAIN MENU may be continued
		exiting = false;
		if (round > 0)
			startingPlayer = variant != 4 ? 1 - startingPlayer : 0;
		round++;
		initLevel(PoolGame.replayIndex);
		phase = -1;
		setPhase(variant == 4 && round == 1 ? 17 : 0);
	}

	/** Places the balls of the ruleset: the rack on the foot spot, the cue ball in baulk. */
	private static void rack() {
		for (int i = 0; i < maxBalls; i++) {
			velocities[i][0] = velocities[i][1] = velocities[i][2] = 0;
			spinOffsets[i][0] = spinOffsets[i][1] = 0;
			ballValues[i] = i;
			pocketOf[i] = -1;
		}
		activeBalls = 0;
		int r = Interpolator.ballRadius + 64;
		// row spacing is sqrt(3) times the radius
		int rowStep = mul(r, 113512);
		int[] order;
		int[] rows;
		if (variant == 2) {
			rows = new int[] { 1, 2, 3, 2, 1 };
			order = new int[] { 1, 2, 3, 4, 9, 5, 6, 7, 8 };
			shuffle(order, 1, 3);
			shuffle(order, 5, 8);
		} else {
			rows = new int[] { 1, 2, 3, 4, 5 };
			order = new int[] { 1, 9, 2, 3, 8, 10, 11, 4, 12, 5, 6, 13, 7, 14, 15 };
			shuffle(order, 1, 3);
			shuffle(order, 5, 14);
		}
		int k = 0;
		for (int row = 0; row < rows.length; row++) {
			int n = rows[row];
			for (int c = 0; c < n; c++) {
				int b = order[k++];
				ballPos[b][0] = (2 * c - (n - 1)) * r;
				ballPos[b][1] = Interpolator.footSpotY + row * rowStep;
				ballPos[b][2] = Interpolator.ballRadius;
				activeBalls |= 1 << b;
			}
		}
		placeCue();
	}

	private static void shuffle(int[] a, int from, int to) {
		for (int i = to; i > from; i--) {
			int j = randomInt(from, i);
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	/** Puts the cue ball back on the table at its starting point in baulk. */
	private static void placeCue() {
		ballPos[0][0] = 0;
		ballPos[0][1] = -Interpolator.baulkLine - (4 << 16);
		ballPos[0][2] = Interpolator.ballRadius;
		velocities[0][0] = velocities[0][1] = 0;
		int guard = 0;
		while (overlaps(0) && guard++ < 40)
			ballPos[0][0] += 3 << 16;
		activeBalls |= 1;
	}

	private static boolean overlaps(int b) {
		for (int i = 0; i < ballCount; i++) {
			if (i != b && (activeBalls & 1 << i) != 0) {
				long dx = ballPos[i][0] - ballPos[b][0];
				long dy = ballPos[i][1] - ballPos[b][1];
				long min = 2L * Interpolator.ballRadius;
				if (dx * dx + dy * dy < min * min)
					return true;
			}
		}
		return false;
	}

	// ====================================================================
	// phases

	/** Enters a phase: the engine's part first, then PoolGame's. */
	public void setPhase(int next) {
		previousPhase = phase;
		phase = next;
		timer = 0;
		switch (next) {
		case 0:
			if (previousPhase == 17)
				for (int i = 0; i < 8; i++)
					playerBalls[i] = i < playerCount ? 3 : 0;
			startTurn();
			break;
		case 11:
			if (mode == 2) {
				timeLeft = timeLimit;
				timeChallengeResult = 0;
				pottedCounts[0] = 0;
				pottedCounts[1] = 0;
			}
			trickStage = 0;
			// a trick shown again through SHOW DEMO (replayStep 0) plays its demo at fire
			aiTurn = mode == 3 && replayStep == 0;
			break;
		case 1:
		case 2:
		case 3:
		case 9:
		case 10:
			nextPhase = next;
			if (next == 10) {
				cuePlaced = 1;
				menuVisible = true;
				activeBalls |= 1;
				ballPos[0][2] = Interpolator.ballRadius;
			}
			break;
		case 4:
			// straight pool: the shot was set before the player nominated ball and pocket
			if (previousPhase == 14) {
				nominatedBall = selection;
				nominatedPocket = gridIndex;
			}
			break;
		case 13:
			if ((targetBalls & 1 << selection) == 0 || (activeBalls & 1 << selection) == 0)
				selection = lowestBall(targetBalls != 0 ? targetBalls : activeBalls & ~1);
			break;
		case 12:
			roundComplete = true;
			break;
		case 17:
			if (playerCount < 2)
				playerCount = 2;
			break;
		}
		PoolGame.enterPhase(next);
	}

	private static int lowestBall(int mask) {
		for (int i = 1; i < ballCount; i++)
			if ((mask & 1 << i) != 0)
				return i;
		return -1;
	}

	/** The turn of the player to shoot begins. */
	private static void startTurn() {
		if (playerIndex != nextPlayer) {
			playerIndex = nextPlayer;
			replaySegment = 0;
			targetCount = 0;
			score = 0;
		}
		currentPlayer = playerIndex;
		turn = playerIndex;
		cuePlaced = 0;
		menuVisible = false;
		foulFlag = 0;
		if ((activeBalls & 1) == 0) {
			placeCue();
			ballInHand = true;
		}
		updateTargets();
		thinking = mode == 0 && vsComputer == 1 && playerIndex == 1;
		updateScores();
	}

	// ====================================================================
	// rules: which balls may be hit

	private static int numberOf(int b) {
		return ballValues[b];
	}

	/** 0 for the low group (1-7), 1 for the high group (9-15), -1 for the 8 and the cue ball. */
	private static int groupOf(int b) {
		int n = numberOf(b);
		return n >= 1 && n <= 7 ? 0 : n >= 9 ? 1 : -1;
	}

	private static int groupMask(int g) {
		int mask = 0;
		for (int i = 1; i < ballCount; i++)
			if ((activeBalls & 1 << i) != 0 && groupOf(i) == g)
				mask |= 1 << i;
		return mask;
	}

	private static int eightBall() {
		for (int i = 1; i < ballCount; i++)
			if (numberOf(i) == (variant == 2 ? 9 : 8))
				return i;
		return 8;
	}

	/** Works out the balls the player to shoot may hit first, and the snooker status. */
	private static void updateTargets() {
		int objects = activeBalls & ~1;
		int mask;
		switch (variant) {
		case 0:
		case 1: {
			int g = groups[playerIndex & 1];
			openTable = g == -1;
			if (g == -1)
				mask = objects & ~(1 << eightBall());
			else {
				mask = groupMask(g);
				if (mask == 0)
					mask = objects & 1 << eightBall();
			}
			if (mask == 0)
				mask = objects;
			if (freeBall)
				mask = objects;
			break;
		}
		case 2: {
			int low = -1;
			int lowNumber = 99;
			for (int i = 1; i < ballCount; i++)
				if ((objects & 1 << i) != 0 && numberOf(i) < lowNumber) {
					lowNumber = numberOf(i);
					low = i;
				}
			mask = low == -1 ? 0 : 1 << low;
			break;
		}
		default:
			mask = objects;
			break;
		}
		targetBalls = mask;
		snookered = mask != 0 && !ballInHand && !anyClearPath(mask);
	}

	/** The balls the player to shoot may hit first. */
	public static int targetBallMask() {
		return targetBalls;
	}

	private static boolean anyClearPath(int mask) {
		for (int i = 1; i < ballCount; i++)
			if ((mask & 1 << i) != 0 && pathClear(ballPos[0], ballPos[i], 0, i))
				return true;
		return false;
	}

	/** True when no ball other than a and b lies within a ball's width of the line from p to q. */
	private static boolean pathClear(int[] p, int[] q, int a, int b) {
		for (int i = 0; i < ballCount; i++) {
			if (i != a && i != b && (activeBalls & 1 << i) != 0
					&& Interpolator.segmentDistance(p, q, ballPos[i]) < 2 * Interpolator.ballRadius)
				return false;
		}
		return true;
	}

	// ====================================================================
	// the shot

	/**
	 * Takes a shot: dir is the unit direction, power 0..1.0 and the spins -1.0..1.0, all 16.16.
	 * The ball is struck when the cue stroke reaches it.
	 */
	public void applyShot(int[] dir, int power, int spinX, int spinY) {
		shotDir[0] = dir[0];
		shotDir[1] = dir[1];
		shotSpeed = mul(MAX_SPEED, power < 4096 ? 4096 : power);
		shotSpinX = spinX;
		shotSpinY = spinY;
		origin[0] = ballPos[0][0];
		origin[1] = ballPos[0][1];
		origin[2] = ballPos[0][2];
		progress = 0;
		struck = false;
		firstHit = -1;
		touched = 0;
		shotPotted = 0;
		railAfterHit = 0;
		railBalls = 0;
		cueRail = false;
		pocketedCount = 0;
		ballsMoving = true;
		menuVisible = false;
		if (phase != 6) {
			ballInHand = false;
			PoolGame.saveSnapshot();
			replaySegment++;
			shotCount++;
			if (playerIndex == 0)
				PoolGame.addPlayerStat(0, 0, 1);
			nominatedBall = variant == 3 ? selection : -1;
			nominatedPocket = variant == 3 ? gridIndex : -1;
		}
	}

	/** Sets the cue ball rolling at once, for a trial run. */
	public void strike(int[] dir, int power, int spinX, int spinY) {
		int speed = mul(MAX_SPEED, power < 4096 ? 4096 : power);
		velocities[0][0] = mul(dir[0], speed);
		velocities[0][1] = mul(dir[1], speed);
		trialFresh = true;
		trialHit = -1;
	}

	/** Clears what trial runs leave behind: every ball stands still. */
	public void endTrial() {
		for (int i = 0; i < maxBalls; i++) {
			velocities[i][0] = 0;
			velocities[i][1] = 0;
		}
		trialFresh = false;
		trialHit = -1;
	}

	/**
	 * Runs ball b alone for a while. Returns -3 while it still runs; otherwise the ball it struck,
	 * or -1 when it stopped or (with through false) met a cushion. The first call after strike
	 * only looks along the line and returns the ball there, or -1. A struck ball is left where it
	 * stood, touching, and gets its share of the speed.
	 */
	public int simulate(int b, boolean through) {
		int[] v = velocities[b];
		if (trialFresh && b == 0) {
			trialFresh = false;
			return rayHit(b);
		}
		for (int n = 0; n < 64; n++) {
			int speed = Interpolator.length(v[0], v[1]);
			if (speed < REST_SPEED) {
				v[0] = v[1] = 0;
				return trialHit != -1 && !through ? trialHit : -1;
			}
			int[] p = ballPos[b];
			p[0] += mul(v[0], STEP);
			p[1] += mul(v[1], STEP);
			slow(v, speed, FRICTION);
			for (int i = 0; i < ballCount; i++) {
				if (i != b && (activeBalls & 1 << i) != 0 && touching(b, i)) {
					int ix = ballPos[i][0];
					int iy = ballPos[i][1];
					collide(b, i);
					// the struck ball stays where it stood, ball b backs off to touch it
					p[0] -= ballPos[i][0] - ix;
					p[1] -= ballPos[i][1] - iy;
					ballPos[i][0] = ix;
					ballPos[i][1] = iy;
					trialHit = i;
					return i;
				}
			}
			if (hitCushion(b, false) && !through)
				return -1;
			if (nearPocket(b) >= 0) {
				v[0] = v[1] = 0;
				return -1;
			}
		}
		return -3;
	}

	/** The first ball on the line of ball b's travel, or -1. */
	private static int rayHit(int b) {
		int[] v = velocities[b];
		int speed = Interpolator.length(v[0], v[1]);
		if (speed == 0)
			return -1;
		int dx = div(v[0], speed);
		int dy = div(v[1], speed);
		int best = -1;
		int bestT = Integer.MAX_VALUE;
		for (int i = 0; i < ballCount; i++) {
			if (i == b || (activeBalls & 1 << i) == 0)
				continue;
			int rx = ballPos[i][0] - ballPos[b][0];
			int ry = ballPos[i][1] - ballPos[b][1];
			int along = mul(rx, dx) + mul(ry, dy);
			if (along <= 0)
				continue;
			int across = mul(rx, dy) - mul(ry, dx);
			if (across < 0)
				across = -across;
			if (across < 2 * Interpolator.ballRadius && along < bestT) {
				bestT = along;
				best = i;
			}
		}
		return best;
	}

	/** The ball the camera follows: the first ball struck while it rolls, else the cue ball. */
	public int currentSlot() {
		if (firstHit > 0 && (activeBalls & 1 << firstHit) != 0 && isRolling(firstHit))
			return firstHit;
		if ((activeBalls & 1) != 0)
			return 0;
		return firstHit > 0 ? firstHit : 0;
	}

	private static boolean isRolling(int b) {
		return velocities[b][0] != 0 || velocities[b][1] != 0;
	}

	/** Every frame: the phase clock, the shot, the time challenge clock. */
	public void tickPhysics() {
		int dt = Application.frameTime;
		timer += dt;
		activeMask = 0;
		if (mode == 2 && phase >= 0 && phase <= 10 && phase != 6 && phase != 5 && !frameOver) {
			timeLeft -= Application.frameMillis;
			if (timeLeft <= 0) {
				timeLeft = 0;
				timeChallengeResult = 0;
				frameOver = true;
				PoolGame.endTurn(1);
			}
		}
		if (phase != 4 && phase != 6)
			return;
		int before = progress;
		progress += Application.frameMillis;
		if (!struck) {
			if (progress >= limit) {
				struck = true;
				velocities[0][0] = mul(shotDir[0], shotSpeed);
				velocities[0][1] = mul(shotDir[1], shotSpeed);
				follow = mul(shotSpinY, mul(shotSpeed, 45875));
				side = mul(shotSpinX, 65536);
				stepClock = 0;
				activeMask |= 1;
			} else
				return;
			if (before >= limit)
				return;
		}
		stepClock += dt;
		int steps = 0;
		while (stepClock >= STEP && steps < 256) {
			stepClock -= STEP;
			physicsStep();
			steps++;
		}
		updateSpin();
		if (!ballsMoving && progress >= 3 * limit)
			endShot();
	}

	/** One physics step of every ball on the table. */
	private static void physicsStep() {
		boolean moving = false;
		for (int b = 0; b < ballCount; b++) {
			if ((activeBalls & 1 << b) == 0)
				continue;
			int[] v = velocities[b];
			if (v[0] == 0 && v[1] == 0 && (b != 0 || follow == 0 || firstHit == -1))
				continue;
			ballPos[b][0] += mul(v[0], STEP);
			ballPos[b][1] += mul(v[1], STEP);
			int speed = Interpolator.length(v[0], v[1]);
			slow(v, speed, FRICTION);
			if (b == 0 && follow != 0 && firstHit != -1) {
				// the remaining spin grips the cloth after the contact
				int grip = follow > 0 ? (follow > FRICTION * 4 ? FRICTION * 4 : follow)
						: (follow < -FRICTION * 4 ? -FRICTION * 4 : follow);
				// top spin pushes on along the shot line, back spin draws the ball back along it
				v[0] += mul(shotDir[0], grip);
				v[1] += mul(shotDir[1], grip);
				follow -= grip;
			}
			activeMask |= 1 << b;
			moving = true;
		}
		if (!moving) {
			ballsMoving = false;
			return;
		}
		for (int a = 0; a < ballCount; a++) {
			if ((activeBalls & 1 << a) == 0)
				continue;
			for (int b = a + 1; b < ballCount; b++) {
				if ((activeBalls & 1 << b) != 0 && touching(a, b))
					collide(a, b);
			}
		}
		for (int b = 0; b < ballCount; b++) {
			if ((activeBalls & 1 << b) == 0 || !isRolling(b))
				continue;
			int pocket = nearPocket(b);
			if (pocket >= 0)
				pot(b, pocket);
			else if (hitCushion(b, true)) {
				if (b == 0)
					cueRail = true;
				else if (firstHit != -1 || firstBreak)
					railBalls |= 1 << b;
				if (firstHit != -1)
					railAfterHit++;
			}
		}
		ballsMoving = true;
	}

	/** Slows the velocity v, whose length is speed, by amount; stops it when it would turn. */
	private static void slow(int[] v, int speed, int amount) {
		if (speed <= amount || speed < REST_SPEED) {
			v[0] = 0;
			v[1] = 0;
			return;
		}
		v[0] -= (int) ((long) v[0] * amount / speed);
		v[1] -= (int) ((long) v[1] * amount / speed);
	}

	private static boolean touching(int a, int b) {
		long dx = ballPos[b][0] - ballPos[a][0];
		long dy = ballPos[b][1] - ballPos[a][1];
		long min = 2L * Interpolator.ballRadius;
		return dx * dx + dy * dy < min * min;
	}

	/** Two touching balls part: they swap the speed along the line of their centres. */
	private static void collide(int a, int b) {
		int[] va = velocities[a];
		int[] vb = velocities[b];
		// go back to the moment the balls met: |dp - dv s| = 2R, solved for s
		int px = ballPos[b][0] - ballPos[a][0];
		int py = ballPos[b][1] - ballPos[a][1];
		int wx = vb[0] - va[0];
		int wy = vb[1] - va[1];
		long q = ((long) px * wx + (long) py * wy) >> 16;
		long aa = ((long) wx * wx + (long) wy * wy) >> 16;
		long c = (((long) px * px + (long) py * py) - 4L * Interpolator.ballRadius * Interpolator.ballRadius) >> 16;
		int back = 0;
		if (q < 0 && aa > 0 && c < 0) {
			long root = Interpolator.sqrt(q * q - aa * c);
			back = (int) (((q + root) << 16) / aa);
			if (back < 0)
				back = 0;
			else if (back > STEP * 2)
				back = STEP * 2;
			ballPos[a][0] -= mul(va[0], back);
			ballPos[a][1] -= mul(va[1], back);
			ballPos[b][0] -= mul(vb[0], back);
			ballPos[b][1] -= mul(vb[1], back);
		}
		int dx = ballPos[b][0] - ballPos[a][0];
		int dy = ballPos[b][1] - ballPos[a][1];
		int d = Interpolator.length(dx, dy);
		if (d == 0) {
			dx = 65536;
			d = 65536;
		}
		int nx = div(dx, d);
		int ny = div(dy, d);
		// push the balls apart so they just touch
		int overlap = 2 * Interpolator.ballRadius - d;
		if (overlap > 0) {
			int half = overlap / 2 + 1;
			ballPos[a][0] -= mul(nx, half);
			ballPos[a][1] -= mul(ny, half);
			ballPos[b][0] += mul(nx, half);
			ballPos[b][1] += mul(ny, half);
		}
		int closing = mul(va[0] - vb[0], nx) + mul(va[1] - vb[1], ny);
		if (closing > 0) {
			// restitution 0.95: each ball takes (1 + e) / 2 of the closing speed
			int impulse = mul(closing, 63897);
			va[0] -= mul(nx, impulse);
			va[1] -= mul(ny, impulse);
			vb[0] += mul(nx, impulse);
			vb[1] += mul(ny, impulse);
		}
		// and on to the end of the step with the new speeds
		ballPos[a][0] += mul(va[0], back);
		ballPos[a][1] += mul(va[1], back);
		ballPos[b][0] += mul(vb[0], back);
		ballPos[b][1] += mul(vb[1], back);
		if (closing <= 0)
			return;
		activeMask |= 1 << a | 1 << b;
		touched |= 1 << a | 1 << b;
		if (a == 0 || b == 0) {
			int other = a == 0 ? b : a;
			if (firstHit == -1)
				firstHit = other;
		}
	}

	/** The pocket ball b drops into, or -1. */
	private static int nearPocket(int b) {
		int[] p = ballPos[b];
		int x = p[0] < 0 ? -p[0] : p[0];
		int y = p[1] < 0 ? -p[1] : p[1];
		boolean corner = y > Interpolator.height - Interpolator.cushion
				&& x > Interpolator.width - Interpolator.cushion;
		boolean middle = y < 2 * Interpolator.ballRadius + 26214;
		boolean beyond = x > Interpolator.cushionX + Interpolator.ballRadius / 2
				|| y > Interpolator.cushionTop + Interpolator.ballRadius / 2;
		int pocket = Interpolator.nearestPocket(p);
		int[] q = Interpolator.pocketPoints[pocket];
		if (Interpolator.length(p[0] - q[0], p[1] - q[1]) < Interpolator.pocketRadius)
			return pocket;
		if (beyond && (corner || middle && x > Interpolator.cushionX))
			return pocket;
		if (x > Interpolator.width + Interpolator.ballRadius || y > Interpolator.height + Interpolator.ballRadius)
			return pocket;
		return -1;
	}

	/**
	 * Bounces ball b off any cushion it has passed, outside the pocket mouths. With spin, the cue
	 * ball's side spin turns its bounce.
	 */
	private static boolean hitCushion(int b, boolean useSpin) {
		int[] p = ballPos[b];
		int[] v = velocities[b];
		boolean hit = false;
		int ax = p[0] < 0 ? -p[0] : p[0];
		int ay = p[1] < 0 ? -p[1] : p[1];
		boolean cornerY = ay > Interpolator.height - Interpolator.cushion;
		boolean middle = ay < 2 * Interpolator.ballRadius + 26214;
		if (ax > Interpolator.cushionX && !cornerY && !middle) {
			int sx = p[0] > 0 ? 1 : -1;
			p[0] = sx * (2 * Interpolator.cushionX - ax);
			if (v[0] * sx > 0) {
				v[0] = -mul(v[0], 52429);
				if (b == 0 && useSpin && side != 0) {
					v[1] += mul(side, mul(v[0] < 0 ? -v[0] : v[0], 26214)) * sx;
					side /= 2;
				}
			}
			hit = true;
		}
		boolean cornerX = ax > Interpolator.width - Interpolator.cushion;
		if (ay > Interpolator.cushionTop && !cornerX) {
			int sy = p[1] > 0 ? 1 : -1;
			p[1] = sy * (2 * Interpolator.cushionTop - ay);
			if (v[1] * sy > 0) {
				v[1] = -mul(v[1], 52429);
				if (b == 0 && useSpin && side != 0) {
					v[0] -= mul(side, mul(v[1] < 0 ? -v[1] : v[1], 26214)) * sy;
					side /= 2;
				}
			}
			hit = true;
		}
		return hit;
	}

	/** Ball b drops into the pocket. */
	private static void pot(int b, int pocket) {
		activeBalls &= ~(1 << b);
		velocities[b][0] = velocities[b][1] = 0;
		ballPos[b][0] = Interpolator.pocketPoints[pocket][0];
		ballPos[b][1] = Interpolator.pocketPoints[pocket][1];
		ballPos[b][2] = -2 * Interpolator.ballRadius;
		pocketOf[b] = pocket;
		activeMask |= 1 << b;
		if (phase != 6 && b != 0) {
			shotPotted |= 1 << b;
			pocketedCount++;
		} else if (b == 0)
			shotPotted |= 1;
	}

	/** Turns the ball sprites by their roll and side spin. */
	private static void updateSpin() {
		for (int b = 0; b < ballCount; b++) {
			int speed = Interpolator.length(velocities[b][0], velocities[b][1]);
			// one turn of the 16777216 circle per 2 pi radii rolled
			spinOffsets[b][1] = (int) (((long) speed * 166886) >> 16) >> 4;
			spinOffsets[b][0] = b == 0 ? side >> 12 : 0;
		}
	}

	// ====================================================================
	// the end of a shot

	/** All balls stopped: the rules give the outcome. */
	private void endShot() {
		ballsMoving = false;
		if (phase == 6) {
			replayStep++;
			// at the replay's end the soft keys follow: SKIP once a demo has played
			if (!PoolGame.playNextSegment())
				PoolGame.enterPhase(6);
			return;
		}
		if (mode == 2) {
			endTimeShot();
			return;
		}
		if (mode == 3 || mode == 4) {
			endTrickShot();
			return;
		}
		judge();
		if (frameOver) {
			PoolGame.endTurn(winner == 0 ? 0 : 1);
			return;
		}
		PoolGame.changeState(5);
	}

	/** Applies the rules of the ruleset to the shot just played. */
	private static void judge() {
		int shooter = playerIndex;
		int other = nextInTurn(shooter);
		int objectsPotted = shotPotted & ~1;
		boolean scratch = (shotPotted & 1) != 0;
		int eight = eightBall();
		boolean eightPotted = (objectsPotted & 1 << eight) != 0 && variant < 3;
		boolean breakShot = firstBreak;
		foulType = 0;
		if (breakShot && variant != 4) {
			int need = variant == 3 ? 2 : 4;
			if (objectsPotted == 0 && bitCount(railBalls) < need || variant == 3 && !cueRail && objectsPotted == 0)
				foulType = 5;
		}
		if (foulType == 0) {
			if (scratch)
				foulType = 2;
			else if (firstHit == -1)
				foulType = 1;
			else if ((targetBalls & 1 << firstHit) == 0 && !breakShot)
				foulType = 4;
			else if (variant < 2 && !openTable && (objectsPotted & ~pottedOf(groups[shooter & 1]) & ~(1 << eight)) != 0)
				foulType = 3;
			else if (objectsPotted == 0 && railAfterHit == 0 && variant != 0 && variant != 4)
				foulType = 6;
		}
		if (eightPotted && variant < 2) {
			// the 8 may go down only after the player's own group, and not with its last ball
			int g = groups[shooter & 1];
			boolean legal = foulType == 0 && !breakShot && g != -1 && (groupMask(g) | pottedOf(g)) == 0;
			if (breakShot && foulType == 0) {
				// the 8 on the break is spotted again
				respot(eight);
				objectsPotted &= ~(1 << eight);
				eightPotted = false;
			} else {
				if (!legal && foulType == 0)
					foulType = 7;
				endFrame(legal ? shooter : other);
			}
		}
		if (variant == 2 && (objectsPotted & 1 << eight) != 0) {
			if (foulType == 0)
				endFrame(shooter);
			else {
				respot(eight);
				objectsPotted &= ~(1 << eight);
			}
		}
		foulFlag = foulType;
		if (playerIndex == 0 && objectsPotted != 0) {
			PoolGame.addPlayerStat(0, 1, bitCount(objectsPotted));
			if (breakShot)
				PoolGame.maxPlayerStat(0, 5, bitCount(objectsPotted));
		}
		if (frameOver) {
			// a run that wins the frame counts its last shot
			if (winner == shooter)
				score += bitCount(objectsPotted);
			shotResult = -4;
			return;
		}
		firstBreak = false;
		boolean keep = false;
		switch (variant) {
		case 0:
		case 1:
			if (foulType == 0 && objectsPotted != 0) {
				if (openTable && !breakShot) {
					int g = groupOf(lowestBall(objectsPotted));
					if (g != -1) {
						groups[shooter & 1] = g;
						groups[1 - (shooter & 1)] = 1 - g;
					}
				}
				keep = groups[shooter & 1] == -1 || pottedOf(groups[shooter & 1]) != 0;
			}
			break;
		case 2:
			keep = foulType == 0 && objectsPotted != 0;
			break;
		case 3: {
			int points = 0;
			if (foulType == 0) {
				if (breakShot)
					points = bitCount(objectsPotted);
				else if (nominatedBall != -1 && (objectsPotted & 1 << nominatedBall) != 0
						&& pocketOf[nominatedBall] == nominatedPocket)
					points = bitCount(objectsPotted);
				else if (objectsPotted != 0)
					foulType = 8;
			} else
				points = -1;
			foulFlag = foulType;
			playerBalls[shooter & 1] += points;
			keep = points > 0;
			if (playerBalls[shooter & 1] >= targetScore) {
				score += points;
				endFrame(shooter);
				shotResult = -4;
				return;
			}
			if (bitCount(activeBalls & ~1) <= 1)
				rerack();
			break;
		}
		case 4:
			if (foulType != 0 || objectsPotted == 0) {
				playerBalls[shooter]--;
				shotResult = -6;
				int alive = 0;
				int last = 0;
				for (int i = 0; i < playerCount; i++)
					if (playerBalls[i] > 0) {
						alive++;
						last = i;
					}
				if (alive <= 1) {
					endFrame(last);
					shotResult = -5;
					return;
				}
			} else
				shotResult = 2;
			if ((activeBalls & ~1) == 0)
				rerack();
			nextPlayer = nextInTurn(shooter);
			currentPlayer = nextPlayer;
			ballInHand = scratch;
			freeBall = false;
			updateScores();
			return;
		}
		if (scratch)
			respotCue();
		if (foulType != 0) {
			nextPlayer = other;
			ballInHand = true;
			if (variant == 0) {
				visitsLeft = 2;
				freeBall = true;
				shotResult = -2;
			} else
				shotResult = -1;
			score = 0;
		} else if (keep) {
			nextPlayer = shooter;
			ballInHand = false;
			freeBall = false;
			score += bitCount(objectsPotted);
			targetCount = score;
			shotResult = 1;
		} else {
			freeBall = false;
			ballInHand = false;
			if (variant == 0 && visitsLeft > 1) {
				visitsLeft--;
				nextPlayer = shooter;
				// the second visit: the turn is not over
				shotResult = 1;
			} else {
				visitsLeft = 1;
				nextPlayer = other;
				shotResult = objectsPotted == 0 ? 0 : 2;
			}
			score = 0;
		}
		if (isCareerMatch())
			PoolGame.showCommentary(shooter == 1 ? (keep ? 0 : 2) : (keep ? 1 : 3));
		updateScores();
	}

	private static boolean isCareerMatch() {
		return PoolGame.careerMatch && vsComputer == 1;
	}

	/** The balls of group g that went down this shot. */
	private static int pottedOf(int g) {
		int mask = 0;
		for (int i = 1; i < ballCount; i++)
			if ((shotPotted & 1 << i) != 0 && groupOf(i) == g)
				mask |= 1 << i;
		return mask;
	}

	private static int nextInTurn(int p) {
		if (variant != 4)
			return 1 - p;
		for (int i = 1; i <= playerCount; i++) {
			int q = (p + i) % playerCount;
			if (playerBalls[q] > 0)
				return q;
		}
		return p;
	}

	private static void endFrame(int winnerPlayer) {
		frameOver = true;
		winner = winnerPlayer;
		resultCode = winnerPlayer == 0 ? 0 : 1;
		gameOver = true;
	}

	/** The winner of a killer game. */
	public static int getWinnerIndex() {
		return winner < 0 ? 0 : winner;
	}

	/** The player who shoots next. */
	public static int getPlayerNumber() {
		return nextPlayer;
	}

	/** The player after the current one. */
	public static int otherPlayer() {
		return nextInTurn(playerIndex);
	}

	/** The first player still in the game: the lives are shown when the turn comes back to them. */
	public static int currentPlayerIndex() {
		for (int i = 0; i < playerCount; i++)
			if (playerBalls[i] > 0)
				return i;
		return 0;
	}

	private static void updateScores() {
		if (variant == 3 || variant == 4) {
			for (int i = 0; i < 8; i++)
				scores[i] = playerBalls[i];
		} else {
			scores[0] = PoolGame.scores[0];
			scores[1] = PoolGame.scores[1];
		}
	}

	/** A ball goes back on the foot spot, or as near behind it as it fits. */
	private static void respot(int b) {
		activeBalls |= 1 << b;
		ballPos[b][0] = 0;
		ballPos[b][1] = Interpolator.footSpotY;
		ballPos[b][2] = Interpolator.ballRadius;
		velocities[b][0] = velocities[b][1] = 0;
		int guard = 0;
		while (overlaps(b) && guard++ < 40)
			ballPos[b][1] += Interpolator.ballRadius;
	}

	private static void respotCue() {
		placeCue();
	}

	/** Straight pool: the potted balls are racked again, leaving the balls still out there. */
	private static void rerack() {
		int left = activeBalls & ~1;
		int wasActive = activeBalls;
		rack();
		activeBalls = wasActive | (activeBalls & ~left & ~1);
		for (int i = 1; i < ballCount; i++)
			if ((left & 1 << i) != 0)
				activeBalls |= 1 << i;
		activeBalls |= 1;
		for (int i = 1; i < ballCount; i++)
			if ((activeBalls & 1 << i) != 0 && ballPos[i][2] < 0)
				respot(i);
		for (int i = 1; i < ballCount; i++) {
			if ((activeBalls & 1 << i) != 0 && overlaps(i) && (left & 1 << i) == 0)
				activeBalls &= ~(1 << i);
		}
	}

	// ====================================================================
	// time challenge and trick shot

	private void endTimeShot() {
		pottedCounts[0] += bitCount(shotPotted & ~1);
		if ((shotPotted & 1) != 0)
			respotCue();
		ballInHand = false;
		firstBreak = false;
		if ((activeBalls & ~1) == 0) {
			timeChallengeResult = 1;
			frameOver = true;
			PoolGame.endTurn(0);
			return;
		}
		nextPlayer = 0;
		PoolGame.changeState(0);
	}

	/**
	 * The trick's goal: with one or two balls out, pot them all; with more, pot the highest
	 * numbered ball, hitting it first. The cue ball must stay up.
	 */
	private void endTrickShot() {
		int objectsPotted = shotPotted & ~1;
		int[] goal = TRICK_GOALS[mode == 3 ? PoolGame.replayIndex : 0];
		int objects = objectsPotted | activeBalls & ~1;
		int wanted = goal[0] == 0 ? objects : 1 << goal[0];
		correctPot = (objectsPotted & wanted) == wanted && (shotPotted & 1) == 0
				&& (goal[1] == -1 || pocketOf[goal[0]] == goal[1]);
		rightBallHit = firstHit != -1 && (goal[2] == -1 || firstHit == goal[2])
				&& (goal[3] == 1 || (touched & ~1 & ~(1 << goal[0])) == 0);
		ballsPotted = bitCount(objectsPotted);
		if (correctPot && rightBallHit) {
			trickStage = 2;
			PoolGame.endTurn(0);
			return;
		}
		trickStage = 1;
		attemptsLeft--;
		if (attemptsLeft <= 0) {
			attemptsLeft = 0;
			PoolGame.endTurn(1);
			return;
		}
		PoolGame.changeState(5);
	}

	/** The player to shoot concedes the frame; against the computer it is always the player. */
	public static void concede(int reason) {
		endFrame(vsComputer == 1 ? 1 : nextInTurn(playerIndex));
		foulType = reason;
		foulFlag = reason;
		PoolGame.endTurn(winner == 0 ? 0 : 1);
	}

	// ====================================================================
	// the computer player

	/** The computer plays its turn, or moves on from the outcome. */
	public void advance() {
		if (phase == 5) {
			PoolGame.changeState(0);
			return;
		}
		if (phase != 0)
			return;
		thinking = false;
		if (ballInHand)
			placeCueForComputer();
		UnitState best = chooseShot();
		int[] dir = new int[2];
		int power;
		if (best != null) {
			int[] ghost = best.targetPos;
			dir[0] = ghost[0] - ballPos[0][0];
			dir[1] = ghost[1] - ballPos[0][1];
			power = 16384 + div(best.progress, Interpolator.baseLimit * 3);
		} else {
			int t = lowestBall(targetBalls != 0 ? targetBalls : activeBalls & ~1);
			if (t < 0)
				t = 1;
			dir[0] = ballPos[t][0] - ballPos[0][0];
			dir[1] = ballPos[t][1] - ballPos[0][1];
			power = 40000;
		}
		if (firstBreak)
			power = 65536;
		if (power > 65536)
			power = 65536;
		normalize(dir);
		// the weaker the opponent, the wider its aim strays
		int tier = GameSetup.opponentTier(opponentIndex);
		int spread = 2000 - tier * 150;
		if (spread < 150)
			spread = 150;
		int wobble = randomInt(-spread, spread);
		int dx = dir[0] - mul(dir[1], wobble);
		int dy = dir[1] + mul(dir[0], wobble);
		dir[0] = dx;
		dir[1] = dy;
		normalize(dir);
		PoolGame.aimAngle = angleOf(dir);
		PoolGame.powerLevel = power;
		PoolGame.spinX = 0;
		PoolGame.spinY = 0;
		if (variant == 3 && best != null) {
			selection = best.selfIndex;
			gridIndex = best.targetIndex;
		}
		applyShot(dir, power, 0, 0);
		PoolGame.changeState(4);
	}

	private static void normalize(int[] v) {
		int len = Interpolator.length(v[0], v[1]);
		if (len == 0) {
			v[0] = 0;
			v[1] = 65536;
			return;
		}
		v[0] = div(v[0], len);
		v[1] = div(v[1], len);
	}

	/**
	 * The aim angle (0..65536 a full turn) whose direction, (-sin, cos), is dir: the best of a
	 * coarse sweep, then refined by halving steps.
	 */
	private static int angleOf(int[] dir) {
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 65536; a += 512) {
			long dot = -(long) dir[0] * sin(a) + (long) dir[1] * sin(a + 16384);
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		for (int stepSize = 256; stepSize > 0; stepSize >>= 1) {
			for (int s = -1; s <= 1; s += 2) {
				int a = best + s * stepSize;
				long dot = -(long) dir[0] * sin(a) + (long) dir[1] * sin(a + 16384);
				if (dot > bestDot) {
					bestDot = dot;
					best = a;
				}
			}
		}
		return best & 65535;
	}

	/** Sine of an angle where 65536 is a full turn, 16.16: a corrected parabola, within 0.1%. */
	private static int sin(int a) {
		a &= 65535;
		boolean neg = a >= 32768;
		if (neg)
			a -= 32768;
		// x in 0..1 over the half turn, sin ~ 4x(1-x) refined
		int x = a << 1;
		int y = mul(4 * x, 65536 - x);
		y = mul(y, 50790) + mul(mul(y, y), 14746);
		return neg ? -y : y;
	}

	/** Scores every pot the computer could try, with UnitState, and returns the best. */
	private static UnitState chooseShot() {
		UnitState best = null;
		GameEngine engine = PoolGame.gameState;
		int[] toPocket = new int[2];
		for (int b = 1; b < ballCount; b++) {
			if ((targetBalls & 1 << b) == 0)
				continue;
			for (int p = 0; p < 6; p++) {
				int[] target = Interpolator.targets[p];
				toPocket[0] = target[0] - ballPos[b][0];
				toPocket[1] = target[1] - ballPos[b][1];
				int dist = Interpolator.length(toPocket[0], toPocket[1]);
				if (dist == 0)
					continue;
				normalize(toPocket);
				UnitState s = new UnitState();
				s.selfIndex = (short) b;
				s.targetIndex = (short) p;
				s.state = 7;
				s.targetPos[0] = ballPos[b][0] - 2 * toPocket[0];
				s.targetPos[1] = ballPos[b][1] - 2 * toPocket[1];
				int cx = s.targetPos[0] - ballPos[0][0];
				int cy = s.targetPos[1] - ballPos[0][1];
				int cueDist = Interpolator.length(cx, cy);
				if (cueDist == 0)
					continue;
				// cut quality: how straight the cue ball meets the line to the pocket
				int cut = mul(div(cx, cueDist), toPocket[0]) + mul(div(cy, cueDist), toPocket[1]);
				if (cut < 13107)
					continue;
				s.posX = cut;
				s.posY = 0;
				s.progress = cueDist + dist;
				if (pathClear(ballPos[0], s.targetPos, 0, b))
					s.setFlag(0);
				if (pathClear(ballPos[b], target, b, b))
					s.setFlag(1);
				if (!s.hasFlag(0) || !s.hasFlag(1))
					continue;
				s.progress = Interpolator.baseLimit * 2 - s.progress;
				if (s.progress < 0)
					s.progress = 0;
				s.updateScore();
				s.computeResult(engine);
				s.progress = cueDist + dist;
				if (best == null || s.result > best.result)
					best = s;
			}
		}
		return best;
	}

	/** With ball in hand the computer puts the cue ball where its best pot is easiest. */
	private static void placeCueForComputer() {
		int bestX = ballPos[0][0];
		int bestY = ballPos[0][1];
		int bestResult = -1;
		for (int n = 0; n < 12; n++) {
			int x = randomInt(-Interpolator.cushionX >> 16, Interpolator.cushionX >> 16) << 16;
			int y;
			if (firstBreak)
				y = -Interpolator.baulkLine - (randomInt(1, 15) << 16);
			else
				y = randomInt(-Interpolator.cushionTop >> 16, Interpolator.cushionTop >> 16) << 16;
			ballPos[0][0] = x;
			ballPos[0][1] = y;
			if (overlaps(0))
				continue;
			UnitState s = chooseShot();
			int r = s == null ? 0 : s.result;
			if (r > bestResult) {
				bestResult = r;
				bestX = x;
				bestY = y;
			}
		}
		ballPos[0][0] = bestX;
		ballPos[0][1] = bestY;
		ballPos[0][2] = Interpolator.ballRadius;
		if (overlaps(0))
			placeCue();
		activeBalls |= 1;
		ballInHand = false;
	}

	// ====================================================================
	// ball in hand

	/** The cue ball is placed in the D (UK rules, at the break). */
	public static boolean cueIsFree() {
		return variant == 0 && firstBreak;
	}

	/** The cue ball is placed behind the head string (US rules, at the break). */
	public boolean isCueMoving() {
		return variant != 0 && firstBreak;
	}

	/** The cue ball may be placed anywhere. */
	public static boolean isPlacingCue() {
		return !firstBreak;
	}

	/** The player moved ball b to pos; it may not stand on another ball. */
	public static void moveBall(int[] pos, int b) {
		ballPos[b][0] = pos[0];
		ballPos[b][1] = pos[1];
		ballPos[b][2] = Interpolator.ballRadius;
		activeBalls |= 1 << b;
		int guard = 0;
		while (overlaps(b) && guard++ < 20) {
			for (int i = 0; i < ballCount; i++) {
				if (i != b && (activeBalls & 1 << i) != 0 && touching(b, i)) {
					pushDir[0] = ballPos[b][0] - ballPos[i][0];
					pushDir[1] = ballPos[b][1] - ballPos[i][1];
					normalize(pushDir);
					ballPos[b][0] = ballPos[i][0] + pushDir[0] * 2 + 64;
					ballPos[b][1] = ballPos[i][1] + pushDir[1] * 2 + 64;
				}
			}
		}
		ballInHand = false;
		updateTargets();
	}

	/** True when the ball should be drawn. */
	public static boolean isBallVisible(int b) {
		return (activeBalls & 1 << b) != 0;
	}

	// ====================================================================
	// balls and sprites

	/** The sprite (PoolGame.ballColourNames) of ball b under the ruleset. */
	public static int spriteIndex(int b, int ruleset) {
		int n = ballValues[b];
		if (n == 0)
			return 0;
		if (n == 8)
			return 8;
		if (ruleset == 0)
			return n < 8 ? 3 : 1;
		return (n - 1) % 8 + 1;
	}

	/** True when ball b is drawn with a stripe. */
	public static boolean isStriped(int b) {
		return PoolGame.replayIndex != 0 && ballValues[b] > 8;
	}

	/** The pocket group whose cameras see ball b, or -1 when no pocket lies within radius. */
	public static int findNearestZone(int b, int radius) {
		int p = Interpolator.nearestPocket(ballPos[b]);
		int[] q = Interpolator.pocketPoints[p];
		if (Interpolator.length(ballPos[b][0] - q[0], ballPos[b][1] - q[1]) < radius)
			return p;
		return -1;
	}

	/** The D is drawn for the UK game. */
	public static boolean showsD() {
		return PoolGame.replayIndex == 0;
	}

	/** Each frame before a turn: the balls stand still, the targets follow the table. */
	public static void updateBalls() {
		activeMask = 0;
		updateTargets();
	}

	/** True when ball b may be nominated: straight pool asks for a ball and a pocket. */
	public boolean hasBall(int b) {
		return variant == 3 && mode == 0 && !firstBreak;
	}

	// ====================================================================
	// snapshots

	/** The table, the rules and the shot in play, as bytes (at most 255). */
	public byte[] snapshot() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(variant);
			out.writeByte(ballCount);
			out.writeShort(activeBalls);
			for (int i = 0; i < ballCount; i++) {
				if ((activeBalls & 1 << i) != 0) {
					out.writeInt(ballPos[i][0]);
					out.writeInt(ballPos[i][1]);
				}
			}
			saveRulesTo(out);
			out.writeInt(shotDir[0]);
			out.writeInt(shotDir[1]);
			out.writeInt(PoolGame.aimAngle);
			out.writeInt(PoolGame.powerLevel);
			out.writeInt(PoolGame.spinX);
			out.writeInt(PoolGame.spinY);
		} catch (IOException e) {
		}
		return bytes.toByteArray();
	}

	/** Puts back what snapshot saved, the shot's aim, power and spin included. */
	public void loadReplay(byte[] data) {
		if (data == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			setVariant(in.readByte());
			ballCount = in.readByte();
			activeBalls = in.readShort() & 0xffff;
			for (int i = 0; i < maxBalls; i++) {
				velocities[i][0] = velocities[i][1] = 0;
				if ((activeBalls & 1 << i) != 0) {
					ballPos[i][0] = in.readInt();
					ballPos[i][1] = in.readInt();
					ballPos[i][2] = Interpolator.ballRadius;
				} else
					ballPos[i][2] = -2 * Interpolator.ballRadius;
			}
			loadRulesFrom(in);
			shotDir[0] = in.readInt();
			shotDir[1] = in.readInt();
			PoolGame.aimAngle = in.readInt();
			PoolGame.powerLevel = in.readInt();
			PoolGame.spinX = in.readInt();
			PoolGame.spinY = in.readInt();
			PoolGame.angleVector[0] = shotDir[0];
			PoolGame.angleVector[1] = shotDir[1];
		} catch (IOException e) {
		}
		ballsMoving = false;
		updateTargets();
	}

	private static void saveRulesTo(DataOutputStream out) throws IOException {
		out.writeByte(playerIndex);
		out.writeByte(nextPlayer);
		out.writeByte(playerCount);
		out.writeByte(groups[0]);
		out.writeByte(groups[1]);
		out.writeBoolean(firstBreak);
		out.writeBoolean(ballInHand);
		out.writeBoolean(freeBall);
		out.writeByte(visitsLeft);
		out.writeByte(foulType);
		out.writeByte(shotResult);
		out.writeByte(pocketedCount);
		out.writeBoolean(frameOver);
		out.writeByte(winner);
		for (int i = 0; i < 8; i++)
			out.writeShort(playerBalls[i]);
	}

	private static void loadRulesFrom(DataInputStream in) throws IOException {
		playerIndex = in.readByte();
		nextPlayer = in.readByte();
		playerCount = in.readByte();
		groups[0] = in.readByte();
		groups[1] = in.readByte();
		firstBreak = in.readBoolean();
		ballInHand = in.readBoolean();
		freeBall = in.readBoolean();
		visitsLeft = in.readByte();
		foulType = in.readByte();
		foulFlag = foulType;
		shotResult = in.readByte();
		pocketedCount = in.readByte();
		frameOver = in.readBoolean();
		winner = in.readByte();
		for (int i = 0; i < 8; i++)
			playerBalls[i] = in.readShort();
		currentPlayer = playerIndex;
		openTable = groups[playerIndex & 1] == -1;
		updateScores();
	}

	/** The rules state, for the saved game. */
	public static void saveRules(DataOutputStream out) throws IOException {
		saveRulesTo(out);
	}

	public static void loadRules(DataInputStream in) throws IOException {
		loadRulesFrom(in);
	}

	/** The balls, for the saved game. */
	public static void saveBalls(DataOutputStream out) throws IOException {
		out.writeInt(activeBalls);
		for (int i = 0; i < maxBalls; i++) {
			out.writeInt(ballPos[i][0]);
			out.writeInt(ballPos[i][1]);
			out.writeInt(ballPos[i][2]);
		}
	}

	public void loadBalls(DataInputStream in) throws IOException {
		activeBalls = in.readInt();
		for (int i = 0; i < maxBalls; i++) {
			ballPos[i][0] = in.readInt();
			ballPos[i][1] = in.readInt();
			ballPos[i][2] = in.readInt();
			velocities[i][0] = velocities[i][1] = 0;
		}
	}

	/** The time challenge and trick shot counters and the opponent, for the saved game. */
	public static void saveExtras(DataOutputStream out) throws IOException {
		out.writeInt(timeLeft);
		out.writeInt(pottedCounts[0]);
		out.writeInt(attemptsLeft);
		out.writeInt(targetScore);
		out.writeInt(opponentIndex);
	}

	public static void loadExtras(DataInputStream in) throws IOException {
		timeLeft = in.readInt();
		pottedCounts[0] = in.readInt();
		attemptsLeft = in.readInt();
		targetScore = in.readInt();
		opponentIndex = in.readInt();
		GameSetup.setPortraits(opponentIndex);
		if (vsComputer == 1 && MainScreen.gameMode != 2)
			PoolGame.setOpponentName(GameSetup.names[opponentIndex]);
		PoolGame.updateScoreLabel();
	}

	/** After a load: the derived state follows the balls, from ball first on. */
	public void refresh(int first) {
		for (int i = first; i < maxBalls; i++) {
			if ((activeBalls & 1 << i) != 0)
				ballPos[i][2] = Interpolator.ballRadius;
		}
		ballsMoving = false;
		updateTargets();
	}
}
