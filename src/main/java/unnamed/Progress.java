/*
 * Holds the static state of the current run (level, score, timer, stage, lives, active) and
 * coordinates it with VenueScreen, KnockoutScreen, PoolGame and MainScreen. reset and resume
 * switch between new and continued play, advance chooses the next screen from the level, and
 * save/load stream the fields in a fixed order with venue and knockout sections present only when
 * their flags were set.
 */
package unnamed;

import com.slg.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Progress
{
	public static int level;
	public static boolean active;
	private static int score;
	private static int timer;
	public static int stage;
	public static int lives;

	public static int getScore() { return score; }
	/**
	 * Every score change asks the venue screen to repaint.
	 */
	public static void addScore(int amt) { score += amt; VenueScreen.requestRedraw(); }

	public static int getTimer() { return timer; }

	public static void reset()
	{
		KnockoutScreen.gameActive = false;

		active = false;
		// A reset run starts at 100 points, unlike the static initial value of 0.
		score = 100;
		timer = 0;

	 	stage = 1;
	 	level = 0;
	 	lives = 0;
	 	VenueScreen.resetLevelState();
	 	PoolGame.clearPlayerStats(2);
	}

	public static void resetTimer() { timer = 0; }

	public static void resume()
	{
		active = true;
		KnockoutScreen.gameActive = false;
		VenueScreen.dayInProgress = false;
	}

	public static int getLevel() { return level; }

		static
	{
		level = 0;
		active = true;
		score = 0;
		timer = 0;

		stage = 1;
	 	lives = 0;
	}

	public static void advance()
	{
		// Does nothing when the level already exceeds MainScreen.bestScores[1].
		if (getLevel() > MainScreen.bestScores[1])
			return;

		Scene nextScene;

		// Levels below 7 set up the next level and show its intro; from 7 on the result screen
		// follows.
		if (getLevel() < 7)
		{
			KnockoutScreen.resetSequence();
			VenueScreen.resetLevelState();
			GameApp.game.prepareLevel(getLevel());
			nextScene = MainScreen.levelIntroPage;
		}
		else
		{
			KnockoutScreen.resetSequence();
			nextScene = MainScreen.resultScreen;
		}

		MainScreen.instance.showScreen(nextScene);
	}

	public static void load(DataInputStream input)
	{
		// Resetting first means fields not reached before a read failure keep their reset values.
		reset();

		try
		{
			level = input.readInt();
			score = input.readInt();
			timer = input.readInt();

			lives = input.readInt();
			stage = input.readInt();

			VenueScreen.dayInProgress = input.readBoolean();
			if (VenueScreen.dayInProgress)
				GameApp.game.load(input);

			KnockoutScreen.gameActive = input.readBoolean();
			// Six ints for row 2 of PoolGame.playerStats, matching the six written by save.
			for (int i = 0; i < 6; i++)
				PoolGame.playerStats[2][i] = input.readInt();

			if (KnockoutScreen.gameActive)
				KnockoutScreen.readState(input);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void save(DataOutputStream output)
	{
		try
		{
			output.writeInt(level);
			output.writeInt(score);
			output.writeInt(timer);

			output.writeInt(lives);
			output.writeInt(stage);

			output.writeBoolean(VenueScreen.dayInProgress);
			// The game section is written only when dayInProgress is true, and load reads it under
			// the same flag.
			if (VenueScreen.dayInProgress)
				GameApp.game.save(output);

			output.writeBoolean(KnockoutScreen.gameActive);
			for (int i = 0; i < 6; i++)
				output.writeInt(PoolGame.playerStats[2][i]);

			if (KnockoutScreen.gameActive)
				KnockoutScreen.writeState(output);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
