package com.renvovia.noughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartIT {

    @Test
    public void loadingScreenThenSoundPromptYesTurnsSoundOn() throws Exception {
        Phone phone = Phone.launch();
        assertFalse(phone.scene() instanceof MenuScreen);
        phone.waitFor(9);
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
}
