/*
 * MIDlet entry point: the constructor gives GameWorld its resource class and builds the GameLoop.
 * startApp clears the pause flag, starts the loop thread once and shows the game, while pauseApp
 * sets the flag and hides it.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet
{
    public static Main instance;
    public GameLoop runner;
    
    public Main() {
        Main.instance = this;
        GameWorld.resourceClass = getClass();
        this.runner = new GameLoop(this);
    }
    
    public final void destroyApp(final boolean b) throws MIDletStateChangeException {
    }
    
    public final void pauseApp() {
        GameLoop.paused = true;
        if (this.runner != null) {
            this.runner.hideNotify();
        }
    }
    
    public final void startApp() {
        GameLoop.paused = false;
        if (this.runner != null) {
            // The thread is made only once; a resume after pause reuses it.
            if (this.runner.thread == null) {
                this.runner.thread = new Thread(this.runner);
                this.runner.thread.start();
            }
            this.runner.showGame();
        }
    }
}
