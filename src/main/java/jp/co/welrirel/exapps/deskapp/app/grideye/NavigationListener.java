/*
 * Forwards page, result and lock events to the Scene3DView owner; a lock turns touch input off and
 * an unlock turns it back on.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

/**
 * ページ選択通知を受け取るリスナー
 */
class NavigationListener implements SelectionListener {
    final Scene3DView owner;

    NavigationListener(Scene3DView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int pos) {
        owner.onSelect(pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, int data) {
        // 値が20～22で requestCode == -1 の場合のみ選択として扱う
        if (data != 20 && data != 21 && data != 22 || requestCode != -1) {
            owner.setLevel(resultCode);
        } else {
            owner.onSelect(data);
        }
    }

    @Override
    public void onLockChanged(boolean locked) {
        owner.setTouchEnabled(!locked);
    }
}
