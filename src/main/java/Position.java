/**
 * One cell position on the board.
 */
public final class Position {
	public int column, row;

	/** Set when the position sits half a cell between two rows. */
	public boolean halfShift;

	/**
	 * A column of -1 marks a position that has never been set.
	 */
	public Position() {
		// row stays 0; only column marks the position as unset.
		column = -1;
	}

	public Position(int column, int row) {
		this.column = column;
		this.row = row;
	}
}
