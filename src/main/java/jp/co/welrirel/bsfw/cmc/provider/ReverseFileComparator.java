/*
 * Orders Files in descending path order by swapping File.compareTo's arguments; non-File arguments
 * throw ClassCastException.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import java.io.File;
import java.util.Comparator;

class ReverseFileComparator implements Comparator {
    public int compareReversed(File f1, File f2) {
        return f2.compareTo(f1);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareReversed((File)o1, (File)o2);
    }
}
