package jp.co.welrirel.xmdf.xmdfng.ui.view;

import java.util.EnumSet;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.ViewerOption;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;

/**
 * Instance that holds information necessary for displaying HTML.
 */
public class ViewConfig {

//========================================================================================
// Instance variables
//========================================================================================
    private HtmlViewMode viewMode = HtmlViewMode.HTML_VIEW_NOMAL;
    /**
     * Raw transition effect; stays 0 only when both the record and the page-mode setting are 0.
     */
    private int effect = 0;
    /**
     * True when the effect came from the record itself, or when expand mode is on.
     */
    private boolean effectEnabled = false;
    private int volumeNum = 0;

//========================================================================================
// Constructor
//========================================================================================
    public ViewConfig(
        BvaSession session,
        Daotbl_viewid viewIdDao,
        EnumSet<ViewerOption> options) {

        // The record's values win; the global setting is read only as a fallback.
        volumeNum = viewIdDao.getCOLV_volume_num();
        effect = viewIdDao.getCOLV_effect();
        // An effect of 0 in the record means none was stored, so the page mode from settings is
        // used and the effect is not marked as enabled.
        if (effect == 0) {
            effect = SettingsManager.getInstance().getPageMode();
            effectEnabled = false;
        } else {
            effectEnabled = true;
        }
        // Normal is assigned again here, so the mode depends only on the options passed in.
        viewMode = HtmlViewMode.HTML_VIEW_NOMAL;
        // Expand mode always turns the effect on, whichever branch above ran.
        if (options.contains(ViewerOption.omf)) {
            viewMode = HtmlViewMode.HTML_VIEW_EXPAND;
            effectEnabled = true;
        }
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * HTML view mode is checked.
     *
     * @return true: expand mode, false: normal
     */
    public boolean isExpanded() {
        // Any mode other than expand counts as not expanded.
        switch (viewMode) {
        case HTML_VIEW_EXPAND:
            return true;
        default:
            return false;
        }
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * HTML view mode is checked.
     *
     * @return true: expand mode, false: normal
     */
    public boolean isExpandedMode() {
        // Gives the same result as isExpanded.
        switch (viewMode) {
        case HTML_VIEW_EXPAND:
            return true;
        default:
            return false;
        }
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * HTML view mode is checked.
     *
     * @return true: normal, false: expand mode
     */
    public boolean isNormal() {
        // The inverse of isExpanded; any mode other than expand counts as normal.
        switch (viewMode) {
        case HTML_VIEW_EXPAND:
            return false;
        default:
            return true;
        }
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * Volume number is returned.
     *
     * @return volume number
     */
    public int getVolumeNum() {
        return volumeNum;
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * effect is returned.
     *
     * @return effect
     */
    public int getEffect() {
        return effect;
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * effectEnabled is returned.
     *
     * @return true: effect enabled
     */
    public boolean isEffectEnabled() {
        return effectEnabled;
    }

}
