package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the aim guides and a stick-shaped hull laid along the reversed aim direction. Every 3D
 * point is 16.16 fixed point and goes through VectorMath to be projected.
 */
public final class PoolGame extends CameraBase implements Frame {
    /** Game state controller. */
    public static GameEngine gameState;
    /**
     * 16.16 value. The default 0x8000 is 0.5, which moves the hull back by 0.5 * 12 = 6.0 units in
     * drawScene.
     */
    public static int powerLevel = 0x8000;

    // Two 3-component points along the aim direction
    public static int[][] quadVerts = new int[2][3];

    // Index into ballPlanes
    public static int cellIndex = 0;

    public static int activeIndex = -1;
    public static int cursor = 0;
    public static int[][][] ballPlanes;
    public static int[] cueOrigin;
    public static int[] aimPointA;
    public static int[] aimPointB;
    public static int[] cameraPos;
    public static int[] lineEnd;
    public static int[] lineEndTarget;
    private static int focusIndex;
    public static int[] angleVector;
    private static int[] rotVec;
    private static int[] shadowVec;
    private static int[][] hullA;
    private static int[][] hullB;
    private static final short[] edgeTableA;
    private static final short[] edgeTableB;
    private static final short[] edgeTableC;
    private static int[][] hullC;
    private static final short[] edgeTableD;
    private static final short[] edgeTableE;
    private static final int[] axisScale;
    private static int[] cameraVector;
    // Temporary endpoints for drawSegment
    private static int[] segmentStart;
    private static int[] segmentEnd;
    private static int[] pointTemp;
    /**
     * Two-slot scratch for projected screen points, shared by every draw helper here. No helper
     * may call another while its own points are still needed.
     */
    private static int[][] pocketPoints;
    private static int[] depths;

    // All arithmetic below is 16.16 fixed point
    private void drawScene(Graphics g) {
        // States 5 and above 6 draw nothing, not even the aim guides.
        if (gameState.phase <= 6 && gameState.phase != 5) {
            // The hull points away from angleVector. Its z component is 0, so the axis lies flat.
            rotVec[0] = -angleVector[0];
            rotVec[1] = -angleVector[1];
            rotVec[2] = 0;
            // shadowVec = rotVec x ballPlanes[cellIndex][2], a sideways direction that gives the
            // hull its width. Each ternary is a 16.16 multiply done in long, so the product cannot
            // overflow before the shift.
            shadowVec[0] = ((((rotVec[1]) ^ (ballPlanes[cellIndex][2][2])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (ballPlanes[cellIndex][2][2]) >> (16)) : (int) ((long) (rotVec[1]) * (ballPlanes[cellIndex][2][2]) >> (16))) - ((((rotVec[2]) ^ (ballPlanes[cellIndex][2][1])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (ballPlanes[cellIndex][2][1]) >> (16)) : (int) ((long) (rotVec[2]) * (ballPlanes[cellIndex][2][1]) >> (16)));
            shadowVec[1] = ((((rotVec[2]) ^ (ballPlanes[cellIndex][2][0])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (ballPlanes[cellIndex][2][0]) >> (16)) : (int) ((long) (rotVec[2]) * (ballPlanes[cellIndex][2][0]) >> (16))) - ((((rotVec[0]) ^ (ballPlanes[cellIndex][2][2])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (ballPlanes[cellIndex][2][2]) >> (16)) : (int) ((long) (rotVec[0]) * (ballPlanes[cellIndex][2][2]) >> (16)));
            shadowVec[2] = ((((rotVec[0]) ^ (ballPlanes[cellIndex][2][1])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (ballPlanes[cellIndex][2][1]) >> (16)) : (int) ((long) (rotVec[0]) * (ballPlanes[cellIndex][2][1]) >> (16))) - ((((rotVec[1]) ^ (ballPlanes[cellIndex][2][0])) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (ballPlanes[cellIndex][2][0]) >> (16)) : (int) ((long) (rotVec[1]) * (ballPlanes[cellIndex][2][0]) >> (16)));
            // Distance from origin to the near end of the hull is 12.0 + 12 * powerLevel +
            // ballRadius. With powerLevel 0.5 that is 0xc0000 + 0x60000 = 18.0 plus the radius, so
            // more power pulls the hull further back.
            int z = 0xc0000 + powerLevel * 12 + Interpolator.ballRadius;
            int visible = 1;
            // States 4 and 6 animate z over three phases of GameEngine.limit ticks each. limit must
            // be nonzero for the divisions below.
            if (gameState.phase == 4 || gameState.phase == 6) {
                int t = 0;
                if (gameState.progress < GameEngine.limit) {
                    t = gameState.progress < 0 ? 0 : gameState.progress > GameEngine.limit ? GameEngine.limit
                            : gameState.progress;
                    // Normalise to 0..1.0; for example, progress 5 of limit 20 gives 0x4000
                    // (0.25).
                    t = (int) (((long) t << (16)) / GameEngine.limit);
                    // angle runs from 0 to 128.0 (0x800000) over the phase.
                    int angle = ((((t) ^ 0x800000) & 0x8000000) != 0 ? -(int) ((long) -(t) * (0x800000) >> (16)) : (int) ((long) (t) * (0x800000) >> (16)));
                    t = 0x10000 - FixedMath.wave(angle);
                    // Past 64.0, the halfway angle, the offset is doubled before it is turned back
                    // into a factor.
                    if (angle > 0x400000) {
                        t = (t) * 2;
                    }
                    t = 0x10000 - t;
                    // Scales z by (1 + t).
                    z += ((((t) ^ (z)) & 0x8000000) != 0 ? -(int) ((long) -(t) * (z) >> (16)) : (int) ((long) (t) * (z) >> (16)));
                } else if (gameState.progress < (GameEngine.limit * 2)) {
                    // Second phase: z becomes 0, so the near end sits exactly at GameEngine.origin.
                    z -= z;
                } else if (gameState.progress < (GameEngine.limit * 3)) {
                    t = gameState.progress - (GameEngine.limit * 2) < 0 ? 0
                            : gameState.progress - (GameEngine.limit * 2) > GameEngine.limit ? GameEngine.limit
                            : gameState.progress - (GameEngine.limit * 2);
                    t = (int) (((long) t << (16)) / GameEngine.limit);
                    // Angle runs from 0 to 64.0 over the third phase.
                    t = ((((t) ^ (0x400000)) & 0x8000000) != 0 ? -(int) ((long) -(t) * (0x400000) >> (16)) : (int) ((long) (t) * (0x400000) >> (16)));
                    t = FixedMath.wave(t);
                    // Adding the product minus z replaces z outright, so z = wave * 96.0
                    // (0x600000).
                    z += ((((t) ^ (0x600000)) & 0x8000000) != 0 ? -(int) ((long) -(t) * (0x600000) >> (16)) : (int) ((long) (t) * (0x600000) >> (16))) - z;
                } else {
                    // From 3 * limit on, the hull is not drawn.
                    visible = 0;
                }
            }
            if (visible != 0) {
                // The hull axis runs along rotVec from z to z + 60.0. hullA holds four stations on
                // it, at z, z + 42.0, z + 59.0 and z + 60.0.
                quadVerts[0][0] = GameEngine.origin[0] + ((((rotVec[0]) ^ (z)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (z) >> (16)) : (int) ((long) (rotVec[0]) * (z) >> (16)));
                quadVerts[0][1] = GameEngine.origin[1] + ((((rotVec[1]) ^ (z)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (z) >> (16)) : (int) ((long) (rotVec[1]) * (z) >> (16)));
                quadVerts[0][2] = GameEngine.origin[2] + ((((rotVec[2]) ^ (z)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (z) >> (16)) : (int) ((long) (rotVec[2]) * (z) >> (16)));
                quadVerts[1][0] = GameEngine.origin[0] + ((((rotVec[0]) ^ (z + 0x3c0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (z + 0x3c0000) >> (16)) : (int) ((long) (rotVec[0]) * (z + 0x3c0000) >> (16)));
                quadVerts[1][1] = GameEngine.origin[1] + ((((rotVec[1]) ^ (z + 0x3c0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (z + 0x3c0000) >> (16)) : (int) ((long) (rotVec[1]) * (z + 0x3c0000) >> (16)));
                quadVerts[1][2] = GameEngine.origin[2] + ((((rotVec[2]) ^ (z + 0x3c0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (z + 0x3c0000) >> (16)) : (int) ((long) (rotVec[2]) * (z + 0x3c0000) >> (16)));
                hullA[0][0] = quadVerts[0][0];
                hullA[0][1] = quadVerts[0][1];
                hullA[0][2] = quadVerts[0][2];
                hullA[3][0] = quadVerts[1][0];
                hullA[3][1] = quadVerts[1][1];
                hullA[3][2] = quadVerts[1][2];
                hullA[1][0] = GameEngine.origin[0] + ((((rotVec[0]) ^ (z + 0x2a0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (z + 0x2a0000) >> (16)) : (int) ((long) (rotVec[0]) * (z + 0x2a0000) >> (16)));
                hullA[1][1] = GameEngine.origin[1] + ((((rotVec[1]) ^ (z + 0x2a0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (z + 0x2a0000) >> (16)) : (int) ((long) (rotVec[1]) * (z + 0x2a0000) >> (16)));
                hullA[1][2] = GameEngine.origin[2] + ((((rotVec[2]) ^ (z + 0x2a0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (z + 0x2a0000) >> (16)) : (int) ((long) (rotVec[2]) * (z + 0x2a0000) >> (16)));
                hullA[2][0] = GameEngine.origin[0] + ((((rotVec[0]) ^ (z + 0x3b0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[0]) * (z + 0x3b0000) >> (16)) : (int) ((long) (rotVec[0]) * (z + 0x3b0000) >> (16)));
                hullA[2][1] = GameEngine.origin[1] + ((((rotVec[1]) ^ (z + 0x3b0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[1]) * (z + 0x3b0000) >> (16)) : (int) ((long) (rotVec[1]) * (z + 0x3b0000) >> (16)));
                hullA[2][2] = GameEngine.origin[2] + ((((rotVec[2]) ^ (z + 0x3b0000)) & 0x8000000) != 0 ? -(int) ((long) -(rotVec[2]) * (z + 0x3b0000) >> (16)) : (int) ((long) (rotVec[2]) * (z + 0x3b0000) >> (16)));
                // hullB spreads the first two stations sideways along shadowVec by ±axisScale[0]
                // and ±axisScale[1], and ends in the point at z + 59.0. The edge tables index this
                // vertex order, so swapping signs or slots changes which edges join.
                hullB[0][0] = hullA[0][0] + ((((shadowVec[0]) ^ (axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (axisScale[0]) >> (16)) : (int) ((long) (shadowVec[0]) * (axisScale[0]) >> (16)));
                hullB[0][1] = hullA[0][1] + ((((shadowVec[1]) ^ (axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (axisScale[0]) >> (16)) : (int) ((long) (shadowVec[1]) * (axisScale[0]) >> (16)));
                hullB[0][2] = hullA[0][2] + ((((shadowVec[2]) ^ (axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (axisScale[0]) >> (16)) : (int) ((long) (shadowVec[2]) * (axisScale[0]) >> (16)));
                hullB[1][0] = hullA[0][0] + ((((shadowVec[0]) ^ (-axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (-axisScale[0]) >> (16)) : (int) ((long) (shadowVec[0]) * (-axisScale[0]) >> (16)));
                hullB[1][1] = hullA[0][1] + ((((shadowVec[1]) ^ (-axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (-axisScale[0]) >> (16)) : (int) ((long) (shadowVec[1]) * (-axisScale[0]) >> (16)));
                hullB[1][2] = hullA[0][2] + ((((shadowVec[2]) ^ (-axisScale[0])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (-axisScale[0]) >> (16)) : (int) ((long) (shadowVec[2]) * (-axisScale[0]) >> (16)));
                hullB[2][0] = hullA[1][0] + ((((shadowVec[0]) ^ (-axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (-axisScale[1]) >> (16)) : (int) ((long) (shadowVec[0]) * (-axisScale[1]) >> (16)));
                hullB[2][1] = hullA[1][1] + ((((shadowVec[1]) ^ (-axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (-axisScale[1]) >> (16)) : (int) ((long) (shadowVec[1]) * (-axisScale[1]) >> (16)));
                hullB[2][2] = hullA[1][2] + ((((shadowVec[2]) ^ (-axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (-axisScale[1]) >> (16)) : (int) ((long) (shadowVec[2]) * (-axisScale[1]) >> (16)));
                hullB[3][0] = hullA[1][0] + ((((shadowVec[0]) ^ (axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (axisScale[1]) >> (16)) : (int) ((long) (shadowVec[0]) * (axisScale[1]) >> (16)));
                hullB[3][1] = hullA[1][1] + ((((shadowVec[1]) ^ (axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (axisScale[1]) >> (16)) : (int) ((long) (shadowVec[1]) * (axisScale[1]) >> (16)));
                hullB[3][2] = hullA[1][2] + ((((shadowVec[2]) ^ (axisScale[1])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (axisScale[1]) >> (16)) : (int) ((long) (shadowVec[2]) * (axisScale[1]) >> (16)));
                hullB[4][0] = hullA[2][0];
                hullB[4][1] = hullA[2][1];
                hullB[4][2] = hullA[2][2];
                // hullC does the same at the last two stations, with axisScale[3] and
                // axisScale[2]. It reuses hullB's last three vertices, so the two meshes share an
                // exact seam.
                hullC[0][0] = hullA[3][0] + ((((shadowVec[0]) ^ (axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (axisScale[3]) >> (16)) : (int) ((long) (shadowVec[0]) * (axisScale[3]) >> (16)));
                hullC[0][1] = hullA[3][1] + ((((shadowVec[1]) ^ (axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (axisScale[3]) >> (16)) : (int) ((long) (shadowVec[1]) * (axisScale[3]) >> (16)));
                hullC[0][2] = hullA[3][2] + ((((shadowVec[2]) ^ (axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (axisScale[3]) >> (16)) : (int) ((long) (shadowVec[2]) * (axisScale[3]) >> (16)));
                hullC[1][0] = hullA[3][0] + ((((shadowVec[0]) ^ (-axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (-axisScale[3]) >> (16)) : (int) ((long) (shadowVec[0]) * (-axisScale[3]) >> (16)));
                hullC[1][1] = hullA[3][1] + ((((shadowVec[1]) ^ (-axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (-axisScale[3]) >> (16)) : (int) ((long) (shadowVec[1]) * (-axisScale[3]) >> (16)));
                hullC[1][2] = hullA[3][2] + ((((shadowVec[2]) ^ (-axisScale[3])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (-axisScale[3]) >> (16)) : (int) ((long) (shadowVec[2]) * (-axisScale[3]) >> (16)));
                hullC[2][0] = hullA[2][0] + ((((shadowVec[0]) ^ (-axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (-axisScale[2]) >> (16)) : (int) ((long) (shadowVec[0]) * (-axisScale[2]) >> (16)));
                hullC[2][1] = hullA[2][1] + ((((shadowVec[1]) ^ (-axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (-axisScale[2]) >> (16)) : (int) ((long) (shadowVec[1]) * (-axisScale[2]) >> (16)));
                hullC[2][2] = hullA[2][2] + ((((shadowVec[2]) ^ (-axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (-axisScale[2]) >> (16)) : (int) ((long) (shadowVec[2]) * (-axisScale[2]) >> (16)));
                hullC[3][0] = hullA[2][0] + ((((shadowVec[0]) ^ (axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[0]) * (axisScale[2]) >> (16)) : (int) ((long) (shadowVec[0]) * (axisScale[2]) >> (16)));
                hullC[3][1] = hullA[2][1] + ((((shadowVec[1]) ^ (axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[1]) * (axisScale[2]) >> (16)) : (int) ((long) (shadowVec[1]) * (axisScale[2]) >> (16)));
                hullC[3][2] = hullA[2][2] + ((((shadowVec[2]) ^ (axisScale[2])) & 0x8000000) != 0 ? -(int) ((long) -(shadowVec[2]) * (axisScale[2]) >> (16)) : (int) ((long) (shadowVec[2]) * (axisScale[2]) >> (16)));
                hullC[4][0] = hullB[4][0];
                hullC[4][1] = hullB[4][1];
                hullC[4][2] = hullB[4][2];
                hullC[5][0] = hullB[2][0];
                hullC[5][1] = hullB[2][1];
                hullC[5][2] = hullB[2][2];
                hullC[6][0] = hullB[3][0];
                hullC[6][1] = hullB[3][1];
                hullC[6][2] = hullB[3][2];
                // A clip left while FrameSprite.clipActive is set would cut these lines. Restore
                // the full screen once and clear the flag so later frames skip the call.
                if (FrameSprite.clipActive) {
                    g.setClip(0, 0, CameraBase.halfWidth * 2, CameraBase.halfHeight * 2);
                    FrameSprite.clipActive = false;
                }
                // Aim guides appear only in states 1 to 3. drawSegment places every segment at
                // height Interpolator.ballRadius.
                if (gameState.phase >= 1 && gameState.phase < 4) {
                    drawSegment(g, GameEngine.pocketTable[0], cueOrigin, 0xff00);

                    drawRing(g, cueOrigin[0], cueOrigin[1], Interpolator.ballRadius, Interpolator.ballRadius, 0xff);
                    // Only x and y are compared. A differing aimPointB means the path bends at
                    // aimPointA: draw up to it in green, mark it with a ring, then continue in
                    // white. Otherwise draw one white segment.
                    if (aimPointB[0] != aimPointA[0] || aimPointB[1] != aimPointA[1]) {
                        drawSegment(g, cueOrigin, aimPointA, 0xff00);

                        drawRing(g, aimPointA[0], aimPointA[1], Interpolator.ballRadius, Interpolator.ballRadius, 0xff);

                        drawSegment(g, aimPointA, aimPointB, 0xffffff);

                    } else {
                        drawSegment(g, cueOrigin, aimPointA, 0xffffff);
                    }
                    // The red path appears only while focusIndex is positive. Its ring and
                    // continuation appear only when lineEndTarget differs from lineEnd in x or y.
                    if (focusIndex > 0) {
                        drawSegment(g, cameraPos, lineEnd, 0xff0000);

                        if (lineEndTarget[0] != lineEnd[0] || lineEndTarget[1] != lineEnd[1]) {
                            drawRing(g, lineEnd[0], lineEnd[1], Interpolator.ballRadius, Interpolator.ballRadius, 0xffffff);

                            drawSegment(g, lineEnd, lineEndTarget, 0xff0000);
                        }
                    }
                }
                // Draw order matters because later calls paint over earlier ones. hullB's faces
                // cover hullC's mesh, and the edgeTableC lines sit on top of those faces.
                GraphicsUtil.setColor(g, 0x9d90d6);
                VectorMath.drawMesh(g, hullB, edgeTableB);
                GraphicsUtil.setColor(g, 0x3f00);
                VectorMath.drawMesh(g, hullC, edgeTableE);
                GraphicsUtil.setColor(g, 0xe3f4d8);
                VectorMath.drawFaces(g, hullB, edgeTableA);
                GraphicsUtil.setColor(g, 0x2f2f2f);
                VectorMath.drawMesh(g, hullB, edgeTableC);
                GraphicsUtil.setColor(g, 0);
                VectorMath.drawFaces(g, hullC, edgeTableD);
            }
        }
    }

    /**
     * Draws a circle of radius h at height w around (x, y). The loop projects 17 points so that
     * the last repeats the first and the 16 segments close. The first pass draws nothing because
     * there is no previous point yet.
     */
    private static void drawRing(Graphics g, int x, int y, int w, int h, int color) {
        GraphicsUtil.setColor(g, color);
        // 16-segment circle of radius h around (x, y) at height w, projected to the screen
        int s = 0;
        for (int i = 0; i < 17; i++) {
            int c1 = FixedMath.wave((16 * (i < 0 ? -(-i << 16) : i << 16)));
            // Adding 0x400000, a quarter of the 16 * 16 = 256.0 span the loop covers, shifts the
            // phase for the second coordinate.
            int c2 = FixedMath.wave((16 * (i < 0 ? -(-i << 16) : i << 16)) + 0x400000);
            cameraVector[0] = x + ((((c1) ^ (h)) & 0x8000000) != 0 ? -(int) ((long) -(c1) * (h) >> (16)) : (int) ((long) (c1) * (h) >> (16)));
            cameraVector[1] = y + ((((c2) ^ (h)) & 0x8000000) != 0 ? -(int) ((long) -(c2) * (h) >> (16)) : (int) ((long) (c2) * (h) >> (16)));
            cameraVector[2] = w;
            VectorMath.project(pocketPoints[s], cameraVector);
            if (i > 0) {
                // Pixel coordinates are the 16.16 value rounded toward zero. So -1.5 (-0x18000)
                // becomes -1, not the -2 a plain arithmetic shift gives.
                g.drawLine(pocketPoints[s][0] < 0 ? -(-pocketPoints[s][0] >> 16) : pocketPoints[s][0] >> 16, pocketPoints[s][1] < 0 ? -(-pocketPoints[s][1] >> 16) : pocketPoints[s][1] >> 16, pocketPoints[1 - s][0] < 0 ? -(-pocketPoints[1 - s][0] >> 16) : pocketPoints[1 - s][0] >> 16, pocketPoints[1 - s][1] < 0 ? -(-pocketPoints[1 - s][1] >> 16) : pocketPoints[1 - s][1] >> 16);
            }
            // Swap slots so this point becomes the previous one for the next segment.
            s = 1 - s;
        }
    }

    /**
     * Both ends are drawn at height Interpolator.ballRadius, whatever x[2] and y[2] hold. A line is drawn
     * only when clipSegment returns 2, using the clipped points it leaves in pocketPoints.
     */
    private static void drawSegment(Graphics g, int[] x, int[] y, int color) {
        GraphicsUtil.setColor(g, color);
        segmentStart[0] = x[0];
        segmentStart[1] = x[1];
        segmentStart[2] = Interpolator.ballRadius;
        segmentEnd[0] = y[0];
        segmentEnd[1] = y[1];
        segmentEnd[2] = Interpolator.ballRadius;
        int clipFlags = VectorMath.clipSegment(pocketPoints, segmentStart, segmentEnd);
        if (clipFlags == 2) {
            g.drawLine(pocketPoints[0][0] < 0 ? -(-pocketPoints[0][0] >> 16) : pocketPoints[0][0] >> 16, pocketPoints[0][1] < 0 ? -(-pocketPoints[0][1] >> 16) : pocketPoints[0][1] >> 16, pocketPoints[1][0] < 0 ? -(-pocketPoints[1][0] >> 16) : pocketPoints[1][0] >> 16, pocketPoints[1][1] < 0 ? -(-pocketPoints[1][1] >> 16) : pocketPoints[1][1] >> 16);
        }
    }

    /**
     * Marks a point at height 0 with a cross in one colour and a single pixel of the other colour
     * at its centre.
     */
    private static void drawPoint(Graphics g, int x, int y) {
        pointTemp[0] = x;
        pointTemp[1] = y;
        pointTemp[2] = 0;
        VectorMath.project(pocketPoints[0], pointTemp);
        int px = pocketPoints[0][0] < 0 ? -(-pocketPoints[0][0] >> 16) : pocketPoints[0][0] >> 16;
        int py = pocketPoints[0][1] < 0 ? -(-pocketPoints[0][1] >> 16) : pocketPoints[0][1] >> 16;
        GraphicsUtil.setColor(g, 0x9d90d6);
        GraphicsUtil.drawCross(g, px, py);
        GraphicsUtil.setColor(g, 0xe3f4d8);
        g.drawLine(px, py, px, py);
    }

    /**
     * Draws the polyline edges[start..end) with each segment three pixels wide: two copies shifted
     * one pixel left and right, then the centre line on top. For example, start 2, end 10 and 5
     * points give stop 5 and segments 2-3 and 3-4.
     */
    private static void drawEdges(Graphics g, int[][] edges, int start, int end) {
        int s = 0;
        int stop = end < start ? start : (end > edges.length ? edges.length : end);
        int index = start < 0 ? 0 : (start > stop - 1 ? stop - 1 : start);
        for (int i = index; i < stop; i++) {
            VectorMath.project(pocketPoints[s], edges[i]);
            depths[s] = VectorMath.depthCalc.depthOf(edges[i]);
            // A segment is skipped whole when either end is at or below VectorMath.depthLimit;
            // there is no partial clipping here.
            if (i > index && depths[s] > VectorMath.depthLimit && depths[1 - s] > VectorMath.depthLimit) {
                GraphicsUtil.setColor(g, 0x9d90d6);
                VectorMath.drawLine(g, (pocketPoints[s][0] < 0 ? -(-pocketPoints[s][0] >> 16) : pocketPoints[s][0] >> 16) - 1, pocketPoints[s][1] < 0 ? -(-pocketPoints[s][1] >> 16) : pocketPoints[s][1] >> 16, (pocketPoints[1 - s][0] < 0 ? -(-pocketPoints[1 - s][0] >> 16) : pocketPoints[1 - s][0] >> 16) - 1, pocketPoints[1 - s][1] < 0 ? -(-pocketPoints[1 - s][1] >> 16) : pocketPoints[1 - s][1] >> 16);
                VectorMath.drawLine(g, (pocketPoints[s][0] < 0 ? -(-pocketPoints[s][0] >> 16) : pocketPoints[s][0] >> 16) + 1, pocketPoints[s][1] < 0 ? -(-pocketPoints[s][1] >> 16) : pocketPoints[s][1] >> 16, (pocketPoints[1 - s][0] < 0 ? -(-pocketPoints[1 - s][0] >> 16) : pocketPoints[1 - s][0] >> 16) + 1, pocketPoints[1 - s][1] < 0 ? -(-pocketPoints[1 - s][1] >> 16) : pocketPoints[1 - s][1] >> 16);
                GraphicsUtil.setColor(g, 0xe3f4d8);
                VectorMath.drawLine(g, pocketPoints[s][0] < 0 ? -(-pocketPoints[s][0] >> 16) : pocketPoints[s][0] >> 16, pocketPoints[s][1] < 0 ? -(-pocketPoints[s][1] >> 16) : pocketPoints[s][1] >> 16, pocketPoints[1 - s][0] < 0 ? -(-pocketPoints[1 - s][0] >> 16) : pocketPoints[1 - s][0] >> 16, pocketPoints[1 - s][1] < 0 ? -(-pocketPoints[1 - s][1] >> 16) : pocketPoints[1 - s][1] >> 16);
            }
            pocketPoints[1 - s][0] = pocketPoints[s][0];
            pocketPoints[1 - s][1] = pocketPoints[s][1];
            depths[1 - s] = depths[s];
            s = 1 - s;
        }
    }

} // PoolGame
