/*
 * Counts per-page render completions and sends one onSizeChanged to the owner's listener when the
 * count equals the owner's visiblePages (one or two); onReset passes straight through.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

// 表示中の全ページの描画完了後にリスナーへ通知する
class ForwardingCallback
  implements RenderListener
{
  int pagesDone;
  final GimMihirakiZoomMng owner;
  
  ForwardingCallback(GimMihirakiZoomMng mng){
    this.owner = mng;
    this.pagesDone = 0;
  }

  @Override
  public void onReset(){
    if (this.owner.listener != null){
      try{
        this.owner.listener.onReset();
      }catch (NullPointerException e){} 
    }
  }

  @Override
  public void onSizeChanged(int newWidth, int newHeight){
    ++this.pagesDone;
    // Equality rather than >= means only the report that completes the set is forwarded.
    if ((this.pagesDone == this.owner.visiblePages) && (this.owner.listener != null)){
      this.owner.listener.onSizeChanged(newWidth, newHeight);
    }
  }
}
