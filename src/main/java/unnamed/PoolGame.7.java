package unnamed;
import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PoolGame extends CameraBase implements Frame {

	public static GameEngine engine;
	public static int replayIndex = 0;
	public static int activePlayer = 1;
	public static int aimAngle = 64;
	public static int spinX = 0;
	public static int spinY = 0;
	public static int powerLevel = 32768;
	public static Image ballImage;
	private static AnimationData[] ballSprites = new AnimationData[9];
	private static AnimationData[] shadowSprites;
	public static BitmapFont font;
	public static final String[] ballColourCodes = { "WHITE", "YELLOW", "BLUE", "RED", "PURPLE", "ORANGE", "GREEN", "WINE", "BLACK" };
	public static final String[] playerNames = { "P-ONE", "P-TWO", "P-THREE", "P-FOUR", "P-FIVE", "P-SIX", "P-SEVEN", "P-EIGHT" };
	private static boolean blinkOn = false;
	public static int frameStep = 1;
	public static int activeCount = 0;
	public static int activeIndex = -1;
	public static int phase = -1;
	public static int animate = 1;
	public static int cursor = 0;
	public static boolean aimLocked = false;
	private static int nextLabelWidth;
	private static int scrollDelta;
	private static int scrollPos;
	private static int lastBall;
	public static String[] infoLines;
	public static String scoreLabel;
	public static int[] infoWidths;
	public static int scoreLabelWidth;
	private static Box infoBox;
	public static int[] cueOrigin;
	public static int[] aimPointA;
	public static int[] aimPointB;
	public static int[] cameraPos;
	public static int[] lineEnd;
	public static int[] lineEndTarget;
	private static int[] savedCuePos;
	private static int[] cushionHits;
	private static int focusIndex;
	public static boolean aimReady;
	public static final int[] aimTolerance;
	public static final int[] maxDistance;
	public static int[] angleVector;
	private static int[] tmpPoint;
	private static int[] colBuf;
	private static final int[] axisScale;
	public static boolean leftLabelChanged;
	public static boolean rightLabelChanged;
	private static int fadeAlpha;

	private static void resetScroll() {
		scrollDelta = 0;
		// scrollPos is 16.16 fixed point. Starting it at the full label width shifts the label
		// right by its own width, for example width 40 gives 2621440.
		scrollPos = nextLabelWidth < 0 ? -(-nextLabelWidth << 16) : nextLabelWidth << 16;
		lastBall = -1;
	}

	private static void drawNextBall(Graphics g) {
		if (aimLocked || (engine.phase >= 5 && engine.phase != 10) || phase == 5)
			return;
		int potted = engine.pottedMask();
		// The warning mark is shown only in states 1 to 3, and only when the focus ball's bit is
		// still clear in the potted mask.
		boolean highlighted = engine.phase >= 1 && engine.phase <= 3 && focusIndex != -1 && (potted & 1 << focusIndex) == 0;
		int next = FixedMath.firstSet(potted, -1);
		// activeIndex keeps its old value while the warning is showing.
		if (!highlighted)
			activeIndex = focusIndex;
		if (GameEngine.mode == 0 && replayIndex != 3 && replayIndex != 4) {
			// Uses the frame four sevenths of the way through the ball animation. For example, 14
			// frames gives frame 8.
			int frame = (ballSprites[0].frameCount << 2) / 7;
			int labelW = BaseScreen.sceneFont.width("NEXT: ");
			int spriteW;
			if (replayIndex == 2) {
				// Widened by 2.2 to leave room for a second ball in this mode. For example, a 20
				// pixel ball reserves 44.
				spriteW = ballSprites[0].widthOf(frame) * 22 / 10;
			} else {
				spriteW = ballSprites[0].widthOf(frame);
			}
			nextLabelWidth = labelW + spriteW;
			String valueText = "";
			if (GameEngine.freeBall) {
				valueText = "FREE BALL";
			} else if (next != -1) {
				if (replayIndex == 0 || replayIndex == 1) {
					if (GameEngine.openTable) {
						valueText = "OPEN";
					} else {
						// Gives plural colour names such as "REDS" when replayIndex is 0, and the
						// stripes or spots group otherwise.
						valueText = replayIndex == 0 ? new StringBuffer().append(ballColourCodes[GameEngine.spriteIndex(next, replayIndex)]).append("S").toString() : GameEngine.isStriped(next) ? "STRIPES" : "SPOTS";
					}
				} else if (replayIndex == 2) {
					valueText = new StringBuffer().append(next).append(" ").append("BALL").toString();
				} else {
					valueText = "OPEN";
				}
			}
			int vw = BaseScreen.sceneFont.width(valueText);
			if (vw > nextLabelWidth)
				nextLabelWidth = vw;
			if (animate == 0) {
				// slide the label in after a short delay, and back out when the target ball changes
				if (next != lastBall || highlighted) {
					scrollDelta = 0;
					lastBall = next;
				}
				scrollDelta += Application.frameDelta;
				int totalW = nextLabelWidth << 16;
				// The label moves only while the timer is strictly above or strictly below 131072.
				// At exactly 131072 it holds still.
				if (scrollDelta > 131072 && scrollPos < totalW)
					scrollPos += nextLabelWidth * Application.frameDelta * 2;
				if (scrollDelta < 131072 && scrollPos > 0)
					scrollPos -= nextLabelWidth * Application.frameDelta * 2;
				scrollPos = scrollPos < 0 ? 0 : scrollPos > totalW ? totalW : scrollPos;
			}
			// Negates before shifting so that negative values round toward zero, the same as
			// positive ones.
			int scrollOff = scrollPos < 0 ? -(-scrollPos >> 16) : scrollPos >> 16;
			int second = -1;
			if (replayIndex == 2) {
				// This is the next set bit after next, shown as a second ball beside the first.
				second = FixedMath.firstSet(GameEngine.potted, next);
			}
			int lineH = font.lineHeight();
			int xStart = height - ballSprites[0].widthOf(frame);
			if (second != -1) {
				xStart = height - ballSprites[0].widthOf(frame) * 22 / 10;
			}
			int xBall = height - ballSprites[0].widthOf(frame);
			if (next != -1) {
				int sprite = GameEngine.spriteIndex(next, replayIndex);
				ballSprites[sprite].paint(g, frame, scrollOff + xStart, 0);
				if (GameEngine.isStriped(next)) {
					shadowSprites[frame].paint(g, 0, scrollOff + xStart, 0);
				}
				if (second != -1) {
					sprite = GameEngine.spriteIndex(second, replayIndex);
					ballSprites[sprite].paint(g, frame, scrollOff + xBall, 0);
					if (GameEngine.isStriped(second)) {
						shadowSprites[frame].paint(g, 0, scrollOff + xBall, 0);
					}
				}
			}
			BaseScreen.sceneFont.drawText(g, "NEXT:", scrollOff + xStart - labelW, 0, anchor);
			vw = BaseScreen.sceneFont.width(valueText);
			BaseScreen.sceneFont.drawText(g, valueText, scrollOff + height - vw, lineH, anchor);
			if (blinkOn) {
				if (next == -1) {
					int qw = BaseScreen.sceneFont.width("?");
					BaseScreen.sceneFont.drawText(g, "?", scrollOff + xStart + (ballSprites[0].widthOf(frame) >> 1) - (qw >> 1), 0, anchor);
				} else if (highlighted) {
					int ew = font.width("!");
					font.drawText(g, "!", scrollOff + xStart + (ballSprites[0].widthOf(frame) >> 1) - (ew >> 1), 0, anchor);
				}
			}
		}
	}

	private static void updateNames() {
		infoLines[0] = GameEngine.vsComputer == 0 ? playerNames[GameEngine.playerIndex] : "VINNY";
		if (MainScreen.gameMode == 2) {
			infoLines[1] = "";
		} else if (GameEngine.vsComputer == 1) {
			infoLines[1] = MainScreen.gameMode == 4 ? "REPLAY" : GameSetup.names[GameEngine.opponentIndex];
		} else if (GameEngine.vsComputer == 0 && MainScreen.pendingAction == 0) {
			if (GameEngine.mode == 1) {
				infoLines[1] = "PRACTICE";
			} else {
				if (replayIndex == 4)
					infoLines[1] = playerNames[GameEngine.otherPlayer()];
				else
					infoLines[1] = playerNames[1];
			}
		}
		infoWidths[0] = BaseScreen.sceneFont.width(infoLines[0]);
		infoWidths[1] = BaseScreen.sceneFont.width(infoLines[1]);
	}

	public static void setOpponentName(String name) {
		infoLines[0] = "VINNY";
		infoWidths[0] = BaseScreen.sceneFont.width(infoLines[0]);
		infoLines[1] = name;
		infoWidths[1] = BaseScreen.sceneFont.width(infoLines[1]);
	}

	public static void updateScoreLabel() {
		int score0 = GameEngine.scores[0];
		int score1 = GameEngine.scores[1];
		boolean currentIsLeft = GameEngine.playerIndex == 0;
		if (replayIndex == 4) {
			currentIsLeft = true;
			score0 = GameEngine.scores[GameEngine.playerIndex];
			score1 = GameEngine.scores[GameEngine.otherPlayer()];
		}
		// The arrow marks whose turn it is: ">" before the score when the left side is current,
		// "<" after it otherwise.
		scoreLabel = currentIsLeft ? new StringBuffer().append(">").append(score0).append(" - ").append(score1).toString() : new StringBuffer().append("").append(score0).append(" - ").append(score1).append("<").toString();
		scoreLabelWidth = BaseScreen.sceneFont.width(scoreLabel);
	}

	private static void drawScoreInfo(Graphics g) {
		// Centres the label sprite vertically inside the bottom frame.
		int y = width - BaseScreen.labelFrame.frameSize(0) + (BaseScreen.labelFrame.frameSize(0) - BaseScreen.labelSprite.size()) / 2;
		int startX = height - infoBox.height >> 1;
		int lineH = BaseScreen.sceneFont.lineHeight();
		int barLen = scoreLabelWidth;
		infoBox.height = (short) barLen;
		infoBox.width = (short) lineH;
		infoBox.x = (short) startX;
		infoBox.y = (short) y;
		int endX = startX + infoBox.height;
		BaseScreen.sceneFont.drawText(g, scoreLabel, infoBox.x, infoBox.y, infoBox);
		int pct = leftLabelChanged ? fadeAlpha : 65536;
		// fadeAlpha is 16.16, and 65536 means full width. For example, fadeAlpha 32768 on a 60
		// pixel name clips it to 30, and the right edge stays 2 scaled pixels left of the score.
		infoBox.height = (short) (pct * infoWidths[0] < 0 ? -(-(pct * infoWidths[0]) >> 16) : pct * infoWidths[0] >> 16);
		infoBox.width = (short) lineH;
		infoBox.x = (short) (startX - infoBox.height - scale(2));
		infoBox.y = (short) y;
		BaseScreen.sceneFont.drawText(g, infoLines[0], infoBox.x, infoBox.y, infoBox);
		pct = rightLabelChanged ? fadeAlpha : 65536;
		infoBox.height = (short) infoWidths[1];
		infoBox.width = (short) lineH;
		infoBox.x = (short) (endX + scale(2));
		infoBox.y = (short) y;
		// Shifts the right name left by (1 - pct) of its width. At pct 65536 there is no shift.
		BaseScreen.sceneFont.drawText(g, infoLines[1], infoBox.x - ((65536 - pct) * infoBox.height < 0 ? -(-((65536 - pct) * infoBox.height) >> 16) : (65536 - pct) * infoBox.height >> 16), infoBox.y, infoBox);
	}

	private void drawHud(Graphics g) {
		drawSoftKeyLabels(g);
		if (GameEngine.mode != 1)
			drawScoreInfo(g);
		drawStateMessages(g);
	}

	// Predicts the cue ball's path and the first ball it hits for the aiming guide,
	// then restores the cue ball's position and velocity.
	private static void computeAimPath() {
		// The aim direction comes from one sine table. aimAngle is scaled by 256, and y reads the
		// table 4194304 further on.
		angleVector[0] = -FixedMath.sin(aimAngle << 8);
		angleVector[1] = FixedMath.sin((aimAngle << 8) + 4194304);
		// The trial runs below move ball 0, so its position is saved here and put back at the end.
		// cushionHits holds ball 0's velocity here.
		savedCuePos[0] = GameEngine.ballPos[0][0];
		savedCuePos[1] = GameEngine.ballPos[0][1];
		cushionHits[0] = GameEngine.velocities[0][0];
		cushionHits[1] = GameEngine.velocities[0][1];
		engine.step();
		// The full guide is computed only while none of the low four key bits are held. Otherwise
		// the guide collapses onto the cue ball.
		int triangleAll = CameraBase.keyState & 0xF;
		boolean noKeys = triangleAll == 0;
		if (noKeys) {
			aimReady = true;
		}
		engine.strike(angleVector, powerLevel, spinX, spinY);
		int focus = engine.simulate(0, !noKeys);
		cueOrigin[0] = GameEngine.ballPos[0][0];
		cueOrigin[1] = GameEngine.ballPos[0][1];
		if (!noKeys) {
			if (focus > 0) {
				cameraPos[0] = GameEngine.ballPos[focus][0];
				cameraPos[1] = GameEngine.ballPos[focus][1];
				lineEnd[0] = GameEngine.ballPos[focus][0];
				lineEnd[1] = GameEngine.ballPos[focus][1];
				lineEndTarget[0] = GameEngine.ballPos[focus][0];
				lineEndTarget[1] = GameEngine.ballPos[focus][1];
			}
			aimPointA[0] = cueOrigin[0];
			aimPointA[1] = cueOrigin[1];
			aimPointB[0] = cueOrigin[0];
			aimPointB[1] = cueOrigin[1];
		} else {
			// A lives value of -1 uses the first tolerance entry.
			int level = Progress.lives == -1 ? 0 : Progress.lives;
			int maxLen = aimTolerance[level];
			int firstHit;
			// simulate returns -3 while the run is still going. The returned value is the ball
			// hit, or -1 if none.
			while ((firstHit = engine.simulate(0, false)) == -3)
				;
			aimPointA[0] = GameEngine.ballPos[0][0] - cueOrigin[0];
			aimPointA[1] = GameEngine.ballPos[0][1] - cueOrigin[1];
			int dist = VectorMath.length(aimPointA);
			if (dist > maxLen) {
				// clamp the guide line to maxLen (16.16 fixed point)
				VectorMath.normalize(aimPointA, aimPointA);
				// Clamps to origin + unit * maxLen in 16.16. For example, a unit x of 39322 (0.6)
				// with maxLen 327680 (5.0) adds 196608 (3.0).
				aimPointA[0] = cueOrigin[0] + (((aimPointA[0] ^ maxLen) & 0x8000000) != 0 ? -(int) ((long) -aimPointA[0] * maxLen >> 16) : (int) ((long) aimPointA[0] * maxLen >> 16));
				aimPointA[1] = cueOrigin[1] + (((aimPointA[1] ^ maxLen) & 0x8000000) != 0 ? -(int) ((long) -aimPointA[1] * maxLen >> 16) : (int) ((long) aimPointA[1] * maxLen >> 16));
				aimPointB[0] = aimPointA[0];
				aimPointB[1] = aimPointA[1];
			} else {
				// The first ball struck becomes the focus only when the first call found none.
				if (firstHit != -1 && focus == -1) {
					focus = firstHit;
				}
				aimPointA[0] = GameEngine.ballPos[0][0];
				aimPointA[1] = GameEngine.ballPos[0][1];
				while (engine.simulate(0, true) == -3)
					;
				aimPointB[0] = GameEngine.ballPos[0][0] - aimPointA[0];
				aimPointB[1] = GameEngine.ballPos[0][1] - aimPointA[1];
				dist = VectorMath.length(aimPointB);
				// If the second leg is shorter than half of maxLen, it ends where the ball
				// actually stops.
				if (dist < maxLen / 2) {
					aimPointB[0] = GameEngine.ballPos[0][0];
					aimPointB[1] = GameEngine.ballPos[0][1];
				} else {
					VectorMath.normalize(aimPointB, aimPointB);
					aimPointB[0] = aimPointA[0] + (((aimPointB[0] ^ maxLen / 2) & 0x8000000) != 0 ? -(int) ((long) -aimPointB[0] * (maxLen / 2) >> 16) : (int) ((long) aimPointB[0] * (maxLen / 2) >> 16));
					aimPointB[1] = aimPointA[1] + (((aimPointB[1] ^ maxLen / 2) & 0x8000000) != 0 ? -(int) ((long) -aimPointB[1] * (maxLen / 2) >> 16) : (int) ((long) aimPointB[1] * (maxLen / 2) >> 16));
				}
			}
			// focus > 0 excludes the cue ball and the negative result codes.
			if (focus > 0) {
				cameraPos[0] = GameEngine.ballPos[focus][0];
				cameraPos[1] = GameEngine.ballPos[focus][1];
				// The 16.16 distance from the cue ball's start to the object ball. The further it
				// is, the shorter the object ball's guide.
				dist = FixedMath.sqrt((int) ((long) (savedCuePos[0] - cameraPos[0]) * (savedCuePos[0] - cameraPos[0]) >> 16) + (int) ((long) (savedCuePos[1] - cameraPos[1]) * (savedCuePos[1] - cameraPos[1]) >> 16));
				maxLen = maxDistance[level] - dist;
				// Keeps the object ball's guide between 393216 and 1966080, that is 6.0 to 30.0 in
				// 16.16.
				maxLen = maxLen < 393216 ? 393216 : maxLen > 1966080 ? 1966080 : maxLen;
				while (engine.simulate(focus, false) == -3)
					;
				lineEnd[0] = GameEngine.ballPos[focus][0] - cameraPos[0];
				lineEnd[1] = GameEngine.ballPos[focus][1] - cameraPos[1];
				dist = VectorMath.length(lineEnd);
				if (dist > maxLen) {
					VectorMath.normalize(lineEnd, lineEnd);
					lineEnd[0] = cameraPos[0] + (((lineEnd[0] ^ maxLen) & 0x8000000) != 0 ? -(int) ((long) -lineEnd[0] * maxLen >> 16) : (int) ((long) lineEnd[0] * maxLen >> 16));
					lineEnd[1] = cameraPos[1] + (((lineEnd[1] ^ maxLen) & 0x8000000) != 0 ? -(int) ((long) -lineEnd[1] * maxLen >> 16) : (int) ((long) lineEnd[1] * maxLen >> 16));
					lineEndTarget[0] = lineEnd[0];
					lineEndTarget[1] = lineEnd[1];
				} else {
					lineEnd[0] = GameEngine.ballPos[focus][0];
					lineEnd[1] = GameEngine.ballPos[focus][1];
					while (engine.simulate(focus, true) == -3)
						;
					lineEndTarget[0] = GameEngine.ballPos[focus][0] - lineEnd[0];
					lineEndTarget[1] = GameEngine.ballPos[focus][1] - lineEnd[1];
					dist = VectorMath.length(lineEndTarget);
					if (dist < maxLen / 2) {
						lineEndTarget[0] = GameEngine.ballPos[focus][0];
						lineEndTarget[1] = GameEngine.ballPos[focus][1];
					} else {
						VectorMath.normalize(lineEndTarget, lineEndTarget);
						lineEndTarget[0] = lineEnd[0] + (((lineEndTarget[0] ^ maxLen / 2) & 0x8000000) != 0 ? -(int) ((long) -lineEndTarget[0] * (maxLen / 2) >> 16) : (int) ((long) lineEndTarget[0] * (maxLen / 2) >> 16));
						lineEndTarget[1] = lineEnd[1] + (((lineEndTarget[1] ^ maxLen / 2) & 0x8000000) != 0 ? -(int) ((long) -lineEndTarget[1] * (maxLen / 2) >> 16) : (int) ((long) lineEndTarget[1] * (maxLen / 2) >> 16));
					}
				}
				// Puts the object ball back where it stood before the trial.
				GameEngine.ballPos[focus][0] = cameraPos[0];
				GameEngine.ballPos[focus][1] = cameraPos[1];
			}
		}
		engine.step();
		GameEngine.ballPos[0][0] = savedCuePos[0];
		GameEngine.ballPos[0][1] = savedCuePos[1];
		GameEngine.velocities[0][0] = cushionHits[0];
		GameEngine.velocities[0][1] = cushionHits[1];
		// drawNextBall reads this on the next paint to decide whether to show the warning.
		focusIndex = focus;
	}

}
