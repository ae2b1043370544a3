/*
 * Orders version strings such as v8.2.1a: every v is removed, the text is split on dots into three
 * parts with missing ones as 0, and further parts are ignored. When both majors are below 8, plain
 * string order decides; otherwise numbers are compared part by part after removing lowercase
 * letters. v8.2.1 against v8.10 gives -1 because 2 < 10.
 */
package org.vallevia.launcher.core;

public class Version implements Comparable<Version> {
	private static final String minMajor = "8";

	private String version;

	public Version(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return version;
	}

	public int compareVersions(Version o) {
		String[] myParts = splitParts(this);
		String[] otherParts = splitParts(o);

		if (isLegacy(myParts[0]) && isLegacy(otherParts[0])) {
			return version.compareTo(o.version);
		}

		for (int i = 0; i <= 2; i++) {
			String myVal = myParts[i];
			String otherVal = otherParts[i];

			int myNum = parseNumber(myVal);
			int otherNum = parseNumber(otherVal);

			if (myNum > otherNum) {
				return 1;
			} else if (myNum < otherNum) {
				return -1;
			}

			// On a numeric tie in the third part the letters decide: "1" against "1a" compares ""
			// with "a", so the lettered one sorts after.
			if (i == 2) {
				return stripDigits(myVal).compareTo(stripDigits(otherVal));
			}
		}

		return 0;
	}

	private static int parseNumber(String s) {
		return Integer.valueOf(s.replaceAll("[a-z]+", ""));
	}

	private static String stripDigits(String s) {
		return s.replaceAll("[0-9]+", "");
	}

	private static boolean isLegacy(String major) {
		return Integer.valueOf(major).compareTo(Integer.valueOf(minMajor)) < 0;
	}

	private static String[] splitParts(Version o) {
		String v = o.version;

		// A missing part counts as 0; parts after the third are not compared
		String[] result = { "0", "0", "0" };

		String[] tokens = v.replace("v", "").split("\\.");
		for (int i = 0; i < tokens.length && i < result.length; i++) {
			result[i] = tokens[i];
		}

		return result;
	}

	@Override
	public int compareTo(Version o) {
		return compareVersions(o);
	}
}
