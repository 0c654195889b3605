/*
 * Collects animation resource ids in one holder, so callers name an animation through a field here
 * instead of through R.anim. Each value is read from the generated R class, so deleting or
 * renaming a file under res/anim stops this class from compiling rather than failing at run time.
 */
package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class AnimIds {

    /**
     * Private so the class is never instantiated; it holds only static ids.
     */
    private AnimIds() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int ENTER_ANIM = R.anim.enter_anim;
    public static final int EXIT_ANIM = R.anim.exit_anim;
    public static final int F = R.anim.f;
    public static final int G = R.anim.g;
    public static final int I = R.anim.i;
    public static final int SWITCH_ENTER_ANIM = R.anim.switch_enter_anim;
    public static final int SWITCH_EXIT_ANIM = R.anim.switch_exit_anim;
    public static final int VIEWER_ENTER_ANIM = R.anim.viewer_enter_anim;
    /**
     * From here on, a camelCase field maps to the same letters lowercased with no separator, as
     * backExit to backexit, because resource file names allow only lowercase letters, digits and
     * underscores.
     */
    public static final int backExit = R.anim.backexit;
    public static final int deskExit = R.anim.deskexit;
    /**
     * Not an alias of deskExit: desk_exit and deskexit are two separate files, so swapping these
     * fields changes which animation plays.
     */
    public static final int desk_exit = R.anim.desk_exit;
    public static final int exitAnimation = R.anim.exitanimation;
    public static final int first_enter = R.anim.first_enter;
    public static final int first_exit = R.anim.first_exit;
    public static final int moveEnter = R.anim.moveenter;
    public static final int moveExit = R.anim.moveexit;
    public static final int next_enter = R.anim.next_enter;
    public static final int next_exit = R.anim.next_exit;
    public static final int return_exit = R.anim.return_exit;
    public static final int return_top_exit = R.anim.return_top_exit;
    public static final int shelf_close = R.anim.shelf_close;
    public static final int slideInAnimation = R.anim.slideinanimation;
    public static final int slideOutAnimation = R.anim.slideoutanimation;
    public static final int store_enter = R.anim.store_enter;
    public static final int store_exit = R.anim.store_exit;
    public static final int switchBackIn = R.anim.switchbackin;
    public static final int switchBackOut = R.anim.switchbackout;
    public static final int switchForwardIn = R.anim.switchforwardin;
    public static final int switchForwardOut = R.anim.switchforwardout;
    /**
     * switch_enter and switch_exit are separate files from SWITCH_ENTER_ANIM, SWITCH_EXIT_ANIM and
     * the switchForward and switchBack pairs; each field reads its own resource.
     */
    public static final int switch_enter = R.anim.switch_enter;
    public static final int switch_exit = R.anim.switch_exit;
    public static final int toDetailIn = R.anim.todetailin;
    public static final int toDetailOut = R.anim.todetailout;
    public static final int toListIn = R.anim.tolistin;
    public static final int toListOut = R.anim.tolistout;
    public static final int viewerEnter = R.anim.viewerenter;
    public static final int viewerExit = R.anim.viewerexit;
}
