/*
 * Declares an empty final class with no members that cannot be subclassed.
 */
package com.pelrolix.music;

public final class Marker {
}
