// Stand-in for the analytics library's hit builders: d_2 builds a screen hit, a_2 an event hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hit builders.
 */
public class d {

	/**
	 * Builds a screen view hit.
	 */
	public static class d_2 {

		public Map<String, String> a() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}

	/**
	 * Builds an event hit.
	 */
	public static class a_2 {
		private final Map<String, String> hit = new HashMap<String, String>();

		public a_2() {
			hit.put("&t", "event");
		}

		/** Sets the category. */
		public a_2 a(String category) {
			hit.put("&ec", category);
			return this;
		}

		/** Sets the action. */
		public a_2 b(String action) {
			hit.put("&ea", action);
			return this;
		}

		/** Sets the label. */
		public a_2 c(String label) {
			hit.put("&el", label);
			return this;
		}

		public Map<String, String> a() {
			return new HashMap<String, String>(hit);
		}
	}
}
