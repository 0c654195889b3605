/*
 * Reacts to item actions by branching on mainPanel's mode, so each callback does different work
 * per mode and nothing further for modes it does not list. onFocusItem marks mainPanel busy before
 * its switch and onLongPressItem clears it after its switch, so the two bracket a transition.
 * onDragItem, and onFocusItem in modes 5, 7 and 8, turn the tab's panels off, while
 * onLongPressItem in modes 3 and 4 and onCancelItem in every mode turn them back on and re-enable
 * the app.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.deskapp.app.list.ItemActionListener;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.util.log.LogUtil;

/**
 * メインパネルのモードに応じて各パネルの状態を更新するクラス
 */
class StateListener implements ItemActionListener {
    final BrowserTab panel;

    StateListener(BrowserTab panel) {
        this.panel = panel;
    }

    /**
     * 処理中にしてからモードに応じた更新を行う
     */
    @Override
    public void onFocusItem(int index) {
    	// Busy is set in every mode, before the switch, and stays set until onLongPressItem clears
    	// it.
    	this.panel.mainPanel.setBusy(true);

        switch (this.panel.mainPanel.getMode()) {
        case 3:
        	this.panel.sidePanel.moveToNext();

            break;

        case 5:
        	// Modes 5, 7 and 8 all deactivate the panels; mode 5 also resets and refreshes the
        	// side panel.
        	this.panel.setPanelActive(false);
        	this.panel.sidePanel.reset();
        	this.panel.sidePanel.refresh();

            break;

        case 7:
        	this.panel.setPanelActive(false);

            break;

        case 8:
        	this.panel.setPanelActive(false);

            break;
        }
    }

    /**
     * メインパネルのモードに応じた更新を行う
     */
    @Override
    public void onOpenItem(int index) {
        switch (this.panel.mainPanel.getMode()) {
        case 3:
        	// In mode 3 the main panel is paused, prepared and resumed in that order.
        	this.panel.mainPanel.pause();
        	this.panel.mainPanel.prepare();
        	this.panel.mainPanel.resume();

            break;

        case 4:
        	this.panel.mainPanel.select(index);

            break;

        case 5:
        	this.panel.mainPanel.pause();
        	this.panel.mainPanel.deactivate();
        	this.panel.mainPanel.cancelTransitions();

            break;

        case 6:
        	this.panel.sidePanel.reset();
        	this.panel.sidePanel.refresh();

            break;

        case 7:
        	// Modes 7 and 8 move the main panel to states 4 and 6 respectively.
        	this.panel.mainPanel.setState(4, null);

            break;

        case 8:
        	this.panel.mainPanel.setState(6, null);

            break;
        }
    }

    /**
     * モードに応じた後処理を行い、処理中を解除する
     */
    @Override
    public void onLongPressItem(int index) {
    	this.panel.sidePanel.cancelTransitions();

        // The current view is cast to TabSprite before the switch, in every mode, though only mode
        // 5 uses it.
        TabSprite items = ((TabSprite) this.panel.getCurrentView());

        switch (this.panel.mainPanel.getMode()) {
        case 3:
        	// Modes 3 and 4 run the same steps: states set, side panel committed and finished,
        	// main selection committed and unlocked, the app re-enabled and panels reactivated.
        	this.panel.mainPanel.setState(2, null);
        	this.panel.sidePanel.setState(0, null);
        	this.panel.sidePanel.commit();
        	this.panel.sidePanel.finishTransition();
        	this.panel.mainPanel.commitSelection();
        	this.panel.mainPanel.setLocked(false);
        	((DeskApp) this.panel.app).setAllDisable(false);
        	this.panel.setPanelActive(true);

            break;

        case 4:
        	this.panel.mainPanel.setState(2, null);
        	this.panel.sidePanel.setState(0, null);
        	this.panel.sidePanel.commit();
        	this.panel.sidePanel.finishTransition();
        	this.panel.mainPanel.commitSelection();
        	this.panel.mainPanel.setLocked(false);
        	((DeskApp) this.panel.app).setAllDisable(false);
        	this.panel.setPanelActive(true);

            break;

        case 5:
        	this.panel.sidePanel.stopTransition();
        	this.panel.mainPanel.finishSwipe();

            // The main panel finishes only when the view's current index matches the overlay's;
            // mode 6 finishes it without this check.
            if (items.getCurrentIndex() == this.panel.overlay
                    .getCurrentIndex()) {
            	this.panel.mainPanel.finish();
            }

            break;

        case 6:
        	this.panel.sidePanel.cancelTransitions();
        	this.panel.sidePanel.stopTransition();
        	this.panel.mainPanel.finishSwipe();
        	this.panel.mainPanel.finish();

            break;
        }
        // Busy is cleared in every mode, including those the switch does not list.
        this.panel.mainPanel.setBusy(false);
    }

    /**
     * ログを出力し、パネルを非活性にする
     */
    @Override
    public void onDragItem(int index) {
        // Only logs and deactivates the panels; the index is not used.
        LogUtil.trace("3D", "on raise title magazine begin.");

        this.panel.setPanelActive(false);
    }

    /**
     * タブが動いていなければサイドパネルを操作可能にする
     */
    @Override
    public void onDropItem(int index) {
        switch (this.panel.mainPanel.getMode()) {
        case 3:
            // The side panel becomes interactive only while the overlay is not busy; otherwise the
            // drop has no effect.
            if (!this.panel.overlay.isBusy()) {
            	this.panel.sidePanel.setInteractive(true);
            	this.panel.sidePanel.setState(3, null);
            	// Only mode 3 passes the dropped index on to the main panel.
            	this.panel.mainPanel.setSelectedIndex(index);
            }

            break;

        case 4:
            if (!this.panel.overlay.isBusy()) {
            	this.panel.sidePanel.setInteractive(true);
            	this.panel.sidePanel.setState(3, null);
            }

            break;
        }
    }

    /**
     * 選択を解除し、パネルを元の状態に戻す
     */
    @Override
    public void onCancelItem(int index) {
        // Modes 5 and 6 run the same reset of the main panel and clear the side panel; other modes
        // skip straight to the common steps below.
        switch (this.panel.mainPanel.getMode()) {
        case 5:
        	this.panel.mainPanel.setState(0, null);
        	this.panel.mainPanel.commitSelection();
        	this.panel.mainPanel.setLocked(false);
        	this.panel.sidePanel.clear();

            break;

        case 6:
        	this.panel.mainPanel.setState(0, null);
        	this.panel.mainPanel.commitSelection();
        	this.panel.mainPanel.setLocked(false);
        	this.panel.sidePanel.clear();

            break;
        }
        // Runs in every mode: the overlay's current tab is reselected.
        this.panel.overlay.selectTab(this.panel.overlay.getCurrentIndex());
        this.panel.setPanelActive(true);

        // The carousel, cast from the current view, is refreshed only when the main panel asks for
        // it.
        if (this.panel.mainPanel.needsRefresh) {
        	((TabCarousel) this.panel.getCurrentView()).refreshAll();
        }
        ((DeskApp) this.panel.app).setAllDisable(false);
        // refreshState runs last, after the panels and the app have been re-enabled.
        this.panel.refreshState();
    }
}
