package jp.co.welrirel.exapps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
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
        ToolApp top = Robolectric.buildActivity(ToolApp.class, tools).setup().get();
        return start(Settings.class, tap(top, 0));
    }

    /** Settings -> a tap on the row of {@code key} -> the screen it starts. */
    private <T extends Activity> T open(Class<T> type, String key) {
        Settings settings = openSettings();
        Intent next = tap(settings, row(settings, key));
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private Intent tap(PreferenceActivity screen, int position) {
        screen.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static int row(PreferenceActivity screen, String key) {
        for (int i = 0; i < screen.getListView().getAdapter().getCount(); i++) {
            Object item = screen.getListView().getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags an on/off slider (the SliderCheckBox of a screen, or the seek bar of a Settings row) to the other end and lets go. */
    private static void slide(SeekBar bar, boolean on) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(on ? 75 : 25);
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SeekBar slider(Activity screen, int sliderId) {
        return (SeekBar) screen.findViewById(sliderId).findViewById(ViewIds.sliderSeekBar);
    }

    private static SeekBar rowSlider(PreferenceActivity screen, String key) {
        int position = row(screen, key);
        View view = screen.getListView().getAdapter().getView(position, null, screen.getListView());
        return (SeekBar) view.findViewById(ViewIds.preference_seekbar);
    }

    private static void click(Activity screen, int id) {
        ((RadioButton) screen.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Issue 39: Settings and the page a row starts are headed with their page names, not the app's. */
    @Test
    public void settingsPagesAreHeadedWithTheirNames() {
        Settings settings = openSettings();
        assertEquals("Book and app settings", header(settings, ViewIds.common_button_layout));
        FontSize page = start(FontSize.class, tap(settings, row(settings, "font_size")));
        assertEquals("Font size", header(page, ViewIds.commonButtonLayout));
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
                Robolectric.buildActivity(FontType.class, tap(settings, row(settings, "font_type"))).setup();
        FontType screen = controller.get();
        RadioGroup group = (RadioGroup) screen.findViewById(ViewIds.radio_group);
        assertTrue(group.getChildCount() > 1);
        int other = group.getCheckedRadioButtonId() == 0 ? 1 : 0;
        ((RadioButton) group.getChildAt(other)).performClick();
        assertEquals(((SettingItem) screen.mFontTypeItems.get(other)).getPosition(), new BookViewSetting(app).getFontType());

        controller.pause();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("jp.co.welrirel.xmdf.FONT_SETTING_OUT", sent.get(sent.size() - 1).getAction());
    }

    /** Job 6: on/off options from their own screens and from the slider on the Settings row. */
    @Test
    public void onOffOptionsAreStoredFromTheirScreensAndFromTheSettingsRows() {
        boolean ruby = new BookViewSetting(app).isVerticalWriting();
        RubyDisplay rubyScreen = open(RubyDisplay.class, "ruby_display");
        slide(slider(rubyScreen, ViewIds.q), !ruby);
        assertEquals(!ruby, new BookViewSetting(app).isVerticalWriting());

        boolean fit = new BookViewSetting(app).getFitHorizon();
        FitHorizonActivity fitScreen = open(FitHorizonActivity.class, "fit_horizon");
        slide(slider(fitScreen, ViewIds.fit_horizon_slider), !fit);
        assertEquals(!fit, new BookViewSetting(app).getFitHorizon());

        boolean bold = new BookViewSetting(app).isBold();
        Settings settings = openSettings();
        slide(rowSlider(settings, "bold_type"), !bold);
        assertEquals(!bold, new BookViewSetting(app).isBold());
        assertTrue(row(settings, "substance_vibration") >= 0); // shown: the max level is not 2
    }

    /** Job 7: the choice screens store the picked value under the setting each one names. */
    @Test
    public void choiceScreensStoreThePickedValue() {
        click(open(ImageSize.class, "image_size"), ViewIds.fe);
        assertEquals(1, new BookViewSetting(app).getCharSpacing());

        boolean horizontal = new BookViewSetting(app).getCharctorOrientation();
        click(open(FontDirection.class, "font_direction"),
                horizontal ? ViewIds.direction_second_button : ViewIds.direction_first_button);
        assertEquals(!horizontal, new BookViewSetting(app).getCharctorOrientation());

        click(open(PageEfficacy.class, "page_efficacy"), ViewIds.cw);
        assertEquals(2, new BookViewSetting(app).getPaperColor());

        DisplayColor color = open(DisplayColor.class, "display_color");
        ((Spinner) color.findViewById(ViewIds.color_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, new BookViewSetting(app).getViewColor());

        // the Settings summaries follow
        Settings settings = openSettings();
        assertEquals("Original size", String.valueOf(settings.findPreference("image_size").getSummary()));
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
            ContentsFolderSetting screen = start(ContentsFolderSetting.class,
                    tap(settings, row(settings, "contents_folder_settings")));
            assertTrue(screen.findViewById(ViewIds.external_storage_button).isEnabled());
            assertFalse(screen.findViewById(ViewIds.save_button).isEnabled());
            click(screen, ViewIds.external_storage_button);
            screen.findViewById(ViewIds.save_button).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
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
        ((Spinner) screen.findViewById(ViewIds.f)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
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
        Intent intent = openSettings().findPreference("text_server_time").getIntent();
        ServerTimeSettings screen = start(ServerTimeSettings.class, intent);
        ((Spinner) screen.findViewById(ViewIds.sync_time_spinner1)).setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        Uri user = Uri.withAppendedPath(PeriodicalTimerSetting.CONTENT_URI, "user");
        Cursor cursor = app.getContentResolver().query(user, null, null, null, null);
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals("7", cursor.getString(cursor.getColumnIndex("time")));
        cursor.close();

        ((Spinner) screen.findViewById(ViewIds.sync_time_spinner2)).setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(8, ((Spinner) start(ServerTimeSettings.class, intent)
                .findViewById(ViewIds.sync_time_spinner1)).getSelectedItemPosition());

        // "deliver now": confirmed, the tool timer of the sync service starts
        screen.findViewById(ViewIds.delivery_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
