/*
 * IOException that carries a SyncState, so sync failures pass through I/O signatures and callers
 * read the state with getResult.
 */
package jp.co.welrirel.bsfw.serversync;

import java.io.IOException;

class SyncException extends IOException {

    private static final long serialVersionUID = 7740469408273094173L;

    private SyncException() {

    }

    public SyncException(SyncState result) {
        this.result = result;
    }

    public SyncState getResult() {
        return result;
    }

    private SyncState result;

}
