/*
 * Uploads a list of InfoOverlayImage bitmaps as GL textures and draws each as a textured unit
 * square translated to the image's position. prepareWithImages must run with the GL context before
 * draw; until then draw and cleanup do nothing. Each bitmap is recycled once uploaded, and cleanup
 * deletes the textures named in the images' texture arrays.
 */
package com.renvirex.strategy.view;

import android.opengl.GLUtils;

import com.renvirex.strategy.model.InfoOverlayImage;
import com.renvirex.strategy.view.textures.Texture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class InfoOverlayDrawer {

	protected int[] textures = new int[1];

	/**
	 * Texture v is flipped against vertex y, so the bitmap's first row lands on the quad's y = 1
	 * edge.
	 */
	private static final float[] textureCoordinates = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
			0.0f };
	/**
	 * Four xyz vertices of a unit square at z = 1, ordered for a triangle strip.
	 */
	private static final float[] squareVertices = { 0, 0, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, };

	private final FloatBuffer textureBuffer = Texture.floatBufferFor(textureCoordinates);
	private final FloatBuffer vertexBuffer = Texture.floatBufferFor(squareVertices);

	private ArrayList<InfoOverlayImage> images;

	public InfoOverlayDrawer() {

	}

	public void cleanup(GL10 gl) {
		if (images == null) {
			return;
		}
		for (InfoOverlayImage i : this.images) {
			gl.glDeleteTextures(1, i.getTexture(), 0);
		}
	}

	public void prepareWithImages(final GL10 gl, final ArrayList<InfoOverlayImage> images) {
		// Copies the list, so later changes to the caller's list don't change what is drawn; the
		// images themselves stay shared.
		this.images = new ArrayList<InfoOverlayImage>(images);
		for (InfoOverlayImage i : this.images) {
			this.createTextureForImage(gl, i);
		}
	}

	private void createTextureForImage(final GL10 gl, final InfoOverlayImage image) {
		// An already recycled bitmap, such as one uploaded by an earlier call, is skipped and gets
		// no new texture.
		if (image.getImage().isRecycled()) {
			return;
		}
		gl.glGenTextures(1, image.getTexture(), 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, image.getTexture()[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image.getImage(), 0);
		// The pixels now live in the GL texture, so the bitmap is recycled.
		image.getImage().recycle();
	}

	public void draw(final GL10 gl) {
		if (images == null) {
			return;
		}
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The modelview matrix is reset for each image before translating, so positions are
		// absolute, not cumulative.
		for (InfoOverlayImage i : this.images) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, i.getTexture()[0]);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			gl.glTranslatef(i.getPosition().x, i.getPosition().y, 0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
			gl.glLoadIdentity();
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	public boolean hasImages() {
		return ((this.images != null) && (this.images.size() > 0));
	}
}
