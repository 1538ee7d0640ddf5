/*
 * Checks the drawing helpers pixel by pixel: colour blending and the sine table, tinting, solid
 * and panel images, the frame, count digits, blinking cells and the faded background. Most tests
 * draw into an offscreen image of one colour, so any pixel a helper leaves alone still reads back
 * as that colour, while the count digits go to a Recorder that logs only positions.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The worker is paused, so the canvas does not draw with the images under test. The screen is
 * 240x320, as on many phones.
 */
public class ImagesTest {
	@BeforeClass
	public static void start() throws Exception {
		Game.startPaused("--resizableDevice", "240", "320");
	}

	/**
	 * Reads one ARGB pixel, so the alpha sits in the top byte, hence the >>> 24 checks for
	 * see-through pixels.
	 */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	/**
	 * A screen-sized image of one colour; an untouched pixel reads back with full alpha,
	 * 0xFF123456 for the colour the tests use.
	 */
	private static Image filled(int colour) {
		Image image = Image.createImage(Screen.screenWidth, Screen.screenHeight);
		Graphics g = image.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		return image;
	}

	@Test
	public void blendAndSineFollowTheirTables() {
		// Alpha 0x80 weighs the two colours about evenly, so full red and full blue each end at
		// 0x7F.
		assertEquals(0x7F007F, BoardEffects.blendColor(0x80FF0000, 0x0000FF));
		// Index 9 gives the full positive amplitude and 27 the full negative one, a quarter and
		// three quarters of a 36-step turn; a negative index flips the sign and a zero amplitude
		// gives 0.
		assertEquals(512, BoardEffects.sineScaled(9, 512));
		assertEquals(-512, BoardEffects.sineScaled(27, 512));
		assertEquals(100, BoardEffects.sineScaled(9, 100));
		assertEquals(-100, BoardEffects.sineScaled(-9, 100));
		assertEquals(0, BoardEffects.sineScaled(9, 0));
	}

	@Test
	public void tintColoursWhereTheStencilIsSeeThrough() {
		// A transparent pixel, an opaque black one and a half-alpha black one.
		Image stencil = Image.createRGBImage(new int[] {0, 0xFF000000, 0x80000000}, 3, 1, true);
		Image tinted = BoardEffects.tintImage(stencil, 0x468CBE);
		assertEquals(0, pixel(tinted, 0, 0) >>> 24);
		assertEquals(0xFFFFFFFF, pixel(tinted, 1, 0));
		// The half-alpha pixel keeps alpha 0x80, and each channel lands about halfway from the
		// tint to white, 0x46 to 0xA3.
		assertEquals(0x80A3C5DE, pixel(tinted, 2, 0));
	}

	@Test
	public void solidAndPanelImagesKeepTheirFillAndBorders() {
		Image solid = BoardEffects.createSolidImage(0xFF112233, 4, 3, false);
		assertEquals(0xFF112233, pixel(solid, 0, 0));
		// With rounding the corners (0,0) and (3,2) are cleared while inner pixels keep the fill.
		Image rounded = BoardEffects.createSolidImage(0xFF112233, 4, 3, true);
		assertEquals(0, pixel(rounded, 0, 0) >>> 24);
		assertEquals(0, pixel(rounded, 3, 2) >>> 24);
		assertEquals(0xFF112233, pixel(rounded, 1, 1));
		Image panel = BoardEffects.createPanelImage(0x96000000, 10, 22, false);
		// In the 22-row panel, rows 0 and 19 are light, row 2 is dark and row 10 keeps the
		// see-through fill.
		assertEquals(0xFFDBDBDB, pixel(panel, 5, 0));
		assertEquals(0xFF525252, pixel(panel, 5, 2));
		assertEquals(0x96000000, pixel(panel, 5, 10));
		assertEquals(0xFFDBDBDB, pixel(panel, 5, 19));
	}

	@Test
	public void aFrameHasCornersShadingAndABlackInside() {
		BoardEffects.releaseFrame();
		BoardEffects.createFrameImage(30, 40, false);
		assertEquals(40, BoardEffects.getFrameHeight());
		Image screen = filled(0x123456);
		// The frame is 30 wide, so x 50 is its centre and its left edge falls at 50 - 15 = 35; y
		// 10 is its top, so row 13 is shaded, row 30 is black inside and row 50 = 10 + 40 lies
		// just below it.
		BoardEffects.drawFrame(screen.getGraphics(), 50, 10);
		assertEquals(pixel(Mid.loadImage("/frame_corners.png"), 0, 0), pixel(screen, 35, 10));
		assertEquals(0xFFF0F0F0, pixel(screen, 50, 13));
		assertEquals(0xFF000000, pixel(screen, 50, 30));
		assertEquals(0xFF123456, pixel(screen, 50, 50));
	}

	@Test
	public void countNumbersClampToTheirThreeGlyphs() {
		Image digits = Mid.loadImage("/countNums.png");
		int w = digits.getWidth() / 3, h = digits.getHeight();
		Recorder recorder = new Recorder();
		BoardEffects.drawCountNumber(recorder, 50, 50, 5);
		BoardEffects.drawCountNumber(recorder, 50, 50, 0);
		// Digits are centred on (50, 50); 5 clamps to the third glyph, so the strip is drawn two
		// glyph widths further left, while 0 shows the first.
		int x = 50 - (w >> 1), y = 50 - (h >> 1);
		assertEquals("image@" + (x - 2 * w) + "," + y, recorder.drawn.elementAt(0));
		assertEquals("image@" + x + "," + y, recorder.drawn.elementAt(1));
	}

	@Test
	public void aCellBlinksBetweenBlackAndItsTile() {
		Image screen = filled(0x123456);
		// Step 2 paints a black square of one 15-pixel cell, rows and columns 10 to 24, and leaves
		// (25, 25) alone.
		BoardEffects.drawCell(screen.getGraphics(), 10, 10, 2, 1);
		assertEquals(0xFF000000, pixel(screen, 10, 10));
		assertEquals(0xFF000000, pixel(screen, 24, 24));
		assertEquals(0xFF123456, pixel(screen, 25, 25));
		BoardEffects.drawCell(screen.getGraphics(), 10, 10, 3, 1);
		assertEquals(pixel(Mid.loadImage("/tiles.png"), 0, 0), pixel(screen, 10, 10));
		// With 12 as the last argument, step 2 leaves the screen untouched.
		BoardEffects.drawCell(screen.getGraphics(), 40, 40, 2, 12);
		assertEquals(0xFF123456, pixel(screen, 40, 40));
	}

	@Test
	public void theBackgroundFadesFromTheTop() {
		BoardEffects.releaseImages();
		BoardEffects.loadBackground(0, true);
		Image screen = filled(0x123456);
		BoardEffects.renderBoard(screen.getGraphics(), false);
		int texture = pixel(Mid.loadImage("/orange_back.png"), 0, 0);
		// The board is 325 high, the next multiple of 13; row r takes the fade at alpha 325 - r, which
		// the alpha byte caps at 255.
		assertEquals(0xFF000000 | BoardEffects.blendColor(255 << 24 | 0x202020, texture), pixel(screen, 0, 0));
		// Row 69 gives 325 - 69 = 256, still capped, so it matches row 0.
		assertEquals(pixel(screen, 0, 0), pixel(screen, 0, 69));
		// Row 319 gives 325 - 319 = 6.
		assertEquals(0xFF000000 | BoardEffects.blendColor(6 << 24 | 0x202020, texture), pixel(screen, 100, 319));
		assertEquals(pixel(screen, 0, 0), pixel(screen, 175, 0));
	}
}
