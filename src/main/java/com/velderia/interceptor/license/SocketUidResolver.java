/*
 * Finds the Linux uid that owns a TCP connection by searching the kernel socket tables in
 * /proc/net for a line with the connection's two ports in hex and state 01. The IPv6 table is
 * searched before the IPv4 one, the first matching line is split into fields, and the uid column
 * is parsed. Any failure along the way, from an unreadable file to a malformed row, gives -1.
 */
package com.velderia.interceptor.license;

import com.velderia.io.FileInputSource;
import com.velderia.io.StreamUtils;
import com.velderia.log.LogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SocketUidResolver
{
    private static final Logger LOG = LogFactory.getLogger(SocketUidResolver.class);
    /**
     * Fields in the socket table are separated by runs of spaces.
     */
    private static final Pattern WHITESPACE = Pattern.compile(" +");

    /**
     * Passes the socket's remote port first and its local port second, so the matched row has this
     * socket's remote port as its first port.
     */
    public static int getSocketUid(Socket socket)
    {
        return findUid(socket.getPort(), socket.getLocalPort());
    }

    public static int findUid(int localPort, int remotePort)
    {
        // Matches a socket table line with both hex ports in state 01 (established)
        String pattern = String.format(":%1$04X.*:%2$04X 01", localPort, remotePort);
        // Example: ports 8080 and 51000 give the pattern ":1F90.*:C738 01".
        return lookupUid(pattern);
    }

    private static int lookupUid(String pattern)
    {
        // The IPv4 table is read only when the IPv6 table has no match; -1 means neither table
        // matched.
        int uid = lookupUidInFile(pattern, "/proc/net/tcp6");
        if (uid == -1 && (uid = lookupUidInFile(pattern, "/proc/net/tcp")) == -1)
        {
            uid = -1;
        }
        return uid;
    }

    private static int lookupUidInFile(String pattern, String inputPath)
    {
        int uid = -1;
        String slot = findLine(pattern, inputPath);
        if (slot != null)
        {
            uid = parseUid(slot, inputPath);
        }
        return uid;
    }

    private static String findLine(String pattern, String inputPath)
    {
        String matchingLine = null;
        try
        {
            final File input = new File(inputPath);
            // A missing or unreadable file gives null without any logging.
            if (input.canRead())
            {
                final Pattern compiled = Pattern.compile(pattern);
                final BufferedReader reader = StreamUtils.openReader(new FileInputSource(input));
                try
                {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        // find, not matches, so the pattern may match anywhere in the line; the
                        // first matching line wins.
                        if (compiled.matcher(line).find())
                        {
                            matchingLine = line;
                            break;
                        }
                    }
                }
                finally
                {
                    StreamUtils.closeQuietly(reader);
                }
            }
        }
        catch (PatternSyntaxException ex)
        {
            ErrorLogger.logError(LOG, ex);
        }
        catch (IOException ex)
        {
            ErrorLogger.logError(LOG, ex);
        }
        return matchingLine;
    }

    private static int parseUid(String row, String inputPath)
    {
        int uid = -1;
        String[] fields = WHITESPACE.split(row.trim());
        // A row that does not split into exactly 17 fields is logged as malformed and gives -1.
        if (fields.length != 17)
        {
            LOG.log(Level.WARNING, "Malformed socket table: " + inputPath + ", slot=" + row);
        }
        else
        {
            // Index 7 is the uid column of the socket table row.
            String uidText = fields[7];
            try
            {
                uid = Integer.parseInt(uidText);
            }
            catch (NumberFormatException e)
            {
                LOG.log(Level.WARNING, "Malformed uid: " + uidText);
            }
        }
        return uid;
    }
}
