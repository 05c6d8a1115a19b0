/*
 * Runs the front-end menu layer of a pool game: loadResources builds every menu, text page and
 * button label once, attachScene acts on a selected entry, handleCommand acts on dialog and
 * soft-key command numbers, and onTransition prepares whichever screen is being shown. Selections
 * write shared static globals here and in GameEngine, PoolGame and Progress (gameMode, menuMode,
 * GameEngine.mode, PoolGame.replayIndex, vsComputer), which startGame, resumeGame or
 * loadReplaySlot then read before handing control to GameApp.setState. Each frame, updateGame
 * scrolls pages and paint draws the background, title, menu bars and soft keys, all gated by
 * resourcesLoaded and GameApp.phase. softKeys is a bit mask: 1 shows BACK, 2 shows SELECT or OK,
 * and 4 makes any key press go back outside the result screen. saveSettings and loadSettings share
 * one field order and must change together.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so every MainScreen instance shares the menus, buttons and flags below; the
 * constructor only records itself in instance.
 */
public final class MainScreen extends BaseScreen {

    // Screen state
    public static Progress career = null;
    /**
     * Set by the constructor to the most recently constructed screen.
     */
    public static MainScreen instance;
    public static int pendingAction = 0;
    /**
     * Which kind of game is being set up: 0 quick match or multiplayer, 1 career or pro tour, 2
     * survival, 4 replay playback; 3 appears only in updateDifficulty, where it forces replayIndex
     * to 1.
     */
    public static int gameMode = 0;
    /**
     * Which front-end entry the player came through: 0 pro tour, 1 career, 2 quick match, 3
     * multiplayer, 4 survival, and -1 once back on the main menu. It is the key for GameApp's
     * saved-game calls and picks the saved-game title.
     */
    public static int menuMode = -1;
    /**
     * Music and effects switch; the sound icon shows frame 0 when this is true and frame 1 when
     * false, and the first-run dialog sets it through commands 17 and 18.
     */
    public static boolean soundOn = false;
    public static boolean hintsEnabled = true;
    /**
     * Persisted by saveSettings and restored by loadSettings between bestScores and the volume.
     */
    public static boolean tutorialSeen = true;
    /**
     * Both screens are created in loadResources; resultScreen stays null if the KnockoutScreen
     * constructor throws there.
     */
    public static GameSetup gameSetupScreen;
    public static KnockoutScreen resultScreen;

    // Menus
    public static Menu mainMenu = new Menu();
    public static Menu recordsMenu = new Menu();
    /**
     * Holds the sound toggle and the volume row; handleKey and paintButtons treat this menu
     * specially to route left and right keys and pick the stick frame.
     */
    private static Menu optionsMenu = new Menu();
    public static Menu helpMenu = new Menu();
    public static Menu savedGameMenu = new Menu();
    public static Menu gameModeMenu = new Menu();
    public static Menu gameSelectMenu = new Menu();
    public static Menu survivalMenu = new Menu();
    /**
     * Replay slots 0 to 4; in a game its entries save over a slot, otherwise they load one.
     */
    public static Menu replayMenu = new Menu();
    /**
     * Lists the hiscore table 2 entries and loads the replay stored in slot i + 5 for entry i.
     */
    public static Menu bestRunsMenu = new Menu();
    public static Menu hiscoresMenu = new Menu();
    /**
     * Two rows: the title text, four header-font lines tall, and hiscoreTableLayout below it.
     */
    public static TableLayout hiscoreLayout = new TableLayout(2);
    /**
     * One row of three text columns added in the order rank, score, name; buildHiscores sets the
     * column widths by index in that order.
     */
    public static TableLayout hiscoreTableLayout = new TableLayout(1);
    public static TableLayout scoreLayout = new TableLayout(1);

    // Info/text screen controls
    private static FlowPanel hiscoreTitleText = new FlowPanel();
    /**
     * Rank, name and score columns each hold five newline-separated lines, filled in buildHiscores
     * with equal line heights so the rows line up.
     */
    private static FlowPanel hiscoreRankText = new FlowPanel();
    private static FlowPanel hiscoreNameText = new FlowPanel();
    private static FlowPanel hiscoreScoreText = new FlowPanel();
    private static InfoPage controlsPage = new InfoPage();
    private static InfoPage howToPage = new InfoPage();
    private static InfoPage gameRulesPage = new InfoPage();
    private static InfoPage aboutPage = new InfoPage();
    /**
     * Rebuilt by buildIntroText each time it is shown, from the current Progress level.
     */
    public static InfoPage levelIntroPage = new InfoPage();
    /**
     * A bare FlowPanel rather than an InfoPage, so updateGame scrolls it automatically and leaves
     * the page when scrolling stops.
     */
    public static FlowPanel creditsPage = new FlowPanel();

    // Menu graphics
    public static AnimationData barImage;
    /**
     * Frames are drawn on the soft-key bar by paintButtons: 0 on the volume row, 2 on other menu
     * rows, 3 when a page can scroll.
     */
    public static AnimationData stickImage;
    public static AnimationData menuTitleImage;
    /**
     * Arrow images for the volume row; the FrameSprites built from them in loadResources must
     * exist before initButtonText lays out that row.
     */
    public static AnimationData leftTriImage;
    public static AnimationData rightTriImage;

    // Menu buttons
    public static Viewport startButton;
    /**
     * Built with the scene it opens, unlike startButton and quitButton, which attachScene handles
     * itself; title entries such as gameModeButton are built with false.
     */
    private static Viewport optionsButton;
    private static Viewport helpButton;
    private static Viewport quitButton;
    public static Viewport gameModeButton;
    public static Viewport quickMatchButton;
    public static Viewport careerButton;
    public static Viewport proTourButton;
    public static Viewport survivalButton;
    public static Viewport multiplayerButton;
    public static Viewport gameSelectButton;
    public static Viewport ukEightBallButton;
    public static Viewport usEightBallButton;
    public static Viewport nineBallButton;
    public static Viewport straightPoolButton;
    public static Viewport killerPoolButton;
    public static Viewport survivalModeButton;
    public static Viewport timeChallengeButton;
    public static Viewport trickShotButton;
    public static Menu careerLevelMenu;
    public static Viewport careerLevelButton;
    /**
     * Seven career level entries, filled in loadResources and relabelled by refreshCareerLevels;
     * entry i selects Progress level i.
     */
    public static Viewport[] careerLevelButtons;
    public static Menu proTourMenu;
    public static Viewport proTourLevelButton;
    /**
     * Four pro tour entries; entry i selects Progress level 7 + i and is labelled
     * careerLevelNames[7 + i].
     */
    public static Viewport[] proTourLevelButtons;
    public static Viewport modeTitleButton;
    public static Viewport continueButton;
    public static Viewport restartButton;
    public static Viewport recordsButton;
    public static Viewport recordsTitleButton;
    public static Viewport hiscoresButton;
    public static Viewport savedReplaysButton;
    public static Viewport bestRunsButton;
    public static Viewport replaysButton;
    public static Viewport bestRunsListButton;
    /**
     * Replay entries 0 to 4 map straight to GameApp replay slots; their labels are replay names or
     * EMPTY.
     */
    public static Viewport[] replaySlotButtons;
    /**
     * Best-run entry i loads GameApp replay slot i + 5.
     */
    public static Viewport[] bestRunSlotButtons;
    public static Viewport hiscoresTitleButton;
    /**
     * Entry 0 shows the time challenge table and entry 1 the trick shot table; the index is passed
     * to buildHiscores as the hiscore table.
     */
    public static Viewport[] timeTrialSlotButtons;
    private static Viewport optionsTitleButton;
    private static Viewport volumeButton;
    private static Viewport soundButton;
    private static TextLabel soundLabel;
    /**
     * Kept so its frame can follow soundOn after a toggle, a dialog answer or loadSettings.
     */
    private static FrameSprite soundIcon;
    private static Viewport helpTitleButton;
    private static Viewport controlsButton;
    private static Viewport howToPlayButton;
    private static Viewport gameRulesButton;
    private static Viewport creditsButton;
    private static Viewport aboutButton;
    private static FrameSprite leftTriSprite;
    private static FrameSprite rightTriSprite;
    /**
     * titleAnimations is loaded again by reloadMenu after unloadMenu released the title image.
     */
    public static AnimationLoader titleAnimations;
    public static AnimationLoader menuAnimations;

    // Layout
    public static short barY;
    /**
     * Top and height of the content area below the title image; the menus and pages copy them so
     * they occupy the same region.
     */
    public static short contentY;
    public static short contentHeight;

    static {
        // Field initialisers run in text order before this block, so the menus and pages passed to
        // Viewport here already exist.
        new Viewport(false);
        startButton = new Viewport(true);
        optionsButton = new Viewport(optionsMenu);
        helpButton = new Viewport(helpMenu);
        quitButton = new Viewport(true);
        gameModeButton = new Viewport(false);
        quickMatchButton = new Viewport(true);
        careerButton = new Viewport(true);
        proTourButton = new Viewport(true);
        survivalButton = new Viewport(true);
        multiplayerButton = new Viewport(true);
        gameSelectButton = new Viewport(false);
        ukEightBallButton = new Viewport(true);
        usEightBallButton = new Viewport(true);
        nineBallButton = new Viewport(true);
        straightPoolButton = new Viewport(true);
        killerPoolButton = new Viewport(true);
        survivalModeButton = new Viewport(false);
        timeChallengeButton = new Viewport(true);
        trickShotButton = new Viewport(true);
        careerLevelMenu = new Menu();
        careerLevelButton = new Viewport(false);
        // Array slots stay null until loadResources fills them; initButtonText and the menu adds
        // depend on that having happened first.
        careerLevelButtons = new Viewport[7];
        proTourMenu = new Menu();
        proTourLevelButton = new Viewport(false);
        proTourLevelButtons = new Viewport[4];
        modeTitleButton = new Viewport(false);
        continueButton = new Viewport(true);
        restartButton = new Viewport(true);
        recordsButton = new Viewport(recordsMenu);
        recordsTitleButton = new Viewport(false);
        hiscoresButton = new Viewport(hiscoresMenu);
        savedReplaysButton = new Viewport(replayMenu);
        bestRunsButton = new Viewport(bestRunsMenu);
        replaysButton = new Viewport(false);
        bestRunsListButton = new Viewport(false);
        replaySlotButtons = new Viewport[5];
        bestRunSlotButtons = new Viewport[5];
        hiscoresTitleButton = new Viewport(false);
        timeTrialSlotButtons = new Viewport[2];
        optionsTitleButton = new Viewport(false);
        volumeButton = new Viewport(true);
        soundButton = new Viewport(true);
        helpTitleButton = new Viewport(false);
        controlsButton = new Viewport(controlsPage);
        howToPlayButton = new Viewport(howToPage);
        gameRulesButton = new Viewport(gameRulesPage);
        creditsButton = new Viewport(creditsPage);
        aboutButton = new Viewport(aboutPage);
    }

    // Career mode intro text
    public static final String[] gameIntroTexts = new String[] {
        "\nWELCOME TO THE CAREER MODE.\n\nYOU ARE VINCENT DAURIA, A YOUNG POOL SHARK WITH LOTS OF PROMISE. YOU'VE OUTGROWN YOUR LOCAL POOL HALL AND HAVE DECIDED TO TRY YOUR LUCK HUSTLING IN ATLANTIC CITY. \n\n THIS IS DAY 1, GET TO KNOW YOUR WAY AROUND THE POOL HALL AND DO YOUR BEST TO IMPRESS RENOWNED TALENT SCOUT FAST FREDDIE\n", 
        "\nTHINGS ARE GOING WELL. WITH FREDDIE'S GUIDANCE YOU ARE ON YOUR WAY TO STARDOM FOR SURE. \n\n IT'S DAY 2 AND TIME TO MAKE SOME MONEY. PLAY A CLEVER HUSTLE WITH FREDDIE AND WIN LOTS OF MONEY. BE CAREFUL TO FOLLOW HIS INSTRUCTIONS!", 
        "\nWOW! YOU'VE NEVER BEEN SO RICH, NOR DID YOU THINK HUSTLING WAS SO EASY!\n\n IT'S DAY 3 AND THINGS ARE GOING WELL BUT IT'S TIME FOR A LITTLE INVESTMENT IN YOUR CAREER. YOU NEED TO PROVE TO FREDDIE THAT IT WAS A GOOD ONE. \n", 
        "\nFREDDIE IS VERY IMPRESSED WITH YOUR PROGRESS. YOU MAKE A GOOD TEAM. \n\n IT'S DAY 4 AND ALASKA SLIM IS IN TOWN. PROVE TO ALL THAT YOU ARE THE BEST BY BEATING HIM. HAVE YOU THE STAMINA TO SLUG IT OUT IN A STRAIGHT POOL MARATHON?\n", 
        "\nAFTER BEATING SLIM THERE CAN BE NO DOUBT ABOUT YOUR ABILITY, BUT DON'T GET TOO COCKY JUST YET! \n\n IT'S DAY 5 AND THERE'S A NEW GIRL IN TOWN SPLASHING ALOT OF CASH AROUND. COULD THIS BE YOUR LUCKY DAY?\n", 
        "\nYOU ALMOST HAVE THE ENTRY FEE FOR THE COMPETITION, JUST ONE MORE SUCKER IS ALL YOU NEED \n\n IT'S DAY 6 AND THERE'S A RICH ENGLISHMAN IN THE POOL HALL. SEE IF YOU CAN MILK THE HIM FOR ALL HE'S WORTH.\n", 
        "\nYOUR BUST UP WITH FREDDIE HAS LEFT YOU WITHOUT YOUR MENTOR BUT EVEN STILL THE BOOKIES ARE MAKING YOU FAVOURITE TO WIN THE TOURNAMENT. \n\n YOU'LL NEED ALL YOUR TALENT AND SKILL TO PROVE THEM RIGHT. \n" };

    // Career and pro tour level names
    public static final String[] careerLevelNames = new String[] {
        "MEET YOUR MASTER", "IMPOSSIBLE DOUBLE", "CUE YOU", "24HR FACEOFF", "LADY OF THE CLOTH", 
        "RICH ENGLISHMAN", "FINAL TOURNAMENT", "9 BALL MANILA", "8 BALL NEW YORK", "8 BALL LONDON", 
        "STRAIGHT CUP" };

    // Best values kept by recordScore; index 1 holds the career progress
    public static int[] bestScores = new int[] { 1, 0 };

    // Internal tracking
    private static int pendingReplaySlot = -1;
    /**
     * Millisecond counter wrapped into 0..1000 by both updateGame and tick; paint shows PRESS ANY
     * KEY only while it is above 500, which makes the prompt blink.
     */
    private static int animTimer = 0;

    /**
     * Registers this object as the shared instance; everything else is static and set up by
     * loadResources.
     */
    public MainScreen() {
        instance = this;
    }

    /**
     * Starts a match from the current globals and hands over to GameApp state 2. The menus or
     * gameSetupScreen set gameMode, GameEngine.mode and PoolGame.replayIndex first; command 11
     * also calls this.
     */
    public final void startGame() {
        int level = 0;
        // Career (gameMode 1) keeps its Progress and starts at the stored level. Every other
        // mode wipes career state and the finished flag and starts at level 0.
        if (gameMode != 1) {
            Progress.reset();
            PoolGame.careerMatch = false;
        } else {
            level = Progress.getLevel();
        }

        // knockoutMatch survives only in career (1) and survival (2). All other modes switch it off.
        if (gameMode != 1 && gameMode != 2) {
            PoolGame.knockoutMatch = false;
        }

        // Must come before loadLevel, because updateDifficulty can rewrite replayIndex for mode 3
        // and sets lives and the time limit first.
        updateDifficulty();
        // Career resumes at Progress.getLevel(); every other mode starts at level 0.
        GameApp.gameSession.startLevel(level);
        PoolGame.loadLevel(PoolGame.replayIndex);
        GameApp.setState(2);
    }

    /**
     * Sets Progress.lives and GameEngine.timeLimit for the chosen mode; resumeGame also calls it
     * after loading a save.
     */
    private static void updateDifficulty() {
        if (gameMode == 0) {
            GameEngine.timeLimit = 20;
            int lives;
            if (GameEngine.vsComputer == 0) {
                // Two human players always get 2.
                lives = 2;
            } else {
                int tier = GameSetup.opponentTier(GameEngine.opponentIndex);
                // Opponent tier maps to lives in bands: below 3 gives 0, 3 to 6 gives 1, 7 to 10
                // gives 2, and 11 or more gives 3. A tier of 8, for example, gives 2.
                lives = tier < 3 ? 0 : (tier < 7 ? 1 : (tier < 11 ? 2 : 3));
            }
            Progress.lives = lives;
        }

        if (gameMode == 3) {
            // Mode 3 forces replayIndex to 1. This has to run before startGame calls
            // loadLevel(replayIndex), or the previous index would be loaded.
            PoolGame.replayIndex = 1;
        }

        if (gameMode == 2) {
            // In survival, time challenge (GameEngine.mode 2) gets 3, and trick shot or any other
            // mode gets 0.
            Progress.lives = GameEngine.mode == 2 ? 3 : 0;
        }
    }

    /**
     * Loads fonts and menu graphics, sizes every content area, creates the remaining buttons and
     * fills every menu. The order matters: fonts before labels, the button sprite height before
     * the bounds that subtract it, and the button arrays before initButtonText.
     */
    public final void loadResources() {
        AnimationLoader smallFontAnimations = new AnimationLoader("/display-small.is.anim", true, true);
        BaseScreen.smallFont = new BitmapFont(smallFontAnimations, "display-small");
        AnimationLoader gameFontAnimations = new AnimationLoader("/gamefont.is.anim", true, true);
        // If the gamefont animation cannot be loaded, headerFont becomes the same object as
        // smallFont, so the two offset writes below then hit one font.
        if (gameFontAnimations.loadAnimation("gamefont") != null) {
            BaseScreen.headerFont = new BitmapFont(gameFontAnimations, "gamefont");
            BaseScreen.headerFont.charSpacing = 0;
            BaseScreen.headerFont.lineGap = 0;
        } else {
            BaseScreen.headerFont = BaseScreen.smallFont;
        }
        BaseScreen.headerFont.offset = 0;
        BaseScreen.smallFont.offset = 0;
        // messageFont is built from smallFont and shifted by -2; paint uses it for the PRESS ANY
        // KEY prompt.
        BaseScreen.messageFont = new BitmapFont(BaseScreen.smallFont);
        BaseScreen.messageFont.offset = -2;

        menuAnimations = new AnimationLoader("/menubars.is.anim", true, false);
        barImage = menuAnimations.loadAnimation("bar");
        titleAnimations = new AnimationLoader("/menu.is.anim", true, false);
        menuTitleImage = titleAnimations.loadAnimation("menu-title");
        BaseScreen.buttonSprite = titleAnimations.loadAnimation("button");
        BaseScreen.iconSprite = titleAnimations.loadAnimation("button-icon");
        stickImage = titleAnimations.loadAnimation("stick");
        leftTriImage = titleAnimations.loadAnimation("left-tri");
        rightTriImage = titleAnimations.loadAnimation("right-tri");
        leftTriSprite = new FrameSprite(leftTriImage, 0);
        rightTriSprite = new FrameSprite(rightTriImage, 0);
        // Images are cleared before the logo background loads; showTitle clears them again later
        // for the title image.
        Application.clearImages();
        loadBackground("/slglogo.png");
        // Button height must be known before the main menu bounds below, which subtract it.
        super.buttonHeight = BaseScreen.buttonSprite.height(0);

        // contentY receives the main menu's y and contentHeight its height, and every page copies
        // both. For a 320-high display with a 40-high title and 30-high buttons: y is 42 and
        // height is 320 - 42 - 30 + 4 = 252.
        mainMenu.bounds.y = (short) (menuTitleImage.height(0) + 2);
        mainMenu.bounds.height = (short) (CameraBase.screenHeight - mainMenu.bounds.y - super.buttonHeight + 4);
        contentY = mainMenu.bounds.y;
        contentHeight = mainMenu.bounds.height;

        // The shorts are copied by value, so changing contentY afterwards does not move these
        // pages and menus.
        gameRulesPage.bounds.y = howToPage.bounds.y = controlsPage.bounds.y = aboutPage.bounds.y = optionsMenu.bounds.y = helpMenu.bounds.y = contentY;
        gameRulesPage.bounds.height = howToPage.bounds.height = controlsPage.bounds.height = aboutPage.bounds.height = optionsMenu.bounds.height = helpMenu.bounds.height = contentHeight;
        gameSelectMenu.bounds.y = gameModeMenu.bounds.y = savedGameMenu.bounds.y = contentY;
        gameSelectMenu.bounds.height = gameModeMenu.bounds.height = savedGameMenu.bounds.height = contentHeight;
        recordsMenu.bounds.y = replayMenu.bounds.y = bestRunsMenu.bounds.y = contentY;
        recordsMenu.bounds.height = replayMenu.bounds.height = bestRunsMenu.bounds.height = contentHeight;

        levelIntroPage.bounds.y = contentY;
        levelIntroPage.bounds.height = contentHeight;
        hiscoreLayout.bounds.y = hiscoresMenu.bounds.y = contentY;
        hiscoreLayout.bounds.height = hiscoresMenu.bounds.height = contentHeight;
        survivalMenu.bounds.y = contentY;
        survivalMenu.bounds.height = contentHeight;
        careerLevelMenu.bounds.y = contentY;
        careerLevelMenu.bounds.height = contentHeight;
        proTourMenu.bounds.y = contentY;
        proTourMenu.bounds.height = contentHeight;
        creditsPage.bounds.y = contentY;
        creditsPage.bounds.height = contentHeight;

        // Centres the bar image inside the bottom button strip. With a 320-high screen, a 30-high
        // button and a 20-high bar: 320 - 30 + (30 - 20) / 2 = 295.
        barY = (short) (CameraBase.screenHeight - BaseScreen.buttonSprite.height(0) + (BaseScreen.buttonSprite.height(0) - barImage.height(0)) / 2);

        // Setup career
        career = new Progress();
        gameSetupScreen = new GameSetup();

        // If KnockoutScreen construction throws, the trace is printed and loading carries on with
        // resultScreen unset.
        try {
            resultScreen = new KnockoutScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The elements are created here rather than in the static block, and they must exist
        // before initButtonText sets their labels.
        for (int i = 0; i < 5; i++) {
            replaySlotButtons[i] = new Viewport(true);
            bestRunSlotButtons[i] = new Viewport(true);
        }
        for (int i = 0; i < 2; i++) {
            timeTrialSlotButtons[i] = new Viewport(true);
        }
        for (int i = 0; i < 7; i++) {
            careerLevelButtons[i] = new Viewport(true);
        }
        for (int i = 0; i < 4; i++) {
            proTourLevelButtons[i] = new Viewport(true);
        }

        // The title text starts as a two-line placeholder; buildHiscores clears it and writes the
        // real mode title before each showing.
        hiscoreTitleText.flags = 3;
        hiscoreTitleText.lineHeight = BaseScreen.headerFont.height();
        hiscoreTitleText.appendText(BaseScreen.headerFont, "HISCORES\nDUMMY");
        hiscoreTitleText.exit();
        // The title row gets four header lines, and the table row gets the rest above the button
        // strip: screenHeight - buttonHeight + 4 - 4 × header height.
        hiscoreLayout.add(hiscoreTitleText, BaseScreen.headerFont.height() * 4);
        hiscoreLayout.add(hiscoreTableLayout, CameraBase.screenHeight - super.buttonHeight + 4 - BaseScreen.headerFont.height() * 4);
        hiscoreTitleText.flags = hiscoreRankText.flags = hiscoreNameText.flags = hiscoreScoreText.flags = 3;
        // Initial column widths of a half, a quarter and a quarter of the screen; buildHiscores
        // replaces them with widths measured from the font.
        hiscoreTableLayout.add(hiscoreRankText, CameraBase.screenWidth / 2);
        hiscoreTableLayout.add(hiscoreScoreText, CameraBase.screenWidth / 4);
        hiscoreTableLayout.add(hiscoreNameText, CameraBase.screenWidth / 4);

        initButtonText();

        // Main menu order is START, RECORDS, OPTIONS, HELP, ABOUT, QUIT; layoutMenu staggers the
        // entry animations by this index.
        mainMenu.add(startButton);
        mainMenu.add(recordsButton);
        mainMenu.add(optionsButton);
        mainMenu.add(helpButton);
        mainMenu.add(aboutButton);
        mainMenu.add(quitButton);

        // Each submenu starts with a title entry built with false; paintMenuItems draws the title
        // bar for a first entry that is not selectable.
        gameModeMenu.add(gameModeButton);
        gameModeMenu.add(quickMatchButton);
        gameModeMenu.add(careerButton);
        gameModeMenu.add(proTourButton);
        gameModeMenu.add(survivalButton);
        gameModeMenu.add(multiplayerButton);

        // The first entry is relabelled with the mode name by onTransition.
        savedGameMenu.add(modeTitleButton);
        savedGameMenu.add(continueButton);
        savedGameMenu.add(restartButton);

        // Entry order differs from the replayIndex values: USA is 1, 9 ball 2, UK 0, straight pool
        // 3, killer 4.
        gameSelectMenu.add(gameSelectButton);
        gameSelectMenu.add(usEightBallButton);
        gameSelectMenu.add(nineBallButton);
        gameSelectMenu.add(ukEightBallButton);
        gameSelectMenu.add(straightPoolButton);
        gameSelectMenu.add(killerPoolButton);

        survivalMenu.add(survivalModeButton);
        survivalMenu.add(timeChallengeButton);
        survivalMenu.add(trickShotButton);

        careerLevelMenu.add(careerLevelButton);
        for (int i = 0; i < 7; i++) careerLevelMenu.add(careerLevelButtons[i]);
        proTourMenu.add(proTourLevelButton);
        for (int i = 0; i < 4; i++) proTourMenu.add(proTourLevelButtons[i]);

        recordsMenu.add(recordsTitleButton);
        recordsMenu.add(hiscoresButton);
        recordsMenu.add(bestRunsButton);
        recordsMenu.add(savedReplaysButton);

        // replaysButton is the title; refreshReplayLabels switches its text between REPLAYS and
        // SAVE REPLAY.
        replayMenu.add(replaysButton);
        bestRunsMenu.add(bestRunsListButton);

        for (int i = 0; i < 5; i++) {
            replayMenu.add(replaySlotButtons[i]);
            bestRunsMenu.add(bestRunSlotButtons[i]);
        }
        hiscoresMenu.add(hiscoresTitleButton);
        for (int i = 0; i < 2; i++) {
            hiscoresMenu.add(timeTrialSlotButtons[i]);
        }

        // handleKey checks which of the sound and volume rows is selected to decide what left and
        // right keys do.
        optionsMenu.add(optionsTitleButton);
        optionsMenu.add(soundButton);
        optionsMenu.add(volumeButton);

        helpMenu.add(helpTitleButton);
        helpMenu.add(controlsButton);
        helpMenu.add(howToPlayButton);
        helpMenu.add(gameRulesButton);
        helpMenu.add(creditsButton);
    }

    /**
     * Gives every button its label or composite child. It needs the fonts, iconSprite, the arrow
     * sprites and the filled button arrays from loadResources.
     */
    private static void initButtonText() {
        // Placeholder text; onTransition replaces it with the mode name whenever savedGameMenu is
        // shown.
        modeTitleButton.child = new TextLabel(BaseScreen.smallFont, "CONTINUE");
        continueButton.child = new TextLabel(BaseScreen.smallFont, "CONTINUE");
        restartButton.child = new TextLabel(BaseScreen.smallFont, "RESTART");
        startButton.child = new TextLabel(BaseScreen.smallFont, "START");
        recordsButton.child = new TextLabel(BaseScreen.smallFont, "RECORDS");
        optionsButton.child = new TextLabel(BaseScreen.smallFont, "OPTIONS");
        helpButton.child = new TextLabel(BaseScreen.smallFont, "HELP");
        quitButton.child = new TextLabel(BaseScreen.smallFont, "QUIT");
        gameModeButton.child = new TextLabel(BaseScreen.headerFont, "GAME MODE");
        quickMatchButton.child = new TextLabel(BaseScreen.smallFont, "QUICK MATCH");
        careerButton.child = new TextLabel(BaseScreen.smallFont, "CAREER");
        proTourButton.child = new TextLabel(BaseScreen.smallFont, "PRO TOUR");
        survivalButton.child = new TextLabel(BaseScreen.smallFont, "SURVIVAL");
        multiplayerButton.child = new TextLabel(BaseScreen.smallFont, "MULTIPLAYER");
        gameSelectButton.child = new TextLabel(BaseScreen.headerFont, "GAME SELECT");
        ukEightBallButton.child = new TextLabel(BaseScreen.smallFont, "8 BALL (UK)");
        usEightBallButton.child = new TextLabel(BaseScreen.smallFont, "8 BALL (USA)");
        nineBallButton.child = new TextLabel(BaseScreen.smallFont, "9 BALL");
        straightPoolButton.child = new TextLabel(BaseScreen.smallFont, "STRAIGHT POOL");
        killerPoolButton.child = new TextLabel(BaseScreen.smallFont, "KILLER POOL");
        survivalModeButton.child = new TextLabel(BaseScreen.smallFont, "SURVIVAL");
        timeChallengeButton.child = new TextLabel(BaseScreen.smallFont, "TIME CHALLENGE");
        trickShotButton.child = new TextLabel(BaseScreen.smallFont, "TRICK SHOT");
        careerLevelButton.child = new TextLabel(BaseScreen.headerFont, "CAREER");
        proTourLevelButton.child = new TextLabel(BaseScreen.headerFont, "PRO TOUR");
        BitmapFont font = BaseScreen.smallFont;
        hiscoresButton.child = new TextLabel(font, "HISCORES");
        recordsTitleButton.child = new TextLabel(BaseScreen.headerFont, "RECORDS");
        savedReplaysButton.child = new TextLabel(font, "SAVED REPLAYS");
        bestRunsButton.child = new TextLabel(font, "BEST RUNS");
        replaysButton.child = new TextLabel(font, "REPLAYS");
        bestRunsListButton.child = new TextLabel(font, "BEST RUNS");
        for (int i = 0; i < 5; i++) {
            replaySlotButtons[i].child = new TextLabel(font, "EMPTY");
            // Numbered placeholders; refreshBestRunLabels overwrites them when bestRunsMenu is
            // shown.
            bestRunSlotButtons[i].child = new TextLabel(font, "" + i + ".REPLAY");
        }
        hiscoresTitleButton.child = new TextLabel(BaseScreen.headerFont, "HISCORES");
        for (int i = 0; i < 2; i++) {
            timeTrialSlotButtons[i].child = new TextLabel(BaseScreen.smallFont, getModeTitle(i));
        }
        optionsTitleButton.child = new TextLabel(BaseScreen.headerFont, "OPTIONS");

        // Volume row: left arrow, caption, right arrow
        Item volumeText = new TextLabel(BaseScreen.smallFont, " VOLUME ");
        TableLayout volumeRow = new TableLayout(1);
        volumeRow.addItem(leftTriSprite, leftTriSprite.bounds.width / 2);
        volumeRow.addItem(volumeText, leftTriSprite.bounds.width + volumeText.bounds.width / 2);
        volumeRow.addItem(rightTriSprite, leftTriSprite.bounds.width + volumeText.bounds.width + rightTriSprite.bounds.width / 2);
        volumeRow.bounds.width = (short) (leftTriSprite.bounds.width + volumeText.bounds.width + rightTriSprite.bounds.width);
        volumeRow.bounds.height = volumeText.bounds.height;
        volumeRow.layout();
        volumeButton.child = volumeRow;

        // Sound row: caption and on/off icon
        soundLabel = new TextLabel(BaseScreen.smallFont, "SOUND ");
        // The frame follows soundOn as it is at the time of this call.
        soundIcon = new FrameSprite(BaseScreen.iconSprite, soundOn ? 0 : 1);
        TableLayout soundRow = new TableLayout(1);
        soundRow.addItem(soundLabel, soundLabel.bounds.width / 2);
        soundRow.addItem(soundIcon, soundLabel.bounds.width + soundIcon.bounds.width / 2);
        soundRow.bounds.width = (short) (soundLabel.bounds.width + soundIcon.bounds.width);
        // Row height is that of the taller of label and icon.
        soundRow.bounds.height = (soundLabel.bounds.height > soundIcon.bounds.height ? soundLabel : soundIcon).bounds.height;
        soundRow.layout();
        soundButton.child = soundRow;

        helpTitleButton.child = new TextLabel(BaseScreen.headerFont, "HELP");
        controlsButton.child = new TextLabel(BaseScreen.smallFont, "CONTROLS");
        aboutButton.child = new TextLabel(BaseScreen.smallFont, "ABOUT");
        controlsPage.page.flags = 1;
        levelIntroPage.page.flags = 1;
        howToPage.page.flags = 1;
        gameRulesPage.page.flags = 1;
        howToPlayButton.child = new TextLabel(BaseScreen.smallFont, "HOW TO PLAY");
        gameRulesButton.child = new TextLabel(BaseScreen.smallFont, "GAME RULES");
        creditsButton.child = new TextLabel(BaseScreen.smallFont, "CREDITS");
        creditsPage.flags = 1;
        aboutPage.page.flags = 1;
    }

    /**
     * While in a game on the replay menu, back runs command 20, which clears inGame and returns to
     * GameApp state 2 instead of popping the menu. Every other case uses the base behaviour.
     */
    public final boolean handleBack() {
        if (BaseScreen.inGame && BaseScreen.currentScreen == replayMenu) {
            handleCommand(20);
            return true;
        }
        return super.handleBack();
    }

    /**
     * Rebuilt whenever aboutPage is shown, so clear() first keeps text from piling up.
     */
    private static void buildAboutText() {
        aboutPage.page.clear();
        aboutPage.page.appendText(BaseScreen.headerFont, "\nABOUT\n");
        // The version comes from the MIDlet-Version application property; if that property is
        // missing, getAppProperty returns null and string concatenation prints it as null.
        aboutPage.page.appendText(BaseScreen.smallFont, "\nPOOL STAR\nV" + Application.midlet.getAppProperty("MIDlet-Version") + "\n\n\n");
        aboutPage.page.appendText(BaseScreen.smallFont, "PUBLISHED BY ACME PUBLISHING CO.\n\nCOPYRIGHT (C) 2007 ACME PUBLISHING CO.\n\nDEVELOPED BY BRIGHTFIELD STUDIOS.\n\n\n");
        aboutPage.page.appendText(BaseScreen.smallFont, "WWW.BRIGHTFIELDSTUDIOS.EXAMPLE\n\nWWW.ACMEPUBLISHING.EXAMPLE\n\n");
    }

    /**
     * Clears and refills the controls text each time the page is entered; the three appends cover
     * the view modes, the shot modes and the venue controls.
     */
    private static void buildControlsText() {
        controlsPage.page.clear();
        controlsPage.page.appendText(BaseScreen.headerFont, "\nCONTROLS\n");
        controlsPage.page.appendText(BaseScreen.smallFont, "\n\nSIDE VIEW MODE\n=========\n\nNEXT CAMERA LEFT:\nLEFT OR 4\n\nNEXT CAMERA RIGHT:\nRIGHT OR 6\n\nTOP DOWN CAMERA:\nUP OR 2\n\nBEST CAMERA:\nDOWN OR 8\n\nSWITCH TO SHOOT MODE:\nFIRE, 5 OR LEFT SOFT KEY\n\nGAME MENU:\nRIGHT SOFT KEY\n\n\nTOP DOWN VIEW MODE\n===============\n\nSCROLL TABLE UP:\nLEFT OR 4\n\nSCROLL TABLE DOWN:\nRIGHT OR 6\n\nSWITCH TO SHOOT MODE:\nFIRE, 5 OR LEFT SOFT KEY\n\nSWITCH TO SIDE VIEW:\nDOWN OR 8\n\nGAME MENU:\nRIGHT SOFT KEY\n \n\n");
        controlsPage.page.appendText(BaseScreen.smallFont, "\n\nAIM/SPIN/POWER MODES\n================\n\nSWITCH TO VIEW MODE:\nLEFT SOFT KEY\n\nNEXT MODE:\nFIRE OR 5\n\nPREVIOUS MODE:\nRIGHT SOFT KEY\n\nAIM MODE\n======\n\nAIM CUE RIGHT:\nRIGHT OR 6\n\nAIM CUE LEFT:\nLEFT OR 4\n\nINCREASE AIMING SPEED:\nUP OR 2\n\nDECREASE AIMING SPEED:\nDOWN OR 8\n\nSPIN MODE\n=======\n\nCHANGE SPIN:\nNAVIGATION KEYS OR 2, 4, 6, AND 8\n\nPOWER MODE\n=========\n\nINCREASE POWER:\nUP OR 2\n\nDECREASE POWER:\nDOWN OR 8\n\nTAKE SHOT:\nFIRE OR 5\n \n\n");
        controlsPage.page.appendText(BaseScreen.smallFont, "\n\nVENUE CONTROLS\n==============\n\nMOVE VINNY:\nJOYSTICK OR 2, 4, 6, 8\n\nINTERACT WITH OBJECT OR PERSON:\nWALK UP TO OBJECT AND PRESS 5 OR FIRE\n\nGAME MENU:\nRIGHT SOFT KEY\n\n \n\n");
    }

    /**
     * One block per front-end mode, in quick match, career, survival, multiplayer order, rebuilt
     * on each entry.
     */
    private static void buildHowToText() {
        howToPage.page.clear();
        howToPage.page.appendText(BaseScreen.headerFont, "\nHOW TO PLAY\n\n");
        howToPage.page.appendText(BaseScreen.smallFont, "QUICK MATCH\n===========\n\nJUST GOT TIME FOR ONE QUICK GAME? PLAY A QUICK MATCH AGAINST ANY PLAYER YOU'VE UNLOCKED. BEATING PLAYERS HERE OR IN THE CAREER MODE UNLOCKS NEW OPPONENTS.\n\n");
        howToPage.page.appendText(BaseScreen.smallFont, "CAREER MODE\n===========\n\nTAKE THE ROLE OF VINNY AND RELIVE HIS METEORIC RISE TO FAME. WORK YOUR WAY THROUGH A SERIES OF TESTS, TAKING ON THE LOCALS AND GAINING RESPECT UNTIL YOU ARE READY TO BECOME THE NEXT POOL STAR.\n\n");
        howToPage.page.appendText(BaseScreen.smallFont, "SURVIVAL\n========\n\nSURVIVAL MODE WILL PUSH YOUR TIME CHALLENGE AND TRICK SHOT SKILLS TO THEIR LIMITS. YOU MUST COMPLETE ALL THE CHALLENGES IN ORDER AND FAILURE AT ANY POINT IS GAME OVER.\n\n");
        howToPage.page.appendText(BaseScreen.smallFont, "MULTIPLAYER\n===========\n\nTAKE ON YOUR FRIENDS (OR ENEMIES) IN A HEAD TO HEAD POOL MATCH. SIMPLY PASS THE PHONE BETWEEN TURNS.\n\n");
    }

    /**
     * Rebuilt on entry like the other help pages; a shared rules block comes before one block per
     * table game.
     */
    private static void buildRulesText() {
        gameRulesPage.page.clear();
        gameRulesPage.page.appendText(BaseScreen.headerFont, "\nGAME RULES\n\n");
        gameRulesPage.page.appendText(BaseScreen.smallFont, "COMMON RULES\n========\n\nIN ALL GAMES, EXCEPT UK 8 BALL AND KILLER, WITH EACH SHOT YOU MUST EITHER POT A BALL OR CAUSE A BALL TO HIT A CUSHION/RAIL AFTER THE CUE STRIKES AN OBJECT BALL. \n\n");
        gameRulesPage.page.appendText(BaseScreen.smallFont, "9 BALL POOL\n========\n\nIN 9 BALL YOU MAY ONLY STRIKE THE LOWEST NUMBERED BALL ON THE TABLE, BUT YOU CAN POT ANY BALL YOU LIKE. IF YOU POT A BALL, YOUR GO CONTINUES. IF YOU POT THE 9 BALL, BE IT DIRECTLY OR THROUGH A PLANT, YOU WIN THE GAME!\nFOULS INCLUDE POTTING THE CUE BALL, STRIKING A BALL OUT OF SEQUENCE. FOULING AND POTTING THE 9 BALL RESULTS IN LOSS OF GAME.\nIF YOU FOUL YOUR OPPONENT RECEIVES BALL IN HAND\n\n");
        gameRulesPage.page.appendText(BaseScreen.smallFont, "8 BALL POOL - US STYLE\n========\n\n8 BALL BEGINS WITH THE TABLE OPEN. WHOEVER POTS A BALL FIRST DECIDES WHICH PLAYER NEEDS TO POT ALL THE STRIPES OR SPOTS. ONCE ALL YOUR REGULAR BALLS HAVE BEEN POTTED YOU MAY POT THE 8 BALL (BLACK). \nFOULS INCLUDE STRIKING YOUR OPPONENTS BALLS AND POTTING THE CUE BALL. POTTING THE 8 BALL OUT OF SEQUENCE OR FOULING WHILST POTTING THE 8 BALL RESULT IN LOSS OF GAME.\nIF YOU FOUL YOUR OPPONENT RECEIVES BALL IN HAND\n\n");
        gameRulesPage.page.appendText(BaseScreen.smallFont, "8 BALL POOL - UK STYLE\n========\n\n8 BALL BEGINS WITH THE TABLE OPEN. WHOEVER POTS A BALL FIRST DECIDES WHICH PLAYER NEEDS TO POT ALL THE REDS OR YELLOWS. ONCE ALL YOUR REGULAR BALLS HAVE BEEN POTTED YOU MAY POT THE 8 BALL (BLACK). \nFOULS INCLUDE STRIKING YOUR OPPONENTS BALLS AND POTTING THE CUE BALL OR POTTING YOUR OPPONENTS BALLS. POTTING THE 8 BALL OUT OF SEQUENCE OR FOULING WHILST POTTING THE 8 BALL RESULT IN LOSS OF GAME.\nIF YOU FOUL YOUR OPPONENT RECEIVES 2 SHOTS WHICH DO NOT CARRY\n\n");
        gameRulesPage.page.appendText(BaseScreen.smallFont, "STRAIGHT POOL\n========\n\nIN STRAIGHT POOL THE OBJECTIVE IS SIMPLE, POT A CERTAIN NUMBER OF BALLS BEFORE YOUR OPPONENT. WITH EACH POT YOU MUST NOMINATE WHICH BALL WILL ENTER WHICH POCKET AND YOU SCORE A POINT FOR DOING IT CORRECTLY. IF YOU NOMINATE INCORRECTLY IT'S YOUR OPPONENT'S TURN.\nWHEN BREAKING YOU MUST NOMINATE A BALL AND POCKET OR ENSURE THAT AT LEAST 2 BALLS AND THE CUE BALL TOUCH A CUSHION/RAIL. IF SOMEONE MAKES A FOUL BREAK THEIR OPPONENT MAY CHOOSE TO ACCEPT THE BALLS AS THEY ARE OR ASK THEM TO RERACK. \n\n");
        gameRulesPage.page.appendText(BaseScreen.smallFont, "KILLER POOL\n========\n\nIN KILLER POOL THE OBJECTIVE IS TO STAY ALIVE AND NOT LOSE ALL YOUR LIVES. EACH PLAYER STARTS WITH 3 LIVES AND ONLY LOSES ONE IF THEY DON'T SUCCEED IN POTTING A BALL. ONCE YOU POT A BALL THE PLAY PASSES TO THE NEXT PLAYER.\n\n\n \n\n");
    }

    /**
     * Credits go straight into the FlowPanel, which updateGame scrolls automatically and leaves
     * when scrolling stops.
     */
    private static void buildCreditsText() {
        creditsPage.clear();
        creditsPage.appendText(BaseScreen.headerFont, "\n\n\n\n\n\n\n\n\n\n\n");
        creditsPage.appendText(BaseScreen.smallFont, "***\n\n");
        creditsPage.appendText(BaseScreen.headerFont, "POOL STAR");
        creditsPage.appendText(BaseScreen.smallFont, "\n\n***\n\n\n");
        creditsPage.appendText(BaseScreen.smallFont, "DEVELOPED BY\nBRIGHTFIELD STUDIOS");
        creditsPage.appendText(BaseScreen.smallFont, "\n\n\n***\n\n\n\n");
        // The completion line is added only when the page is entered from inside a game; the same
        // flag makes onTransition hide the soft keys.
        if (BaseScreen.inGame) {
            creditsPage.appendText(BaseScreen.smallFont, "NICE WORK: YOU HAVE COMPLETED POOL STAR!\n\n\n\n\n");
        }
        creditsPage.appendText(BaseScreen.headerFont, "CREDITS\n\n\n\n");
        creditsPage.appendText(BaseScreen.smallFont, "CODING\n\n");
        creditsPage.appendText(BaseScreen.headerFont, "DAN FOSTER\nSAM TURNER\n\n\n\n");
        creditsPage.appendText(BaseScreen.smallFont, "ART\n\n");
        creditsPage.appendText(BaseScreen.headerFont, "LEE PARKER\n\n\n\n");
        creditsPage.appendText(BaseScreen.smallFont, "PRODUCER\n\n");
        creditsPage.appendText(BaseScreen.headerFont, "KIM WELLS\n\n\n\n");
        creditsPage.appendText(BaseScreen.smallFont, "SCRIPT\n\n");
        creditsPage.appendText(BaseScreen.headerFont, "SAM TURNER\n\n\n\n");
        creditsPage.appendText(BaseScreen.smallFont, "QUALITY ASSURANCE\n\n");
        creditsPage.appendText(BaseScreen.headerFont, "TOM REED\nJOE 'JOEY' BAKER\n");
        creditsPage.appendText(BaseScreen.smallFont, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    }

    /**
     * Uses Progress.getLevel() to index both careerLevelNames (11 entries) and gameIntroTexts (7
     * entries), so the level must be 0 to 6 when this page is shown.
     */
    private static void buildIntroText() {
        levelIntroPage.page.clear();
        levelIntroPage.page.appendText(BaseScreen.headerFont, "\n" + careerLevelNames[Progress.getLevel()] + "\n");
        levelIntroPage.page.appendText(BaseScreen.smallFont, "\n" + gameIntroTexts[Progress.getLevel()] + "\n");
        levelIntroPage.page.exit();
    }

    /**
     * Fills each replay slot label from GameApp.replayNames(); slots past the end of the array
     * read EMPTY, and a null array leaves the labels unchanged. The EMPTY text is what attachScene
     * tests to choose between saving, confirming and loading.
     */
    private static void refreshReplayLabels() {
        String[] names = GameApp.replayNames();
        if (names != null) {
            for (int i = 0; i < 5; i++) {
                ((TextLabel) replaySlotButtons[i].child).setText(i < names.length ? names[i] : "EMPTY");
            }
        }
        ((TextLabel) replaysButton.child).setText(BaseScreen.inGame ? "SAVE REPLAY" : "REPLAYS");
    }

    /**
     * Best runs come from hiscore table 2. A positive score gives 'VS name : score', which
     * loadReplaySlot later splits back into a name; a score of zero or below shows EMPTY and
     * cannot be loaded.
     */
    private static void refreshBestRunLabels() {
        for (int i = 0; i < 5; i++) {
            TextLabel label = (TextLabel) bestRunSlotButtons[i].child;
            int score = GameApp.hiscores.getScore(2, i);
            if (score > 0) {
                label.setText("VS " + GameApp.hiscores.getName(2, i) + " : " + score);
            } else {
                label.setText("EMPTY");
            }
        }
    }

    /**
     * Index 0 is time challenge and anything else is trick shot; the same index selects the
     * hiscore table in buildHiscores.
     */
    private static String getModeTitle(int index) {
        return index == 0 ? "TIME CHALLENGE" : "TRICK SHOT";
    }

    /**
     * Splits the score into thousands groups and joins them with commas, so 1234567 gives groups
     * 1, 234 and 567. Lower groups go through padNumber(…, 3, '0') only when a higher group
     * exists, and the top group is written as a plain number, so 42 stays 42.
     */
    private static String formatScore(int score) {
        int low = score % 1000;
        int mid = (score / 1000) % 1000;
        int high = score / 1000000;
        String result = "";
        result += (mid + high) > 0 ? Application.padNumber(low, 3, '0') : String.valueOf(low);
        if ((mid + high) > 0) {
            result = (high > 0 ? Application.padNumber(mid, 3, '0') : String.valueOf(mid)) + "," + result;
        }
        if (high > 0) {
            result = high + "," + result;
        }
        return result;
    }

    /**
     * Shortens large scores. Millions show one decimal taken from the hundreds of thousands when
     * that digit is not zero: 2345678 gives 2.3M. Under a million, a thousands group above 100
     * gives a K form: 250000 gives 250K. Anything else, such as 100999, falls back to formatScore.
     * The M and K forms end with a space.
     */
    public static String formatCompactScore(int score) {
        int mid = (score / 1000) % 1000;
        int high = score / 1000000;
        String result = "";
        if (high > 0) {
            result = high + (mid > 99 ? "." + mid / 100 : "") + "M ";
        } else {
            result = mid > 100 ? mid + "K " : formatScore(score);
        }
        return result;
    }

    /**
     * Fills the hiscore page for table mode (0 time challenge, 1 trick shot). Every text panel is
     * cleared first, the five entries are joined into newline-separated strings, and each panel is
     * closed with exit() before hiscoreLayout is laid out.
     */
    private static void buildHiscores(int mode) {
        // All three columns share one line height of 1.5 small-font lines, so each entry's rank,
        // score and name sit on the same row.
        hiscoreScoreText.lineHeight = hiscoreNameText.lineHeight = hiscoreRankText.lineHeight = BaseScreen.smallFont.height() * 3 / 2;
        // Widths are measured from sample strings: two digits for rank, six for the score and
        // eleven letters for the name, matching the column order rank, score, name.
        hiscoreTableLayout.setColumnWidth(0, BaseScreen.smallFont.width("88"));
        hiscoreTableLayout.setColumnWidth(1, BaseScreen.smallFont.width("888888"));
        hiscoreTableLayout.setColumnWidth(2, BaseScreen.smallFont.width("ABCDEFGHIJK"));
        hiscoreRankText.clear();
        hiscoreNameText.clear();
        hiscoreScoreText.clear();
        hiscoreTitleText.clear();
        hiscoreTitleText.appendText(BaseScreen.headerFont, "\n" + getModeTitle(mode) + "\nHISCORES");
        hiscoreTitleText.exit();
        scoreLayout.layout();

        String names = "";
        String scores = "";
        for (int i = 0; i < 5; i++) {
            names = names + GameApp.hiscores.getName(mode, i) + "\n";
            // Scores are prefixed with $ and shortened by formatCompactScore.
            scores = scores + "$" + formatCompactScore(GameApp.hiscores.getScore(mode, i)) + "\n";
        }
        hiscoreRankText.appendText(BaseScreen.smallFont, "1\n2\n3\n4\n5");
        hiscoreScoreText.appendText(BaseScreen.smallFont, scores);
        hiscoreNameText.appendText(BaseScreen.smallFont, names);
        hiscoreRankText.exit();
        hiscoreNameText.exit();
        hiscoreScoreText.exit();
        hiscoreLayout.layout();
    }

    /**
     * Sets up the title state: sound is initialised, and the previous background is dropped and
     * the cache purged before title.png loads. clearColour -1 is white once setColor drops its top
     * byte. resourcesLoaded is set last, so paint and handleKey act only after the image is in
     * place.
     */
    public final void showTitle() {
        Application.clearImages();
        Application.initSound();
        background = null;
        Application.purgeCache();
        loadBackground("/title.png");
        clearColour = -1;
        super.softKeys = 4;
        resourcesLoaded = true;
    }

    /**
     * Releases menu memory: clears resourcesLoaded so paint and handleKey do nothing, calls
     * enter() on the current screen, then releases the title image, collecting garbage before and
     * after. A second call does nothing until reloadMenu runs.
     */
    public final void unloadMenu() {
        // resourcesLoaded gates paint and key handling. It is cleared here and set again by
        // reloadMenu.
        if (resourcesLoaded) {
            resourcesLoaded = false;
            Application.collectGarbage();
            if (BaseScreen.currentScreen != null) {
                BaseScreen.currentScreen.enter();
            }
            menuTitleImage.release();
            Application.collectGarbage();
        }
    }

    /**
     * Undoes unloadMenu: reloads the menu background only if none is held, reloads the title
     * animations and the bar, then sets resourcesLoaded so drawing resumes. Does nothing if
     * resources are already loaded.
     */
    public final void reloadMenu() {
        if (!resourcesLoaded) {
            Application.collectGarbage();
            if (background == null) {
                loadBackground("/menu_bg.png");
            }
            titleAnimations.load();
            if (barImage != null) {
                barImage.reload();
            }
            Application.collectGarbage();
            resourcesLoaded = true;
        }
    }

    /**
     * Returns to the main menu outside any game. 0xFF272841 is an ARGB value; MIDP's
     * Graphics.setColor ignores the top byte when paint fills with it. Music track 0 restarts only
     * when sound is on and a track is set.
     */
    public final void showMainMenu() {
        BaseScreen.inGame = false;
        super.replaceScreen(mainMenu);
        clearColour = 0xFF272841;
        if (soundOn && MidiSound.currentTrack[0] != 0) {
            MidiSound.play(0, 0, true, 0);
        }
    }

    /**
     * Keeps the higher of the stored and new value at the given index and reports whether it
     * changed. With bestScores[1] at 3, recordScore(1, 5) stores 5 and returns true; a second call
     * with 5 returns false because the test is strictly greater.
     */
    public static boolean recordScore(int index, int score) {
        if (bestScores[index] < score) {
            bestScores[index] = score;
            return true;
        }
        return false;
    }

    /**
     * Prepares a screen as it is shown. The checks run in order, and later ones overwrite softKeys
     * set by earlier ones, so the help pages end on BACK only even though they also match the
     * InfoPage test.
     */
    public final void onTransition(Scene screen) {
        if (screen == savedGameMenu) {
            String label = null;
            // The title follows menuMode; any value outside 0 to 4 shows UNKNOWN.
            if (menuMode == 0) {
                label = "PRO TOUR";
            }
            if (menuMode == 1) {
                label = "CAREER";
            }
            if (menuMode == 2) {
                label = "QUICK MATCH";
            }
            if (menuMode == 3) {
                label = "MULTIPLAYER";
            }
            if (menuMode == 4) {
                label = "SURVIVAL";
            }
            if (label == null) {
                label = "UNKNOWN";
            }
            ((TextLabel) modeTitleButton.child).setText(label);
        }
        if (screen instanceof Menu) {
            Menu menu = (Menu) screen;
            // Selection is cleared to -1 and reset() is called on every entry; the main menu gets
            // SELECT only (2) and other menus SELECT and BACK (3).
            menu.selectedIndex = -1;
            menu.reset();
            super.softKeys = (menu == mainMenu ? 2 : 3);
        }
        if (screen instanceof InfoPage || screen instanceof FlowPanel) {
            // Pages show OK only (2) in a game and BACK only (1) from the front end.
            super.softKeys = BaseScreen.inGame ? 2 : 1;
        }
        if (screen == aboutPage || screen == controlsPage || screen == gameRulesPage || screen == howToPage) {
            super.softKeys = 1;
        }
        if (screen == creditsPage) {
            // In a game the credits show no soft keys and run until scrolling stops; from the
            // front end they show BACK.
            super.softKeys = BaseScreen.inGame ? 0 : 1;
            buildCreditsText();
        }
        if (screen == aboutPage) buildAboutText();
        if (screen == controlsPage) buildControlsText();
        if (screen == howToPage) buildHowToText();
        if (screen == gameRulesPage) buildRulesText();
        if (screen == hiscoreLayout) super.softKeys = 1;
        if (screen == BaseScreen.confirmScreen) {
            // Dialogs with a choice get both keys, and OK-only dialogs (noCommand -1) get only
            // bit 2.
            super.softKeys = 2 | (BaseScreen.noCommand == -1 ? 0 : 1);
        }
        if (screen == resultScreen) super.softKeys = 3;
        // Career setup shows no BACK (2); other modes get both keys (3).
        if (screen == gameSetupScreen) super.softKeys = 2 | (gameMode != 1 ? 1 : 0);
        if (screen == replayMenu) refreshReplayLabels();
        if (screen == bestRunsMenu) refreshBestRunLabels();
        // The intro text is rebuilt from the current level and the page shows OK only; handleKey
        // starts the level from it.
        if (screen == levelIntroPage) {
            buildIntroText();
            super.softKeys = 2;
        }
        if (screen == careerLevelMenu) refreshCareerLevels();
        if (screen == proTourMenu) refreshProTourLevels();
        if (screen == gameSelectMenu) {
            // Killer pool is offered only for multiplayer (menuMode 3).
            killerPoolButton.hidden = menuMode != 3;
        }
        // Returning to the main menu clears the entry point, so no saved-game key is left over.
        if (screen == mainMenu) menuMode = -1;
        // Music track 0 is restarted on every transition while sound is on and a track is set.
        if (soundOn && MidiSound.currentTrack[0] != 0) {
            MidiSound.play(0, 0, true, 0);
        }
    }

    /**
     * Handles input only while the application runs, resources are loaded and it is not paused;
     * exceptions are printed and dropped. In phase 0, the title, the first key swaps in the menu
     * background, moves to phase 1 and asks about music with commands 17 (yes) and 18 (no).
     */
    public final void handleKey(int keys) {
        try {
            if (Application.running && resourcesLoaded && !Application.paused) {
                super.handleKey(keys);
                if (GameApp.phase == 0) {
                    background = null;
                    loadBackground("/menu_bg.png");
                    GameApp.refresh();
                    GameApp.phase = 1;
                    showDialog("ENABLE MUSIC AND SOUNDS?", 17, 18, true);
                } else if (GameApp.phase == 1) {
                    // With softKeys bit 4 set, any key goes back, except on the result screen.
                    if ((super.softKeys & 4) != 0 && BaseScreen.currentScreen != resultScreen && CameraBase.keyState != 0) {
                        goBack();
                    }
                    // Keys in mask 528 on the level intro page clear its text and switch GameApp
                    // to state 3; onTransition rebuilds the text on the next entry.
                    if (BaseScreen.currentScreen == levelIntroPage && (CameraBase.keyState & 528) != 0) {
                        levelIntroPage.page.clear();
                        GameApp.setState(3);
                    }
                    if (BaseScreen.currentScreen == optionsMenu) {
                        if (optionsMenu.selected() == volumeButton) {
                            if ((CameraBase.keyState & 2) != 0) {
                                // Volume steps by 10 and is clamped to 0..100: 95 plus 10 gives
                                // 100, and 5 minus 10 gives 0. Key bit 2 lowers it and bit 4
                                // raises it.
                                int vol = (MidiSound.volumes[0] - 10 < 0) ? 0 : ((MidiSound.volumes[0] - 10 > 100) ? 100 : MidiSound.volumes[0] - 10);
                                MidiSound.setVolume(0, vol);
                            }
                            if ((CameraBase.keyState & 4) != 0) {
                                int vol = (MidiSound.volumes[0] + 10 < 0) ? 0 : ((MidiSound.volumes[0] + 10 > 100) ? 100 : MidiSound.volumes[0] + 10);
                                MidiSound.setVolume(0, vol);
                            }
                            // Settings are saved on every key press while the volume row is
                            // selected, whether or not the level changed.
                            GameApp.saveSettings();
                        }
                        // Left or right (mask 6) on the sound row toggles sound through the same
                        // path as selecting it.
                        if (optionsMenu.selected() == soundButton && (CameraBase.keyState & 6) != 0) {
                            attachScene(optionsMenu, soundButton);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears player statistics for index 1 and resets Progress; command 4 uses it when a saved
     * game is restarted.
     */
    private static void resetProgress() {
        PoolGame.clearPlayerStats(1);
        Progress.reset();
    }

    /**
     * Plays back a stored replay: play is first set up as replay mode (gameMode 4) on level 0,
     * then GameApp loads the slot. The opponent name is the label text between an optional VS
     * prefix and the first colon, so 'VS ABC : 7' gives 'ABC ' with its trailing space. The state
     * changes only if the load succeeded.
     */
    private static void loadReplaySlot(int slot, String label) {
        gameMode = 4;
        GameEngine.mode = 0;
        GameApp.gameSession.startLevel(0);
        PoolGame.loadLevel(0);
        boolean loaded = GameApp.loadReplay(slot);
        // A label without a colon uses all the text after the prefix.
        int colonPos = label.indexOf(":");
        if (colonPos == -1) {
            colonPos = label.length();
        }
        int start = 0;
        if (label.startsWith("VS")) {
            start = 3;
        }
        String name = label.substring(start, colonPos);
        PoolGame.setOpponentName(name);
        if (loaded) {
            GameApp.setState(2);
            PoolGame.startFromBeginning();
        }
    }

    /**
     * Saves the current match into pendingReplaySlot, which attachScene sets before this runs
     * directly or through command 21. The label records what was played: opponent 5 named ABC with
     * target 7 gives 'VS ABC : 7'.
     */
    private void saveReplay() {
        int slot = pendingReplaySlot;
        String label = "";
        if (GameEngine.mode == 0) {
            label = GameSetup.names[GameEngine.opponentIndex] + " : " + GameEngine.targetCount;
            // Match labels read "NAME : target", with "VS " in front when the opponent index
            // is 4 or more. Trick shot and time challenge are labelled by replayIndex
            // instead.
            if (GameEngine.opponentIndex >= 4) {
                label = "VS " + label;
            }
        } else if (GameEngine.mode == 3) {
            label = "TRICK " + PoolGame.replayIndex;
        } else {
            label = "TIME " + PoolGame.replayIndex;
        }
        // A result of 1 counts as failure and any other value as success. The dialog has a single
        // OK (no command -1) that issues command 20, which clears inGame and returns to GameApp
        // state 2.
        int result = GameApp.saveReplay(label, slot);
        String message = result == 1 ? "SAVE REPLAY\n\nFAILED TO SAVE REPLAY!" : "SAVE REPLAY\n\nREPLAY '" + label + "' SAVED SUCCESSFULLY.";
        showDialog(message, 20, -1, true);
    }

    /**
     * Career level i is open when bestScores[1] is at least i. With bestScores[1] at 3, levels 0
     * to 3 show their names and 4 to 6 read LOCKED. New labels are made on each call.
     */
    private static void refreshCareerLevels() {
        for (int i = 0; i < 7; i++) {
            if (bestScores[1] < i) {
                careerLevelButtons[i].locked = true;
                careerLevelButtons[i].child = new TextLabel(BaseScreen.smallFont, "LOCKED");
            } else {
                careerLevelButtons[i].locked = false;
                careerLevelButtons[i].child = new TextLabel(BaseScreen.smallFont, careerLevelNames[i]);
            }
        }
    }

    /**
     * Pro tour entry i is open when bestScores[1] is at least 7 + i, so a value of 8 opens entries
     * 0 and 1. Entry 0 is always open when this menu is reachable, since proTourButton needs 7.
     */
    private static void refreshProTourLevels() {
        for (int i = 0; i < 4; i++) {
            if (bestScores[1] < i + 7) {
                proTourLevelButtons[i].locked = true;
                proTourLevelButtons[i].child = new TextLabel(BaseScreen.smallFont, "LOCKED");
            } else {
                proTourLevelButtons[i].locked = false;
                proTourLevelButtons[i].child = new TextLabel(BaseScreen.smallFont, careerLevelNames[i + 7]);
            }
        }
    }

    /**
     * Acts on a selected entry of a given menu. Input is accepted only while transitionState is 1
     * or outside phase 1. Branches set the shared globals and then open the next menu, show a
     * dialog or start play.
     */
    public final void attachScene(Scene screen, Viewport item) {
        if (BaseScreen.transitionState == 1 || GameApp.phase != 1) {
            if (screen == mainMenu) {
                if (item == startButton) {
                    showScreen(gameModeMenu);
                }
                if (item == quitButton) {
                    showDialog("ARE YOU SURE YOU WANT TO QUIT?", 2, 3, false);
                }
            }
            if (screen == gameModeMenu) {
                if (item == quickMatchButton) {
                    GameEngine.vsComputer = 1;
                    gameMode = 0;
                    menuMode = 2;
                    // A saved game for this entry point sends the player to the
                    // continue-or-restart menu first.
                    if (GameApp.hasSavedGame(menuMode)) {
                        showScreen(savedGameMenu);
                    } else {
                        showScreen(gameSelectMenu);
                    }
                }
                if (item == multiplayerButton) {
                    GameEngine.vsComputer = 0;
                    gameMode = 0;
                    menuMode = 3;
                    // Multiplayer has no computer opponent, so opponentIndex is reset to 0.
                    GameEngine.opponentIndex = 0;
                    if (GameApp.hasSavedGame(menuMode)) {
                        showScreen(savedGameMenu);
                    } else {
                        showScreen(gameSelectMenu);
                    }
                }
                if (item == careerButton) {
                    gameMode = 1;
                    menuMode = 1;
                    if (GameApp.hasSavedGame(menuMode)) {
                        showScreen(savedGameMenu);
                    } else {
                        // Progress.resume() runs before the level list is shown.
                        Progress.resume();
                        showScreen(careerLevelMenu);
                    }
                }
                if (item == proTourButton) {
                    // Pro tour needs bestScores[1] of 7, one past the last career level index (6);
                    // below that only an OK dialog is shown.
                    if (bestScores[1] >= 7) {
                        gameMode = 1;
                        menuMode = 0;
                        if (GameApp.hasSavedGame(menuMode)) {
                            showScreen(savedGameMenu);
                        } else {
                            Progress.resume();
                            showScreen(proTourMenu);
                        }
                    } else {
                        showDialog("YOU MUST COMPLETE CAREER MODE TO UNLOCK THE PRO TOUR", -1, -1, false);
                    }
                }
                if (item == survivalButton) {
                    gameMode = 2;
                    menuMode = 4;
                    if (GameApp.hasSavedGame(menuMode)) {
                        showScreen(savedGameMenu);
                    } else {
                        showScreen(survivalMenu);
                    }
                }
            }
            // Every selection on this menu reaches the start logic below, even one matching no
            // game button; in that case GameEngine.mode and replayIndex keep their previous
            // values.
            if (screen == gameSelectMenu) {
                if (item == ukEightBallButton) {
                    GameEngine.mode = 0;
                    PoolGame.replayIndex = 0;
                }
                if (item == usEightBallButton) {
                    GameEngine.mode = 0;
                    PoolGame.replayIndex = 1;
                }
                if (item == nineBallButton) {
                    GameEngine.mode = 0;
                    PoolGame.replayIndex = 2;
                }
                if (item == straightPoolButton) {
                    GameEngine.mode = 0;
                    PoolGame.replayIndex = 3;
                }
                if (item == killerPoolButton) {
                    GameEngine.mode = 0;
                    PoolGame.replayIndex = 4;
                }
                // Against the computer the opponent is chosen on gameSetupScreen; two players
                // start at once.
                if (GameEngine.vsComputer == 1) {
                    showScreen(gameSetupScreen);
                } else {
                    startGame();
                }
            }
            // Both survival games use replayIndex 1, and resetSequence runs before resultScreen is
            // shown whichever entry was picked.
            if (screen == survivalMenu) {
                if (item == timeChallengeButton) {
                    GameEngine.vsComputer = 1;
                    gameMode = 2;
                    GameEngine.mode = 2;
                    PoolGame.replayIndex = 1;
                }
                if (item == trickShotButton) {
                    GameEngine.vsComputer = 1;
                    gameMode = 2;
                    GameEngine.mode = 3;
                    PoolGame.replayIndex = 1;
                }
                KnockoutScreen.resetSequence();
                showScreen(resultScreen);
            }
            if (screen == savedGameMenu) {
                if (item == continueButton) {
                    resumeGame();
                } else if (item == restartButton) {
                    // Yes issues command 4, which restarts this entry point; no issues command 3,
                    // which does nothing.
                    showDialog("STARTING A NEW GAME WILL END PREVIOUS GAME, ARE YOU SURE?", 4, 3, true);
                }
            }
            if (screen == careerLevelMenu) {
                for (int i = 0; i < 7; i++) {
                    if (item == careerLevelButtons[i] && !careerLevelButtons[i].locked) {
                        // Progress.level is set directly and advance() takes over; locked entries
                        // are ignored.
                        Progress.level = i;
                        Progress.advance();
                    }
                }
            }
            if (screen == proTourMenu) {
                for (int i = 0; i < 4; i++) {
                    if (item == proTourLevelButtons[i] && !proTourLevelButtons[i].locked) {
                        Progress.level = 7 + i;
                        Progress.advance();
                    }
                }
            }
            if (screen == replayMenu) {
                for (int i = 0; i < 5; i++) {
                    if (item == replaySlotButtons[i]) {
                        TextLabel label = (TextLabel) replaySlotButtons[i].child;
                        String check = "EMPTY";
                        // A case-insensitive prefix test against EMPTY decides whether a slot
                        // holds a replay.
                        boolean isEmpty = label.text.regionMatches(true, 0, check, 0, check.length());
                        // In a game the slot is remembered, then saved at once when empty or after
                        // a confirm dialog whose yes is command 21. Outside a game only filled
                        // slots load.
                        if (BaseScreen.inGame) {
                            pendingReplaySlot = i;
                            if (isEmpty) {
                                saveReplay();
                            } else {
                                showDialog("SAVE REPLAY\n\nARE YOU SURE YOU WANT TO REPLACE THE EXISTING REPLAY '" + label.text + "' ?", 21, 22, true);
                            }
                        } else if (!isEmpty) {
                            loadReplaySlot(i, label.text);
                        }
                    }
                }
            }
            if (screen == bestRunsMenu) {
                for (int i = 0; i < 5; i++) {
                    if (item == bestRunSlotButtons[i]) {
                        TextLabel label = (TextLabel) bestRunSlotButtons[i].child;
                        String check = "EMPTY";
                        if (!label.text.regionMatches(true, 0, check, 0, check.length())) {
                            // Best run i is stored in replay slot i + 5.
                            loadReplaySlot(i + 5, label.text);
                        }
                    }
                }
            }
            if (screen == hiscoresMenu) {
                for (int i = 0; i < 2; i++) {
                    if (item == timeTrialSlotButtons[i]) {
                        buildHiscores(i);
                        showScreen(hiscoreLayout);
                    }
                }
            }
            // Toggles sound, keeps the icon in step and restarts music track 0.
            if (screen == optionsMenu && item == soundButton) {
                soundOn = !soundOn;
                soundIcon.frame = soundOn ? 0 : 1;
                MidiSound.setEnabled(soundOn);
                MidiSound.play(0, 0, true, 0);
            }
        }
    }

    /**
     * Continues the saved game for menuMode. Career restores Progress, then picks where to return:
     * the venue (state 2 or 3), the knockout match or its result screen, or the level list for pro
     * tour or career. Other modes return without any action when no pool game is running.
     */
    private void resumeGame() {
        if (gameMode == 1) {
            Progress.resume();
        }
        GameApp.loadSavedGame(menuMode);
        int state;
        if (gameMode == 1) {
            if (VenueScreen.levelLoaded) {
                state = VenueScreen.states[0] == 4 ? 2 : 3;
            } else if (KnockoutScreen.gameActive) {
                if (GameEngine.roundComplete) {
                    showScreen(resultScreen);
                    return;
                }
                state = 2;
            } else if (menuMode == 0) {
                showScreen(proTourMenu);
                return;
            } else {
                showScreen(careerLevelMenu);
                return;
            }
        } else {
            if (!PoolGame.isRunning()) {
                return;
            }
            if (GameEngine.mode == 3) {
                // Trick shot (mode 3) calls showDemo before play resumes.
                PoolGame.showDemo();
            }
            // Lives, time limit and replayIndex are recomputed from the current settings after the
            // load.
            updateDifficulty();
            state = 2;
        }
        GameApp.setState(state);
    }

    /**
     * Scrolls a page with the keys only when its content is taller than its box. When the branch
     * tests are false, speed is 0x800000 × scrollSpeed >> 16, which is 128 × scrollSpeed, and the
     * step is frameTime × speed >> 16, so scrolling scales with frame time.
     */
    private static void scrollInfoPage(InfoPage page) {
        if (page.page.contentBounds.height > page.bounds.height) {
            // 16.16 fixed-point multiplies with explicit sign handling
            int speed = ((0x800000 ^ CameraBase.scrollSpeed) & 0x8000000) != 0 ? -(int) (-0x800000L * CameraBase.scrollSpeed >> 16)
                    : (int) (0x800000L * CameraBase.scrollSpeed >> 16);
            int step = ((Application.frameTime ^ speed) & 0x8000000) != 0 ? -(int) ((long) -Application.frameTime * speed >> 16)
                    : (int) ((long) Application.frameTime * speed >> 16);
            // Key bit 1 moves by +step and bit 8 by -step; the scroller is then set to -scrollY so
            // the bar follows the page.
            if ((CameraBase.keyState & 1) != 0) {
                page.page.scrollBy(step);
            } else if ((CameraBase.keyState & 8) != 0) {
                page.page.scrollBy(-step);
            }
            page.scroller.setValue(-page.page.scrollY);
        }
    }

    /**
     * Per-frame update after the base class: advances the blink timer, key-scrolls info pages and
     * the knockout stage page, and scrolls the credits automatically.
     */
    public final void updateGame() {
        super.updateGame();
        animTimer += Application.frameMillis;
        if (animTimer > 1000) animTimer -= 1000;
        if (BaseScreen.currentScreen instanceof InfoPage) scrollInfoPage((InfoPage) BaseScreen.currentScreen);
        if (BaseScreen.currentScreen == resultScreen) scrollInfoPage(KnockoutScreen.stage);
        if (BaseScreen.currentScreen == creditsPage) {
            FlowPanel page = (FlowPanel) BaseScreen.currentScreen;
            // 16.16 fixed-point multiplies with explicit sign handling
            int speed = ((0x200000 ^ CameraBase.scrollSpeed) & 0x8000000) != 0 ? -(int) (-0x200000L * CameraBase.scrollSpeed >> 16)
                    : (int) (0x200000L * CameraBase.scrollSpeed >> 16);
            // Credits use 0x200000, a quarter of the info-page factor, so they move at 32 ×
            // scrollSpeed scaled by frame time.
            int travel = ((Application.frameTime ^ speed) & 0x8000000) != 0 ? -(int) ((long) -Application.frameTime * speed >> 16)
                    : (int) ((long) Application.frameTime * speed >> 16);
            // When scrollBy reports false, the credits page is left and inGame is cleared.
            if (!page.scrollBy(-travel)) {
                goBack();
                BaseScreen.inGame = false;
            }
        }
    }

    /**
     * Runs the base handling first, then acts on command numbers. Dialogs in this class issue 17
     * and 18 for the music question, 2 to confirm quit, 4 to restart a saved game, 21 to confirm
     * replacing a replay and 20 to leave the in-game replay screen.
     */
    public final void handleCommand(int cmd) {
        super.handleCommand(cmd);
        switch (cmd) {
            case 17: {
                soundOn = true;
                Application.initSound();
                soundIcon.frame = soundOn ? 0 : 1;
                MidiSound.setEnabled(soundOn);
                MidiSound.play(0, 0, true, 0);
                // The stored volume is applied again once sound is on.
                MidiSound.setVolume(0, MidiSound.volumes[0]);
                showMainMenu();
                break;
            }
            case 18: {
                soundOn = false;
                soundIcon.frame = soundOn ? 0 : 1;
                MidiSound.setEnabled(soundOn);
                showMainMenu();
                break;
            }
            case 19: {
                GameApp.showScreen(gameSetupScreen);
                break;
            }
            case 20: {
                BaseScreen.inGame = false;
                GameApp.setState(2);
                break;
            }
            case 21: {
                saveReplay();
                break;
            }
            case 12: {
                GameApp.refresh();
                break;
            }
            case 10: {
                goBack();
                break;
            }
            case 5: {
                showMainMenu();
                break;
            }
            case 11: {
                startGame();
                break;
            }
            case 4: {
                // The menu to reopen follows menuMode; a value outside 0 to 4 leaves it null.
                Menu menu = null;
                switch (menuMode) {
                    case 0: menu = proTourMenu; break;
                    case 1: menu = careerLevelMenu; break;
                    case 2: menu = gameSelectMenu; break;
                    case 3: menu = gameSelectMenu; break;
                    case 4: menu = survivalMenu; break;
                }
                // Progress is reset and resumed, the save for this entry point is cleared, the
                // saved-game menu is left with handleBack, and the chosen menu is queued and
                // opened through pendingMenu and activatePending.
                resetProgress();
                Progress.resume();
                GameApp.clearSave(menuMode);
                handleBack();
                BaseScreen.pendingMenu = menu;
                activatePending();
                break;
            }
            case 3: break;
            case 2: {
                Application.exit();
                break;
            }
        }
    }

    /**
     * Starts menu entry animations and sets the scroll extent from them. Type 0 staggers entries
     * by 75 with length 250, type 2 animates outward from the selection, and type 3 runs in
     * reverse order; type 1 and unknown types return before setScrollExtent.
     */
    public final void layoutMenu(int type) {
        super.layoutMenu(type);
        int frames = 1;
        int offset = 0;
        switch (type) {
            case 0: {
                if (BaseScreen.currentScreen instanceof Menu) {
                    Menu menu = (Menu) BaseScreen.currentScreen;
                    menu.layout();
                    int i = 0;
                    for (i = 0; i < menu.items.size(); i++) {
                        Viewport item = (Viewport) menu.items.elementAt(i);
                        if (menu == mainMenu) {
                            // Main menu entries use animation 17 and other menus 16.
                            BaseScreen.animateItem(item, 17, i * 75, 250);
                        } else {
                            BaseScreen.animateItem(item, 16, i * 75, 250);
                        }
                    }
                    // The extent ends when the last entry finishes: with 6 entries, 5 × 75 + 250 =
                    // 625. Screens that are not menus keep offset 0.
                    offset = (i - 1) * 75 + 250;
                    frames = 1;
                } else if (BaseScreen.currentScreen == hiscoreLayout) {
                    frames = 1;
                }
                break;
            }
            case 1: {
                return;
            }
            case 2: {
                if (BaseScreen.currentScreen instanceof Menu) {
                    Menu menu = (Menu) BaseScreen.currentScreen;
                    menu.layout();
                    // maxDistance is the larger distance from the selection to either end. With 6 items
                    // and selection 2 it is 4: item 0 waits (4 - 2) * 75 = 150, item 5 waits 75,
                    // and the extent is 4 * 75 + 250 = 550. The selected item itself does not
                    // animate.
                    int maxDistance = menu.selectedIndex > menu.items.size() - menu.selectedIndex ? menu.selectedIndex : menu.items.size() - menu.selectedIndex;
                    for (int i = 0; i < menu.items.size(); i++) {
                        Viewport item = (Viewport) menu.items.elementAt(i);
                        if (menu.selectedIndex != i) {
                            BaseScreen.animateItem(item, 33, (maxDistance - (menu.selectedIndex - i < 0 ? -(menu.selectedIndex - i) : menu.selectedIndex - i)) * 75, 250);
                        }
                    }
                    offset = maxDistance * 75 + 250;
                    frames = 1;
                }
                break;
            }
            case 3: {
                if (BaseScreen.currentScreen instanceof Menu) {
                    Menu menu = (Menu) BaseScreen.currentScreen;
                    menu.layout();
                    int i = 0;
                    for (i = 0; i < menu.items.size(); i++) {
                        Viewport item = (Viewport) menu.items.elementAt(i);
                        // Reverse stagger: the last entry starts at 0 and the first at (size - 1)
                        // × 75.
                        BaseScreen.animateItem(item, 32, (menu.items.size() - i - 1) * 75, 250);
                    }
                    offset = (i - 1) * 75 + 250;
                    frames = 1;
                } else if (BaseScreen.currentScreen == hiscoreLayout) {
                    frames = 1;
                }
                break;
            }
            default: {
                return;
            }
        }
        BaseScreen.setScrollExtent(frames, offset);
    }

    /**
     * Advances the blink timer while a background image is held; without one, it asks GameApp to
     * refresh.
     */
    public final void tick() {
        if (background != null) {
            animTimer += Application.frameMillis;
            if (animTimer > 1000) {
                animTimer -= 1000;
            }
        } else {
            GameApp.refresh();
        }
    }

    /**
     * Draws only while resources are loaded and not paused. Phase 1 draws the background or
     * clearColour, the title image on menus and the listed pages, menu bars, the base content and
     * finally the soft keys on top. Phase 0 draws the base content and a blinking centred prompt.
     */
    public final void paint(Graphics g) {
        if (resourcesLoaded && !Application.paused) {
            if (GameApp.phase == 1 && barImage != null) {
                if (background != null) {
                    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(clearColour);
                    g.fillRect(0, 0, CameraBase.screenWidth, CameraBase.screenHeight);
                }
                // && binds tighter than ||, so the null test guards only the Menu check; the
                // equality tests need no guard.
                if (BaseScreen.currentScreen != null && BaseScreen.currentScreen instanceof Menu || BaseScreen.currentScreen == aboutPage || BaseScreen.currentScreen == controlsPage || BaseScreen.currentScreen == hiscoreLayout || BaseScreen.currentScreen == levelIntroPage || BaseScreen.currentScreen == howToPage || BaseScreen.currentScreen == gameRulesPage || BaseScreen.currentScreen == creditsPage) {
                    menuTitleImage.paint(g, 0, 0, 2);
                    if (BaseScreen.currentScreen instanceof Menu) {
                        paintMenuItems(g, (Menu) BaseScreen.currentScreen);
                    }
                }
                super.paint(g);
                paintButtons(g);
            } else if (GameApp.phase == 0) {
                super.paint(g);
                if (animTimer > 500) {
                    short width = BaseScreen.messageFont.width("PRESS ANY KEY");
                    // Centred horizontally; the y of 200 is scaled to the screen by scaleY.
                    BaseScreen.messageFont.drawText(g, "PRESS ANY KEY", (CameraBase.screenWidth - width) / 2, CameraBase.scaleY(200), CameraBase.textAnchor);
                }
            }
        }
    }

    /**
     * Draws bar images behind menu entries, separator lines between selectable neighbours and the
     * selection bar.
     */
    public static void paintMenuItems(Graphics g, Menu menu) {
        Vector items = menu.items;
        int sepWidth = CameraBase.scaleX(16);
        for (int i = 0; i < items.size(); i++) {
            Viewport item = (Viewport) items.elementAt(i);
            if (!item.hidden) {
                if (i == 0 && !item.selectable) {
                    // Each bar is centred on its entry at y - (bar height - entry height) / 2, so
                    // a 20-high bar on a 14-high entry at 50 starts at 47. Frame 3 is the title
                    // bar; frame 0 is used only for entries of the game, replay options and venue
                    // menus.
                    barImage.paint(g, 3, 0, item.bounds.y - (barImage.height(0) - item.bounds.height) / 2);
                } else if (menu == PoolGame.gameMenu || menu == PoolGame.replayOptionsMenu) {
                    barImage.paint(g, 0, 0, item.bounds.y - (barImage.height(0) - item.bounds.height) / 2);
                } else if (menu == VenueScreen.mainMenu) {
                    barImage.paint(g, 0, 0, item.bounds.y - (barImage.height(0) - item.bounds.height) / 2);
                }
                if (item.selectable && i < items.size() - 1) {
                    Viewport next = (Viewport) items.elementAt(i + 1);
                    if (next.selectable && !next.hidden) {
                        // + binds tighter than >>, so this is the midpoint of the gap: an entry at
                        // 50 with height 20 and the next at 76 gives (50 + 20 + 76) >> 1 = 73.
                        int lineY = item.bounds.y + item.bounds.height + next.bounds.y >> 1;
                        if (AnimationData.clipDirty) {
                            // The clip is widened only when AnimationData flagged it dirty, so that
                            // the separator lines are not cut off by a sprite's clip.
                            g.setClip(0, 0, CameraBase.screenWidth * 2, CameraBase.screenHeight * 2);
                            AnimationData.clipDirty = false;
                        }
                        // The line spans sepWidth either side of the entry's centre, drawn in
                        // white and then in black one pixel lower.
                        int x1 = item.bounds.x + (item.bounds.width >> 1) - sepWidth;
                        int x2 = item.bounds.x + (item.bounds.width >> 1) + sepWidth;
                        g.setColor(0xFFFFFF);
                        g.drawLine(x1, lineY + 1, x2, lineY + 1);
                        g.setColor(0);
                        g.drawLine(x1, lineY + 2, x2, lineY + 2);
                    }
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Viewport sel = (Viewport) items.elementAt(menu.selectedIndex);
            // Frame 1 marks the selected entry.
            barImage.paint(g, 1, 0, sel.bounds.y - (barImage.height(0) - sel.bounds.height) / 2);
        }
    }

    /**
     * Draws soft-key labels on the bottom bar and the stick hint image. stickFrame is 0 on the
     * volume row, 2 on other menu rows, 3 when an info page or the stage page can scroll, and -1
     * for none.
     */
    private void paintButtons(Graphics g) {
        int stickFrame = -1;
        int buttonY = CameraBase.screenHeight - BaseScreen.buttonSprite.height(0);
        if (BaseScreen.currentScreen != null && BaseScreen.currentScreen instanceof Menu) {
            Menu menu = (Menu) BaseScreen.currentScreen;
            if (menu == optionsMenu) {
                if (menu.selected() == volumeButton) stickFrame = 0;
                if (menu.selected() == soundButton) stickFrame = 2;
            } else {
                stickFrame = 2;
            }
        }
        if (BaseScreen.currentScreen != null && (BaseScreen.currentScreen instanceof InfoPage || BaseScreen.currentScreen == resultScreen)) {
            InfoPage page = BaseScreen.currentScreen == resultScreen ? KnockoutScreen.stage : (InfoPage) BaseScreen.currentScreen;
            if (page.page.contentBounds.height > page.bounds.height) stickFrame = 3;
        }
        // Confirm dialogs show YES and NO when they have a no-command, otherwise a single OK.
        if (BaseScreen.currentScreen == BaseScreen.confirmScreen) {
            barImage.paint(g, 3, 0, barY);
            if (BaseScreen.noCommand != -1) {
                BaseScreen.drawSoftKey(g, 0, "YES", buttonY, 0, 0);
                BaseScreen.drawSoftKey(g, 1, "NO", buttonY, 0, 1);
            } else {
                BaseScreen.drawSoftKey(g, 0, "OK", buttonY, 0, 0);
            }
        } else if (BaseScreen.currentScreen == resultScreen) {
            barImage.paint(g, 3, 0, barY);
            // softKeys 4 on the result screen means a yes/no choice; otherwise its bits pick OK
            // and BACK.
            if (super.softKeys == 4) {
                BaseScreen.drawSoftKey(g, 0, "YES", buttonY, 0, 0);
                BaseScreen.drawSoftKey(g, 1, "NO", buttonY, 0, 1);
            } else {
                if ((super.softKeys & 2) != 0) {
                    BaseScreen.drawSoftKey(g, 0, "OK", buttonY, 0, 0);
                }
                if ((super.softKeys & 1) != 0) {
                    BaseScreen.drawSoftKey(g, 1, "BACK", buttonY, 0, 2);
                }
            }
        } else if (BaseScreen.currentScreen == levelIntroPage) {
            barImage.paint(g, 3, 0, barY);
            BaseScreen.drawSoftKey(g, 0, "OK", buttonY, 0, 0);
        } else if (BaseScreen.inGame && BaseScreen.currentScreen == replayMenu) {
            barImage.paint(g, 3, 0, barY);
            BaseScreen.drawSoftKey(g, 0, "OK", buttonY, 0, 0);
            BaseScreen.drawSoftKey(g, 1, "CANCEL", buttonY, 0, 2);
        } else {
            if ((super.softKeys & 3) != 0) {
                barImage.paint(g, 3, 0, barY);
            }
            if ((super.softKeys & 1) != 0) {
                BaseScreen.drawSoftKey(g, 1, "BACK", buttonY, 0, 2);
            }
            // SELECT, or OK in a game, is hidden when stickFrame is 0 or 3, that is on the volume
            // row and on scrollable pages.
            if ((super.softKeys & 2) != 0 && (stickFrame == -1 || stickFrame == 2)) {
                BaseScreen.drawSoftKey(g, 0, BaseScreen.inGame ? "OK" : "SELECT", buttonY, 0, 0);
            }
        }
        if (stickFrame != -1 && stickImage != null) {
            // The stick image is centred horizontally and vertically on the bar.
            stickImage.paint(g, stickFrame, (CameraBase.screenWidth - stickImage.widthOf(stickFrame)) / 2, barY + (barImage.height(0) - stickImage.height(stickFrame)) / 2);
        }
    }

    /**
     * Writes bestScores (two ints), tutorialSeen, the music volume and hintsEnabled, in the order
     * loadSettings reads them. A failure is printed and can leave the stream partly written.
     */
    public static void saveSettings(DataOutputStream stream) {
        try {
            for (int i = 0; i < bestScores.length; i++) {
                stream.writeInt(bestScores[i]);
            }
            stream.writeBoolean(tutorialSeen);
            stream.writeInt(MidiSound.volumes[0]);
            stream.writeBoolean(hintsEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields in the saveSettings order; the bestScores length fixes how many ints come
     * first, so changing it changes the format. A failure is printed, and fields read before it
     * keep their new values.
     */
    public static void loadSettings(DataInputStream stream) throws IOException {
        try {
            for (int i = 0; i < bestScores.length; i++) {
                bestScores[i] = stream.readInt();
            }
            tutorialSeen = stream.readBoolean();
            int volume = stream.readInt();
            hintsEnabled = stream.readBoolean();
            // The icon exists only after loadResources; it is set from soundOn, which this method
            // does not read from the stream.
            if (soundIcon != null) {
                soundIcon.frame = soundOn ? 0 : 1;
            }
            // The volume is applied only after all fields have been read.
            MidiSound.setVolume(0, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
