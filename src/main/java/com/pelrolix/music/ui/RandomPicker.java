/*
 * Picks a random index below length that differs from the previous pick whenever length is above
 * 1.
 */
package com.pelrolix.music.ui;

import java.util.Random;

class RandomPicker {
    private Random random = new Random();
    private int lastIndex;

	public int nextRandom(int length) {
    	while (true) {
    		int next = random.nextInt(length);
			if (next != lastIndex || length <= 1) {
    			lastIndex = next;
    			return lastIndex;
    		}
		}
    }
}
