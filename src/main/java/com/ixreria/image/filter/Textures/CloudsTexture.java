/*
 * Fills a height-by-width grid with cloud-like values from the shared PerlinNoise instance. Reset
 * picks a new random seed, and Generate adds that seed to both coordinates, so each Reset samples
 * a different region of the noise.
 */
package com.ixreria.image.filter.Textures;

import com.ixreria.image.filter.NoiseFilter;

public class CloudsTexture implements ITextureGenerator {
	private int seed;
    private PerlinNoise noise = new PerlinNoise( 1 / 32.0, 1, 0.5, 8);

    
    public CloudsTexture()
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
                // Remaps the noise with n*0.5+0.5 and clamps it to 0..1; n = 0.2 gives 0.6, and n
                // = -1.4 clamps to 0.
                texture[y][x] = Math.max(0, Math.min(1, (float)noise.Function2D(seed + x, seed + y) * 0.5f + 0.5f ));
            }
        }
        return texture;
    }//Generate


    public void Reset()
    {
        seed = NoiseFilter.getRandomInt(1, 5000);
    }
}
