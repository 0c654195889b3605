/*
 * Adapts the owning TouchController to RenderState by forwarding each call to owner.callback after
 * a null check on every call. With no callback, queries answer 0, false or null. setFlags and
 * reset then also update the controller's touch state, even when there is no callback.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.welrirel.xmdf.xmdfng.listener.RenderState;

class ViewerDelegate implements RenderState {

    final TouchController owner;

    ViewerDelegate(TouchController owner) {
        this.owner = owner;
    }

    @Override
    public int getType() {
        return owner.callback != null ? owner.callback.getType() : 0;
    }

    @Override
    public Bitmap getBitmap(boolean clear) {
        return owner.callback != null ? owner.callback.getBitmap(clear) : null;
    }

    @Override
    public void setFlags(boolean effect, boolean scroll) {
        if (owner.callback != null) {
            owner.callback.setFlags(effect, scroll);
        }
        // This runs whether or not a callback exists: a touchState of 1 drops to 0, input is
        // disabled, and busy is cleared, in that order.
        if (owner.touchState == 1) { owner.touchState = 0; }
        owner.disableInput();
        owner.busy = false;
    }

    @Override
    public boolean isReady() {
        return owner.callback != null ? owner.callback.isReady() : false;
    }

    @Override
    public boolean isRunning() {
        return owner.callback != null ? owner.callback.isRunning() : false;
    }

    @Override
    public Rect getRectA() {
        return owner.callback != null ? owner.callback.getRectA() : null;
    }

    @Override
    public Rect getRectB() {
        return owner.callback != null ? owner.callback.getRectB() : null;
    }

    @Override
    public Rect getRectC() {
        return owner.callback != null ? owner.callback.getRectC() : null;
    }

    @Override
    public float getScale() {
        return owner.callback != null ? owner.callback.getScale() : 0.0f;
    }

    @Override
    public Bitmap getSnapshot() {
        return owner.callback != null ? owner.callback.getSnapshot() : null;
    }

    @Override
    public void reset() {
        if (owner.callback != null) {
            owner.callback.reset();
        }
        // Same follow-up as in setFlags, so both calls leave the controller with busy false and
        // touchState not equal to 1.
        if (owner.touchState == 1) { owner.touchState = 0; }
        owner.disableInput();
        owner.busy = false;
    }

    @Override
    public int getStatus() {
        return owner.callback != null ? owner.callback.getStatus() : 0;
    }
}
