package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.lib.sys.Application;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine's rules the match jobs rest on: collisions, pockets, fouls, turns and the frame's end. */
public class EngineRulesTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Driver.start();
	}

	/** A frame of the ruleset with only the given balls ({ball, x, y} in inches) on the table. */
	static void table(int ruleset, int[][] balls) {
		GameEngine.mode = 0;
		GameEngine.vsComputer = 0;
		GameEngine.setupMatch(ruleset, 2);
		GameEngine.playerIndex = 0;
		PoolGame.gameState.initLevel(ruleset);
		GameEngine.firstBreak = false;
		GameEngine.activeBalls = 0;
		for (int i = 0; i < balls.length; i++) {
			int b = balls[i][0];
			GameEngine.ballPos[b][0] = balls[i][1] << 16;
			GameEngine.ballPos[b][1] = balls[i][2] << 16;
			GameEngine.ballPos[b][2] = 0;
			GameEngine.velocities[b][0] = 0;
			GameEngine.velocities[b][1] = 0;
			GameEngine.activeBalls |= 1 << b;
		}
		PoolGame.gameState.setPhase(0);
	}

	/** The next turn starts, as it does once the player has seen the outcome; returns its player. */
	static int nextTurn() {
		PoolGame.gameState.setPhase(0);
		return GameEngine.playerIndex;
	}

	/** Strikes the cue ball towards (x, y) and runs the physics until the shot is judged. */
	static void shoot(int x, int y, int power) {
		int dx = (x << 16) - GameEngine.ballPos[0][0];
		int dy = (y << 16) - GameEngine.ballPos[0][1];
		int length = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
		int[] dir = { (int) ((long) dx * 65536 / length), (int) ((long) dy * 65536 / length) };
		PoolGame.gameState.applyShot(dir, power, 0, 0);
		GameEngine.phase = 4;
		Application.frameMillis = 40;
		Application.frameTime = (40 << 16) / 1000;
		int ticks = 0;
		do {
			PoolGame.gameState.tickPhysics();
		} while ((GameEngine.ballsMoving || GameEngine.progress < 3 * GameEngine.limit) && ++ticks < 3000);
		assertTrue("the balls came to rest", ticks < 3000);
	}

	@Test
	public void aStraightShotKnocksTheObjectBallIntoTheCornerAndKeepsTheTurn() {
		table(2, new int[][] { { 0, 6, 26 }, { 1, 15, 35 }, { 9, -10, -20 } });
		shoot(15, 35, 40000);
		assertEquals(0, GameEngine.activeBalls & 1 << 1);
		assertTrue((GameEngine.activeBalls & 1) != 0);
		assertEquals(0, GameEngine.foulType);
		assertEquals(0, nextTurn());
	}

	@Test
	public void aBallStopsAtTheCushionAndAMissPassesTheTurnWithBallInHand() {
		table(0, new int[][] { { 0, 0, -30 }, { 1, 10, 30 } });
		shoot(-10, -30, 20000);
		int x = GameEngine.ballPos[0][0] >> 16;
		assertTrue("the cue ball stays on the table", x >= -20 && x <= 20);
		assertTrue((GameEngine.activeBalls & 1) != 0);
		assertEquals(1, GameEngine.foulType);
		assertTrue(GameEngine.ballInHand);
		assertEquals(1, nextTurn());

		// UK rules give two visits: a miss on the first keeps the turn, without "TURN OVER"
		GameEngine.ballPos[0][0] = 0;
		GameEngine.ballPos[0][1] = -30 << 16;
		shoot(10, 30, 30000);
		assertEquals(0, GameEngine.foulType);
		assertEquals(1, GameEngine.shotResult);
		assertEquals(1, nextTurn());
	}

	@Test
	public void theCueBallInAPocketIsAScratch() {
		table(1, new int[][] { { 0, 10, 30 }, { 3, -10, -30 } });
		shoot(20, 40, 30000);
		assertEquals(2, GameEngine.foulType);
		assertTrue(GameEngine.ballInHand);
		assertEquals(1, nextTurn());
	}

	@Test
	public void pottingTheNineLegallyWinsTheFrame() {
		table(2, new int[][] { { 0, 6, 26 }, { 9, 15, 35 } });
		PoolGame.scores[0] = 0;
		shoot(15, 35, 40000);
		assertEquals(0, GameEngine.activeBalls & 1 << 9);
		assertEquals(0, GameEngine.foulType);
		assertEquals(1, PoolGame.scores[0]);
	}

	@Test
	public void straightPoolCountsOnlyTheNominatedBallInTheNominatedPocket() {
		table(3, new int[][] { { 0, 6, 26 }, { 1, 15, 35 }, { 2, -10, -20 }, { 3, -12, -20 } });
		GameEngine.targetScore = 50;
		GameEngine.selection = 1;
		GameEngine.gridIndex = 5;
		shoot(15, 35, 40000);
		assertEquals(8, GameEngine.foulType);
		assertEquals(1, nextTurn());
		assertFalse(GameEngine.playerBalls[0] > 0);
	}

	/** ZIG ZAG (trick 1) with the cue ball, the nine and one other ball, and the attempts left. */
	static void zigZag(int[] otherBall, int attempts) {
		table(2, new int[][] { { 0, 6, 26 }, { 9, 15, 35 }, otherBall });
		GameEngine.mode = 3;
		PoolGame.replayIndex = 1;
		GameEngine.attemptsLeft = attempts;
	}

	@Test
	public void aTrickCountsOnlyWhenItsOwnGoalIsMet() {
		// ZIG ZAG: the nine potted, hit first, no other ball touched
		zigZag(new int[] { 1, -10, -20 }, 5);
		shoot(15, 35, 40000);
		assertEquals(2, GameEngine.trickStage);

		// with another ball in the nine's path the pot touches it and misses the goal
		zigZag(new int[] { 1, 18, 38 }, 5);
		shoot(15, 35, 65536);
		assertEquals(1, GameEngine.trickStage);
		assertEquals(4, GameEngine.attemptsLeft);
		assertEquals(-1, GameEngine.winner);

		// the fifth miss ends the round
		zigZag(new int[] { 1, 18, 38 }, 1);
		shoot(15, 35, 65536);
		assertEquals(0, GameEngine.attemptsLeft);
		assertEquals(1, GameEngine.winner);
	}
}
