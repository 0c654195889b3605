/*
 * Describes one queue item through paired getters and setters for text, numeric and date fields.
 * No fields back these accessors, so every setter discards its argument and every getter returns
 * null, 0 or 0L. Values therefore never travel between a setter and its getter.
 */
package jp.co.welrirel.android.ipc.service.aidl;

/**
 * Queue item with metadata.
 */
public class MediaEntry {

    public MediaEntry() {
    }

    /**
     * For example, calling setTitle("a") and then getTitle() still yields null, and the same holds
     * for each pair below.
     */
    public String getTitle() { return null; }
    public void setTitle(String title) {}

    public String getArtist() { return null; }
    public void setArtist(String artist) {}

    public String getAlbum() { return null; }
    public void setAlbum(String album) {}

    public int getIndex() { return 0; }
    public void setIndex(int index) {}

    /**
     * getId, getSize and getDate use long while index, kind, flags and duration use int, so
     * callers must match these widths.
     */
    public long getId() { return 0L; }
    public void setId(long id) {}

    public int getKind() { return 0; }
    public void setKind(int kind) {}

    public String getUri() { return null; }
    public void setUri(String uri) {}

    public String getPath() { return null; }
    public void setPath(String path) {}

    public String getMime() { return null; }
    public void setMime(String mime) {}

    public long getSize() { return 0L; }
    public void setSize(long size) {}

    public String getOwner() { return null; }
    public void setOwner(String owner) {}

    public int getFlags() { return 0; }
    public void setFlags(int flags) {}

    public long getDate() { return 0L; }
    public void setDate(long date) {}

    public int getDuration() { return 0; }
    public void setDuration(int duration) {}

    public int getRating() { return 0; }
    public void setRating(int rating) {}

    public int getTrack() { return 0; }
    public void setTrack(int track) {}

    public String getGenre() { return null; }
    public void setGenre(String genre) {}

    /**
     * getKey, getStatus, getExpireMinutes and getInactiveFlag have no setter and return null or 0
     * on every call.
     */
    public String getKey() { return null; }

    public int getStatus() { return 0; }

    public int getExpireMinutes() { return 0; }

    public int getInactiveFlag() { return 0; }
}
