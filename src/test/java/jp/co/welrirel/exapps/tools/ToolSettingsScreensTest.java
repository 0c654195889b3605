package jp.co.welrirel.exapps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static jp.co.welrirel.exapps.tools.ToolAppTest.pick;
import static jp.co.welrirel.exapps.tools.ToolAppTest.row;
import static jp.co.welrirel.exapps.tools.ToolAppTest.slide;
import static jp.co.welrirel.exapps.tools.ToolAppTest.start;
import static jp.co.welrirel.exapps.tools.ToolAppTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerSetting;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.setting.bookview.SettingItem;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.ui.effect.BackgroundWidget;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ViewIds;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/** Tools jobs 5-12: the book and app settings screens, each opened from its row in Settings as ToolApp leads there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class ToolSettingsScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
    }

    /** ToolApp (as DeskApp.openTool starts it) -> "books_settings" -> Settings. */
    private Settings openSettings() {
        Intent tools = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), ToolApp.class.getName())
                .putExtra("VerCheck", "false");
        return start(Settings.class, tap(start(ToolApp.class, tools), "books_settings"));
    }

    /** Settings -> a tap on the row of {@code key} -> the screen it starts. */
    private <T extends Activity> T open(Class<T> type, String key) {
        Intent next = tap(openSettings(), key);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The seek bar of the on/off slider {@code sliderId} of a screen, or of the shown Settings row of {@code key}. */
    private static SeekBar slider(Activity screen, int sliderId) {
        return (SeekBar) screen.findViewById(sliderId).findViewById(ViewIds.sliderSeekBar);
    }

    private static SeekBar rowSlider(PreferenceActivity screen, String key) {
        return (SeekBar) row(screen, key).findViewById(ViewIds.preference_seekbar);
    }

    private static void click(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Issue 39: Settings and the page a row starts are headed with their page names, not the app's. */
    @Test
    public void settingsPagesAreHeadedWithTheirNames() {
        assertEquals("Book and app settings", header(openSettings(), ViewIds.common_button_layout));
        assertEquals("Font size", header(open(FontSize.class, "font_size"), ViewIds.commonButtonLayout));
    }

    /** The text of the header bar that a screen puts in its layout {@code barId}. */
    private static String header(Activity screen, int barId) {
        return String.valueOf(((CommonButton) ((ViewGroup) screen.findViewById(barId)).getChildAt(0)).getText());
    }

    /** Job 5: a font is chosen from the font list, stored, and leaving the screen tells the viewer to reload its fonts. */
    @Test
    public void fontTypeStoresTheCheckedFontAndAnnouncesTheChangeOnLeaving() {
        Settings settings = openSettings();
        ActivityController<FontType> controller =
                Robolectric.buildActivity(FontType.class, tap(settings, "font_type")).setup();
        FontType screen = controller.get();
        RadioGroup group = (RadioGroup) screen.findViewById(ViewIds.radio_group);
        assertTrue(group.getChildCount() > 1);
        int other = group.getCheckedRadioButtonId() == 0 ? 1 : 0;
        tap(group.getChildAt(other));
        assertEquals(((SettingItem) screen.mFontTypeItems.get(other)).getPosition(), new BookViewSetting(app).getFontType());

        controller.pause();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("jp.co.welrirel.xmdf.FONT_SETTING_OUT", sent.get(sent.size() - 1).getAction());
    }

    /** Job 6: on/off options from their own screens and from the slider on the Settings row. */
    @Test
    public void onOffOptionsAreStoredFromTheirScreensAndFromTheSettingsRows() {
        boolean ruby = new BookViewSetting(app).isRubyEnabled();
        RubyDisplay rubyScreen = open(RubyDisplay.class, "ruby_display");
        slide(slider(rubyScreen, ViewIds.q), !ruby);
        assertEquals(!ruby, new BookViewSetting(app).isRubyEnabled());

        boolean fit = new BookViewSetting(app).getFitHorizon();
        FitHorizonActivity fitScreen = open(FitHorizonActivity.class, "fit_horizon");
        slide(slider(fitScreen, ViewIds.fit_horizon_slider), !fit);
        assertEquals(!fit, new BookViewSetting(app).getFitHorizon());

        boolean bold = new BookViewSetting(app).isBold();
        Settings settings = openSettings();
        slide(rowSlider(settings, "bold_type"), !bold);
        assertEquals(!bold, new BookViewSetting(app).isBold());
        assertNotNull(settings.findPreference("substance_vibration")); // shown: the max level is not 2
    }

    /** Issue 83: the ruby row's slider stores the ruby setting that the viewer reads, and leaves the writing direction. */
    @Test
    public void rubyRowStoresTheRubySettingAndKeepsTheWritingDirection() {
        boolean ruby = new BookViewSetting(app).isRubyEnabled();
        boolean vertical = new BookViewSetting(app).isVerticalWriting();
        slide(rowSlider(openSettings(), "ruby_display"), !ruby);
        assertEquals(!ruby, new BookViewSetting(app).isRubyEnabled());
        assertEquals(vertical, new BookViewSetting(app).isVerticalWriting());
    }

    /** Job 7: the choice screens store the picked value under the setting each one names. */
    @Test
    public void choiceScreensStoreThePickedValue() {
        click(open(ImageSize.class, "image_size"), ViewIds.ct); // the stored one is "Original size" (1)
        assertEquals(0, new BookViewSetting(app).getCharSpacing());

        boolean horizontal = new BookViewSetting(app).getCharctorOrientation();
        click(open(FontDirection.class, "font_direction"),
                horizontal ? ViewIds.direction_second_button : ViewIds.direction_first_button);
        assertEquals(!horizontal, new BookViewSetting(app).getCharctorOrientation());

        click(open(PageEfficacy.class, "page_efficacy"), ViewIds.cw);
        assertEquals(2, new BookViewSetting(app).getPaperColor());

        DisplayColor color = open(DisplayColor.class, "display_color");
        pick((Spinner) color.findViewById(ViewIds.color_spinner), 3);
        assertEquals(3, new BookViewSetting(app).getViewColor());

        // the Settings summaries follow
        Settings settings = openSettings();
        assertEquals("Fit to screen", String.valueOf(settings.findPreference("image_size").getSummary()));
        assertEquals("Slide", String.valueOf(settings.findPreference("page_efficacy").getSummary()));
    }

    /** Job 7: a cover size, once stored, is checked again when the screen is reopened (the checked button maps back to its size). */
    @Test
    public void coverSizeKeepsTheButtonThatWasChecked() {
        click(open(CoverSizeSettings.class, "coversize_settings"), ViewIds.cover_size_large);
        assertEquals(2, new BookViewSetting(app).getCoverSize());
        CoverSizeSettings again = open(CoverSizeSettings.class, "coversize_settings");
        assertEquals(ViewIds.cover_size_large,
                ((RadioGroup) again.findViewById(ViewIds.cover_size_radio_group)).getCheckedRadioButtonId());
        click(again, ViewIds.cover_size_middle);
        assertEquals(1, new BookViewSetting(app).getCoverSize());
    }

    /** Job 8: the contents folder moves to the SD card after the restart dialog, and the app process ends. */
    @Test
    public void contentsFolderMovesToTheSdCardAndRestarts() {
        final File sd = new File(app.getFilesDir(), "sdcard1");
        ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
        Settings settings = openSettings();
        // as DeskApp and the content provider do at start, on a device with a removable card (Robolectric's context has one storage only)
        ExternalStorage.setContext(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return null;
            }

            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] {getBaseContext().getExternalFilesDir(type), sd};
            }
        });
        try {
            ContentsFolderSetting screen = start(ContentsFolderSetting.class, tap(settings, "contents_folder_settings"));
            assertTrue(screen.findViewById(ViewIds.external_storage_button).isEnabled());
            assertFalse(screen.findViewById(ViewIds.save_button).isEnabled());
            click(screen, ViewIds.external_storage_button);
            click(screen, ViewIds.save_button);
            tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(2, ExternalStorage.getStorageType());
            assertEquals(sd, ExternalStorage.getStorageDirectory());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            ExternalStorage.setContext(app);
        }
    }

    /** Job 9: the chosen wallpaper is stored where the desk's background reads it. */
    @Test
    public void wallpaperChoiceReachesTheDeskBackground() {
        WallpaperSetting screen = open(WallpaperSetting.class, "wallpaper_settings");
        pick((Spinner) screen.findViewById(ViewIds.f), 2);
        assertEquals(DrawableIds.wallpaper2, BackgroundWidget.getWallpaperResource(app));
        assertEquals(2, start(WallpaperSetting.class, new Intent(app, WallpaperSetting.class)).mCurrentIndex);
    }

    /** Job 10: periodic delivery is switched off from the Settings row and on again from its own screen. */
    @Test
    public void periodicDeliveryIsSwitchedFromTheRowAndItsScreen() {
        assertTrue(new DeliveryTimerSettings(app).getStatus());
        slide(rowSlider(openSettings(), "delivery_status"), false);
        assertFalse(new DeliveryTimerSettings(app).getStatus());

        DeliverySettings screen = open(DeliverySettings.class, "delivery_status");
        slide(slider(screen, ViewIds.slider_check_box), true);
        assertTrue(new DeliveryTimerSettings(app).getStatus());
    }

    /** Job 11: a sync time picked on the screen is written to the timer provider; the same hour twice is refused. */
    @Test
    public void syncTimesAreWrittenToTheTimerProvider() {
        // the row is open to a signed-in account
        SyncRig.plainDevice(app);
        SyncRig.activated(app, null);
        ServerTimeSettings screen = open(ServerTimeSettings.class, "text_server_time");
        pick((Spinner) screen.findViewById(ViewIds.sync_time_spinner1), 8);
        Uri user = Uri.withAppendedPath(PeriodicalTimerSetting.CONTENT_URI, "user");
        Cursor cursor = app.getContentResolver().query(user, null, null, null, null);
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals("7", cursor.getString(cursor.getColumnIndex("time")));
        cursor.close();

        pick((Spinner) screen.findViewById(ViewIds.sync_time_spinner2), 8);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)); // closes the refusal
        assertEquals(8, ((Spinner) start(ServerTimeSettings.class, screen.getIntent())
                .findViewById(ViewIds.sync_time_spinner1)).getSelectedItemPosition());

        // "deliver now": confirmed, the tool timer of the sync service starts
        click(screen, ViewIds.delivery_button);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("jp.co.welrirel.bsfw.serversync.service.SCService", service.getComponent().getClassName());
        assertEquals(TimerServiceStarter.TYPE_TOOL, service.getStringExtra("delivery"));
    }

    /** Job 12: restricting communication from its screen is stored where DeskApp reads it. */
    @Test
    public void restrictCommunicationIsStoredForTheDesk() {
        assertFalse(RestrictCommunication.getRestricted(app));
        RestrictCommunication screen = open(RestrictCommunication.class, "tool_restrict_communication");
        slide(slider(screen, ViewIds.q), true);
        assertTrue(RestrictCommunication.getRestricted(app));
    }
}
