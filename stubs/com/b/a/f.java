// Stand-in for the SVG library the app was written against: hands parsing on to AndroidSVG.
package com.b.a;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Parses SVG text.
 */
public class f {

	/**
	 * Parses the SVG text; throws a RuntimeException when it is not valid SVG.
	 */
	public static c a(String svgText) {
		try {
			return new c(SVG.getFromString(svgText));
		} catch (SVGParseException e) {
			throw new RuntimeException("SVG parse error", e);
		}
	}
}
