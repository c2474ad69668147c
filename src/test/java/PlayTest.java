/*
 * Drives play through key events to check walking, the camera, both attacks, monster fights,
 * sounds and the pause menu, then calls GameLogic and GameWorld directly while the pause menu
 * holds the world still. Each test starts from the main menu and returns to it, through toMainMenu
 * or through Exit, item 1 of the pause menu, because every test shares one MIDlet. A sound counts
 * as played once the Sound class has printed the hash of its bytes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest extends Phone {

    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    /**
     * Bucket indexes are x >> 7, as monstersAt shows, so block 2 spans x 256 to 383; on the first
     * level its first monster is the kind 1 zombie.
     */
    static Monster firstMonster() {
        return (Monster) GameWorld.blockBuckets[1][2].elementAt(0);
    }

    @Test
    public void startLoadsTheLevelShowsItsStartScreenAndAKeyStartsPlay() throws Exception {
        choose(1);
        waitFor("the level start screen", () -> GameLoop.state == 11);
        assertEquals(2, MenuScreen.screen);
        assertEquals(0, GameLogic.levelIndex);
        assertEquals(4, GameWorld.levelCount);
        assertEquals(43, GameWorld.heroFrames.length);
        assertEquals(768, GameWorld.worldWidth);
        press(FIRE);
        waitFor("play", () -> GameLoop.state == 4);
        toMainMenu();
    }

    @Test
    public void theHeroWalksWithTheCameraChargesBothAttacksAndIdles() throws Exception {
        newGame();
        int x = GameLogic.heroX;
        // A second of RIGHT must carry the hero more than 20 px and move the camera.
        hold(RIGHT, 1000);
        assertTrue(GameLogic.heroX > x + 20);
        assertTrue(GameWorld.scrollX > 0);
        waitFor("the idle pose", () -> GameLogic.animIndex == 1);
        GameCanvas.instance.keyPressed(FIRE);
        waitFor("a charge", () -> GameLogic.charge > 0);
        GameCanvas.instance.keyReleased(FIRE);
        waitFor("attack A", () -> GameLogic.mode == 2 && GameLogic.animIndex == 4);
        waitFor("the idle pose", () -> GameLogic.animIndex == 1);
        hold(UP, 300);
        waitFor("attack B", () -> GameLogic.mode == 1 && GameLogic.animIndex == 6);
        toMainMenu();
    }

    @Test
    public void monstersStrikeTheHeroAndAttacksHurtAndKillThem() throws Exception {
        // Sound is turned on for the strike and hit tunes, and off again at the end for tests that
        // expect silence.
        setSound(true);
        newGame();
        final Monster zombie = firstMonster();
        assertEquals(1, zombie.kind);
        GameCanvas.instance.keyPressed(RIGHT);
        waitFor("a strike", () -> GameLogic.energy < 100);
        GameCanvas.instance.keyReleased(RIGHT);
        assertTrue(printed().contains("#" + Arrays.hashCode(GameLoop.soundIntro)));
        // attacks A and B in turn
        for (long end = System.currentTimeMillis() + 60000, i = 0; zombie.repeatCount == 0; i++) {
            hold(i % 2 == 0 ? FIRE : UP, 200);
            assertTrue("the zombie still has " + zombie.health, System.currentTimeMillis() < end);
        }
        assertTrue(printed().contains("#" + Arrays.hashCode(GameLoop.soundSelect)));
        toMainMenu();
        setSound(false);
    }

    @Test
    public void attacksMakeNoSoundWhileSoundIsOff() throws Exception {
        newGame();
        // Only what is printed from here on counts, since earlier tests may have played
        // soundSelect.
        int before = printed().length();
        hold(FIRE, 200);
        waitFor("attack A", () -> GameLogic.mode == 2);
        Thread.sleep(300);
        assertFalse(printed().substring(before).contains("#" + Arrays.hashCode(GameLoop.soundSelect)));
        toMainMenu();
    }

    @Test
    public void softKeysAndTheEmulatorPauseOpenThePauseMenu() throws Exception {
        choose(1);
        waitFor("the level start screen", () -> GameLoop.state == 11);
        // The left soft key pauses even on the level start screen, state 11, and the right one
        // pauses during play.
        press(SOFT_LEFT);
        waitFor("the pause menu", () -> GameLoop.state == 10);
        choose(0);
        waitFor("play", () -> GameLoop.state == 4);
        press(SOFT_RIGHT);
        waitFor("the pause menu", () -> GameLoop.state == 10);
        choose(0);
        waitFor("play", () -> GameLoop.state == 4);
        // Suspending and resuming the MIDlet through the emulator lands in the pause menu, here in
        // play and below on the level start screen.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitFor("the pause menu", () -> GameLoop.state == 10);
        // Pause menu item 1, Exit, leads to the main menu, where item 1 is Start.
        choose(1);
        waitForMainMenu();
        choose(1);
        waitFor("the level start screen", () -> GameLoop.state == 11);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitFor("the pause menu", () -> GameLoop.state == 10);
        choose(1);
        waitForMainMenu();
    }

    /** Play, then the pause menu, which holds the world still while a test calls into it. */
    static void newGamePaused() throws InterruptedException {
        newGame();
        press(SOFT_LEFT);
        waitFor("the pause menu", () -> GameLoop.state == 10);
    }

    @Test
    public void chargedHitsStunOrPushBackAndModeTwoSparesKinds8And11() throws Exception {
        newGamePaused();
        Monster zombie = firstMonster();
        // bonus and mode are statics set by hand; bonus goes back to 0 before the test ends, so
        // later hits are not changed.
        GameLogic.bonus = 10;
        GameLogic.mode = 1;
        assertEquals(1, GameLogic.applyHit(zombie));
        assertEquals(40, zombie.stunTimer);
        // With bonus 10, a mode 1 hit takes the zombie from 50 health to 16 and sets stunTimer to
        // 40.
        assertEquals(50 - 34, zombie.health);
        GameLogic.mode = 2;
        assertEquals(1, GameLogic.applyHit(zombie));
        assertEquals(20, zombie.cooldown);
        Monster crawler = new Monster();
        crawler.kind = 8;
        // Mode 2 spares kinds 8 and 11, so applyHit returns 0 for both.
        assertEquals(0, GameLogic.applyHit(crawler));
        crawler.kind = 11;
        assertEquals(0, GameLogic.applyHit(crawler));
        GameLogic.bonus = 0;
        choose(1);
        waitForMainMenu();
    }

    /** Puts monsters like the model at xs into the hero's block, where they are scanned last to first. */
    static Monster[] monstersAt(Monster model, int... xs) {
        // Each copy takes the model's kind, posY and baseIndex, so only posX differs; every x is
        // cut to a short.
        Vector bucket = new Vector();
        Monster[] monsters = new Monster[xs.length];
        for (int i = 0; i < xs.length; i++) {
            monsters[i] = new Monster();
            monsters[i].init(model.kind, (short) xs[i], (short) model.posY, model.baseIndex);
            bucket.addElement(monsters[i]);
        }
        GameWorld.blockBuckets[1][GameLogic.heroX >> 7] = bucket;
        return monsters;
    }

    @Test
    public void aHitThatSparesTheNearestMonsterFallsBackToTheNextNearestOnEitherSide() throws Exception {
        newGamePaused();
        int x = GameLogic.heroX;
        // Kept so that the hero's own bucket, which monstersAt replaces, can be restored at the
        // end.
        Vector kept = GameWorld.blockBuckets[1][x >> 7];
        GameLogic.mode = 2;
        // facing right: the nearest is of kind 8, which mode 2 spares; then x + 2 before x + 3
        Monster[] right = monstersAt(firstMonster(), x + 1, x + 3, x + 2);
        right[0].kind = 8;
        GameLogic.facing = 1;
        assertEquals(1, GameWorld.findTarget(x, GameLogic.getActorSize(false), true, true));
        // Only the next nearest monster loses 10; the one at x + 3 stays whole.
        assertEquals(right[2].maxHealth - 10, right[2].health);
        assertEquals(right[1].maxHealth, right[1].health);
        // facing left: the one with the largest posX, then x - 1 before x - 2
        Monster[] left = monstersAt(firstMonster(), x, x - 2, x - 1);
        left[0].kind = 8;
        GameLogic.facing = 0;
        assertEquals(1, GameWorld.findTarget(x, GameLogic.getActorSize(false), true, true));
        assertEquals(left[2].maxHealth - 10, left[2].health);
        assertEquals(left[1].maxHealth, left[1].health);
        GameWorld.blockBuckets[1][x >> 7] = kept;
        choose(1);
        waitForMainMenu();
    }

    @Test
    public void theKnockedDownHeroGetsUpWith33AndRegainsFiveEvery50Frames() throws Exception {
        newGamePaused();
        // Damage of 150 drops energy to 0 and knocks the hero down: recovering is set and
        // animation 11 plays.
        GameLogic.takeDamage(150);
        assertTrue(GameLogic.recovering);
        assertEquals(0, GameLogic.energy);
        assertEquals(11, GameLogic.animIndex);
        // Continue lets frames run again: the hero gets up with 33 energy and gains five more
        // after 50 frames.
        choose(0);
        waitFor("the hero getting up", () -> !GameLogic.recovering);
        assertEquals(33, GameLogic.energy);
        waitFor("five energy", () -> GameLogic.energy == 38);
        toMainMenu();
    }
}
