package unnamed;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Shared camera state for the table views. Every field is static, so all instances share it, and
 * setCamera only rebuilds the matrices when the view index changes. Vectors and matrices are 16.16
 * fixed point.
 */
public final class PoolGame extends CameraBase implements Frame
{

  public static GameEngine gameState;
  /**
   * 32768 is 0.5 in 16.16 fixed point (32768 / 65536).
   */
  public static int halfScale = 32768;
  public static int counter = 0;
  public static int record = -1;
  public static String[] cameraPaths;
  public static String[] bgPaths;
  public static String[] bgcPaths;
  public static int viewSlot = 0;
  
  private static int[] horizontalSteps = new int[2];
  private static int[] spinVectorB = new int[2];
  
  private static int[][] matrixA;
  private static int[][] bodyMatrix;
  private static int[][] projectionMatrix;
  
  public static final int[] offsetX;
  public static final int[] offsetY;
  public static final int zBias;
  public static final int baseX;
  
  public static int cameraOffset;
 
  /**
   * Indexed [view][row][axis] with four rows of three. Each ballPlanes[k] must already be a [4][3]
   * array before loadCameraData runs, because it is filled in place rather than replaced.
   */
  public static int[][][] ballPlanes;
  public static final int[] bottomImageIds;
  
  public static final int[] scaleVecA;
  public static final int[] scaleVecB;
  public static final int[] scaleVecC;
  public static int[][][] cameraTable;
  public static int[] cameraHeights;
  private static int activeCamera;
  private static int[] deltaVec;

  public static int[] cueOrigin;
  public static int[] cameraPos;
  public static int[] lineEnd;
  private static int[] tempVector;

  private static int directionIndex;
  public static int[] angleVector;
 
  
	/**
	 * Reads /cameras.bin with big-endian ints: a camera count, then 13 ints per camera (a 4x3
	 * matrix, then a height). For example, five cameras take 4 + 5*13*4 = 264 bytes. It then
	 * scales the heights of cameras 0 to 4 and builds ballPlanes from the loaded matrices.
	 */
	private static void loadCameraData() {

			int i;
			DataInputStream dataStream;
			dataStream = new DataInputStream(Application.instance.getClass().getResourceAsStream("/cameras.bin"));
			
			try 
			{
				i = dataStream.readInt();
				// All five per-camera arrays are sized from this one count, so a given index
				// refers to the same camera in each of them.
				cameraTable = new int[i][4][3];
				cameraHeights = new int[i];
				PoolGame.cameraPaths = new String[i];
				PoolGame.bgcPaths = new String[i];
				PoolGame.bgPaths = new String[i];
				for (int j0 = 0; j0 < i; j0++) 
				{
					for (int k0 = 0; k0 < 4; k0++) {
						for (int l0 = 0; l0 < 3; l0++) {
							cameraTable[j0][k0][l0] = dataStream.readInt();
							// Only the last component of row 3 is shifted, by subtracting zBias
							// from the stored value.
							if (k0 == 3 && l0 == 2)
								cameraTable[j0][k0][l0] -= PoolGame.zBias;
						}

					}

					cameraHeights[j0] = dataStream.readInt();
					// For camera 2 the three paths are "/cam_2", "/bgc_2a.png" and "/bg_2a.png".
					// The cam path has no extension.
					PoolGame.cameraPaths[j0] = (new StringBuffer()).append("/cam_")
							.append(j0).toString();
					PoolGame.bgcPaths[j0] = (new StringBuffer()).append("/bgc_").append(j0).append("a.png").toString();
					PoolGame.bgPaths[j0] = (new StringBuffer()).append("/bg_").append(j0).append("a.png").toString();
				}
			} 
			catch (IOException ioexception) 
			{
        
			}
			// 16.16 fixed-point scaling of the camera heights
			cameraHeights[0] = ((cameraHeights[0] ^ FixedMath.parse("1.32")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[0]) * (long) FixedMath
					.parse("1.32")) >> 16) : (int) (((long) cameraHeights[0] * (long) FixedMath
					.parse("1.32")) >> 16);
			// Indices 0 to 4 are fixed, so the file must hold at least five cameras or these lines
			// throw ArrayIndexOutOfBoundsException. For example, a height of 6553600 (100.0) times
			// 1.25 (81920) gives (6553600*81920)>>16 = 8192000 (125.0).
			cameraHeights[1] = ((cameraHeights[1] ^ FixedMath.parse("1.27")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[1]) * (long) FixedMath
					.parse("1.27")) >> 16) : (int) (((long) cameraHeights[1] * (long) FixedMath
					.parse("1.27")) >> 16);
			cameraHeights[2] = ((cameraHeights[2] ^ FixedMath.parse("1.25")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[2]) * (long) FixedMath
					.parse("1.25")) >> 16) : (int) (((long) cameraHeights[2] * (long) FixedMath
					.parse("1.25")) >> 16);
			cameraHeights[3] = ((cameraHeights[3] ^ FixedMath.parse("1.25")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[3]) * (long) FixedMath
					.parse("1.25")) >> 16) : (int) (((long) cameraHeights[3] * (long) FixedMath
					.parse("1.25")) >> 16);
			cameraHeights[4] = ((cameraHeights[4] ^ FixedMath.parse("1.25")) & 0x8000000) != 0 ? -(int) (((long) (-cameraHeights[4]) * (long) FixedMath
					.parse("1.25")) >> 16) : (int) (((long) cameraHeights[4] * (long) FixedMath
					.parse("1.25")) >> 16);
			// View k starts as a copy of camera bottomImageIds[k]. Any k not listed in the switch
			// keeps that copy unchanged.
			for (int k = 0; k < PoolGame.bottomImageIds.length; k++) 
			{
				VectorMath.copyMatrix(ballPlanes[k], cameraTable[PoolGame.bottomImageIds[k]]);				
				switch (k) {
				case 8:
				case 9:
				case 10:
				case 12:
				case 17:
				case 18:
					// Each element of all four rows is multiplied by the matching component of
					// scaleVecC, using a 16.16 multiply with >>16.
					ballPlanes[k][0][0] = ((ballPlanes[k][0][0] ^ scaleVecC[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][0][0]) * (long) scaleVecC[0]) >> 16)
							: (int) (((long) ballPlanes[k][0][0] * (long) scaleVecC[0]) >> 16);
					ballPlanes[k][0][1] = ((ballPlanes[k][0][1] ^ scaleVecC[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][0][1]) * (long) scaleVecC[1]) >> 16)
							: (int) (((long) ballPlanes[k][0][1] * (long) scaleVecC[1]) >> 16);
					ballPlanes[k][0][2] = ((ballPlanes[k][0][2] ^ scaleVecC[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][0][2]) * (long) scaleVecC[2]) >> 16)
							: (int) (((long) ballPlanes[k][0][2] * (long) scaleVecC[2]) >> 16);
					ballPlanes[k][1][0] = ((ballPlanes[k][1][0] ^ scaleVecC[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][0]) * (long) scaleVecC[0]) >> 16)
							: (int) (((long) ballPlanes[k][1][0] * (long) scaleVecC[0]) >> 16);
					ballPlanes[k][1][1] = ((ballPlanes[k][1][1] ^ scaleVecC[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][1]) * (long) scaleVecC[1]) >> 16)
							: (int) (((long) ballPlanes[k][1][1] * (long) scaleVecC[1]) >> 16);
					ballPlanes[k][1][2] = ((ballPlanes[k][1][2] ^ scaleVecC[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][2]) * (long) scaleVecC[2]) >> 16)
							: (int) (((long) ballPlanes[k][1][2] * (long) scaleVecC[2]) >> 16);
					ballPlanes[k][2][0] = ((ballPlanes[k][2][0] ^ scaleVecC[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][0]) * (long) scaleVecC[0]) >> 16)
							: (int) (((long) ballPlanes[k][2][0] * (long) scaleVecC[0]) >> 16);
					ballPlanes[k][2][1] = ((ballPlanes[k][2][1] ^ scaleVecC[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][1]) * (long) scaleVecC[1]) >> 16)
							: (int) (((long) ballPlanes[k][2][1] * (long) scaleVecC[1]) >> 16);
					ballPlanes[k][2][2] = ((ballPlanes[k][2][2] ^ scaleVecC[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][2]) * (long) scaleVecC[2]) >> 16)
							: (int) (((long) ballPlanes[k][2][2] * (long) scaleVecC[2]) >> 16);
					ballPlanes[k][3][0] = ((ballPlanes[k][3][0] ^ scaleVecC[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][0]) * (long) scaleVecC[0]) >> 16)
							: (int) (((long) ballPlanes[k][3][0] * (long) scaleVecC[0]) >> 16);
					ballPlanes[k][3][1] = ((ballPlanes[k][3][1] ^ scaleVecC[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][1]) * (long) scaleVecC[1]) >> 16)
							: (int) (((long) ballPlanes[k][3][1] * (long) scaleVecC[1]) >> 16);
					ballPlanes[k][3][2] = ((ballPlanes[k][3][2] ^ scaleVecC[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][2]) * (long) scaleVecC[2]) >> 16)
							: (int) (((long) ballPlanes[k][3][2] * (long) scaleVecC[2]) >> 16);
					break;

				case 11:
				case 13:
				case 14:
				case 16:
					// Rows 1 and 2 are scaled first. Row 0 below is rebuilt from them, so moving
					// it above these lines would make it use the unscaled rows.
					ballPlanes[k][1][0] = ((ballPlanes[k][1][0] ^ scaleVecA[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][0]) * (long) scaleVecA[0]) >> 16)
							: (int) (((long) ballPlanes[k][1][0] * (long) scaleVecA[0]) >> 16);
					ballPlanes[k][1][1] = ((ballPlanes[k][1][1] ^ scaleVecA[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][1]) * (long) scaleVecA[1]) >> 16)
							: (int) (((long) ballPlanes[k][1][1] * (long) scaleVecA[1]) >> 16);
					ballPlanes[k][1][2] = ((ballPlanes[k][1][2] ^ scaleVecA[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][2]) * (long) scaleVecA[2]) >> 16)
							: (int) (((long) ballPlanes[k][1][2] * (long) scaleVecA[2]) >> 16);
					ballPlanes[k][2][0] = ((ballPlanes[k][2][0] ^ scaleVecA[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][0]) * (long) scaleVecA[0]) >> 16)
							: (int) (((long) ballPlanes[k][2][0] * (long) scaleVecA[0]) >> 16);
					ballPlanes[k][2][1] = ((ballPlanes[k][2][1] ^ scaleVecA[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][1]) * (long) scaleVecA[1]) >> 16)
							: (int) (((long) ballPlanes[k][2][1] * (long) scaleVecA[1]) >> 16);
					ballPlanes[k][2][2] = ((ballPlanes[k][2][2] ^ scaleVecA[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][2]) * (long) scaleVecA[2]) >> 16)
							: (int) (((long) ballPlanes[k][2][2] * (long) scaleVecA[2]) >> 16);
					// Row 0 becomes the cross product row1 x row2, which keeps it perpendicular to
					// the two scaled rows. Row 3 is scaled separately afterwards.
					ballPlanes[k][0][0] = (((ballPlanes[k][1][1] ^ ballPlanes[k][2][2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][1]) * (long) ballPlanes[k][2][2]) >> 16)
							: (int) (((long) ballPlanes[k][1][1] * (long) ballPlanes[k][2][2]) >> 16))
							- (((ballPlanes[k][1][2] ^ ballPlanes[k][2][1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][2]) * (long) ballPlanes[k][2][1]) >> 16)
									: (int) (((long) ballPlanes[k][1][2] * (long) ballPlanes[k][2][1]) >> 16));
					ballPlanes[k][0][1] = (((ballPlanes[k][1][2] ^ ballPlanes[k][2][0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][2]) * (long) ballPlanes[k][2][0]) >> 16)
							: (int) (((long) ballPlanes[k][1][2] * (long) ballPlanes[k][2][0]) >> 16))
							- (((ballPlanes[k][1][0] ^ ballPlanes[k][2][2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][0]) * (long) ballPlanes[k][2][2]) >> 16)
									: (int) (((long) ballPlanes[k][1][0] * (long) ballPlanes[k][2][2]) >> 16));
					ballPlanes[k][0][2] = (((ballPlanes[k][1][0] ^ ballPlanes[k][2][1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][0]) * (long) ballPlanes[k][2][1]) >> 16)
							: (int) (((long) ballPlanes[k][1][0] * (long) ballPlanes[k][2][1]) >> 16))
							- (((ballPlanes[k][1][1] ^ ballPlanes[k][2][0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][1]) * (long) ballPlanes[k][2][0]) >> 16)
									: (int) (((long) ballPlanes[k][1][1] * (long) ballPlanes[k][2][0]) >> 16));
					ballPlanes[k][3][0] = ((ballPlanes[k][3][0] ^ scaleVecA[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][0]) * (long) scaleVecA[0]) >> 16)
							: (int) (((long) ballPlanes[k][3][0] * (long) scaleVecA[0]) >> 16);
					ballPlanes[k][3][1] = ((ballPlanes[k][3][1] ^ scaleVecA[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][1]) * (long) scaleVecA[1]) >> 16)
							: (int) (((long) ballPlanes[k][3][1] * (long) scaleVecA[1]) >> 16);
					ballPlanes[k][3][2] = ((ballPlanes[k][3][2] ^ scaleVecA[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][2]) * (long) scaleVecA[2]) >> 16)
							: (int) (((long) ballPlanes[k][3][2] * (long) scaleVecA[2]) >> 16);
					break;

				case 19:
				case 4:
				case 6:
				case 7:
					// This is the same scheme as the scaleVecA group, but it uses scaleVecB.
					ballPlanes[k][1][0] = ((ballPlanes[k][1][0] ^ scaleVecB[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][0]) * (long) scaleVecB[0]) >> 16)
							: (int) (((long) ballPlanes[k][1][0] * (long) scaleVecB[0]) >> 16);
					ballPlanes[k][1][1] = ((ballPlanes[k][1][1] ^ scaleVecB[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][1]) * (long) scaleVecB[1]) >> 16)
							: (int) (((long) ballPlanes[k][1][1] * (long) scaleVecB[1]) >> 16);
					ballPlanes[k][1][2] = ((ballPlanes[k][1][2] ^ scaleVecB[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][2]) * (long) scaleVecB[2]) >> 16)
							: (int) (((long) ballPlanes[k][1][2] * (long) scaleVecB[2]) >> 16);
					ballPlanes[k][2][0] = ((ballPlanes[k][2][0] ^ scaleVecB[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][0]) * (long) scaleVecB[0]) >> 16)
							: (int) (((long) ballPlanes[k][2][0] * (long) scaleVecB[0]) >> 16);
					ballPlanes[k][2][1] = ((ballPlanes[k][2][1] ^ scaleVecB[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][1]) * (long) scaleVecB[1]) >> 16)
							: (int) (((long) ballPlanes[k][2][1] * (long) scaleVecB[1]) >> 16);
					ballPlanes[k][2][2] = ((ballPlanes[k][2][2] ^ scaleVecB[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][2][2]) * (long) scaleVecB[2]) >> 16)
							: (int) (((long) ballPlanes[k][2][2] * (long) scaleVecB[2]) >> 16);
					ballPlanes[k][0][0] = (((ballPlanes[k][1][1] ^ ballPlanes[k][2][2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][1]) * (long) ballPlanes[k][2][2]) >> 16)
							: (int) (((long) ballPlanes[k][1][1] * (long) ballPlanes[k][2][2]) >> 16))
							- (((ballPlanes[k][1][2] ^ ballPlanes[k][2][1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][2]) * (long) ballPlanes[k][2][1]) >> 16)
									: (int) (((long) ballPlanes[k][1][2] * (long) ballPlanes[k][2][1]) >> 16));
					ballPlanes[k][0][1] = (((ballPlanes[k][1][2] ^ ballPlanes[k][2][0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][2]) * (long) ballPlanes[k][2][0]) >> 16)
							: (int) (((long) ballPlanes[k][1][2] * (long) ballPlanes[k][2][0]) >> 16))
							- (((ballPlanes[k][1][0] ^ ballPlanes[k][2][2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][0]) * (long) ballPlanes[k][2][2]) >> 16)
									: (int) (((long) ballPlanes[k][1][0] * (long) ballPlanes[k][2][2]) >> 16));
					ballPlanes[k][0][2] = (((ballPlanes[k][1][0] ^ ballPlanes[k][2][1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][0]) * (long) ballPlanes[k][2][1]) >> 16)
							: (int) (((long) ballPlanes[k][1][0] * (long) ballPlanes[k][2][1]) >> 16))
							- (((ballPlanes[k][1][1] ^ ballPlanes[k][2][0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][1][1]) * (long) ballPlanes[k][2][0]) >> 16)
									: (int) (((long) ballPlanes[k][1][1] * (long) ballPlanes[k][2][0]) >> 16));
					ballPlanes[k][3][0] = ((ballPlanes[k][3][0] ^ scaleVecB[0]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][0]) * (long) scaleVecB[0]) >> 16)
							: (int) (((long) ballPlanes[k][3][0] * (long) scaleVecB[0]) >> 16);
					ballPlanes[k][3][1] = ((ballPlanes[k][3][1] ^ scaleVecB[1]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][1]) * (long) scaleVecB[1]) >> 16)
							: (int) (((long) ballPlanes[k][3][1] * (long) scaleVecB[1]) >> 16);
					ballPlanes[k][3][2] = ((ballPlanes[k][3][2] ^ scaleVecB[2]) & 0x8000000) != 0 ? -(int) (((long) (-ballPlanes[k][3][2]) * (long) scaleVecB[2]) >> 16)
							: (int) (((long) ballPlanes[k][3][2] * (long) scaleVecB[2]) >> 16);
					break;
				}				
			}
	}

  /**
   * Switches the active view. Since activeCamera defaults to 0, a first call with 0 also returns
   * early and builds nothing.
   */
  private void setCamera(int value)
  {
    if (activeCamera == value)
      return;
    activeCamera = value;

    selectLayout(activeCamera);
    bodyMatrix = ballPlanes[activeCamera];


    // activeCamera indexes ballPlanes, while k is the raw camera index into offsetX, offsetY and
    // cameraHeights.
    int k = bottomImageIds[activeCamera];
    VectorMath.buildViewMatrix(matrixA, bodyMatrix[3], bodyMatrix[0], bodyMatrix[1], bodyMatrix[2]);
    VectorMath.buildProjection(projectionMatrix, PoolGame.offsetX[k], PoolGame.offsetY[k], PoolGame.cameraHeights[k], PoolGame.baseX);
    // combine needs both matrixA and projectionMatrix to be filled, so it must stay after the two
    // build calls.
    VectorMath.combine(matrixA, projectionMatrix, bodyMatrix[3]);

    int i = 0;
    int j = 0;
    // View 0 takes its step vector from row 1 and shifts the viewport down by cameraOffset. All
    // other views use row 2 and start the viewport at 0,0.
    if (activeCamera == 0) 
    {
      VectorMath.normalize(horizontalSteps, bodyMatrix[1]);
      j = cameraOffset;
      i = 0;
    }
    else
    {
      VectorMath.normalize(horizontalSteps, bodyMatrix[2]);
    }
    
    VectorMath.setViewport(i, j, CameraBase.viewWidth, CameraBase.viewHeight);
    VectorMath.normalize(spinVectorB, ballPlanes[activeCamera][0]);
    
    // This runs last, once the matrices and viewport for the new view are set. Only balls whose
    // bit is set in activeBalls and that pass isBallVisible are refreshed.
    for(int i1 = 0; i1 < GameEngine.ballCount; i1++)
    {
      if((GameEngine.activeBalls & 1 << i1) != 0 && GameEngine.isBallVisible(i1))
        updateBallFrame(i1);
    }

  }

  /**
   * Returns the active ball, other than from, that lies within about 45 degrees of dir and has the
   * smallest normalize result. reverse tests against -dir instead. If no ball qualifies, it
   * returns from itself. On ties the earlier index wins because the comparison is a strict <.
   */
  private static int findNearestPoint(int from, int[] dir, boolean reverse)
  {
    int best = 0x7fffffff;
    int nearest = from;
    
    for(int i = 0; i < GameEngine.ballCount; i++)
    {
      // If ball is active and not the ball we're testing
      if((GameEngine.activeBalls & 1 << i) != 0 && i != from)
      {
        // deltaVec is static scratch space and is overwritten on every call. Only x and y are
        // compared.
        deltaVec[0] = GameEngine.ballPos[i][0] - GameEngine.ballPos[from][0];
        deltaVec[1] = GameEngine.ballPos[i][1] - GameEngine.ballPos[from][1];
        int dist = VectorMath.normalize(deltaVec, deltaVec);
        
        // Calculate dot product
        int dot = (((deltaVec[0] ^ dir[0]) & 0x8000000) != 0 ? -(int) (((long) (-deltaVec[0]) * (long) dir[0]) >> 16)
            : (int) (((long) deltaVec[0] * (long) dir[0]) >> 16))
            + (((deltaVec[1] ^ dir[1]) & 0x8000000) != 0 ? -(int) (((long) (-deltaVec[1]) * (long) dir[1]) >> 16)
            : (int) (((long) deltaVec[1] * (long) dir[1]) >> 16));
        if (reverse)
          dot = -dot;
        
        // Keep the closest ball lying within about 45 degrees of the direction
        if (dot >= 46341 && dist < best)
        {
          best = dist;
          nearest = i;  
        } 
      }
    }

    return nearest;
  }

  /**
   * Writes both outputs. vector receives the target point, and delta receives a unit direction, in
   * either branch.
   */
  private static void updateCamera(int[] vector, int[] delta)
  {
    // Direction from the camera position to the line end
    delta[0] = lineEnd[0] - cameraPos[0];
    delta[1] = lineEnd[1] - cameraPos[1];
    
    VectorMath.normalize(delta, delta);
    
    // Take the dot product
    int dotProduct = (((delta[0] ^ angleVector[0]) & 0x8000000) != 0 ? -(int) (((long) (-delta[0]) * (long) angleVector[0]) >> 16)
        : (int) (((long) delta[0] * (long) angleVector[0]) >> 16))
        + (((delta[1] ^ angleVector[1]) & 0x8000000) != 0 ? -(int) (((long) (-delta[1]) * (long) angleVector[1]) >> 16)
        : (int) (((long) delta[1] * (long) angleVector[1]) >> 16));
    
    // If the direction index is valid i.e not -1 and value is good enough (> 0.25)
    if (directionIndex != -1 && dotProduct > 16384)
    {
      Interpolator.apply(vector, cameraPos, delta);
      return;
    } 
    // Otherwise fall back to the cue origin
    delta[0] = cueOrigin[0] - GameEngine.ballPos[0][0];
    delta[1] = cueOrigin[1] - GameEngine.ballPos[0][1];
    VectorMath.normalize(delta, delta);
    vector[0] = cueOrigin[0];
    vector[1] = cueOrigin[1];
  }
 

 
}
