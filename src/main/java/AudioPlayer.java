/*
 * Plays sound resources on one background thread. request records the wanted resource id and
 * starts the thread if needed. run polls that id and, when it differs from the loaded one, builds
 * and realizes a new Player from the resource bytes, then starts it with the pending loop count.
 * Callers and the worker share state only through static fields, so setLoopCount must come before
 * request for the count to apply.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class AudioPlayer
implements Runnable
{

    static AudioPlayer instance;
    static int loopCount;
    static int pendingLoopCount;
    static int id;
    static int requestedId;
    static Thread thread;
    static Player player;

    private static void loadPlayer(int resourceId)
    {
        try
        {
            // The whole resource is read into memory, and the player streams from this array.
            byte[] data = new byte[ResourceLoader.getSize(resourceId)];
            ResourceLoader.read(resourceId, data, 0);
            // The checks run in order, so a later match replaces an earlier one; if none matches,
            // createPlayer receives a null content type.
            String contentType = null;
            // pick the content type from the file's magic bytes
            if (data[0] == 77 && data[1] == 84 && data[2] == 104 && data[3] == 100)
            {
                contentType = "audio/midi";
            }
            if (data[8] == 87 && data[9] == 65 && data[10] == 86 && data[11] == 69)
            {
                contentType = "audio/x-wav";
            }
            if (data[0] == 35 && data[1] == 33 && data[2] == 65 && data[3] == 77)
            {
                contentType = "audio/amr";
            }
            player = Manager.createPlayer(new ByteArrayInputStream(data), contentType);
            player.realize();
            // id is set only after realize succeeds. On an exception it keeps the 0 that run set,
            // so the same id loads again on the next request.
            id = resourceId;
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    static AudioPlayer request(int resourceId)
    {
        if (instance == null)
        {
            instance = new AudioPlayer();
        }
        // A finished Thread cannot be restarted, so a dead thread is replaced with a new one on
        // the same instance.
        if (thread == null || !thread.isAlive())
        {
            thread = new Thread(instance);
        }
        if (!thread.isAlive())
        {
            thread.start();
        }
        // This is written last because run treats 0 as no request, which also means resource id 0
        // can never be played.
        requestedId = resourceId;
        return instance;
    }

    static void setLoopCount(int count)
    {
        pendingLoopCount = count;
    }

    private static void stopPlayer()
    {
        if (player != null)
        {
            try
            {
                player.stop();
                return;
            }
            catch (Exception exception)
            {
                return;
            }
        } else
        {
            return;
        }
    }

    public static void stop()
    {
        stopPlayer();
    }

    public final void run()
    {
        do
        {
            do
            {
                for (; requestedId == 0;)
                {
                    try
                    {
                        Thread.yield();
                    }
                    catch (Exception exception) { }
                }

                int nextId = requestedId;
                // The loop count is taken when the request is picked up, so a setLoopCount made
                // after request but before pickup still applies.
                loopCount = pendingLoopCount;
                requestedId = 0;
                // A repeat of the loaded id skips reloading and restarts the existing player.
                if (nextId != id)
                {
                    if (player != null)
                    {
                        player.close();
                        player = null;
                        id = 0;
                    }
                    loadPlayer(nextId);
                }
                try
                {
                    player.setLoopCount(loopCount);
                    player.start();
                }
                catch (Exception exception) { }
                // wait while there is a player, it is started and no new request arrived
                do
                {
                    try
                    {
                        Thread.yield();
                    }
                    catch (Exception exception) { }
                }
                while (player != null && player.getState() == Player.STARTED && requestedId == 0);
            } while (true);
        } while (true);
    }

}
