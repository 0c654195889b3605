package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import jp.co.welrirel.exapps.deskapp.ui.drawing.ActivationListener;

/**
 * Mirrors the sprite's enter and exit onto the owner's active state.
 */
class StateListener implements ActivationListener {

    final TabSprite owner;   
    
    StateListener(TabSprite owner) {
        this.owner = owner;
    }

    @Override
    public void onEnter() {

        owner.activate();

    }

    @Override
    public void onExit() {

        owner.deactivate();

    }
}
