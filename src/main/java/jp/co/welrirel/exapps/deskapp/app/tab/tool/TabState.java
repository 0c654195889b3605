package jp.co.welrirel.exapps.deskapp.app.tab.tool;

/**
 * State number of the desk tab group (TabGroupPart reads 3 as the state that swallows MENU).
 */
public class TabState {

    private int state;

    public TabState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
