import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the canvas once, shows it and starts its loop.
 */
public class GameMidlet extends MIDlet
{
    protected void startApp()
    {
        if (AppState.app != null)
            return;
        AppState app = new AppState();
        Display.getDisplay(this).setCurrent(app);
        new Thread(app).start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        AppState.app.running = false;
    }
}
