/*
 * Paints a bordered bar whose inner thumb shows the span value..value+extent out of max,
 * horizontally for orientation 1 and vertically otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Item
{
    /**
     * max is the full range, value the thumb start, extent the thumb length, all in the same
     * units.
     */
    public int max;
    public int value;
    public int extent;
    
    public int borderColor;
    public int fillColor;
    public int barColor;
    
    public int borderWidth;

    private int orientation;

    public ProgressBar(int orient)
    {
    	max = UiConst.SCROLL_RANGE;
    	value = 0;
    	extent = UiConst.SCROLL_RANGE;
    	borderColor = 0xFFAFAFAF;
     	fillColor = 0xFFAFAFAF;
    	barColor = 0xFFFFFFFF;
    	borderWidth = 1;
    	orientation = orient;
    }
    
    public final void setValue(int newValue)
    {
        // Clamps to 0..max-extent. Example: max 100, extent 20, newValue 150 becomes 80.
        value = (newValue < 0) ? 0 : ((newValue > max - extent) ? max - extent : newValue);
    }

    public final void paint(Graphics g)
    {
      // Nothing is painted when extent exceeds max.
      if (max >= extent)
      {
        g.setClip(bounds.x, bounds.y, bounds.width , bounds.height);
        // Flags that the Graphics clip was changed.
        AnimationData.clipDirty = true;
        g.setColor(borderColor);
        // One rectangle per border pixel, each inset one pixel further.
        for (int k = 0; k < borderWidth; k++)
          g.drawRect(bounds.x + k, bounds.y + k, bounds.width - 1 - 2 * k, bounds.height - 1 - 2 * k);
          g.setColor(fillColor);
          g.fillRect(bounds.x + borderWidth, bounds.y + borderWidth, bounds.width - 2 * borderWidth, bounds.height - 2 * borderWidth);
          g.setColor(barColor);
          // orientation 1 is horizontal
          if (orientation == 1)
          {
             // Example: inner width 100, max 200, value 50, extent 40 gives a thumb offset of 25
             // and length 20 pixels.
             g.fillRect(bounds.x + borderWidth + (value * (bounds.width - 2 * borderWidth)) / max,
                        bounds.y + borderWidth,
                        (extent * (bounds.width - 2 * borderWidth)) / max,
                        bounds.height - 2 * borderWidth);
          }
          else
          {
             g.fillRect(bounds.x + borderWidth,
                        bounds.y + borderWidth + (value * (bounds.height - 2 * borderWidth)) / max, 
                        bounds.width - 2 * borderWidth,
                        (extent * (bounds.height - 2 * borderWidth)) / max);
          }
      }
    }
}
