// Stand-in for the analytics library's hit builders: ScreenViewBuilder builds a screen hit,
// EventBuilder an event hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hit builders.
 */
public class HitBuilders {

	/**
	 * Builds a screen view hit.
	 */
	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}

	/**
	 * Builds an event hit.
	 */
	public static class EventBuilder {
		/**
		 * Only category, action and label can be set here, while the library's builder also takes
		 * an event value.
		 */
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put("&t", "event");
		}

		/** Sets the category. */
		public EventBuilder setCategory(String category) {
			hit.put("&ec", category);
			return this;
		}

		/** Sets the action. */
		public EventBuilder setAction(String action) {
			hit.put("&ea", action);
			return this;
		}

		/** Sets the label. */
		public EventBuilder setLabel(String label) {
			hit.put("&el", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}
