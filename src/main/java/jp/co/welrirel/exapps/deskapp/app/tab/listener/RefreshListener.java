/*
 * Forwards flag 1 to owner.handleTabAction() and ignores every other flag and all data. No render
 * is requested here.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import jp.co.welrirel.graphics.scene.ValueListener;

class RefreshListener implements ValueListener {

	final TabSprite owner;

	RefreshListener(TabSprite owner) {
		this.owner = owner;
	}

	@Override
	public void onValueChanged(int flag, Object data) {
          switch (flag) {
          case 1:
              owner.handleTabAction();
              break;
          default:
              break;
          }
      }
}
