/**
 * A tile on the board that shows its count as floating digits
 * at its board position.
 */
public final class Tile
{
  /** Tile index. */
  public int index;

  /** Count shown when the tile is drawn. */
  public int count;

  /** Half-shift flag set by {@link #setHalfShift()}. */
  private boolean halfShift;

  /** Tile position in cell coordinates. */
  private Position position;

  /** Whether the count has already been drawn. */
  private boolean drawn = false;

  /** Suppresses the count sound when set. */
  private boolean soundPlayed;

  /**
   * Creates a new tile.
   *
   * @param index the tile index
   */
  public Tile(final int index)
  {
    this.position = new Position();
    this.count = 0;
    this.index = index;
    this.soundPlayed = false;
  }

  /** Increments the row by one (moves the tile up by one cell). */
  public final void advance()
  {
    this.position.row += 1;
  }

  /** Sets the half-shift flag. */
  public final void setHalfShift()
  {
    this.halfShift = true;
  }

  /**
   * Adjusts the tile count by the given delta.
   *
   * @param delta amount to add to the tile count
   */
  public final void addCount(final int delta)
  {
    this.count += delta;
  }

  /**
   * Computes the midpoint of two positions and stores it in the first.
   *
   * <p>If the row sum is odd, the first position's {@code halfShift} is set
   * to indicate it sits between two cells.</p>
   *
   * @param a first position
   * @param b second position
   */
  private void mergePositions(final Position a, final Position b)
  {
    int rowSum;
    a.column = (a.column + b.column) / 2;
    rowSum = a.row + b.row;
    // An odd row sum leaves the midpoint between two rows: rows 2 and 5 give row 3 with halfShift
    // set.
    a.row = rowSum / 2;
    if (1 == (rowSum % 2)) {
      a.halfShift = true;
    }
  }

  /**
   * Sets the tile's position by averaging two source positions.
   *
   * <p>If the position is not yet set, it becomes the midpoint of both
   * sources; otherwise the midpoint of both sources is averaged into
   * the current position.</p>
   *
   * @param srcA encoded position: column + row * 6
   * @param srcB encoded position: column + row * 6
   */
  public final void setValues(final int srcA, final int srcB)
  {
    Position b;
    Position a = new Position();
    // A column of -1 marks a position that has never been set.
    if (-1 == position.column) {
      // Positions are packed as column + row * 6, so 14 means column 2, row 2.
      position.column = srcA % 6;
      position.row = srcA / 6;
      a.column = srcB % 6;
      a.row = srcB / 6;
      mergePositions(position, a);
    } else {
      b = new Position();
      a.column = srcA % 6;
      a.row = srcA / 6;
      b.column = srcB % 6;
      b.row = srcB / 6;
      mergePositions(a, b);
      // Later pairs are averaged into the current position, so each new pair counts for half of
      // the result.
      mergePositions(position, a);
    }
  }

  /**
   * Draws the tile count on screen at the tile's pixel position.
   *
   * <p>Skipped if already drawn. Computes screen coordinates
   * from logical position and horizontal offset, then queues one
   * character effect per decimal digit of a positive count.</p>
   *
   * @param xOffset horizontal scroll pixel offset
   * @param running whether the count sound may play
   */
  public final void drawCount(final int xOffset, final boolean running)
  {
    if (drawn) {
      return;
    }
    if (false == Engine.over
        && false == Board.locked
        && running
        && false == soundPlayed) {
      Settings.playSound(3);
    }
    int x;
    int y = x = Board.margin;
    // Rows count up from the bottom, so the screen y is flipped against rows.
    y += (Board.rows - this.position.row - 1) * Board.cellSize;
    if (halfShift || position.halfShift) {
      y += Board.cellSize >> 1;
    }
    x += this.position.column * Board.cellSize;

    if (count > 0) {
      String text = Integer.toString(count);
      x -= ((Board.cellSize - 10) >> 1);
      x += xOffset;
      for (int i = 0; i < text.length(); i++) {
        // Digits are 10 pixels apart and start one step to the right of the adjusted x; they are
        // queued as floating character effects.
        BoardEffects.addCharEffect(x + ((i + 1) * 10), y - Settings.fontHeight(1), 0, text.charAt(i));
      }
      Settings.collectGarbage();
    }
    // Marking it drawn makes each tile queue its count effects only once.
    drawn = true;
  }
}
