import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the resources packed at the jar's root, each a file named by its decimal id.
 */
final class ResourceLoader
{

    private static InputStream open(int id) throws IOException
    {
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + id);
        if (in == null)
        {
            throw new IOException("no resource " + id);
        }
        return in;
    }

    /**
     * Length of the resource in bytes.
     */
    static int getSize(int id) throws IOException
    {
        InputStream in = open(id);
        try
        {
            byte[] buffer = new byte[512];
            int size = 0;
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                size += n;
            }
            return size;
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Fills data from offset with the resource's bytes.
     */
    static void read(int id, byte[] data, int offset) throws IOException
    {
        InputStream in = open(id);
        try
        {
            int n;
            while (offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0)
            {
                offset += n;
            }
        }
        finally
        {
            in.close();
        }
    }

}
