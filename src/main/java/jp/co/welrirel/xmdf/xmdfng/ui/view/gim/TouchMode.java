package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

/**
 * Touch modes of the view.
 */
enum TouchMode
{
    NONE,
    DRAG,
    PICH;
}
//--EOF:TouchMode.java
