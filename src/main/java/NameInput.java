public final class NameInput {
	public static String name = "";
	// row 2, columns 8-9 hold the key image that ends the entry
	public static String[][] charTable = {
			{ "A", "B", "C", "D", "E", "F", "G", "H", "I", "J" },
			{ "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T" },
			{ "U", "V", "W", "X", "Y", "Z", "-", ".", "", "" } };
	public static int cursorColumn;
	public static int cursorRow;

	private NameInput() { }

	// 0 left, 1 right, 2 up, 3 down, 4 fire; returns true when the entry ends
	public static boolean handleInput(int action) {
		switch (action) {
			case 0:
				// Adding 9 modulo 10 moves left with a wrap, 0 to 9; up does the same over three
				// rows.
				cursorColumn = (cursorColumn + 9) % 10;
				break;
			case 1:
				cursorColumn = (cursorColumn + 1) % 10;
				break;
			case 2:
				cursorRow = (cursorRow + 2) % 3;
				break;
			case 3:
				cursorRow = (cursorRow + 1) % 3;
				break;
			case 4:
				if (cursorRow == 2 && cursorColumn >= 8)
					return true;
				// Letters past the eighth are ignored.
				if (name.length() < 8)
					name += charTable[cursorRow][cursorColumn];
				break;
		}
		return false;
	}
}
