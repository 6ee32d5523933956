/*
 * Gives bounded random integers from one shared Random.
 */
package com.ixreria.image.filter;

import java.util.Random;

/**
 * Noise for the image filters: the random numbers the texture generators seed their noise with.
 */
public class NoiseFilter {

	private static final Random random = new Random();

	/**
	 * A random whole number from min to max, both included.
	 */
	public static int getRandomInt(int min, int max) {
		// Example: getRandomInt(3, 5) draws nextInt(3), 0 to 2, and returns 3 to 5.
		return min + random.nextInt(max - min + 1);
	}
}
