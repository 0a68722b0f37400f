package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet: 程序入口
public class McdullMidlet extends MIDlet
{
    private Display display;
    private MainCanvas mainGame;

    /**
     * Builds the one game canvas on first start, once the host has registered the MIDlet (its game
     * thread loads resources at once); a failure while building it is only printed, and the
     * display is set either way. On each resume the same canvas is shown again.
     */
    public void startApp() {
        if (this.mainGame == null) {
            try {
                System.out.println("Stub.startApp()\nforcedW=" + 240 + "\nforcedH=" + 320 + "\n");

                this.mainGame = new MainCanvas(this);

                getAppProperty("MIDlet-Version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.mainGame);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
