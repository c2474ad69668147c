/*
 * Stand-in for the Nokia UI API class of this name, which no registry serves: a Canvas that runs
 * in full-screen mode, so the soft keys reach keyPressed as raw key codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
