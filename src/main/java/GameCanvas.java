import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas
{
    public static int keyLeftSoft;
    public static int keyLeftSoftAlt;
    public static int keyRightSoft;
    public static int keyRightSoftAlt;
    public static int lastKey;
    public static boolean keyUp;
    public static Graphics graphics;
    public static int keyState;
    public static int screenWidth = 128;
    public static int screenHeight;
    public static int tapCount;
    public static DirectGraphics directGraphics;
    public static GameCanvas instance;
    public static int prevKeyState;
    
    public GameCanvas() {
        GameCanvas.instance = this;
    }
    
    /**
     * Key codes 48 to 57 are the digits '0' to '9', 42 is '*' and 35 is '#'. Bits are only ever
     * set here; keyReleased leaves keyState alone.
     */
    public final void keyPressed(final int n) {
        GameCanvas.lastKey = n;
        GameCanvas.keyUp = false;
        GameLoop.inputReady = true;
        if (n == GameCanvas.keyLeftSoft || n == GameCanvas.keyLeftSoftAlt) {
            GameCanvas.keyState |= 0x4000;
        }
        else if (n == GameCanvas.keyRightSoft || n == GameCanvas.keyRightSoftAlt) {
            GameCanvas.keyState |= 0x8000;
        }
        else {
            final int gameAction = this.getGameAction(n);
            if (n == 48) {
                GameCanvas.keyState |= 0x10000;
            }
            if (n == 42) {
                GameCanvas.keyState |= 0x1000;
            }
            if (n == 35) {
                GameCanvas.keyState |= 0x2000;
            }
            if (n == 49) {
                // The mask clears 0x4, 0x20 and 0x800, the right-side bits, so left and right are
                // never both pending.
                GameCanvas.keyState = ((GameCanvas.keyState | 0x1) & 0xFFFFF7DB);
            }
            if (gameAction == 1 || n == 50) {
                GameCanvas.keyState |= 0x2;
            }
            if (n == 51) {
                // The mask clears 0x1, 0x8 and 0x400, the left-side bits.
                GameCanvas.keyState = ((GameCanvas.keyState | 0x4) & 0xFFFFFBF6);
            }
            if (gameAction == 2 || n == 52) {
                // A first left press sets 0x8. A repeat while 0x8 is set now or in prevKeyState,
                // with tapCount under 6, becomes 0x400 and drops 0x8.
                if ((GameCanvas.keyState & 0x8) == 0x0 && (GameCanvas.prevKeyState & 0x8) == 0x0) {
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x8) & 0xFFFFF7DB);
                }
                else if (GameCanvas.tapCount < 6) {
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x400) & 0xFFFFF7DB);
                    GameCanvas.keyState &= 0xFFFFFFF7;
                }
                else {
                    GameCanvas.keyState = ((GameCanvas.keyState | 0x8) & 0xFFFFF7DB);
                }
            }
            if (gameAction == 8 || n == 53) {
                GameCanvas.keyState |= 0x10;
            }
            if (gameAction == 5 || n == 54) {
                // Mirror of the left case, with 0x20 as the single press and 0x800 as the repeat.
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
            if (n == 55) {
                // '7' also clears both repeat bits 0x400 and 0x800.
                GameCanvas.keyState = ((GameCanvas.keyState | 0x8) & 0xFFFFF3DB);
            }
            if (gameAction == 6 || n == 56) {
                GameCanvas.keyState |= 0x80;
            }
            if (n == 57) {
                // '9' clears the left bits and both repeat bits.
                GameCanvas.keyState = ((GameCanvas.keyState | 0x20) & 0xFFFFF3F6);
            }
            // Only non-soft keys zero tapCount; its starting value of 6 makes the first press
            // count as a single press.
            GameCanvas.tapCount = 0;
        }
    }
    
    public final void keyReleased(final int n) {
        GameCanvas.keyUp = true;
        GameCanvas.lastKey = 0;
    }
    
    public final void paint(final Graphics g) {
        GameCanvas.graphics = g;
        // The wrapper is fetched on every paint because the Graphics object is only valid during
        // that call.
        GameCanvas.directGraphics = DirectUtils.getDirectGraphics(g);
        GameLoop.paintFrame(g);
    }
    
    public final void refresh() {
        this.repaint();
        // serviceRepaints blocks until paint has finished, so the frame is on screen before the
        // loop goes on.
        this.serviceRepaints();
        Thread.yield();
    }
    
    static {
        GameCanvas.screenHeight = 128;
        GameCanvas.tapCount = 6;
        GameCanvas.keyLeftSoft = -6;
        GameCanvas.keyLeftSoftAlt = 0;
        GameCanvas.keyRightSoft = -7;
        GameCanvas.keyRightSoftAlt = 0;
    }
}
