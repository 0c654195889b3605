/*
 * When the book detail view closes, removes it from DeskApp, requests a render of mRenderView,
 * then clears the view reference and the shown flag.
 */
package jp.co.welrirel.exapps.deskapp;

import jp.co.welrirel.exapps.deskapp.app.bookdetail.OnCloseListener;

class BookDetailCloseListener
  implements OnCloseListener
{
  final DeskApp deskApp;

  BookDetailCloseListener(DeskApp deskApp)
  {
    this.deskApp = deskApp;
  }

  @Override
  public void onClose()
  {
    this.deskApp.removeBookDetalView();
    this.deskApp.mRenderView.requestRender();
    this.deskApp.mBookDetalView = null;
    this.deskApp.mBookDetailIsShow = false;
  }
}
