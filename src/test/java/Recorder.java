import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that records where images and characters are drawn, as "image@x,y" and "c@x,y";
 * a null image throws as MIDP's does.
 */
final class Recorder extends Graphics {
	/**
	 * drawImage fills both vectors; drawChar fills only drawn, so their indexes part once
	 * characters are drawn.
	 */
	final Vector drawn = new Vector();
	final Vector images = new Vector();

	public void drawImage(Image image, int x, int y, int anchor) {
		if (null == image) {
			throw new NullPointerException();
		}
		images.addElement(image);
		drawn.addElement("image@" + x + "," + y);
	}

	public void drawChar(char c, int x, int y, int anchor) {
		drawn.addElement(c + "@" + x + "," + y);
	}

	/**
	 * Clip, colour and font are ignored, so anything clipped off still counts as drawn at its
	 * position.
	 */
	public void setClip(int x, int y, int w, int h) {
	}

	public void setColor(int rgb) {
	}

	public void setFont(Font font) {
	}
}
