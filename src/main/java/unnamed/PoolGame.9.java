package unnamed;

import javax.microedition.lcdui.Graphics;

// Table and ball rendering: cushion arc points, ball orientation, sprite frame selection
// and depth-ordered drawing of the balls.
public final class PoolGame extends CameraBase implements Frame {
  public static GameEngine gameState;
  public static int replayIndex = 0;
  public static int powerLevel = 32768;
  public static boolean finished = false;
  public static boolean finished2 = false;
  private static AnimationData[] ballSprites = new AnimationData[9];
  private static AnimationData[] shadowSprites;
  private static AnimationData selectedSprite;
  private static AnimationData announcer;
  private static AnimationData hudPanel;
  public static String[] statLabels =
      {"SHOTS TAKEN", "POTS MADE", "GAMES PLAYED", "GAMES WON", "LONGEST RUN", "BEST BREAK"};
  public static int commentaryCategory = 2;
  public static int cellIndex = 0;
  public int bottomImageId = -1;
  public static int cursor = 0;
  private static int[][] bodyMatrix;
  public static final int baseY;
  public static int[][][] ballPlanes;
  private static int[] cameraVector;
  private static int[] cueAngles;
  private static final int[][] tableBounds;
  private static int[][] cushionPoints;
  private static int[][] pocketPoints;
  private static int[][] screenPoints;
  private static int[] drawOrder;
  private static int visibleMask;
  public static int[] frameIndexes;
  public static int[] frameFlags;
  public static int[][] ballVectors;
  private static int[] scratchVec;
  private static int[] crossResult;
  private static int[] tempVec;
  public static final int[] axisVec;
  public int[] basisA = new int[3];
  public int[] basisB = new int[3];
  public int[] basisC = new int[3];
  public static final int[] dirVecA;
  public static final int[] dirVecB;
  private static int[] projScratch;
  public static boolean needsLayout;
  private static int[] bounds;

  private static void initCushionPoints() {
    int scale = Interpolator.tableScale;
    // step is 2^39 / 2^19 = 1048576, a sixteenth of the 16777216 turn used for angles in
    // updateBallMatrices.
    int step = (int) (549755813888L / (8 << 16));
    int offsetY = -Interpolator.tableOffsetY;

    // k runs 0..8 inclusive, so cushionPoints needs at least nine rows.
    for (int k = 0; k <= 8; k++) {
      // k is never negative here, so this is just k in 16.16 fixed point.
      int angle = k < 0 ? -(-k << 16) : k << 16;
      // Each ternary of this shape is a 16.16 fixed-point multiply, the 64-bit product shifted
      // right by 16; e.g. 98304 (1.5) times 131072 (2.0) gives 196608 (3.0). Here angleA = k *
      // 1048576 + 4194304, so k = 8 gives 12582912.
      int angleA = FixedMath.wrapAngle((((angle ^ step) & 0x8000000) != 0 ? -(int)((long)-angle * (long)step >> 16) : (int)((long)angle * (long)step >> 16)) + 4194304);
      // angleB runs a further 4194304, a quarter of 16777216, ahead of angleA.
      int angleB = FixedMath.wrapAngle((((angle ^ step) & 0x8000000) != 0 ? -(int)((long)-angle * (long)step >> 16) : (int)((long)angle * (long)step >> 16)) + 4194304 + 4194304);
      cushionPoints[k][0] = ((angleA ^ scale) & 0x8000000) != 0 ? -(int)((long)-angleA * (long)scale >> 16) : (int)((long)angleA * (long)scale >> 16);
      cushionPoints[k][0] += 0;
      cushionPoints[k][1] = ((angleB ^ scale) & 0x8000000) != 0 ? -(int)((long)-angleB * (long)scale >> 16) : (int)((long)angleB * (long)scale >> 16);
      cushionPoints[k][1] += offsetY;
      // All cushion points lie in the z = 0 plane.
      cushionPoints[k][2] = 0;
    }
  }

  private void drawTable(Graphics graphics) {
    drawEdges(graphics, tableBounds, 0, tableBounds.length);

    if (GameEngine.showCushions()) {
      drawEdges(graphics, cushionPoints, 0, cushionPoints.length);
    }

    drawPoint(graphics, 0, Interpolator.horizonY);
  }

  /**
   * Sorts the first ballCount entries of order so that larger depth[...][2] comes first and is
   * drawn first. Later draws cover earlier ones.
   */
  private static void sortByDepth(int[] order, int[][] depth) {
    int start = 0;
    int end = GameEngine.ballCount - 1;

    while (start < end) {
      int hi = end;
      int lo = start;
      // Resetting start past the end makes a pass with no swaps end the loop; this needs
      // order.length >= ballCount - 1.
      start = order.length;

      for (int i = lo; i < hi; i++) {
        if (depth[order[i]][2] < depth[order[i + 1]][2]) {
          int tmp = order[i];
          order[i] = order[i + 1];
          order[i + 1] = tmp;

          // The next pass restarts one slot before the first swap of this pass, clamped at 0.
          if (i < start) {
            if ((start = i - 1) < 0) {
              start = 0;
            }
          } else if (i > end) {
            end = i + 1;
          }
        }
      }
    }
  }

  /**
   * Turns the orientation vector of each ball in activeMask by its spin scaled by rotation.
   */
  public static void updateBallMatrices(int rotation) {
    for (int ball = 0; ball < GameEngine.ballCount; ball++) {
      if ((GameEngine.activeMask & 1 << ball) != 0) {
        int[] spin;

        // Spin from -15 to 15 is a dead zone and leaves the vector unturned.
        if ((spin = GameEngine.spinOffsets[ball])[0] <= -16
            || spin[0] >= 16) {
          // e.g. spin[0] = 32 and rotation = 65536 give 128, so angle = -128, which wraps to
          // 16777089.
          int angle =
              -((((spin[0] * 4) ^ rotation) & 0x8000000) != 0
                  ? -(int)((long)-(spin[0] * 4) * (long)rotation >> 16)
                  : (int)((long)(spin[0] * 4) * (long)rotation >> 16));

          // wrap the angle into the range [0, 16777216]
          while (angle < 0) {
            angle += 16777217;
          }

          while (angle > 16777216) {
            angle -= 16777217;
          }

          VectorMath.rotateVector(ballVectors[ball], angle);
        }

        if (spin[1] <= -16
            || spin[1] >= 16) {
          // spin[1] is scaled by 16, four times the factor used for spin[0].
          int angle =
              -((((spin[1] * 16) ^ rotation) & 0x8000000) != 0
                  ? -(int)((long)-(spin[1] * 16) * (long)rotation >> 16)
                  : (int)((long)(spin[1] * 16) * (long)rotation >> 16));

          while (angle < 0) {
            angle += 16777217;
          }

          while (angle > 16777216) {
            angle -= 16777217;
          }

          // rotate around the axis perpendicular to the travel direction
          VectorMath.normalize(tempVec, GameEngine.ballDirections[ball]);
          // crossResult = tempVec x axisVec and is not normalized. It shrinks to zero as the
          // travel direction nears axisVec.
          crossResult[0] = (((tempVec[1] ^ axisVec[2]) & 0x8000000) != 0 ? -(int)((long)-tempVec[1] * (long)axisVec[2] >> 16) : (int)((long)tempVec[1] * (long)axisVec[2] >> 16))
              - (((tempVec[2] ^ axisVec[1]) & 0x8000000) != 0 ? -(int)((long)-tempVec[2] * (long)axisVec[1] >> 16) : (int)((long)tempVec[2] * (long)axisVec[1] >> 16));
          crossResult[1] = (((tempVec[2] ^ axisVec[0]) & 0x8000000) != 0 ? -(int)((long)-tempVec[2] * (long)axisVec[0] >> 16) : (int)((long)tempVec[2] * (long)axisVec[0] >> 16))
              - (((tempVec[0] ^ axisVec[2]) & 0x8000000) != 0 ? -(int)((long)-tempVec[0] * (long)axisVec[2] >> 16) : (int)((long)tempVec[0] * (long)axisVec[2] >> 16));
          crossResult[2] = (((tempVec[0] ^ axisVec[1]) & 0x8000000) != 0 ? -(int)((long)-tempVec[0] * (long)axisVec[1] >> 16) : (int)((long)tempVec[0] * (long)axisVec[1] >> 16))
              - (((tempVec[1] ^ axisVec[0]) & 0x8000000) != 0 ? -(int)((long)-tempVec[1] * (long)axisVec[0] >> 16) : (int)((long)tempVec[1] * (long)axisVec[0] >> 16));
          VectorMath.rotateAround(ballVectors[ball], crossResult, angle);
        }
      }
    }
  }

  /**
   * Picks the sprite frame and flags for one ball from its orientation as seen from bodyMatrix row
   * 3.
   */
  private void updateBallFrame(int ball) {
    transformPoint(scratchVec, GameEngine.ballPos[ball], ballVectors[ball]);
    int frame = getFrameIndex(scratchVec);
    int flip = 0;

    // Once finished is set, flip stays 0.
    if (!finished) {
      flip = computeSpinFrame(scratchVec);
    }

    // Both arrays are refreshed only here, so a ball keeps its last frame until this runs again.
    frameIndexes[ball] = encodeFrame(flip, frame);
    frameFlags[ball] = computeFlipFlags(flip, frame);
  }

  private static void randomizeBallVectors() {
    for (int ball = 0; ball < GameEngine.ballCount; ball++) {
      ballVectors[ball][0] = 65536 * GameEngine.randomInt(0, 10);
      ballVectors[ball][1] = 65536 * GameEngine.randomInt(0, 10);
      ballVectors[ball][2] = 65536 * GameEngine.randomInt(0, 10);
      VectorMath.normalize(ballVectors[ball], ballVectors[ball]);
    }
  }

  // Expresses vec in a view basis built from the direction towards point.
  private void transformPoint(int[] out, int[] point, int[] vec) {
    // basisC is the unit vector from bodyMatrix row 3 to point.
    basisC[0] = point[0] - bodyMatrix[3][0];
    basisC[1] = point[1] - bodyMatrix[3][1];
    basisC[2] = point[2] - bodyMatrix[3][2];
    VectorMath.normalize(basisC, basisC);
    // basisB = bodyMatrix row 1 x basisC. It is not normalized and is zero when the two are
    // parallel.
    basisB[0] = ((bodyMatrix[1][1] ^ basisC[2]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][1] * (long)basisC[2] >> 16)
        : (int)((long)bodyMatrix[1][1] * (long)basisC[2] >> 16);
    basisB[0] -= ((bodyMatrix[1][2] ^ basisC[1]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][2] * (long)basisC[1] >> 16)
        : (int)((long)bodyMatrix[1][2] * (long)basisC[1] >> 16);
    basisB[1] = ((bodyMatrix[1][2] ^ basisC[0]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][2] * (long)basisC[0] >> 16)
        : (int)((long)bodyMatrix[1][2] * (long)basisC[0] >> 16);
    basisB[1] -= ((bodyMatrix[1][0] ^ basisC[2]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][0] * (long)basisC[2] >> 16)
        : (int)((long)bodyMatrix[1][0] * (long)basisC[2] >> 16);
    basisB[2] = ((bodyMatrix[1][0] ^ basisC[1]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][0] * (long)basisC[1] >> 16)
        : (int)((long)bodyMatrix[1][0] * (long)basisC[1] >> 16);
    basisB[2] -= ((bodyMatrix[1][1] ^ basisC[0]) & 0x8000000) != 0
        ? -(int)((long)-bodyMatrix[1][1] * (long)basisC[0] >> 16)
        : (int)((long)bodyMatrix[1][1] * (long)basisC[0] >> 16);
    // basisA = basisC x basisB.
    basisA[0] = ((basisC[1] ^ basisB[2]) & 0x8000000) != 0
        ? -(int)((long)-basisC[1] * (long)basisB[2] >> 16)
        : (int)((long)basisC[1] * (long)basisB[2] >> 16);
    basisA[0] -= ((basisC[2] ^ basisB[1]) & 0x8000000) != 0
        ? -(int)((long)-basisC[2] * (long)basisB[1] >> 16)
        : (int)((long)basisC[2] * (long)basisB[1] >> 16);
    basisA[1] = ((basisC[2] ^ basisB[0]) & 0x8000000) != 0
        ? -(int)((long)-basisC[2] * (long)basisB[0] >> 16)
        : (int)((long)basisC[2] * (long)basisB[0] >> 16);
    basisA[1] -= ((basisC[0] ^ basisB[2]) & 0x8000000) != 0
        ? -(int)((long)-basisC[0] * (long)basisB[2] >> 16)
        : (int)((long)basisC[0] * (long)basisB[2] >> 16);
    basisA[2] = ((basisC[0] ^ basisB[1]) & 0x8000000) != 0
        ? -(int)((long)-basisC[0] * (long)basisB[1] >> 16)
        : (int)((long)basisC[0] * (long)basisB[1] >> 16);
    basisA[2] -= ((basisC[1] ^ basisB[0]) & 0x8000000) != 0
        ? -(int)((long)-basisC[1] * (long)basisB[0] >> 16)
        : (int)((long)basisC[1] * (long)basisB[0] >> 16);
    // out = vec[0]*basisB + vec[1]*basisA + vec[2]*basisC. out must not be the same array as vec,
    // because vec is read after out[0] is written. The basis lives in instance fields, so calls
    // must not overlap.
    out[0] = ((vec[0] ^ basisB[0]) & 0x8000000) != 0 ? -(int)((long)-vec[0]
             * (long)basisB[0] >> 16) : (int)((long)vec[0] * (long)basisB[0] >> 16);
    out[0] += ((vec[1] ^ basisA[0]) & 0x8000000) != 0 ? -(int)((long)-vec[1]
        * (long)basisA[0] >> 16) : (int)((long)vec[1] * (long)basisA[0] >> 16);
    out[0] += ((vec[2] ^ basisC[0]) & 0x8000000) != 0 ? -(int)((long)-vec[2]
        * (long)basisC[0] >> 16) : (int)((long)vec[2] * (long)basisC[0] >> 16);
    out[1] = ((vec[0] ^ basisB[1]) & 0x8000000) != 0 ? -(int)((long)-vec[0]
        * (long)basisB[1] >> 16) : (int)((long)vec[0] * (long)basisB[1] >> 16);
    out[1] += ((vec[1] ^ basisA[1]) & 0x8000000) != 0 ? -(int)((long)-vec[1]
        * (long)basisA[1] >> 16) : (int)((long)vec[1] * (long)basisA[1] >> 16);
    out[1] += ((vec[2] ^ basisC[1]) & 0x8000000) != 0 ? -(int)((long)-vec[2]
        * (long)basisC[1] >> 16) : (int)((long)vec[2] * (long)basisC[1] >> 16);
    out[2] = ((vec[0] ^ basisB[2]) & 0x8000000) != 0 ? -(int)((long)-vec[0]
        * (long)basisB[2] >> 16) : (int)((long)vec[0] * (long)basisB[2] >> 16);
    out[2] += ((vec[1] ^ basisA[2]) & 0x8000000) != 0 ? -(int)((long)-vec[1]
        * (long)basisA[2] >> 16) : (int)((long)vec[1] * (long)basisA[2] >> 16);
    out[2] += ((vec[2] ^ basisC[2]) & 0x8000000) != 0 ? -(int)((long)-vec[2]
        * (long)basisC[2] >> 16) : (int)((long)vec[2] * (long)basisC[2] >> 16);
  }

  /**
   * Returns 0..7. Rows 0..3 are used when the dirVecB term dominates, 4..7 otherwise.
   */
  private static int getFrameIndex(int[] dir) {
    VectorMath.multiplyTransposed(projScratch, dir);
    int sumD = ((((projScratch[0] ^ dirVecA[0]) & 0x8000000) != 0)
                   ? -(int)((long)-projScratch[0] * (long)dirVecA[0] >> 16)
                   : (int)((long)projScratch[0] * (long)dirVecA[0] >> 16))
        + ((((projScratch[1] ^ dirVecA[1]) & 0x8000000) != 0)
            ? -(int)((long)-projScratch[1] * (long)dirVecA[1] >> 16)
            : (int)((long)projScratch[1] * (long)dirVecA[1] >> 16));
    int magD = sumD < 0 ? -sumD : sumD;
    int sumE = ((((projScratch[0] ^ dirVecB[0]) & 0x8000000) != 0)
                   ? -(int)((long)-projScratch[0] * (long)dirVecB[0] >> 16)
                   : (int)((long)projScratch[0] * (long)dirVecB[0] >> 16))
        + ((((projScratch[1] ^ dirVecB[1]) & 0x8000000) != 0)
            ? -(int)((long)-projScratch[1] * (long)dirVecB[1] >> 16)
            : (int)((long)projScratch[1] * (long)dirVecB[1] >> 16));
    int magE = sumE < 0 ? -sumE : sumE;
    int index;

    // 46341 is about sqrt(0.5) in 16.16 fixed point
    if (magE > 46341) {
      // e.g. |D| = 32768 (0.5) gives 2, and |D| = 0 gives 4, which is clamped to 3.
      index = (65536 - magD) * 4;
      index = (index < 0 ? -(-index >> 16) : index >> 16);
      return index < 0 ? 0 : index > 3 ? 3 : index;
    } else {
      // e.g. |D| = 32768 gives 6. |D| = 65536 gives 8, which is clamped to 7.
      index = magD * 4;
      index = 4 + (index < 0 ? -(-index >> 16) : index >> 16);
      return index < 4 ? 4 : index > 7 ? 7 : index;
    }
  }

  /**
   * Returns 0..6. The branch test matches getFrameIndex but the two formulas are swapped.
   */
  private static int computeSpinFrame(int[] dir) {
    projScratch[0] = dir[2];
    projScratch[1] = dir[0];
    VectorMath.multiplyTransposed(projScratch, projScratch);
    int sumD = ((((projScratch[0] ^ dirVecA[0]) & 0x8000000) != 0)
                   ? -(int)((long)-projScratch[0] * (long)dirVecA[0] >> 16)
                   : (int)((long)projScratch[0] * (long)dirVecA[0] >> 16))
        + ((((projScratch[1] ^ dirVecA[1]) & 0x8000000) != 0)
            ? -(int)((long)-projScratch[1] * (long)dirVecA[1] >> 16)
            : (int)((long)projScratch[1] * (long)dirVecA[1] >> 16));
    int magD = sumD < 0 ? -sumD : sumD;
    int sumE = ((((projScratch[0] ^ dirVecB[0]) & 0x8000000) != 0)
                   ? -(int)((long)-projScratch[0] * (long)dirVecB[0] >> 16)
                   : (int)((long)projScratch[0] * (long)dirVecB[0] >> 16))
        + ((((projScratch[1] ^ dirVecB[1]) & 0x8000000) != 0)
            ? -(int)((long)-projScratch[1] * (long)dirVecB[1] >> 16)
            : (int)((long)projScratch[1] * (long)dirVecB[1] >> 16));
    int magE = sumE < 0 ? -sumE : sumE;
    int index;

    if (magE > 46341) {
      // |D| = 65536 gives 4 + 3 = 7, which is clamped to 6.
      index = magD * 3;
      index = 4 + (index < 0 ? -(-index >> 16) : index >> 16);
      return index < 4 ? 4 : index > 6 ? 6 : index;
    } else {
      index = (65536 - magD) * 4;
      index = (index < 0 ? -(-index >> 16) : index >> 16);
      return index < 0 ? 0 : index > 3 ? 3 : index;
    }
  }

  // Folds the two view indexes into one frame of a 4x4 sprite sheet.
  private static int encodeFrame(int flip, int frame) {
    // With finished2 the raw 0..7 frame is used, flip is ignored and no flags are applied.
    if (finished2) {
      return frame;
    } else {
      if (frame >= 4)
        frame -= 4;

      // Mirrors 4, 5, 6 to 3, 2, 1, so only columns 0..3 exist on the sheet.
      if (flip >= 4)
        flip = 8 - flip - 1;

      // e.g. frame 6 and flip 5 become row 2 and column 2, which is frame 10.
      return frame * 4 + flip;
    }
  }

  // Transform flags matching the folding done in encodeFrame.
  private static int computeFlipFlags(int flip, int frame) {
    if (finished2) {
      return 0;
    } else {
      // Each value marks which halves were folded in encodeFrame. The two methods must change
      // together.
      return frame >= 4 && flip >= 4 ? 6
                 : frame >= 4
                     ? 5 : flip >= 4 ? 3 : 0;
    }
  }

  /**
   * Projects the visible balls, orders them by depth and draws first the selectedSprite or
   * announcer pass, then the balls.
   */
  private void drawBalls(Graphics graphics) {
    if (needsLayout) {
      visibleMask = 0;
    }

    int visibleCount = 0;

    for (int ball = 0; ball < GameEngine.ballCount; ball++) {
      // The draw order goes back to ball index before it is sorted again.
      if (needsLayout) {
        drawOrder[ball] = ball;
      }

      if ((GameEngine.activeFlags & 1 << ball) != 0) {
        // Other balls keep the screen point and mask bit from an earlier frame. Only needsLayout
        // forces every ball to be re-projected.
        if (needsLayout || (GameEngine.activeMask & 1 << ball) != 0) {
          screenPoints[ball][2] = 16777216;
          visibleMask &= ~(1 << ball);
          VectorMath.projectPoint(screenPoints[ball], GameEngine.ballPos[ball]);
          visibleMask |= 1 << ball;
          visibleCount++;

          // In cell 0 every ball gets the same depth and no sort is done, so balls draw in index
          // order.
          if (cellIndex == 0) {
            screenPoints[ball][2] = baseY;
          } else if (GameEngine.ballPos[ball][2] < 0) {
            // This is a square cull around the cell centre. e.g. dx = 40.0 and dy = 10.0 give
            // 40.0, which is over 36.0 (2359296), so the ball is hidden.
            int dx = GameEngine.ballPos[ball][0] - ballPlanes[cellIndex][3][0] < 0
                ? -(GameEngine.ballPos[ball][0] - ballPlanes[cellIndex][3][0])
                : GameEngine.ballPos[ball][0] - ballPlanes[cellIndex][3][0];
            int dy = GameEngine.ballPos[ball][1] - ballPlanes[cellIndex][3][1] < 0
                ? -(GameEngine.ballPos[ball][1] - ballPlanes[cellIndex][3][1])
                : GameEngine.ballPos[ball][1] - ballPlanes[cellIndex][3][1];

            if ((dx > dy ? dx : dy) > 2359296) {
              visibleMask &= ~(1 << ball);
              visibleCount--;
            }
          }
        }
      } else {
        // A ball outside activeFlags is never drawn.
        screenPoints[ball][2] = 16777216;
        visibleMask &= ~(1 << ball);
      }
    }

    // needsLayout is never cleared in cell 0, so every frame re-projects all balls.
    if (cellIndex == 0) {
      cameraVector[0] = Interpolator.cornerPoints[0][0];
      cameraVector[1] = Interpolator.cornerPoints[0][1];
      cameraVector[2] = Interpolator.ballZ;
      VectorMath.projectPoint(pocketPoints[0], cameraVector);
      cameraVector[0] = Interpolator.cornerPoints[1][0];
      cameraVector[1] = Interpolator.cornerPoints[1][1];
      cameraVector[2] = Interpolator.ballZ;
      VectorMath.projectPoint(pocketPoints[1], cameraVector);
      // bounds is x, y, width, height in whole pixels with a 2-pixel margin. e.g. corners (10,100)
      // and (50,20) give (8,18,44,84). This assumes corner 1 is right of and above corner 0.
      bounds[0] = (pocketPoints[0][0] < 0 ? -(-pocketPoints[0][0] >> 16)
                                          : pocketPoints[0][0] >> 16)
          - 2;
      bounds[1] = (pocketPoints[1][1] < 0 ? -(-pocketPoints[1][1] >> 16)
                                          : pocketPoints[1][1] >> 16)
          - 2;
      bounds[2] = (pocketPoints[1][0] - pocketPoints[0][0] < 0
                       ? -(-(pocketPoints[1][0] - pocketPoints[0][0]) >> 16)
                       : pocketPoints[1][0] - pocketPoints[0][0] >> 16)
          + 4;
      bounds[3] = (pocketPoints[0][1] - pocketPoints[1][1] < 0
                       ? -(-(pocketPoints[0][1] - pocketPoints[1][1]) >> 16)
                       : pocketPoints[0][1] - pocketPoints[1][1] >> 16)
          + 4;
    } else if (needsLayout || visibleCount > 0) {
      // The sort runs only when something was re-projected or a layout is pending.
      sortByDepth(drawOrder, screenPoints);
      needsLayout = false;
    }

    // This pass runs before the balls, so balls are drawn over it.
    if (selectedSprite != null) {
      for (int ball = 0; ball < GameEngine.ballCount; ball++) {
        int slot = cellIndex == 0 ? ball : drawOrder[ball];
        if ((visibleMask & 1 << slot) != 0) {
          int screenX = screenPoints[slot][0] < 0
              ? -(-screenPoints[slot][0] >> 16)
              : screenPoints[slot][0] >> 16;
          int screenY = screenPoints[slot][1] < 0
              ? -(-screenPoints[slot][1] >> 16)
              : screenPoints[slot][1] >> 16;

          if (cellIndex != 0) {
            // Only balls exactly at the rest height get this sprite.
            if (GameEngine.ballPos[slot][2] == Interpolator.ballZ) {
              // Depth picks the frame, reversed. e.g. with 8 frames, 32768 (0.5) gives 4 and so
              // frame 3. Depth of 1.0 or more gives frame 0.
              int scaledZ = screenPoints[slot][2] * selectedSprite.frameCount;
              int zIdx = scaledZ < 0 ? -(-scaledZ >> 16)
                                      : scaledZ >> 16;
              int frameIdx =
                  zIdx < 0 ? 0 : zIdx > selectedSprite.frameCount - 1 ? selectedSprite.frameCount - 1 : zIdx;
              int index = selectedSprite.frameCount - 1 - frameIdx;
              int drawX = screenX - (selectedSprite.width(index) >> 1);
              // index must also be valid for ballSprites[0].
              int drawY = screenY
                  + (ballSprites[0].height(index) - selectedSprite.height(index) >> 1);
              selectedSprite.drawFrame(graphics, index, drawX, drawY);
            }
          } else {
            // The offset is world x / 12 and -y / 18 in whole units. e.g. x = 120.0 shifts 10
            // pixels right.
            int drawX = screenX
                + ((GameEngine.ballPos[slot][0] < 0 ? -(-GameEngine.ballPos[slot][0] >> 16) : GameEngine.ballPos[slot][0] >> 16)
                        / 12
                    - (announcer.width(0) >> 1));
            int drawY = screenY
                + (-(GameEngine.ballPos[slot][1] < 0 ? -(-GameEngine.ballPos[slot][1] >> 16) : GameEngine.ballPos[slot][1] >> 16)
                        / 18
                    - (announcer.height(0) >> 1));
            announcer.drawFrame(graphics, 0, drawX, drawY, bounds);
          }
        }
      }
    }

    for (int ball = 0; ball < GameEngine.ballCount; ball++) {
      int slot = cellIndex == 0 ? ball : drawOrder[ball];
      if ((visibleMask & 1 << slot) != 0) {
        int spriteIndex = GameEngine.spriteIndexFor(slot, replayIndex);
        int screenX = screenPoints[slot][0] < 0 ? -(-screenPoints[slot][0] >> 16) : screenPoints[slot][0] >> 16;
        int screenY = screenPoints[slot][1] < 0 ? -(-screenPoints[slot][1] >> 16) : screenPoints[slot][1] >> 16;
        // Same depth-to-frame mapping as the selectedSprite pass above.
        int scaled = screenPoints[slot][2] * ballSprites[spriteIndex].frameCount;
        int zIdx = (scaled < 0 ? -(-scaled >> 16) : scaled >> 16);
        int frameIdx =
            zIdx < 0 ? 0 : zIdx > ballSprites[spriteIndex].frameCount - 1 ? ballSprites[spriteIndex].frameCount - 1 : zIdx;
        int index = ballSprites[spriteIndex].frameCount - 1 - frameIdx;

        // Any exception skips only the rest of this ball; later balls are still drawn.
        try {
          short spriteWidth = ballSprites[spriteIndex].width(index);
          short spriteHeight = ballSprites[spriteIndex].height(index);
          ballSprites[spriteIndex].drawFrame(
              graphics, index, screenX - (spriteWidth >> 1), screenY - (spriteHeight >> 1));
          // Only moving balls get the overlay. Its frame is recomputed only for balls in
          // activeMask.
          if (GameEngine.isMoving(slot)) {
            if ((GameEngine.activeMask & 1 << slot) != 0) {
              updateBallFrame(slot);
            }

            int rawShadow = frameIndexes[slot];
            // shadowSprites is indexed by the ball's size frame, so it needs an entry for every
            // frame index a ball sprite can have.
            int shadowIdx = rawShadow < 0
                ? 0
                : rawShadow > shadowSprites[index].frameCount - 1 ? shadowSprites[index].frameCount - 1 : rawShadow;
            shadowSprites[index].drawFrame(graphics,
                shadowIdx,
                screenX - (shadowSprites[index].width(shadowIdx) >> 1),
                screenY - (shadowSprites[index].height(shadowIdx) >> 1),
                frameFlags[slot]);
          }
        }
        catch (Exception ignored) {
        }
      }
    }
  }

}
