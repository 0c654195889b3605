/*
 * Counts per-page render completions and starts the owner's pending pageThread once the count
 * equals visiblePages; onReset interrupts that thread instead.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

// 表示中の全ページの描画完了後に描画スレッドを開始する
class ThreadStartCallback
  implements RenderListener
{
  int pagesDone;
  final GimMihirakiZoomMng owner;
  
  ThreadStartCallback(GimMihirakiZoomMng mng){
    this.owner = mng;
    this.pagesDone = 0;
  }

  @Override
  public void onReset(){
    if (this.owner.pageThread != null){
      try{
        this.owner.pageThread.interrupt();
      }catch (NullPointerException e){} 
    }
  }

  @Override
  public void onSizeChanged(int newWidth, int newHeight){
    ++this.pagesDone;
    // pageThread is read from the owner when called, not captured at construction.
    if ((this.pagesDone == this.owner.visiblePages) && (this.owner.pageThread != null))
     this.owner.pageThread.start();
  }
}
