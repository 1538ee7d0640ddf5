/*
 * Stand-in for the phone maker's canvas, which the phone itself provides. It adds nothing to the
 * MIDP Canvas, so the game runs on any MIDP 2.0 host such as MicroEmulator.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas {
}
