/*
 * Covers start-up: the loading screen, the sound prompt that follows it, and the midlet's property
 * reader.
 */
package com.renvovia.noughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import com.renvovia.engine.EngineMidlet;
import com.renvovia.engine.LoadingScreen;

public class StartIT {

    @Test
    public void loadingScreenThenSoundPromptYesTurnsSoundOn() throws Exception {
        Phone phone = Phone.launch();
        // Straight after launch the loading screen is shown, not a menu.
        assertFalse(phone.scene() instanceof MenuScreen);
        phone.waitFor(9);
        // Sound is forced off first so that only the yes answer, RIGHT_SOFT, can turn it back on.
        phone.game().settings.setSound(false);
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(phone.game().settings.isSound());
        assertEquals(1, phone.menu().menuId);
    }

    @Test
    public void noOnSoundPromptTurnsSoundOff() throws Exception {
        Phone phone = Phone.start();
        phone.press(Phone.LEFT_SOFT);
        assertFalse(phone.game().settings.isSound());
        assertEquals(1, phone.menu().screenState);
    }

    @Test
    public void spacesAroundTheEqualsSignStayOutOfTheValue() throws Exception {
        Phone phone = Phone.start();
        Hashtable table = new Hashtable();
        // The value must keep the space between its words but lose the spaces around the equals
        // sign.
        phone.midlet.readProperties("spaced.properties", table);
        assertEquals("Two words", table.get("SPACED"));
    }

    @Test
    public void loadingCompletesOnceSoALaterFullProgressAsksNothingAgain() throws Exception {
        Phone phone = Phone.start();
        // Once the prompt is answered, the next line reaches EngineMidlet's private spinner by
        // reflection and sets it to 100 percent; menu 1 must stay shown, so the end of loading is
        // not handled a second time.
        phone.press(Phone.RIGHT_SOFT);
        ((LoadingScreen) Phone.field(EngineMidlet.class, "spinner", phone.midlet)).setPercent(100);
        assertEquals(1, phone.menu().menuId);
    }
}
