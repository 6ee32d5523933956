/*
 * Produces a woven pattern by feeding noise into sine waves along x and y. Reset draws a new seed
 * that offsets both coordinates, so each Reset gives a different texture.
 */
package com.ixreria.image.filter.Textures;

import com.ixreria.image.filter.NoiseFilter;

public class TextileTexture implements ITextureGenerator{
	
	
	 private int seed;
     private PerlinNoise noise = new PerlinNoise( 1 / 8.0, 1, 0.65, 3);
     
     
     public TextileTexture()
     {
         Reset();
     }



     public float[][] Generate(int width, int height)
     {
         // create texture
    	 float[][] texture = new float[height][width];
         
         for (int y = 0; y < height; y++)
         {
             for (int x = 0; x < width; x++)
             {
            	 // The sum of two sines lies in -2..2, and *0.25+0.5 maps it to 0..1. For example,
            	 // sines of 1 and -0.5 give 0.875. The same noise sample is taken twice as the
            	 // phase of both waves.
            	 texture[y][x] = Math.max(0, Math.min(1, ( (float)Math.sin(x + noise.Function2D(seed + x, seed + y)) + (float)Math.sin(y + noise.Function2D(seed + x, seed + y)) ) * 0.25f + 0.5f ) );
             }
         }
         
         return texture;
     }

     
     
     public void Reset()
     {
         seed = NoiseFilter.getRandomInt( 1, 5000 );
     }

}
