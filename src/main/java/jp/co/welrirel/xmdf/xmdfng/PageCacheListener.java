package jp.co.welrirel.xmdf.xmdfng;

/**
 * What ViewerCommandHandler posts with message 5 after reopening the page where a search started:
 * the search command (1 and 2 restart backwards, 3 forwards) and the toast to show then.
 */
class PageCacheListener {
    private final int mode;
    private final int toastCode;

    PageCacheListener(int mode, int toastCode) {
        this.mode = mode;
        this.toastCode = toastCode;
    }

    int getMode() {
        return mode;
    }

    int getToastCode() {
        return toastCode;
    }
}
