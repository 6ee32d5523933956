package com.ixreria.image.filter.Textures;

/**
 * The generators in this package return rows first, so a value is read as texture[y][x], and each
 * lies in [0,1].
 */
public interface ITextureGenerator {
		/// <summary>
	    /// Generates and returns 2D texture as float[][] array.
	    /// </summary>
        /// <param name="width">Texture width.</param>
        /// <param name="height">Texture height.</param>
        /// <returns>The method returns 2D texture as float[][] array.</returns>
        float[][] Generate(int width, int height);

        /// <summary>
        /// Resets generator.
        /// </summary>
        void Reset();

}
