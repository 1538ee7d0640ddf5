/**
 * Holds a value and a grid position for one cell, can move it up one row, and draws it once as an
 * 'X' followed by the value's digits through BoardEffects, with an optional sound.
 */
public final class Cell {
    public int column, value;
    private Position position;
    
    private boolean drawn = false;
    
    public Cell(int column, int offset) {
        this.column = column;
        value = 0;
        // The offset fills six columns per row, so offset 13 gives column 1, row 2.
        position = new Position(offset % 6, offset / 6);
    }

    public final void advance() {
        position.row++;
    }

    public final void draw(int subsequentClears, boolean sound) {
        if (drawn) {
            return;
        }
        
        // Rows count up from the bottom, so the top edge is flipped against rows.
        int top = (Board.margin + (Board.rows - position.row - 1) * Board.cellSize);

        // shifted cells are offset by half a cell
        if (position.halfShift) {
        	top += Board.cellSize >> 1;
        }
        
        int left = Board.margin + position.column * Board.cellSize;
        String strValue = Integer.toString(value);

        int xL = (left - ((Board.cellSize - 10) >> 1)) + subsequentClears;
        BoardEffects.addCharEffect(xL, top, 0, 'X');

        for (int i = 0; i < strValue.length(); i++) {
            // Each digit sits 10 pixels right of the previous one, so value 42 puts 'X' at xL, '4'
            // at xL+10 and '2' at xL+20.
            BoardEffects.addCharEffect((xL + (i + 1) * 10), top, 0, strValue
                    .charAt(i));
        }

        if (!Engine.soundOff && !Board.muted && sound) {
            Settings.playSound(6);
        }

        Settings.collectGarbage();

        drawn = true;
    }

}
