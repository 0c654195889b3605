/*
 * Base action handler: subclasses implement execute, while canStart, canStop and canFinish default
 * to true and reset does nothing.
 */
package jp.co.welrirel.xmdf.xmdfng;

public abstract class ActionHandlerBase {
    public boolean canStart() {
        return true;
    }

    public abstract boolean execute();

    public boolean canStop() {
        return true;
    }

    public void reset() {
    }

    public boolean canFinish() {
        return true;
    }
}
