/*
 * Checks the SettingsManager singleton. It reports uninitialized until initialize is called with
 * the application. Its flag-setting calls return true and change what the matching getters read.
 * Font size and bold survive a reset and a new initialize, so they are read back from the
 * provider. The rotation value stored by isSizeOptionSet is read by getSettingC. reset() runs both
 * before and after every test so that no singleton state crosses tests.
 */
package jp.co.welrirel.xmdf.xmdfng.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: reader settings go through SettingsManager to the setting provider and back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /**
     * One method carries both annotations, so the reset happens on both sides of every test.
     */
    @Before
    @After
    public void tearDown() {
        SettingsManager.reset();
    }

    @Test
    public void settingsWrittenThroughTheFacadeAreReadBack() {
        assertFalse(SettingsManager.getInstance().isInitialized());
        SettingsManager.initialize(RuntimeEnvironment.getApplication());
        SettingsManager settings = SettingsManager.getInstance();
        assertTrue(settings.isInitialized());

        // isStyleFlagSet(true) returns true and leaves both character orientation and direction
        // reading true. isStyleFlagSet(false) then clears character orientation.
        assertTrue(settings.isStyleFlagSet(true));
        assertTrue(settings.isCharacterOrientation());
        assertTrue(settings.getDirection());
        assertTrue(settings.isStyleFlagSet(false));
        assertFalse(settings.isCharacterOrientation());

        // isSettingEnabled(24) stores 24 as the font size; isOptionFlagSet and isFlagEnabled turn
        // on bold and ruby in the same way.
        assertTrue(settings.isSettingEnabled(24));
        assertEquals(24, settings.getFontSize());
        assertTrue(settings.isOptionFlagSet(true));
        assertTrue(settings.isBoldFlag());
        assertTrue(settings.isFlagEnabled(true));
        assertTrue(settings.isRubyFlag());

        // a fresh BookViewSetting reads the saved values from the provider
        SettingsManager.reset();
        SettingsManager.initialize(RuntimeEnvironment.getApplication());
        assertEquals(24, SettingsManager.getInstance().getFontSize());
        assertTrue(SettingsManager.getInstance().isBoldFlag());
    }

    @Test
    public void theRotationSettingIsKeptUntilChanged() {
        SettingsManager settings = SettingsManager.getInstance();
        // The rotation value reads 0 here without initialize being called.
        assertEquals(0, settings.getSettingC());
        settings.isSizeOptionSet(2);
        assertEquals(2, settings.getSettingC());
        // Sets the value back to 0 after the check.
        settings.isSizeOptionSet(0);
    }
}
