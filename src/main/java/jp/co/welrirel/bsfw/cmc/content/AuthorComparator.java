/*
 * Orders Author objects by the natural String order of their names, through a raw Comparator that
 * casts both arguments to Author.
 */
package jp.co.welrirel.bsfw.cmc.content;

import java.io.Serializable;
import java.util.Comparator;

class AuthorComparator implements Serializable, Comparator {

    private static final long serialVersionUID = 7980019612817392519L;

    public int compareAuthors(final Author author1, final Author author2) {
        // Compares by UTF-16 code unit, so for example "B" sorts before "a".
        return author1.getAuthorName().compareTo(author2.getAuthorName());
    }

    @Override
    public int compare(final Object entry1, final Object entry2) {
        // An argument that is not an Author throws ClassCastException here.
        return compareAuthors((Author) entry1, (Author) entry2);
    }

}
