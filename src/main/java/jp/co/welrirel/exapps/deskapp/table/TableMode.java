package jp.co.welrirel.exapps.deskapp.table;

/**
 * Touch modes: ZOOM and FIX block scrolling, and keys are handled only in NORMAL.
 */
public enum TableMode {
	/** 通常状態.*/
    NORMAL,
    /** ドラッグ中.*/
    DRAG,
    /** 固定中.*/
    FIX,
    /** ズーム中.*/
    ZOOM,
}
