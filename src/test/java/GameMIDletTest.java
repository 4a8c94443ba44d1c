/*
 * Checks that starting the MIDlet loops the title track on the playback thread, and that pausing
 * it stops that player.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class GameMIDletTest
{

    @Test
    public void startAppLoopsTheTitleTrackAndPauseAppStopsIt()
    {
        GameMIDlet midlet = new GameMIDlet();
        midlet.startApp();
        assertTrue(MusicPlayerTest.started(MusicPlayer.titleTrack));
        assertEquals(200, AudioPlayer.loopCount);
        midlet.pauseApp();
        // Stopping a started player returns it to PREFETCHED, so this state shows the pause
        // reached the player.
        assertEquals(Player.PREFETCHED, AudioPlayer.player.getState());
    }

}
