/*
 * Declares a single method that returns a count as an int.
 */
package com.pelrolix.music.remote;

public interface Countable {
    int getCount();
}
