/*
 * Mutable holder for a primary state code plus two further codes, with named STATE_ values; -1 in
 * any field means not set. The setters overwrite all three fields at once and reset the ones they
 * are not given to -1, so a new state never keeps detail codes from the previous one.
 */
package jp.co.welrirel.bsfw.serversync;

/**
 * 状態コードと付随データを保持する。
 */
public class SyncState {
    // ステート
    public static final int STATE_0     = 0;
    public static final int STATE_110   = 110;
    public static final int STATE_111   = 111;
    public static final int STATE_120   = 120;
    public static final int STATE_130   = 130;
    public static final int STATE_150   = 150;
    public static final int STATE_170   = 170;
    public static final int STATE_180   = 180;
    public static final int STATE_220   = 220;
    public static final int STATE_230   = 230;
    public static final int STATE_240   = 240;
    public static final int STATE_250   = 250;
    public static final int STATE_260   = 260;
    public static final int STATE_270   = 270;
    public static final int STATE_280   = 280;

    /**
     * データ第1引数。
     */
    public int primaryCode = -1;
    /**
     * データ第2引数。
     */
    public int secondaryCode = -1;
    /**
     * データ第3引数。
     */
    public int tertiaryCode = -1;

    /**
     * The no-argument form starts at STATE_0 with the other two codes unset (-1).
     */
    public SyncState() {
        this.primaryCode = STATE_0;
    }

    public SyncState(int primary) {
        this.primaryCode = primary;
    }

    /**
     * The tertiary code keeps its -1 initializer.
     */
    public SyncState(int primary, int secondary) {
        this.primaryCode = primary;
        this.secondaryCode = secondary;
    }

    public SyncState(int primary, int secondary, int tertiary) {
        this.primaryCode = primary;
        this.secondaryCode = secondary;
        this.tertiaryCode = tertiary;
    }

    /**
     * primaryCodeを設定する。secondaryCode, tertiaryCodeは-1が設定される。
     */
    public void setPrimary(int primary) {
        this.primaryCode = primary;
        // Example: after setAll(120, 3, 7), setPrimary(130) leaves 130, -1, -1.
        this.secondaryCode = -1;
        this.tertiaryCode = -1;
    }

    /**
     * primaryCode, secondaryCodeを設定する。tertiaryCodeは-1が設定される。
     */
    public void setPrimarySecondary(int primary, int secondary) {
        this.primaryCode = primary;
        this.secondaryCode = secondary;
        // Example: setPrimarySecondary(220, 5) after setAll(120, 3, 7) leaves 220, 5, -1.
        this.tertiaryCode = -1;
    }

    /**
     * primaryCode, secondaryCode, tertiaryCodeを設定する。
     */
    public void setAll(int primary, int secondary, int tertiary) {
        this.primaryCode = primary;
        this.secondaryCode = secondary;
        this.tertiaryCode = tertiary;
    }
}
