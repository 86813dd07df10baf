/*
 * Draws a rotated arrow with a shadow and a distance number inside the HUD border whenever the
 * worldmap's own town is off screen, aiming from the centre of the worldmap viewport toward that
 * town. Each drawWithViewport call stores both viewports, recomputes direction, distance and the
 * border point from the cached town position, then draws shadow, arrow and digits from one texture
 * atlas. The town position is computed once and reused until invalidate clears it.
 */
package com.renvirex.strategy.view;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Vector;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.view.textures.Texture;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uses the "homing_arrow" texture loaded through the Texture base class; textures[0] is bound once
 * per frame and shared by every quad drawn here.
 */
public class HomingArrowDrawer extends Texture {

	/**
	 * Both viewports are replaced on every drawWithViewport call before any calculation reads
	 * them.
	 */
	private RectF HUDviewport;
	private RectF worldmapViewport;
	/**
	 * Town position in worldmap drawing coordinates; null until the own town and its map position
	 * are known, or after invalidate.
	 */
	private PointF townPositionGL;
	/**
	 * HUD coordinates of the arrow's pivot, reused across frames and kept unchanged when the angle
	 * matches no octant.
	 */
	private final PointF position = new PointF();
	/**
	 * Set after the position is computed; when true, the arrow and the distance are skipped for
	 * this frame.
	 */
	private boolean townOnScreen;
	/**
	 * Length of the centre-to-town vector in worldmap drawing units, truncated to an int for the
	 * digits.
	 */
	private float distance;
	/**
	 * Direction of that vector in degrees from Vector.angleForVector; it picks the octant and the
	 * arrow's rotation.
	 */
	private float angle;

	/**
	 * Insets that keep the arrow inside the HUD: 90 from the borders reached near 0 and 180
	 * degrees, 40 from those reached near 90 and 270.
	 */
	private static final float HUD_BORDER_OFFSET_Y = 90;
	private static final float HUD_BORDER_OFFSET_X = 40;

	public HomingArrowDrawer() {
		super("homing_arrow");
	}

	/**
	 * Stores the viewports, recalculates, and makes sure the texture is loaded, but draws only
	 * when the town is off screen. The final reset leaves the modelview matrix at identity and
	 * vertex arrays disabled for whatever draws next.
	 */
	public void drawWithViewport(final RectF worldViewport, final RectF HUDViewport,
			final GL10 gl) {
		worldmapViewport = worldViewport;
		this.HUDviewport = HUDViewport;
		recalculate();
		loadTextureIfNotLoaded(gl);
		if (!townOnScreen) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			drawShadow(gl);
			drawArrow(gl);
			drawDistance(gl);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
	}

	private void recalculate() {
		calculateTownPositionIfNeeded();
		calculatePositionAndRotation();
		townOnScreen = Worldmap.isTileVisibleOnScreen(townPositionGL, worldmapViewport);
	}

	private void calculateTownPositionIfNeeded() {
		// Runs only while nothing is cached and the own town and its map position exist, so until
		// the town is known townPositionGL stays null and the position update is skipped.
		if (townPositionGL == null && Engine.worldmap.getOwnTown() != null
				&& Engine.worldmap.getOwnTown().getMapPosition() != null) {
			final PointF p = Worldmap.calculateDrawPositionForTilePosition(Engine.worldmap.getOwnTown()
					.getMapPosition());
			// Offsets the tile's draw position by half a unit in x and a quarter in y, so distance
			// and angle refer to that point of the tile instead of its draw origin.
			p.x += 0.5;
			p.y += 0.25;
			townPositionGL = p;
		}

	}

	private void calculatePositionAndRotation() {
		if ((worldmapViewport != null) && (townPositionGL != null)) {
			final PointF screenCenter = new PointF((worldmapViewport.left + worldmapViewport.right) / 2,
					(worldmapViewport.top + worldmapViewport.bottom) / 2);
			// x is centre minus town while y is town minus centre, so the axes use opposite signs;
			// e.g. centre (10,10) and town (13,14) give (-3,4), length 5.
			final PointF vector = new PointF(screenCenter.x - townPositionGL.x, townPositionGL.y
					- screenCenter.y);
			distance = Vector.lengthForVector(vector);
			angle = Vector.angleForVector(vector);
			calculatePositionForHomingArrow();
		}
	}

	/**
	 * Splits 0–360 into eight 45-degree octants. Each octant puts the arrow on one inset border,
	 * offset from that border's middle by tan of the angle measured from the octant's axis, so the
	 * angle at an axis lands mid-border and every multiple of 45 off an axis lands in a corner. An
	 * angle outside 0–360 matches no branch.
	 */
	private void calculatePositionForHomingArrow() {
		if (angle >= 0 && angle < 45) {
			calculatePositionForNNE();
		} else if (angle >= 45 && angle < 90) {
			calculatePositionForNEE();
		} else if (angle >= 90 && angle < 135) {
			calculatePositionForESE();
		} else if (angle >= 135 && angle < 180) {
			calculatePositionForSES();
		} else if (angle >= 180 && angle < 225) {
			calculatePositionForSSW();
		} else if (angle >= 225 && angle < 270) {
			calculatePositionForSWW();
		} else if (angle >= 270 && angle < 315) {
			calculatePositionForWNW();
		} else if (angle >= 315 && angle < 360) {
			calculatePositionForNWN();
		}
	}

	/**
	 * Border at height()-90; x runs from centerX at 0 degrees to centerX+(centerX-40) at 45. For
	 * an 800x480 HUD at origin 0, angle 30 gives x = 400+0.577*360 ≈ 608 and y = 390.
	 */
	private void calculatePositionForNNE() {
		final float radiantAngle = Vector.radForDegree(angle);
		position.x = (float) (this.HUDviewport.centerX() + Math.tan(radiantAngle)
				* (this.HUDviewport.centerX() - HUD_BORDER_OFFSET_X));
		position.y = this.HUDviewport.height() - HUD_BORDER_OFFSET_Y;
	}

	/**
	 * Border at width()-40; y runs from centerY at 90 degrees to centerY+(centerY-90) at 45. This
	 * meets calculatePositionForNNE in the same corner, (760,390) for an 800x480 HUD.
	 */
	private void calculatePositionForNEE() {
		final float radiantAngle = Vector.radForDegree(90 - angle);
		position.x = this.HUDviewport.width() - HUD_BORDER_OFFSET_X;
		position.y = (float) (this.HUDviewport.centerY() + Math.tan(radiantAngle)
				* (this.HUDviewport.centerY() - HUD_BORDER_OFFSET_Y));
	}

	/**
	 * Same border; y drops below centerY as the angle moves from 90 toward 135.
	 */
	private void calculatePositionForESE() {
		final float radiantAngle = Vector.radForDegree(angle - 90);
		position.x = this.HUDviewport.width() - HUD_BORDER_OFFSET_X;
		position.y = (float) (this.HUDviewport.centerY() - Math.tan(radiantAngle)
				* (this.HUDviewport.centerY() - HUD_BORDER_OFFSET_Y));
	}

	/**
	 * Border at y = 90, mirroring calculatePositionForNNE with the angle measured from 180.
	 */
	private void calculatePositionForSES() {
		final float radiantAngle = Vector.radForDegree(180 - angle);
		position.x = (float) (this.HUDviewport.centerX() + Math.tan(radiantAngle)
				* (this.HUDviewport.centerX() - HUD_BORDER_OFFSET_X));
		position.y = HUD_BORDER_OFFSET_Y;
	}

	/**
	 * Same border; x moves left of centerX, reaching the corner (40,90) at 225.
	 */
	private void calculatePositionForSSW() {
		final float radiantAngle = Vector.radForDegree(angle - 180);
		position.x = (float) (this.HUDviewport.centerX() - Math.tan(radiantAngle)
				* (this.HUDviewport.centerX() - HUD_BORDER_OFFSET_X));
		position.y = HUD_BORDER_OFFSET_Y;
	}

	/**
	 * Border at x = 40; at 225, y = centerY-(centerY-90) = 90, meeting calculatePositionForSSW in
	 * the same corner.
	 */
	private void calculatePositionForSWW() {
		final float radiantAngle = Vector.radForDegree(270 - angle);
		position.x = HUD_BORDER_OFFSET_X;
		position.y = (float) (this.HUDviewport.centerY() - Math.tan(radiantAngle)
				* (this.HUDviewport.centerY() - HUD_BORDER_OFFSET_Y));
	}

	private void calculatePositionForWNW() {
		final float radiantAngle = Vector.radForDegree(angle - 270);
		position.x = HUD_BORDER_OFFSET_X;
		position.y = (float) (this.HUDviewport.centerY() + Math.tan(radiantAngle)
				* (this.HUDviewport.centerY() - HUD_BORDER_OFFSET_Y));
	}

	/**
	 * Border at height()-90 again; x moves left of centerX as the angle moves from 360 down toward
	 * 315.
	 */
	private void calculatePositionForNWN() {
		final float radiantAngle = Vector.radForDegree(360 - angle);
		position.x = (float) (this.HUDviewport.centerX() - Math.tan(radiantAngle)
				* (this.HUDviewport.centerX() - HUD_BORDER_OFFSET_X));
		position.y = this.HUDviewport.height() - HUD_BORDER_OFFSET_Y;
	}

	/**
	 * Draws the shadow first, offset by (+1,-3), so the arrow drawn next covers it. It uses the
	 * atlas region 57–114 by 84–256 of a 256-pixel texture.
	 */
	private void drawShadow(final GL10 gl) {
		float arrowVertices[] = { -22f, -21.5f, 35f, -21.5f, -22f, 21.5f, 35f, 21.5f, };
		FloatBuffer arrowVertexBuffer = floatBufferFor(arrowVertices);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, arrowVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		float vTextureCoordinates[] = { 57f / 256, 256f / 256, 114f / 256, 256f / 256, 57f / 256,
				84f / 256, 114f / 256, 84f / 256, };
		final FloatBuffer textureBuffer = floatBufferFor(vTextureCoordinates);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(position.x + 1, position.y - 3, 0);
		// The quad spans -22 to 35 in x, so its tip lies on +x and the pivot sits off-centre.
		// Rotating by 90 - angle leaves it unturned at 90 degrees, the angle that places it on the
		// width()-40 border.
		gl.glRotatef(90 - angle, 0, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glLoadIdentity();
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Same quad and rotation as the shadow, sampled from atlas columns 0–57 and placed exactly at
	 * position.
	 */
	private void drawArrow(final GL10 gl) {
		float arrowVertices[] = { -22f, -21.5f, 35f, -21.5f, -22f, 21.5f, 35f, 21.5f, };
		FloatBuffer arrowVertexBuffer = floatBufferFor(arrowVertices);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, arrowVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		float vTextureCoordinates[] = { 0f, 256f / 256, 57f / 256, 256f / 256, 0f, 84f / 256,
				57f / 256, 84f / 256, };
		final FloatBuffer textureBuffer = floatBufferFor(vTextureCoordinates);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(position.x, position.y, 0);
		gl.glRotatef(90 - angle, 0, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glLoadIdentity();
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Picks one, two or three digits by size. Each step uses a smaller quad, so the number spans
	 * about 21 to 26 units in total.
	 */
	private void drawDistance(final GL10 gl) {
		if (distance < 10) {
			drawDistanceWithOneDigit(gl);
		} else if (distance < 100) {
			drawDistanceWithTwoDigits(gl);
		} else {
			drawDistanceWithThreeDigits(gl);
		}
	}

	private void drawDistanceWithOneDigit(final GL10 gl) {
		float arrowVertices[] = { -10.5f, -10.5f, 10.5f, -10.5f, -10.5f, 10.5f, 10.5f, 10.5f, };
		FloatBuffer arrowVertexBuffer = floatBufferFor(arrowVertices);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, arrowVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// The cast truncates, so 7.9 shows as 7.
		prepareDistanceTextureForDistance((int) distance, gl);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(position.x, position.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		resetTextureTranslation(gl);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Maps the quad onto the leftmost 21x84 atlas cell, then shifts it right by digit*21/256
	 * through the texture matrix. Digit d therefore samples pixel columns 21d to 21d+21; e.g. 4
	 * shifts by 84/256. It leaves the texture matrix translated.
	 */
	private void prepareDistanceTextureForDistance(final int distance, final GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		float vTextureCoordinates[] = { 0, 84f / 256, 21f / 256, 84f / 256, 0, 0, 21f / 256, 0, };
		final FloatBuffer textureBuffer = floatBufferFor(vTextureCoordinates);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(distance * 21f / 256f, 0, 0);
	}

	/**
	 * Must follow every digit draw, or the shifted texture matrix would offset texture lookups in
	 * later draws.
	 */
	private void resetTextureTranslation(final GL10 gl) {
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
	}

	private void drawDistanceWithTwoDigits(final GL10 gl) {
		float arrowVertices[] = { -7.525f, -7.525f, 7.525f, -7.525f, -7.525f, 7.525f, 7.525f,
				7.525f, };
		FloatBuffer arrowVertexBuffer = floatBufferFor(arrowVertices);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, arrowVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// E.g. 47.8 becomes 47, drawn as 4 at x-5 and 7 at x+4.
		final int distanceInt = (int) distance;
		final int numberOfTensDigit = distanceInt / 10;
		final int numberOfUnitsDigit = distanceInt % 10;
		prepareDistanceTextureForDistance(numberOfTensDigit, gl);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(position.x - 5, position.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		prepareDistanceTextureForDistance(numberOfUnitsDigit, gl);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(position.x + 4, position.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		resetTextureTranslation(gl);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void drawDistanceWithThreeDigits(final GL10 gl) {
		float arrowVertices[] = { -5.90625f, -5.90625f, 5.90625f, -5.90625f, -5.90625f, 5.90625f,
				5.90625f, 5.90625f, };
		FloatBuffer arrowVertexBuffer = floatBufferFor(arrowVertices);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, arrowVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		final int distanceInt = (int) distance;
		final int numberOfHundredsDigit = distanceInt / 100;
		// Removes the hundreds before dividing, e.g. 305 gives hundreds 3, tens 0, units 5.
		final int numberOfTensDigit = (distanceInt - numberOfHundredsDigit * 100) / 10;
		final int numberOfUnitsDigit = distanceInt % 10;
		prepareDistanceTextureForDistance(numberOfHundredsDigit, gl);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(position.x - 8, position.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		prepareDistanceTextureForDistance(numberOfTensDigit, gl);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(position.x - 1, position.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		prepareDistanceTextureForDistance(numberOfUnitsDigit, gl);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(position.x + 6, position.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		resetTextureTranslation(gl);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Clears the cached town position so that the next draw recomputes it from the worldmap's
	 * current own town.
	 */
	public void invalidate() {
		townPositionGL = null;
	}
}
