package jp.co.welrirel.android.xmdf;

/**
 * The BookMark Class stores bookmark's informations such as flow ID, character ID, word ID, block number, offset,
 * siori string, second direction start position, second direction clipping offset, preceding character, next word,
 * directory name, password, flow index and bookmark character string.
 * 
 * This class maintains an instance to manage bookmarks.
 * 
 */
public class BookMark {
    // The maximum word ID (default)
    public static final int MAX_WORD_ID               = 0xffff;
    // The maximum block number (default)
    public static final int MAX_BLOCK_NO              = Integer.MAX_VALUE;
    // The maximum offset (default)
    public static final long MAX_OFFSET                = 0xffffffffL;
    // Second direction clipping offset range (minimum)
    public static final int SEC_CLIPPING_OFFSET_MIN   = -1;
    // Last FlowId
    public static final long XE_BOOKMARK_LAST_FLOWID   = 0xfffffffeL;
    // Last Offset
    public static final long XE_BOOKMARK_LAST_FLOWOFFSET= 0xfffffffeL;

    /**
     * Before any setter runs, wordID, blockNo and offset start at their MAX_ values rather than 0,
     * which marks a bookmark with no position yet.
     */
    private long flowID               =0L;
    private long charID               =0L;
    private int wordID               =MAX_WORD_ID;
    private int blockNo              =MAX_BLOCK_NO;
    private long offset               =MAX_OFFSET;
    private String sioriString           =null;
    private short secDirStartPos      =0;
    /**
     * -1 is the default clipping offset and is the only negative value the range checks accept.
     */
    private short secClippingOffset   =-1;
    private String topString             =null;
    private String wordString            =null;
    private String contentsName          =null;
    private String contentsPassword      =null;
    private long flowIndex            =0L;
    private String paramString           =null;
    private boolean noneImageFlag       =false;


    /**
     * BookMark constructor
     *
     */
    public BookMark() {}

    /**
     * BookMark constructor
     *
     * @param flowID flow ID
     * @param charID character ID
     * @param wordID word ID
     * @param blockNo block number
     * @param offset offset value
     * @param sioriString siori string
     * @param secDirStartPos second direction start position (0-65535)
     * @param secClippingOffset second direction clipping offset
     *        -1 is default value
     * @param topString preceding string
     * @param wordString character string for bookmark
     * @param contentsName directory name
     * @param contentsPassword password for un-open contents
     * @param flowIndex  flow index
     * @param paramString The BBMLParam string
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     */
    public BookMark(long flowID, long charID,
                    int wordID, int blockNo,
                    long offset, String sioriString,
                    short secDirStartPos, short secClippingOffset,
                    String topString, String wordString,
                    String contentsName, String contentsPassword,
                    long flowIndex, String paramString) {

        // Every argument is checked before any field is assigned, so a failed check leaves this
        // object with its default values only.
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            check.check(0L, 0xffffffffL, flowID);
            check.check(0L, 0xffffffffL, charID);
            check.check(0, 0xffff, wordID);
            check.check(0, 0x7fffffff, blockNo);
            check.check(0L, 0xffffffffL, offset);
            // A short holds -32768 to 32767, so values above 0x7fff cannot be passed at all; a
            // negative short fails the 0 to 0xffff check.
            check.check(0, 0xffff, secDirStartPos);
            // For the same reason the effective clipping range is -1 to 32767, not up to 65535.
            check.check(-1, 0xffff, secClippingOffset);
            check.check(0L, 0xffffffffL, flowIndex);

            this.flowID             =flowID;
            this.charID             =charID;
            this.wordID             =wordID;
            this.blockNo            =blockNo;
            this.offset             =offset;
            this.sioriString        =sioriString;
            this.secDirStartPos     =secDirStartPos;
            this.secClippingOffset  =secClippingOffset;
            this.topString          =topString;
            this.wordString         =wordString;
            this.contentsName       =contentsName;
            this.contentsPassword   =contentsPassword;
            this.flowIndex          =flowIndex;
            this.paramString        =paramString;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Getter method for obtaining a block number.
     *
     * @return block number
     *
     */
    public int getBlockNo() {
        return blockNo;
    }

    /**
     * Getter method for obtaining a character ID.
     *
     * @return character ID
     *
     */
    public long getCharID() {
        return charID;
    }

    /**
     * Getter method for obtaining a directory name.
     *
     * @return directory name
     *
     */
    public String getContentsName() {
        return contentsName;
    }

    /**
     * Getter method for obtaining a password for un-open contents.
     *
     * @return password for un-open contents
     *
     */
    public String getContentsPassword() {
        return contentsPassword;
    }

    /**
     * Getter method for obtaining a flow ID.
     *
     * @return flow ID
     *
     */
    public long getFlowID() {
        return flowID;
    }

    /**
     * Getter method for obtaining a flow index.
     *
     * @return Out of the masterplate, it represents the turn of the bookmark text.
     *
     */
    public long getFlowIndex() {
        return flowIndex;
    }

    /**
     * Getter method for obtaining a none-image flag.
     *
     * @return true/false
     *
     */
    public boolean getNoneImageFlag() {
        return noneImageFlag;
    }

    /**
     * Getter method for obtaining an offset value.
     *
     * @return offset value
     *
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Getter method for obtaining a BBMLParam string including a page scroll position.
     *
     * @return BBMLParam string
     *
     */
    public String getParamString() {
        return paramString;
    }

    /**
     * Getter method for obtaining a second direction clipping offset.
     *
     * @return second direction clipping offset
     *
     */
    public short getSecClippingOffset() {
        return secClippingOffset;
    }

    /**
     * Getter method for obtaining a second direction start position.
     *
     * @return second direction start position
     *
     */
    public short getSecDirStartPos() {
        return secDirStartPos;
    }

    /**
     * Getter method for obtaining a siori string.
     *
     * @return siori string
     *
     */
    public String getSioriString() {
        return sioriString;
    }

    /**
     * Getter method for obtaining a preceding character string.
     *
     * @return preceding character string
     *
     */
    public String getTopString() {
        return topString;
    }

    /**
     * Getter method for obtaining a word ID.
     *
     * @return word ID
     *
     */
    public int getWordID() {
        return wordID;
    }

    /**
     * Getter method for obtaining a character string for bookmark.
     *
     * @return character string for bookmark
     *
     */
    public String getWordString() {
        return wordString;
    }

    /**
     * Setter method for setting a block number.
     *
     * @param blockNo block number(0 - 2,147,483,647)
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     */
    public void setBlockNo(int blockNo) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            // The check runs before the assignment, so an out-of-range value throws and the old
            // block number stays.
            check.check(0, 0x7fffffff, blockNo);

            this.blockNo = blockNo;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Setter method for setting a character ID.
     *
     * @param charID character ID(0 - 4,294,967,295)
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     */
    public void setCharID(long charID) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            // Character IDs are unsigned 32-bit values kept in a long, so 0 to 0xffffffff is the
            // full accepted range.
            check.check(0L, 0xffffffffL, charID);

            this.charID = charID;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Setter method for setting a directory name.
     *
     * @param contentsName directory name
     *
     */
    public void setContentsName(String contentsName) {
        this.contentsName = contentsName;
    }

    /**
     * Setter method for setting a password for un-open contents.
     *
     * @param contentsPassword password for un-open contents
     *
     */
    public void setContentsPassword(String contentsPassword) {
        this.contentsPassword = contentsPassword;
    }

    /**
     * Setter method for setting a flow ID.
     *
     * @param flowID flow ID(0 - 4,294,967,295)
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     */
    public void setFlowID(long flowID) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            // XE_BOOKMARK_LAST_FLOWID, 0xfffffffe, lies inside this range and is accepted like any
            // other flow ID.
            check.check(0L, 0xffffffffL, flowID);

            this.flowID = flowID;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Setter method for setting a flow index.
     *
     * @param flowIndex Out of the masterplate, type of bookmark text(0 - 4,294,967,295)
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     *
     */
    public void setFlowIndex(long flowIndex) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            check.check(0L, 0xffffffffL, flowIndex);

            this.flowIndex = flowIndex;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Setter method for setting a none-image flag.
     *
     * @param noneImageFlag true:none-image none-text false:other cases
     *
     */
    public void setNoneImageFlag(boolean noneImageFlag) {
        this.noneImageFlag = noneImageFlag;
    }

    /**
     * Setter method for setting an offset value.
     *
     * @param offset offset value(0 - 4,294,967,295)
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     */
    public void setOffset(long offset) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            // XE_BOOKMARK_LAST_FLOWOFFSET, 0xfffffffe, also passes this check; MAX_OFFSET,
            // 0xffffffff, is the top of the range.
            check.check(0L, 0xffffffffL, offset);

            this.offset = offset;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Setter method for setting a BBMLParam string including a page scroll position.
     *
     * @param paramString The BBMLParam string.
     *
     */
    public void setParamString(String paramString) {
        this.paramString = paramString;
    }

    /**
     * Setter method for setting a second direction clipping offset.
     *
     * @param secClippingOffset second direction clipping offset(-1 - 65,535)<br>
     *                          -1 is default value
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     */
    public void setSecClippingOffset(short secClippingOffset) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            // As in the constructor, a short parameter limits the usable range to -1 through
            // 32767.
            check.check(-1, 0xffff, secClippingOffset);

            this.secClippingOffset = secClippingOffset;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Setter method for setting a second direction start position.
     *
     * @param secDirStartPos second direction start position(0 - 65,535)
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     */
    public void setSecDirStartPos(short secDirStartPos) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            // A short parameter limits the usable range to 0 through 32767 even though the check
            // allows up to 65535.
            check.check(0, 0xffff, secDirStartPos);

            this.secDirStartPos = secDirStartPos;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Setter method for setting a siori string.
     *
     * @param sioriString siori string
     *
     */
    public void setSioriString(String sioriString) {
        this.sioriString = sioriString;
    }

    /**
     * Setter method for setting a preceding character string.
     *
     * @param topString preceding character string
     *
     */
    public void setTopString(String topString) {
        this.topString = topString;
    }

    /**
     * Setter method for setting a word ID.
     *
     * @param wordID word ID(0 - 65,535)
     * @exception IllegalArgumentException If the argument is out of the range of acceptable values, this exception is
     *                    raised.
     */
    public void setWordID(int wordID) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            // The default MAX_WORD_ID, 0xffff, is the largest value this check accepts.
            check.check(0, 0xffff, wordID);

            this.wordID = wordID;
        } catch(IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Setter method for setting a character string for bookmark.
     *
     * @param wordString character string for bookmark
     *
     */
    public void setWordString(String wordString) {
        this.wordString = wordString;
    }

}
