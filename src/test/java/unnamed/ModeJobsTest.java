/*
 * Drives whole survival, career, pro tour, replay and best-run flows through key presses and frame
 * steps, checking the game's static fields after each step. The tests share that static state and
 * run in name order, so later tests see whatever earlier ones leave, and two of them clear the
 * saved-game slot their match used. Helpers from MatchJobsTest and MenuJobsTest start and leave
 * matches and pick menu entries, while survival and fireTo wrap the key sequences repeated here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 7, 8 and 10 to 12: survival, career, the pro tour's lock, replays and best runs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModeJobsTest {

	/**
	 * Key code pressed as fire throughout; -6 is pressed while the left label reads SKIP, and -7
	 * goes back a menu.
	 */
	static final int FIRE = -5;

	@BeforeClass
	public static void startGame() throws Exception {
		Driver.start();
	}

	/**
	 * Starts a survival mode, passes its result screen with two fires and asserts GameApp.phase 2,
	 * the same value continueMode checks once CONTINUE brings a game back.
	 */
	static void survival(Viewport mode) throws Exception {
		MatchJobsTest.startMatch(MainScreen.survivalButton, mode);
		assertSame(MainScreen.resultScreen, BaseScreen.currentScreen);
		Driver.key(FIRE);
		Driver.key(FIRE);
		assertEquals(2, GameApp.phase);
	}

	@Test
	public void a_timeChallengeLoadsItsLayoutAndTheClockEndsTheRound() throws Exception {
		survival(MainScreen.timeChallengeButton);
		assertEquals(2, GameEngine.mode);
		assertEquals(1, PoolGame.levelData.size());
		// Masking off bit 0, the ball the best-run test keeps as the cue ball, leaves the object
		// balls: the layout puts 15 of them on the table.
		assertEquals(15, FixedMath.bitCount(GameEngine.activeBalls & ~1));
		assertEquals(11, GameEngine.phase);
		Driver.key(FIRE);
		// The clock reads near 120000 (within 2000) after the first fire, and setting it to 40
		// lets 30 frames run it down to 0.
		assertEquals(120000, GameEngine.timeLeft, 2000);
		GameEngine.timeLeft = 40;
		Driver.frames(30);
		assertEquals(0, GameEngine.timeLeft);
		// Up to 10 fires move on from the ended round to the result screen with outcome 1, then up
		// to 4 more lead back to the survival menu.
		for (int i = 0; i < 10 && GameApp.phase == 2; i++) {
			Driver.key(FIRE);
			Driver.frames(10);
		}
		assertEquals(1, GameApp.phase);
		assertSame(MainScreen.resultScreen, BaseScreen.currentScreen);
		assertEquals(1, KnockoutScreen.outcome);
		for (int i = 0; i < 4 && BaseScreen.currentScreen == MainScreen.resultScreen; i++) {
			Driver.key(FIRE);
		}
		assertSame(MainScreen.survivalMenu, BaseScreen.currentScreen);
	}

	@Test
	public void b_trickShotCopiedFromItsDemoWinsTheRound() throws Exception {
		survival(MainScreen.trickShotButton);
		assertEquals(3, GameEngine.mode);
		assertEquals(5, GameEngine.attemptsLeft);
		assertEquals(11, GameEngine.phase);
		// the game menu's SHOW DEMO plays the trick from the level's file, then the player tries
		Driver.key(FIRE);
		Driver.frames(20);
		MatchJobsTest.chooseInGameMenu(PoolGame.demoOption);
		assertEquals(11, GameEngine.phase);
		Driver.key(FIRE);
		Driver.frames(20);
		// Engine phase 6 is the demo's playback; once replayStep is nonzero the left label must
		// read SKIP, and -6 ends it.
		assertEquals(6, GameEngine.phase);
		for (int i = 0; i < 60 && GameEngine.phase == 6; i++) {
			Driver.frames(10);
			if (GameEngine.replayStep != 0) {
				assertEquals("SKIP", PoolGame.leftLabel);
				Driver.key(-6);
			}
		}
		assertEquals(5, GameEngine.phase);
		// Watching the demo leaves all 5 attempts.
		assertEquals(5, GameEngine.attemptsLeft);
		// the player copies the demo: its aim is kept, its power set again on the bar
		fireTo(3);
		Application.canvas.keyPressed(-1);
		// Holds key -1 until the power bar reaches 53833 - 1170 = 52663, then releases it;
		// stepping one frame at a time stops at the first frame at or past that level.
		while (PoolGame.powerLevel < 53833 - 1170) {
			Driver.frames(1);
		}
		Application.canvas.keyReleased(-1);
		fireTo(4);
		for (int i = 0; i < 60 && GameEngine.phase == 4; i++) {
			Driver.frames(10);
		}
		// A trickStage of 2 and 300 cash record the won round.
		assertEquals(2, GameEngine.trickStage);
		assertEquals(300, KnockoutScreen.cash);
		// the next round plays its own demo at the first fire
		for (int i = 0; i < 12 && (GameApp.phase != 2 || GameEngine.phase != 11); i++) {
			Driver.key(FIRE);
			Driver.frames(10);
		}
		assertEquals(1, PoolGame.replayIndex);
		fireTo(6);
		MatchJobsTest.leaveMatch();
		// Drops the survival saved game that leaving writes to slot 4, so later tests that open
		// survival do not meet the saved-game menu.
		GameApp.clearSave(4);
	}

	/**
	 * Presses fire with 5 frames between, at most 12 times, stopping as soon as the engine reaches
	 * phase; the assert fails the test if it never does.
	 */
	static void fireTo(int phase) throws Exception {
		for (int i = 0; i < 12 && GameEngine.phase != phase; i++) {
			Driver.key(FIRE);
			Driver.frames(5);
		}
		assertEquals(phase, GameEngine.phase);
	}

	@Test
	public void c_careerDayOpensTheVenueAndTheProTourStaysLocked() throws Exception {
		MatchJobsTest.startMatch(MainScreen.careerButton, MainScreen.careerLevelButtons[0]);
		assertTrue(BaseScreen.currentScreen instanceof InfoPage);
		Driver.key(FIRE);
		// Fire on the InfoPage opens the venue: GameApp.phase 3, its level loaded and the first
		// venue state 0.
		assertEquals(3, GameApp.phase);
		assertTrue(VenueScreen.levelLoaded);
		assertEquals(0, VenueScreen.states[0]);
		GameApp.goBack();
		MenuJobsTest.toMainMenu();
		MenuJobsTest.choose(MainScreen.startButton);
		MenuJobsTest.choose(MainScreen.proTourButton);
		assertTrue(BaseScreen.currentScreen instanceof InfoPage);
		// With the pro tour locked, choosing it shows an InfoPage and GameApp.phase stays 1
		// instead of starting play.
		assertEquals(1, GameApp.phase);
	}

	@Test
	public void d_aSavedReplayIsListedAndPlaysBack() throws Exception {
		MatchJobsTest.startMatch(MainScreen.quickMatchButton, MainScreen.nineBallButton);
		Driver.key(FIRE);
		MatchJobsTest.playShot();
		// The test expects saveReplay to return 0 here; clearSave(2) then drops the quick match
		// save left by leaveMatch, so later quick matches do not meet the saved-game menu.
		assertEquals(0, GameApp.saveReplay("TEST SHOT", 1));
		MatchJobsTest.leaveMatch();
		GameApp.clearSave(2);
		MenuJobsTest.choose(MainScreen.recordsButton);
		MenuJobsTest.choose(MainScreen.savedReplaysButton);
		// Slot 1's label is the name passed to saveReplay, and choosing it plays back at once:
		// gameMode 4, engine phase 6.
		assertEquals("TEST SHOT", ((TextLabel) MainScreen.replaySlotButtons[1].child).text);
		MenuJobsTest.choose(MainScreen.replaySlotButtons[1]);
		assertEquals(2, GameApp.phase);
		assertEquals(4, MainScreen.gameMode);
		assertEquals(6, GameEngine.phase);
		// at its end SKIP returns to the list, where keys act again: BACK to RECORDS
		for (int i = 0; i < 60 && GameApp.phase == 2; i++) {
			Driver.frames(10);
			if ("SKIP".equals(PoolGame.leftLabel)) {
				Driver.key(-6);
			}
		}
		assertSame(MainScreen.replayMenu, BaseScreen.currentScreen);
		Driver.key(-7);
		assertSame(MainScreen.recordsMenu, BaseScreen.currentScreen);
	}

	@Test
	public void e_aRunThatWinsTheFrameIsStoredAsABestRunAndPlaysBack() throws Exception {
		MatchJobsTest.startMatch(MainScreen.quickMatchButton, MainScreen.nineBallButton);
		Driver.key(FIRE);
		// the break pots the 1, then the 2 and the 9 go down, each set straight at the corner
		int[] balls = { 1, 2, 9 };
		for (int i = 0; i < 3; i++) {
			fireTo(1);
			// Each pass clears the table to the cue ball (bit 0) plus the balls still to pot, puts
			// the target at (15, 35) and parks the rest aside: on the first pass ball 2 goes to
			// (-10, -24) and ball 9 to (-10, -28), each shifted left 16 into fixed point.
			GameEngine.activeBalls = 1;
			for (int j = i; j < 3; j++) {
				GameEngine.activeBalls |= 1 << balls[j];
				GameEngine.ballPos[balls[j]][0] = (j == i ? 15 : -10) << 16;
				GameEngine.ballPos[balls[j]][1] = (j == i ? 35 : -20 - 4 * j) << 16;
			}
			// The cue ball at (6, 26) lies 9 across and 9 along from the target, so every pass is
			// the same shot with the same aim angle.
			GameEngine.ballPos[0][0] = 6 << 16;
			GameEngine.ballPos[0][1] = 26 << 16;
			PoolGame.aimAngle = 57344;
			MatchJobsTest.playShot();
		}
		// After the third pot the frame is won: engine phase 12, a best break of 3 and its three
		// shots kept for playback.
		assertEquals(12, GameEngine.phase);
		assertEquals(3, PoolGame.bestBreak);
		assertEquals(3, PoolGame.bestBreakShots.size());
		// the STATISTICS page: LONGEST RUN and BEST BREAK
		fireTo(16);
		assertEquals(3, PoolGame.getPlayerStat(1, 4));
		assertEquals(1, PoolGame.getPlayerStat(1, 5));
		for (int i = 0; i < 10 && GameApp.phase == 2; i++) {
			Driver.key(FIRE);
			Driver.frames(10);
		}
		MenuJobsTest.toMainMenu();
		MenuJobsTest.choose(MainScreen.recordsButton);
		MenuJobsTest.choose(MainScreen.bestRunsButton);
		TextLabel label = (TextLabel) MainScreen.bestRunSlotButtons[0].child;
		// The best-run label names the opponent and the run length.
		assertEquals("VS " + GameSetup.names[GameEngine.opponentIndex] + " : 3", label.text);
		MenuJobsTest.choose(MainScreen.bestRunSlotButtons[0]);
		assertEquals(6, GameEngine.phase);
		// the three shots play back until the nine is down, then SKIP returns to the list
		for (int i = 0; i < 90 && GameEngine.activeBalls != 1; i++) {
			Driver.frames(10);
		}
		assertEquals(1, GameEngine.activeBalls);
		assertEquals(3, GameEngine.replaySegment);
		assertEquals("SKIP", PoolGame.leftLabel);
		Driver.key(-6);
		assertSame(MainScreen.bestRunsMenu, BaseScreen.currentScreen);
		Driver.key(-7);
		assertSame(MainScreen.recordsMenu, BaseScreen.currentScreen);
	}
}
