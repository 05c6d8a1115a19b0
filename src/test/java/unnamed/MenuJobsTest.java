package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2, 3 and 9: the title, the menus and their pages, quit, and the records. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

	/**
	 * These are negative key codes, passed to the canvas by Driver.key.
	 */
	static final int FIRE = -5, DOWN = -2, LEFT = -3, RIGHT = -4, UP = -1, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	@BeforeClass
	public static void startGame() throws Exception {
		Driver.start();
	}

	/** From the title, as the player comes in: any key, then YES to the sound question. */
	static void toMainMenu() throws Exception {
		// Phase 0 is the title screen; once it has been passed, this branch is skipped for good.
		if (GameApp.phase == 0) {
			Driver.key(FIRE);
			Driver.key(SOFT_LEFT);
		}
		// Each pass backs out one screen, and at most eight screens are tried before the assertion
		// below fails.
		for (int i = 0; i < 8 && BaseScreen.currentScreen != MainScreen.mainMenu; i++) {
			// a message with OK alone is closed with OK, every other screen with BACK
			boolean message = BaseScreen.currentScreen == BaseScreen.confirmScreen && BaseScreen.noCommand == -1;
			Driver.key(message ? FIRE : SOFT_RIGHT);
		}
		assertSame(MainScreen.mainMenu, BaseScreen.currentScreen);
	}

	/** Moves the selection of the current menu down to item, then fires. */
	static void choose(Viewport item) throws Exception {
		// The cast throws if the current screen is not a Menu. After twelve DOWN presses without
		// reaching the item, the assertSame fails.
		Menu menu = (Menu) BaseScreen.currentScreen;
		for (int i = 0; i < 12 && menu.selected() != item; i++) {
			Driver.key(DOWN);
		}
		assertSame(item, menu.selected());
		Driver.key(FIRE);
	}

	@Test
	public void a_titleAsksAboutSoundThenShowsTheMainMenu() throws Exception {
		// This holds only because this test runs first, before any key has left the title.
		assertEquals(0, GameApp.phase);
		Driver.key(FIRE);
		assertEquals(1, GameApp.phase);
		assertTrue(BaseScreen.currentScreen instanceof InfoPage);
		Driver.key(SOFT_LEFT);
		assertTrue(MainScreen.soundOn);
		assertSame(MainScreen.mainMenu, BaseScreen.currentScreen);
		// The other tests pick main menu items by index: 1 records, 2 options, 3 help, 4 about, 5
		// quit.
		assertEquals(6, MainScreen.mainMenu.items.size());
	}

	@Test
	public void b_optionsToggleSoundAndStepTheVolume() throws Exception {
		toMainMenu();
		choose(((Viewport) MainScreen.mainMenu.items.elementAt(2)));
		Menu options = (Menu) BaseScreen.currentScreen;
		Viewport sound = (Viewport) options.items.elementAt(1);
		Viewport volume = (Viewport) options.items.elementAt(2);
		boolean before = MainScreen.soundOn;
		choose(sound);
		assertEquals(!before, MainScreen.soundOn);
		// Starting from 95, the test expects one RIGHT press to reach 100 and two LEFT presses to
		// bring it to 80.
		MidiSound.setVolume(0, 95);
		choose(volume);
		Driver.key(RIGHT);
		assertEquals(100, MidiSound.volumes[0]);
		Driver.key(LEFT);
		Driver.key(LEFT);
		assertEquals(80, MidiSound.volumes[0]);
	}

	@Test
	public void c_helpPagesScrollAndCreditsRollBack() throws Exception {
		toMainMenu();
		choose(((Viewport) MainScreen.mainMenu.items.elementAt(3)));
		Menu help = MainScreen.helpMenu;
		assertSame(help, BaseScreen.currentScreen);
		choose((Viewport) help.items.elementAt(3));
		InfoPage rules = (InfoPage) BaseScreen.currentScreen;
		assertTrue(rules.page.contentBounds.height > rules.bounds.height);
		// DOWN is held across twenty frames instead of going through Driver.key, which releases
		// after one frame. A scrollY below zero means the page has moved.
		Application.canvas.keyPressed(DOWN);
		Driver.frames(20);
		Application.canvas.keyReleased(DOWN);
		assertTrue(rules.page.scrollY < 0);
		Driver.key(SOFT_RIGHT);
		assertSame(help, BaseScreen.currentScreen);
		choose((Viewport) help.items.elementAt(4));
		assertSame(MainScreen.creditsPage, BaseScreen.currentScreen);
		// The credits return to the help menu by themselves. The test allows up to 60 times 25
		// frames for this.
		for (int i = 0; i < 60 && BaseScreen.currentScreen == MainScreen.creditsPage; i++) {
			Driver.frames(25);
		}
		assertSame(help, BaseScreen.currentScreen);
	}

	@Test
	public void d_aboutShowsTheVersion() throws Exception {
		toMainMenu();
		choose(((Viewport) MainScreen.mainMenu.items.elementAt(4)));
		InfoPage about = (InfoPage) BaseScreen.currentScreen;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < about.page.items.size(); i++) {
			text.append(((TextLabel) about.page.items.elementAt(i)).text);
		}
		// Only checks that some line starts with V, whatever number follows.
		assertTrue(text.toString(), text.toString().indexOf("\nV") >= 0);
	}

	@Test
	public void e_hiscoresShowTheDefaultTables() throws Exception {
		toMainMenu();
		choose(((Viewport) MainScreen.mainMenu.items.elementAt(1)));
		choose((Viewport) MainScreen.recordsMenu.items.elementAt(1));
		assertSame(MainScreen.hiscoresMenu, BaseScreen.currentScreen);
		choose(MainScreen.timeTrialSlotButtons[0]);
		assertSame(MainScreen.hiscoreLayout, BaseScreen.currentScreen);
		assertEquals(6000, GameApp.hiscores.getScore(0, 0));
		assertEquals("6,000", MainScreen.formatCompactScore(6000));
	}

	@Test
	public void f_quitAsksFirstAndNoStays() throws Exception {
		toMainMenu();
		choose(((Viewport) MainScreen.mainMenu.items.elementAt(5)));
		assertTrue(BaseScreen.currentScreen instanceof InfoPage);
		// The right soft key answers no, so the app keeps running.
		Driver.key(SOFT_RIGHT);
		assertSame(MainScreen.mainMenu, BaseScreen.currentScreen);
		assertTrue(Application.running);
	}

	@Test
	public void g_aChangedVolumeSurvivesARestart() throws Exception {
		// Saving at 30 and then loading after setting 100 must bring back 30. Loading must also
		// leave the hiscores non-zero.
		MidiSound.setVolume(0, 30);
		GameApp.saveSettings();
		MidiSound.setVolume(0, 100);
		GameApp.loadSettings();
		assertEquals(30, MidiSound.volumes[0]);
		assertFalse(GameApp.hiscores.getScore(0, 0) == 0);
	}
}
