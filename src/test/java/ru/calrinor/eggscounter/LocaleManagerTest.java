/*
 * Checks EggsLocaleManager on a freshly reset app: how keys are normalised before lookup, how
 * arguments are filled in, and what an unknown key returns.
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;

public class LocaleManagerTest {

    @Test
    public void keysAreNormalisedBeforeLookup() {
        EggsLocaleManager locales = TestApp.reset().locales;
        assertEquals("feedMorning", locales.prepareKeyForBundle("feed morning"));
        // A space drops out and upper-cases the next letter, while a hyphen just drops out:
        // "day-comments list" becomes "daycommentsList".
        assertEquals("daycommentsList", locales.prepareKeyForBundle("day-comments list"));
        assertEquals(locales.get("feedMorning"), locales.get("feed morning"));
    }

    @Test
    public void argumentsAreFormattedAndMissingKeysComeBackAsGiven() {
        EggsLocaleManager locales = TestApp.reset().locales;
        assertEquals("Your version: Full version", locales.get("youHaveVersion", locales.get("fullVersion")));
        assertEquals("noSuchKey", locales.get("noSuchKey"));
    }
}
