/*
 * Checks the main menu against the strings loaded from res.dat and drives its Options, Help and
 * About pages with real key events. All tests share the one MIDlet that start launches per JVM, so
 * each test leaves the menu on page 0 for the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends Phone {

    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @Test
    public void startUpShowsSplashesAndTitleThenTheMainMenuWithTheStringsOfResDat() {
        // The loop's last states before the menu must be -1, then the title 0, then the menu 1,
        // and the title must stand for at least 2.5 s.
        assertTrue(startStates.toString(), startStates.toString().endsWith("-1 0 1"));
        assertTrue("title for " + titleMillis + " ms", titleMillis >= 2500);
        assertArrayEquals(new String[] { "Continue", "Start", "Options", "Help", "About", "Exit" }, MenuScreen.items);
        assertEquals("Press a key", GameLoop.pressKeyText);
        assertTrue(GameLogic.message.startsWith("The last gate"));
        // font_0 holds every glyph 6 px wide; the space takes the first glyph's width
        assertEquals(6 * 11, BitmapFont.getTextWidth(GameLoop.pressKeyText));
    }

    @Test
    public void theSoundSwitchTogglesSoundAndItsLabelAndPlaysTheMenuMusic() throws Exception {
        assertFalse(GameLoop.soundEnabled);
        choose(2);
        assertEquals(1, MenuScreen.page);
        // Options draws its one item at height / 3, so two rows lower cuts through the label's
        // glyphs.
        int row = GameCanvas.screenHeight / 3 + 2;
        // the glyphs of "Sound off", then of "Sound on"; a space is not drawn
        assertEquals(6 * 8, litWidth(row));
        press(FIRE);
        assertTrue(GameLoop.soundEnabled);
        assertEquals(6 * 7, litWidth(row));
        waitFor("the menu music", () -> printed().contains("#" + java.util.Arrays.hashCode(GameLoop.soundBgm)));
        press(FIRE);
        assertFalse(GameLoop.soundEnabled);
        // Back only leaves the page; the loop stays in the main menu's state 1.
        press(SOFT_RIGHT);
        assertEquals(0, MenuScreen.page);
        assertEquals(1, GameLoop.state);
    }

    @Test
    public void helpAndAboutAreLeftWithTheRightSoftKey() throws Exception {
        choose(3);
        assertEquals(2, MenuScreen.page);
        press(SOFT_RIGHT);
        assertEquals(0, MenuScreen.page);
        // About is item 4, which opens page 3.
        choose(4);
        assertEquals(3, MenuScreen.page);
        assertEquals("1.0.0", GameLoop.version);
        press(SOFT_RIGHT);
        assertEquals(0, MenuScreen.page);
    }

    @Test
    public void theSecondSoftKeyCodesOfResDatSelectAndGoBack() throws Exception {
        while (MenuScreen.selected != 3) {
            press(DOWN);
        }
        // -21 selects Help here and -22 leaves it, as FIRE and SOFT_RIGHT do.
        press(-21);
        assertEquals(2, MenuScreen.page);
        press(-22);
        assertEquals(0, MenuScreen.page);
    }
}
