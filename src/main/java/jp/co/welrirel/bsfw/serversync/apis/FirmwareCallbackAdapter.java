/*
 * Relays each check result from the service to the owner's current listener; a result that arrives
 * while no listener is set is dropped.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import jp.co.welrirel.bsfw.serversync.FirmwareCheckCallbackStub;

/**
 * CheckFirmwareServiceからの結果をFirmwareListenerへ中継する
 */
class FirmwareCallbackAdapter extends FirmwareCheckCallbackStub {
    final FirmwareApi mOwner;
    
    FirmwareCallbackAdapter(final FirmwareApi owner) {
        this.mOwner = owner;
    }

    @Override
    public void onCheckResult(boolean isUpdated) {
        if (null != mOwner.mListener) {
            mOwner.mListener.onFinished(isUpdated);
        }
    }
}
