/*
 * Completion listener given to the table model; when run it unlocks the controller and then calls
 * resetAll, whose guarded steps act only while unlocked.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.exapps.deskapp.layout.Callback;

class InputCallback implements Callback {

    InputCallback(final TableInputController inputController) {
        controller = inputController;
    }

    private final TableInputController controller;

    @Override
    public void run() {
        controller.locked = false;
        controller.resetAll();
    }

}
