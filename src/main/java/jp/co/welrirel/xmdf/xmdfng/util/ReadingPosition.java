/*
 * Parses the part after '#' of a position string such as x#pg=12,3&ct=7&vm=S into page 12,
 * sub-page 3, content tag 7 and view mode S, with defaults when a part is missing.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

class ReadingPosition {
	private static final String TYPE_DOCUMENT = "D";
	private static final String TYPE_SECTION = "S";
	private static final String TYPE_CHAPTER = "C";
	final BookmarkControl control;
	String contentTag;
	String parts[];
	String pageParts[];
	String pageValues[];
	String viewMode;

	/**
	 * Parts are taken by position, not by key: the second '&' part loses 'ct=' whatever it holds,
	 * and replace strips the prefix anywhere in the part.
	 */
	private void parse(String s)
	{
		if(s != null && s.length() > 0)
		{
			parts = s.split("&");
			if(parts.length > 0 && parts[0] != null)
			{
				parts[0] = parts[0].replace("pg=", "");
				pageParts = parts[0].split(",");
				if(pageParts.length > 0 && pageParts != null)
				{
					pageValues[0] = pageParts[0];
					if(pageParts.length > 1)
						pageValues[1] = pageParts[1];
				}
				if(parts.length > 1 && parts[1] != null)
					contentTag = parts[1].replace("ct=", "");
				if(parts.length > 2 && parts[2] != null)
					viewMode = parts[2].replace("vm=", "");
			}
		}
	}

	private void reset()
	{
		pageValues[0] = "-1";
		pageValues[1] = "-1";
		contentTag = "-1";
		viewMode = "";
	}

	public ReadingPosition(BookmarkControl bookmarkControl)
	{
		control = bookmarkControl;
		pageValues = new String[]{"-1", "-1"};
		contentTag = "-1";
		viewMode = "";
		reset();
	}

	public String getPage()
	{
		return pageValues[0];
	}

	public void load(String s)
	{
		if(s != null && s.length() > 0)
		{
			reset();
			// A '#' at the start or the end, or no '#' at all, leaves every field at its reset
			// default.
			int i = s.indexOf("#");
			if(i > 0 && s.length() > i + 1)
				parse(s.substring(i + 1));
		}
	}

	public String getSubPage()
	{
		return pageValues[1];
	}

	/**
	 * Any mode other than exactly D, S or C makes all three checks false.
	 */
	public boolean isDocument()
	{
		return viewMode != null && viewMode.equals(TYPE_DOCUMENT);
	}

	public boolean isSection()
	{
		return viewMode != null && viewMode.equals(TYPE_SECTION);
	}

	public boolean isChapter()
	{
		return viewMode != null && viewMode.equals(TYPE_CHAPTER);
	}
}
