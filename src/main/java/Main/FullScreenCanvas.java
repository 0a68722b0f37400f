/*
 * Abstract Canvas base that applies the requested full-screen mode and keeps the MIDlet so that
 * exitApp can end the program.
 */
package Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

// 全屏 Canvas，可结束程序
public abstract class FullScreenCanvas extends Canvas {
    protected final MIDlet midlet;

    public FullScreenCanvas(MIDlet m, boolean requestFullScreen) {
        setFullScreenMode(requestFullScreen);
        midlet = m;
    }

    public final void exitApp() {
        midlet.notifyDestroyed();
    }
}
