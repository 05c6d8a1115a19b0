/*
 * Runs a multi-round knockout sequence for career play (gameMode 1) and survival play (gameMode
 * 2), showing a title bar over a text page for the intro, round announcements, results, game over
 * and completion. Its state is static and shared with other screens: resetSequence starts a run,
 * startMatch launches each round, recordResult takes the match result, and exit picks the page to
 * show on return. onPointer moves phase from 0 to 1 to 2, then leaves for a menu, a retry or the
 * credits. writeState and readState persist the same fields in one fixed order.
 */
package unnamed;

import com.slg.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class KnockoutScreen extends TableLayout {

    private static BitmapFont font;
    private static FrameSprite titleBar;
    private static TextLabel titleLabel;
    public static InfoPage stage;
    private static FlowPanel page;

    /**
     * Zero-based index into the level's opponentTable row. It is -1 before the first round, and
     * showRoundIntro increments it.
     */
    public static int round = 0;
    /**
     * Running cash total for the sequence. previousCash holds the total before the last prize, and
     * savedCash holds the total at the start of the current match.
     */
    public static int cash = 0;
    public static int previousCash = 0;
    public static int savedCash = 0;
    public static int prizeMoney = 0;
    public static int level = 0;
    /**
     * High-score slot for highScoreText. resetSequence sets it to -1 in career, which disables
     * high scores, and in survival to 1 for mode 3, otherwise 0.
     */
    public static int scoreSlot = -1;
    /**
     * 0 means the player won the last match; any other value means a loss.
     */
    public static int outcome = 0;
    public static boolean roundEnded = false;

    /**
     * Bonus rates set by showRoundIntro for the announced round and used by recordResult;
     * cashPerPot also prices each longest-run point in showResult.
     */
    public static int cashPerSecond = 0;
    public static int cashPerPot = 0;
    public static int cashPerAttempt = 0;

    /**
     * Set by resetSequence. It is cleared by the completion page, the venue summary, the survival
     * game over page and by giving up.
     */
    public static boolean gameActive = false;
    /**
     * Set from MainScreen.recordScore in showCompletion and used to add the unlock line.
     * showVenueSummary only reads it.
     */
    public static boolean unlockedNext = false;
    /**
     * Step that onPointer acts on next: 0 after an intro or result, 1 after a round announcement,
     * 2 after a final page.
     */
    public static int phase = 0;

    /**
     * False from enter until the end of exit, so paint draws nothing while the page is rebuilt.
     */
    private static boolean ready = false;
    private static int margin;
    private static int pageY;
    private static int titleBarHeight;
    private static int lineHeight;
    /**
     * Best break seen since the current round was announced.
     */
    private static int longestRun = 0;

    /**
     * Prize for winning, indexed [level][round].
     */
    public final static int[][] prizeTable = {
        {100, 150, 200},
        {250, 300, 350, 400},
        {500, 550, 600},
        {1000, 2000, 5000},
        {2000, 3000, 10000},
        {3000, 4000, 15000},
        {4000, 5000, 20000},
        {5000, 10000, 20000, 40000, 80000, 200000},
        {5000, 10000, 20000, 40000, 80000, 200000},
        {5000, 10000, 20000, 40000, 80000, 200000},
        {5000, 10000, 20000, 40000, 80000, 200000}
    };

    /**
     * Per-level base for the longest-run bonus. showRoundIntro multiplies it by round + 1, so
     * level 3 at round index 1 gives 2 * 40 = 80 per point.
     */
    public final static int[] bonusPerPoint = {
        10, 20, 30, 40, 50, 75, 100, 500, 500, 500, 500
    };

    /**
     * Meaning depends on matchTypes[level]. For type 3 it is the target score. For other types it
     * goes to PoolGame.setBestOf and is shown as "BEST OF" when above 1.
     */
    public final static int[][] targetTable = {
        {1, 1, 3},
        {1, 1, 3},
        {1, 1, 3},
        {10, 15, 30},
        {1, 1, 3},
        {1, 1, 3},
        {1, 3, 5},
        {1, 1, 1, 3, 5, 7},
        {1, 1, 1, 3, 5, 7},
        {1, 1, 1, 3, 5, 7},
        {15, 15, 15, 25, 35, 50}
    };

    /**
     * Per-level match type. It is stored in PoolGame.replayIndex and selects the game name from
     * PoolGame.modeTitles[0].
     */
    public final static int[] matchTypes = {
        2, 1, 2, 3, 1, 0, 2, 2, 1, 0, 3
    };

    /**
     * Opponent per [level][round], used as an index into GameSetup.names. Row length is the
     * number of rounds at that level.
     */
    public final static int[][] opponentTable = {
        {8, 9, 17},
        {9, 7, 18},
        {7, 19, 5},
        {5, 19, 6},
        {18, 6, 11},
        {17, 11, 10},
        {19, 11, 4},
        {14, 16, 15, 2, 13, 12},
        {2, 13, 14, 16, 12, 15},
        {3, 13, 2, 12, 14, 16},
        {16, 2, 13, 3, 12, 15}
    };

    /**
     * Layout example: font height 10 gives lineHeight 14 and pageY 2 + 14 + 2 = 18. The stage
     * fills the space from pageY down to MainScreen.barY.
     */
    public KnockoutScreen() {
        super(2);
        font = BaseScreen.smallFont;
        // titleBar is not added with addItem, so layout places it by hand and paint draws it
        // before the items.
        titleBar = new FrameSprite(MainScreen.barImage, 3);
        titleLabel = new TextLabel(font, "OH NO! GAME SEQUENCE");
        stage = new InfoPage();
        lineHeight = font.height() + 4;
        titleBarHeight = MainScreen.barImage.height(0);
        margin = 2;
        pageY = margin + lineHeight + 2;
        // The stage takes all height between pageY and the bar; the page is given the same height
        // so it fills the stage.
        stage.bounds.height = (short) (MainScreen.barY - pageY);
        page = stage.page;
        page.bounds.height = stage.bounds.height;
        page.flags = 3;
        stage.layout();
        // Each position is computed as a top edge plus half a height: the bar height for the
        // label, the page height for the stage.
        addItem(titleLabel, margin + titleBarHeight / 2);
        addItem(stage, pageY + page.bounds.height / 2);
        layout();
    }

    /**
     * Builds the page for the current state, sets the title and music, then starts the entry
     * animations and lets paint resume.
     */
    public void exit() {
        // Career levels below 7 always end on the venue summary with phase 2.
        if (MainScreen.gameMode == 1 && level < 7) {
            phase = 2;
            showVenueSummary();
        } else {
            phase = 0;
            // round -1 means no round has started yet. roundEnded false means the announced round
            // has not been played, so the intro is shown instead of a result.
            if (round == -1 || !roundEnded) {
                showIntro();
            } else {
                showResult();
            }
        }

        if (MainScreen.gameMode == 1) {
            titleLabel.setText(MainScreen.careerLevelNames[level]);
        } else {
            titleLabel.setText(GameSetup.modeTitles[GameEngine.mode]);
        }

        if (MainScreen.gameMode == 1) {
            // The track is restarted only when a different one is playing, so returning to this
            // screen does not restart the music.
            if (MidiSound.currentTrack[0] != 0) {
                MidiSound.play(0, 0, true, 0);
            }
        } else if (MidiSound.currentTrack[0] != 1) {
            MidiSound.play(0, 1, true, 0);
        }

        page.bounds.x = 0;
        layout();
        super.exit();
        BaseScreen.animateItem(titleBar, 16, 0, 250);
        BaseScreen.animateItem(titleLabel, 18, 250, 200);
        BaseScreen.animateItem(page, 16, 400, 500);
        ready = true;
    }

    public void enter() {
        ready = false;
        page.clear();
        super.enter();
    }

    public void layout() {
        super.layout();
        titleBar.bounds.x = 0;
        titleBar.bounds.y = (short) margin;
    }

    public void paint(Graphics graphics) {
        if (!ready) {
            return;
        }
        titleBar.paint(graphics);
        super.paint(graphics);
    }

    /**
     * Handles key bits 528 by phase and key bit 1024 for giving up, and returns true in every
     * case.
     */
    public boolean onPointer(int keys, int unused) {
        Scene target;

        // Phase 0: a win leads to the next round's announcement, or to completion after the last
        // round; a loss leads to game over.
        if ((keys & 528) != 0) {
            if (phase == 0) {
                if (outcome == 0) {
                    if (round < roundCount() - 1) {
                        showRoundIntro();
                        phase = 1;
                    } else {
                        showCompletion();
                        phase = 2;
                    }
                } else {
                    showGameOver();
                    phase = 2;
                }
            } else if (phase == 1) {
                startMatch();
            } else if (phase == 2) {
                // Phase 2 in career: winning level 10 shows the credits. A loss below level 7
                // re-enters the level through Progress. A pro tour loss replays the same round
                // with cash restored to its value before that match.
                if (MainScreen.gameMode == 1) {
                    if (level == 10 && outcome == 0) {
                        BaseScreen.creditsPending = true;
                        GameApp.showScreen(MainScreen.creditsPage);
                        Progress.resume();
                    } else if (outcome != 0) {
                        if (level < 7) {
                            Progress.level = level;
                            Progress.resetTimer();
                            Progress.advance();
                        } else {
                            cash = savedCash;
                            startMatch();
                        }
                    } else {
                        // A win returns to the level menu below level 6, or to the pro tour menu
                        // from level 6 on.
                        if (level < 6) {
                            target = MainScreen.careerLevelMenu;
                        } else {
                            MainScreen.menuMode = 0;
                            target = MainScreen.proTourMenu;
                        }
                        GameApp.showScreen(target);
                    }
                } else {
                    target = MainScreen.survivalMenu;
                    GameApp.showScreen(target);
                }
            }
        }

        // giving up after a lost career match
        if ((keys & 1024) != 0 && phase == 2
                && MainScreen.gameMode == 1
                && outcome == 1) {
            // The save is cleared before going back, so the lost sequence cannot be resumed.
            GameApp.clearSave(MainScreen.menuMode);
            gameActive = false;
            Progress.resume();
            GameApp.goBack();
        }

        return true;
    }

    /**
     * Game mode is checked before gameMode, so modes 2 and 3 use the trick count, and career mode
     * 0 uses the opponent row length, for example 6 from level 7. Any other case gives 0 rounds.
     */
    public static int roundCount() {
        int rounds = 0;
        if (GameEngine.mode == 2) {
            rounds = PoolGame.getTrickCount(2);
        } else if (GameEngine.mode == 3) {
            rounds = PoolGame.getTrickCount(3);
        } else if (MainScreen.gameMode == 1) {
            rounds = opponentTable[level].length;
        }
        return rounds;
    }

    /**
     * Starts a new run. Setting round to -1 makes the first showRoundIntro announce round index 0.
     */
    public static void resetSequence() {
        round = -1;
        cash = 0;
        previousCash = 0;
        prizeMoney = 0;
        gameActive = true;
        unlockedNext = false;

        if (MainScreen.gameMode == 1) {
            level = Progress.getLevel();
            // Below level 7, cash already banked in Progress becomes the starting previousCash.
            if (level < 7) {
                previousCash = Progress.getScore();
            }
            scoreSlot = -1;
            GameEngine.mode = 0;
        } else {
            scoreSlot = GameEngine.mode == 3 ? 1 : 0;
        }

        GameEngine.currentPlayer = 1;
        outcome = 0;
        phase = 0;
    }

    /**
     * Mode 0 sets the opponent, match type, lives and best-of or target from the tables, then
     * opens the setup screen. Other modes load a level directly and switch the app state.
     */
    private static void startMatch() {
        PoolGame.knockoutMatch = true;
        PoolGame.careerMatch = GameEngine.mode == 0 && level < 7;
        GameApp.gameSession.startLevel(level);

        if (GameEngine.mode == 0) {
            GameEngine.setOpponent(opponentTable[level][round]);
            PoolGame.replayIndex = matchTypes[level];
            // Lives by level: 0 and 1 give 0, 2 and 3 give 1, 4 to 6 give 2, 7 and up give 3.
            Progress.lives = level >= 7 ? 3 : (level < 2 ? 0 : (level < 4 ? 1 : 2));

            switch (PoolGame.replayIndex) {
                case 3:
                    PoolGame.setBestOf(1);
                    GameEngine.targetScore = targetTable[level][round];
                    break;
                case 0:
                case 1:
                case 2:
                    PoolGame.setBestOf(targetTable[level][round]);
                    break;
            }

            GameSetup.introShown = false;
            MainScreen.gameSetupScreen.selectOpponent(opponentTable[level][round]);
            MainScreen.instance.showScreen(MainScreen.gameSetupScreen);
        } else {
            Progress.lives = GameEngine.mode == 2 ? 3 : 0;
            // GameEngine.mode is nonzero in this branch, so the round index selects the level
            // here.
            PoolGame.loadLevel(GameEngine.mode == 0 ? matchTypes[level] : round);
            GameApp.setState(2);
        }

        // Snapshot taken before the match is played; a pro tour retry restores cash from it.
        savedCash = cash;
    }

    /**
     * Stores the result and computes survival prizes right away. Time challenge pays whole seconds
     * left times cashPerSecond plus pots times cashPerPot: 12500 ms and 4 pots at round index 2
     * give 12 * 9 + 4 * 30 = 228. Trick shot pays (attempts left + 1) * cashPerAttempt on success.
     * Career prizes are added later in showResult.
     */
    public static void recordResult(int result) {
        outcome = result;
        roundEnded = true;
        prizeMoney = 0;

        if (GameEngine.mode == 2) {
            prizeMoney += (GameEngine.timeLeft / 1000) * cashPerSecond;
            prizeMoney += GameEngine.pottedCounts[0] * cashPerPot;
        }

        if (GameEngine.mode == 3 && result == 0) {
            prizeMoney += (GameEngine.attemptsLeft + 1) * cashPerAttempt;
        }

        if (GameEngine.mode != 0) {
            previousCash = cash;
            cash += prizeMoney;
        }

        // pro tour matches are decided by the score
        if (MainScreen.gameMode == 1 && level >= 7) {
            outcome = PoolGame.scores[0] >= PoolGame.scores[1] ? 0 : 1;
        }

        // Keeps the highest PoolGame.bestBreak seen since showRoundIntro reset it. It feeds the
        // longest-run bonus.
        if (PoolGame.bestBreak > longestRun) {
            longestRun = PoolGame.bestBreak;
        }
    }

    /**
     * Takes the prize as the Progress score gained since previousCash. Setting round to the last
     * index makes the next phase 0 tap lead to completion rather than another round.
     */
    public static void updateScore() {
        prizeMoney = Progress.getScore() - previousCash;
        previousCash = cash;
        cash = Progress.getScore();
        round = roundCount() - 1;
    }

    /**
     * Career prizes are computed here: the table prize if won, plus longestRun * cashPerPot. Level
     * 0, round index 1, won with a run of 5 at $20 per point gives 150 + 100 = 250.
     */
    private void showResult() {
        if (GameEngine.mode == 0) {
            prizeMoney = outcome == 0 ? prizeTable[level][round] : 0;
            prizeMoney += longestRun * cashPerPot;
            previousCash = cash;
            cash += prizeMoney;
        }

        page.clear();
        String text;

        // Pro tour names the last three rounds: with 6 rounds, index 5 is the final, 4 the semi
        // final and 3 the quarter final.
        if (level >= 7) {
            int total = roundCount();
            if (round == total - 1) {
                text = "FINAL RESULT\n\n";
            } else if (round == total - 2) {
                text = "SEMI FINAL RESULT\n\n";
            } else if (round == total - 3) {
                text = "QUARTER FINAL RESULT\n\n";
            } else {
                text = "ROUND " + (round + 1) + " RESULT\n\n";
            }
        } else {
            text = "ROUND " + (round + 1) + " RESULT\n\n";
        }

        if (MainScreen.gameMode == 1) {
            text += (outcome == 0 ? "DEFEATED\n" : "LOST TO\n");
            text += GameSetup.names[opponentTable[level][round]] + "\n";
            if (GameEngine.mode == 0) {
                text += "\nLONGEST RUN: " + longestRun;
            }
        }

        if (MainScreen.gameMode == 2) {
            text += (outcome == 0 ? "COMPLETED\n" : "FAILED\n");
            text = text + PoolGame.getHintText(round);
        }

        text += "\nPRIZE MONEY\n$" + MainScreen.formatCompactScore(prizeMoney) + "\n";
        text += "\nNEW CASH TOTAL\n$" + MainScreen.formatCompactScore(cash);
        page.appendText(font, text);
        page.exit();
        layout();
        MainScreen.instance.softKeys = 2;
    }

    /**
     * The text depends on gameMode and, in survival, on GameEngine.mode. Any other combination
     * leaves the page empty.
     */
    private void showIntro() {
        page.clear();
        String text = "";

        if (MainScreen.gameMode == 1) {
            text = MainScreen.careerLevelNames[level] + "\n";
            text = text + roundCount() + " ROUND KNOCKOUT COMPETITION\n";
            text += "\n\nGAME: " + PoolGame.modeTitles[0][matchTypes[level]];
            text += "\n\nCASH PRIZES FOR GAMES WON AND LONGEST RUN";
        }

        if (MainScreen.gameMode == 2) {
            if (GameEngine.mode == 2) {
                text = "WELCOME TO TIME CHALLENGE SURVIVAL MODE\n";
                text = text + "\nTHIS IS A " + roundCount() + " ROUND KNOCKOUT COMPETITION\n";
                text = text + "\nCASH PRIZES FOR POTTING BALLS AND TIME REMAINING\n\n";
            }
            if (GameEngine.mode == 3) {
                text = "WELCOME TO TRICK SHOT SURVIVAL MODE\n";
                text = text + "\nTHIS IS A " + roundCount() + " ROUND KNOCKOUT COMPETITION\n";
                text = text + "\nCASH PRIZES FOR COMPLETING TRICKS IN MINIMUM AMOUNT OF ATTEMPTS\n\n";
            }
        }

        page.appendText(font, text);
        page.exit();
        layout();
        MainScreen.instance.softKeys = 3;
    }

    /**
     * Moves to the next round, sets its bonus rates and describes it. This must run before
     * startMatch so round and the rates match the match being played.
     */
    private void showRoundIntro() {
        roundEnded = false;
        round++;
        page.clear();
        String text;

        if (level >= 7) {
            int total = roundCount();
            if (round == total - 1) {
                text = "FINAL\n\n";
            } else if (round == total - 2) {
                text = "SEMI FINAL\n\n";
            } else if (round == total - 3) {
                text = "QUARTER FINAL\n\n";
            } else {
                text = "ROUND " + (round + 1) + " \n\n";
            }
        } else {
            text = "ROUND " + (round + 1) + " \n\n";
        }

        if (MainScreen.gameMode == 1) {
            text = text + "\nNEXT CHALLENGER\n" + GameSetup.names[opponentTable[level][round]] + "\n";
        }

        if (MainScreen.gameMode == 2) {
            text = text + "\n" + PoolGame.getHintText(round) + "\n";
        }

        if (GameEngine.mode == 2) {
            // Rates grow with the round: round index 2 gives $9 per second and $30 per pot. Trick
            // shot at index 2 gives 50 + 20 = $70 per attempt.
            cashPerSecond = (round + 1) * (round + 1);
            cashPerPot = (round + 1) * 10;
            text = text + "\nCASH PER SECOND LEFT: $" + cashPerSecond;
            text = text + "\nCASH PER POT: $" + cashPerPot;
        }

        if (GameEngine.mode == 3) {
            cashPerAttempt = 50 + round * 10;
            text = text + "\nCASH PER ATTEMPT LEFT: $" + cashPerAttempt;
        }

        if (GameEngine.mode == 0) {
            cashPerPot = (round + 1) * bonusPerPoint[level];
            text += "\nPRIZE MONEY: $" + MainScreen.formatCompactScore(prizeTable[level][round]);
            text += "\nLONGEST RUN BONUS\n$" + cashPerPot + " PER POINT";

            int target = targetTable[level][round];

            // Mirrors startMatch: type 3 shows the target score, and other types show best-of only
            // when it is above 1.
            switch (matchTypes[level]) {
                case 3:
                    text += "\n\nTARGET POINTS: " + target;
                    break;
                default:
                    if (target > 1) {
                        text += "\n\nBEST OF: " + target;
                    }
                    break;
            }
        }

        text += "\n\nYOUR CASH: $" + MainScreen.formatCompactScore(cash) + "\n\n";
        page.appendText(font, text);
        page.exit();
        layout();
        MainScreen.instance.softKeys = 2;
        // The run bonus restarts for the new round; recordResult raises it after each match.
        longestRun = 0;
    }

    /**
     * Survival ends the sequence here, records the high score and clears the save. Career offers a
     * retry (softKeys 4) instead.
     */
    private void showGameOver() {
        page.clear();
        String text;

        if (MainScreen.gameMode == 2) {
            text = "GAME OVER\n";
            text = text + "\nFINAL ROUND\n" + (round + 1) + "\n";
            text += "\nTOTAL CASH PRIZE\n$" + MainScreen.formatCompactScore(cash);
            text = text + highScoreText();
            GameApp.clearSave(MainScreen.menuMode);
            MainScreen.instance.softKeys = 2;
            gameActive = false;
        } else {
            text = "YOU LOST TO \n" + GameSetup.names[opponentTable[level][round]];
            text += "\n\nRETRY?";
            MainScreen.instance.softKeys = 4;
        }

        page.appendText(font, text);
        page.exit();
        layout();
    }

    /**
     * When scoreSlot is -1, nothing is checked or saved and the result is empty. Otherwise a
     * qualifying total is ranked (shown one-based), added to the table, and the settings are
     * saved.
     */
    private static String highScoreText() {
        String text = "";

        if (scoreSlot != -1) {
            if (GameApp.hiscores.isQualifying(scoreSlot, cash)) {
                text = "\nNEW HIGH SCORE!\n#" + (GameApp.hiscores.findRank(scoreSlot, cash) + 1);
                GameApp.hiscores.addEntry(scoreSlot, cash, "VINNY");
                GameApp.saveSettings();
            } else {
                text = "\nNO HIGH SCORE THIS TIME";
            }
        }

        return text;
    }

    /**
     * Level 6 ends career mode and clears the save. Other career levels save progress, and level
     * 10 clears the save afterwards. Survival always clears the save.
     */
    private void showCompletion() {
        gameActive = false;
        page.clear();
        String text;

        if (MainScreen.gameMode == 1) {
            if (level == 6) {
                text = "YOU COMPLETED CAREER MODE!\n\n";
                unlockedNext = MainScreen.recordScore(1, level + 1);
                GameApp.clearSave(MainScreen.menuMode);
            } else {
                if (level >= 7) {
                    // The portrait bank is loaded from its resource each time this page is built.
                    AnimationLoader loader = new AnimationLoader("/portraits.is.anim", true, false);
                    AnimationData portraitBank = loader.loadAnimation("portrait");
                    page.appendItem(portraitBank, 0);
                    text = "\nCHAMPION!\n";
                } else {
                    text = MainScreen.careerLevelNames[level] + " COMPLETED\n";
                }
                unlockedNext = MainScreen.recordScore(1, level + 1);
                GameApp.saveProgress(MainScreen.menuMode);
            }

            if (level == 10) {
                GameApp.clearSave(MainScreen.menuMode);
            }

            text += "\n\nTOTAL PRIZE $" + MainScreen.formatCompactScore(cash);
            text = text + highScoreText();

            // The unlock line appears only when recordScore reported a new unlock.
            if (level == 6 && unlockedNext) {
                text += "\nYOU UNLOCKED\nTHE PRO TOUR!";
            } else if (level < 10 && unlockedNext) {
                text += "\nYOU UNLOCKED\n" + MainScreen.careerLevelNames[level + 1] + "!";
            }
        } else {
            text = GameEngine.mode == 3 ? "TRICK SHOT SURVIVAL\n" : "TIME CHALLENGE SURVIVAL\n";
            text += "\nYOU SURVIVED ALL " + roundCount() + " ROUNDS!\n";
            text += "\nTOTAL PRIZE $" + MainScreen.formatCompactScore(cash) + "\n";
            text = text + highScoreText();
            GameApp.clearSave(MainScreen.menuMode);
        }

        page.appendText(font, text);
        page.exit();
        layout();
        MainScreen.instance.softKeys = 2;
    }

    /**
     * On a pass, progress is saved below level 6 and the save is cleared at level 6. On a fail,
     * setting outcome to 1 sends the next phase 2 tap to the Progress retry path and enables
     * giving up.
     */
    private void showVenueSummary() {
        gameActive = false;
        page.clear();
        String text;

        if (VenueScreen.passed) {
            text = MainScreen.careerLevelNames[level] + "\n\n";
            text += "CASH WON\n$" + cash;
            text = text + highScoreText();

            if (level == 6 && unlockedNext) {
                text += "\n\nYOU UNLOCKED\nTHE PRO TOUR!";
            } else if (level < 6 && unlockedNext) {
                text += "\n\nYOU UNLOCKED\n" + MainScreen.careerLevelNames[level + 1] + "!";
            }

            if (level == 6) {
                GameApp.clearSave(MainScreen.menuMode);
            } else if (level < 6) {
                GameApp.saveProgress(MainScreen.menuMode);
            }
            MainScreen.instance.softKeys = 2;
            page.appendText(font, text);
        } else {
            GameApp.clearSave(MainScreen.menuMode);
            page.appendText(BaseScreen.headerFont, "GAME OVER\n");
            text = "\n\nYOU FAILED THE LEVEL!\n";
            text += "\n\nRETRY?";
            page.appendText(font, text);
            outcome = 1;
            MainScreen.instance.softKeys = 4;
        }

        page.exit();
        layout();
    }

    /**
     * Resets first, so any field not reached keeps its reset value if reading fails. The read
     * order must match writeState exactly.
     */
    public static void readState(DataInputStream stream) {
        resetSequence();
        try {
            round = stream.readInt();
            cash = stream.readInt();
            previousCash = stream.readInt();
            savedCash = stream.readInt();
            prizeMoney = stream.readInt();
            level = stream.readInt();
            scoreSlot = stream.readInt();
            outcome = stream.readInt();
            cashPerSecond = stream.readInt();
            cashPerPot = stream.readInt();
            cashPerAttempt = stream.readInt();
            roundEnded = stream.readBoolean();
            // The flag tells whether in-match session state follows.
            if (stream.readBoolean()) {
                GameApp.gameSession.readState(stream);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public static void writeState(DataOutputStream stream) {
        try {
            // a round announced but not yet played is stored as the previous one
            stream.writeInt(!roundEnded && GameEngine.inMenu ? round - 1 : round);
            stream.writeInt(cash);
            stream.writeInt(previousCash);
            stream.writeInt(savedCash);
            stream.writeInt(prizeMoney);
            stream.writeInt(level);
            stream.writeInt(scoreSlot);
            stream.writeInt(outcome);
            stream.writeInt(cashPerSecond);
            stream.writeInt(cashPerPot);
            stream.writeInt(cashPerAttempt);
            stream.writeBoolean(roundEnded);
            // Session state is written only mid-match and not in mode 5. The flag lets readState
            // skip it otherwise.
            if (!GameEngine.inMenu && GameEngine.mode != 5) {
                stream.writeBoolean(true);
                GameApp.gameSession.writeState(stream);
            } else {
                stream.writeBoolean(false);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
