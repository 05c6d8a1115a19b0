package unnamed;
import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen: it draws the table, soft-key labels and speech bubbles, and maps key presses to
 * actions for the current gs.phase. Nearly all state is static, so it is shared by every instance
 * and survives re-creation of the screen.
 */
public final class PoolGame extends CameraBase implements Frame {
   public static GameEngine gs;
   public static int viewMode = 1;
   public static int panX = 0;
   public static int panY = 0;
   /**
    * Shot power in 16.16 fixed point. It steps by 512 per press and is snapped to the 65536/28
    * grid on release.
    */
   public static int power = 32768;
   public static AnimationLoader animationLoader;
   public static Image backgroundImage;
   public static Image panelImage;
   public static boolean ready = false;
   private static AnimationData overlayAnim;
   private static AnimationData bubbleTail;
   public static BitmapFont font = null;
   public static int stage = 1;
   public static Screen overlayScreen = null;
   public static boolean overlayVisible = false;
   public static boolean overlayLocked = false;
   private static boolean highlight = false;
   public static int lives = 0;
   public static int cameraIndex = 0;
   public static int lastCameraIndex = 1;
   public static int cameraMode = 0;
   public static int viewSelection = 0;
   public static int savedPhase = -1;
   public static int returnPhase = -1;
   private static boolean pendingRedraw = false;
   private static int panelY;
   private static int panelHeight;
   public int selectedIndex = -1;
   public static int inputMode = 1;
   public static int scrollX = 0;
   public static int fadeOffset = 0;
   public static boolean confirmMode = false;
   private static int leftPressCount = 0;
   private static int rightPressCount = 0;
   public static byte[] savedState;
   /**
    * Two-element scratch arrays handed to findNearestPoint for grid navigation.
    */
   private static int[] verticalNeighbours = new int[2];
   private static int[] horizontalNeighbours = new int[2];
   public static final int ORIGIN_X;
   public static final int ORIGIN_Y;
   public static int panelBaseY;
   public static int panelScroll;
   public static int panelShift;
   public static final int[] cameraFlip;
   private static int[] cameraPositions;
   private static int[] cameraTargets;
   private static int[] cameraAngles;
   private static int frameCounter;
   public static boolean keyRepeat;
   private static int[] commentaryQueue;
   public static String leftLabel;
   public static String rightLabel;
   public static int leftSoftAction;
   public static int rightSoftAction;
   public static boolean leftLabelChanged;
   public static boolean rightLabelChanged;
   private static int fadeAlpha;
   public static FlowPanel leftBubble;
   public static FlowPanel rightBubble;
   public static int leftMessageY;
   public static int rightMessageY;
   public static boolean leftMessageVisible;
   public static boolean rightMessageVisible;
   public static LevelInfo levelInfo;
   public static AnimationData messageFont;
   
   /**
    * Used for phase 6 while not animating. It draws the overlay frame on top of the playfield when
    * highlight is set.
    */
   private void paintScene(Graphics g) {
      drawPlayfield(g);
      if (highlight) {
         overlayAnim.draw(g, 0, scaled(4), scaled(4));
      }
   }
   
   private void drawPlayfield(Graphics g) {
      // Camera 0 is the scrolling overview. Cameras 1..14 are fixed views drawn over the
      // background image.
      setCamera(cameraIndex);
      if (!overlayVisible) {
         updateSelection();
      }
      // A previous clip may still be active. The clip is reset to a rectangle larger than the
      // screen so that everything below can draw.
      if (AnimationData.clipDirty) {
         g.setClip(0, 0, screenWidth * 2, screenHeight * 2);
         AnimationData.clipDirty = false;
      }
      int textureFlags;
      if (cameraIndex != 0) {
         // Transform 2 is Sprite.TRANS_MIRROR, so cameras flagged in cameraFlip see a mirrored
         // background and panel.
         textureFlags = cameraFlip[cameraIndex] == 1 ? 2 : 0;
         if (backgroundImage != null) {
            g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), textureFlags, 0, 0, Graphics.LEFT | Graphics.TOP);
         } else {
            GraphicsUtil.setColor(g, 0);
            g.fillRect(0, 0, screenWidth, screenHeight - panelHeight);
         }

         if (panelImage != null) {
            // drawRegion throws if screenWidth or panelHeight exceeds the panel image. In that
            // case the panel is simply not drawn.
            try {            
               g.drawRegion(panelImage, 0, 0, screenWidth, panelHeight,
                     textureFlags, 0, panelY, Graphics.LEFT | Graphics.TOP);
            } catch (Exception ex) {}
         }
      } else if (panelImage != null) {
         // In the overview the panel scrolls with panelScroll. If it ends above the bottom of the
         // screen, the gap is filled with black.
         int bgY = -panelScroll + panelBaseY + panelShift;
         g.drawImage(panelImage, 0, bgY, Graphics.LEFT | Graphics.TOP);
         if (bgY + panelHeight < screenHeight) {
            GraphicsUtil.setColor(g, 0);
            g.fillRect(0, bgY + panelHeight, screenWidth, screenHeight);
         }
      }
      drawTable(g);
      // The ring only appears in mode 4 during phases 5 and 12, and only if a pocket radius is
      // set. It is measured against pocket 0 only.
      if (GameEngine.mode == 4 && GameEngine.pocketRadius > 0 && (gs.phase == 5 || gs.phase == 12)) {
         // Coordinates are 16.16 fixed point. Each square is formed in a long and shifted back by
         // 16 so it stays 16.16 without int overflow. The result is a squared distance for
         // FixedMath.sqrt.
         int distSq = (int)((long)(GameEngine.cuePos[0] - GameEngine.pockets[0][0]) * (GameEngine.cuePos[0] - GameEngine.pockets[0][0]) >> 16)
                       + (int)((long)(GameEngine.cuePos[1] - GameEngine.pockets[0][1]) * (GameEngine.cuePos[1] - GameEngine.pockets[0][1]) >> 16);
         // Green (0x00FF00) when the cue ball is inside the pocket radius, red (0xFF0000)
         // otherwise.
         int ringColor = FixedMath.sqrt(distSq) < GameEngine.pocketRadius ? 65280 : 16711680;
         drawRing(g, GameEngine.cuePos[0], GameEngine.cuePos[1], Interpolator.ringWidth, GameEngine.pocketRadius, ringColor);
      }
      drawBalls(g);
      drawScene(g);
      drawHud(g);
   }
   
   private static void drawCenteredText(Graphics g, BitmapFont font, String text, int y) {
      short w = font.stringWidth(text);
      // Subtraction binds tighter than the shift, so this is (screenWidth - w) / 2.
      font.drawString(g, text, screenWidth - w >> 1, y, anchor);
   }

   /**
    * Chooses the soft-key texts and their action codes for a phase. Phases not listed clear both
    * labels. An action code is only overwritten when its label is set.
    */
   private static void setSoftKeys(int phase) {
      String leftText = null;
      String rightText = null;
      switch(phase) {
      case -1:
         rightText = "CLOSE";
         rightSoftAction = 1;
         break;
      case 1:
      case 2:
      case 3:
         leftText = "VIEW";
         leftSoftAction = 5;
         // The right key offers MENU only at phase 0 or 1 with the game menu hidden. Otherwise it
         // steps back.
         if (gs.phase <= 1 && !GameEngine.menuVisible) {
            rightText = "MENU";
            rightSoftAction = 4;
         } else {
            rightText = "BACK";
            rightSoftAction = 2;
         }
         break;
      case 4:
         rightText = "MENU";
         rightSoftAction = 4;         
         break;
      case 5:
            leftText = "OK";
            leftSoftAction = 0;
            if (MainScreen.gameMode != 4) {
               rightText = "REPLAY";
               rightSoftAction = 3;
            }
         break;
      case 6:
         // SKIP is withheld in modes 3 and 4 until at least one shot has been taken.
         if (GameEngine.mode != 3 && GameEngine.mode != 4 || GameEngine.shotCount != 0) {
            leftText = "SKIP";
            leftSoftAction = 6;
         }
         rightText = "MENU";
         rightSoftAction = 4;
         break;
      case 8:
         leftText = "SHOOT";
         leftSoftAction = 0;
         rightText = "MENU";
         rightSoftAction = 4;
         break;
      case 9:
      case 10:
         leftText = "VIEW";
         leftSoftAction = 5;
         rightText = "MENU";
         rightSoftAction = 4;
         break;
      case 12:
         leftText = "OK";
         leftSoftAction = 0;
         rightText = "REPLAY";
         rightSoftAction = 3;
         break;
      case 13:
      case 14:
         leftText = "SELECT";
         leftSoftAction = 0;
         rightText = "BACK";
         rightSoftAction = 2;
         break;
      case 15:
         leftText = "SKIP";
         leftSoftAction = 6;
      }
      // A label counts as changed only when it has new non-null text. The flag then makes it fade
      // in, and the flag is cleared once the fade completes.
      if (leftText != null && !leftText.equals(leftLabel)) {
         leftLabelChanged = true;
      }
      if (rightText != null && !rightText.equals(rightLabel)) {
         rightLabelChanged = true;
      }
      leftLabel = leftText;
      rightLabel = rightText;
   }

   private static void drawSoftKeyLabels(Graphics g) {
      int labelY = screenHeight - BaseScreen.font.frameHeight(0);
      MainScreen.barImage.draw(g, 0, 0, MainScreen.barY);
      if (overlayVisible) {
         fadeAlpha = 0;
         BaseScreen.drawLabel(g, 1, rightLabel, labelY, 0, rightSoftAction);
      } else {
         // Before the timer passes 3.0, the alpha follows fadeOffset. After that it ramps from 0
         // to 1 over the next 1.0. For example, timer 229376 (3.5) gives alpha 32768.
         fadeAlpha = 65536 - fadeOffset;
         if (gs.timer > 196608) {
            fadeAlpha = gs.timer - 196608 < 0?
                  0:gs.timer - 196608 > 65536?65536:gs.timer - 196608;
            if (fadeAlpha == 65536) {
               leftLabelChanged = false;
               rightLabelChanged = false;
            }
         }
         if (leftLabel != null) {
            BaseScreen.drawLabel(g, 0, leftLabel, labelY,
                  leftLabelChanged?fadeAlpha:65536,
                  leftSoftAction);
         }
         // The left label may be drawn even when there is no right label.
         if (rightLabel == null) {
            return;
         }
         BaseScreen.drawLabel(g, 1, rightLabel, labelY,
               rightLabelChanged?fadeAlpha:65536,
               rightSoftAction);
      }
   }
   
   public final void paint(Graphics g) {
      if (gs.phase == 6 && !GameEngine.animating) {
         paintScene(g);
      } else {
         drawPlayfield(g);
      }
      if (overlayVisible) {
         MainScreen.paintMenuItems(g, overlayScreen);
         overlayScreen.paint(g);
      }
   }
   
   /**
    * Rounds value to the nearest multiple of 1/divisor in 16.16 fixed point. value*divisor is
    * rounded to a whole 65536, with ties going away from zero, and then divided back. For example,
    * (11946, 3) gives 35838, which rounds to 65536, giving 21845, and (32768, 28) stays 32768.
    * value*divisor is int arithmetic and wraps once it passes the int range.
    */
   private static int divideRounded(int value, int divisor) {
      int product = value * divisor;
      product = product < 32768 ? product - 32768 : product + 32768;
      product = product < 0 ? -(-product & -65536) : product & -65536;
      return product / divisor;
   }


   public final void keyPressed(int key) {
      try {
         // Presses are ignored entirely while Application.c is set, before super.keyPressed has
         // recorded them.
         if (Application.c) {
            return;
         }
         super.keyPressed(key);
         // An open, unlocked overlay takes all input. The right soft key (-7) closes it and
         // restores the labels for the current phase.
         if (overlayVisible && !overlayLocked) {
            if (key == -7) {
               overlayVisible = false;
               setSoftKeys(gs.phase);
               return;
            }
            overlayScreen.handleInput(keys, -1);
            // The keys are consumed so the overlay's press is not acted on again.
            keys = 0;
            return;
         }
         switch(gs.phase) {
         case 6:
            if (key == -6) {
               advanceReplay();
            }
            if (key == -7) {
               goBack();
            }
            break;
         case 4:
            if (key == -7) {
               goBack();
               return;
            }
            break;
         case 1:
            // hidden key sequence: left and right each pressed more than three times
            if ((keys & 2) != 0) {
               leftPressCount++;
            }
            if ((keys & 4) != 0) {
               rightPressCount++;
            }
            // Bits 1 and 8 reset the count, so the left and right presses must not be interleaved
            // with those keys.
            if ((keys & 9) != 0) {
               leftPressCount = 0;
               rightPressCount = 0;
            }
            if (leftPressCount > 3 && rightPressCount > 3) {
               clearPending();
               MainScreen.tutorialSeen = true;
               gs.timer = 0;
               rightPressCount = 0;
               leftPressCount = 0;
            }
         // Phase 1 deliberately falls through so that it shares the soft-key handling of phases 2
         // and 3.
         case 2:
         case 3:
            if (key == -6) {
               changeState(8);
               return;
            }
            if (key == -7) {
               if (gs.phase == 1) {
                  if (GameEngine.menuVisible) {
                     changeState(10);
                  } else {
                     goBack();
                  }
               } else if (gs.phase > 1 && gs.phase < 4) {
                  // The right soft key walks phases 3 to 2 to 1.
                  changeState(gs.phase - 1);
               }
               return;
            }
            break;
         case 5:
            if (key == -6) {
               // The left soft key is turned into the fire bit (16). There is no return, so the
               // input-mode block below still runs.
               keys |= 16;
            }
            if (MainScreen.gameMode != 4) {
               if (key == -7) {
                  selectOption();
               }
            }
            break;
         case 12:
            if (key == -6) {
               keys |= 16;
               return;
            }
            if (key == -7) {
               selectOption();
            }
            break;
         case 8:
            // In confirm mode, fire or the left soft key selects. Otherwise they move on to
            // gs.nextPhase.
            if (confirmMode) {
               if (key == -6
                     || (keys & 16) != 0) {
                  selectOption(); 
               }                  
            } else {
               if (key == -6
                     || (keys & 16) != 0) {
                  changeState(gs.nextPhase);
                  return;
               }
            }
            if (key == -7) {
               goBack();
               return;
            }
            break;
         case 13:
            if ((keys & 2) != 0) {
               GameEngine.selection = findNearestPoint(GameEngine.selection, horizontalNeighbours, false);
            } else if ((keys & 4) != 0) {
               GameEngine.selection = findNearestPoint(GameEngine.selection, horizontalNeighbours, true);
            } else if ((keys & 1) != 0) {
               GameEngine.selection = findNearestPoint(GameEngine.selection, verticalNeighbours, false);
            } else if ((keys & 8) != 0) {
               GameEngine.selection = findNearestPoint(GameEngine.selection, verticalNeighbours, true);
            } else if ((keys & 16) != 0) {
               changeState(14);
            } else if (key == -7) {
               changeState(3);
            }
            break;
         case 14:
            // gridIndex is a 2-wide, 3-high grid numbered 0..5. Even indices form the left column.
            // Left and right only cross columns, and up and down move one row, which is 2 indices.
            // The clamps keep it inside 0..5.
            if ((keys & 2) != 0
                  && GameEngine.gridIndex % 2 != 0) {
               GameEngine.gridIndex = GameEngine.gridIndex - 1 < 0?
                     0:GameEngine.gridIndex - 1 > 4?
                        4:GameEngine.gridIndex - 1;
            }
            if ((keys & 4) != 0
                  && GameEngine.gridIndex % 2 == 0) {
               GameEngine.gridIndex = GameEngine.gridIndex + 1 < 1?
                     1:GameEngine.gridIndex + 1 > 5?
                        5:GameEngine.gridIndex + 1;
            }
            if ((keys & 1) != 0
                  && GameEngine.gridIndex > 1) {
               GameEngine.gridIndex = GameEngine.gridIndex - 2 < 0?
                     0:GameEngine.gridIndex - 2 > 3?
                        3:GameEngine.gridIndex - 2;
            }
            if ((keys & 8) != 0
                  && GameEngine.gridIndex < 4) {
               GameEngine.gridIndex = GameEngine.gridIndex + 2 < 2?
                     2:GameEngine.gridIndex + 2 > 5?
                        5:GameEngine.gridIndex + 2;
            }
            if ((keys & 16) != 0) {
               GameEngine.menuVisible = false;
               // The state is saved before leaving for phase 4.
               savedState = gs.saveState();
               changeState(4);
            } else if (key == -7) {
               changeState(13);
            }
            break;
         case 17:
            if ((keys & 1) != 0) {
               // targetBall stays within 2..8, with up increasing it.
               GameEngine.targetBall = GameEngine.targetBall + 1 < 2?
                     2:GameEngine.targetBall + 1 > 8?
                        8:GameEngine.targetBall + 1;
            }
            if ((keys & 8) != 0) {
               GameEngine.targetBall = GameEngine.targetBall - 1 < 2?
                     2:GameEngine.targetBall - 1 > 8?
                        8:GameEngine.targetBall - 1;
            }
            break;
         case 9:
            if ((keys & 2) != 0) {
               viewSelection = findNearestPoint(viewSelection, horizontalNeighbours, false);
            } else if ((keys & 4) != 0) {
               viewSelection = findNearestPoint(viewSelection, horizontalNeighbours, true);
            } else if ((keys & 1) != 0) {
               viewSelection = findNearestPoint(viewSelection, verticalNeighbours, false);
            } else if ((keys & 8) != 0) {
               viewSelection = findNearestPoint(viewSelection, verticalNeighbours, true);
            }
            break;
         case 10:
            if (key == -6) {
               changeState(8);
               return;
            } else if (key == -7) {
               goBack();
               return;
            }
            break;
         case 15:
            if ((keys & 16) != 0) {
               resetCommentary();
               changeState(returnPhase);
            }
            break;
         }
         // In camera mode 1, left and right cycle cameras 1..14 with wraparound. Up returns to the
         // overview (0) and remembers the camera. Down restores the remembered camera, or in mode
         // 1 jumps to pickClosestPocket, where 0 means no change.
         if (gs.phase == 8 && inputMode == 0) {
            if ((keys & 2) != 0 && cameraMode == 1) {
               cameraIndex += 1;
               while (cameraIndex < 1) {
                  cameraIndex += 14;
               }
               while (cameraIndex > 14) {
                  cameraIndex -= 14;
               }
            }
            if ((keys & 4) != 0 && cameraMode == 1) {
               cameraIndex -= 1;
               while (cameraIndex < 1) {
                  cameraIndex += 14;
               }
               while (cameraIndex > 14) {
                  cameraIndex -= 14;
               }
            }
            if ((keys & 1) != 0 && cameraMode == 1) {
               cameraMode = 0;
               lastCameraIndex = cameraIndex;
               cameraIndex = 0;
               // After the hidden sequence has been entered, changing the view also restarts the
               // timer and clears pending items.
               if (MainScreen.tutorialSeen) {
                  gs.timer = 0;
                  clearPending();
               }
            }
            if ((keys & 8) != 0) {
               int targetPhaseId;
               if (cameraMode == 0) {
                  cameraMode++;
                  cameraIndex = lastCameraIndex;
                  if (MainScreen.tutorialSeen) {
                     gs.timer = 0;
                     clearPending();
                  }
               } else if (cameraMode == 1
                     && (targetPhaseId = pickClosestPocket(1, 14)) != 0) {
                  cameraIndex = targetPhaseId;
               }
            }
         }
         if (inputMode == 0) {
            if (gs.phase == 1) {
               // lives is kept within 0..2.
               if ((keys & 8) != 0 && lives > 0) {
                  lives--;
               }
               if ((keys & 1) != 0 && lives < 2) {
                  lives++;
               }
            }
            if (gs.phase == 2) {
               if ((keys & 8) != 0) {
                  // Each press nudges the pan by 11946 in 16.16. The value is snapped to multiples
                  // of 21845 (one third) when the key is released.
                  panY -= 11946;
               }
               if ((keys & 1) != 0) {
                  panY += 11946;
               }
               if ((keys & 2) != 0) {
                  panX -= 11946;
               }
               if ((keys & 4) != 0) {
                  panX += 11946;
               }
            }
            if (gs.phase == 3) {
               if ((keys & 8) != 0) {
                  power -= 512;
               }
               if ((keys & 1) != 0) {
                  power += 512;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void keyReleased(int key) {
      try {
         super.keyReleased(key);
         if (inputMode == 0) {
            if (gs.phase == 2) {
               // (keys ^ previousKeys) & previousKeys holds the bits that were down and are now
               // released.
               if (((keys ^ previousKeys) & previousKeys & 8) != 0) {
                  panY = divideRounded(panY, 3);
                  keyRepeat = false;
               }
               if (((keys ^ previousKeys) & previousKeys & 1) != 0) {
                  panY = divideRounded(panY, 3);
                  keyRepeat = false;
               }
               if (((keys ^ previousKeys) & previousKeys & 2) != 0) {
                  panX = divideRounded(panX, 3);
                  keyRepeat = false;
               }
               if (((keys ^ previousKeys) & previousKeys & 4) != 0) {
                  panX = divideRounded(panX, 3);
                  keyRepeat = false;
               }
            }

            if (gs.phase == 3) {
               // Releasing either up or down (mask 9) snaps power to the 65536/28 grid. For
               // example, 33280 snaps back to 32768.
               if ((((keys ^ previousKeys) & previousKeys & 9) != 0)) {
                  power = divideRounded(power, 28);
                  keyRepeat = false;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void setupMessages(LevelInfo info, AnimationData portraitAnim, AnimationData tailAnim,
         int labelY, int tipY, int rewardInfoY, int puzzleErrorY) {
      messageFont = portraitAnim;
      levelInfo = info;
      leftMessageVisible = false;
      rightMessageVisible = false;
      rightMessageY = rewardInfoY;
      leftMessageY = labelY;
      bubbleTail = tailAnim;
   }
   
   /**
    * The text is upper-cased before layout. The second argument is stored in leftMessageY, which
    * drawMessages passes to TextRenderer.drawText.
    */
   public static void showLeftMessage(String labelText, int labelX, int padding) {
      leftBubble.clear();
      leftBubble.appendText(font, labelText.toUpperCase());
      leftBubble.exit();
      leftMessageVisible = true;
      leftMessageY = labelX;
   }

   public static void showRightMessage(String labelText, int labelX, int padding) {
      rightBubble.clear();
      rightBubble.appendText(font, labelText.toUpperCase());
      rightBubble.exit();
      rightMessageVisible = true;
      rightMessageY = labelX;
   }
   
   /**
    * The upper message puts its portrait on the left and its bubble on the right. The lower
    * message mirrors this. Bubbles sit two thirds of the way down the portrait.
    */
   public static void drawMessages(Graphics graphics) {
      int middleY = screenHeight >> 1;
      int leftBubbleX = scaled(4);
      int rightBubbleX = screenWidth - messageFont.frameWidth(0) - 3 - scaled(4);
      int leftButtonX = scaled(4);
      int rightButtonX = screenWidth - leftBubble.frame.width - scaled(4);
      int topButtonY = middleY - (messageFont.frameHeight(0) * 3 / 2);
      int bottomButtonY = middleY + screenHeight / 6;
      if (leftMessageVisible) {
         TextRenderer.drawText(graphics, messageFont, leftMessageY, leftBubbleX,
               topButtonY, null);
         leftBubble.frame.x = (short) rightButtonX;
         leftBubble.frame.y = 
               (short) (topButtonY + messageFont.frameHeight(0) * 2 / 3 -
                     leftBubble.contentArea.height);
         // The upper bubble is kept on screen and the lower one is kept in the bottom half.
         leftBubble.frame.y = (leftBubble.frame.y > 0?
               leftBubble.frame.y:0);
         drawButton(graphics, leftBubble, 5596375, false);
      }
      if (rightMessageVisible) {
         TextRenderer.drawText(graphics, messageFont, rightMessageY, rightBubbleX,
               bottomButtonY, null);
         rightBubble.frame.x = (short) leftButtonX;
         rightBubble.frame.y = 
               (short) (bottomButtonY + messageFont.frameHeight(0) * 2 / 3 -
                     rightBubble.contentArea.height);
         rightBubble.frame.y = (short) (rightBubble.frame.y > middleY?
               rightBubble.frame.y:middleY);
         drawButton(graphics, rightBubble, 14121034, true);
         int triangleSize = scaled(8);
         // Up and down arrows appear only when the level offers more than one option, and they
         // turn yellow while highlight is set.
         if (levelInfo != null && levelInfo.optionCount > 1) {
            int upArrowCenterX = rightBubble.frame.x + rightBubble.contentArea.x + rightBubble.frame.width / 2;
            int upArrowY = rightBubble.frame.y + rightBubble.contentArea.y - triangleSize;
           drawTriangle(graphics, upArrowCenterX - triangleSize / 2, upArrowY, upArrowCenterX + triangleSize / 2,
                  upArrowY,  upArrowCenterX, upArrowY - triangleSize,
                  highlight ? 16776960 :
                        12566272);
            int downArrowCenterX = rightBubble.frame.x + rightBubble.contentArea.x + rightBubble.frame.width / 2;
            int downArrowY = rightBubble.frame.y + rightBubble.contentArea.y + rightBubble.contentArea.height + triangleSize;
           drawTriangle(graphics, downArrowCenterX - triangleSize / 2, downArrowY, downArrowCenterX + triangleSize / 2,
                  downArrowY, downArrowCenterX, downArrowY + triangleSize,
                  highlight ? 16776960 :
                        12566272);
         }
      }
   }

   public static void drawLeftMessage(Graphics g) {
      int middleY = screenHeight >> 1;
      int leftBubbleX = scaled(4);
      int leftButtonX = screenWidth - leftBubble.frame.width - scaled(4);
      int topButtonY = middleY - (messageFont.frameHeight(0) * 3 / 2);
      TextRenderer.drawText(g, messageFont, 0, leftBubbleX, topButtonY, null);
      leftBubble.frame.x = (short) leftButtonX;
      leftBubble.frame.y = (short) topButtonY;
      drawButton(g, leftBubble, 5596375, false);
   }
   
   /**
    * Draws the bubble background, then its outline and tail, then the panel content, so the text
    * ends up on top. The background extends 2 pixels left and up and 6 pixels taller than the
    * content area.
    */
   private static void drawButton(Graphics g, FlowPanel btn, int ffcol, boolean right ) {
      if (AnimationData.clipDirty) {
         g.setClip(0, 0, screenWidth * 2, screenHeight * 2);
         AnimationData.clipDirty = false;
      }
      g.setColor(ffcol);
      g.fillRoundRect(btn.frame.x + btn.contentArea.x - 2, 
            btn.frame.y + btn.contentArea.y - 2,
            btn.contentArea.width + 2, btn.contentArea.height + 6, 16, 16);
      g.setColor(0);
      g.drawRoundRect(btn.frame.x + btn.contentArea.x - 2, 
            btn.frame.y + btn.contentArea.y - 2,
            btn.contentArea.width + 2 - 0, btn.contentArea.height + 6 - 0, 16, 16);
      int rightx = btn.frame.x + btn.contentArea.x + btn.contentArea.width;
      short leftx = btn.frame.x ;
      int yy = btn.frame.y + btn.contentArea.y + btn.contentArea.height + 5;
      // The tail is optional. Frame 0 sits at the right edge of the content and frame 1 at
      // frame.x, with its bottom 5 pixels below the content.
      if (bubbleTail != null) {
         if (right) {
            bubbleTail.draw(g, 0, 
                  rightx - (bubbleTail.frameWidth(0) >> 1),
                  yy - bubbleTail.frameHeight(0));
         } else {
            bubbleTail.draw(g, 1, 
                  leftx - (bubbleTail.frameWidth(1) >> 1),
                  yy - bubbleTail.frameHeight(1));
         }
      }
      btn.paint(g);
   }
   
}
