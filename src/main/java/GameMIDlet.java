import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet, the class that the phone creates and calls: it keeps the title music going.
 */
public final class GameMIDlet
extends MIDlet
{

    MusicPlayer music = new MusicPlayer();

    protected void startApp()
    {
        music.play(MusicPlayer.titleTrack, true);
    }

    protected void pauseApp()
    {
        music.stop();
    }

    protected void destroyApp(boolean unconditional)
    {
        music.stop();
    }

}
