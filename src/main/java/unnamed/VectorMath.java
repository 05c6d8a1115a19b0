package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 16.16 vectors and the camera projection. A camera is four rows of three: the screen's right,
 * the screen's down and the forward axis (right = down x forward, all unit length), then its
 * position. buildViewMatrix and buildProjection fill two 4x4 matrices, combine multiplies them
 * into the transform that project applies, and setViewport places the result on the screen.
 * project writes four values: screen x and y in 16.16 pixels, depth (0 at the near distance, 1.0
 * at the far one) and the distance along the forward axis.
 */
public final class VectorMath
{
    /** Points at or below this distance along the forward axis are behind the camera. */
    public static int depthLimit = 65536;
    /** Measures distances along the forward axis of the current camera. */
    public static final VectorMath depthCalc = new VectorMath();

    private static int[][] transform = new int[4][4];
    private static int[][] rotation = new int[3][3];
    private static int viewX;
    private static int viewY;
    private static int viewWidth = 1;
    private static int viewHeight = 1;
    private static int[][] clipped = new int[2][4];
    private static int[][] screenPoints = new int[3][4];

    // 16.16 multiply; the negative branch shifts the magnitude, so results round toward zero.
    private static int mul(int a, int b)
    {
        return ((a ^ b) & 0x8000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
    }

    // Whole pixels from 16.16, rounding toward zero like the callers do.
    private static int pixel(int v)
    {
        return v < 0 ? -(-v >> 16) : v >> 16;
    }

    private static int div(int a, int b)
    {
        return (int) (((long) a << 16) / b);
    }

    public static void setViewport(int x, int y, int width, int height)
    {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    public static void copyMatrix(int[][] dst, int[][] src)
    {
        for (int i = 0; i < src.length; i++)
        {
            for (int j = 0; j < src[i].length; j++)
                dst[i][j] = src[i][j];
        }
    }

    /**
     * Fills m (4x4) with the world-to-camera transform: each axis row gets its axis and, in the
     * last column, minus the axis dotted with eye.
     */
    public static void buildViewMatrix(int[][] m, int[] eye, int[] right, int[] down, int[] forward)
    {
        int[][] axes = { right, down, forward };
        for (int i = 0; i < 3; i++)
        {
            m[i][0] = axes[i][0];
            m[i][1] = axes[i][1];
            m[i][2] = axes[i][2];
            m[i][3] = -(mul(axes[i][0], eye[0]) + mul(axes[i][1], eye[1]) + mul(axes[i][2], eye[2]));
            rotation[i][0] = axes[i][0];
            rotation[i][1] = axes[i][1];
            rotation[i][2] = axes[i][2];
        }
        m[3][0] = 0;
        m[3][1] = 0;
        m[3][2] = 0;
        m[3][3] = 65536;
    }

    /**
     * Fills m (4x4) with a perspective projection. focal is the zoom, 1.0 fitting a 90 degree view
     * across the viewport width; aspect is viewport width over height (0.75 for 240x320), so x
     * and y share one pixel scale. Depth runs from 0 at near to 1.0 at far.
     */
    public static void buildProjection(int[][] m, int near, int far, int focal, int aspect)
    {
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
                m[i][j] = 0;
        }
        m[0][0] = focal;
        m[1][1] = mul(focal, aspect);
        int scale = div(65536, far - near);
        m[2][2] = scale;
        m[2][3] = -mul(scale, near);
        m[3][2] = 65536;
    }

    /**
     * transform = projection x view. eye is the camera position the view was built from; depthOf
     * measures from it through the transform's last row.
     */
    public static void combine(int[][] view, int[][] projection, int[] eye)
    {
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                int sum = 0;
                for (int k = 0; k < 4; k++)
                    sum += mul(projection[i][k], view[k][j]);
                transform[i][j] = sum;
            }
        }
    }

    /** Distance of p along the camera's forward axis. */
    public int depthOf(int[] p)
    {
        return mul(transform[3][0], p[0]) + mul(transform[3][1], p[1]) + mul(transform[3][2], p[2]) + transform[3][3];
    }

    /** Writes screen x, y (16.16 pixels), depth and forward distance of the 3D point p into out. */
    public static void project(int[] out, int[] p)
    {
        int x = mul(transform[0][0], p[0]) + mul(transform[0][1], p[1]) + mul(transform[0][2], p[2]) + transform[0][3];
        int y = mul(transform[1][0], p[0]) + mul(transform[1][1], p[1]) + mul(transform[1][2], p[2]) + transform[1][3];
        int z = mul(transform[2][0], p[0]) + mul(transform[2][1], p[1]) + mul(transform[2][2], p[2]) + transform[2][3];
        int w = mul(transform[3][0], p[0]) + mul(transform[3][1], p[1]) + mul(transform[3][2], p[2]) + transform[3][3];
        toScreen(out, x, y, z, w);
    }

    private static void toScreen(int[] out, int x, int y, int z, int w)
    {
        if (w == 0)
            w = 1;
        // Half the viewport width in pixels is 1.0 of projected x, half its height 1.0 of y.
        out[0] = (viewX << 16) + (viewWidth << 15) + mul(div(x, w), viewWidth << 15);
        out[1] = (viewY << 16) + (viewHeight << 15) + mul(div(y, w), viewHeight << 15);
        out[2] = z;
        out[3] = w;
    }

    /**
     * Projects the segment a-b into out[0] and out[1], cutting it where it passes behind
     * depthLimit. Returns the number of ends written: 2 when some of it is in front of the camera,
     * 0 when all of it is behind.
     */
    public static int clipSegment(int[][] out, int[] a, int[] b)
    {
        int[][] ends = clipped;
        for (int e = 0; e < 2; e++)
        {
            int[] p = e == 0 ? a : b;
            for (int i = 0; i < 4; i++)
                ends[e][i] = mul(transform[i][0], p[0]) + mul(transform[i][1], p[1]) + mul(transform[i][2], p[2]) + transform[i][3];
        }
        int wa = ends[0][3];
        int wb = ends[1][3];
        if (wa <= depthLimit && wb <= depthLimit)
            return 0;
        if (wa <= depthLimit || wb <= depthLimit)
        {
            // The projected coordinates are linear in w before the divide, so the cut point is a
            // straight blend of the two ends.
            int t = div(depthLimit - wa, wb - wa);
            int[] behind = wa <= depthLimit ? ends[0] : ends[1];
            int x = ends[0][0] + mul(ends[1][0] - ends[0][0], t);
            int y = ends[0][1] + mul(ends[1][1] - ends[0][1], t);
            int z = ends[0][2] + mul(ends[1][2] - ends[0][2], t);
            behind[0] = x;
            behind[1] = y;
            behind[2] = z;
            behind[3] = depthLimit;
        }
        toScreen(out[0], ends[0][0], ends[0][1], ends[0][2], ends[0][3]);
        toScreen(out[1], ends[1][0], ends[1][1], ends[1][2], ends[1][3]);
        return 2;
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    /** Draws the open polyline through vertices[indices[0]], vertices[indices[1]] and so on. */
    public static void drawMesh(Graphics g, int[][] vertices, short[] indices)
    {
        for (int i = 1; i < indices.length; i++)
        {
            if (clipSegment(screenPoints, vertices[indices[i - 1]], vertices[indices[i]]) == 2)
                g.drawLine(pixel(screenPoints[0][0]), pixel(screenPoints[0][1]), pixel(screenPoints[1][0]), pixel(screenPoints[1][1]));
        }
    }

    /** Fills the triangles given by each three indices; a triangle with a corner behind the camera is left out. */
    public static void drawFaces(Graphics g, int[][] vertices, short[] indices)
    {
        for (int i = 0; i + 2 < indices.length; i += 3)
        {
            boolean visible = true;
            for (int k = 0; k < 3; k++)
            {
                project(screenPoints[k], vertices[indices[i + k]]);
                if (screenPoints[k][3] <= depthLimit)
                    visible = false;
            }
            if (visible)
                g.fillTriangle(pixel(screenPoints[0][0]), pixel(screenPoints[0][1]), pixel(screenPoints[1][0]), pixel(screenPoints[1][1]),
                        pixel(screenPoints[2][0]), pixel(screenPoints[2][1]));
        }
    }

    /** Sum of the products of the components of a and b (as many as a has). */
    public static int dot(int[] a, int[] b)
    {
        int sum = 0;
        for (int i = 0; i < a.length; i++)
            sum += mul(a[i], b[i]);
        return sum;
    }

    /** Length of v over all its components. */
    public static int length(int[] v)
    {
        return FixedMath.sqrt(dot(v, v));
    }

    /**
     * Writes src scaled to length 1.0 into dst, over as many components as dst has (two of a
     * three-component src give its direction on the table), and returns the length before
     * scaling. A zero vector is left as it is.
     */
    public static int normalize(int[] dst, int[] src)
    {
        int n = dst.length;
        int sum = 0;
        for (int i = 0; i < n; i++)
            sum += mul(src[i], src[i]);
        int length = FixedMath.sqrt(sum);
        if (length != 0)
        {
            for (int i = 0; i < n; i++)
                dst[i] = div(src[i], length);
        }
        return length;
    }

    /** Turns v about the vertical (z) axis by angle (256.0 a turn). */
    public static void rotateVector(int[] v, int angle)
    {
        int s = FixedMath.sin(angle);
        int c = FixedMath.sin(angle + 4194304);
        int x = mul(v[0], c) - mul(v[1], s);
        int y = mul(v[0], s) + mul(v[1], c);
        v[0] = x;
        v[1] = y;
    }

    /** Turns v about the direction of axis by angle (256.0 a turn); a zero axis leaves v as it is. */
    public static void rotateAround(int[] v, int[] axis, int angle)
    {
        int[] k = new int[3];
        if (normalize(k, axis) == 0)
            return;
        int s = FixedMath.sin(angle);
        int c = FixedMath.sin(angle + 4194304);
        // Rodrigues: v cos + (k x v) sin + k (k.v)(1 - cos)
        int kv = mul(k[0], v[0]) + mul(k[1], v[1]) + mul(k[2], v[2]);
        int cx = mul(k[1], v[2]) - mul(k[2], v[1]);
        int cy = mul(k[2], v[0]) - mul(k[0], v[2]);
        int cz = mul(k[0], v[1]) - mul(k[1], v[0]);
        int along = mul(kv, 65536 - c);
        int x = mul(v[0], c) + mul(cx, s) + mul(k[0], along);
        int y = mul(v[1], c) + mul(cy, s) + mul(k[1], along);
        int z = mul(v[2], c) + mul(cz, s) + mul(k[2], along);
        v[0] = x;
        v[1] = y;
        v[2] = z;
    }

    /**
     * out = the camera rotation transposed times in: a vector given in camera axes (right, down,
     * forward) comes back in world axes. out may be in.
     */
    public static void multiplyTransposed(int[] out, int[] in)
    {
        int a = in[0];
        int b = in[1];
        int c = in[2];
        for (int i = 0; i < 3; i++)
            out[i] = mul(rotation[0][i], a) + mul(rotation[1][i], b) + mul(rotation[2][i], c);
    }
}
