/*
 * Carries a playback status, position and volume together with track metadata, source URI and
 * licence-style limits, all through accessors. No fields back them, so setters drop their values
 * and getters return null, 0, 0L or false. A state built by calling setters reads back the same as
 * a new PlaybackState().
 */
package jp.co.welrirel.android.ipc.service.aidl;

/**
 * Playback state with metadata.
 */
public class PlaybackState {
    /**
     * Both defaults are null, so a caller that falls back to them still receives null.
     */
    public static final String DEFAULT_VALUE_A = null;
    public static final String DEFAULT_VALUE_B = null;

    public PlaybackState() {
    }

    // State fields
    public int getStatus() { return 0; }
    /**
     * The setters in this class store nothing; for example, setStatus(3) followed by getStatus()
     * returns 0.
     */
    public void setStatus(int status) {}

    public long getPosition() { return 0L; }
    public void setPosition(long position) {}

    public int getSpeed() { return 0; }
    public void setSpeed(int speed) {}

    public int getVolume() { return 0; }
    public void setVolume(int volume) {}

    // Metadata
    public String getTitle() { return null; }
    public void setTitle(String title) {}

    public String getArtist() { return null; }
    public void setArtist(String artist) {}

    public String getAlbum() { return null; }
    public void setAlbum(String album) {}

    public String getGenre() { return null; }
    public void setGenre(String genre) {}

    /**
     * getDate returns a String here, while MediaEntry.getDate returns a long, so values cannot
     * pass directly between the two types.
     */
    public String getDate() { return null; }
    public void setDate(String date) {}

    public String getComment() { return null; }
    public void setComment(String comment) {}

    // URI
    public String getUri() { return null; }
    public void setUri(String uri) {}

    public String getPath() { return null; }
    public void setPath(String path) {}

    public String getOwner() { return null; }
    public void setOwner(String owner) {}

    /**
     * Duration is a long here but an int in MediaEntry; copying this value into
     * MediaEntry.setDuration needs an explicit narrowing cast.
     */
    public long getDuration() { return 0L; }
    public void setDuration(long duration) {}

    public int getIndex() { return 0; }
    public void setIndex(int index) {}

    public int getBitrate() { return 0; }
    public void setBitrate(int bitrate) {}

    public String getCodec() { return null; }
    public void setCodec(String codec) {}

    public String getMime() { return null; }
    public void setMime(String mime) {}

    public String getFormat() { return null; }
    public void setFormat(String format) {}

    public String getSource() { return null; }
    public void setSource(String source) {}

    public String getTag() { return null; }
    public void setTag(String tag) {}

    public String getNote() { return null; }
    public void setNote(String note) {}

    /**
     * getRepeat and setRepeatMode do not share a name, and getRepeat returns 0 whatever mode was
     * set.
     */
    public int getRepeat() { return 0; }
    public void setRepeatMode(int repeatMode) {}

    /**
     * getLength and setLyrics are not a pair; getLyrics below returns null even after setLyrics.
     */
    public int getLength() { return 0; }
    public void setLyrics(String lyrics) {}

    /**
     * setShuffle takes an int, but isShuffle reports a boolean that is always false.
     */
    public void setShuffle(int shuffle) {}
    public boolean isShuffle() { return false; }

    public void setCover(String cover) {}

    public String getLyrics() { return null; }
    public String getCover() { return null; }

    /**
     * The getters from getKey down to getProductCode have no setters and return null or 0 on each
     * call.
     */
    public String getKey() { return null; }

    public int getFlag() { return 0; }

    public int getExpireMinutes() { return 0; }

    public String getLimitPeriod() { return null; }

    public int getFirstUseMinutes() { return 0; }

    public String getProductCode() { return null; }
}
