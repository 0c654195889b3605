/*
 * Collects layout resource ids in one holder, so inflating code names a layout through a field
 * here rather than through R.layout. Each value is read from the generated R class, so a layout
 * file that is removed or renamed breaks compilation of this class. Field names map to file names
 * by lowercasing: uppercase fields keep their underscores, and camelCase fields lose the word
 * breaks, as in bookDetail to bookdetail, since resource file names allow only lowercase letters,
 * digits and underscores.
 */
package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class LayoutIds {

    /**
     * Private so no instance is ever created; every member is a static id.
     */
    private LayoutIds() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int AD_MENU = R.layout.ad_menu;
    /**
     * Uppercase constants map each word to a lowercase file name joined by underscores; for
     * example, SYNC_ALERT reads sync_alert.
     */
    public static final int AQUOS_LOGIN = R.layout.aquos_login;
    public static final int DESK = R.layout.desk;
    public static final int EDIT_AREA = R.layout.edit_area;
    public static final int EMPTY = R.layout.empty;
    public static final int FONT_COPY_ERROR_DIALOG = R.layout.font_copy_error_dialog;
    public static final int LOGIN_NOTIFY = R.layout.login_notify;
    public static final int SYNC_ALERT = R.layout.sync_alert;
    /**
     * Mixed-case short names map to their letters lowercased; aA and aF read the files aa and af.
     */
    public static final int aA = R.layout.aa;
    public static final int aF = R.layout.af;
    public static final int aH = R.layout.ah;
    public static final int aI = R.layout.ai;
    public static final int aJ = R.layout.aj;
    public static final int ak = R.layout.ak;
    public static final int am = R.layout.am;
    public static final int as = R.layout.as;
    public static final int at = R.layout.at;
    public static final int au = R.layout.au;
    public static final int av = R.layout.av;
    public static final int az = R.layout.az;
    public static final int bookDetail = R.layout.bookdetail;
    public static final int bookInfo = R.layout.bookinfo;
    public static final int bookItem = R.layout.bookitem;
    public static final int bookSettingActivity = R.layout.booksettingactivity;
    public static final int book_checkbox_preference_screen = R.layout.book_checkbox_preference_screen;
    public static final int book_movie_controller = R.layout.book_movie_controller;
    public static final int book_movie_view = R.layout.book_movie_view;
    public static final int book_preference_activity = R.layout.book_preference_activity;
    public static final int book_preference_category = R.layout.book_preference_category;
    public static final int bookmark_icon = R.layout.bookmark_icon;
    public static final int bookshelfList = R.layout.bookshelflist;
    public static final int bookshelfListView = R.layout.bookshelflistview;
    public static final int bookshelfMain = R.layout.bookshelfmain;
    public static final int bookshelfTab = R.layout.bookshelftab;
    public static final int brightness_view = R.layout.brightness_view;
    public static final int button_preference = R.layout.button_preference;
    public static final int cloud_shelf = R.layout.cloud_shelf;
    /**
     * commonButton and common_button are two distinct layouts, commonbutton and common_button;
     * picking the wrong field inflates the other file with no compile error.
     */
    public static final int commonButton = R.layout.commonbutton;
    public static final int common_button = R.layout.common_button;
    public static final int dictListView = R.layout.dictlistview;
    /**
     * Landscape and portrait variants are separate layout files with their own ids, so a change to
     * one does not carry over to the other.
     */
    public static final int dictionaryPaletLandscape = R.layout.dictionarypaletlandscape;
    public static final int dictionaryPaletPortrait = R.layout.dictionarypaletportrait;
    public static final int dictionarySpinnerDropdownItem = R.layout.dictionaryspinnerdropdownitem;
    public static final int dictionarySpinnerItem = R.layout.dictionaryspinneritem;
    public static final int display_color = R.layout.display_color;
    /**
     * dotNormalLayoutId and dotSelectedLayoutId are themselves layout resources, dotnormallayoutid
     * and dotselectedlayoutid, despite the LayoutId suffix.
     */
    public static final int dotNormalLayoutId = R.layout.dotnormallayoutid;
    public static final int dotSelectedLayoutId = R.layout.dotselectedlayoutid;
    public static final int download_manager_vup = R.layout.download_manager_vup;
    public static final int fit_horizon = R.layout.fit_horizon;
    public static final int font_direction = R.layout.font_direction;
    public static final int font_size = R.layout.font_size;
    public static final int font_type = R.layout.font_type;
    public static final int font_type_radio_button = R.layout.font_type_radio_button;
    public static final int gim_buttons = R.layout.gim_buttons;
    public static final int itemLayoutId = R.layout.itemlayoutid;
    public static final int loading_progress_bar = R.layout.loading_progress_bar;
    public static final int login_notify_dialog = R.layout.login_notify_dialog;
    public static final int mainLayout = R.layout.mainlayout;
    public static final int markPaletLandscape = R.layout.markpaletlandscape;
    public static final int markPaletPortrait = R.layout.markpaletportrait;
    public static final int markerContentInfo = R.layout.markercontentinfo;
    public static final int markerHeader = R.layout.markerheader;
    public static final int markerListApp = R.layout.markerlistapp;
    /**
     * menuLayout, menuLayoutId, menuListItem, menuRowLayout and menuTextLayout are five separate
     * files, so an edit must target the exact one the caller inflates.
     */
    public static final int menuItemLayout = R.layout.menuitemlayout;
    public static final int menuLayout = R.layout.menulayout;
    public static final int menuLayoutId = R.layout.menulayoutid;
    public static final int menuListItem = R.layout.menulistitem;
    public static final int menuRowLayout = R.layout.menurowlayout;
    public static final int menuTextLayout = R.layout.menutextlayout;
    public static final int menu_note_dialog = R.layout.menu_note_dialog;
    public static final int navi_palet = R.layout.navi_palet;
    public static final int navi_table_item = R.layout.navi_table_item;
    public static final int notifyItem = R.layout.notifyitem;
    /**
     * The option menu layouts exist under two naming styles, optionMenuItem versus
     * option_menu_item and optionMenuSheet versus option_menu_sheet, and each pair is two
     * different files; renaming one leaves the other field intact.
     */
    public static final int optionMenu = R.layout.optionmenu;
    public static final int optionMenuBase = R.layout.optionmenubase;
    public static final int optionMenuContent = R.layout.optionmenucontent;
    public static final int optionMenuFrame = R.layout.optionmenuframe;
    public static final int optionMenuItem = R.layout.optionmenuitem;
    public static final int optionMenuList = R.layout.optionmenulist;
    public static final int optionMenuPage = R.layout.optionmenupage;
    public static final int optionMenuRow = R.layout.optionmenurow;
    public static final int optionMenuSheet = R.layout.optionmenusheet;
    public static final int option_menu = R.layout.option_menu;
    public static final int option_menu_item = R.layout.option_menu_item;
    public static final int option_menu_sheet = R.layout.option_menu_sheet;
    public static final int option_menu_tab = R.layout.option_menu_tab;
    public static final int palet_layout = R.layout.palet_layout;
    /**
     * progressDialog and progressDialogLayout are different files, progressdialog and
     * progressdialoglayout, and both differ from progress_bar and loading_progress_bar.
     */
    public static final int progressDialog = R.layout.progressdialog;
    public static final int progressDialogLayout = R.layout.progressdialoglayout;
    public static final int progress_bar = R.layout.progress_bar;
    public static final int sampleDownloadDialog = R.layout.sampledownloaddialog;
    public static final int searchBar = R.layout.searchbar;
    public static final int searchTextLandscape = R.layout.searchtextlandscape;
    public static final int searchTextPortrait = R.layout.searchtextportrait;
    /**
     * The search result layout has landscape, portrait and list forms as three separate files.
     */
    public static final int search_result_landscape = R.layout.search_result_landscape;
    public static final int search_result_list = R.layout.search_result_list;
    public static final int search_result_portrait = R.layout.search_result_portrait;
    public static final int secret_login = R.layout.secret_login;
    public static final int secret_mode_onoff = R.layout.secret_mode_onoff;
    public static final int secret_mode_verify = R.layout.secret_mode_verify;
    public static final int secret_pass_change = R.layout.secret_pass_change;
    public static final int server_time_settings = R.layout.server_time_settings;
    public static final int server_time_spinner_dropdown_item = R.layout.server_time_spinner_dropdown_item;
    public static final int server_time_spinner_item = R.layout.server_time_spinner_item;
    public static final int shelfItemCover = R.layout.shelfitemcover;
    public static final int shelfItemInfo = R.layout.shelfiteminfo;
    public static final int shelfItemMenu = R.layout.shelfitemmenu;
    public static final int sliderCheckBox = R.layout.slidercheckbox;
    /**
     * spinner_item and spinner_dropdown_item are separate from the server_time spinner pair and
     * from the dictionary spinner layouts; each field reads its own file.
     */
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int store_main = R.layout.store_main;
    public static final int sub_vibration = R.layout.sub_vibration;
    public static final int thumbnail_viewer = R.layout.thumbnail_viewer;
    public static final int toast_layout = R.layout.toast_layout;
    /**
     * A new id added here needs its file under res/layout, or R.layout has no such field and the
     * build fails.
     */
    public static final int volume_adjustment_palette = R.layout.volume_adjustment_palette;
}
