/*
 * Reads page image files for the view through the session's file access. Each name is resolved
 * against the root folder that was taken from the view record at construction.
 */
package jp.co.welrirel.test;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.DataBuffer;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;

class PageLoader {

    final NewImageView owner;
    private String rootFolder;
    private BvaSession fileManager;
    private Daotbl_viewid viewRecord;

    public PageLoader(NewImageView owner, BvaSession session, Daotbl_viewid record) {
        this.owner = owner;
        this.fileManager = session;
        this.viewRecord = record;
        this.rootFolder = viewRecord.getCOLV_root_folder();
    }

    public DataBuffer openPage(String fileName) {
        DataBuffer readStream = null;
        if (fileName != null) {
            // The path is the root folder, a slash and the file name. A null name returns null
            // without reading anything.
            String filePath = rootFolder + "/" + fileName;
            readStream = fileManager.readFile(filePath);
        }
        return readStream;
    }
}
