package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas under every screen of the game. Its static fields hold what all screens
 * share: the screen size and its scale against the 240x320 layout the game is drawn for, the key
 * state, and the clip stack that containers push while they paint.
 *
 * Key bits: 1 up, 2 left, 4 right, 8 down, 16 fire, 512 left soft key, 1024 right soft key.
 */
public abstract class CameraBase extends GameCanvas
{
	public static int screenWidth;
	public static int screenHeight;
	public static int halfScreenWidth;
	public static int halfScreenHeight;
	// Screen size over the 240x320 layout, in 16.16
	public static int scaleFactorX = 65536;
	public static int scaleFactorY = 65536;
	// Scale of the page scroll speeds, in 16.16: 1.0 on a 320-high screen
	public static int scrollSpeed = 65536;

	// Keys held now, keys held before the last key event, and presses latched until cleared
	public static int keyState;
	public static int lastKeyState;
	public static int keyFlags;

	// The area painting is clipped to; pushClip narrows it and popClip restores it
	public static Box viewport = new Box(0, 0, 0, 0);
	private static Box[] clipStack = new Box[16];
	private static int clipDepth = 0;

	public static int textAnchor = Graphics.TOP | Graphics.LEFT;
	// True while this canvas is on the display
	public boolean displayActive = false;

	protected CameraBase()
	{
		super(false);
		setFullScreenMode(true);
		setScreenSize(getWidth(), getHeight());
	}

	protected void showNotify()
	{
		displayActive = true;
		onShow();
	}

	protected void hideNotify()
	{
		onHide();
		displayActive = false;
	}

	/** Called when this canvas comes on the display, to load what it draws. */
	public void onShow()
	{
	}

	/** Called when this canvas leaves the display, to release what it loaded. */
	public void onHide()
	{
	}

	protected void sizeChanged(int w, int h)
	{
		setScreenSize(w, h);
	}

	private static void setScreenSize(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
		halfScreenWidth = w / 2;
		halfScreenHeight = h / 2;
		scaleFactorX = (w << 16) / 240;
		scaleFactorY = (h << 16) / 320;
		scrollSpeed = scaleFactorY;
		viewport.x = 0;
		viewport.y = 0;
		viewport.width = (short) w;
		viewport.height = (short) h;
	}

	/** A horizontal length of the 240-wide layout, scaled to this screen. */
	public static int scaleX(int v)
	{
		return (int) ((long) v * scaleFactorX >> 16);
	}

	/** A vertical length of the 320-high layout, scaled to this screen. */
	public static int scaleY(int v)
	{
		return (int) ((long) v * scaleFactorY >> 16);
	}

	/** A length scaled by the smaller of the two factors, so shapes keep their proportions. */
	public static int scale(int v)
	{
		return (int) ((long) v * (scaleFactorX < scaleFactorY ? scaleFactorX : scaleFactorY) >> 16);
	}

	/** Narrows the viewport to its overlap with box, keeping the old one for popClip. */
	public static void pushClip(Box box)
	{
		if (clipStack[clipDepth] == null)
			clipStack[clipDepth] = new Box(0, 0, 0, 0);
		Box saved = clipStack[clipDepth++];
		saved.x = viewport.x;
		saved.y = viewport.y;
		saved.width = viewport.width;
		saved.height = viewport.height;
		int x1 = box.x > viewport.x ? box.x : viewport.x;
		int y1 = box.y > viewport.y ? box.y : viewport.y;
		int x2 = box.x + box.width < viewport.x + viewport.width ? box.x + box.width : viewport.x + viewport.width;
		int y2 = box.y + box.height < viewport.y + viewport.height ? box.y + box.height : viewport.y + viewport.height;
		viewport.x = (short) x1;
		viewport.y = (short) y1;
		viewport.width = (short) (x2 > x1 ? x2 - x1 : 0);
		viewport.height = (short) (y2 > y1 ? y2 - y1 : 0);
	}

	public static void popClip()
	{
		Box saved = clipStack[--clipDepth];
		viewport.x = saved.x;
		viewport.y = saved.y;
		viewport.width = saved.width;
		viewport.height = saved.height;
	}

	/** The key bit of a MIDP key code, 0 for keys the game does not use. */
	public static int keyBit(int keyCode)
	{
		switch (keyCode)
		{
			case -1: case '2': return 1;
			case -2: case '8': return 8;
			case -3: case '4': return 2;
			case -4: case '6': return 4;
			case -5: case '5': return 16;
			case -6: return 512;
			case -7: return 1024;
		}
		return 0;
	}

	public void keyPressed(int keyCode)
	{
		int bit = keyBit(keyCode);
		lastKeyState = keyState;
		keyState |= bit;
		keyFlags |= bit;
	}

	public void keyReleased(int keyCode)
	{
		lastKeyState = keyState;
		keyState &= ~keyBit(keyCode);
	}

	/** Called once per frame by the application loop, before the canvas is repainted. */
	public void updateFrame()
	{
	}
}
