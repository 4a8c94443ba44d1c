import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MusicPlayerTest
{

    /**
     * A WAV file and a 4-byte file in src/test/resources, and an id with no resource.
     */
    static final int wavId = 900;
    static final int shortId = 901;
    static final int missingId = 999;

    MusicPlayer music = new MusicPlayer();

    @Before
    public void soundOn()
    {
        Settings.soundEnabled = true;
    }

    /**
     * Polls the playback thread until the condition holds; false once millis have passed.
     */
    static boolean waitFor(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Thread.yield();
        }
        return true;
    }

    /**
     * The thread has taken every request and holds a player for id.
     */
    static boolean loaded(int id)
    {
        return AudioPlayer.requestedId == 0 && AudioPlayer.id == id && AudioPlayer.player != null;
    }

    static boolean started(int id)
    {
        return waitFor(() -> loaded(id) && AudioPlayer.player.getState() == Player.STARTED, 10000);
    }

    @Test
    public void loopingTrackIsLoadedAndStartedAsMidi()
    {
        music.play(MusicPlayer.battleTrack, true);
        assertTrue(started(MusicPlayer.battleTrack));
        assertEquals(200, AudioPlayer.loopCount);
        assertEquals("audio/midi", AudioPlayer.player.getContentType());
    }

    @Test
    public void oneShotWavIsPlayedOnceAsWav()
    {
        music.play(wavId, false);
        assertTrue(waitFor(() -> loaded(wavId), 10000));
        assertEquals(1, AudioPlayer.loopCount);
        assertEquals("audio/x-wav", AudioPlayer.player.getContentType());
    }

    @Test
    public void stopAndNoTrackStopThePlayer()
    {
        music.play(MusicPlayer.shopTrack, true);
        assertTrue(started(MusicPlayer.shopTrack));
        music.stop();
        assertEquals(Player.PREFETCHED, AudioPlayer.player.getState());

        music.play(MusicPlayer.shopTrack, true);
        assertTrue(started(MusicPlayer.shopTrack));
        music.play(MusicPlayer.noTrack, true);
        assertEquals(Player.PREFETCHED, AudioPlayer.player.getState());
        assertEquals(MusicPlayer.noTrack, MusicPlayer.currentTrack);
    }

    @Test
    public void soundOffRecordsTheTrackAndRequestsNothing()
    {
        Settings.soundEnabled = false;
        music.play(MusicPlayer.creditsTrack, true);
        assertEquals(MusicPlayer.creditsTrack, MusicPlayer.currentTrack);
        assertFalse(waitFor(() -> AudioPlayer.id == MusicPlayer.creditsTrack, 1000));
    }

    @Test
    public void sameIdRestartsTheLoadedPlayer()
    {
        music.play(MusicPlayer.menuTrack, true);
        assertTrue(started(MusicPlayer.menuTrack));
        Player loadedPlayer = AudioPlayer.player;
        music.stop();
        // snowTrack shares menuTrack's resource
        music.play(MusicPlayer.snowTrack, true);
        assertTrue(started(MusicPlayer.menuTrack));
        assertSame(loadedPlayer, AudioPlayer.player);
    }

    /**
     * Plays the track as the first play does, where the request starts the thread: here a
     * stand-in for it that returns the loop count that the thread would take.
     */
    int loopCountAtStart(int track, boolean loop)
    {
        final int[] posted = new int[1];
        AudioPlayer.thread = new Thread()
        {
            public void start()
            {
                posted[0] = AudioPlayer.pendingLoopCount;
            }
        };
        music.play(track, loop);
        return posted[0];
    }

    @Test
    public void eachPlayPostsItsLoopCountBeforeItsRequest()
    {
        Thread playbackThread = AudioPlayer.thread;
        try
        {
            assertEquals(200, loopCountAtStart(MusicPlayer.forestTrack, true));
            assertEquals(1, loopCountAtStart(MusicPlayer.mountainTrack, false));
        }
        finally
        {
            AudioPlayer.thread = playbackThread;
        }
    }

    @Test
    public void failedLoadsLeaveTheThreadPlaying()
    {
        music.play(MusicPlayer.lobbyTrack, true);
        assertTrue(started(MusicPlayer.lobbyTrack));
        for (int id : new int[] {missingId, shortId})
        {
            music.play(id, false);
            assertTrue(waitFor(() -> AudioPlayer.requestedId == 0 && AudioPlayer.player == null, 10000));
        }
        // the track that played before the failures is loaded anew
        music.play(MusicPlayer.lobbyTrack, true);
        assertTrue(started(MusicPlayer.lobbyTrack));
        assertTrue(AudioPlayer.thread.isAlive());
    }

}
