/*
 * Wraps one ManagerBridge, created in the constructor, and turns its integer status codes into
 * plain return values for callers. Open calls store a nonzero result through setHeap and return
 * the value from getError on success. Later calls read getHeap to decide whether to proceed, so
 * the value left by the last open gates listItems, getSize and getLastMessage. Block reads
 * allocate a Java buffer, fill it through the bridge and wrap it in a DataBuffer, recording
 * RESULT_NO_MEMORY when that allocation fails.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;

public class ContentManager {

    private ManagerBridge bridge = null;

    public ContentManager() {
        bridge = new ManagerBridge();
    }

    /**
     * Reading consumes the code: a nonzero getHeap makes this return getPending and then store -1
     * through setHeap; otherwise -1 is returned.
     */
    public int takeError() {
        int errCode = -1;
        if (bridge.getHeap() != 0) {
            errCode = bridge.getPending();
            bridge.setHeap(-1);
        }
        return errCode;
    }

    /**
     * Returns 0 when openFile fails, after saving its nonzero code with setHeap; on success (0)
     * the returned index comes from getError, so callers tell failure apart through getHeap or
     * takeError.
     */
    public int openHandle(String path, int num) {
        int errCode = bridge.openFile(path, num);
        int idx = 0;
        if (errCode == 0) {
            idx = bridge.getError();
        } else {
            bridge.setHeap(errCode);
        }
        return idx;
    }

    public int readData(String path, int offset, int length, byte[] buff) {
        // Rejects a nonpositive length, a null buffer or one shorter than length before calling
        // the bridge; e.g. length 16 with an 8-byte buff returns -1.
        if (length <= 0 || buff == null || buff.length < length) {
            return -1;
        }
        return bridge.readBytes(path, offset, length, buff);
    }

    public int openWithContext(String path, int num, ContextWrapper context) {
        // Same contract as openHandle, but a null path or context, or a num of 0 or less, returns
        // -1 without touching the heap value.
        if (path == null || num <= 0 || context == null) {
            return -1;
        }
        int idx = 0;
        int errCode = bridge.openInContext(path, num, context);
        if (errCode == 0) {
            idx = bridge.getError();
        } else {
            bridge.setHeap(errCode);
        }
        return idx;
    }

    public ArrayList listItems(String path) {
        ArrayList<String> items = null;
        // Lists entries only while getHeap is nonzero; otherwise, or when the bridge returns null,
        // the result is null rather than an empty list.
        if (bridge.getHeap() != 0) {
            String[] res = bridge.listEntries(path);
            if (res != null) {
                items = new ArrayList(Arrays.asList(res));
            }
        }
        return items;
    }

    public DataBuffer readBlock(String path, int offset, int length) {
        DataBuffer holder = null;
        if (length > 0) {
            try {
                byte[] buffer = new byte[length];
                if (buffer != null) {
                    // The buffer is sized to the requested length and handed whole to the
                    // DataBuffer, with readLen recording how many bytes the bridge reported; a
                    // negative readLen yields null.
                    int readLen = bridge.readBytes(path, offset, length, buffer);
                    if (readLen >= 0) {
                        holder = new DataBuffer(readLen, buffer);
                    }
                }
            } catch (OutOfMemoryError e) {
                holder = null;
                // Records the allocation failure on the bridge so getErrorCode reports
                // RESULT_NO_MEMORY; other exceptions just yield null.
                bridge.setError(ManagerBridge.RESULT_NO_MEMORY);
            } catch (Exception e) {
                holder = null;
            }
        }
        return holder;
    }

    public int getSize(String path) {
        int ret = -1;
        if (bridge.getHeap() >= 0) {
            ret = bridge.getFileSize(path);
        }
        return ret;
    }

    public String getLastMessage() {
        String strRet = null;
        if (bridge.getHeap() > 0) {
            strRet = bridge.getMessage();
        }
        return strRet;
    }

    public DataBuffer getEmptyResult() {
        return null;
    }

    public DataBuffer readAll(String path) {
        DataBuffer result = null;
        // getSize returns -1 when getHeap is negative, so a failed open, an unknown size or an
        // empty file all end with a null result.
        int szBuff = getSize(path);
        if (szBuff > 0) {
            try {
                byte[] buffer = new byte[szBuff];
                if (buffer != null && bridge.readAll(path, buffer) >= 0) {
                    result = new DataBuffer(szBuff, buffer);
                }
            } catch (OutOfMemoryError e) {
                result = null;
                bridge.setError(ManagerBridge.RESULT_NO_MEMORY);
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    public int getHeapSize() {
        return bridge.getHeap();
    }

    public void deleteFile(final String fn) {
    }

    public int getErrorCode() {
        return bridge.getError();
    }

    public ArrayList listArray(String dir) {
        // Unlike listItems, this uses the static listing call and does not consult getHeap.
        String[] list = ManagerBridge.listNames(dir);
        return list != null ? new ArrayList(Arrays.asList(list)) : null;
    }

}
