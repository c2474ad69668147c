/*
 * Stand-in for the Nokia UI API interface of this name, which no registry serves; only the member
 * the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
    /**
     * Draws the image at x, y; manipulation 8192 mirrors it left to right, 0 draws it as it is.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
