package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet: 程序入口
public class McdullMidlet extends MIDlet
{
    private Display display;
    private MainCanvas mainGame;

    /**
     * Builds the one game canvas; a failure while building it is only printed, and the display is
     * set either way.
     */
    public McdullMidlet() {
        try {
            System.out.println("Stub.startApp()\nforcedW=" + 240 + "\nforcedH=" + 320 + "\n");

            this.mainGame = new MainCanvas(this);

            getAppProperty("MIDlet-Version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.mainGame);
    }

    /**
     * Runs on first start and on each resume, showing the same canvas again.
     */
    public void startApp() {
        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.mainGame);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
