package com.renvirex.strategy.view.textures;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.model.worldmap.Tileset;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A tileset sheet cut into a grid of equal sprites, row by row: offset = row * columns + column.
 * The texture coordinates given by the subclass frame sprite 0; the texture matrix moves them to
 * each tile's sprite, and the modelview matrix moves the quad to the tile's draw position.
 */
public class TextureAtlas extends Texture
{
	private final float tileWidthInTexture;
	private final float tileHeightInTexture;
	private final float tileHeightInTextureRetina;
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer textureBuffer;
	private final FloatBuffer textureBufferRetina;
	/** Extent of the quad around the draw position, for leaving out tiles off the screen. */
	private float minVertexX, maxVertexX, minVertexY, maxVertexY;

	public TextureAtlas(String tilesetName, float tileWidthInTexture, float tileHeightInTexture, float tileHeightInTextureRetina, float[] squareVertices, float[] textureCoords, float[] textureCoordsRetina)
	{
		super(tilesetName);
		this.tileWidthInTexture = tileWidthInTexture;
		this.tileHeightInTexture = tileHeightInTexture;
		this.tileHeightInTextureRetina = tileHeightInTextureRetina;
		vertexBuffer = floatBufferFor(squareVertices);
		textureBuffer = floatBufferFor(textureCoords);
		textureBufferRetina = floatBufferFor(textureCoordsRetina);
		minVertexX = maxVertexX = squareVertices[0];
		minVertexY = maxVertexY = squareVertices[1];
		for (int i = 0; i < squareVertices.length; i += 3)
		{
			minVertexX = Math.min(minVertexX, squareVertices[i]);
			maxVertexX = Math.max(maxVertexX, squareVertices[i]);
			minVertexY = Math.min(minVertexY, squareVertices[i + 1]);
			maxVertexY = Math.max(maxVertexY, squareVertices[i + 1]);
		}
	}

	public int[] getTextures()
	{
		return textures;
	}

	public void setTextures(int[] textures)
	{
		this.textures = textures;
	}

	/**
	 * Texture translation from sprite 0 to the sprite of the offset.
	 */
	protected PointF translationForOffset(int offset)
	{
		int columns = Math.round(1f / tileWidthInTexture);
		float tileHeight = Engine.useRetinaGraphics ? tileHeightInTextureRetina : tileHeightInTexture;
		return new PointF((offset % columns) * tileWidthInTexture, (offset / columns) * tileHeight);
	}

	/**
	 * Depth of a tile; flat atlases draw everything at 0.
	 */
	protected float zForDrawPosition(PointF drawPosition)
	{
		return 0f;
	}

	/**
	 * Draws the tiles of the tileset whose quads reach into the visible area (GL units, top is
	 * the smaller y). Leaves the texture matrix at identity and MODELVIEW current, at identity.
	 */
	public void drawWithTileset(GL10 gl, Tileset tileset, RectF visibleArea)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Engine.useRetinaGraphics ? textureBufferRetina : textureBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		for (int i = 0; i < tileset.size(); i++)
		{
			PointF drawPosition = tileset.getDrawPosition(i);
			if (drawPosition.x + maxVertexX < visibleArea.left || drawPosition.x + minVertexX > visibleArea.right
					|| drawPosition.y + maxVertexY < visibleArea.top || drawPosition.y + minVertexY > visibleArea.bottom)
			{
				continue;
			}
			PointF translation = translationForOffset(tileset.getOffset(i));
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(translation.x, translation.y, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glTranslatef(drawPosition.x, drawPosition.y, zForDrawPosition(drawPosition));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
