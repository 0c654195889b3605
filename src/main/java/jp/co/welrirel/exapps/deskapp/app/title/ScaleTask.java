/*
 * Holds a scale value and, when run, passes it to the owning tab's setScaleAnimated.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

class ScaleTask implements Runnable {
    final BrowserTab owner;
    private float scale;

    public ScaleTask(BrowserTab tab, float scale) {
        owner = tab;
        this.scale = scale;
    }

    @Override
    public void run() {
        owner.setScaleAnimated(scale);
    }
}
