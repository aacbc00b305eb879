// Maps an index to one of the GameStrings entries.
public final class TextLookup {
	/**
	 * Maps an index in 0 to 37 to a GameStrings path. Any other index returns blankTextW.
	 */
	public static String getText(int index)  {
		String text = GameStrings.blankTextW;
		switch (index) {
		default:
			break;
		case 0: // '\0'
			text = GameStrings.bg0Path;
			break;
		case 1: // '\001'
			text = GameStrings.bg1Path;
			break;
		case 2: // '\002'
			text = GameStrings.bgTreePath;
			break;
		case 3: // '\003'
			text = GameStrings.bigBoxPath;
			break;
		case 4: // '\004'
			text = GameStrings.bossPath;
			break;
		case 5: // '\005'
			text = GameStrings.bossHeadPath;
			break;
		case 6: // '\006'
			text = GameStrings.buttonPath;
			break;
		case 7: // '\007'
			text = GameStrings.cloudPath;
			break;
		case 8: // '\b'
			text = GameStrings.e0Path;
			break;
		case 9: // '\t'
			text = GameStrings.e1Path;
			break;
		case 10: // '\n'
			text = GameStrings.e2Path;
			break;
		case 11: // '\013'
			text = GameStrings.e3Path;
			break;
		case 12: // '\f'
			text = GameStrings.eTreePath;
			break;
		case 13: // '\r'
			text = GameStrings.framePath;
			break;
		case 14: // '\016'
			text = GameStrings.icoPath;
			break;
		case 15: // '\017'
			text = GameStrings.introPath;
			break;
		case 16: // '\020'
			text = GameStrings.loadPathAlt;
			break;
		case 17: // '\021'
			text = GameStrings.load2PathAlt;
			break;
		case 18: // '\022'
			text = GameStrings.logo1PathAlt;
			break;
		case 19: // '\023'
			text = GameStrings.logo2PathAlt;
			break;
		case 20: // '\024'
			text = GameStrings.machinePath;
			break;
		case 21: // '\025'
			text = GameStrings.mapPath;
			break;
		case 22: // '\026'
			text = GameStrings.mapItemPath;
			break;
		case 23: // '\027'
			text = GameStrings.mengPath0;
			break;
		case 24: // '\030'
			text = GameStrings.mengPath1;
			break;
		case 25: // '\031'
			text = GameStrings.mengPath2;
			break;
		case 26: // '\032'
			text = GameStrings.mengPath3;
			break;
		case 27: // '\033'
			text = GameStrings.menuPath;
			break;
		case 28: // '\034'
			text = GameStrings.menubarPath;
			break;
		case 29: // '\035'
			text = GameStrings.numPathAlt;
			break;
		case 30: // '\036'
			text = GameStrings.rightleftPathAlt;
			break;
		case 31: // '\037'
			text = GameStrings.rolePath;
			break;
		case 32: // ' '
			text = GameStrings.statusPath;
			break;
		case 33: // '!'
			text = GameStrings.strongPath;
			break;
		case 34: // '"'
			text = GameStrings.tipFramePath;
			break;
		case 35: // '#'
			text = GameStrings.titlePath;
			break;
		case 36: // '$'
			text = GameStrings.titleNamePath;
			break;
		case 37: // '%'
			text = GameStrings.updownPathAlt;
			break;
		}
		return text;
	}
}
