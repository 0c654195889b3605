/*
 * Common page source contract, implemented here by PackedPageSource and RawPageSource.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

interface PageDataSource {
    int getPageCount();

    byte[] readPage(int index);

    int getHeight();

    int getFrameCount();

    int getThumbWidth();

    int getThumbHeight();
}
