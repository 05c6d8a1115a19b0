package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A bank of animations read from an .is.anim resource (big-endian, as DataInputStream reads it):
 * <pre>
 *   short animationCount
 *   per animation: UTF name, short frameCount, per frame: short x, y, width, height
 *                  (the frame's rectangle on the sheet)
 *   int pngLength, then pngLength bytes: the PNG sheet every frame is cut from
 * </pre>
 * The frame table is read at construction; the sheet is decoded by load and dropped by release.
 */
public final class AnimationLoader
{
    public String path;
    public AnimationData[] animations;
    /** When set, load cuts each frame into an image of its own instead of drawing from the sheet. */
    public boolean splitFrames;

    public AnimationLoader(String path, boolean loadNow, boolean splitFrames)
    {
        this.path = path;
        this.splitFrames = splitFrames;
        read(loadNow);
    }

    /** The animation of that name, or null when the bank has none. */
    public AnimationData loadAnimation(String name)
    {
        for (int i = 0; i < animations.length; i++)
        {
            if (animations[i].name.equals(name))
                return animations[i];
        }
        return null;
    }

    /** Decodes the sheet again for every animation of the bank. */
    public void load()
    {
        read(true);
    }

    public void release()
    {
        for (int i = 0; i < animations.length; i++)
            animations[i].release();
    }

    private void read(boolean withImage)
    {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        try
        {
            int count = in.readShort();
            // The frame table is kept from the first read, so callers' animations stay valid.
            boolean first = animations == null;
            if (first)
                animations = new AnimationData[count];
            for (int i = 0; i < count; i++)
            {
                String name = in.readUTF();
                short[] frames = new short[in.readShort() * 4];
                for (int j = 0; j < frames.length; j++)
                    frames[j] = in.readShort();
                if (first)
                    animations[i] = new AnimationData(this, name, frames);
            }
            if (withImage)
            {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                Image sheet = Image.createImage(png, 0, png.length);
                png = null;
                for (int i = 0; i < count; i++)
                    animations[i].setSheet(sheet, splitFrames);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
