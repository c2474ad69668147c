/*
 * Plays through the levels to check what walking off a level's end does: the next level loads, a
 * further weapon is unlocked and put in hand, and progress is saved to the record store hsv3.
 * Continue reads that record back, and finishing the last level shows the final text and saves all
 * zeros.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest extends Phone {

    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    /** Walks off the current level and starts the next one. */
    static void nextLevel() throws InterruptedException {
        walkOffLevel();
        waitFor("the next level's start screen", () -> GameLoop.state == 11);
        press(FIRE);
        waitFor("play", () -> GameLoop.state == 4);
    }

    @Test
    public void walkingOffTheEndLoadsTheNextLevelSavesAndUnlocksTheSecondWeapon() throws Exception {
        newGame();
        assertEquals(0, GameLogic.maxSlot);
        // With only one weapon, KEY_0 has nothing to switch to.
        press(KEY_0);
        assertEquals(0, GameLogic.slot);
        walkOffLevel();
        waitFor("level 1's start screen", () -> GameLoop.state == 11);
        assertEquals(1, GameLogic.levelIndex);
        // The new level puts the newly unlocked weapon in hand.
        assertEquals(1, GameLogic.slot);
        // level, weapons unlocked, weapon in hand, score
        assertArrayEquals(new byte[] { 1, 1, 1, 0 }, savedProgress());
        press(FIRE);
        waitFor("play", () -> GameLoop.state == 4);
        assertEquals(12, GameLogic.animIndex);
        // With two weapons, KEY_0 switches between slots 0 and 1.
        press(KEY_0);
        assertEquals(0, GameLogic.slot);
        press(KEY_0);
        assertEquals(1, GameLogic.slot);
        toMainMenu();
    }

    @Test
    public void continueResumesTheSavedLevelAndWeapons() throws Exception {
        newGame();
        walkOffLevel();
        waitFor("level 1's start screen", () -> GameLoop.state == 11);
        toMainMenu();
        // Clearing the level and weapons in memory makes Continue prove that it reads them from
        // the saved record.
        GameLogic.levelIndex = 0;
        GameLogic.maxSlot = 0;
        // Continue is main menu item 0.
        choose(0);
        waitFor("level 1's start screen", () -> GameLoop.state == 11);
        assertEquals(1, GameLogic.levelIndex);
        assertEquals(1, GameLogic.maxSlot);
        assertEquals(1, GameLogic.slot);
        press(FIRE);
        waitFor("play", () -> GameLoop.state == 4);
        toMainMenu();
    }

    @Test
    public void passingTheLastLevelShowsTheFinalTextAndAKeyReturnsToTheMainMenu() throws Exception {
        newGame();
        nextLevel();
        nextLevel();
        nextLevel();
        assertEquals(3, GameLogic.levelIndex);
        assertEquals(2, GameLogic.maxSlot);
        // the last level holds all six monster kinds, seven animations each
        assertEquals(6 * 7, GameWorld.monsterFrames.length);
        walkOffLevel();
        waitFor("the final text", () -> MenuScreen.visible);
        assertTrue(GameLogic.gameOver);
        // The final text is drawn over play, so the loop stays in state 4.
        assertEquals(4, GameLoop.state);
        // Any key closes it: MenuScreen.processKeys resets and saves the progress, then enters the
        // main menu.
        press(FIRE);
        waitForMainMenu();
        assertFalse(GameLogic.gameOver);
        assertFalse(MenuScreen.visible);
        assertArrayEquals(new byte[] { 0, 0, 0, 0 }, savedProgress());
    }
}
