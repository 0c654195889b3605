/*
 * Orders TagRecord objects by name for mergeTagItems, ascending by String.compareTo, with null
 * names after all named ones.
 */
package jp.co.welrirel.exapps.cloudshelf;

import java.util.Comparator;

import jp.co.welrirel.bsfw.cmc.store.TagRecord;

class TagItemComparator implements Comparator 
{
    final BookmarkDownloader downloader;

    TagItemComparator(BookmarkDownloader downloader)
    {
        this.downloader = downloader;
    }

    /**
     * Raw Comparator entry point; any element that is not a TagRecord throws ClassCastException.
     */
    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compare((TagRecord)lhs, (TagRecord)rhs);
    }

    /**
     * Orders tags by name; tags without a name come last.
     */
    public int compare(TagRecord tag1, TagRecord tag2)
    {
        int ret = 0;
        String name1 = tag1.getName();
        String name2 = tag2.getName();
        if(name1 == null)
        {
            if(name2 == null)
            {
                ret = 0;
            } else
            {
                ret = 1;
            }
        } else
        if(name2 == null)
        {
            ret = -1;
        } else
        {
            // compareTo is case-sensitive and works by UTF-16 code unit, so "B" sorts before "a".
            ret = name1.compareTo(name2);
        }
        return ret;
    }
}
