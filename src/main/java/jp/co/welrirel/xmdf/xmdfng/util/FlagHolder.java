/*
 * A mutable boolean holder, false when created, readable and writable directly or through
 * accessors.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class FlagHolder {
    public boolean flag;

    public FlagHolder() {
        flag = false;
    }

    public void setFlag(boolean val) {
        flag = val;
    }

    public boolean getFlag() {
        return flag;
    }
}
