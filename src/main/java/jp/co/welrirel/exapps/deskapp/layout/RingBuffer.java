/*
 * Synchronized stack of fixed capacity that wraps around. push advances the cursor modulo the
 * capacity and overwrites the oldest slot once the buffer is full; pop takes the cursor's slot,
 * nulls it and steps the cursor back.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import java.util.ArrayList;

/**
 * リングバッファ
 */
public class RingBuffer {

    private ArrayList items = new ArrayList();

    private int capacity = 0;
    private int cursor = -1;

    public RingBuffer(final int cap) {
        super();
        this.capacity = cap;
    }

    public synchronized Object pop() {
        Object poped = null;
        if (this.cursor != -1 && this.cursor < this.items.size()) {
                poped = this.items.get(this.cursor);
                this.items.set(this.cursor, null);

            this.cursor--;
            // With capacity 3, after pushing a, b, c and d (d overwrites a), pops return d, c and
            // b, then null from the emptied slots.
            this.cursor = (this.cursor + this.capacity) % this.capacity;
        }
        return poped;
    }

    public synchronized void push(final Object item) {
        if (item != null) {
            this.cursor++;
            this.cursor %= this.capacity;
            if (this.cursor >= this.items.size()) {
                this.items.add(item);
            } else {
                this.items.set(this.cursor, item);
            }
        }
    }

}
