package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game setup screen before a match against the computer, and the characters of the game:
 * their names, portraits, strength and the order in which quick match opens them up.
 *
 * In quick match the player picks one of the opponents unlocked so far (left/right or up/down);
 * in career the opponent is fixed by selectOpponent. Fire or the left soft key starts the match.
 */
public final class GameSetup extends TableLayout {

    /**
     * One per character, indexed like KnockoutScreen.opponentTable and GameEngine.opponentIndex.
     * 0 is the player and 1 his mentor; neither is ever an opponent.
     */
    public static final String[] names = {
        "VINNY", "FREDDIE", "DUKE MORRIS", "LENA VOSS", "VICTOR KANE",
        "BIG LOU", "ALASKA SLIM", "SHORTY", "MIKEY", "OLD JOE",
        "NIGEL ASHBY", "ROXANNE", "KENJI SATO", "CARLOS RUIZ", "HANK DAWSON",
        "PIET DE VRIES", "SAMMY LEE", "BARNEY", "DEX", "RUSTY" };

    /**
     * One per GameEngine.mode, in PoolGame.modeNames order.
     */
    public static final String[] modeTitles = {
        "QUICK MATCH", "PRACTICE", "TIME CHALLENGE", "TRICK SHOT", "TALENT", "VENUE" };

    /**
     * The opponents in the order quick match unlocks them, which is the order the career days
     * bring them in. MainScreen.bestScores[0] is the last unlocked slot, so slots 0 and 1 are
     * open from the start.
     */
    public static final int[] unlockOrder = {
        8, 9, 17, 7, 18, 19, 5, 6, 11, 10, 4, 14, 16, 15, 2, 13, 12, 3 };

    // The character and slot of unlockOrder the last win opened up
    public static int unlockedCharacter = -1;
    public static int unlockedIndex = -1;

    // Cleared to have the opponent's portrait and name slide in the next time the screen is up
    public static boolean introShown = false;

    /** Every character's portrait, frame = character index. */
    public static AnimationData portraitData;

    /** The two portraits of the match: frame 0 the player, frame 1 the opponent. */
    public static AnimationData portraits;

    // How many opponents the screen offers to choose from
    public int optionCount = 1;

    // The chosen opponent, a character index, and its slot in unlockOrder in quick match
    private int selected;
    private int slot = 0;

    private TextLabel titleLabel;
    private TextLabel hintLabel;
    private TextLabel gameLabel;
    private FrameSprite portrait;
    private TextLabel nameLabel;
    private TextLabel skillLabel;

    public GameSetup() {
        super(2);
        AnimationLoader loader = new AnimationLoader("/portraits.is.anim", true, false);
        portraitData = loader.loadAnimation("portrait");
        selected = unlockOrder[0];
        setPortraits(GameEngine.opponentIndex);

        int line = BaseScreen.smallFont.height();
        titleLabel = new TextLabel(BaseScreen.headerFont, "GAME SETUP");
        hintLabel = new TextLabel(BaseScreen.smallFont, "");
        gameLabel = new TextLabel(BaseScreen.smallFont, "");
        portrait = new FrameSprite(portraitData, selected);
        nameLabel = new TextLabel(BaseScreen.headerFont, "");
        skillLabel = new TextLabel(BaseScreen.smallFont, "");
        add(titleLabel, BaseScreen.headerFont.height() * 2);
        add(hintLabel, line * 2);
        add(gameLabel, line * 2);
        add(portrait, portraitData.height(0) + line);
        add(nameLabel, BaseScreen.headerFont.height() * 2);
        add(skillLabel, line);
        bounds.y = 0;
        bounds.height = MainScreen.barY;
    }

    /**
     * The position of character in unlockOrder, -1 for one who is never an opponent.
     */
    public static int indexOfCharacter(int character) {
        for (int i = 0; i < unlockOrder.length; i++) {
            if (unlockOrder[i] == character) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The character called name, -1 when there is none.
     */
    public static int findCharacter(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * How well the computer plays as character: the later an opponent unlocks, the stronger he is,
     * from 0 for the first to 17 for the last. Characters who never play count as 0.
     */
    public static int opponentTier(int character) {
        int index = indexOfCharacter(character);
        return index < 0 ? 0 : index;
    }

    /**
     * Fixes the opponent of the next match (career), shown the next time the screen is up.
     */
    public void selectOpponent(int character) {
        selected = character;
    }

    // Frame 0 of the pair is the player's portrait and frame 1 the opponent's, both cut from the
    // one sheet of portraitData.
    static void setPortraits(int opponent) {
        short[] pair = new short[8];
        System.arraycopy(portraitData.frames, 0, pair, 0, 4);
        System.arraycopy(portraitData.frames, opponent * 4, pair, 4, 4);
        portraits = new AnimationData(portraitData.loader, "portraits", pair);
        portraits.sheet = portraitData.sheet;
        if (portraitData.images != null) {
            portraits.images = new Image[] { portraitData.images[0], portraitData.images[opponent] };
        }
    }

    /**
     * The screen comes up: quick match offers every unlocked opponent, starting on the one just
     * unlocked if there is one; career keeps the one selectOpponent fixed.
     */
    public void exit() {
        if (MainScreen.gameMode != 1) {
            optionCount = MainScreen.bestScores[0] + 1;
            if (optionCount > unlockOrder.length) {
                optionCount = unlockOrder.length;
            }
            if (unlockedIndex != -1) {
                slot = unlockedIndex;
                unlockedIndex = -1;
                introShown = false;
            }
            if (slot >= optionCount) {
                slot = optionCount - 1;
            }
            selected = unlockOrder[slot];
            hintLabel.setText("CHOOSE YOUR OPPONENT");
        } else {
            optionCount = 1;
            hintLabel.setText("YOUR OPPONENT");
        }
        showSelected();
    }

    private void showSelected() {
        gameLabel.setText("GAME: " + PoolGame.modeTitles[0][PoolGame.replayIndex]);
        portrait.frame = selected;
        portrait.bounds.width = portraitData.widthOf(selected);
        portrait.bounds.height = portraitData.height(selected);
        nameLabel.setText(names[selected]);
        skillLabel.setText("SKILL LEVEL: " + (opponentTier(selected) + 1));
        layout();
    }

    public void tick() {
        if (!introShown) {
            introShown = true;
            BaseScreen.animateItem(portrait, 16, 0, 250);
            BaseScreen.animateItem(nameLabel, 17, 100, 250);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        // The arrows beside the name show that left and right change the opponent.
        if (optionCount > 1) {
            AnimationData left = MainScreen.leftTriImage;
            AnimationData right = MainScreen.rightTriImage;
            int y = bounds.y + nameLabel.bounds.y + (nameLabel.bounds.height - left.height(0)) / 2;
            left.paint(g, 0, bounds.x + CameraBase.scaleX(8), y);
            right.paint(g, 0, bounds.x + bounds.width - CameraBase.scaleX(8) - right.widthOf(0), y);
        }
    }

    public boolean onPointer(int keys, int code) {
        int pressed = (keys ^ CameraBase.lastKeyState) & keys;
        if ((pressed & 15) != 0 && optionCount > 1) {
            // Up and left go back through the list, down and right forward, wrapping at the ends.
            slot = (slot + ((pressed & 3) != 0 ? optionCount - 1 : 1)) % optionCount;
            selected = unlockOrder[slot];
            showSelected();
            introShown = false;
            return true;
        }
        if ((pressed & 528) != 0) {
            GameEngine.setOpponent(selected);
            setPortraits(selected);
            MainScreen.instance.startGame();
            return true;
        }
        return false;
    }
}
