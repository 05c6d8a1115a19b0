package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen manager of the menus: one screen (a Scene) is current at a time, screens opened with
 * showScreen are stacked so goBack returns to the one before, and a change of screen runs in two
 * parts, the leaving screen's items sliding out and the new screen's sliding in (layoutMenu sets
 * up both and setScrollExtent says how long each lasts). It also holds the fonts and sprites of
 * the menus, draws the soft-key labels and runs the YES/NO dialogs.
 *
 * A screen being shown gets onTransition(screen) and then screen.exit(), which lays it out; a
 * screen being left gets screen.enter(), which lets go of what it holds. While a screen is
 * current it gets tick() every frame and onPointer(keyState, keyCode) on every key press.
 */
public abstract class BaseScreen extends CameraBase implements Frame
{
	public static BitmapFont smallFont;
	public static BitmapFont headerFont;
	public static BitmapFont messageFont;
	public static AnimationData buttonSprite;
	public static AnimationData iconSprite;

	// The menus are up over a game that is still running (in-game menus, post-game credits)
	public static boolean inGame = false;
	public static boolean creditsPending = false;

	public static Scene currentScreen;
	public static Scene pendingMenu;
	// 0 the current screen is sliding out, 2 the new one is sliding in, 1 it is up and ready
	public static int transitionState = 1;

	// The dialog page, the command of its right key (-1: OK only) and that of its left key
	public static InfoPage confirmScreen = new InfoPage();
	public static int noCommand = -1;
	private static int yesCommand = -1;

	private static Vector tweens = new Vector();
	private static Vector history = new Vector();
	// The screen being moved to, which is the current one once the transition is over
	private static Scene targetScreen;
	private static long transitionEnd;
	private static int transitionFrames;
	private static int keyCode;
	private static int[] softKeyClip = new int[4];

	// Soft-key bits: 1 the right key goes back, 2 the left key selects, 4 any key goes back
	public int softKeys = 0;
	public int buttonHeight;
	public Image background;
	public int clearColour = -1;
	public boolean resourcesLoaded = false;

	public void loadBackground(String name)
	{
		try
		{
			background = Image.createImage(name);
		}
		catch (Exception e)
		{
			background = null;
		}
	}

	/**
	 * Opens screen over the current one; goBack returns to the current one. A screen that is
	 * already further back is returned to, so that a sequence ending on its menu leaves no loop.
	 */
	public void showScreen(Scene screen)
	{
		int back = history.indexOf(screen);
		if (back >= 0)
		{
			history.setSize(back);
			startTransition(screen, 3);
			return;
		}
		if (targetScreen != null && targetScreen != screen && targetScreen != confirmScreen)
			history.addElement(targetScreen);
		startTransition(screen, 2);
	}

	/** Opens screen as the only one: there is nothing to go back to. */
	public void replaceScreen(Scene screen)
	{
		history.removeAllElements();
		startTransition(screen, 3);
	}

	/** Returns to the screen that was current before the last showScreen. */
	public void goBack()
	{
		if (history.size() == 0)
			return;
		Scene previous = (Scene) history.lastElement();
		history.removeElementAt(history.size() - 1);
		startTransition(previous, 3);
	}

	public boolean handleBack()
	{
		if (history.size() == 0)
			return false;
		goBack();
		return true;
	}

	/** Opens pendingMenu, if one was set. */
	public void activatePending()
	{
		if (pendingMenu != null)
		{
			Scene menu = pendingMenu;
			pendingMenu = null;
			showScreen(menu);
		}
	}

	/**
	 * Shows text with YES (left soft key or fire) giving command yes and NO (right soft key) giving
	 * command no, or with OK alone when no is -1. The dialog closes before its command runs.
	 */
	public void showDialog(String text, int yes, int no, boolean flag)
	{
		yesCommand = yes;
		noCommand = no;
		confirmScreen.bounds.y = 0;
		confirmScreen.bounds.height = (short) (screenHeight - buttonHeight);
		confirmScreen.page.clear();
		confirmScreen.page.flags = 3;
		confirmScreen.page.appendText(messageFont, text);
		showScreen(confirmScreen);
	}

	private void answer(int command)
	{
		goBack();
		handleCommand(command);
	}

	public void attachScene(Scene scene, Viewport item)
	{
	}

	public void attachOverlay(Scene scene)
	{
		showScreen(scene);
	}

	// The leaving screen's slide-out is set up by layoutMenu(outType): 2 after a choice, 3 going
	// back.
	private void startTransition(Scene screen, int outType)
	{
		targetScreen = screen;
		if (currentScreen == null)
		{
			switchScreen();
			return;
		}
		if (transitionState != 0)
		{
			transitionState = 0;
			layoutMenu(outType);
		}
	}

	private void switchScreen()
	{
		tweens.removeAllElements();
		Scene previous = currentScreen;
		if (previous != null && previous != targetScreen)
			previous.enter();
		currentScreen = targetScreen;
		if (currentScreen != null)
		{
			currentScreen.owner = this;
			// Screens that were given no width are as wide as the screen.
			if (currentScreen.bounds.width == 0)
				currentScreen.bounds.width = (short) screenWidth;
			if (creditsPending)
			{
				// The credits after the last tournament lead back to the first screen.
				creditsPending = false;
				inGame = true;
				if (history.size() > 1)
					history.setSize(1);
			}
			onTransition(currentScreen);
			currentScreen.exit();
		}
		transitionState = 2;
		layoutMenu(0);
	}

	/** How long the part of a transition that layoutMenu has just set up lasts. */
	public static void setScrollExtent(int frames, int millis)
	{
		transitionFrames = frames;
		transitionEnd = System.currentTimeMillis() + millis;
	}

	/**
	 * Slides item in or out over duration ms after delay ms. Mode 16 brings it in from off the
	 * screen, 32 takes it off the screen; the low bits pick the side: 0 left, 1 right, 2 top, 3
	 * bottom.
	 */
	public static void animateItem(Item item, int mode, int delay, int duration)
	{
		for (int i = tweens.size() - 1; i >= 0; i--)
		{
			if (((MoveTween) tweens.elementAt(i)).target == item)
				tweens.removeElementAt(i);
		}
		int dx = 0;
		int dy = 0;
		switch (mode & 3)
		{
			case 0: dx = -screenWidth; break;
			case 1: dx = screenWidth; break;
			case 2: dy = -(item.bounds.y + item.bounds.height); break;
			case 3: dy = screenHeight - item.bounds.y; break;
		}
		if ((mode & 16) != 0)
		{
			item.bounds.x += dx;
			item.bounds.y += dy;
			tweens.addElement(new MoveTween(delay, duration, item, 0, -dx, -dy));
		}
		else
		{
			tweens.addElement(new MoveTween(delay, duration, item, 0, dx, dy));
		}
	}

	public static void removeTween(MoveTween tween)
	{
		tweens.removeElement(tween);
	}

	/**
	 * Draws a soft-key label: button frame buttonFrame in the bottom corner of side (0 left, 1
	 * right) at y, with text beside it. alpha between 0 and 1.0 (16.16, exclusive) slides the
	 * label up into place; 0 and 1.0 draw it in place.
	 */
	public static void drawSoftKey(Graphics g, int side, String text, int y, int alpha, int buttonFrame)
	{
		int w = buttonSprite.widthOf(buttonFrame);
		int h = buttonSprite.height(buttonFrame);
		if (alpha > 0 && alpha < 65536)
			y += (int) ((long) (65536 - alpha) * h >> 16);
		int x = side == 0 ? 0 : screenWidth - w;
		softKeyClip[0] = 0;
		softKeyClip[1] = 0;
		softKeyClip[2] = screenWidth;
		softKeyClip[3] = screenHeight;
		buttonSprite.paint(g, buttonFrame, x, y, softKeyClip);
		g.setClip(0, 0, screenWidth, screenHeight);
		int textWidth = smallFont.width(text);
		int textX = side == 0 ? x + w + 2 : x - 2 - textWidth;
		smallFont.drawText(g, text, textX, y + (h - smallFont.height()) / 2, textAnchor);
	}

	public void keyPressed(int key)
	{
		super.keyPressed(key);
		keyCode = key;
		handleKey(keyState);
	}

	/**
	 * A key press with keys held. The dialog takes its answers, the right soft key goes back where
	 * softKeys bit 1 allows it, and everything else goes to the current screen.
	 */
	public void handleKey(int keys)
	{
		Scene screen = currentScreen;
		if (screen == null || transitionState == 0)
			return;
		int pressed = (keys ^ lastKeyState) & keys;
		if (screen == confirmScreen)
		{
			if (transitionState == 1)
			{
				if ((pressed & 528) != 0)
				{
					answer(yesCommand);
					return;
				}
				if ((pressed & 1024) != 0 && noCommand != -1)
				{
					answer(noCommand);
					return;
				}
			}
		}
		else if ((pressed & 1024) != 0 && (softKeys & 1) != 0)
		{
			handleBack();
			return;
		}
		screen.onPointer(keys, keyCode);
	}

	public void handleCommand(int command)
	{
	}

	/**
	 * Sets up a part of a transition for the current screen: 0 coming in, 1 in place, 2 leaving
	 * after a choice, 3 leaving to go back.
	 */
	public void layoutMenu(int type)
	{
		setScrollExtent(1, 0);
	}

	public void onTransition(Scene screen)
	{
	}

	public void updateFrame()
	{
		for (int i = tweens.size() - 1; i >= 0; i--)
		{
			if (i < tweens.size())
				((MoveTween) tweens.elementAt(i)).update();
		}
		updateGame();
		tick();
	}

	/** Moves a transition on when its part is over, and ticks the current screen. */
	public void updateGame()
	{
		if (transitionState != 1)
		{
			transitionFrames--;
			if (transitionFrames <= 0 && System.currentTimeMillis() >= transitionEnd)
			{
				if (transitionState == 0)
				{
					switchScreen();
				}
				else
				{
					transitionState = 1;
					layoutMenu(1);
				}
			}
		}
		if (currentScreen != null)
			currentScreen.tick();
	}

	public void tick()
	{
	}

	/** Paints the current screen, or the background while there is none (the title). */
	public void paint(Graphics g)
	{
		if (currentScreen != null)
		{
			currentScreen.paint(g);
		}
		else if (background != null)
		{
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.setColor(clearColour);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}
}
