/*
 * Socket whose close first shuts down both directions and then closes.
 */
package jp.co.welrirel.bsfw.serversync.net;

import java.io.IOException;
import java.net.Socket;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * Socket + shutdown機能 + ログ
 * @see Socket
 */
public class SCSocket extends Socket {
    @Override
    public synchronized void close() throws IOException {
        try
        {
            // shutdownInput throws on an unconnected or already shut socket; output shutdown is
            // then skipped too, and the catch logs the failure so the socket is still closed.
            super.shutdownInput();
            super.shutdownOutput();
        }
        catch (IOException e)
        {
            ErrorReportLogger.logVerbose("SCSocket", "can't shutdown. skipped.");
        }
        super.close();
    }
}
