package jp.co.welrirel.exapps.deskapp.layout;

/**
 * Fixed-size stack over a caller's array. It starts full, so top equals the array length.
 */
public final class ObjectStack {
    private int top;
    private final Object[] items;

    public ObjectStack(final Object[] items) {
        this.items = items;
        this.top = items.length;
    }

    public Object pop() {
        Object result = null;
        // Popping from an empty stack returns null and leaves top at 0, so later pushes are
        // still stored.
        if (this.top > 0 && --this.top < this.items.length) {
            result = this.items[this.top];
            this.items[this.top] = null;
        }
        return result;
    }

    public void push(final Object item) {
        // Pushing onto a full stack is silently dropped.
        if (this.top >= 0 && this.top < this.items.length) {
            this.items[this.top] = item;
            this.top += 1;
        }
    }

}
