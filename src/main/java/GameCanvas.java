/*
 * Full-screen canvas that turns key presses into a shared bit set in keyState and passes painting
 * to GameLoop. All its state is static, so game code reads lastKey, keyUp and keyState directly,
 * along with the latest Graphics and DirectGraphics stored at each paint. Every key press also
 * sets GameLoop.inputReady. refresh forces a synchronous repaint.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas
{
    /**
     * Key codes treated as the left soft key, which sets bit 0x4000; the static block gives -6
     * here and 0 for the alternate.
     */
    public static int keyLeftSoft;
    public static int keyLeftSoftAlt;
    public static int keyRightSoft;
    public static int keyRightSoftAlt;
    public static int lastKey;
    public static boolean keyUp;
    public static Graphics graphics;
    /**
     * Bits built by keyPressed: 0x1 and 0x4 for keys 1 and 3, 0x8 and 0x20 for left and right
     * (also keys 7 and 9), 0x400 and 0x800 for their repeat taps, 0x2, 0x10 and 0x80 for up, fire
     * and down, 0x1000 and 0x2000 for star and pound, 0x10000 for key 0, and 0x4000 and 0x8000 for
     * the soft keys.
     */
    public static int keyState;
    public static int screenWidth = 128;
    public static int screenHeight;
    /**
     * Starts at 6 and is zeroed after every non-soft key press; while it is below 6, a repeated
     * left or right press sets its repeat bit instead of the plain one.
     */
    public static int tapCount;
    public static DirectGraphics directGraphics;
    public static GameCanvas instance;
    /**
     * Read only by keyPressed, to spot a left or right press while the same direction bit was set
     * in the previous state.
     */
    public static int prevKeyState;
    
    public GameCanvas() {
        GameCanvas.instance = this;
    }
    
    /**
     * Bits are only ever set here; keyReleased leaves keyState alone.
     */
    public final void keyPressed(final int keyCode) {
        GameCanvas.lastKey = keyCode;
        GameCanvas.keyUp = false;
        GameLoop.inputReady = true;
        // Soft keys set their bit and skip everything else, including the tapCount reset at the
        // end.
        if (keyCode == GameCanvas.keyLeftSoft || keyCode == GameCanvas.keyLeftSoftAlt) {
            GameCanvas.keyState |= 0x4000;
        }
        else if (keyCode == GameCanvas.keyRightSoft || keyCode == GameCanvas.keyRightSoftAlt) {
            GameCanvas.keyState |= 0x8000;
        }
        else {
            final int gameAction = this.getGameAction(keyCode);
            if (keyCode == KEY_NUM0) {
                GameCanvas.keyState |= 0x10000;
            }
            if (keyCode == KEY_STAR) {
                GameCanvas.keyState |= 0x1000;
            }
            if (keyCode == KEY_POUND) {
                GameCanvas.keyState |= 0x2000;
            }
            if (keyCode == KEY_NUM1) {
                // Sets 0x1 and clears 0x4, 0x20 and 0x800, so a press on one side cancels the
                // other side's bits.
                GameCanvas.keyState = ((GameCanvas.keyState | 0x1) & 0xFFFFF7DB);
            }
            if (gameAction == UP || keyCode == KEY_NUM2) {
                GameCanvas.keyState |= 0x2;
            }
            if (keyCode == KEY_NUM3) {
                // Mirror of key 1: sets 0x4 and clears 0x1, 0x8 and 0x400.
                GameCanvas.keyState = ((GameCanvas.keyState | 0x4) & 0xFFFFFBF6);
            }
            if (gameAction == LEFT || keyCode == KEY_NUM4) {
                // First press: 0x8 is clear in both keyState and prevKeyState, so plain left is
                // set and the right-side bits 0x4, 0x20 and 0x800 are cleared.
                if ((GameCanvas.keyState & 0x8) == 0x0 && (GameCanvas.prevKeyState & 0x8) == 0x0) {
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x8) & 0xFFFFF7DB);
                }
                else if (GameCanvas.tapCount < 6) {
                    // A repeat while tapCount is below 6 swaps 0x8 for the left repeat bit 0x400;
                    // at 6 or more, it counts as a plain press again.
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x400) & 0xFFFFF7DB);
                    GameCanvas.keyState &= 0xFFFFFFF7;
                }
                else {
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x8) & 0xFFFFF7DB);
                }
            }
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                GameCanvas.keyState |= 0x10;
            }
            if (gameAction == RIGHT || keyCode == KEY_NUM6) {
                // Same test as left, for 0x20: a repeat below tapCount 6 sets 0x800 and clears
                // 0x20, and every right press clears 0x1, 0x8 and 0x400.
                if ((GameCanvas.keyState & 0x20) == 0x0 && (GameCanvas.prevKeyState & 0x20) == 0x0) {
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x20) & 0xFFFFFBF6);
                }
                else if (GameCanvas.tapCount < 6) {
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x800) & 0xFFFFFBF6);
                    GameCanvas.keyState &= 0xFFFFFFDF;
                }
                else {
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x20) & 0xFFFFFBF6);
                }
            }
            if (keyCode == KEY_NUM7) {
                // Key 7 always sets the plain left bit 0x8 and clears 0x4, 0x20, 0x400 and 0x800,
                // so it never gives a repeat bit.
                GameCanvas.keyState = ((GameCanvas.keyState | 0x8) & 0xFFFFF3DB);
            }
            if (gameAction == DOWN || keyCode == KEY_NUM8) {
                GameCanvas.keyState |= 0x80;
            }
            if (keyCode == KEY_NUM9) {
                // Key 9 likewise sets 0x20 and clears 0x1, 0x8, 0x400 and 0x800.
                GameCanvas.keyState = ((GameCanvas.keyState | 0x20) & 0xFFFFF3F6);
            }
            GameCanvas.tapCount = 0;
        }
    }
    
    public final void keyReleased(final int keyCode) {
        // Release only clears lastKey to 0 and raises keyUp; the bits set on press remain in
        // keyState.
        GameCanvas.keyUp = true;
        GameCanvas.lastKey = 0;
    }
    
    public final void paint(final Graphics g) {
        // Graphics and DirectGraphics are stored before delegating, so GameLoop.paintFrame and
        // what it calls can reach them through the statics.
        GameCanvas.graphics = g;
        GameCanvas.directGraphics = DirectUtils.getDirectGraphics(g);
        GameLoop.paintFrame(g);
    }
    
    public final void refresh() {
        // serviceRepaints waits until paint has run, so the frame is drawn before this returns;
        // yield then lets other threads run.
        this.repaint();
        this.serviceRepaints();
        Thread.yield();
    }
    
    static {
        GameCanvas.screenHeight = 128;
        // tapCount starts at 6, so a direction press before any key has reset it counts as a plain
        // press.
        GameCanvas.tapCount = 6;
        GameCanvas.keyLeftSoft = -6;
        GameCanvas.keyLeftSoftAlt = 0;
        GameCanvas.keyRightSoft = -7;
        GameCanvas.keyRightSoftAlt = 0;
    }
}
