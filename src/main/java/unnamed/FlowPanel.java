/*
 * Lays out drawable items (animation frames and words of text) in left-to-right rows that wrap at
 * the panel width, then draws the visible ones with vertical scrolling. appendItem and appendText
 * queue items and mark the layout stale. exit, which update also runs, prepares and places every
 * item, applies the alignment flags and sets contentBounds. paint draws nothing until that layout
 * has finished, and scrollBy moves scrollY within limits taken from contentBounds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FlowPanel extends Scene
{
	/**
	 * Item objects in drawing order; exit overwrites each item's bounds x and y with its
	 * panel-relative position.
	 */
	public Vector items;
	// Item indices that must start a new line
	public Vector lineStarts = new Vector();
	// Alignment and sizing bits used by exit() and appendText()
	public int flags = 0;
	// Fixed line height, or -1 to use the tallest item of each line
	public int lineHeight = -1;
	/**
	 * Set when a word ended in a newline; the next appendText call turns it into a line start for
	 * the following item, so it carries across calls.
	 */
	public boolean pendingLineBreak = false;
	/**
	 * Size of the laid-out content; scrollBy reads its y and height as scroll limits.
	 */
	public Box contentBounds = new Box(0, 0, 0, 0);
	public int scrollX = 0;
	public int scrollY = 0;
	/**
	 * False while items are added or being laid out; paint returns early until exit sets it again.
	 */
	public boolean laidOut = true;
	// Vertical scroll position in 16.16 fixed point
	public int scrollPosition = 0;
	/**
	 * Holds the item's own bounds while paint swaps in clipBounds, so they can be restored after
	 * drawing.
	 */
	public Box savedBounds;
	public Box clipBounds = new Box(0, 0, 0, 0);

	public FlowPanel()
	{
		this.items = new Vector();
	}

private void addItem(Item item){
		this.items.addElement(item);
	}

	/**
	 * A null sprite is ignored rather than queued.
	 */
	public final void appendItem(AnimationData sprite, int frame)
	{
		if (sprite != null)
		{
			addItem(new FrameSprite(sprite, frame));
		}
	}
	public final void clear()
	{
		this.pendingLineBreak = false;
		this.items.removeAllElements();
		this.lineStarts.removeAllElements();
		this.laidOut = false;
	}
	public final void update()
	{
		exit();
	}
	public final void enter()
	{

clear();
}

private void addLineStart(int i)
{
this.lineStarts.addElement(new Integer(i));
}

private boolean isLineStart(int i)
	{
		for (int index = 0; index < this.lineStarts.size(); index++)
		{

			if (((Integer) this.lineStarts.elementAt(index)).intValue() == i)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Both passes iterate over the same list of items, so the line widths and counts recorded in
	 * the first pass line up with the lines the second pass finds.
	 */
	public final void exit()
	{
		this.laidOut = false;
		this.scrollX = 0;
		this.scrollY = 0;
		this.scrollPosition = 0;
		int size = this.items.size();
		for (int index = 0; index < size; index++)
		{

			((Item) this.items.elementAt(index)).prepare();
		}
		int lineWidth = 0;
		int nextLineY = 0;
		int itemsInLine = 0;
		Vector lineWidths = new Vector();
		Vector lineItemCounts = new Vector();

int widestLine = 0;
		// Flag 128 wraps at the full screen width, then shrinks the panel to the widest line once
		// all lines are known.
		if ((this.flags & 128) != 0)
		{
this.bounds.width = (short) CameraBase.screenWidth;
		}
		short maxRecordedHeight = 0;
		// Place items left to right, wrapping when the row is full or a line start is forced
		for (int itemIndex = 0; itemIndex < size; itemIndex++)
		{

Box box = ((Item) this.items.elementAt(itemIndex)).bounds;
			// The itemsInLine check keeps an item wider than the panel on its own line instead of
			// looping; e.g. width 100 with items of width 40, 50 and 30 gives lines [0,40] width
			// 90 and [0] width 30.
			if (itemsInLine > 0 && lineWidth + box.width > bounds.width 

 || isLineStart(itemIndex))
			{
				// nextLineY holds the running y of the next line, so it ends as the total
				// height.
				nextLineY += (this.lineHeight == -1) ? maxRecordedHeight : this.lineHeight;
				widestLine = (widestLine > lineWidth) ? widestLine : lineWidth;

lineWidths.addElement(new Integer(lineWidth));
lineItemCounts.addElement(new Integer(itemsInLine));
				lineWidth = 0;
				itemsInLine = 0;
maxRecordedHeight = 0;
			}
			maxRecordedHeight = (maxRecordedHeight > box.height) ? maxRecordedHeight : box.height;
			box.x = (short)lineWidth;
			box.y = (short)nextLineY;
			lineWidth += box.width;
			itemsInLine++;
		}

// Closes the last open line, so lineWidths always has at least one entry for the lookups below.
nextLineY += (this.lineHeight == -1) ? maxRecordedHeight : this.lineHeight;
widestLine = (widestLine > lineWidth) ? widestLine : lineWidth;
		lineWidths.addElement(new Integer(lineWidth));
		lineItemCounts.addElement(new Integer(itemsInLine));

if ((this.flags & 128) != 0)
{
this.bounds.width = (short)widestLine;
		}
		int totalHeight = nextLineY;
// Alignment, including centring items within a line's height, runs only when some flag is set.
if (this.flags != 0)
		{
			int lineIndex = 0;
int lineCount = lineWidths.size();
			int lineItemCount = (int)lineItemCounts.elementAt(0);
			int currentLineWidth = (int)lineWidths.elementAt(0);
			int indexInLine = 0;
short lineY = 0;
			short lineMaxHeight = 0;
for (int itemIndex = 0; itemIndex < size; itemIndex++)
			{

				Box box = ((Item) this.items.elementAt(itemIndex)).bounds;
// A new y value or a forced start means the next recorded line; a forced start at item 0 recorded
// an empty line first, so the index still matches.
if (lineY != box.y || isLineStart(itemIndex))
				{
					lineY = box.y;
					indexInLine = 0;
					currentLineWidth = (int)lineWidths.elementAt(++lineIndex);
					lineItemCount = (int)lineItemCounts.elementAt(lineIndex);
					lineMaxHeight = 0;
				}
				lineMaxHeight = (lineMaxHeight > box.height) ? lineMaxHeight : box.height;
int offset;
if ((this.flags & 1) != 0)
					box.x = (short)(box.x + (this.bounds.width - currentLineWidth) / 2);
				else if ((this.flags & 4) != 0) {
if ((this.flags & 16) != 0)
{
// Flag 16 spreads the slack so the first item stays put and the last ends flush right: slack 30
// over 3 items shifts them 0, 15 and 30.
box.x = (short)((lineItemCount > 1) 

 ? (box.x + ((this.bounds.width - currentLineWidth) 
 * indexInLine) / (lineItemCount - 1)) : (box.x + (this.bounds.width - currentLineWidth) / 2));
					}
					else
					{
// Without flag 16 the shift is slack*(i+1)/(count+2): slack 30 over 3 items gives 6, 12 and 18.
box.x = (short)(box.x + (this.bounds.width - currentLineWidth) * (indexInLine + 1) / (lineItemCount + 2));
					}
				}
if ((this.flags & 2) != 0) {
					if ((offset = (this.bounds.height - totalHeight) / 2) > 0)
					{
						box.y += (short) offset;
					}
				}
				else if ((this.flags & 8) != 0)
				{
if ((this.flags & 32) != 0)
{
if (lineCount > 1)
{
// Flag 32 spreads lines vertically so the first stays at the top and the last takes the full
// remaining height.
box.y = (short)(box.y + ((this.bounds.height - totalHeight) 
 * lineIndex) / (lineCount - 1));
}
}
else
{
box.y = (short)(box.y 
 + (this.bounds.height - totalHeight) 
 / 2);
					}
				}
// Centres a shorter item within the fixed line height, or below within the tallest item of its
// line.
if (this.lineHeight != -1 && this.lineHeight > box.height)
				{
					box.y += (short)(this.lineHeight - box.height >> 1);
				}
				if (this.lineHeight == -1 && lineMaxHeight > box.height)
				{
					box.y += (short)(lineMaxHeight - box.height >> 1);
				}
				indexInLine++;
			}
		}
		this.contentBounds.x = 0;
		// Mirrors the flag 2 vertical centring, clamped so content never starts above the panel.
		this.contentBounds.y = (short)((this.flags & 2) != 0 ? (this.bounds.height - totalHeight) / 2 : 0);
		this.contentBounds.y = 0 > this.contentBounds.y ? 0 : this.contentBounds.y;
		this.contentBounds.width = this.bounds.width;
		this.contentBounds.height = (short)totalHeight;
		this.laidOut = true;
	}
	public final void appendText(BitmapFont font, String text)
	{
		this.laidOut = false;
		int index = 0;
		short textWidth = 0;
if ((this.flags & 64) != 0)
		{
			// With flag 64 each word label receives the width of the whole text instead of zero.
			textWidth = font.width(text);
		}
		// Split into words, keeping the trailing space or newline with each word
		while (index < text.length())
		{
if (this.pendingLineBreak)
{
addLineStart(this.items.size());
				this.pendingLineBreak = false;
			}
			int startIndex = index;
			int spaceEnd = text.indexOf(' ', startIndex) + 1;
			int newlineEnd = text.indexOf('\n', startIndex) + 1;
			// Cuts at whichever of space or newline comes first, keeping it in the word; "ab
			// cd\nef" yields "ab ", "cd\n" and "ef", with "ef" forced onto a new line.
			if (spaceEnd > 0 && (spaceEnd < newlineEnd || newlineEnd == 0))
			{
				index = spaceEnd;
}
			else if (newlineEnd > 0)
			{
index = newlineEnd;
				pendingLineBreak = true;
			}
			else
			{
				index = text.length();
}
			String word = text.substring(startIndex, index);
			addItem(new TextLabel(font, word, textWidth));
		}
	}
	public final void paint(Graphics g)
	{
		if (!this.laidOut)
		{
			return;
		}

CameraBase.pushClip(this.bounds);
		for (int i = 0; i < this.items.size(); i++)
		{
			Item item;
			// Draws only items whose scrolled rectangle overlaps the panel.
			if ((item = (Item)this.items.elementAt(i)).bounds.x + item.bounds.width + scrollX > 0 && item.bounds.x + scrollX < bounds.width && item.bounds.y + item.bounds.height + scrollY > 0 && item.bounds.y + scrollY < bounds.height)
			{
				// Stops if an earlier item's paint cleared laidOut.
				if (!this.laidOut)
				{
					break;
				}
				this.savedBounds = item.bounds;
				this.clipBounds.x = (short)(this.bounds.x + item.bounds.x + scrollX);
				this.clipBounds.y = (short)(this.bounds.y + item.bounds.y + scrollY);
				// Width and height run to the nearer of the item's edge and the panel's edge,
				// trimming items that overhang the right or bottom.
				this.clipBounds.width = (short)((this.clipBounds.x + item.bounds.width < this.bounds.x + this.bounds.width) ? (this.clipBounds.x + item.bounds.width - this.clipBounds.x) : (this.bounds.x + this.bounds.width - this.clipBounds.x));
				this.clipBounds.height = (short)((this.clipBounds.y + item.bounds.height < this.bounds.y + this.bounds.height) ? (this.clipBounds.y + item.bounds.height - this.clipBounds.y) : (this.bounds.y + this.bounds.height - this.clipBounds.y));
				// The item paints with the screen-space, clipped rectangle, and its own bounds are
				// put back straight after.
				item.bounds = this.clipBounds;
				item.paint(g);
				item.bounds = this.savedBounds;
			}
		}
CameraBase.popClip();
	}
	public final boolean onPointer(int keys, int code)
	{
		// True only when bit 0 or bit 3 is set in keys but was clear in the previous key state,
		// i.e. newly pressed; code is not read.
		if (((keys ^ CameraBase.lastKeyState) & keys & 0x9) != 0)
		{
			return true;
		}
		return false;
	}

	public final boolean scrollBy(int deltaScroll)
	{
		int previous = this.scrollPosition;
		int maxScroll = -this.contentBounds.y;
		int minScroll = -((0 > this.contentBounds.height - bounds.height) ? 0 : (this.contentBounds.height - this.bounds.height));
// Clamps between the two limits shifted into 16.16 form; with content 300 and panel 200 high,
// scrollPosition stays between -100<<16 and 0.
this.scrollPosition = ((this.scrollPosition + deltaScroll < ((minScroll < 0) ? (-(-minScroll << 16)) : (minScroll << 16))) ? (((minScroll < 0) ? (-(-minScroll << 16)) : (minScroll << 16))) : ((this.scrollPosition + deltaScroll > ((maxScroll < 0) ? (-(-maxScroll << 16)) : (maxScroll << 16))) ? (((maxScroll < 0) ? (-(-maxScroll << 16)) : (maxScroll << 16))) : (this.scrollPosition + deltaScroll)));
		// Converts to whole pixels rounding toward zero, so -1.5 becomes -1.
		this.scrollY = (this.scrollPosition < 0) ? (-(-this.scrollPosition >> 16)) : (this.scrollPosition >> 16);
// Returns false only when a nonzero delta was fully absorbed by a limit.
if (previous == this.scrollPosition && deltaScroll != 0)
		{
			return false;
		}
		return true;
	}
}
