/**
 * Maps game situations to audio resource ids and forwards play and stop calls to AudioPlayer,
 * keeping flags for whether music is playing and looping. Several fields hold the same id, so
 * different situations can share one resource.
 */
public final class MusicPlayer
{

    static int currentTrack;
    boolean playing = false;
    boolean looping = false;
    /**
     * -1 is the sentinel that makes play stop the music instead of requesting a track.
     */
    static int noTrack = -1;
    static int introTrack = 417;
    static int menuTrack = 418;
    static int battleTrack = 422;
    static int victoryTrack = 423;
    static int gameOverTrack = 425;
    static int bossTrack = 426;
    static int levelTrack = 427;
    static int shopTrack = 428;
    static int pauseTrack = 429;
    static int creditsTrack = 430;
    static int titleTrack = 431;
    static int deathTrack = 432;
    static int cutsceneTrack = 433;
    static int finaleTrack = 434;
    static int bonusTrack = 436;
    static int secretTrack = 437;
    static int lobbyTrack = 438;
    static int endingTrack = 439;
    static int roadTrack = 419;
    static int roadTrackAlt = 419;
    static int forestTrack = 420;
    static int mountainTrack = 421;
    static int snowTrack = 418;
    static int iceTrack = 418;
    static int caveTrack = 418;
    static int desertTrack = 419;
    static int coastTrack = 419;

    MusicPlayer()
    {
    }

    final synchronized void play(int track, boolean loop)
    {
        // currentTrack is recorded before any check, so it updates even when sound is off or the
        // track is noTrack.
        currentTrack = track;
        if (track == noTrack)
        {
            stop();
            return;
        }
        if (!Settings.soundEnabled)
        {
            // With sound off, the playing and looping flags are left as they were.
            return;
        } else
        {
            // Looping is done as 200 repeats rather than an endless loop, and a single play uses
            // 1. The count is set before request so the worker thread reads it.
            AudioPlayer.setLoopCount(loop ? 200 : 1);
            AudioPlayer.request(track);
            looping = loop;
            playing = true;
            return;
        }
    }

    public final void stop()
    {
        AudioPlayer.stop();
        playing = false;
    }

}
