package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A page of text the full width of the screen, with a scroll bar at its right edge that shows
 * which part of a page taller than the screen is in view.
 */
public final class InfoPage extends Scene
{
	public FlowPanel page = new FlowPanel();
	public ProgressBar scroller = new ProgressBar(0);

	/** Fits the page and the scroll bar to the bounds and lays the text out from the top. */
	public final void layout()
	{
		bounds.x = 0;
		bounds.width = (short) CameraBase.screenWidth;
		int barWidth = CameraBase.scaleX(4);
		page.bounds.x = (short) (barWidth + 2);
		page.bounds.y = 0;
		page.bounds.width = (short) (bounds.width - 2 * (barWidth + 2));
		page.bounds.height = bounds.height;
		page.exit();
		scroller.bounds.x = (short) (bounds.width - barWidth - 1);
		scroller.bounds.y = 0;
		scroller.bounds.width = (short) barWidth;
		scroller.bounds.height = bounds.height;
		scroller.max = page.contentBounds.height > 0 ? page.contentBounds.height : 1;
		scroller.extent = page.bounds.height;
		scroller.setValue(0);
	}

	public final void enter()
	{
		page.enter();
	}

	public final void exit()
	{
		layout();
	}

	public final void paint(Graphics g)
	{
		paintChild(g, page);
		paintChild(g, scroller);
	}

	public final boolean onPointer(int keys, int code)
	{
		return page.onPointer(keys, code);
	}
}
