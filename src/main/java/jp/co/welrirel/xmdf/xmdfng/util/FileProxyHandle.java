/*
 * Mutable holder that pairs an id, a TempFileDescriptor source, a FileDescriptor and a path for a
 * temporary file. Callers fill it through setters, and close releases the source.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import java.io.FileDescriptor;

class FileProxyHandle {
    private int id;
    private TempFileDescriptor source;
    private FileDescriptor fileDescriptor;
    private String path;

    public FileProxyHandle() {
        this.fileDescriptor = null;
        this.source = null;
        // An id of -1 marks a handle whose id has not been assigned yet.
        this.id = -1;
        this.path = null;
    }

    public void close() {
        if (source != null) {
            // The source is closed before TempFileDescriptor.dupDescriptor is called with this
            // handle's id.
            source.close(false);
            TempFileDescriptor.dupDescriptor(getId(), true);
            // Nulling the source makes a second close do nothing.
            source = null;
        }
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setFileDescriptor(final FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setSource(final TempFileDescriptor source) {
        this.source = source;
    }

    public TempFileDescriptor getSource() {
        return this.source;
    }

    public int getId() {
        return this.id;
    }

    public FileDescriptor getFileDescriptor() {
        return this.fileDescriptor;
    }

    public String getPath() {
        return this.path;
    }
}
