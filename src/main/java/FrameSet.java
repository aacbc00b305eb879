/*
 * Loads animation sets from a binary resource and draws one frame of a set as a stack of image
 * regions. load reads a set count and then calls readFrom once per set. readFrom must follow the
 * stream layout exactly, because it reads and discards the fields it does not keep. drawFrame
 * looks up each part of a frame, picks a layer rectangle by the part's index and places it with
 * either the normal or the flipped offset pair.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// Sprite animation class
public final class FrameSet {
	private short layerCount = 0;
	private short[][] layerRects;
	private short frameCount;
	private short[][][] frames;
	private short[] counts;
	private short[][] pointData;
	private byte[] flagsA;
	private byte[] flagsB;
	private byte[] flagsC;

	private FrameSet() {
	}

	public final void drawFrame(Graphics g, SpriteImage img, int x, int y, short frame, byte flip) {
		// Out-of-range frame numbers draw nothing rather than throwing.
		if (frame < 0 || frame >= frameCount) {
			return;
		}
		short[][] fr = frames[frame];
		int n = fr.length;
		for (int i = 0; i < n; i++) {
			short[] part = fr[i];
			// Each part holds five shorts: a layer index, an x,y offset pair for flip 0 and
			// another pair for flip 1. With flip 1 the offsets come from part[3] and part[4].
			int px = x + part[1 + (flip << 1)];
			int py = y + part[1 + (flip << 1) + 1];
			byte idx = (byte) part[0];
			// Parts whose index is not below layerCount are skipped.
			if (idx < layerCount) {
				// setRegion clears the flip flag, so setFlipped must come after it for every part.
				img.setRegion(layerRects[idx][0], layerRects[idx][1], layerRects[idx][2], layerRects[idx][3]);
				if (flip == 1) {
					img.setFlipped();
				}
				img.draw(g, px, py);
			}
		}
	}

	public static FrameSet[] load(String dataPath) throws IOException {
		InputStream is = Normal.instance.getClass().getResourceAsStream(dataPath);
		DataInputStream dis = new DataInputStream(is);
		try {
			short count = dis.readShort();
			FrameSet[] sets = new FrameSet[count];
			for (int i = 0; i < count; i++) {
				sets[i] = readFrom(dis);
			}
			return sets;
		} finally {
			dis.close();
		}
	}

	private static FrameSet readFrom(DataInputStream dis) throws IOException {
		dis.readByte();
		FrameSet fs = new FrameSet();
		dis.readUTF();
		dis.readByte();
		dis.readShort();
		dis.readShort();
		short layers = dis.readShort();
		fs.layerCount = layers;
		// Each layer record holds six shorts, and drawFrame passes only the first four to
		// setRegion.
		fs.layerRects = new short[layers][6];
		for (int li = 0; li < layers; li++) {
			for (int k = 0; k < 6; k++) {
				fs.layerRects[li][k] = dis.readShort();
			}
		}
		short fc = dis.readShort();
		fs.frameCount = fc;
		fs.frames = new short[fc][][];
		for (int f = 0; f < fc; f++) {
			short parts = dis.readShort();
			fs.frames[f] = new short[parts][5];
			for (int p = 0; p < parts; p++) {
				for (int k = 0; k < 5; k++) {
					fs.frames[f][p][k] = dis.readShort();
				}
			}
		}
		// Each point list is stored as its length followed by that many shorts, and counts keeps
		// each length.
		short pc = dis.readShort();
		fs.pointData = new short[pc][];
		fs.counts = new short[pc];
		for (int pi = 0; pi < pc; pi++) {
			short m = dis.readShort();
			fs.counts[pi] = m;
			fs.pointData[pi] = new short[m];
			for (int i = 0; i < m; i++) {
				fs.pointData[pi][i] = dis.readShort();
			}
		}
		dis.readByte();
		dis.readByte();
		dis.readShort();
		dis.readShort();
		// The three flag arrays share length n and are stored one after another, not interleaved.
		short n = dis.readShort();
		fs.flagsC = new byte[n];
		fs.flagsA = new byte[n];
		fs.flagsB = new byte[n];
		for (int i = 0; i < n; i++) {
			fs.flagsA[i] = dis.readByte();
		}
		for (int i = 0; i < n; i++) {
			fs.flagsB[i] = dis.readByte();
		}
		for (int i = 0; i < n; i++) {
			fs.flagsC[i] = dis.readByte();
		}
		return fs;
	}
}
