package com.elroria.findtheasanuma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsDbHelperTest {

    @Test
    public void keepsProgressAndPicturesInItsOneRow() {
        SettingsDbHelper db = new SettingsDbHelper(RuntimeEnvironment.getApplication());
        assertEquals("0", db.getSettings().get("continue"));
        assertTrue(db.saveProgress(7, 3));
        assertTrue(db.unlockPicture("2"));
        // only pic1..pic6 are columns: any other number is refused
        assertFalse(db.unlockPicture("7"));
        Map settings = new SettingsDbHelper(RuntimeEnvironment.getApplication()).getSettings();
        assertEquals("7", settings.get("continue"));
        assertEquals("3", settings.get("bullet"));
        assertEquals("1", settings.get("pic2"));
        assertEquals("0", settings.get("pic1"));
    }
}
