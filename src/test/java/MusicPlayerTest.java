import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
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
     * Ends the playback thread as an error thrown in it would, through a player that fails at its
     * first call, and takes that player away again.
     */
    static void endPlaybackThread()
    {
        AudioPlayer.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class<?>[] {Player.class}, (proxy, method, args) -> { throw new ThreadDeath(); });
        AudioPlayer.request(missingId);
        assertTrue(waitFor(() -> !AudioPlayer.thread.isAlive(), 10000));
        AudioPlayer.player = null;
        AudioPlayer.id = 0;
    }

    /**
     * Plays the track after the thread has ended, so the request makes a new thread, which takes
     * the test thread's inheritable locals: here a probe that returns the loop count posted by then.
     */
    int loopCountAtStart(int track, boolean loop)
    {
        endPlaybackThread();
        final int[] posted = new int[1];
        InheritableThreadLocal<Object> probe = new InheritableThreadLocal<Object>()
        {
            protected Object childValue(Object value)
            {
                posted[0] = AudioPlayer.pendingLoopCount;
                return value;
            }
        };
        probe.set(this);
        music.play(track, loop);
        probe.remove();
        // the new thread plays it
        assertTrue(waitFor(() -> loaded(track), 10000));
        return posted[0];
    }

    @Test
    public void eachPlayPostsItsLoopCountBeforeItsRequest()
    {
        assertEquals(200, loopCountAtStart(MusicPlayer.forestTrack, true));
        assertEquals(1, loopCountAtStart(MusicPlayer.mountainTrack, false));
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
