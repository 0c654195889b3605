/*
 * Read-only holder for one dictionary region: a number, its screen bounds, an offset, a kind, a
 * label, a text and a short of bit flags. The constructor decodes bits 1, 2, 4 and 8 of the flags
 * into four booleans, so callers can test each bit without masking. The raw flags stay available
 * through getFlags.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Rect;

class DictEntry {
    private Rect bounds;
    private boolean flag1;
    private boolean flag2;
    private boolean flag4;
    private boolean flag8;
    private short flags;
    private short kind;
    private String label;
    private int number;
    private long offset;
    private String text;

    public DictEntry(int number, Rect bounds, long offset, short flags, short kind, String label, String text) {
        // All four booleans start false and are switched on only for bits that are set, so flags 0
        // leaves all four false.
        this.flag1 = false;
        this.flag8 = false;
        this.flag2 = false;
        this.flag4 = false;
        this.number = number;
        this.bounds = bounds;
        this.offset = offset;
        this.flags = flags;
        this.kind = kind;
        this.label = label;
        this.text = text;
        // Each bit is tested on its own, so any combination can be set. For example, flags 9
        // (binary 1001) sets flag1 and flag8 and leaves flag2 and flag4 false.
        if ((this.flags & 1) == 1) {
            this.flag1 = true;
        }
        if ((this.flags & 8) == 8) {
            this.flag8 = true;
        }
        if ((this.flags & 2) == 2) {
            this.flag2 = true;
        }
        if ((this.flags & 4) == 4) {
            this.flag4 = true;
        }
    }

    public int getNumber() {
        return this.number;
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public long getOffset() {
        return this.offset;
    }

    public short getFlags() {
        return this.flags;
    }

    public short getKind() {
        return this.kind;
    }

    public String getLabel() {
        return this.label;
    }

    public String getText() {
        return this.text;
    }

    public boolean isFlag1() {
        return this.flag1;
    }

    public boolean isFlag8() {
        return this.flag8;
    }

    public boolean isFlag4() {
        return this.flag4;
    }

    public boolean isFlag2() {
        return this.flag2;
    }
}
