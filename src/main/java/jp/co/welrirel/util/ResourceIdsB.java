/*
 * Pairs 14 mutable int fields that hold plain integers with final fields that copy string-array
 * entries from the app's generated R class at class initialization.
 */
package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * リソースID管理クラス。
 *
 */
public final class ResourceIdsB
{
    /**
     * id001 to id014 cover 2131165184 through 2131165197 once each, out of name order: id014 holds
     * the lowest and id013 the highest.
     */
    public static int id001 = 2131165191;
    public static int id002 = 2131165188;
    public static int id003 = 2131165189;
    public static int id004 = 2131165195;
    public static int id005 = 2131165187;
    public static int id006 = 2131165185;
    public static int id007 = 2131165186;
    public static int id008 = 2131165190;
    public static int id009 = 2131165196;
    public static int id010 = 2131165192;
    public static int id011 = 2131165194;
    public static int id012 = 2131165193;
    public static int id013 = 2131165197;
    public static int id014 = 2131165184;

    /* Names used by the code, as generated R entries. */
    public static final int FONT_MODEL_ALIAS = R.array.FONT_MODEL_ALIAS;
    /**
     * FONT_MODEL_ALIAS above and these fields keep the resource names' own casing, unlike the
     * camel-case aliases in ResourceIdsA.
     */
    public static final int book_display_default_values = R.array.book_display_default_values;
    public static final int display_color_entries = R.array.display_color_entries;
    public static final int display_color_patterns = R.array.display_color_patterns;
    public static final int font_direction_entries = R.array.font_direction_entries;
    public static final int image_size_entries = R.array.image_size_entries;
    /**
     * modelList and model_list read two distinct array entries, R.array.modelList and
     * R.array.model_list, so neither stands in for the other.
     */
    public static final int modelList = R.array.modelList;
    public static final int model_limit_string_group = R.array.model_limit_string_group;
    public static final int model_list = R.array.model_list;
    public static final int page_efficacy_entries = R.array.page_efficacy_entries;
    public static final int preinDictionaryPaths = R.array.preinDictionaryPaths;
    public static final int wallpaper_names = R.array.wallpaper_names;
}
