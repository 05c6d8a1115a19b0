package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A font whose glyphs are the frames of one animation: frame 0 is ' ' and frame n is the character
 * ' ' + n, so a bank of 64 frames covers ' ' to '_'. Characters without a frame take no space.
 */
public final class BitmapFont
{
    public AnimationData glyphs;
    /** Extra pixels after every glyph. */
    public int charSpacing = 1;
    /** Extra pixels between lines, part of height(). */
    public int lineGap = 1;
    /** Pixels added to y when drawing. */
    public int offset = 0;
    private short glyphHeight;
    private int[] clipRect = new int[4];

    public BitmapFont(AnimationLoader bank, String name)
    {
        glyphs = bank.loadAnimation(name);
        for (int f = 0; f < glyphs.frameCount; f++)
        {
            if (glyphs.height(f) > glyphHeight)
                glyphHeight = glyphs.height(f);
        }
    }

    public BitmapFont(BitmapFont font)
    {
        glyphs = font.glyphs;
        charSpacing = font.charSpacing;
        lineGap = font.lineGap;
        offset = font.offset;
        glyphHeight = font.glyphHeight;
    }

    /** The line height: the tallest glyph plus lineGap. */
    public short height()
    {
        return (short) (glyphHeight + lineGap);
    }

    /** The width text takes when drawn: each glyph's width plus charSpacing. */
    public short width(String text)
    {
        int width = 0;
        for (int i = 0; i < text.length(); i++)
        {
            int frame = text.charAt(i) - ' ';
            if (frame >= 0 && frame < glyphs.frameCount)
                width += glyphs.widthOf(frame) + charSpacing;
        }
        return (short) width;
    }

    /**
     * Draws text at x, y + offset placed by anchor, Graphics' LEFT, HCENTER or RIGHT with TOP,
     * VCENTER or BOTTOM (0 is TOP | LEFT).
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width(text) / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= width(text);
        if ((anchor & Graphics.VCENTER) != 0)
            y -= glyphHeight / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= glyphHeight;
        drawGlyphs(g, text, x, y, null);
    }

    /**
     * Draws text with its top left corner at x, y + offset, cut to clip (the clip is left set and
     * flagged in AnimationData.clipDirty).
     */
    public void drawText(Graphics g, String text, int x, int y, Box clip)
    {
        clipRect[0] = clip.x;
        clipRect[1] = clip.y;
        clipRect[2] = clip.width;
        clipRect[3] = clip.height;
        drawGlyphs(g, text, x, y, clipRect);
    }

    private void drawGlyphs(Graphics g, String text, int x, int y, int[] clip)
    {
        for (int i = 0; i < text.length(); i++)
        {
            int frame = text.charAt(i) - ' ';
            if (frame >= 0 && frame < glyphs.frameCount)
            {
                glyphs.paint(g, frame, x, y + offset, clip);
                x += glyphs.widthOf(frame) + charSpacing;
            }
        }
    }
}
