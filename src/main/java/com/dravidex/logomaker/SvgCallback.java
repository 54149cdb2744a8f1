/*
 * Marker interface with no methods, held by SvgLoader.setListener.
 */
package com.dravidex.logomaker;

public interface SvgCallback {
}
