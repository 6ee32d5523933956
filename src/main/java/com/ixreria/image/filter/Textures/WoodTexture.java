/*
 * Draws concentric rings around the image centre, bent by noise, and uses the distance from the
 * centre to set each ring's phase. The ring count comes from the constructor, and Reset picks a
 * seed that offsets the noise.
 */
package com.ixreria.image.filter.Textures;

import com.ixreria.image.filter.NoiseFilter;

public class WoodTexture implements ITextureGenerator
{
    private int seed;

    private PerlinNoise noise = new PerlinNoise(1 / 32.0, 1 / 20.0, 0.5, 8);

    
    /**
     * Number of full sine periods per unit of normalised distance; the second constructor raises
     * any value below 3 up to 3.
     */
    private double rings = 12;

    public WoodTexture()
    {
        Reset();
    }

    public WoodTexture(double ringsCount)
    {
        rings = Math.max( 3, ringsCount );
        Reset();
    }

    
    public float[][] Generate(int width, int height)
    {
        // create texture
    	float[][] texture = new float[height][width];

        int w2 = width / 2;
        int h2 = height / 2;

        double x = 0;
        double y = 0;

        for (int i = 0; i < height; i++)
        {
            for (int j = 0; j < width; j++)
            {
                // Normalises the offset from the centre by the full size, so it lies roughly in
                // -0.5..0.5. For width 100, j = 75 gives (75-50)/100 = 0.25.
                x = (j - w2) / (double) width;
                y = (i - h2) / (double) height;
                texture[i][j] = Math.min(1, (float)Math.abs(Math.sin((Math.sqrt(x * x + y * y) + noise.Function2D(seed + j, seed + i)) * Math.PI * 2 * rings)));
            }
        }//for
        
        return texture;
    }

    public void Reset()
    {
        seed = NoiseFilter.getRandomInt(1, 5000);
    }
}
