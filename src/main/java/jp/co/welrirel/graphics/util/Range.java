package jp.co.welrirel.graphics.util;

/**
 * Mutable range of int indices from start to end. The callers name the two ends start/min/first
 * and end/max/last.
 */
public class Range {
    private int start;
    private int end;

    public Range() {
    }

    public Range(int start, int end) {
        set(start, end);
    }

    public void set(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getMin() {
        return start;
    }

    public int getFirst() {
        return start;
    }

    public int getFirstIndex() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getMax() {
        return end;
    }

    public int getLast() {
        return end;
    }

    public int getLastIndex() {
        return end;
    }
}
