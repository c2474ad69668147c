import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet Main in MicroEmulator, headless, once per test JVM, and plays it through
 * GameCanvas' key handlers, as the emulator does.
 */
public class Phone {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_0 = 48;

    // the states the loop went through during start-up, and how long the title stood
    static final StringBuilder startStates = new StringBuilder();
    static long titleMillis;

    // everything the game printed, the Sound stand-in's lines among it
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static synchronized void start() throws Exception {
        if (Main.instance != null) {
            return;
        }
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true));
        File jad = File.createTempFile("fighter", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        writer.write("MIDlet-1: Fighter, , Main\nMIDlet-Name: Fighter\nMIDlet-Vendor: Fighter\nMIDlet-Version: 1.0.0\n");
        writer.close();
        Headless.main(new String[] { "--propertiesjad", jad.getPath(), "--rms", "memory", "--appclassloader", "system", "Main" });
        long end = System.currentTimeMillis() + 30000, titleStart = 0;
        int last = Integer.MIN_VALUE;
        while (last != 1) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no main menu; states " + startStates);
            }
            if (Main.instance != null && GameLoop.state != last) {
                last = GameLoop.state;
                startStates.append(' ').append(last);
                if (last == 0 && MenuScreen.screen == 0) {
                    titleStart = System.currentTimeMillis();
                }
            }
            Thread.sleep(5);
        }
        titleMillis = System.currentTimeMillis() - titleStart;
        waitForMainMenu();
    }

    static String printed() {
        return printed.toString();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** GameLoop sets state 1 before MenuScreen.open has filled in the main menu's items. */
    static void waitForMainMenu() throws InterruptedException {
        waitFor("the main menu", () -> GameLoop.state == 1 && MenuScreen.screen == 1
                && MenuScreen.items != null && MenuScreen.items.length == 6);
    }

    /** A short press, after the menus' key lock has run out. */
    static void press(int key) throws InterruptedException {
        Thread.sleep(350);
        hold(key, 150);
    }

    static void hold(int key, int millis) throws InterruptedException {
        GameCanvas.instance.keyPressed(key);
        Thread.sleep(millis);
        GameCanvas.instance.keyReleased(key);
        Thread.sleep(150);
    }

    /** Moves down to an item of the open menu and selects it. */
    static void choose(int item) throws InterruptedException {
        for (int i = 0; MenuScreen.selected != item; i++) {
            if (i == MenuScreen.items.length || GameLoop.state == 4) {
                throw new AssertionError("no menu item " + item + " in state " + GameLoop.state);
            }
            press(DOWN);
        }
        press(FIRE);
    }

    static void setSound(boolean on) throws InterruptedException {
        if (GameLoop.soundEnabled != on) {
            choose(2);
            press(FIRE);
            press(SOFT_RIGHT);
        }
    }

    /** Start from the main menu, then a key on the level start screen. */
    static void newGame() throws InterruptedException {
        choose(1);
        waitFor("the level start screen", () -> GameLoop.state == 11);
        press(FIRE);
        waitFor("play", () -> GameLoop.state == 4);
    }

    static void toMainMenu() throws InterruptedException {
        press(SOFT_LEFT);
        waitFor("the pause menu", () -> GameLoop.state == 10);
        choose(1);
        waitForMainMenu();
    }

    /** Puts the hero 70 px before the world's right end, then walks him off it. */
    static void walkOffLevel() throws InterruptedException {
        final int level = GameLogic.levelIndex;
        GameLogic.heroX = GameWorld.worldWidth - 70;
        GameCanvas.instance.keyPressed(RIGHT);
        waitFor("the level's end", () -> GameLogic.levelIndex != level);
        GameCanvas.instance.keyReleased(RIGHT);
    }

    static byte[] savedProgress() throws Exception {
        RecordStore store = RecordStore.openRecordStore("hsv3", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /** The width of the lit pixels in row y of the menu as MenuScreen paints it now. */
    static int litWidth(int y) {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        MenuScreen.paint(image.getGraphics());
        int[] row = new int[image.getWidth()];
        image.getRGB(row, 0, row.length, 0, y, row.length, 1);
        int lit = 0;
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xFFFFFF) == 0xFFFFFF) {
                lit++;
            }
        }
        return lit;
    }
}
