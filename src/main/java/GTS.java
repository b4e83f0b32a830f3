import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Bridge between J2ME class and the game
 */

public class GTS extends MIDlet {
    private GameCanvas screen=null;
    
    public GTS() {
        screen = new GameCanvas(this); //pass this class as parameter on constructor
    }
    
    /**
     * Runs again after pauseApp, so the thread stopped there is restarted here.
     */
    protected void startApp() throws MIDletStateChangeException {
        Display.getDisplay( this ).setCurrent(screen); //show this as current screen
        screen.startThread();
    }
    
    protected void pauseApp() {
        screen.stopThread(); //stop the thread on pause     
    }
    
    protected void destroyApp(boolean unconditional) {
        screen.stopThread(); //stop the thread on destroy
    }
    
    void quit() {
        // notifyDestroyed does not call destroyApp, so the thread is stopped here first.
        destroyApp(false);
        notifyDestroyed();
    }
}
