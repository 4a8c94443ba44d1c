/**
 * The game's settings that the music reads.
 */
final class Settings
{

    static boolean soundEnabled = true;

}
