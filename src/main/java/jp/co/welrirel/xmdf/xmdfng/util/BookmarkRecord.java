/*
 * Mutable holder for one bookmark's fields as they move between BookmarkManager and the store. The
 * locator may carry a suffix after its first '+', which parseLocator cuts off into a LocatorInfo.
 * Several setters lower down are aliases that write into other fields, so setViewId and setPage
 * change the same value.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class BookmarkRecord {
	private int type;
	private int page;
	private int position;
	private int color;
	private int offset;
	private int index;
	private int flags;

	private String title;
	private String locator;
	private String note;
	private String comment;
	
	private boolean checked = false;
    private LocatorInfo locatorInfo;

    /**
     * With title T, vertical true, marker false, offset 5 and colour 2 this gives
     * +0:1:T:true:false:5:2. LocatorInfo reads that as page 0, kind 1, name T, highlight, visible,
     * font size 5 and number 2. A ':' in the title breaks the seven-field count.
     */
    public static String buildLocatorString(String title, boolean isVertical,
            boolean showMarker, int offset, int color) {
        return "+" + "0" + ":" + "1" + ":" + title + ":" + isVertical
                + ":" + showMarker + ":" + offset + ":" + color;
    }

    public void setTitle(String title) {
		this.title = title;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The text before the first '+' stays as the locator, so a second call finds no '+' and keeps
	 * the first result. If a number fails to parse, the locator is already cut but locatorInfo
	 * stays null.
	 */
	public void parseLocator() {
        if (locator != null) {
            int rem = locator.indexOf("+");
            if (rem != -1) {
                try {
                    String remTag = locator.substring(rem + 1);
                    locator = locator.substring(0, rem);

                    locatorInfo = new LocatorInfo(remTag);
                } catch (NumberFormatException nfe) {
                    // a malformed suffix is ignored
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    // a malformed suffix is ignored
                }
            }
        }
    }

	public void setPage(int bkmkPage) {
		this.page = bkmkPage;
	}

	public void setLocator(String source) {
		this.locator = source;
	}

    /**
     * Parses on demand, so when there is no '+' or the parse failed, every call tries again and
     * returns null.
     */
    public LocatorInfo getLocatorInfo() {
        if (locatorInfo == null) {
            parseLocator();
        }
        return locatorInfo;
    }

	public void setPosition(int position) {
		this.position = position;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public int getType() {
		return this.type;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getPage() {
		return this.page;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getPosition() {
		return this.position;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getColor() {
		return this.color;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getOffset() {
		return this.offset;
	}

	private int sequence;

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getIndex() {
		return this.index;
	}

	public String getTitle() {
		return this.title;
	}

	public String getLocator() {
		return this.locator;
	}

	public int getFlags() {
		return this.flags;
	}

	public int getSequence() {
		return this.sequence;
	}

	public String getComment() {
		return this.comment;
	}
	
	public boolean isChecked() {
		return this.checked;
	}

	public String getNote() {
		return this.note;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setViewId(int viewId) {
		setPage(viewId);
	}

	public void setFlowKey(int flowKey) {
		setPosition(flowKey);
	}

	public void setStartOffset(int startOffset) {
		setColor(startOffset);
	}

	public void setEndOffset(int endOffset) {
		setOffset(endOffset);
	}

	public void setLabel(String label) {
		setTitle(label);
	}

	/** マーカー文字列は表示名(comment)として保存されます。 */
	public void setMarker(String marker) {
		setComment(marker);
	}

	/** マーカーの色はセクション開始位置(sequence)として保存されます。 */
	public void setMarkColor(int color) {
		setSequence(color);
	}

	/**
	 * This and getPositionString both read the locator, so once it is parsed they no longer
	 * include the '+' suffix.
	 */
	public String getBookMarkText() {
		return getLocator();
	}

	public void setBookMarkText(String text) {
		setLocator(text);
	}

	private String linkId;

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getPositionString() {
		return getLocator();
	}

	/** 動画の再生情報(ロケータ末尾の"+..."部分)を解析します。 */
	public void prepareMovieInfo() {
		parseLocator();
	}

	/**
	 * Unlike getLocatorInfo this never parses, so it returns null until prepareMovieInfo or
	 * getLocatorInfo has run.
	 */
	public MovieInfo getMovieInfo() {
		return locatorInfo;
	}

	private static final int FLAG_NONE = 0;
	private static final String COLON_SEPARATOR = ":";
	private static final String PLUS_SEPARATOR = "+";

	private static final int FLAG_SET = 1;
	private static final int FLAG_UNSET = 0;

	/** 移動先のビューID(getPage と同じ)。 */
	public int getTarget() {
		return getPage();
	}
}
