package unnamed;
import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public final class PoolGame extends CameraBase implements Frame {
    public static GameEngine gameState;
    public static boolean hasTargetBall = false;
    public static int replayIndex = 0;
    public static int pendingIndex = -1;
    public static int[] scores = new int[2];
    public static int activePlayer = 1;
    public static int spinX = 0;
    public static int powerLevel = 32768;
    public static AnimationData primarySprite;
    public static AnimationData secondarySprite;
    public static boolean finished = false;
    public static boolean paused = false;
    private static AnimationData selectedSprite;
    private static AnimationData announcer;
    private static AnimationData activeSprite;
    private static AnimationData[] gauges = new AnimationData[2];
    private static AnimationData overlaySprite;
    private static AnimationData iconSprite;
    public static BitmapFont font;
    public static String[] statLabels = {"SHOTS TAKEN", "POTS MADE", "GAMES PLAYED", "GAMES WON", "LONGEST RUN", "BEST BREAK"};
    public static int level = 1;
    public static int difficulty = 2;
    public static FlowPanel banner;
    public static Viewport settings = new Viewport(true);
    private static boolean blinkOn = false;
    public static int menuIndex = 0;
    public static int pageCount = 1;
    public static int selectMode = 0;
    public static int activeCount = 0;
    public static int targetIndex = -1;
    public static int forcedKind = -1;
    public static String statusText;
    private static boolean pauseRequested = false;
    public int selection = -1;
    public static int animate = 1;
    public static int promptTimer = 0;
    public static int fadeOffset = 0;
    private static int[] spinVectorB = new int[2];
    public static final int baseSize;
    public static int originX;
    public static int originY;
    public static final int[] scaleVecA;
    public static final int[] scaleVecB;
    private static int[] tableX;
    private static int[] tableY;
    private static int[] tableMarks;
    private static int[] tableOrder;
    private int ballSize = CameraBase.scale(10);
    private static int messageY;
    private int textY;
    private static int[] queue;
    public static Popup popup;

    private void drawStateMessages(Graphics graphics) {
        int margin = screenHeight / 8;
        short lineH = font.lineHeight();
        // The bottom prompt line sits one line height above a bottom margin of screenHeight / 8.
        // For example, with screenHeight 320 and lineH 16, margin is 40 and textY is 264.
        textY = (screenHeight - margin) - lineH;
        switch (gameState.phase) {
            case 0: {
                if (!GameEngine.thinking) {
                    drawCenteredText(graphics, font, "YOUR SHOT", margin);
                }
                // Portrait frame 1 is used only in match type 1 when the player index is not 0.
                // Every other case shows frame 0.
                int playerIdx = 0;
                if (GameEngine.vsComputer == 1) {
                    playerIdx = GameEngine.playerIndex == 0 ? 0 : 1;
                }
                int y = margin + (lineH * 3);
                int portraitX = (screenWidth - GameSetup.portraits.frameWidth(0)) >> 1;
                GameSetup.portraits.drawFrame(graphics, playerIdx, portraitX, y, null);
                if (GameEngine.vsComputer == 1) {
                    drawCenteredText(graphics, BaseScreen.smallFont, GameSetup.names[playerIdx == 1 ? GameEngine.opponentIndex : 0], y + GameSetup.portraits.frameHeight(0) + 4);
                } else {
                    drawCenteredText(graphics, BaseScreen.smallFont, new StringBuffer().append("PLAYER ").append(GameEngine.playerIndex + 1).toString(), y + GameSetup.portraits.frameHeight(0) + 4);
                }
                if (GameEngine.waitingCueBall) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "PLACE CUE BALL", margin + (lineH * 8));
                } else if (GameEngine.freeBall) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "FREE BALL", margin + (lineH * 8));
                } else if (GameEngine.snookered) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "SNOOKERED", margin + (lineH * 8));
                }
                // The prompt waits until promptTimer passes 8192 unless animate is 0 or 2.
                // "THINKING..." takes priority, and "PRESS 5 OR FIRE" appears only when animate is
                // 0.
                if (promptTimer > 8192 || animate == 0 || animate == 2) {
                    if (GameEngine.thinking) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "THINKING...", textY);
                        break;
                    } else if (animate == 0) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                        break;
                    }
                }
                break;
            }
            case 1:
                drawSpinBar(graphics);
                break;
            case 2:
                drawAimGrid(graphics);
                break;
            case 3:
                drawAimGrid(graphics);
                drawPowerBar(graphics);
                break;
            case 5:
                int row = 2;
                if (MainScreen.gameMode == 4) {
                    if (animate == 0) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                    }
                } else if (GameEngine.mode == 0) {
                    if (GameEngine.foulFlag != 0) {
                        drawFoulText(graphics, margin, lineH, 2);
                        row = 5;
                    }
                    // In match type 0 the label is the player number. Otherwise player index 0 is
                    // labelled with the opponent's name, and any other index with names[0].
                    String playerLabel = GameEngine.vsComputer == 0 ? new StringBuffer().append("PLAYER ").append(GameEngine.getPlayerNumber() + 1).toString() : GameEngine.playerIndex == 0 ? GameSetup.names[GameEngine.opponentIndex] : GameSetup.names[0];
                    String line1 = "";
                    String line2 = "";
                    String line3 = "";
                    switch (GameEngine.shotResult) {
                        case -6:
                            // Result -6 reads as a lost life while the current player still has
                            // balls, and as elimination once they reach zero.
                            if (GameEngine.playerBalls[GameEngine.playerIndex] > 0) {
                                line1 = "LIFE LOST";
                                break;
                            } else {
                                line1 = new StringBuffer().append("PLAYER ").append(GameEngine.playerIndex + 1).toString();
                                line2 = "IS ELIMINATED";
                                break;
                            }
                        // Results -5 and -4 share the same text.
                        case -5:
                        case -4:
                            line1 = "GAME OVER";
                            break;
                        case -3:
                            line1 = "TURN OVER";
                            break;
                        case -2:
                            line1 = new StringBuffer().append(playerLabel).append(" ").append("HAS").toString();
                            line2 = "TWO SHOTS";
                            break;
                        case -1:
                            line1 = new StringBuffer().append(playerLabel).append(" ").append("HAS").toString();
                            line2 = "BALL IN HAND";
                            break;
                        case 0:
                            // The count is given in words: 0 gives "NOTHING", 1 gives "1 BALL",
                            // and 3 gives "3 BALLS".
                            line1 = GameEngine.pocketedCount == 0 ? "NOTHING" : GameEngine.pocketedCount == 1 ? "1 BALL" : new StringBuffer().append(GameEngine.pocketedCount).append(" ").append("BALLS").toString();
                            line2 = "POTTED";
                            line3 = "TURN OVER";
                            break;
                        case 2:
                            line1 = "BALL";
                            line2 = "POTTED";
                            line3 = "TURN OVER";
                            break;
                    }
                    // Each result line appears 32768 timer units after the previous one (32768,
                    // 65536, 98304). Setting animate to 2 shows all lines at once.
                    if (animate == 2 || gameState.timer > 32768) {
                        drawCenteredText(graphics, font, line1, margin + (lineH * (row + 1)));
                    }
                    if (animate == 2 || gameState.timer > 65536) {
                        drawCenteredText(graphics, font, line2, margin + (lineH * (row + 2)));
                    }
                    if (animate == 2 || gameState.timer > 98304) {
                        // The third line skips a row (row + 4), leaving a gap below line2. When a
                        // foul was drawn, row is 5, so the whole block moves down three rows.
                        drawCenteredText(graphics, font, line3, margin + (lineH * (row + 4)));
                    }
                    if (animate == 0 && gameState.timer > 81920) {
                        // "THINKING..." replaces the prompt only in ordinary play while the
                        // opponent is thinking, with no cue in hand, no AI pause and game mode
                        // other than 4.
                        if (GameEngine.mode != 0 || !GameEngine.thinking || GameEngine.cueInHand || GameEngine.aiPaused || MainScreen.gameMode == 4) {
                            drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                        } else {
                            drawCenteredText(graphics, BaseScreen.smallFont, "THINKING...", textY);
                        }
                    }
                }
                // Challenge 4 shows the trick text only while the cue is not in hand. Challenge 3
                // always shows it.
                if (GameEngine.mode == 3 || (GameEngine.mode == 4 && !GameEngine.cueInHand)) {
                    if (gameState.timer > 32768) {
                        if (GameEngine.trickStage == 0) {
                            drawCenteredText(graphics, font, "NOW YOU TRY", margin + (lineH * 2));
                            drawCenteredText(graphics, BaseScreen.smallFont, "YOU HAVE", margin + (lineH * 4));
                            drawCenteredText(graphics, BaseScreen.smallFont, new StringBuffer().append("").append(GameEngine.attemptsLeft).toString(), margin + (lineH * 5));
                            drawCenteredText(graphics, BaseScreen.smallFont, "ATTEMPTS LEFT", margin + (lineH * 6));
                        } else {
                            drawCenteredText(graphics, font, "BAD LUCK", margin + (lineH * 2));
                            drawCenteredText(graphics, BaseScreen.smallFont, "YOU HAVE", margin + (lineH * 4));
                            drawCenteredText(graphics, BaseScreen.smallFont, new StringBuffer().append("").append(GameEngine.attemptsLeft).toString(), margin + (lineH * 5));
                            // The singular wording applies only when exactly one attempt remains.
                            drawCenteredText(graphics, BaseScreen.smallFont, GameEngine.attemptsLeft == 1 ? "ATTEMPT LEFT" : "ATTEMPTS LEFT", margin + (lineH * 6));
                            if (!GameEngine.correctPot) {
                                drawCenteredText(graphics, BaseScreen.smallFont, "POT CORRECT", margin + (lineH * 7));
                                drawCenteredText(graphics, BaseScreen.smallFont, "BALLS!", margin + (lineH * 8));
                            } else if (!GameEngine.foulOnBall) {
                                drawCenteredText(graphics, BaseScreen.smallFont, "HIT RIGHT", margin + (lineH * 7));
                                drawCenteredText(graphics, BaseScreen.smallFont, "BALL!", margin + (lineH * 8));
                            }
                        }
                    }
                    if (gameState.timer > 65536) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                        break;
                    }
                }
                break;
            case 8:
                // The arrow colour alternates with blinkOn.
                int triColor = blinkOn ? 16776960 : 12566272;
                if (selectMode == 0 || selectMode == 1) {
                    // smoothstep slides each arrow in from off screen as fadeOffset advances.
                    // selectMode 0 shows only the bottom arrow, mode 1 shows all four, and mode 2
                    // shows top, left and right.
                    int y = smoothstep(fadeOffset, screenHeight, MainScreen.barY - ballSize);
                    drawTriangle(graphics, (screenWidth / 2) - (ballSize / 2), y, (screenWidth / 2) + (ballSize / 2), y, screenWidth / 2, y + ballSize, triColor);
                }
                if (selectMode == 1 || selectMode == 2) {
                    int y = smoothstep(fadeOffset, -ballSize, 0);
                    drawTriangle(graphics, (screenWidth / 2) - (ballSize / 2), y + ballSize, (screenWidth / 2) + (ballSize / 2), y + ballSize, screenWidth / 2, y, triColor);
                }
                if (selectMode == 1 || selectMode == 2) {
                    int y = smoothstep(fadeOffset, -ballSize, 0);
                    int x = smoothstep(fadeOffset, screenWidth + ballSize, screenWidth);
                    // The left arrow reuses the top arrow's slide value as its x position, so the
                    // two move in step.
                    drawTriangle(graphics, y + ballSize, (screenHeight / 2) - (ballSize / 2), y + ballSize, (screenHeight / 2) + (ballSize / 2), y, screenHeight / 2, triColor);
                    drawTriangle(graphics, x - ballSize, (screenHeight / 2) - (ballSize / 2), x - ballSize, (screenHeight / 2) + (ballSize / 2), x, screenHeight / 2, triColor);
                    break;
                }
                break;
            case 9:
                // The ring spans from radius to twice the radius, for example 12 to 24.
                drawRing(graphics, GameEngine.pocketCoords[activeCount][0], GameEngine.pocketCoords[activeCount][1], Interpolator.radius, Interpolator.radius * 2, 65280);
                break;
            case 10:
                // This ring is thinner, reaching 1.5 times the radius: 12 gives 18.
                drawRing(graphics, GameEngine.pocketCoords[activeCount][0], GameEngine.pocketCoords[activeCount][1], Interpolator.radius, (Interpolator.radius * 3) / 2, 65280);
                break;
            case 11:
                if (animate == 2 || gameState.timer > 32768) {
                    banner.paint(graphics);
                    if (gameState.timer > 65536) {
                        drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                        break;
                    }
                }
                break;
            case 12:
                if (GameEngine.mode == 0) {
                    // Replay index 4 names the winner by number instead of using resultCode, and
                    // it skips the score line below.
                    if (replayIndex != 4) {
                        boolean isP1 = GameEngine.vsComputer == 0;
                        String resultText;
                        switch (GameEngine.resultCode) {
                            case 0:
                                resultText = isP1 ? "PLAYER 1 WINS" : "YOU WIN";
                                break;
                            case 1:
                                resultText = isP1 ? "PLAYER 2 WINS" : "YOU LOSE";
                                break;
                            case 4:
                                resultText = isP1 ? "PLAYER 1" : "YOU";
                                break;
                            case 5:
                                resultText = isP1 ? "PLAYER 2" : GameSetup.names[GameEngine.opponentIndex];
                                break;
                            default:
                                resultText = "ERROR!";
                                break;
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, resultText, margin + (lineH * 1));
                        }
                    } else if (animate == 2 || gameState.timer > 32768) {
                        drawCenteredText(graphics, font, new StringBuffer().append("PLAYER ").append(GameEngine.getWinnerIndex() + 1).toString(), margin + (lineH * 1));
                        drawCenteredText(graphics, font, "WINS", margin + (lineH * 2));
                    }
                    if (GameEngine.foulFlag != 0) {
                        drawFoulText(graphics, margin, lineH, 6);
                    }
                }
                if (GameEngine.mode == 0 && replayIndex != 4 && (animate == 2 || gameState.timer > 32768)) {
                    // Replay index 3 shows ball counts around the trick target. Otherwise it shows
                    // scores around activePlayer. The format is "B (A) C", for example "3 (1) 5".
                    int scoreA = replayIndex == 3 ? GameEngine.trickTarget : activePlayer;
                    int scoreB = (replayIndex == 3 ? GameEngine.playerBalls : scores)[0];
                    int scoreC = (replayIndex == 3 ? GameEngine.playerBalls : scores)[1];
                    drawCenteredText(graphics, font, new StringBuffer().append("").append(scoreB).append(" (").append(scoreA).append(") ").append(scoreC).toString(), margin + (lineH * 3));
                    int halfW = GameSetup.portraits.frameWidth(0) >> 1;
                    int halfH = GameSetup.portraits.frameHeight(0) >> 1;
                    // The portraits are centred at 1/8 and 7/8 of the screen width, level with
                    // score row 4.
                    int slot = screenWidth >> 3;
                    GameSetup.portraits.drawFrame(graphics, 0, slot - halfW, (margin + (lineH * 4)) - halfH, null);
                    GameSetup.portraits.drawFrame(graphics, GameEngine.vsComputer == 1 ? 1 : 0, (slot * 7) - halfW, (margin + (lineH * 4)) - halfH, null);
                }
                if (GameEngine.mode == 2) {
                    if (animate == 2 || gameState.timer > 16384) {
                        drawCenteredText(graphics, font, "TIME CHALLENGE", margin + lineH);
                    }
                    if (animate == 2 || gameState.timer > 32768) {
                        if (GameEngine.timeChallengeResult == 1) {
                            drawCenteredText(graphics, font, "YOU WON", margin + (lineH * 3));
                            if (animate == 2 || gameState.timer > 65536) {
                                // timeLeft is divided down to whole seconds, so 12750 shows "12
                                // SECS SPARE!".
                                drawCenteredText(graphics, BaseScreen.smallFont, new StringBuffer().append("").append(GameEngine.timeLeft / 1000).append(" SECS SPARE!").toString(), margin + (lineH * 5));
                            }
                        } else {
                            drawCenteredText(graphics, font, "OUT OF TIME", margin + (lineH * 4));
                        }
                    }
                }
                if (GameEngine.mode == 3) {
                    if (GameEngine.trickStage == 2) {
                        if (animate == 2 || gameState.timer > 16384) {
                            drawCenteredText(graphics, font, "WELL DONE", margin + (lineH * 2));
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, "TRICK COMPLETE", margin + (lineH * 4));
                        }
                    } else {
                        if (animate == 2 || gameState.timer > 16384) {
                            drawCenteredText(graphics, font, "UNLUCKY", margin + (lineH * 2));
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, "", margin + (lineH * 4));
                        }
                    }
                }
                if (GameEngine.mode == 4) {
                    if (GameEngine.trickStage == 2) {
                        if (animate == 2 || gameState.timer > 16384) {
                            drawCenteredText(graphics, font, "$game.matchsummary.talent.won.line0$", margin + (lineH * 2));
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, "$game.matchsummary.talent.won.line1$", margin + (lineH * 4));
                        }
                    } else {
                        if (animate == 2 || gameState.timer > 16384) {
                            drawCenteredText(graphics, font, "$game.matchsummary.talent.lost.line0$", margin + (lineH * 2));
                        }
                        if (animate == 2 || gameState.timer > 32768) {
                            drawCenteredText(graphics, font, "$game.matchsummary.talent.lost.line1$", margin + (lineH * 4));
                        }
                    }
                }
                // With animate set to 2 the status text is drawn even when it is empty. The length
                // check applies only in the timed path.
                if (hasTargetBall && (animate == 2 || (gameState.timer > 65536 && statusText.length() > 0))) {
                    drawCenteredText(graphics, BaseScreen.smallFont, statusText, margin + (lineH * 8));
                }
                if (gameState.timer > 65536) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                    break;
                }
                break;
            case 13:
                // messageY is static and shared by phases 13 and 14, so the pulse cycle carries on
                // across a switch between them. It wraps to 0 once it passes 65536.
                messageY += Application.frameDelta;
                if (messageY > 65536) {
                    messageY = 0;
                }
                // pulse the ring radius over a repeating fixed-point cycle
                int t = (int) (((long) messageY << 16) / 65536);
                // This scales the radius by t / 65536 and adds it to the base, so the ring grows
                // from radius to twice radius. With radius 20 and t 32768, the result is 20 + 10 =
                // 30.
                int radius = Interpolator.radius + (((Interpolator.radius ^ t) & 0x8000000) != 0 ? -((int) ((long) -Interpolator.radius * t >> 16)) : (int) ((long) Interpolator.radius * t >> 16));
                if (GameEngine.highlightA != -1) {
                    drawRing(graphics, GameEngine.pocketCoords[GameEngine.highlightA][0], GameEngine.pocketCoords[GameEngine.highlightA][1], Interpolator.radius, radius, 65280);
                    break;
                }
                break;
            case 14:
                messageY += Application.frameDelta;
                if (messageY > 65536) {
                    messageY = 0;
                }
                int t2 = (int) (((long) messageY << 16) / 65536);
                int r1 = Interpolator.radius + (((Interpolator.radius ^ t2) & 0x8000000) != 0 ? -((int) ((long) -Interpolator.radius * t2 >> 16)) : (int) ((long) Interpolator.radius * t2 >> 16));
                // r2 is only the growing part, so the second ring expands from zero while the
                // first expands from the base radius.
                int r2 = ((Interpolator.radius ^ t2) & 0x8000000) != 0 ? -((int) ((long) -Interpolator.radius * t2 >> 16)) : (int) ((long) Interpolator.radius * t2 >> 16);
                if (GameEngine.highlightB != -1) {
                    drawRing(graphics, Interpolator.pocketPoints[GameEngine.highlightB][0], Interpolator.pocketPoints[GameEngine.highlightB][1], Interpolator.radius, r1, 65280);
                    drawRing(graphics, Interpolator.pocketPoints[GameEngine.highlightB][0], Interpolator.pocketPoints[GameEngine.highlightB][1], Interpolator.radius, r2, 65280);
                    break;
                }
                break;
            case 15:
                if (hasCommentary()) {
                    drawMessages(graphics);
                }
                // After 327680 units the commentary is cleared before the state change, so the
                // next state starts with no leftover messages.
                if (gameState.timer > 327680) {
                    resetCommentary();
                    changeState(forcedKind);
                    break;
                }
                break;
            case 16:
                int lineIdx = 1;
                // Stats 2 and 3 (games played and won) are skipped. lineIdx advances only for
                // stats actually drawn, so the rows stay packed.
                for (int i = 0; i < 6; i++) {
                    if (i != 2 && i != 3) {
                        int statValue = getPlayerStat(1, i);
                        boolean isPercent = false;
                        if (i == 1) {
                            // Pots are shown as a whole percentage of shots taken: 45 pots from 60
                            // shots shows 75%.
                            statValue = statValue > 0 ? (statValue * 100) / getPlayerStat(1, 0) : 0;
                            isPercent = true;
                        }
                        // Each stat appears 10922 units after the previous index, about one sixth
                        // of 65536. Index 5 appears at 54610, just before the prompt at 65536.
                        if (gameState.timer > i * 10922) {
                            drawCenteredText(graphics, font, statLabels[i], margin + (lineH * lineIdx));
                            lineIdx++;
                            drawCenteredText(graphics, font, new StringBuffer().append("").append(statValue).append(isPercent ? "%" : "").toString(), margin + (lineH * lineIdx));
                            lineIdx++;
                        }
                    }
                }
                if (gameState.timer > 65536) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                    break;
                }
                break;
            case 17:
                drawCenteredText(graphics, font, "SELECT NUMBER", margin + (lineH * 3));
                drawCenteredText(graphics, font, "OF PLAYERS", margin + (lineH * 4));
                drawCenteredText(graphics, font, new StringBuffer().append("").append(GameEngine.playerCount).toString(), margin + (lineH * 5));
                short w = font.textWidth(new StringBuffer().append("").append(GameEngine.playerCount).toString());
                int triSize = CameraBase.scale(8);
                // The arrows sit one text width either side of the centre, so they move outward as
                // the number gets wider.
                int xLeft = (screenWidth / 2) - w;
                int xRight = (screenWidth / 2) + w;
                // The left triangle points up, with its base just below the number. The right
                // triangle points down, with its base at the number's lower quarter line.
                int yA = (margin + (lineH * 5)) + triSize + (lineH / 4);
                drawTriangle(graphics, xLeft - (triSize / 2), yA, xLeft + (triSize / 2), yA, xLeft, yA - triSize, 16776960);
                int yB = (margin + (lineH * 5)) + (lineH / 4);
                drawTriangle(graphics, xRight - (triSize / 2), yB, xRight + (triSize / 2), yB, xRight, yB + triSize, 16776960);
                break;
            case 18:
                int lineIdx2 = 1;
                for (int i2 = 0; i2 < GameEngine.playerCount; i2++) {
                    // Players with no balls left are left out, and the remaining rows close up.
                    // Each player index appears 10922 units after the previous one.
                    if (gameState.timer > i2 * 10922 && GameEngine.playerBalls[i2] > 0) {
                        drawCenteredText(graphics, font, new StringBuffer().append("PLAYER ").append(i2 + 1).append(": ").append(GameEngine.playerBalls[i2]).toString(), margin + (lineH * lineIdx2));
                        lineIdx2++;
                    }
                }
                if (gameState.timer > 98304) {
                    drawCenteredText(graphics, BaseScreen.smallFont, "PRESS 5 OR FIRE", textY);
                    break;
                }
                break;
        }
        // The message, next ball and timer are drawn after the phase-specific content, so they
        // appear on top in every phase.
        drawMessage(graphics);
        if (GameEngine.mode == 0 || GameEngine.mode == 2) {
            drawNextBall(graphics);
        }
        // The clock is shown only before phase 11. timeLeft is taken as milliseconds: 125000 shows
        // "2:05".
        if (GameEngine.mode == 2 && gameState.phase < 11) {
            int secs = (GameEngine.timeLeft / 1000) % 60;
            int mins = GameEngine.timeLeft / 60000;
            font.drawText(graphics, new StringBuffer().append("").append(mins).append(":").append(Application.padLeft(secs, 2, '0')).toString(), activeSprite.frameWidth(0), 0, CameraBase.textAnchor);
        }
        // The banner appears during aiming only after the tutorial has been seen, and only for the
        // first 327680 timer units.
        if (MainScreen.tutorialSeen && isAimPhase() && animate == 0 && gameState.timer < 327680 && banner != null) {
            banner.paint(graphics);
        }
    }
}
