package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One animation of an AnimationLoader bank: its frames are rectangles on the bank's sheet, drawn
 * with their top left corner at the given point.
 */
public final class AnimationData
{
    /**
     * Set when drawing narrowed the Graphics clip. Whoever needs the whole screen again restores
     * the clip and clears the flag.
     */
    public static boolean clipDirty = false;

    public String name;
    public int frameCount;
    /** x, y, width, height of each frame on the sheet. */
    public short[] frames;
    public AnimationLoader loader;
    public Image sheet;
    /** Each frame cut into its own image, when the loader splits frames; null otherwise. */
    public Image[] images;

    public AnimationData(AnimationLoader loader, String name, short[] frames)
    {
        this.loader = loader;
        this.name = name;
        this.frames = frames;
        this.frameCount = frames.length / 4;
    }

    public void setSheet(Image sheet, boolean split)
    {
        this.sheet = sheet;
        images = null;
        if (split)
        {
            images = new Image[frameCount];
            for (int f = 0; f < frameCount; f++)
                images[f] = Image.createImage(sheet, frames[f * 4], frames[f * 4 + 1], frames[f * 4 + 2], frames[f * 4 + 3], Sprite.TRANS_NONE);
        }
    }

    /** Drops the images; the frame sizes stay known. */
    public void release()
    {
        sheet = null;
        images = null;
    }

    /** Decodes the images again if release dropped them. */
    public void reload()
    {
        if (sheet == null)
            loader.load();
    }

    public short widthOf(int frame)
    {
        return frames[frame * 4 + 2];
    }

    public short height(int frame)
    {
        return frames[frame * 4 + 3];
    }

    public void paint(Graphics g, int frame, int x, int y)
    {
        paint(g, frame, x, y, Sprite.TRANS_NONE);
    }

    /**
     * Draws the frame turned or mirrored by transform, one of the Sprite.TRANS_ values. The result
     * still has its top left corner at x, y.
     */
    public void paint(Graphics g, int frame, int x, int y, int transform)
    {
        if (images != null)
            g.drawRegion(images[frame], 0, 0, frames[frame * 4 + 2], frames[frame * 4 + 3], transform, x, y, Graphics.TOP | Graphics.LEFT);
        else
            g.drawRegion(sheet, frames[frame * 4], frames[frame * 4 + 1], frames[frame * 4 + 2], frames[frame * 4 + 3], transform, x, y,
                    Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the frame inside clip (x, y, width, height); null draws it unclipped. A clip is left
     * set on g and flagged in clipDirty.
     */
    public void paint(Graphics g, int frame, int x, int y, int[] clip)
    {
        if (clip != null)
        {
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
            clipDirty = true;
        }
        paint(g, frame, x, y, Sprite.TRANS_NONE);
    }
}
