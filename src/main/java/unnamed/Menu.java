package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of Viewport items, one row each, centred in the menu's bounds. Up and down move the
 * selection over the items that are selectable and not hidden; fire or the left soft key chooses
 * the selected item.
 */
public final class Menu extends Scene
{
	public Vector items = new Vector();
	public int selectedIndex = -1;

	public final void add(Viewport item)
	{
		item.scene = this;
		items.addElement(item);
	}

	public final Viewport selected()
	{
		if (selectedIndex < 0 || selectedIndex >= items.size())
			return null;
		return (Viewport) items.elementAt(selectedIndex);
	}

	private boolean selectable(int index)
	{
		Viewport item = (Viewport) items.elementAt(index);
		return item.selectable && !item.hidden;
	}

	/** Selects the first selectable item. */
	public final void reset()
	{
		selectedIndex = -1;
		for (int i = 0; i < items.size(); i++)
		{
			if (selectable(i))
			{
				selectedIndex = i;
				return;
			}
		}
	}

	/** Opens the menu on its first selectable item. */
	public final void show()
	{
		reset();
		layout();
	}

	/**
	 * Rows are one menu bar high (or the item's height and 4 more when that is taller); the rows
	 * of the items that are not hidden are centred in the bounds, and each item in its row.
	 */
	public final void layout()
	{
		if (bounds.width == 0)
			bounds.width = (short) CameraBase.screenWidth;
		int barHeight = MainScreen.barImage != null ? MainScreen.barImage.height(0) : 0;
		int total = 0;
		for (int i = 0; i < items.size(); i++)
		{
			Viewport item = (Viewport) items.elementAt(i);
			item.layout();
			if (!item.hidden)
				total += rowHeight(item, barHeight);
		}
		int y = bounds.y + (bounds.height - total) / 2;
		for (int i = 0; i < items.size(); i++)
		{
			Viewport item = (Viewport) items.elementAt(i);
			if (item.hidden)
				continue;
			int row = rowHeight(item, barHeight);
			item.bounds.x = (short) (bounds.x + (bounds.width - item.bounds.width) / 2);
			item.bounds.y = (short) (y + (row - item.bounds.height) / 2);
			y += row;
		}
	}

	private static int rowHeight(Viewport item, int barHeight)
	{
		return item.bounds.height + 4 > barHeight ? item.bounds.height + 4 : barHeight;
	}

	public final void enter()
	{
	}

	public final void exit()
	{
		layout();
	}

	public final void paint(Graphics g)
	{
		for (int i = 0; i < items.size(); i++)
		{
			Viewport item = (Viewport) items.elementAt(i);
			if (!item.hidden)
				item.paint(g);
		}
	}

	public final boolean onPointer(int keys, int code)
	{
		int pressed = (keys ^ CameraBase.lastKeyState) & keys;
		if ((pressed & 9) != 0 && selectedIndex >= 0)
		{
			// Up and down wrap around the ends of the list.
			int step = (pressed & 1) != 0 ? -1 : 1;
			int size = items.size();
			int index = selectedIndex;
			for (int n = 0; n < size; n++)
			{
				index = (index + step + size) % size;
				if (selectable(index))
				{
					selectedIndex = index;
					break;
				}
			}
			return true;
		}
		if ((pressed & 528) != 0 && selected() != null)
		{
			selected().update();
			return true;
		}
		return false;
	}
}
