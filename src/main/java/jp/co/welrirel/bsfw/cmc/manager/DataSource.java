/*
 * Declares the operations shared by the file and ZIP data sources; both implementations in this
 * package return 0 or -1 from open.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import java.util.ArrayList;

/**
 * データソースインターフェース
 *
 */
public interface DataSource {

    public int open(String path);

    public DataBuffer readCurrent();

    public DataBuffer readFile(String name);

    public DataBuffer readRange(String name, int start, int len);

    public int reset();

    public void discard(String path);

    public ArrayList listEntries(String dirName);

    public int getState();
}
