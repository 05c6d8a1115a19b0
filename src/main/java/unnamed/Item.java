package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything placed on a screen: it has bounds and paints itself into them. A container moves its
 * items by their bounds, which are relative to the container except while they paint.
 */
public abstract class Item
{
	public Box bounds = new Box(0, 0, 0, 0);
	// The box a child's bounds are swapped for while this container paints it
	private Box paintBounds;

	public abstract void paint(Graphics g);

	/** Works out the size from the content; containers also place their items. */
	public void layout()
	{
	}

	/** Called on each item before a FlowPanel places it. */
	public void prepare()
	{
	}

	/** Paints child with its bounds moved onto the screen, then gives it its own back. */
	protected final void paintChild(Graphics g, Item child)
	{
		if (paintBounds == null)
			paintBounds = new Box(0, 0, 0, 0);
		Box saved = child.bounds;
		paintBounds.x = (short) (bounds.x + saved.x);
		paintBounds.y = (short) (bounds.y + saved.y);
		paintBounds.width = saved.width;
		paintBounds.height = saved.height;
		child.bounds = paintBounds;
		child.paint(g);
		child.bounds = saved;
	}
}
