/*
 * Checks that a quick match or survival run left through the main menu is written to a saved game
 * and restored by CONTINUE, that RESTART clears it after a confirmation, and how the career's best
 * level is recorded and kept. The tests run in name order and build on each other: b expects the
 * quick match save that a leaves behind, and b2 sorts between b and c.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.game.GameApp;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 13 (CONTINUE and RESTART) and the unlock rule of jobs 11 and 12: CONTINUE, RESTART and the career's best level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedGameJobsTest {

	static final int FIRE = -5;

	@BeforeClass
	public static void startGame() throws Exception {
		Driver.start();
	}

	/** START, the mode again, CONTINUE on its pause menu: the game is back. */
	static void continueMode(Viewport mode) throws Exception {
		MenuJobsTest.choose(MainScreen.startButton);
		MenuJobsTest.choose(mode);
		// The saved-game menu shows here only because a save exists for the chosen mode.
		assertSame(MainScreen.savedGameMenu, BaseScreen.currentScreen);
		MenuJobsTest.choose(MainScreen.continueButton);
		assertEquals(2, GameApp.phase);
	}

	@Test
	public void a_aMatchLeftThroughMainMenuContinuesWhereItWas() throws Exception {
		MatchJobsTest.startMatch(MainScreen.quickMatchButton, MainScreen.straightPoolButton);
		Driver.key(FIRE);
		MatchJobsTest.playShot();
		MatchJobsTest.leaveMatch();
		int x = GameEngine.ballPos[5][0];
		int y = GameEngine.ballPos[5][1];
		int onTable = GameEngine.activeBalls;
		int opponent = GameEngine.opponentIndex;
		// the record in RMS is all that CONTINUE reads
		GameEngine.ballPos[5][0] = 0;
		GameEngine.activeBalls = 1;
		GameEngine.opponentIndex = 0;
		PoolGame.infoLines[1] = "";

		continueMode(MainScreen.quickMatchButton);
		assertEquals(3, PoolGame.replayIndex);
		assertEquals(onTable, GameEngine.activeBalls);
		assertEquals(x, GameEngine.ballPos[5][0]);
		assertEquals(y, GameEngine.ballPos[5][1]);
		assertEquals(GameSetup.unlockOrder[0], opponent);
		assertEquals(opponent, GameEngine.opponentIndex);
		assertEquals(GameSetup.names[opponent], PoolGame.infoLines[1]);
		MatchJobsTest.leaveMatch();
	}

	@Test
	public void b_restartAsksThenStartsAfresh() throws Exception {
		// The leaveMatch closing test a left the quick match save in slot 2.
		assertTrue(GameApp.hasSavedGame(2));
		MenuJobsTest.toMainMenu();
		MenuJobsTest.choose(MainScreen.startButton);
		MenuJobsTest.choose(MainScreen.quickMatchButton);
		MenuJobsTest.choose(MainScreen.restartButton);
		assertSame(BaseScreen.confirmScreen, BaseScreen.currentScreen);
		// FIRE accepts the confirmation: the slot is emptied and the mode list shows again.
		Driver.key(FIRE);
		assertFalse(GameApp.hasSavedGame(2));
		assertSame(MainScreen.gameSelectMenu, BaseScreen.currentScreen);
	}

	@Test
	public void b2_aSurvivalRunLeftThroughMainMenuContinues() throws Exception {
		MatchJobsTest.startMatch(MainScreen.survivalButton, MainScreen.timeChallengeButton);
		Driver.key(FIRE);
		Driver.key(FIRE);
		MatchJobsTest.leaveMatch();
		assertTrue(GameApp.hasSavedGame(4));
		continueMode(MainScreen.survivalButton);
		assertEquals(2, GameEngine.mode);
		// All 16 bits are set: the full rack plus the cue ball.
		assertEquals(16, FixedMath.bitCount(GameEngine.activeBalls));
		MatchJobsTest.leaveMatch();
	}

	@Test
	public void c_onlyAHigherLevelIsRecordedAndATournamentsUnlockIsKept() throws Exception {
		int best = MainScreen.bestScores[1];
		// recordScore accepts only a strictly higher level: best + 1 is stored once, and both a
		// repeat of it and the old best are refused.
		assertTrue(MainScreen.recordScore(1, best + 1));
		assertFalse(MainScreen.recordScore(1, best + 1));
		assertFalse(MainScreen.recordScore(1, best));
		assertEquals(best + 1, MainScreen.bestScores[1]);
		// the first tournament's last round won: its completion page unlocks the next, in RMS at once
		MainScreen.bestScores[1] = 7;
		MatchJobsTest.startMatch(MainScreen.proTourButton, MainScreen.proTourLevelButtons[0]);
		assertSame(MainScreen.resultScreen, BaseScreen.currentScreen);
		// Setting round to roundCount() - 1 makes the following FIRE complete the tournament's
		// last round.
		KnockoutScreen.round = KnockoutScreen.roundCount() - 1;
		Driver.key(FIRE);
		assertTrue(KnockoutScreen.unlockedNext);
		// Zeroing the field before loadSettings shows the 8 is read back from storage: the unlock
		// raised the best from 7 to 8 and wrote it at once.
		MainScreen.bestScores[1] = 0;
		GameApp.loadSettings();
		assertEquals(8, MainScreen.bestScores[1]);
	}
}
