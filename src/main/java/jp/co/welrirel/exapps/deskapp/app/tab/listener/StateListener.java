/*
 * Sets the owner active when its state is entered and inactive when it is exited, passing no other
 * data.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;


class StateListener implements jp.co.welrirel.exapps.deskapp.drawing.StateListener {

    final TabSprite owner;   
    
    StateListener(TabSprite owner) {
        this.owner = owner;
    }

    @Override
    public void onEnter() {

        owner.setActive(true);

    }

    @Override
    public void onExit() {

        owner.setActive(false);

    }
}
