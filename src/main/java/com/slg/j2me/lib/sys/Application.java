package com.slg.j2me.lib.sys;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CameraBase;
import unnamed.MidiSound;

/**
 * The MIDlet side: it owns the frame loop that ticks and paints the current canvas, the frame
 * timing the game reads, memory housekeeping, sound start and exit.
 */
public abstract class Application extends MIDlet implements Runnable
{
	public static MIDlet midlet;
	public static Application instance;
	public static boolean running = false;
	public static boolean paused = false;
	// Milliseconds the last frame took, and the same time in seconds as 16.16 fixed point
	public static int frameMillis = 0;
	public static int frameTime = 0;
	public static CameraBase canvas;

	private static final int FRAME_MILLIS = 40;
	private static Thread thread;

	public Application()
	{
		midlet = this;
		instance = this;
	}

	/**
	 * Called once from startApp, before the first frame: creates the screens and shows the first.
	 */
	protected abstract void init();

	protected void startApp()
	{
		paused = false;
		if (thread == null)
		{
			running = true;
			init();
			thread = new Thread(this);
			thread.start();
		}
	}

	protected void pauseApp()
	{
		paused = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
	}

	/**
	 * Makes the canvas the one the loop ticks and paints, and puts it on the display.
	 */
	public static void setCanvas(CameraBase next)
	{
		canvas = next;
		Display.getDisplay(midlet).setCurrent(next);
	}

	public void run()
	{
		long last = System.currentTimeMillis();
		while (running)
		{
			long now = System.currentTimeMillis();
			// A long stall (a paused emulator, a slow load) counts as a fifth of a second at most.
			frameMillis = (int) (now - last) > 200 ? 200 : (int) (now - last);
			frameTime = (frameMillis << 16) / 1000;
			last = now;
			CameraBase current = canvas;
			if (!paused && current != null)
			{
				try
				{
					current.updateFrame();
					current.repaint();
					current.serviceRepaints();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			long spent = System.currentTimeMillis() - now;
			try
			{
				Thread.sleep(spent < FRAME_MILLIS - 1 ? FRAME_MILLIS - spent : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void collectGarbage()
	{
		System.gc();
	}

	/**
	 * Drops the images that were only held for the screen being left.
	 */
	public static void clearImages()
	{
		collectGarbage();
	}

	public static void purgeCache()
	{
		collectGarbage();
	}

	public static void logMemory()
	{
		Runtime rt = Runtime.getRuntime();
		System.out.println("[pool] memory free " + rt.freeMemory() + " of " + rt.totalMemory());
	}

	public static void initSound()
	{
		MidiSound.init();
	}

	/**
	 * Writes value in at least width digits, padded on the left with pad.
	 */
	public static String padNumber(int value, int width, char pad)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(value));
		while (sb.length() < width)
		{
			sb.insert(0, pad);
		}
		return sb.toString();
	}

	public static void exit()
	{
		running = false;
		instance.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
