// Maps an index to one of the GameStrings entries.
public final class TextLookup {
	/**
	 * Returns the GameStrings entry for indices 0 to 37 from a fixed table: index 0 gives bg0Path
	 * and 37 gives updownPathAlt. Every other index, including negatives, returns blankTextW.
	 */
	public static String getText(int index) {
		// The fallback is assigned first, so the empty default case simply leaves it in place.
		String text = GameStrings.blankTextW;
		switch (index) {
		default:
			break;
		case 0:
			text = GameStrings.bg0Path;
			break;
		case 1:
			text = GameStrings.bg1Path;
			break;
		case 2:
			text = GameStrings.bgTreePath;
			break;
		case 3:
			text = GameStrings.bigBoxPath;
			break;
		case 4:
			text = GameStrings.bossPath;
			break;
		case 5:
			text = GameStrings.bossHeadPath;
			break;
		case 6:
			text = GameStrings.buttonPath;
			break;
		case 7:
			text = GameStrings.cloudPath;
			break;
		case 8:
			text = GameStrings.e0Path;
			break;
		case 9:
			text = GameStrings.e1Path;
			break;
		case 10:
			text = GameStrings.e2Path;
			break;
		case 11:
			text = GameStrings.e3Path;
			break;
		case 12:
			text = GameStrings.eTreePath;
			break;
		case 13:
			text = GameStrings.framePath;
			break;
		case 14:
			text = GameStrings.icoPath;
			break;
		case 15:
			text = GameStrings.introPath;
			break;
		case 16:
			// Indices 16 to 19, 29, 30 and 37 take the fields whose names end in Alt.
			text = GameStrings.loadPathAlt;
			break;
		case 17:
			text = GameStrings.load2PathAlt;
			break;
		case 18:
			text = GameStrings.logo1PathAlt;
			break;
		case 19:
			text = GameStrings.logo2PathAlt;
			break;
		case 20:
			text = GameStrings.machinePath;
			break;
		case 21:
			text = GameStrings.mapPath;
			break;
		case 22:
			text = GameStrings.mapItemPath;
			break;
		case 23:
			// Indices 23 to 26 take the four meng paths in numeric order, so index 23 + k gives
			// mengPath k.
			text = GameStrings.mengPath0;
			break;
		case 24:
			text = GameStrings.mengPath1;
			break;
		case 25:
			text = GameStrings.mengPath2;
			break;
		case 26:
			text = GameStrings.mengPath3;
			break;
		case 27:
			text = GameStrings.menuPath;
			break;
		case 28:
			text = GameStrings.menubarPath;
			break;
		case 29:
			text = GameStrings.numPathAlt;
			break;
		case 30:
			text = GameStrings.rightleftPathAlt;
			break;
		case 31:
			text = GameStrings.rolePath;
			break;
		case 32:
			text = GameStrings.statusPath;
			break;
		case 33:
			text = GameStrings.strongPath;
			break;
		case 34:
			text = GameStrings.tipFramePath;
			break;
		case 35:
			text = GameStrings.titlePath;
			break;
		case 36:
			text = GameStrings.titleNamePath;
			break;
		case 37:
			text = GameStrings.updownPathAlt;
			break;
		}
		return text;
	}
}
