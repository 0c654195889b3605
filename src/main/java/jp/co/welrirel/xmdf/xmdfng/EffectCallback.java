/*
 * Exposes the activity's mIsEffectingNow flag as an EffectSwitch, so setEnabled and isEnabled
 * write and read that one shared field directly.
 */
package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSwitch;

class EffectCallback implements EffectSwitch {
    final XmdfUIActivity activity;

    EffectCallback(final XmdfUIActivity xmdfUIActivity) {
        this.activity = xmdfUIActivity;
    }

    @Override
    public void setEnabled(final boolean enable) {
        activity.mIsEffectingNow = enable;
    }

    @Override
    public boolean isEnabled() {
        return activity.mIsEffectingNow;
    }
}
