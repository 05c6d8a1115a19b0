package com.slg.j2me.game;

import com.slg.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.GameEngine;
import unnamed.HighScores;
import unnamed.KnockoutScreen;
import unnamed.MainScreen;
import unnamed.PoolGame;
import unnamed.Progress;
import unnamed.Scene;
import unnamed.VenueScreen;

/**
 * The game's own controller: which canvas is up (phase 0 title, 1 menus, 2 the pool game, 3 the
 * venue), the screens the menus open, and everything kept in RMS: settings with the hiscores, a
 * saved game per menuMode and the replay slots.
 */
public final class GameApp extends Application
{
	public static int phase = 0;
	public static HighScores hiscores = new HighScores();
	public static PoolGame gameSession;
	public static VenueScreen game;

	private static final String SETTINGS_STORE = "settings";
	private static final String SAVE_STORE = "save";
	private static final String REPLAY_STORE = "replays";

	protected void init()
	{
		new MainScreen();
		MainScreen.instance.loadResources();
		loadSettings();
		gameSession = new PoolGame();
		game = new VenueScreen();
		setCanvas(MainScreen.instance);
		MainScreen.instance.showTitle();
	}

	protected void destroyApp(boolean unconditional)
	{
		saveSettings();
		super.destroyApp(unconditional);
	}

	/**
	 * 0 and 1 show the menu canvas, usable again, 2 the pool game and 3 the venue.
	 */
	public static void setState(int state)
	{
		phase = state;
		saveSettings();
		if (state >= 2)
		{
			MainScreen.instance.unloadMenu();
		}
		if (state == 2)
		{
			setCanvas(gameSession);
		}
		else if (state == 3)
		{
			setCanvas(game);
		}
		else
		{
			setCanvas(MainScreen.instance);
			MainScreen.instance.reloadMenu();
		}
	}

	/**
	 * Opens a screen of the menus, bringing the menu canvas up first.
	 */
	public static void showScreen(Scene screen)
	{
		if (phase != 1)
		{
			setState(1);
		}
		MainScreen.instance.showScreen(screen);
	}

	/**
	 * Leaves the game (or a finished sequence) for the main menu, with nothing to go back to.
	 */
	public static void goBack()
	{
		setState(1);
		MainScreen.instance.showMainMenu();
	}

	/**
	 * Brings the menus up again for the mode whose match ended; the match is over, so its save goes.
	 */
	public static void selectMenu(int menuMode)
	{
		clearSave(menuMode);
		setState(1);
	}

	public static void refresh()
	{
		if (canvas != null)
		{
			canvas.repaint();
		}
	}

	public static void setTitle(String title)
	{
		if (canvas != null)
		{
			canvas.setTitle(title);
		}
	}

	/**
	 * Keeps the game being left, so that the same mode offers CONTINUE.
	 */
	public static void endSession()
	{
		saveProgress(MainScreen.menuMode);
	}

	/**
	 * Writes the saved game of menuMode, and the settings with it, so that a level it unlocked is kept.
	 */
	public static void saveProgress(int menuMode)
	{
		saveSettings();
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if (menuMode == 0 || menuMode == 1)
			{
				Progress.save(out);
			}
			else if (menuMode == 4)
			{
				KnockoutScreen.writeState(out);
			}
			else
			{
				gameSession.writeState(out);
			}
			out.flush();
			writeRecord(SAVE_STORE + menuMode, 1, bytes.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean hasSavedGame(int menuMode)
	{
		return readRecord(SAVE_STORE + menuMode, 1) != null;
	}

	public static void loadSavedGame(int menuMode)
	{
		byte[] data = readRecord(SAVE_STORE + menuMode, 1);
		if (data == null)
		{
			return;
		}
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (menuMode == 0 || menuMode == 1)
			{
				Progress.load(in);
			}
			else if (menuMode == 4)
			{
				KnockoutScreen.readState(in);
			}
			else
			{
				gameSession.readState(in);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void clearSave(int menuMode)
	{
		try
		{
			RecordStore.deleteRecordStore(SAVE_STORE + menuMode);
		}
		catch (Exception e)
		{
			// No save for that mode: nothing to clear.
		}
	}

	/**
	 * Stores PoolGame.levelData under label in a replay slot. Returns 1 when it could not be
	 * written, 0 when it was.
	 */
	public static int saveReplay(String label, int slot)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(label);
			out.write(PoolGame.serializeSnapshots());
			out.flush();
			writeRecord(REPLAY_STORE, slot + 1, bytes.toByteArray());
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Fills PoolGame.levelData from a replay slot; false when the slot holds nothing.
	 */
	public static boolean loadReplay(int slot)
	{
		byte[] data = readRecord(REPLAY_STORE, slot + 1);
		if (data == null || data.length == 0)
		{
			return false;
		}
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			in.readUTF();
			PoolGame.loadSnapshots(in);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Fills PoolGame.levelData from a level file shipped with the game.
	 */
	public static boolean loadReplay(String path)
	{
		try
		{
			DataInputStream in = new DataInputStream(instance.getClass().getResourceAsStream(path));
			PoolGame.loadSnapshots(in);
			in.close();
			// a level from its file: its demo has not played yet
			GameEngine.replayStep = 0;
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The labels of the five saved-replay slots, "EMPTY" for a free one.
	 */
	public static String[] replayNames()
	{
		String[] names = new String[5];
		for (int i = 0; i < 5; i++)
		{
			names[i] = "EMPTY";
			byte[] data = readRecord(REPLAY_STORE, i + 1);
			if (data != null && data.length > 0)
			{
				try
				{
					names[i] = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return names;
	}

	public static void saveSettings()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			MainScreen.saveSettings(out);
			hiscores.save(out);
			out.flush();
			writeRecord(SETTINGS_STORE, 1, bytes.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadSettings()
	{
		byte[] data = readRecord(SETTINGS_STORE, 1);
		if (data == null)
		{
			return;
		}
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			MainScreen.loadSettings(in);
			hiscores.load(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes data as record id of the store, adding empty records before it where needed.
	 */
	private static void writeRecord(String store, int id, byte[] data) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try
		{
			while (rs.getNextRecordID() <= id)
			{
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(id, data, 0, data.length);
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	private static byte[] readRecord(String store, int id)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(store, false);
			return rs.getRecord(id);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
		}
	}
}
