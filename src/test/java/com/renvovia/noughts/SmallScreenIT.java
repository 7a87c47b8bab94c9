/*
 * Starts the emulator at 120 by 120 pixels and checks that start-up stops at an error alert
 * stating the 128 by 128 minimum.
 */
package com.renvovia.noughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class SmallScreenIT {

    @Test
    public void screenUnder128EndsInErrorAlert() throws Exception {
        // Both sides are below 128, so start-up must refuse this screen.
        Phone phone = Phone.launch("--resizableDevice", "120", "120");
        phone.settle();
        Displayable shown = Display.getDisplay(phone.midlet).getCurrent();
        assertTrue(String.valueOf(shown), shown instanceof Alert);
        assertEquals("ERROR", ((Alert) shown).getTitle());
        assertEquals(AlertType.ERROR, ((Alert) shown).getType());
        assertEquals("This version of 'Noughts+Crosses' requires a minimum screen resolution of 128x128.",
            ((Alert) shown).getString());
        // menu stays null, which shows the refusal comes before any menu screen is built.
        assertNull(phone.midlet.menu);
    }
}
