/*
 * Drawing helpers for a MIDP Graphics: a circle drawn as a chain of straight segments using 16.16
 * fixed-point trigonometry from FixedMath.sin, a three-pixel cross, a colour setter that forces
 * full alpha, a triangle fill, and a per-channel colour interpolation. Each fixed-point product is
 * computed in long and shifted down 16 bits, with the magnitude taken first on one branch so the
 * result is truncated rather than floored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil
{
    public static final void drawCircle(Graphics g, int x, int y, int radius, int segs)
    {
        int lastX = 0;
        int lastY = 0;

        // Converts the radius to 16.16 so it can scale the 16.16 sine and cosine values directly.
        int fixedRadius = radius < 0 ? -(-radius << 16) : radius << 16;
        // angle step per segment in 16.16, a full turn being 256 units
        int step = (int) (1099511627776L / (segs < 0 ? -(-segs << 16) : segs << 16));

        // Runs segs + 1 points so the last point lands on the full-turn angle again and closes the
        // loop; point 0 only seeds lastX/lastY.
        for (int i = 0; i <= segs; i++)
        {
            int fixedI = i < 0 ? -(-i << 16) : i << 16;
            int angle = ((fixedI ^ step) & 0x8000000) != 0
                    ? -(int) ((long) -fixedI * step >> 16) : (int) ((long) fixedI * step >> 16);
            int sine = FixedMath.sin(angle);
            // a quarter turn further gives the cosine
            int cosine = FixedMath.sin(angle + 4194304);
            int offX = ((sine ^ fixedRadius) & 0x8000000) != 0
                    ? -(int) ((long) -sine * fixedRadius >> 16) : (int) ((long) sine * fixedRadius >> 16);
            // Shifts the 16.16 offset back to whole pixels, truncating toward zero for both signs.
            int curX = x + (offX < 0 ? -(-offX >> 16) : offX >> 16);
            // The y offset uses the cosine while x uses the sine, so point 0 lies straight along
            // the y axis from the centre.
            int offY = ((cosine ^ fixedRadius) & 0x8000000) != 0
                    ? -(int) ((long) -cosine * fixedRadius >> 16) : (int) ((long) cosine * fixedRadius >> 16);
            int curY = y + (offY < 0 ? -(-offY >> 16) : offY >> 16);
            
            if (i > 0)
                g.drawLine(lastX, lastY, curX, curY);

            lastX = curX;
            lastY = curY;
        }
    }

    /**
     * Draws a plus shape one pixel each way from the centre, three pixels wide and tall.
     */
    public static final void drawCross(Graphics g, int cx, int cy)
    {
        g.drawLine(cx - 1, cy, cx + 1, cy);
        g.drawLine(cx, cy - 1, cx, cy + 1);
    }

    /**
     * Holds the last colour passed through setColor, always with the alpha byte at 0xFF.
     */
    private static int color = 0xFFFFFFFF;

    public static void setColor(Graphics g, int rgb)
    {
        // ORing in 0xFF000000 makes the alpha byte opaque whatever the caller passed in its top
        // byte.
        color = 0xFF000000 | rgb;
        g.setColor(color);
    }

    public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3)
    {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * alpha is a 16.16 fraction: 0 keeps color1, 65536 reaches color2. Example: red 0 to 200 with
     * alpha 32768 gives diffR 200*65536, stepR 100*65536, red result 100. The returned value has a
     * zero alpha byte.
     */
    public static final int blendColor(int alpha, int color1, int color2)
    {
        int diffR = ((color2 >> 16 & 0xff) - (color1 >> 16 & 0xff)) * 65536;
		int stepR = ((diffR ^ alpha) & 0x8000000) != 0
			   ? -((int) ((long) -diffR * alpha >> 16)) : (int) ((long) diffR * alpha >> 16);
        int diffG = ((color2 >> 8 & 0xff) - (color1 >> 8 & 0xff)) * 65536;
		int stepG = ((diffG ^ alpha) & 0x8000000) != 0
			   ? -((int) ((long) -diffG * alpha >> 16)) : (int) ((long) diffG * alpha >> 16);
        int diffB = ((color2 & 0xff) - (color1 & 0xff)) * 65536;
		int stepB = ((diffB ^ alpha) & 0x8000000) != 0
			  ? - ((int) ((long) -diffB * alpha >> 16)) : (int) ((long) diffB * alpha >> 16);
    
         // Each channel adds its truncated step to color1's channel and masks to 8 bits before
         // packing back into 0xRRGGBB.
         return ((((stepR < 0 ? -((-stepR) >> 16) : (stepR >> 16)) + (color1 >> 16 & 0xff)) & 0xff) << 16
                | (((stepG < 0 ? -((-stepG) >> 16) : (stepG >> 16)) + (color1 >> 8 & 0xff)) & 0xff) << 8
                | (((stepB < 0 ? -((-stepB) >> 16) : (stepB >> 16)) + (color1 & 0xff)) & 0xff));
    }
}
