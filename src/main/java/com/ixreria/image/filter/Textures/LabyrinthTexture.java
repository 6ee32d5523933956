/*
 * Builds a maze-like texture by taking the absolute value of single-octave noise at each pixel.
 * The seed from Reset shifts the sampling window, so each Reset gives a new pattern.
 */
package com.ixreria.image.filter.Textures;

import com.ixreria.image.filter.NoiseFilter;

public class LabyrinthTexture implements ITextureGenerator{
	
	 private int seed;
     private PerlinNoise noise = new PerlinNoise( 1 / 16.0, 1, 0.65, 1);
     
     
     public LabyrinthTexture()
     {
         Reset();
     }

     
     
     public float[][] Generate(int width, int height)
     {
    	 float[][] texture = new float[height][width];
         for (int y = 0; y < height; y++)
         {
             for (int x = 0; x < width; x++)
             {
                 // abs() already keeps values at or above 0, so only the upper bound is capped; a
                 // noise of -0.3 becomes 0.3.
                 texture[y][x] = Math.min(1, (float)Math.abs(noise.Function2D(seed + x, seed + y)));
             }
         }
         return texture;
     }// Generate



     public void Reset()
     {
         seed = NoiseFilter.getRandomInt( 1, 5000 );
     }

}
