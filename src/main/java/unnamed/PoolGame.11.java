package unnamed;

import com.slg.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PoolGame extends CameraBase implements Frame {
	
	// Game engine instance
	public static GameEngine engine;
	
	// Game state
	public static boolean isFinished = false;
	public static boolean autoReplay = false;
	public static int replayIndex = 0;
	public static int levelIndex = -1;
	public static int[] scores = new int[2];
	public static int activePlayer = 1;
	public static int fixedHalf = 32768;
	
	// Graphics
	public static AnimationLoader animationLoader;
	private static AnimationData animationData;
	public static BitmapFont font;
	
	// Ball colour names, lower and upper case
	public static final String[] ballNames = new String[] {"white", "yellow", "blue", "red", "purple", "orange", "green", "wine", "black"};
	public static final String[] ballNamesUpper = new String[] {"WHITE", "YELLOW", "BLUE", "RED", "PURPLE", "ORANGE", "GREEN", "WINE", "BLACK"};
	
	// Player statistics, indexed [player][stat]
	public static int[][] playerStats = new int[3][6];
	
	// Commentary display
	public static String commentary = new String();
	
	public static int defaultMode = 1;
	
	// Commentary state
	public static int commentaryCategory = 2;  // commentary category (0-14)
	public static boolean commentaryPending = false;
	public static int frameStep = 1;
	public static int cursor = 0;
	
	// Replay data storage
	public static byte[] replayData;
	public static int foulCount = 0;
	public static byte[] pendingReplay;
	
	// Shot lists saved as the "CurrentReplay" and "BestBreak" records
	public static Vector levelData = new Vector();
	public static Vector bestBreakShots = new Vector();
	
	public static int baseX;
	
	private static int[] cellFlags;
	
	/**
	 * Categories 3 and 4 only have index 6, and categories 6 and 7 only 0 and 1. Every other pair
	 * yields an empty string, which hasCommentary treats as no commentary.
	 */
	private static String getCommentary(int category, int index) {
		// Commentary line for a category (0-14) and a situation index (0-6);
		// empty when there is none
		switch (category) {
			case 0: return index == 0 ? "GOOD RUN THERE JULIAN, KEEP IT UP" : 
			             index == 1 ? "YOU'LL MISS SOON. I CAN FEEL IT" :
			             index == 2 ? "GOD DAMN IT JULIAN, YOU HAD IT!" :
			             index == 3 ? "HA HA! CHOKED RIGHT AT THE END" :
			             index == 4 ? "CONCENTRATE NOW JULIAN, DON'T MESS UP!" :
			             index == 5 ? "I BET YOU'RE THE CHOKING TYPE VINNY!" : "";
			case 1: return index == 0 ? "WOW, I CAN'T MISS" :
			             index == 1 ? "HEY, GIVE ME A CHANCE!" :
			             index == 2 ? "OOH! THOUGHT I BEAT YOU THERE" :
			             index == 3 ? "AH, UNLUCKY VINNY" :
			             index == 4 ? "CAREFULLY DOES IT" :
			             index == 5 ? "BEST OF LUCK!" : "";
			case 2: return index == 0 ? "IT'S LIKE A BAD DREAM ISN'T IT? IT JUST KEEPS GETTING WORSE AND WORSE!" :
			             index == 1 ? "I HOPE THAT'S THE LAST BALL YOU'LL POT TODAY" :
			             index == 2 ? "AGGGGHH! I DON'T BELIEVE IT!" :
			             index == 3 ? "CHOKER!" :
			             index == 4 ? "GAMEOVER!" :
			             index == 5 ? "TOUGH SHOT THIS" : "";
			case 3: return index == 6 ? "PSSST! MISS IT VINNY!" : "";
			case 4: return index == 6 ? "PSSST! NAIL IT NOW VINNY!" : "";
			case 5: return index == 0 ? "YOU ENJOYING THIS SARAH?!" :
			             index == 1 ? "STOP SHOWING OFF FOR YOUR GIRLFRIEND" :
			             index == 2 ? "DAMN! I NEVER MISS!" :
			             index == 3 ? "SEE HOW YOUR FELLA IS A CHOKER!" :
			             index == 4 ? "IT'S ALL OVER!" :
			             index == 5 ? "DID I MENTION HOW UNLUCKY SARAH IS?" : "";
			case 6: return index == 0 ? "ARE YOU TIRED OF WATCHING KID?" :
			             index == 1 ? "YOUR LUCK WILL RUN OUT SOON" : "";
			case 7: return index == 0 ? "WHY ARE YOU STILL HERE KID?" :
			             index == 1 ? "I'LL BET YOU CAN'T DO THAT AGAIN" : "";
			case 8: return index == 0 ? "OH MY! I'VE NEVER DONE THAT BEFORE!" :
			             index == 1 ? "WOW! YOU'RE EVER SO GOOD!" :
			             index == 2 ? "OOH! THAT WAS NEARLY MY FIRST WIN EVER" :
			             index == 3 ? "OH DEAR! THERE MUST BE SOMETHING WRONG WITH THE TABLE" :
			             index == 4 ? "I'VE NEVER POTTED THE 9 BEFORE" :
			             index == 5 ? "GOOD LUCK TIGER!" : "";
			case 9: return index == 0 ? "HA! YOU LOOK SURPRISED?!" :
			             index == 1 ? "HURRY UP AND GIVE ME A GO!" :
			             index == 2 ? "GOD DAMN, I NEVER MISS THOSE" :
			             index == 3 ? "UNLUCKY VINNY, I WON'T GIVE YOU ANOTHER CHANCE!" :
			             index == 4 ? "I'LL MAKE THIS QUICK AND PAINLESS" :
			             index == 5 ? "YOU WOULDN'T GO BEATING ME NOW WOULD YOU?" : "";
			case 10: return index == 0 ? "JOLLY GOOD PLAY ROGER!" :
			              index == 1 ? "PSSST! EASE UP VINNY!" :
			              index == 2 ? "GOSH! HOW DREADFULLY UNLUCKY ROGER!" :
			              index == 3 ? "OOPS! UNLUCKY VINNY!" :
			              index == 4 ? "BEST OF LUCK ROGER! " :
			              index == 5 ? "PSSST! DON'T POT THIS VINNY!" : "";
			case 11: return index == 0 ? "TERRIFIC STUFF THIS I'M PLAYING" :
			              index == 1 ? "JOLLY GOOD VINNY!" :
			              index == 2 ? "GOSH DARN IT!" :
			              index == 3 ? "OH MY VINCENT! WHAT AN UNFORTUNATE MISS" :
			              index == 4 ? "THIS WILL BE A DODDLE!" :
			              index == 5 ? "BEST OF LUCK OLD MUCKER!" : "";
			case 12: return index == 0 ? "ARE YOU TAKING NOTES? CAUSE I'M TAKING YOURS!" :
			              index == 1 ? "I'D LIKE TO SEE YOU DO THAT AGAIN" :
			              index == 2 ? "AGH! THERE'S A ROLL ON THIS TABLE" :
			              index == 3 ? "PRESSURE CAN CHANGE A MAN" :
			              index == 4 ? "WELL VINNY, IT WAS A PLEASURE BEATING YOU..." :
			              index == 5 ? "HEY, IS THAT SARAH BEING HIT ON!?" : "";
			case 13: return index == 0 ? "HOW DO YOU LIKE THAT?!" :
			              index == 1 ? "THAT WAS EASY" :
			              index == 2 ? "I DON'T BELIEVE IT. I'VE NEVER SEEN THE LIKE" :
			              index == 3 ? "HAHAHA! I ENJOYED THAT" :
			              index == 4 ? "IT'S GOING STRAIGHT DOWN" :
			              index == 5 ? "DO ME A FAVOUR AND MISS!" : "";
			case 14: return index == 0 ? "WATCH AND LEARN VINNY" :
			              index == 1 ? "I SEE I'VE TAUGHT YOU WELL. TOO WELL!" :
			              index == 2 ? "EVEN THE BEST MISS OCCASIONALLY" :
			              index == 3 ? "POOR SHOT VINNY" :
			              index == 4 ? "LET'S SETTLE THIS" :
			              index == 5 ? "YOU COULDN'T FIND BIG TIME IF YOU HAD A ROAD MAP!" : "";
		}
		return "";
	}
	
	private static void resetCommentary() {
		commentary = "";
		commentaryPending = false;
	}
	
	public static boolean hasCommentary() {
		if (commentary.length() > 0) {
			return true;
		}
		
		return false;
	}
	
	public static void showCommentary(int type) {
		// While isFinished is false the current line is left unchanged.
		if (!isFinished) {
			return;
		}
		
		commentary = getCommentary(commentaryCategory, type);
	}
	
	/**
	 * Writes a leading flag and then the full match state, and readState must read the same fields
	 * in the same order. Only the false flag is written unless a match is running, no action is
	 * pending and the game mode is not 4.
	 */
	public final void writeState(DataOutputStream dos) {
		goBack();
		
		try {
			if (isRunning() && MainScreen.pendingAction == 0 && MainScreen.gameMode != 4) {
				dos.writeBoolean(true);
				
				// In engine state 6 or 4 the engine is first restored from stored replay bytes, so
				// the values written below come from that snapshot.
				if (engine.phase == 6) {
					engine.restoreReplay(pendingReplay);
				}
				
				if (engine.phase == 4) {
					engine.restoreReplay(replayData);
					// Restoring from replayData also takes one from remaining, and readState
					// clamps a negative result back to 0.
					GameEngine.remaining--;
				}
				
				// Level and replay index are written first, but readState applies them only after
				// the variant has been set.
				dos.writeInt(levelIndex);
				dos.writeBoolean(isFinished);
				dos.writeBoolean(autoReplay);
				dos.writeInt(GameEngine.mode);
				dos.writeInt(replayIndex);
				dos.writeInt(activePlayer);
				dos.writeInt(scores[0]);
				dos.writeInt(scores[1]);
				dos.writeInt(GameEngine.round);
				dos.writeInt(GameEngine.variant);
				dos.writeBoolean(GameEngine.firstBreak);
				dos.writeInt(GameEngine.remaining);
				dos.writeInt(GameEngine.turn);
				dos.writeInt(GameEngine.score);
				dos.writeInt(GameEngine.ballCount);
				
				// Ball values start at index 2, so slots 0 and 1 are not saved; with a ballCount
				// of 2 or less no values are written.
				for (int i = 2; i < GameEngine.ballCount; ++i) {
					dos.writeInt(GameEngine.ballValues[i]);
				}
				
				// modeValue is in the stream only for game type 2. Rules, balls and extras are
				// left out for types 3 and 4.
				if (GameEngine.mode == 2) {
					dos.writeInt(GameEngine.modeValue);
				}
				
				if (GameEngine.mode != 4 && GameEngine.mode != 3) {
					GameEngine.saveRules(dos);
					GameEngine.saveBalls(dos);
					GameEngine.saveExtras(dos);
				}
				
				// Stats are interleaved per stat, player 0 then player 1; the third row of
				// playerStats is never saved.
				for (int i = 0; i < 6; ++i) {
					dos.writeInt(playerStats[0][i]);
					dos.writeInt(playerStats[1][i]);
				}
				
				dos.writeInt(foulCount);
				dos.writeInt(commentaryCategory);
				dos.writeInt(defaultMode);
				dos.writeInt(GameEngine.timer);
				// Both records are saved from levelData, so bestBreakShots is copied into it for
				// "BestBreak" and the current shots are copied back afterwards.
				GameApp.saveRecord("CurrentReplay", 11);
				Vector currentShots = new Vector();
				copyVector(levelData, currentShots);
				copyVector(bestBreakShots, levelData);
				GameApp.saveRecord("BestBreak", 10);
				copyVector(currentShots, levelData);
				return;
			}
			
			dos.writeBoolean(false);
		} catch (Exception e) {
			// Errors are only printed, so the stream may then hold a partial state.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the layout written by writeState. Errors are printed and not rethrown, so fields read
	 * before a failure keep their new values.
	 */
	public final void readState(DataInputStream dis) throws IOException {
		try {
			boolean hasState = dis.readBoolean();
			
			if (hasState) {
				int savedLevel = dis.readInt();
				isFinished = dis.readBoolean();
				autoReplay = dis.readBoolean();
				GameEngine.mode = dis.readInt();
				int savedReplayIndex = dis.readInt();
				activePlayer = dis.readInt();
				scores[0] = dis.readInt();
				scores[1] = dis.readInt();
				GameEngine.round = dis.readInt();
				int savedVariant = dis.readInt();
				// The variant is set before startLevel and loadLevel run, and the rest of the
				// state is read only after them.
				GameEngine.setVariant(savedVariant);
				startLevel(savedLevel);
				loadLevel(savedReplayIndex);
				GameEngine.firstBreak = dis.readBoolean();
				GameEngine.remaining = dis.readInt();
				
				if (GameEngine.remaining < 0) {
					GameEngine.remaining = 0;
				}
				
				GameEngine.turn = dis.readInt();
				GameEngine.score = dis.readInt();
				GameEngine.ballCount = dis.readInt();
				
				// Uses the ballCount just read, so the count must come before the values in the
				// stream.
				for (int i = 2; i < GameEngine.ballCount; ++i) {
					GameEngine.ballValues[i] = dis.readInt();
				}
				
				if (GameEngine.mode == 2) {
					GameEngine.modeValue = dis.readInt();
				}
				
				if (GameEngine.mode != 4 && GameEngine.mode != 3) {
					engine.loadBalls(dis);
					GameEngine.loadRules(dis);
					GameEngine.loadExtras(dis);
					engine.refresh(0);
				}
				
				for (int i = 0; i < 6; ++i) {
					playerStats[0][i] = dis.readInt();
					playerStats[1][i] = dis.readInt();
				}
				
				foulCount = dis.readInt();
				commentaryCategory = dis.readInt();
				defaultMode = dis.readInt();
				GameEngine.timer = dis.readInt();
				// Record 10 is loaded and copied from levelData into bestBreakShots; record 11 is
				// loaded last so levelData is left holding the current shots.
				GameApp.loadRecord(10);
				copyVector(levelData, bestBreakShots);
				GameApp.loadRecord(11);
				
				// A limited game with nothing remaining is restored as already over.
				if (GameEngine.remaining == 0 && GameEngine.limited) {
					GameEngine.gameOver = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// Player stat accessors/modifiers
	// Stats 0-3 accumulate when merged, stats 4-5 keep the highest value
	
	public static int getPlayerStat(int player, int stat) {
		return playerStats[player][stat];
	}
	
	private static void setPlayerStat(int player, int stat, int value) {
		playerStats[player][stat] = value;
	}
	
	public static void addPlayerStat(int player, int stat, int amount) {
		setPlayerStat(player, stat, playerStats[player][stat] + amount);
	}
	
	/**
	 * Only ever raises the stored value; an equal or lower value leaves it as it is.
	 */
	public static void maxPlayerStat(int player, int stat, int value) {
		if (value > playerStats[player][stat]) {
			setPlayerStat(player, stat, value);
		}
	}
	
	/**
	 * Example: values 3 and 2 give 5 for stats 0-3, while 4 and 7 give 7 for stats 4-5. If player
	 * equals other, stats 0-3 double.
	 */
	public static void mergePlayerStats(int player, int other) {
		// Stats 0-3: sum them
		for (int i = 0; i < 4; ++i) {
			setPlayerStat(player, i, playerStats[player][i] + playerStats[other][i]);
		}
		
		// Stats 4-5: take max
		for (int i = 4; i < 6; ++i) {
			if (playerStats[other][i] > playerStats[player][i]) {
				setPlayerStat(player, i, playerStats[other][i]);
			}
		}
	}
	
	public static void clearPlayerStats(int player) {
		for (int i = 0; i < 6; ++i) {
			playerStats[player][i] = 0;
		}
	}
	
}
