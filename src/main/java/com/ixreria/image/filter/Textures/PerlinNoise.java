/*
 * Two-dimensional fractal noise: Function2D sums octaves, each sampling SmoothedNoise at a doubled
 * frequency and a persistence-scaled amplitude. SmoothedNoise interpolates four smoothed lattice
 * values, each built by SmoothCorner from nine values of the integer hash Noise. The result
 * depends only on the coordinates and the four settings.
 */
package com.ixreria.image.filter.Textures;

/**
 * Perlin noise in two dimensions: the sum of several octaves of smoothed, interpolated lattice
 * noise. Octave i samples the lattice at initFrequency * 2^i and weighs it by
 * initAmplitude * persistence^i, so low octaves give the broad shapes and high ones the detail.
 * The same point always gives the same value; each octave lies in [-1,1], scaled by its amplitude.
 */
public class PerlinNoise {

	private double initFrequency;
	private double initAmplitude;
	private double persistence;
	private int octaves;

	public PerlinNoise(double initFrequency, double initAmplitude, double persistence, int octaves) {
		this.initFrequency = initFrequency;
		this.initAmplitude = initAmplitude;
		this.persistence = persistence;
		this.octaves = octaves;
	}

	/**
	 * The noise at (x, y).
	 */
	public double Function2D(double x, double y) {
		double frequency = initFrequency;
		double amplitude = initAmplitude;
		double sum = 0;

		// Example: frequency 0.5, amplitude 1, persistence 0.5 and three octaves sample at 0.5, 1
		// and 2 with weights 1, 0.5 and 0.25, so the sum stays within ±1.75.
		for (int i = 0; i < octaves; i++) {
			sum += SmoothedNoise(x * frequency, y * frequency) * amplitude;
			frequency *= 2;
			amplitude *= persistence;
		}
		return sum;
	}

	/**
	 * Pseudo-random value in [-1,1] at the lattice point (x, y), from an integer hash.
	 */
	private double Noise(int x, int y) {
		int n = x + y * 57;
		n = (n << 13) ^ n;
		// The masked value is non-negative and below twice the divisor, so the result lies in (-1,
		// 1]; int overflow wraps by Java's rules.
		return 1.0 - ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824.0;
	}

	/**
	 * The lattice noise around (x, y), each corner smoothed with its neighbours, then blended by
	 * cosine interpolation at the fractional position.
	 */
	private double SmoothedNoise(double x, double y) {
		// floor rather than a cast keeps negative coordinates right: -0.3 gives cell -1 and
		// fraction 0.7.
		int xInt = (int) Math.floor(x);
		int yInt = (int) Math.floor(y);
		double xFrac = x - xInt;
		double yFrac = y - yInt;

		double x0 = CosineInterpolate(SmoothCorner(xInt, yInt), SmoothCorner(xInt + 1, yInt), xFrac);
		double x1 = CosineInterpolate(SmoothCorner(xInt, yInt + 1), SmoothCorner(xInt + 1, yInt + 1), xFrac);
		return CosineInterpolate(x0, x1, yFrac);
	}

	/**
	 * A lattice value weighed with its neighbours: centre 1/4, sides 1/8 each, corners 1/16 each.
	 */
	private double SmoothCorner(int x, int y) {
		// The weights total 4/16 + 4/8 + 1/4 = 1, so the result stays within the range of Noise.
		double corners = (Noise(x - 1, y - 1) + Noise(x + 1, y - 1) + Noise(x - 1, y + 1) + Noise(x + 1, y + 1)) / 16;
		double sides = (Noise(x - 1, y) + Noise(x + 1, y) + Noise(x, y - 1) + Noise(x, y + 1)) / 8;
		double center = Noise(x, y) / 4;
		return corners + sides + center;
	}

	private double CosineInterpolate(double a, double b, double t) {
		// f runs from 0 at t = 0 to 1 at t = 1 with zero slope at both ends; t = 0.5 gives f =
		// 0.5.
		double f = (1 - Math.cos(t * Math.PI)) * 0.5;
		return a * (1 - f) + b * f;
	}
}
