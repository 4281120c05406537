/*
 * Checks the first screen after a fresh start: with preferences cleared before each test, the game
 * must open on the menu with English button labels and show both language flags.
 */
package com.drasavio.xonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;

import ads.AdListener;
import org.junit.Before;
import org.junit.Test;

public class StartTest {

    @Before
    public void firstRun(){
        Headless.clearPreferences();
    }

    @Test
    public void startShowsTheMenuInEnglish(){
        Xonix xonix = Headless.create(mock(AdListener.class));
        assertEquals("menu", xonix.screenState);
        assertEquals("PLAY", Headless.labelOn(xonix, Headless.find(xonix, "bMenu0")));
        assertEquals("HELP", Headless.labelOn(xonix, Headless.find(xonix, "bMenu1")));
        assertNotNull(Headless.find(xonix, "flagEn"));
        assertNotNull(Headless.find(xonix, "flagRu"));
    }
}
