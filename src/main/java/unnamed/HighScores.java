/*
 * Keeps three high-score tables, one per mode, of five name/score entries each, ordered highest
 * first. reset fills default scores and rank names; addEntry overwrites the bottom slot and
 * re-sorts that table; the lookup methods read from the same Vectors. save and load stream 15
 * int/UTF pairs in mode-then-rank order, and the static dirty flag marks unsaved changes, cleared
 * only by a successful load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class HighScores
{
	private static final class Entry
	{
	    public int score;
	    public String name;

	    Entry(int score)
		{
	        this.score = score;
	    }

	    /**
	     * Returns other minus this, so a negative value means this entry scores higher and belongs
	     * earlier.
	     */
	    public final int compareScore(Entry entry)
		{
	        return entry.score - score;
	    }
	}

    private static final String[] rankNames =
	{ 
		"CHAMPION", // #0
		"HUSTLER",  // #1
		"COMPETENT",// #2
		"AMATEUR",  // #3
		"BEGINNER"  // #4
	};

	/**
	 * Static, so it is shared across all HighScores instances.
	 */
	public static boolean dirty = false;

	/**
	 * Indexed by mode 0 to 2; each Vector holds exactly five Entry objects after reset.
	 */
	private Vector[] entries;

	/**
	 * Shell sort with halving gaps: for five entries the gaps are 2 then 1 (amount 5, 2, 1).
	 */
	private static void sortEntries(Vector entries)
	{
		for (int amount = entries.size(), gap = amount / 2; gap > 0; gap = amount / 2)
		{		
			for (int offset = 0; offset < gap; offset++)
			{
				int cur = offset;
				while (cur + gap < entries.size())
				{
					int next = cur + gap;
					// Swaps while the later entry's score is greater than or equal to the earlier
					// one's, so on a tie the newly placed entry moves above the older equal score.
					while (next >= gap && ((Entry)entries.elementAt(next)).compareScore((Entry)entries.elementAt(next - gap)) <= 0)
					{
						swap(entries, next, next - gap);
						next -= gap;
					}

					cur += gap;
				}
			}

			amount = gap;
		}
	}

	private static void swap(Vector vector, int i, int j)
	{
		Object tmp = vector.elementAt(i);
		vector.setElementAt(vector.elementAt(j), i);
		vector.setElementAt(tmp, j);
	}

	public HighScores()
	{
		entries = new Vector[3];

		reset();
	}
	
	public final void reset()
	{
        for (int i = 0; i < 3; i++)
		{
            entries[i] = new Vector();
            for (int j = 0; j < 5; j++)
	    	{
                int score;
                
                // Defaults: mode 0 gets 6000, 3840, 2160, 960, 240; mode 1 gets 4000, 2560, 1440,
                // 640, 160; mode 2 gets all zeros.
                if (i == 2)
            	    score = 0;
                else if (i == 0)
                	score = (5 - j) * (5 - j) * 240;
                else if (i == 1)
                	score = (5 - j) * (5 - j) * 160;
                else
                	score = 0;

                Entry entry = new Entry(score);
                
                // Names come from rankNames by position, so slot 0 is CHAMPION in every mode.
                if (j < rankNames.length)
                	entry.name = rankNames[j];
                
                entries[i].addElement(entry);
            }
        }

        dirty = true;
    }

    public final int getScore(int mode, int rank)
	{
        return ((Entry)entries[mode].elementAt(rank)).score;
    }

    public final void setScore(int mode, int rank, int score)
	{
        ((Entry)entries[mode].elementAt(rank)).score = score;
        dirty = true;
    }

    public final String getName(int mode, int rank)
	{
        return ((Entry)entries[mode].elementAt(rank)).name;
    }

    public final void setName(int mode, int rank, String name)
	{
        ((Entry)entries[mode].elementAt(rank)).name = name;
        dirty = true;
    }

    /**
     * Strictly greater than the fifth score; a tie with the bottom entry does not qualify.
     */
    public final boolean isQualifying(int mode, int score)
	{
        if (score > getScore(mode, 4))
            return true;
        else
            return false;
    }

	/**
	 * Returns the first slot whose score is beaten, or -1. Example: 3000 against mode 0 defaults
	 * beats 2160 first, giving 2.
	 */
	public final int findRank(int mode, int score)
	{
		for (int i = 0; i < 5; i++)
		{
			if (score > getScore(mode, i))
				return i;
		}

		return -1;
	}

    public final int getMinScore(int mode)
	{
		// 999999999 acts as the starting minimum, so scores at or above it are never reported.
		int result = 999999999;
    	for (int i = 0; i < 5; i++) 
			if (result > getScore(mode, i))
			 	result = getScore(mode, i);

		return result;
	}

	/**
	 * On equal minimums the first index wins because the comparison is strict; -1 only when every
	 * score is at least 999999999.
	 */
	public final int getMinIndex(int mode)
	{
		int minScore = 999999999;
		int minScoreIndex = -1;

    	for (int i = 0; i < 5; i++)
		{
			if (minScore > getScore(mode, i))
			{
				minScoreIndex = i;
				minScore = getScore(mode, i);
			}
		}
		
		return minScoreIndex;
	}

    public final void addEntry(int mode, int score, String name)
	{
        // Slot 4 is overwritten whatever the score; sorting then moves it to its place.
        Entry entry = (Entry)entries[mode].elementAt(4);
   		entry.score = score;
   		entry.name = name;
        sortEntries(entries[mode]);
        dirty = true;
    }

    /**
     * Order must match load exactly. A null name makes writeUTF throw NullPointerException; any
     * exception is printed after whatever was already written.
     */
    public final void save(DataOutputStream output)
	{
		try 
		{
			for (int i = 0; i < 3; i++)
			{
			    for (int j = 0; j < 5; j++)
				{
			    	Entry entry = (Entry)entries[i].elementAt(j);
					
					output.writeInt(entry.score);
					output.writeUTF(entry.name);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Any read failure falls back to reset, which restores defaults and leaves dirty set.
	 */
	public final void load(DataInputStream input) throws IOException
	{
		try
		{
	        for (int i = 0; i < 3; i++)
			{
	            for (int j = 0; j < 5; j++)
		    	{
	            	Entry entry = (Entry)entries[i].elementAt(j);
	            	entry.score = input.readInt();
					entry.name = input.readUTF();
	            }     
	        }  

	        dirty = false;     
		}
		catch(Exception e)
		{
			reset();
			e.printStackTrace();
		}
	}	
}
