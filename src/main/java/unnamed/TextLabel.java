package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One word or line of text in a bitmap font. It is as wide as its text, or as the width given
 * when that is not 0, and as high as the font.
 */
public final class TextLabel extends Item
{
	public BitmapFont font;
	public String text;
	public int fixedWidth;

	public TextLabel(BitmapFont font, String text)
	{
		this(font, text, 0);
	}

	public TextLabel(BitmapFont font, String text, int width)
	{
		this.font = font;
		this.text = text;
		this.fixedWidth = width;
		prepare();
	}

	public final void setText(String text)
	{
		this.text = text;
		prepare();
	}

	public final void prepare()
	{
		bounds.width = (short) (fixedWidth != 0 ? fixedWidth : font.width(text));
		bounds.height = (short) font.height();
	}

	public final void paint(Graphics g)
	{
		// The text is cut to its bounds and to the current viewport.
		int x1 = bounds.x > CameraBase.viewport.x ? bounds.x : CameraBase.viewport.x;
		int y1 = bounds.y > CameraBase.viewport.y ? bounds.y : CameraBase.viewport.y;
		int x2 = bounds.x + bounds.width < CameraBase.viewport.x + CameraBase.viewport.width ? bounds.x + bounds.width : CameraBase.viewport.x + CameraBase.viewport.width;
		int y2 = bounds.y + bounds.height < CameraBase.viewport.y + CameraBase.viewport.height ? bounds.y + bounds.height : CameraBase.viewport.y + CameraBase.viewport.height;
		if (x2 <= x1 || y2 <= y1)
			return;
		g.setClip(x1, y1, x2 - x1, y2 - y1);
		AnimationData.clipDirty = true;
		font.drawText(g, text, bounds.x, bounds.y, CameraBase.textAnchor);
	}
}
