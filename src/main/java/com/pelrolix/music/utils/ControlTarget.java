package com.pelrolix.music.utils;

/**
 * The enum ControlTarget enumerates the possible user controls.
 */
enum ControlTarget {
	/**
	 * Package-private, so only code in com.pelrolix.music.utils can name these values.
	 */
	CONTROL_EFFECTS, CONTROL_PREFERENCES;
};
