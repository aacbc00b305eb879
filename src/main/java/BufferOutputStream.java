import java.io.ByteArrayOutputStream;

/**
 * A byte array stream whose buffer can be read without a copy.
 */
final class BufferOutputStream extends ByteArrayOutputStream {
	public BufferOutputStream(int size) {
		super(size);
	}

	/**
	 * The array is shared and may be longer; only getLength bytes hold data.
	 */
	public final byte[] getBuffer() {
		return buf;
	}

	public final int getLength() {
		return count;
	}
}
