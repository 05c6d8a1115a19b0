package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything placed on a screen: it has bounds and paints itself into them. A container moves its
 * items by their bounds, which are relative to the container except while they paint.
 */
public abstract class Item
{
	public Box bounds = new Box(0, 0, 0, 0);

	public abstract void paint(Graphics g);

	/** Works out the size from the content; containers also place their items. */
	public void layout()
	{
	}

	/** Called on each item before a FlowPanel places it. */
	public void prepare()
	{
	}
}
