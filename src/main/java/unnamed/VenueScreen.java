package unnamed;

import com.slg.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The career venue (GameApp state 3, its own canvas): one career day at a time. It shows the
 * day's next challenger from KnockoutScreen's tables with the game and the stake; fire plays him
 * through the game setup screen, and the match comes back here (PoolGame.careerMatch) with its
 * winner in recordResult. A win adds the stake to the Progress cash and brings on the next
 * challenger; a loss ends the day failed, beating the last challenger ends it passed. Fire on a
 * finished day opens the KnockoutScreen summary. The right soft key opens the game menu, whose
 * MAIN MENU leaves for the main menu and keeps the day for CONTINUE.
 */
public final class VenueScreen extends CameraBase implements Frame {

    // A day has been set up by prepareLevel or load
    public static boolean levelLoaded = false;
    // The finished day was won
    public static boolean passed = false;
    // A day is under way: its state goes into the career save with Progress
    public static boolean dayInProgress = false;

    /**
     * states[0]: 0 at the venue, 4 playing a challenger, 5 the day is over. states[1]: the
     * challenger up next, an index into the day's row of KnockoutScreen.opponentTable. states[2]:
     * the cash the day started with.
     */
    public static int[] states = new int[3];

    public static Menu mainMenu = new Menu();

    // The career day (Progress level) being played
    private static int day = 0;
    // The page is built again on the next frame
    private static boolean redraw = true;
    private static boolean menuOpen = false;
    private static Viewport menuTitle = new Viewport(false);
    private static Viewport mainMenuOption = new Viewport(true);
    private static FlowPanel page = new FlowPanel();

    public VenueScreen() {
        menuTitle.child = new TextLabel(BaseScreen.headerFont, "GAME MENU");
        mainMenuOption.child = new TextLabel(BaseScreen.smallFont, "MAIN MENU");
        mainMenu.add(menuTitle);
        mainMenu.add(mainMenuOption);
        mainMenu.owner = this;
        mainMenu.bounds.width = (short) screenWidth;
        mainMenu.bounds.height = (short) (2 * MainScreen.barImage.height(0));
        mainMenu.bounds.y = (short) ((screenHeight - mainMenu.bounds.height) / 2);

        page.flags = 3;
        page.bounds.y = (short) (BaseScreen.headerFont.height() * 2);
        page.bounds.width = (short) screenWidth;
        page.bounds.height = (short) (MainScreen.barY - page.bounds.y);
    }

    public static void requestRedraw() {
        redraw = true;
    }

    public static void resetLevelState() {
        levelLoaded = false;
        passed = false;
        dayInProgress = false;
        states[0] = 0;
        states[1] = 0;
        states[2] = 0;
        menuOpen = false;
    }

    /**
     * Sets up career day level with its first challenger up.
     */
    public void prepareLevel(int level) {
        day = level;
        states[0] = 0;
        states[1] = 0;
        states[2] = Progress.getScore();
        passed = false;
        levelLoaded = true;
        dayInProgress = true;
        menuOpen = false;
        redraw = true;
    }

    public void load(DataInputStream input) throws IOException {
        day = input.readInt();
        for (int i = 0; i < states.length; i++) {
            states[i] = input.readInt();
        }
        passed = input.readBoolean();
        levelLoaded = true;
        menuOpen = false;
        redraw = true;
    }

    public void save(DataOutputStream output) throws IOException {
        output.writeInt(day);
        for (int i = 0; i < states.length; i++) {
            output.writeInt(states[i]);
        }
        output.writeBoolean(passed);
    }

    /**
     * The venue match is over and winner (0 the player) took it.
     */
    public static void recordResult(int winner) {
        if (winner == 0) {
            Progress.addScore(KnockoutScreen.prizeTable[day][states[1]]);
            states[1]++;
            passed = states[1] == KnockoutScreen.opponentTable[day].length;
            states[0] = passed ? 5 : 0;
        } else {
            passed = false;
            states[0] = 5;
        }
        redraw = true;
    }

    // The next challenger, as KnockoutScreen.startMatch sets up a career match.
    private static void playNext() {
        int opponent = KnockoutScreen.opponentTable[day][states[1]];
        int target = KnockoutScreen.targetTable[day][states[1]];
        PoolGame.careerMatch = true;
        PoolGame.knockoutMatch = false;
        GameEngine.mode = 0;
        GameEngine.setOpponent(opponent);
        PoolGame.replayIndex = KnockoutScreen.matchTypes[day];
        Progress.lives = day < 2 ? 0 : (day < 4 ? 1 : 2);
        if (PoolGame.replayIndex == 3) {
            PoolGame.setBestOf(1);
            GameEngine.targetScore = target;
        } else {
            PoolGame.setBestOf(target);
        }
        states[0] = 4;
        GameSetup.introShown = false;
        MainScreen.gameSetupScreen.selectOpponent(opponent);
        GameApp.showScreen(MainScreen.gameSetupScreen);
    }

    // The day is over: the summary shows whether it was passed, with the cash and what it unlocked.
    private static void endDay() {
        if (!passed) {
            // A failed day earns nothing.
            Progress.addScore(states[2] - Progress.getScore());
        }
        KnockoutScreen.updateScore();
        if (passed) {
            KnockoutScreen.unlockedNext = MainScreen.recordScore(1, day + 1);
        }
        levelLoaded = false;
        dayInProgress = false;
        GameApp.showScreen(MainScreen.resultScreen);
    }

    private static void buildPage() {
        int[] row = KnockoutScreen.opponentTable[day];
        int round = states[1] < row.length ? states[1] : row.length - 1;
        String text;
        page.clear();
        if (states[0] == 5 && passed) {
            page.appendItem(GameSetup.portraitData, 0);
            text = "\nYOU BEAT ALL " + row.length + " CHALLENGERS!\n";
        } else if (states[0] == 5) {
            page.appendItem(GameSetup.portraitData, row[round]);
            text = "\nYOU LOST TO\n" + GameSetup.names[row[round]] + "\n";
        } else {
            page.appendItem(GameSetup.portraitData, row[round]);
            text = "\nCHALLENGER " + (round + 1) + " OF " + row.length + "\n" + GameSetup.names[row[round]] + "\n";
            text += "\nGAME: " + PoolGame.modeTitles[0][KnockoutScreen.matchTypes[day]];
            if (KnockoutScreen.matchTypes[day] == 3) {
                text += "\nTARGET POINTS: " + KnockoutScreen.targetTable[day][round];
            } else if (KnockoutScreen.targetTable[day][round] > 1) {
                text += "\nBEST OF: " + KnockoutScreen.targetTable[day][round];
            }
            text += "\nSTAKE: $" + MainScreen.formatCompactScore(KnockoutScreen.prizeTable[day][round]) + "\n";
        }
        text += "\nYOUR CASH: $" + MainScreen.formatCompactScore(Progress.getScore());
        page.appendText(BaseScreen.smallFont, text);
        page.exit();
    }

    public void updateFrame() {
        if (redraw) {
            redraw = false;
            buildPage();
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        AnimationData.clipDirty = false;
        g.setColor(0x0B4A22);
        g.fillRect(0, 0, screenWidth, screenHeight);
        BaseScreen.headerFont.drawText(g, MainScreen.careerLevelNames[day], halfScreenWidth, BaseScreen.headerFont.height() / 2, Graphics.HCENTER | Graphics.TOP);
        page.paint(g);
        g.setClip(0, 0, screenWidth, screenHeight);

        int labelY = screenHeight - BaseScreen.buttonSprite.height(0);
        MainScreen.barImage.paint(g, 3, 0, MainScreen.barY);
        if (menuOpen) {
            BaseScreen.drawSoftKey(g, 1, "CLOSE", labelY, 0, 1);
            MainScreen.paintMenuItems(g, mainMenu);
            mainMenu.paint(g);
        } else {
            BaseScreen.drawSoftKey(g, 0, states[0] == 5 ? "OK" : "PLAY", labelY, 0, 0);
            BaseScreen.drawSoftKey(g, 1, "MENU", labelY, 0, 4);
        }
    }

    public void keyPressed(int key) {
        super.keyPressed(key);
        int pressed = (keyState ^ lastKeyState) & keyState;
        if (menuOpen) {
            // The right soft key closes the menu; the menu takes every other key.
            if ((pressed & 1024) != 0) {
                menuOpen = false;
            } else {
                mainMenu.onPointer(keyState, key);
            }
            return;
        }
        if ((pressed & 1024) != 0) {
            mainMenu.show();
            menuOpen = true;
        } else if ((pressed & 528) != 0) {
            if (states[0] == 5) {
                endDay();
            } else {
                playNext();
            }
        }
    }

    public void attachScene(Scene scene, Viewport item) {
        if (item == mainMenuOption) {
            // Leaving keeps the day, so that career offers CONTINUE.
            menuOpen = false;
            GameApp.endSession();
            GameApp.showScreen(MainScreen.mainMenu);
        }
    }

    public void attachOverlay(Scene scene) {
    }
}
