/*
 * Gathers two kinds of int values. The first is 52 mutable fields, id001 to id052, that hold plain
 * integers; the second is final fields that copy animation entries from the generated R class of
 * the app package. Any code can reassign the mutable fields, while each final field is fixed once
 * class initialization reads its R entry. Several Java names are camel-case spellings of
 * all-lowercase resource names, so a search of the resources needs the lowercase form.
 */
package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * リソースID管理クラス。
 *
 */
public final class ResourceIdsA
{
    /**
     * id001 to id052 run in name order with a step of one: each equals 2130968575 plus its number,
     * so id001 = 2130968576 and id052 = 2130968575 + 52 = 2130968627. Because they are non-final,
     * they are not compile-time constants and cannot label switch cases.
     */
    public static int id001 = 2130968576;
    public static int id002 = 2130968577;
    public static int id003 = 2130968578;
    public static int id004 = 2130968579;
    public static int id005 = 2130968580;
    public static int id006 = 2130968581;
    public static int id007 = 2130968582;
    public static int id008 = 2130968583;
    public static int id009 = 2130968584;
    public static int id010 = 2130968585;
    public static int id011 = 2130968586;
    public static int id012 = 2130968587;
    public static int id013 = 2130968588;
    public static int id014 = 2130968589;
    public static int id015 = 2130968590;
    public static int id016 = 2130968591;
    public static int id017 = 2130968592;
    public static int id018 = 2130968593;
    public static int id019 = 2130968594;
    public static int id020 = 2130968595;
    public static int id021 = 2130968596;
    public static int id022 = 2130968597;
    public static int id023 = 2130968598;
    public static int id024 = 2130968599;
    public static int id025 = 2130968600;
    public static int id026 = 2130968601;
    public static int id027 = 2130968602;
    public static int id028 = 2130968603;
    public static int id029 = 2130968604;
    public static int id030 = 2130968605;
    public static int id031 = 2130968606;
    public static int id032 = 2130968607;
    public static int id033 = 2130968608;
    public static int id034 = 2130968609;
    public static int id035 = 2130968610;
    public static int id036 = 2130968611;
    public static int id037 = 2130968612;
    public static int id038 = 2130968613;
    public static int id039 = 2130968614;
    public static int id040 = 2130968615;
    public static int id041 = 2130968616;
    public static int id042 = 2130968617;
    public static int id043 = 2130968618;
    public static int id044 = 2130968619;
    public static int id045 = 2130968620;
    public static int id046 = 2130968621;
    public static int id047 = 2130968622;
    public static int id048 = 2130968623;
    public static int id049 = 2130968624;
    public static int id050 = 2130968625;
    public static int id051 = 2130968626;
    public static int id052 = 2130968627;

    /* Names used by the code, as generated R entries. */
    public static final int ANIM_EFFECT_ICON = R.anim.anim_effect_icon;
    /**
     * Like ANIM_EFFECT_ICON above, the fields in this block are final and are assigned in textual
     * order after the numeric ones, during the same class initialization; each holds the value its
     * R entry has at that moment.
     */
    public static final int FADE_HIDE_ANIM = R.anim.fade_hide_anim;
    public static final int FADE_SHOW_ANIM = R.anim.fade_show_anim;
    public static final int RESOURCE_HIDE_ANIM = R.anim.resource_hide_anim;
    public static final int RESOURCE_SHOW_ANIM = R.anim.resource_show_anim;
    public static final int VIEW_HIDE_ANIM = R.anim.view_hide_anim;
    public static final int VIEW_SHOW_ANIM = R.anim.view_show_anim;
    /**
     * adMenuIn and adMenuOut refer to the resources admenuin and admenuout; the Java casing does
     * not carry over to the resource name.
     */
    public static final int adMenuIn = R.anim.admenuin;
    public static final int adMenuOut = R.anim.admenuout;
    public static final int close_enter_anim = R.anim.close_enter_anim;
    public static final int close_exit_anim = R.anim.close_exit_anim;
    public static final int content_view_fade_in = R.anim.content_view_fade_in;
    public static final int content_view_fade_out = R.anim.content_view_fade_out;
    public static final int controller_fade_out = R.anim.controller_fade_out;
    public static final int fadeOutToDesk = R.anim.fadeouttodesk;
    public static final int hideAnimation = R.anim.hideanimation;
    public static final int showAnimation = R.anim.showanimation;
    /**
     * transitionEnter and transitionExit point at transitionenter and transitionexit, which are
     * separate entries from transition_enter and transition_exit below, so the similar names are
     * not aliases of one animation.
     */
    public static final int transitionEnter = R.anim.transitionenter;
    public static final int transitionExit = R.anim.transitionexit;
    public static final int transition_enter = R.anim.transition_enter;
    public static final int transition_exit = R.anim.transition_exit;
    public static final int transition_exit_home = R.anim.transition_exit_home;
    /**
     * The translate fields follow the same pattern: for example, translateDownImage reads
     * R.anim.translatedownimage.
     */
    public static final int translateDownImage = R.anim.translatedownimage;
    public static final int translateDownList = R.anim.translatedownlist;
    public static final int translateImageBackward = R.anim.translateimagebackward;
    public static final int translateImageForward = R.anim.translateimageforward;
    public static final int translateListBackward = R.anim.translatelistbackward;
    public static final int translateListForward = R.anim.translatelistforward;
    public static final int translateUpImage = R.anim.translateupimage;
    public static final int translateUpList = R.anim.translateuplist;
    public static final int viewerEnter = R.anim.viewerenter;
    public static final int viewerExit = R.anim.viewerexit;
    public static final int volume_dim_fade_in = R.anim.volume_dim_fade_in;
    public static final int volume_palette_fade_out = R.anim.volume_palette_fade_out;
}
