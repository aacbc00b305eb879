/**
 * Holds a column and row, each narrowed to the byte range when constructed, so 200 becomes -56.
 */
public final class ShortPair {
	public short col;
	public short row;

	public ShortPair(int col, int row) {
		this.col = (byte) col;
		this.row = (byte) row;
	}
}
