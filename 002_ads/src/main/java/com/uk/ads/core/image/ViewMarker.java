/*
 * Empty interface with no methods, so implementing it only tags a type.
 */
package com.uk.ads.core.image;

public interface ViewMarker {}
