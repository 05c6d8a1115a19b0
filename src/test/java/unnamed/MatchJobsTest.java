package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.game.GameApp;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 5 and 6: a quick match against the computer, two players, and the in-game menus. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchJobsTest {

	static final int FIRE = -5, SOFT_RIGHT = -7;

	@BeforeClass
	public static void startGame() throws Exception {
		Driver.start();
	}

	/** START > the game mode item > the ruleset, from the main menu. */
	static void startMatch(Viewport modeItem, Viewport rulesetItem) throws Exception {
		MenuJobsTest.toMainMenu();
		MenuJobsTest.choose(MainScreen.startButton);
		MenuJobsTest.choose(modeItem);
		MenuJobsTest.choose(rulesetItem);
	}

	/** Fire until the shot is on its way (place the cue ball, aim, spin, power), then let it run. */
	static void playShot() throws Exception {
		for (int i = 0; i < 12 && GameEngine.phase != 4; i++) {
			Driver.key(FIRE);
			Driver.frames(10);
		}
		assertEquals(4, GameEngine.phase);
		for (int i = 0; i < 40 && GameEngine.phase == 4; i++) {
			Driver.frames(10);
		}
	}

	/** Back to the menus the player's way: the game menu's MAIN MENU (OK first after a shot, whose right key is REPLAY). */
	static void leaveMatch() throws Exception {
		for (int i = 0; i < 60 && GameEngine.phase != 1 && GameEngine.phase != 4 && GameEngine.phase != 10; i++) {
			if (GameEngine.phase == 0 || GameEngine.phase == 5 || GameEngine.phase == 11 || GameEngine.phase >= 15) {
				Driver.key(FIRE);
			}
			Driver.frames(10);
		}
		chooseInGameMenu(PoolGame.mainMenuOption);
		assertEquals(1, GameApp.phase);
	}

	/** The right soft key opens the game menu; down to the option, then fire. */
	static void chooseInGameMenu(Viewport option) throws Exception {
		Driver.key(SOFT_RIGHT);
		assertSame(PoolGame.gameMenu, PoolGame.overlayScreen);
		for (int i = 0; i < 8 && PoolGame.gameMenu.selected() != option; i++) {
			Driver.key(-2);
		}
		Driver.key(FIRE);
		Driver.frames(20);
	}

	@Test
	public void a_quickMatchShotMovesTheBallsAndTheGameMenuLeaves() throws Exception {
		startMatch(MainScreen.quickMatchButton, MainScreen.ukEightBallButton);
		assertTrue(BaseScreen.currentScreen instanceof GameSetup);
		Driver.key(FIRE);
		assertEquals(2, GameApp.phase);
		assertEquals(0, PoolGame.replayIndex);
		assertEquals(1, GameEngine.vsComputer);
		int[] rackBall = (int[]) GameEngine.ballPos[1].clone();
		playShot();
		assertFalse("the shot ended", GameEngine.phase == 4);
		// The score sits centred in the bar, the opponent's name 2 scaled pixels after it.
		Field infoBox = PoolGame.class.getDeclaredField("infoBox");
		infoBox.setAccessible(true);
		assertEquals((240 + PoolGame.scoreLabelWidth >> 1) + CameraBase.scale(2), ((Box) infoBox.get(null)).x);
		assertNotEquals("the break moved the rack", rackBall[0] + "," + rackBall[1],
				GameEngine.ballPos[1][0] + "," + GameEngine.ballPos[1][1]);
		leaveMatch();
		assertTrue(GameApp.hasSavedGame(2));
		GameApp.clearSave(2);
	}

	@Test
	public void b_multiplayerKillerStartsWithoutSetup() throws Exception {
		startMatch(MainScreen.multiplayerButton, MainScreen.killerPoolButton);
		assertEquals(2, GameApp.phase);
		assertEquals(0, GameEngine.vsComputer);
		assertEquals(4, PoolGame.replayIndex);
		leaveMatch();
		GameApp.clearSave(3);
	}

	@Test
	public void c_aMatchConcededBeforeAnyShotOffersItsReplayMenu() throws Exception {
		startMatch(MainScreen.quickMatchButton, MainScreen.ukEightBallButton);
		Driver.key(FIRE);
		// The player's turn starts with the cue ball in hand; the game menu concedes the frame.
		Driver.key(FIRE);
		Driver.frames(10);
		chooseInGameMenu(PoolGame.concedeOption);
		assertEquals(12, GameEngine.phase);
		// REPLAY > LAST SHOT with no shot recorded closes the menu on the summary.
		Driver.key(SOFT_RIGHT);
		assertSame(PoolGame.replayOptionsMenu, PoolGame.overlayScreen);
		Driver.key(FIRE);
		assertFalse(PoolGame.dialogShown);
		assertEquals(12, GameEngine.phase);
		GameApp.clearSave(2);
	}
}
