package jp.co.welrirel.exapps.bookshelfapp;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;

/**
 * The list item data class.
 */
public class BookshelfItem {
    public ContentInfo2 book;
    public boolean selected;
}
