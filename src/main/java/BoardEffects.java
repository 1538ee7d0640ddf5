import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board effects and procedural image system.
 *
 * <p>
 * Manages particle-like effects (stars, explosions, debris),
 * procedural images (overlays, panels, frames), animations,
 * transitions, and screen-level drawing.
 * </p>
 */
public final class BoardEffects {

  /** Sine wave lookup table (scaled to 512). */
  private final static int[] sineTable = {
      0, 88, 175, 255, 329, 392, 443, 481, 504, 512,
      504, 481, 443, 392, 329, 255, 175, 88, 0, -88,
      -175, -256, -329, -392, -443, -481, -504, -512,
      -504, -481, -443, -392, -329, -256, -175, -88};

  private final static int sineLength = sineTable.length;
  private static int quarterPeriod;

  /** Frame counts for each effect type. */
  public final static int[] frameCounts = {0, 5, 4, 5, 5, 4, 4, 20, 20, 10, 3};

  /** Cached count digit atlas. */
  private static Image countImage = null;
  private static int countDigitWidth;
  private static int countDigitHeight;

  /** Background texture file paths. */
  public final static String[] backgroundPaths = {"/orange_back.png"};

  /** Star pixel art stencil (loaded once, tinted for 6 colors). */
  private static Image starStencil = null;
  private static Image[] starImages = new Image[6];

  /** Debris particle image. */
  private static Image debrisImage = null;
  private static int debrisSize;

  /** Frame corner image (loaded temporarily during frame generation). */
  private static Image frameCornerImage = null;
  private static int frameCornerSize;

  /** Explosion spritesheet. */
  private static int explosionSize;
  public static Image explosionImage = null;

  /** Scrolling state. */
  private static int scrollX;
  private static int scrollTick;

  /** Board background image. */
  private static Image boardImage = null;

  /** Title image. */
  public static Image titleImage = null;

  /** Header bar image. */
  public static Image headerImage = null;

  /** Semi-transparent black overlay image. */
  public static Image overlayImage = null;

  /** Board background dimensions and state. */
  public static int boardWidth;
  public static int boardHeight;
  public static int boardIndex = -1;

  /** Animation delay between effect frames. */
  private static int effectDelay;

  /** Effect ring buffer (64 slots). */
  private static int[] effectX = new int[64];
  private static int[] effectY = new int[64];
  private static int[] effectParam = new int[64];
  private static int[] effectAge = new int[64];
  private static int[] effectType = new int[64];
  private static int effectCursor = 0;

  /** Whether any active effects exist. */
  public static boolean hasEffects = false;

  /** Random number generator. */
  private static Random random = new Random();

  /** Timing. */
  public static int frameCounter;
  public static int tickCounter;
  public static int frameSkip;

  /** Transition state: 0=closing, 1=closed, 2=opening, 3=no transition. */
  public static byte transitionState = 3;
  private static int transitionOffset = 0;
  private static int transitionSpeed = 25;

  /** Frame image for panel borders. */
  private static Image frameImage = null;

  /**
   * Initializes the effects system and generates all procedural images.
   *
   * <p>Creates overlay, explosion, star and header images,
   * then initializes the visual layout dimensions.</p>
   */
  public final static void initialize() {
    effectDelay = 20;
    frameCounter = 0;

    /* Generate overlay (semi-transparent black). */
    if (null == overlayImage) {
      overlayImage = createSolidImage(0x99000000, Board.tileSize, Board.tileSize, false);
    }

    /* Load explosion spritesheet. */
    if (null == explosionImage) {
      explosionImage = Mid.loadImage("/explosion.png");
      explosionSize = explosionImage.getHeight();
    }

    /* Generate tinted star images (6 colors). */
    if (null == starImages[2]) {
      if (null == starStencil) {
        starStencil = Mid.loadImage("/star_stencil.png");
      }
      starImages[2] = tintImage(starStencil, 0x66CC00);     /* Green. */
      starImages[3] = tintImage(starStencil, 0x468CBE);     /* Blue. */
      starImages[5] = tintImage(starStencil, 0xE7E7E7);     /* White. */
      starImages[1] = tintImage(starStencil, 0xC73C3C);     /* Red. */
      starImages[0] = tintImage(starStencil, 0xFEE100);     /* Yellow. */
      starImages[4] = tintImage(starStencil, 0xF3AA3D);     /* Orange. */
      // The stencil is dropped once all six tints exist; a later rebuild loads it again.
      starStencil = null;
      Settings.collectGarbage();
    }

    /* Create header image. */
    headerImage = createPanelImage(0x96000000, Screen.screenWidth / 2 + 1, 22, false);

    /* Fixed board width. */
    boardWidth = 91;

    Mid.canvas.refresh();
    updateBoardHeight();
    boardIndex = 2;
    animating = false;

    /* Clear effect ring buffer. */
    for (int i = 0; i < effectX.length; i++) {
      // Parking slots at -22 keeps any stray draw fully off screen, since stars are 22 pixels
      // wide.
      effectX[i] = -22;
      effectY[i] = -22;
      // Integer.MAX_VALUE is never below a frame count, so renderEffects and tickEffects skip
      // these slots until queueEffect reuses them.
      effectAge[i] = Integer.MAX_VALUE;
      effectType[i] = 0;
    }

    // One table step per quarter turn: with 36 entries this is 9, matching the peak of 512 at
    // index 9.
    quarterPeriod = sineTable.length / 4;
    random.setSeed(System.currentTimeMillis());
    scrollX = 0;
    scrollTick = 0;
    hasEffects = false;
  }

  /**
   * Creates a tinted copy of a stencil image.
   *
   * @param source the stencil source image.
   * @param tintRGB the target tint color (0xRRGGBB).
   *
   * @return new tinted image.
   */
  public final static Image tintImage(Image source, int tintRGB) {
    int OPAQUE = 0xFF000000;
    int totalPixels;
    int width = source.getWidth();
    int height = source.getHeight();
    Image result = null;
    // width * height pixels are read in a single call; a 22x44 stencil needs 968 ints.
    int[] pixels = new int[totalPixels = width * height];
    try {
      source.getRGB(pixels, 0, width, 0, 0, width, height);
      for (int p = 0; p < totalPixels; p++) {
        int alpha = (OPAQUE & pixels[p]);
        // The high byte becomes 255 minus the source alpha, so the tint is strongest where the
        // stencil is transparent and fades out where it is opaque.
        int opacity = (0xFF - (alpha >> 0x18)) << 0x18;
        // The stencil's own alpha is kept as the result alpha, so only the RGB channels take the
        // tint.
        pixels[p] = (alpha | blendColor(tintRGB | opacity, 0xFFFFFF));
      }
      result = Image.createRGBImage(pixels, width, height, true);
    } catch (Exception ignored) {
      /* If RGB read/write fails, the result stays null. */
    }
    Settings.collectGarbage();
    return (result);
  }

  /**
   * Loads a background texture for the board.
   *
   * <p>Creates the board image by tiling the background texture, then
   * optionally applies a fade overlay.</p>
   *
   * @param texIndex index into backgroundPaths.
   * @param hasFade whether to apply the fade overlay.
   */
  public final static void loadBackground(int texIndex, boolean hasFade) {
    Image background;
    // Rebuilding is skipped only when the same texture is already cached, so a new screen height
    // is ignored until releaseImages clears boardImage.
    if (texIndex == boardIndex && null != boardImage)
      return;
    updateBoardHeight();
    // The height is a multiple of 13 (see updateBoardHeight), so the 13-pixel tiles cover the
    // image with no partial row.
    boardImage = Image.createImage(boardWidth, boardHeight);
    try {
      background = Mid.loadImage(backgroundPaths[texIndex]);
      tileBackground(boardImage.getGraphics(), background);
      if (hasFade) {
        fadeBoard(0x202020);
      }
    } catch (Exception ignored) {
      /* Background tiling is best-effort. */
    }
    boardIndex = texIndex;
    Settings.collectGarbage();
  }

  /**
   * Tiles the background image across the board drawing area.
   *
   * @param gfx the graphics context to draw on.
   * @param tex the texture swath to tile (13x13 per swath).
   */
  private static void tileBackground(Graphics gfx, Image tex) {
    if (null == gfx) return;
    for (int x = 0; x < boardWidth; x += 13) {
      for (int y = 0; y < boardHeight; y += 13) {
        gfx.setClip(x, y, 13, 13);
        // Each 13x13 cell shows one of four vertically stacked swaths chosen at random: swath k is
        // shifted up by k * 13 pixels under the clip.
        gfx.drawImage(tex, x, (y) - randomInt(4) * 13, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Renders the board background with scrolling animation.
   *
   * <p>Draws the tiled background image and advances the scroll
   * offset each frame for a moving texture effect.</p>
   *
   * @param gfx the graphics context to draw on.
   * @param scrollRight true to scroll rightward, false for leftward.
   */
  public final static void renderBoard(Graphics gfx, boolean scrollRight) {
    if (null == boardImage) {
      loadBackground(Engine.currentBackground(), true);
    }
    drawScrolling(gfx, boardImage, boardWidth, scrollX, scrollRight);
    scrollTick += 1;
    // The threshold is 1, so the scroll advances one pixel on every call.
    if (scrollTick >= 1) {
      scrollX += 1;
      scrollTick = 0;
    }
  }

  /**
   * Draws the game title, centered horizontally.
   *
   * @param gfx the graphics context to draw on.
   *
   * @return the Y coordinate after the title.
   */
  public final static int drawTitle(Graphics gfx) {
    if (null == titleImage) {
      loadTitle();
    }
    gfx.drawImage(titleImage, (Screen.screenWidth >> 1), 3, Graphics.TOP | Graphics.HCENTER);
    // The 58 is a fixed layout height below the title; the header bar is added beneath it.
    return (58 + headerImage.getHeight());
  }

  /**
   * Draws an image scrolling across the screen with wrap-around.
   *
   * <p>Tiles the image horizontally, starting from the wrapped
   * scroll offset, until the screen width is covered.</p>
   *
   * @param gfx the graphics context to draw on.
   * @param img the image to scroll.
   * @param imgWidth the width of the image.
   * @param offset the scroll position.
   * @param rightward true to scroll rightward.
   */
  private static void drawScrolling(Graphics gfx, Image img, int imgWidth, int offset, boolean rightward) {
    if (offset < 0) {
      offset = -offset;
    }
    // The start is wrapped into (-imgWidth, 0], so the first copy already overlaps the left edge;
    // with width 91 and offset 100, x starts at -9.
    int x = -(offset % imgWidth);
    do {
      if (rightward) {
        // Rightward copies are drawn back from the right screen edge.
        gfx.drawImage(img, Screen.screenWidth - x, 0, Graphics.TOP | Graphics.RIGHT);
      } else {
        gfx.drawImage(img, x, 0, Graphics.TOP | Graphics.LEFT);
      }
    } while ((x += imgWidth) < Screen.screenWidth);
  }

  /**
   * Generates a random positive integer.
   *
   * @param max exclusive upper bound.
   *
   * @return random integer in [0, max).
   */
  public final static int randomInt(int max) {
    if (max <= 0) return (0);
    // Math.abs(Integer.MIN_VALUE) stays negative, so for that one input the result can be below
    // zero.
    return (Math.abs(random.nextInt()) % max);
  }

  /**
   * Generates a random signed integer.
   *
   * @param max exclusive upper bound for absolute value.
   *
   * @return random signed integer in (-max, max).
   */
  public final static int randomModulo(int max) {
    if (max <= 0) return (0);
    // Java's % keeps the dividend's sign, which gives the signed range (-max, max).
    return (random.nextInt() % max);
  }

  /**
   * Renders all active effects (particles, animations, overlays).
   *
   * <p>Iterates the effect ring buffer and draws each active particle
   * at its current animation frame, applying the appropriate drawing
   * method based on effect type. Also advances the frame counter
   * (only every sixth call while a move time is set) and draws the
   * overlay if active.</p>
   *
   * @param gfx the graphics context to draw on.
   */
  public final static void renderEffects(Graphics gfx) {
    int type;
    if (null != Mid.board
        && 0 != Mid.board.lastMoveTime) {
      // While a move time is set, frameCounter advances once every six calls instead of every
      // call.
      if (frameSkip < 5) {
        frameSkip++;
      } else {
        frameSkip = 0;
        frameCounter++;
      }
    } else {
      frameCounter++;
    }
    if (true == BoardEffects.isTransitionActive()) {
      return;
    }
    if (true == Board.locked || true == Engine.over) {
      return;
    }
    drawOverlayIfActive(gfx);
    if (false == hasEffects) {
      return;
    }
    for (int i = 0; i < effectX.length; i++) {
      if (0 == (type = effectType[i])) {
        continue;
      }
      int age = effectAge[i];
      // Slots whose age has reached the frame count are finished; negative ages are still waiting
      // out their queue delay.
      if (!(age < frameCounts[type])) {
        continue;
      }
      if (age < 0) {
        continue;
      }
      switch (type) {
        case 8:
          if (false == Board.locked
              && false == Engine.over) {
            // The glyph rises one pixel per frame of age.
            Settings.drawGlyph(gfx, 2, (char) effectParam[i], effectX[i] - 4, effectY[i] - age - 4);
          } else {
            // Pushing the age past the frame count ends the character effect at once while the
            // board is locked or the game is over.
            effectAge[i] = frameCounts[type] + 1;
          }
        break;
        case 1:
          drawStar(gfx, effectX[i], effectY[i], age, effectParam[i]);
        break;
        case 5:
          drawStarBurst(gfx, effectX[i], effectY[i], age, effectParam[i]);
        break;
        case 2:
          drawExplosion(gfx, effectX[i], effectY[i], age);
        break;
        case 3:
          drawDebris(gfx, effectX[i], effectY[i], age);
        break;
      }
    }
  }

  /**
   * Returns the absolute value of a scaled sine calculation.
   *
   * @param angle the angle in units (full circle = sineLength).
   * @param scale the amplitude scaling factor.
   *
   * @return absolute value of the scaled sine result.
   */
  public final static int absSineScaled(int angle, int scale) {
    return (Math.abs(BoardEffects.sineScaled(angle, scale)));
  }

  /**
   * Computes a scaled sine value using the lookup table.
   *
   * <p>The sine table uses symmetry to handle negative angles,
   * and the result is scaled by the amplitude.</p>
   *
   * @param angle the angle index into the lookup table.
   * @param scale the multiplier to scale the result.
   *
   * @return the scaled sine value.
   */
  public final static int sineScaled(int angle, int scale) {
    int index;
    int result;
    // Zero scale returns at once, because 512 / scale would divide by zero.
    if (0 == scale) return (0);
    if (scale < 0) scale = -(scale);
    if ((index = (angle % sineLength)) >= 0) {
      // The step 512 / scale is integer division, so the result is coarse: with scale 100 the step
      // is 5 and the peak gives 102, which the clamp below cuts to 100.
      result = (sineTable[index] / (512 / scale));
    } else {
      // A negative remainder is mirrored through the odd symmetry sin(-a) = -sin(a).
      result = (-sineTable[-(index)] / (512 / scale));
    }
    if (result > scale) {
      result = scale;
    } else if (result < -(scale)) {
      result = -(scale);
    }
    return (result);
  }

  /**
   * Draws an explosion effect at the given screen position.
   *
   * <p>Loads the explosion spritesheet on first use, spawns star
   * particles around the explosion center, then draws the current
   * animation frame from the spritesheet.</p>
   *
   * @param gfx the graphics context to draw on.
   * @param x the screen X coordinate center.
   * @param y the screen Y coordinate center.
   * @param frame the current animation frame index.
   */
  private static void drawExplosion(Graphics gfx, int x, int y, int frame) {
    if (null == explosionImage) {
      explosionImage = Mid.loadImage("/explosion.png");
      explosionSize = explosionImage.getHeight();
    }
    if (1 < frame) {
      int spread = 5 * frame;
      // From frame 2 on, each drawn frame spawns a red star (color 1) inside a square that grows
      // by 5 pixels per frame.
      addStar(x + randomModulo(spread), y + randomModulo(spread), 0, 0x01);
      if (2 == frame) {
        // The sound plays on frame 2 only, which is the first frame that spawns stars.
        Settings.playSound(4);
      }
    }
    x -= (explosionSize >> 1);
    y -= (explosionSize >> 1);
    gfx.setClip(x, y, explosionSize, explosionSize);
    // The spritesheet holds square frames side by side; the clip shows only frame number 'frame'.
    gfx.drawImage(explosionImage, x - frame * explosionSize, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws a single star particle.
   *
   * @param gfx the graphics context to draw on.
   * @param x the screen X position.
   * @param y the screen Y position.
   * @param frame the current animation frame.
   * @param color the color index (0-5).
   */
  private static void drawStar(Graphics gfx, int x, int y, int frame, int color) {
    x -= 11;
    y -= 11;
    if (0 == frame || 1 == frame) {
      gfx.setClip(x, y, 22, 22);
      gfx.drawImage(starImages[color], x - frame * 22, y, Graphics.TOP | Graphics.LEFT);
    } else {
      x += 2;
      y -= 1;
      gfx.setClip(x, y, 19, 22);
      gfx.drawImage(starImages[color], x - frame * 22 - 1, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Draws a star burst effect (spawns a star at a random offset
   * that grows with the frame).
   *
   * @param gfx the graphics context (unused, delegates to addStar).
   * @param x the center X position.
   * @param y the center Y position.
   * @param frame the current animation frame.
   * @param color the color index.
   */
  private static void drawStarBurst(Graphics gfx, int x, int y, int frame, int color) {
    int offset = 10 + randomInt(5);
    offset *= frame;
    // Each call queues one more star, so a burst spawns a star on every frame it is drawn, further
    // out as the frame grows.
    addStar(x + randomModulo(offset), y + randomModulo(offset), 0, color);
  }

  /**
   * Draws a debris particle effect.
   *
   * @param gfx the graphics context to draw on.
   * @param x the screen X position.
   * @param y the screen Y position.
   * @param frame the current animation frame.
   */
  private static void drawDebris(Graphics gfx, int x, int y, int frame) {
    if (null == debrisImage) {
      debrisImage = Mid.loadImage("/debris.png");
      debrisSize = debrisImage.getHeight();
    }
    x += randomModulo(3);
    y += randomModulo(3);
    x -= (debrisSize >> 1);
    y -= (debrisSize >> 1);
    gfx.setClip(x, y, debrisSize, debrisSize);
    gfx.drawImage(debrisImage, x - frame * debrisSize, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Advances all active effects by one frame.
   *
   * <p>Iterates active effects and increments their animation age,
   * clearing hasEffects when all effects are complete.</p>
   */
  public final static void tickEffects() {
    tickCounter++;
    if (false == hasEffects) {
      return;
    }
    boolean remaining = false;
    for (int i = 0; i < effectX.length; i++) {
      // Waiting effects with negative age count up to zero here, which is how the queue delay runs
      // out.
      if (effectAge[i] < frameCounts[effectType[i]]) {
        effectAge[i]++;
        remaining = true;
      }
    }
    // hasEffects turns false only after a full pass finds no slot still running.
    hasEffects = remaining;
  }

  /**
   * Queues a star burst effect at the given position.
   *
   * @param x the X position.
   * @param y the Y position.
   * @param delay milliseconds before the effect starts.
   * @param color the color index.
   */
  public final static void addStarBurst(int x, int y, long delay, int color) {
    // Colors 10 to 21 are rejected; the same range is skipped by drawCell.
    if (color < 0x0A || color > 0x15) {
      // The parameter is written to the cursor slot before queueEffect advances the cursor, so
      // both land in the same slot.
      effectParam[effectCursor] = color;
      queueEffect(5, x, y, delay);
    }
  }

  /**
   * Queues a star effect at the given position.
   *
   * @param x the X position.
   * @param y the Y position.
   * @param delay milliseconds before the effect starts.
   * @param color the color index.
   */
  public final static void addStar(int x, int y, long delay, int color) {
    if (color < 0x0A || color > 0x15) {
      effectParam[effectCursor] = color;
      queueEffect(1, x, y, delay);
    }
  }

  /**
   * Queues a character effect (for animated cell letters).
   *
   * @param x the X position.
   * @param y the Y position.
   * @param delay milliseconds before the effect starts.
   * @param ch the character to display.
   */
  public final static void addCharEffect(int x, int y, long delay, char ch) {
    effectParam[effectCursor] = ch;
    queueEffect(8, x, y, delay);
  }

  /**
   * Queues an explosion effect at the given position.
   *
   * @param x the X position.
   * @param y the Y position.
   * @param delay milliseconds before the effect starts.
   */
  public final static void addExplosion(int x, int y, long delay) {
    queueEffect(2, x, y, delay);
  }

  /**
   * Queues a debris effect at the given position.
   *
   * @param x the X position.
   * @param y the Y position.
   * @param delay milliseconds before the effect starts.
   */
  public final static void addDebris(int x, int y, long delay) {
    queueEffect(3, x, y, delay);
  }

  /**
   * Creates a solid-colored RGB image.
   *
   * @param color the fill color (ARGB).
   * @param w the image width.
   * @param h the image height.
   * @param clearCorners whether to clear the corner pixels to transparent.
   *
   * @return new solid image.
   */
  public final static Image createSolidImage(int color, int w, int h, boolean clearCorners) {
    int[] pixels = new int[w * h];
    int totalPixels = pixels.length;
    Image image = null;
    try {
      for (int i = 0; i < totalPixels; i++) {
        pixels[i] = color;
      }
      if (clearCorners) {
        clearCorners(pixels, w, h);
      }
      image = Image.createRGBImage(pixels, w, h, true);
    } catch (Exception ignored) {
      /* Best-effort image creation. */
    }
    Settings.collectGarbage();
    return (image);
  }

  /**
   * Creates a bar image with border lines, replacing the black
   * interior with the given color.
   *
   * @param color the fill color for interior pixels.
   * @param w the image width.
   * @param h the image height.
   * @param clearCorners whether to clear the corner pixels.
   *
   * @return new image with border effect.
   */
  public final static Image createPanelImage(int color, int w, int h, boolean clearCorners) {
    int totalPixels;
    Image image = Image.createImage(w, h);
    Graphics gfx = image.getGraphics();
    int[] pixels;

    try {
      gfx.setClip(0, 0, w, h);
      gfx.setColor(0xFF000000);
      gfx.fillRect(0, 0, w, h);
      gfx.setColor(0xDBDBDB);
      gfx.drawLine(0, 0, w, 0);
      gfx.drawLine(0, h - 3, w, h - 3);
      gfx.setColor(0xC0C0C0);
      gfx.drawLine(0, 1, w, 1);
      gfx.drawLine(0, h - 2, w, h - 2);
      gfx.setColor(0x525252);
      gfx.drawLine(0, 2, w, 2);
      gfx.drawLine(0, h - 1, w, h - 1);

      pixels = new int[totalPixels = w * h];
      image.getRGB(pixels, 0, w, 0, 0, w, h);
      for (int p = 0; p < totalPixels; p++) {
        // Only pixels left opaque black by the fill are recolored; the border lines keep their
        // colors.
        if (0xFF000000 == pixels[p]) {
          pixels[p] = color;
        }
      }

      if (clearCorners) {
        BoardEffects.clearCorners(pixels, w, h);
      }
      image = Image.createRGBImage(pixels, w, h, true);
    } catch (Exception ignored) {
      /* Panel image creation is best-effort. */
    }
    Settings.collectGarbage();
    return (image);
  }

  /**
   * Creates a frame image with embedded corner images.
   *
   * <p>Creates a black image with light borders and a shaded top edge,
   * then draws the corner images. Pure green pixels become transparent.</p>
   *
   * @param w the frame width.
   * @param h the frame height.
   * @param filledBorder true to also shade the bottom edge.
   */
  public final static void createFrameImage(int w, int h, boolean filledBorder) {
    if (null != frameImage) return;
    if (null == frameCornerImage) {
      frameCornerImage = Mid.loadImage("/frame_corners.png");
    }
    frameCornerSize = frameCornerImage.getWidth() / 2;

    Image frame = Image.createImage(w, h);
    Graphics gfx = frame.getGraphics();
    gfx.setClip(0, 0, w, h);
    gfx.setColor(0xFF000000);
    gfx.fillRect(0, 0, w, h);
    gfx.setColor(0xDBDBDB);
    gfx.drawLine(0, 0, w, 0);
    gfx.drawLine(0, h - 3, w, h - 3);
    gfx.setColor(0xC0C0C0);
    gfx.drawLine(0, 1, w, 1);
    gfx.drawLine(0, h - 2, w, h - 2);
    gfx.setColor(0x525252);
    gfx.drawLine(0, 2, w, 2);
    gfx.drawLine(0, h - 1, w, h - 1);
    // Rows 3 to 17 form a top gradient that darkens by 5 per row, from 0xF0 to 0xAA.
    for (int i = 3; i < 18; i++) {
      gfx.setColor(0xFF - i * 5, 0xFF - i * 5, 0xFF - i * 5);
      gfx.drawLine(0, i, w, i);
    }
    if (filledBorder) {
      for (int i = 3; i < 18; i++) {
        gfx.setColor(0xFF - i * 5, 0xFF - i * 5, 0xFF - i * 5);
        gfx.drawLine(0, h - i - 1, w, h - i - 1);
      }
    }
    gfx.setColor(0xCDCDCD);
    gfx.drawLine(0, 0, 0, h);
    gfx.drawLine(w - 3, 0, w - 3, h);
    gfx.setColor(0xC0C0C0);
    gfx.drawLine(1, 0, 1, h);
    gfx.drawLine(w - 2, 0, w - 2, h);
    gfx.setColor(0x7A7A7A);
    gfx.drawLine(2, 0, 2, h);
    gfx.drawLine(w - 1, 0, w - 1, h);
    gfx.setClip(0, 0, frameCornerSize, frameCornerSize);
    gfx.drawImage(frameCornerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    gfx.setClip(w - frameCornerSize, 0, frameCornerSize, frameCornerSize);
    // The corner sheet is two cells wide: drawing it shifted left by two cells shows its right
    // half in the right-hand corners.
    gfx.drawImage(frameCornerImage, w - frameCornerSize * 2, 0, Graphics.TOP | Graphics.LEFT);
    gfx.setClip(0, h - frameCornerSize, frameCornerSize, frameCornerSize);
    gfx.drawImage(frameCornerImage, 0, h - frameCornerSize * 2, Graphics.TOP | Graphics.LEFT);
    gfx.setClip(w - frameCornerSize, h - frameCornerSize, frameCornerSize, frameCornerSize);
    gfx.drawImage(frameCornerImage, w - frameCornerSize * 2, h - frameCornerSize * 2, Graphics.TOP | Graphics.LEFT);
    int[] pixels = new int[w * h];
    frame.getRGB(pixels, 0, w, 0, 0, w, h);
    Settings.collectGarbage();
    int i = 0;
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        // Pure opaque green in the corner art marks the pixels to make transparent.
        if (0xFF00FF00 != pixels[(i = w * y + x)]) continue;
        pixels[i] = 0;
      }
    }
    frame = Image.createRGBImage(pixels, w, h, true);
    // The corner image is kept only while the frame is built, and later calls return early once
    // frameImage is set.
    frameCornerImage = null;
    Settings.collectGarbage();
    frameImage = frame;
  }

  /**
   * Applies a fade to the board background.
   *
   * <p>Blends each row with the specified color, using an alpha
   * that decreases from the top row to the bottom row.</p>
   *
   * @param color the color for the fade.
   */
  private static void fadeBoard(int color) {
    int[] pixels = new int[boardWidth * boardHeight];
    try {
      boardImage.getRGB(pixels, 0, boardWidth, 0, 0, boardWidth, boardHeight);
      for (int r = 0, p = 0; r < boardHeight; r++) {
        // Alpha is boardHeight - r, so the fade is strongest at the top; it is capped at 255 to fit
        // the alpha byte on boards taller than that.
        int alpha = (Math.min(0xFF, boardHeight - r) << 0x18) | color;
        for (int c = 0; c < boardWidth; c++) {
          p = r * boardWidth + c;
          pixels[p] = blendColor(alpha, pixels[p]);
        }
      }
      // The result is created without alpha, so the faded board is fully opaque.
      boardImage = Image.createRGBImage(pixels, boardWidth, boardHeight, false);
    } catch (Exception ignored) {
      /* Board fade is best-effort. */
    }
    Settings.collectGarbage();
  }

  /**
   * Queues an effect in the ring buffer.
   *
   * @param type the effect type constant.
   * @param x the X position.
   * @param y the Y position.
   * @param delay milliseconds before the effect starts.
   */
  private static void queueEffect(int type, int x, int y, long delay) {
    effectX[effectCursor] = x;
    effectY[effectCursor] = y;
    effectType[effectCursor] = type;
    if (delay < effectDelay) {
      // Delays below one effect step still wait a single tick.
      effectAge[effectCursor] = -1;
    } else {
      // The delay becomes a negative age in effect frames: with effectDelay 20, a 100 ms delay
      // gives age -5, five ticks before the first frame.
      effectAge[effectCursor] = -((int) delay / effectDelay);
    }
    // When the cursor wraps, the oldest slot is overwritten whether or not it has finished.
    effectCursor++;
    if (effectCursor >= effectX.length) {
      effectCursor = 0;
    }
    hasEffects = true;
  }

  /**
   * Spawns a cascade of star effects.
   *
   * <p>Generates a sequence of star particles at fixed offsets
   * with incrementing delays.</p>
   *
   * @param delay base delay in milliseconds.
   */
  public final static void spawnEffects(long delay) {
    addStar(15, 187, delay, randomInt(6));
    addStar(45, 155, delay + (effectDelay * 1), randomInt(6));
    addStar(66, 134, delay + (effectDelay * 2), randomInt(6));
    addStar(90, 86, delay + (effectDelay * 3), randomInt(6));
    addStar(90, 44, delay + (effectDelay * 4), randomInt(6));
    addStar(57, 28, delay + (effectDelay * 5), randomInt(6));
    addStar(30, 49, delay + (effectDelay * 6), randomInt(6));
    addStar(27, 84, delay + (effectDelay * 7), randomInt(6));
    addStar(63, 83, delay + (effectDelay * 8), randomInt(6));
  }

  /**
   * Triggers completion effects (stars and an optional sound).
   *
   * @param playDrum whether to play the sound.
   */
  public final static void finishLoading(boolean playDrum) {
    BoardEffects.spawnEffects(100);
    BoardEffects.spawnEffects(200);
    if (playDrum) {
      Settings.playSound(7);
    }
    Board.needsRedraw = true;
  }

  public static boolean animating = false;

  /**
   * Blends two ARGB colors using alpha compositing.
   *
   * @param src the source color (with alpha in high byte).
   * @param dst the destination color.
   *
   * @return the blended color.
   */
  public final static int blendColor(int src, int dst) {
    int srcAlpha = src >>> 0x18;
    // Using 256 - alpha lets a shift by 8 stand in for dividing by 255.
    int invAlpha = 256 - srcAlpha;
    return ((((src & 0xFF0000) * srcAlpha + (dst & 0xFF0000) * invAlpha) >> 8) & (0xFF0000)) |
        ((((src & 0xFF00) * srcAlpha + (dst & 0xFF00) * invAlpha) >> 8) & (0xFF00)) |
        (((src & 0xFF) * srcAlpha + (dst & 0xFF) * invAlpha) >> 8) & 0xFF;
  }

  /**
   * Clears the four corner pixels and their neighbors to transparent.
   *
   * @param pixels the pixel array.
   * @param w image width.
   * @param h image height.
   */
  private static void clearCorners(int[] pixels, int w, int h) {
    int totalPixels = w * h;
    /* Top-left corner. */
    pixels[0] = 0xFFFFFF;
    pixels[1] = 0xFFFFFF;
    pixels[w] = 0xFFFFFF;
    /* Top-right corner. */
    pixels[w - 2] = 0xFFFFFF;
    pixels[w - 1] = 0xFFFFFF;
    pixels[w * 2 - 1] = 0xFFFFFF;
    /* Bottom-left corner. */
    pixels[totalPixels - w] = 0xFFFFFF;
    pixels[totalPixels - (w * 2)] = 0xFFFFFF;
    pixels[totalPixels - w + 1] = 0xFFFFFF;
    /* Bottom-right corner. */
    pixels[totalPixels - 1] = 0xFFFFFF;
    pixels[totalPixels - 2] = 0xFFFFFF;
    pixels[totalPixels - w - 1] = 0xFFFFFF;
  }

  /** Rounds the screen height up to a multiple of 13 for the board height. */
  private static void updateBoardHeight() {
    if (0 == Screen.screenHeight % 13) {
      boardHeight = Screen.screenHeight;
    } else {
      // The height rounds up, so the board can extend past the screen bottom: a height of 320
      // gives 325.
      boardHeight = ((Screen.screenHeight / 13) + 1) * 13;
    }
  }

  /**
   * Draws a tile at an arbitrary screen position on a graphics context.
   *
   * <p>States 10-21 are skipped. On even frames a black square is
   * drawn; otherwise the tile for the state is drawn.</p>
   *
   * @param gfx the graphics context to draw on.
   * @param screenX absolute screen X position.
   * @param screenY absolute screen Y position.
   * @param flipFrame the frame counter deciding between black and the tile.
   * @param stateValue the tile state.
   */
  public final static void drawCell(Graphics gfx, int screenX, int screenY, int flipFrame, int stateValue) {
    if (stateValue >= 10 && stateValue <= 21) return;

    // Even flip frames draw a black cell, so a running counter makes the tile blink.
    if (0 == (flipFrame % 2)) {
      gfx.setClip(screenX, screenY, Board.cellSize, Board.cellSize);
      gfx.setColor(0);
      gfx.fillRect(screenX, screenY, Board.cellSize, Board.cellSize);
      return;
    }

    // Tile states are 1-based, while drawTile takes a 0-based index.
    Engine.drawTile(gfx, screenX, screenY, stateValue - 1);
  }

  /**
   * Draws a single glyph from the count atlas at the specified position.
   *
   * @param gfx      The target graphics context
   * @param screenX  Center X on screen
   * @param screenY  Center Y on screen
   * @param digit    The glyph number (clamped to 1-3)
   */
  public final static void drawCountNumber(Graphics gfx, int screenX, int screenY, int digit) {
    int clipX;
    int clipY;
    if (null == countImage) {
      countImage = Mid.loadImage("/countNums.png");
      countDigitWidth = countImage.getWidth() / 3;
      countDigitHeight = countImage.getHeight();
    }
    if (digit < 1) {
      digit = 1;
    } else if (digit > 3) {
      digit = 3;
    }
    clipX = (screenX - (countDigitWidth >> 1));
    clipY = (screenY - (countDigitHeight >> 1));
    gfx.setClip(clipX, clipY, countDigitWidth, countDigitHeight);
    // The atlas holds three equal glyphs side by side, and the clamp keeps the offset inside it.
    gfx.drawImage(countImage, clipX - (digit - 1) * countDigitWidth, clipY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Clears the count, board and title image references to free memory.
   */
  public final static void releaseImages() {
    countImage = null;
    boardImage = null;
    titleImage = null;
    Settings.collectGarbage();
  }

  /**
   * Renders one frame of the bar transition.
   *
   * <p>Draws two bars that close in from the top and bottom
   * and then open again.</p>
   *
   * @param gfx the graphics context to draw on.
   *
   * @return true if the transition is in the middle phase (safe to switch screens),
   *         false otherwise.
   */
  public static final boolean updateTransition(Graphics gfx) {
    boolean middle = false;
    int width = Screen.screenWidth;
    int height = Screen.screenHeight;
    gfx.setClip(0, 0, width, height);
    gfx.setColor(0);
    switch (transitionState) {
      case 0:
        transitionOffset += transitionSpeed;
        // Closing ends once each bar reaches half the height, so the two bars meet.
        if (transitionOffset >= height >> 1) {
          transitionState += 1;
        }
        break;
      case 1:
        // Only the closed phase reports true, and for exactly one call.
        middle = true;
        transitionOffset = height >> 1;
        transitionState += 1;
        break;
      case 2:
        transitionOffset -= transitionSpeed;
        // Opening runs until the offset reaches -5, so the bars end fully off screen.
        if (transitionOffset <= -5) {
          transitionState += 1;
        }
        break;
      default:
        break;
    }
    if (3 == transitionState) {
      return (middle);
    }
    gfx.setColor(0x619BA8);
    /* Draw the transition bars. */
    gfx.fillRect(0, 0, width, transitionOffset + 1);
    // The top bar is one pixel taller than the bottom one, closing the seam in the middle.
    gfx.fillRect(0, height - transitionOffset, width, transitionOffset);
    return (middle);
  }

  /**
   * Starts the transition effect.
   *
   * <p>Resets elapsed time to 0 and sets the transition to its first phase.</p>
   */
  public static final void resetTransition() {
    Engine.elapsed = 0;
    transitionState = 0;
    /* Hide the overlay. */
    Board.overlayVisible = false;
  }

  /**
   * Checks whether a transition effect is currently active.
   *
   * @return true if the transition is running, false if idle.
   */
  public static final boolean isTransitionActive() {
    if (3 != transitionState) {
      return (true);
    }
    return (false);
  }

  /**
   * Sets the transition back to its first phase.
   */
  public static final void stopTransition() {
    transitionState = 0;
  }

  /**
   * Moves active effects of types 1, 2, 3 and 10 upward by one pixel.
   */
  public static final void decrementEffects() {
    int type;
    if (false == hasEffects) {
      return;
    }
    for (int i = 0; i < effectX.length; i++) {
      if (effectAge[i] < frameCounts[type = effectType[i]]) {
        switch (type) {
          case 1:
          case 3:
          case 2:
          case 10:
            effectY[i] -= 1;
          break;
          default:
        }
      }
    }
  }

  /**
   * Clears the cached frame image.
   */
  public static final void releaseFrame() {
    frameImage = null;
    Settings.collectGarbage();
  }

  /**
   * Checks whether the frame image is currently null.
   *
   * @return true if no frame image is cached.
   */
  public static final boolean isFrameEmpty() {
    if (null == frameImage) return (true);
    else return (false);
  }

  /**
   * Returns the height of the cached frame image.
   *
   * @return frame image height in pixels.
   */
  public static final int getFrameHeight() {
    // Callers must check isFrameEmpty first, because frameImage may be null.
    return (frameImage.getHeight());
  }

  /**
   * Draws the cached frame image at the specified position.
   *
   * @param gfx the graphics context to draw on.
   * @param x top-center X position.
   * @param y top-center Y position.
   */
  public static final void drawFrame(Graphics gfx, int x, int y) {
    gfx.drawImage(frameImage, x, y, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * Loads the title image, disposing any previous one first.
   *
   * <p>Uses a separate file for Italian.</p>
   */
  public static final void loadTitle() {
    if (null != titleImage) {
      titleImage = null;
    }
    // The title depends on the current language, so it must be reloaded after a language change.
    if (Settings.languages[Settings.languageIndex].toLowerCase().equals("it")) {
      titleImage = Mid.loadImage("/rubiks_title__it.png");
    } else {
      titleImage = Mid.loadImage("/rubiks_title.png");
    }
  }

  public final static void drawTopBar(Graphics gfx) {
    /* Draw message 1 at a third of the screen height. */
    Settings.currentGraphics = gfx;
    gfx.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    Settings.drawMessage(1, Settings.palette[4], Screen.screenHeight / 3);
  }

  public final static void drawOverlayIfActive(Graphics gfx) {

    if (null != Mid.board
        && false == Engine.over
        && false == Board.locked
        && false == Board.finished) {
      if (Board.overlayVisible) {
        drawTopBar(gfx);
      }
    } else {
      // The overlay flag is cleared whenever the board is missing, over, locked or finished, so it
      // does not come back after those states.
      Board.overlayVisible = false;
    }
  }
}
