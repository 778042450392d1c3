/*
 * Holds two strings parsed from text shaped first#second. parse returns null unless splitting on
 * "#" gives exactly two parts, so "a#b#c" and "a#" both yield null, the latter because split drops
 * trailing empty parts.
 */
package app.galronia.acecalculator.ui;

public class StringPair {
	private String first;
	private String second;

	public static StringPair parse(String s) {
		String[] split = s.split("#");
		if (split.length == 2) {
			String first = split[0];
			String second = split[1];
			StringPair pair = new StringPair();
			pair.setFirst(first);
			pair.setSecond(second);
			return pair;
		}
		return null;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}
}
