package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays items out along one axis: orientation 1 is a row (x), 2 a column (y). An item added with
 * add gets a cell of the given size, the cells following each other and centred as a run; an
 * item added with addItem is centred on the given position. Across the axis every item is
 * centred. Scenes added with a cell are stretched to fill it.
 */
public class TableLayout extends Scene
{
	public Vector items = new Vector();
	// Cell size for add, or -1 for an item placed by addItem
	private Vector cellSizes = new Vector();
	// Centre position for addItem
	private Vector positions = new Vector();
	private int orientation;

	public TableLayout(int orientation)
	{
		this.orientation = orientation;
	}

	public final void add(Item item, int size)
	{
		items.addElement(item);
		cellSizes.addElement(new Integer(size));
		positions.addElement(new Integer(0));
		fitCell(item, size);
	}

	public final void addItem(Item item, int pos)
	{
		items.addElement(item);
		cellSizes.addElement(new Integer(-1));
		positions.addElement(new Integer(pos));
	}

	/** Gives cell column a new size, and its item with it when the item fills its cell. */
	public final void setColumnWidth(int column, int width)
	{
		cellSizes.setElementAt(new Integer(width), column);
		fitCell((Item) items.elementAt(column), width);
	}

	private int crossSize()
	{
		if (orientation == 1)
			return bounds.height;
		return bounds.width != 0 ? bounds.width : CameraBase.screenWidth;
	}

	private void fitCell(Item item, int size)
	{
		if (!(item instanceof Scene))
			return;
		if (orientation == 1)
		{
			item.bounds.width = (short) size;
			item.bounds.height = (short) crossSize();
		}
		else
		{
			item.bounds.width = (short) crossSize();
			item.bounds.height = (short) size;
		}
	}

	public void layout()
	{
		if (orientation != 1 && bounds.width == 0)
			bounds.width = (short) CameraBase.screenWidth;
		int length = orientation == 1 ? bounds.width : bounds.height;
		int total = 0;
		for (int i = 0; i < items.size(); i++)
		{
			int size = ((Integer) cellSizes.elementAt(i)).intValue();
			if (size >= 0)
				total += size;
		}
		int start = total < length ? (length - total) / 2 : 0;
		for (int i = 0; i < items.size(); i++)
		{
			Item item = (Item) items.elementAt(i);
			int size = ((Integer) cellSizes.elementAt(i)).intValue();
			if (size >= 0)
				fitCell(item, size);
			item.layout();
			int along = orientation == 1 ? item.bounds.width : item.bounds.height;
			int across = orientation == 1 ? item.bounds.height : item.bounds.width;
			int pos;
			if (size >= 0)
			{
				pos = start + (size - along) / 2;
				start += size;
			}
			else
			{
				pos = ((Integer) positions.elementAt(i)).intValue() - along / 2;
			}
			int cross = (crossSize() - across) / 2;
			if (orientation == 1)
			{
				item.bounds.x = (short) pos;
				item.bounds.y = (short) cross;
			}
			else
			{
				item.bounds.x = (short) cross;
				item.bounds.y = (short) pos;
			}
		}
	}

	public void enter()
	{
	}

	public void exit()
	{
		layout();
	}

	public void paint(Graphics g)
	{
		for (int i = 0; i < items.size(); i++)
		{
			paintChild(g, (Item) items.elementAt(i));
		}
	}

	public boolean onPointer(int keys, int code)
	{
		return false;
	}
}
