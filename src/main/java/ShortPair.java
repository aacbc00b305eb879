public final class ShortPair {
	public short offsetX;
	public short offsetY;

	/**
	 * The values are cut to a signed byte, so 200 becomes -56. The range is -128 to 127.
	 */
	public ShortPair(int x, int y) {
		offsetX = (byte) x;
		offsetY = (byte) y;
	}
}
