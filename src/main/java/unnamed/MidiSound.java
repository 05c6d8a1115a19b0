package unnamed;

import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the sounds "/sound" + id + ".mid" through MMAPI on two channels: 0 for music, 1 for
 * effects. A new sound on a channel stops the one before it. Players are kept once made.
 */
public final class MidiSound
{
    /** Volume of each channel, 0..100. */
    public static int[] volumes = { 100, 100 };
    /** The sound playing on each channel, -1 for none. */
    public static int[] currentTrack = { -1, -1 };
    public static boolean enabled = false;
    private static Player[] players = new Player[2];
    private static Hashtable sounds = new Hashtable();

    /** Makes the players of the two music tracks ready, so the first play does not wait. */
    public static void init()
    {
        player(0);
        player(1);
    }

    private static Player player(int id)
    {
        Integer key = new Integer(id);
        Player player = (Player) sounds.get(key);
        if (player == null)
        {
            try
            {
                player = Manager.createPlayer(MidiSound.class.getResourceAsStream(
                        new StringBuffer().append("/sound").append(id).append(".mid").toString()), "audio/midi");
                player.prefetch();
                sounds.put(key, player);
            }
            catch (Exception e)
            {
                System.out.println("[pool] sound " + id + ": " + e);
                return null;
            }
        }
        return player;
    }

    /** Switches all sound on or off; off stops both channels. */
    public static void setEnabled(boolean on)
    {
        enabled = on;
        if (!on)
        {
            stop(0);
            stop(1);
        }
    }

    /** Plays sound id on channel, looping when loop is set, from startMs into it. Nothing while disabled. */
    public static void play(int channel, int id, boolean loop, int startMs)
    {
        stop(channel);
        if (!enabled)
            return;
        Player player = player(id);
        if (player == null)
            return;
        currentTrack[channel] = id;
        players[channel] = player;
        try
        {
            player.setLoopCount(loop ? -1 : 1);
            player.setMediaTime(startMs * 1000L);
            setVolume(channel, volumes[channel]);
            player.start();
        }
        catch (Exception e)
        {
            System.out.println("[pool] sound " + id + ": " + e);
        }
    }

    /** Plays sound id on the effects channel. */
    public static void play(int id, boolean loop)
    {
        play(1, id, loop, 0);
    }

    public static void stop(int channel)
    {
        currentTrack[channel] = -1;
        if (players[channel] != null)
        {
            try
            {
                players[channel].stop();
            }
            catch (Exception e)
            {
            }
            players[channel] = null;
        }
    }

    public static void setVolume(int channel, int volume)
    {
        volumes[channel] = volume;
        if (players[channel] != null)
        {
            VolumeControl control = (VolumeControl) players[channel].getControl("VolumeControl");
            if (control != null)
                control.setLevel(volume);
        }
    }
}
