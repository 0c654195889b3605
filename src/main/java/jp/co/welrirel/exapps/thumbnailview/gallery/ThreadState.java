package jp.co.welrirel.exapps.thumbnailview.gallery;

/**
 * The two states of a decoding thread; ThreadInfo starts in ALLOW.
 */
enum ThreadState {
        CANCEL,
        ALLOW,
}
