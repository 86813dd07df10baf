/*
 * Draws every troop movement on the world map with OpenGL ES 1.0 fixed-function calls.
 * updateWithTroopMovements takes a snapshot of the own and enemy lists, and draw then renders each
 * movement in turn. Each movement gets three line layers along its path: a wide white base, the
 * part already travelled, and the part still to go. Flash sprites are drawn along the path next,
 * and then three troop sprites near the troop's position, with sprite cells picked from the
 * texture by movement type and direction. A background Timer advances currentFlashPercent, which
 * the render thread reads to animate the flashes.
 */
package com.renvirex.strategy.view;

import android.graphics.PointF;

import com.renvirex.strategy.model.worldmap.TroopMovement;
import com.renvirex.strategy.model.worldmap.TroopMovements;
import com.renvirex.strategy.view.textures.Texture;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public class TroopMovementDrawer extends Texture {
	/**
	 * Each colour array holds two RGBA entries, one per line vertex, because setColor feeds them
	 * through glColorPointer as a per-vertex colour array. The 0.7 alpha here lets the white base
	 * line show partly through.
	 */
	private static final float[] whiteColor = {
		1.0f, 1.0f, 1.0f, 0.7f, 
		1.0f, 1.0f, 1.0f, 0.7f};
	/**
	 * ownColorDone and ownColorTodo hold the same values, so the two own path segments differ only
	 * in line width.
	 */
	private static final float[] ownColorDone = { 
		0.11f, 0.56f, 0.55f, 1.0f, 
		0.11f, 0.56f, 0.55f, 1.0f};
	private static final float[] ownColorTodo = {
		0.11f, 0.56f, 0.55f, 1.0f,
		0.11f, 0.56f, 0.55f, 1.0f};
	private static final float[] enemyColorDone = {
		0.6f, 0.04f, 0.03f, 1.0f, 
		0.6f, 0.04f, 0.03f, 1.0f};
	private static final float[] enemyColorTodo = { 
		0.8f, 0.04f, 0.03f, 1.0f, 
		0.8f, 0.04f, 0.03f, 1.0f};
	static final float[] flashTextureCoordinates = {
		0.0f, ((float)50/64),
		(float)52/512, ((float)50/64),
		0.0f, (float)40/64,
		(float)52/512, (float)40/64
	};
	
	/**
	 * Both lists stay null until updateWithTroopMovements runs; draw skips a null list, so drawing
	 * before the first update renders nothing.
	 */
	private ArrayList<TroopMovement> ownMovements;
	private ArrayList<TroopMovement> enemyMovements;

	/**
	 * The timer starts in the constructor and runs its task on the timer's own thread, not the GL
	 * thread.
	 */
	private final Timer flashTimer = new Timer();
	/**
	 * Written only by the timer task and read by the render thread; volatile makes each new value
	 * visible to the renderer. The += is not atomic, but only the single timer thread writes it.
	 */
	private volatile float currentFlashPercent = 0.0f;

	private void createFlashTimer() {
		TimerTask task = new TimerTask() {
			public void run() {
				// Wraps before the value would pass 1.0. For example, at about 0.995 adding 0.01
				// gives 1.005, so the value resets to 0. With 0.01 per tick, one sweep takes
				// roughly 100 ticks, about 10 seconds at the 100 ms period.
				if (currentFlashPercent + .01f > 1.0f)
					currentFlashPercent = 0.0f;
				else
					currentFlashPercent+=.01f;
			}
		};
		// No initial delay and a 100 ms period. Fixed-rate scheduling runs late ticks back to back
		// to catch up, so the flash speed tracks wall-clock time.
		flashTimer.scheduleAtFixedRate(task, 0, 100);
	}

	public TroopMovementDrawer() {
		super("troop_movements");
		createFlashTimer();
	}

	/**
	 * Copies both collections into fresh ArrayLists, so later changes to the source lists do not
	 * reach the lists draw iterates. Each field is replaced by a whole new list.
	 */
	public void updateWithTroopMovements(TroopMovements movements) {
		ownMovements = new ArrayList<TroopMovement>(movements.getOwnMovements());
		enemyMovements = new ArrayList<TroopMovement>(movements.getEnemyMovements());
	}

	@Override
	public void draw(GL10 gl) {
		// The texture is loaded lazily here, once a GL context exists, and textures[0] stays bound
		// for every sprite drawn below.
		loadTextureIfNotLoaded(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Own movements are drawn first, so enemy paths and sprites land on top where they
		// overlap.
		if (ownMovements != null) {
			for (TroopMovement movement : ownMovements) {
				drawOwnMovement(movement, gl);
			}
		}
		if (enemyMovements != null) {
			for (TroopMovement movement : enemyMovements) {
				drawEnemyMovement(movement, gl);
			}
		}
	}

	private void drawOwnMovement(TroopMovement movement, GL10 gl) {
		// draw the base line of the troops path
		float[] vertices = {
				movement.getFrom().x, movement.getFrom().y,	1.0f,
				movement.getTo().x, movement.getTo().y, 1.0f
		};
		// split the path at the troops' current position
		PointF p = movement.glPointForTroopPosition();
		float[] verticesTodo = {
				p.x, p.y, 1.0f,
				movement.getTo().x, movement.getTo().y, 1.0f
		};
		float[] verticesDone = {
				movement.getFrom().x, movement.getFrom().y,	1.0f,
				p.x, p.y, 1.0f
		};

		// Each segment re-points the vertex array at a new two-vertex buffer before drawing
		// GL_LINES with count 2.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBufferFor(vertices));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLineWidth(6.0f);
		setColor(whiteColor, gl);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBufferFor(verticesDone));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLineWidth(4.0f);
		setColor(ownColorDone, gl);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBufferFor(verticesTodo));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLineWidth(2.0f);
		setColor(ownColorTodo, gl);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);

		// The colour array must be off before the sprites are drawn: their quads have four
		// vertices, while these colour arrays hold only two entries.
		unsetColor(gl);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		// draw flash
		drawFlashsForMovement(movement, gl);

		// draw troops
		drawTroops(movement, gl);
	}

	private void drawEnemyMovement(TroopMovement movement, GL10 gl) {
		// draw the base line of the troops path
		float[] vertices = {
				movement.getFrom().x, movement.getFrom().y, 1.0f,
				movement.getTo().x, movement.getTo().y, 1.0f
		};
		// split the path at the troops' current position
		PointF p = movement.glPointForTroopPosition();
		float[] verticesTodo = {
				p.x, p.y, 1.0f,
				movement.getTo().x, movement.getTo().y, 1.0f
		};
		float[] verticesDone = {
				movement.getFrom().x, movement.getFrom().y,	1.0f,
				p.x, p.y, 1.0f
		};

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBufferFor(vertices));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLineWidth(6.0f);
		setColor(whiteColor, gl);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBufferFor(verticesDone));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLineWidth(4.0f);
		setColor(enemyColorDone, gl);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBufferFor(verticesTodo));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLineWidth(2.0f);
		setColor(enemyColorTodo, gl);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);

		unsetColor(gl);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		// draw flash
		drawFlashsForMovement(movement, gl);

		// draw troops
		drawTroops(movement, gl);
	}

	/**
	 * Enables per-vertex colour. The array must have one RGBA entry per vertex of the next draw
	 * call, which is two for a line.
	 */
	private void setColor(float[] colors, GL10 gl) {
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, floatBufferFor(colors));
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	private void unsetColor(GL10 gl) {
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	/**
	 * The flag man sits at the troop position, the shield man 0.15 behind it and the lance man
	 * 0.30 behind it. Later draws cover earlier ones where they overlap.
	 */
	private void drawTroops(TroopMovement movement, GL10 gl) {
		drawFlagManForMovement(movement, gl);
		drawShieldManForMovement(movement, gl);
		drawLanceManForMovement(movement, gl);
	}

	/**
	 * GridBuffer is a quad offset from the troop point, with vertices in triangle-strip order:
	 * bottom-left, bottom-right, top-left, top-right. For example, x runs from -52/512 to 152/512,
	 * a width of 204/512 (about 0.398), and y from -32/512 to 128/512.
	 */
	private void drawFlagManForMovement(TroopMovement movement, GL10 gl) {
		// quad around the troop position, in texture units of 1/512
		FloatBuffer GridBuffer = floatBufferFor(new float[]{
				-(float)52/512, -(float)32/512,		1.0f,
				(float)152/512, -(float)32/512,		1.0f,
				-(float)52/512, (float)128/512,		1.0f,
				(float)152/512, (float)128/512,		1.0f
		});

		// The own cells lie in texture v from 160/512 to 320/512, each 102 wide and 80 tall in
		// 1/512 units. The enemy cells below use v from 0 to 160/512 with the same columns.
		float[] verticesTLOwn = {
				0.0f, (float)240/512,
				(float)102/512, (float)240/512,
				0.0f, (float)160/512,
				(float)102/512, (float)160/512
		};

		float[] verticesTROwn = {
				(float)102/512, (float)240/512,
				(float)204/512, (float)240/512,
				(float)102/512, (float)160/512,
				(float)204/512,(float)160/512
		};

		float[] verticesBLOwn = {
				0.0f, (float)320/512,
				(float)102/512, (float)320/512,
				0.0f, (float)240/512,
				(float)102/512, (float)240/512
		};

		float[] verticesBROwn = {
				(float)102/512, (float)320/512,
				(float)204/512, (float)320/512,
				(float)102/512, (float)240/512,
				(float)204/512, (float)240/512
		};

		float[] verticesTL = {
				0.0f, (float)80/512,
				(float)102/512, (float)80/512,
				0.0f, 0.0f,
				(float)102/512, 0.0f
		};
		float[] verticesTR = {
				(float)102/512, (float)80/512,
				(float)204/512, (float)80/512,
				(float)102/512, 0.0f,
				(float)204/512, 0.0f
		};
		float[] verticesBL = {
				0.0f, (float)160/512,
				(float)102/512, (float)160/512,
				0.0f, (float)80/512,
				(float)102/512, (float)80/512
		};
		float[] verticesBR = {
				(float)102/512, (float)160/512,
				(float)204/512, (float)160/512,
				(float)102/512, (float)80/512,
				(float)204/512, (float)80/512
		};

		// texBuffer stays null when the type or direction matches no case, and the method then
		// returns without drawing.
		FloatBuffer texBuffer = null;
		switch (movement.getType()) {
		case OWN:
			switch (movement.getDirection()) {
			case TOP_LEFT:
				texBuffer = floatBufferFor(verticesTLOwn);		
				break;
			case TOP_RIGHT:
				texBuffer = floatBufferFor(verticesTROwn);		
				break;
			case BOTTOM_LEFT:
				texBuffer = floatBufferFor(verticesBLOwn);		
				break;
			case BOTTOM_RIGHT:
				texBuffer = floatBufferFor(verticesBROwn);		
				break;
			}
			break;
		case ENEMY:
			switch (movement.getDirection()) {
			case TOP_LEFT:
				texBuffer = floatBufferFor(verticesTL);		
				break;
			case TOP_RIGHT:
				texBuffer = floatBufferFor(verticesTR);		
				break;
			case BOTTOM_LEFT:
				texBuffer = floatBufferFor(verticesBL);		
				break;
			case BOTTOM_RIGHT:
				texBuffer = floatBufferFor(verticesBR);		
				break;
			}
			break;
		}		

		if (texBuffer == null)
			return;

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, GridBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Loading the identity discards whatever modelview matrix the caller had set, so the path
		// coordinates are used as absolute positions. The push, translate and pop then confine the
		// offset to this one quad.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		PointF gl_point = movement.glPointForTroopPosition();		
		gl.glTranslatef(gl_point.x, gl_point.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
		// Leaves the modelview at identity for the next draw call.
		gl.glLoadIdentity();

		// The texture coordinate array and texturing are turned off so the next movement's
		// GL_LINES are not drawn textured.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Same drawing steps as the flag man, with a narrower quad (136/512 wide) and 68-wide cells in
	 * columns 204 to 340.
	 */
	private void drawShieldManForMovement(TroopMovement movement, GL10 gl) {
		// quad around the troop position, in texture units of 1/512
		FloatBuffer GridBuffer = floatBufferFor(new float[]{
				-(float)56/512, -(float)32/512,		1.0f,
				(float)80/512, -(float)32/512,		1.0f,
				-(float)56/512, (float)128/512,		1.0f,
				(float)80/512, (float)128/512,		1.0f
		});

		float[] verticesTLOwn = {
				(float)204/512, (float)240/512,
				(float)272/512, (float)240/512,
				(float)204/512, (float)160/512,
				(float)272/512, (float)160/512
		};

		float[] verticesTROwn = {
				(float)272/512, (float)240/512,
				(float)340/512, (float)240/512,
				(float)272/512, (float)160/512,
				(float)340/512, (float)160/512
		};

		float[] verticesBLOwn = {
				(float)204/512, (float)320/512,
				(float)272/512, (float)320/512,
				(float)204/512, (float)240/512,
				(float)272/512, (float)240/512
		};

		float[] verticesBROwn = {
				(float)272/512, (float)320/512,
				(float)340/512, (float)320/512,
				(float)272/512, (float)240/512,
				(float)340/512, (float)240/512
		};

		float[] verticesTL = {
				(float)204/512, (float)80/512,
				(float)272/512, (float)80/512,
				(float)204/512, 0.0f,
				(float)272/512, 0.0f
		};
		float[] verticesTR = {
				(float)272/512, (float)80/512,
				(float)340/512, (float)80/512,
				(float)272/512, 0.0f,
				(float)340/512, 0.0f
		};
		float[] verticesBL = {
				(float)204/512, (float)160/512,
				(float)272/512, (float)160/512,
				(float)204/512,(float)80/512,
				(float)272/512,(float)80/512
		};
		float[] verticesBR = {
				(float)272/512,(float)160/512,
				(float)340/512,(float)160/512,
				(float)272/512,(float)80/512,
				(float)340/512,(float)80/512
		};
		FloatBuffer texBuffer = null;
		switch (movement.getType()) {
		case OWN:
			switch (movement.getDirection()) {
			case TOP_LEFT:
				texBuffer = floatBufferFor(verticesTLOwn);		
				break;
			case TOP_RIGHT:
				texBuffer = floatBufferFor(verticesTROwn);		
				break;
			case BOTTOM_LEFT:
				texBuffer = floatBufferFor(verticesBLOwn);		
				break;
			case BOTTOM_RIGHT:
				texBuffer = floatBufferFor(verticesBROwn);		
				break;
			}
			break;
		case ENEMY:
			switch (movement.getDirection()) {
			case TOP_LEFT:
				texBuffer = floatBufferFor(verticesTL);		
				break;
			case TOP_RIGHT:
				texBuffer = floatBufferFor(verticesTR);		
				break;
			case BOTTOM_LEFT:
				texBuffer = floatBufferFor(verticesBL);		
				break;
			case BOTTOM_RIGHT:
				texBuffer = floatBufferFor(verticesBR);		
				break;
			}
			break;
		}		

		if (texBuffer == null)
			return;

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, GridBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		// Placed with distance argument 0.15 behind the troop point, so it trails the flag man.
		PointF gl_point = movement.glPointForTroopPositionWithDistanceBehind(0.15f);		
		gl.glTranslatef(gl_point.x, gl_point.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glLoadIdentity();

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Same drawing steps again, with a 144/512-wide quad and 72-wide cells in columns 340 to 484.
	 */
	private void drawLanceManForMovement(TroopMovement movement, GL10 gl) {

		// quad around the troop position, in texture units of 1/512
		FloatBuffer GridBuffer = floatBufferFor(new float[]{
				-(float)32/512, -(float)32/512,		1.0f,
				(float)112/512, -(float)32/512,		1.0f,
				-(float)32/512, (float)128/512,		1.0f,
				(float)112/512, (float)128/512,		1.0f
		});

		float[] verticesTLOwn = {
				(float)340/512, (float)240/512,
				(float)412/512, (float)240/512,
				(float)340/512, (float)160/512,
				(float)412/512, (float)160/512
		};

		float[] verticesTROwn = {
				(float)412/512, (float)240/512,
				(float)484/512, (float)240/512,
				(float)412/512, (float)160/512,
				(float)484/512, (float)160/512
		};

		float[] verticesBLOwn = {
				(float)340/512, (float)320/512,
				(float)412/512, (float)320/512,
				(float)340/512, (float)240/512,
				(float)412/512, (float)240/512
		};

		float[] verticesBROwn = {
				(float)412/512, (float)320/512,
				(float)484/512, (float)320/512,
				(float)412/512, (float)240/512,
				(float)484/512, (float)240/512
		};

		float[] verticesTL = {
				(float)340/512, (float)80/512,
				(float)412/512, (float)80/512,
				(float)340/512, 0.0f,
				(float)412/512, 0.0f
		};
		float[] verticesTR = {
				(float)412/512, (float)80/512,
				(float)484/512, (float)80/512,
				(float)412/512, 0.0f,
				(float)484/512, 0.0f
		};
		float[] verticesBL = {
				(float)340/512, (float)160/512,
				(float)412/512, (float)160/512,
				(float)340/512,(float)80/512,
				(float)412/512,(float)80/512
		};
		float[] verticesBR = {
				(float)412/512,(float)160/512,
				(float)484/512,(float)160/512,
				(float)412/512,(float)80/512,
				(float)484/512,(float)80/512
		};
		FloatBuffer texBuffer = null;
		switch (movement.getType()) {
		case OWN:
			switch (movement.getDirection()) {
			case TOP_LEFT:
				texBuffer = floatBufferFor(verticesTLOwn);		
				break;
			case TOP_RIGHT:
				texBuffer = floatBufferFor(verticesTROwn);		
				break;
			case BOTTOM_LEFT:
				texBuffer = floatBufferFor(verticesBLOwn);		
				break;
			case BOTTOM_RIGHT:
				texBuffer = floatBufferFor(verticesBROwn);		
				break;
			}
			break;
		case ENEMY:
			switch (movement.getDirection()) {
			case TOP_LEFT:
				texBuffer = floatBufferFor(verticesTL);		
				break;
			case TOP_RIGHT:
				texBuffer = floatBufferFor(verticesTR);		
				break;
			case BOTTOM_LEFT:
				texBuffer = floatBufferFor(verticesBL);		
				break;
			case BOTTOM_RIGHT:
				texBuffer = floatBufferFor(verticesBR);		
				break;
			}
			break;
		}		

		if (texBuffer == null)
			return;

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, GridBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		// The distance argument 0.30 places this sprite behind the shield man.
		PointF gl_point = movement.glPointForTroopPositionWithDistanceBehind(0.30f);		
		gl.glTranslatef(gl_point.x, gl_point.y, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glLoadIdentity();

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * currentFlashPercent is read once here, so every flash point of this movement uses the same
	 * value even if the timer ticks mid-draw.
	 */
	private void drawFlashsForMovement(TroopMovement movement, GL10 gl) {
		float angle = movement.angle();
		ArrayList<PointF> gl_points = movement.glPointsForFlashAtPercent(currentFlashPercent);

		// quad centered on each flash point
		FloatBuffer GridBuffer = floatBufferFor(new float[]{
				-0.075f, -0.075f, 1.0f,
				0.075f, -0.075f, 1.0f,
				-0.075f, 0.075f, 1.0f,
				0.075f, 0.075f, 1.0f });

		// The enemy cell gives v in 1/64 steps (40/64 to 50/64), while the own cell uses 1/512
		// steps (320/512 to 400/512).
		float[] verticesEnemy = {
				0.0f, (float)50/64,
				(float)52/512, (float)50/64,
				0.0f, (float)40/64,
				(float)52/512, (float)40/64
		};

		float[] verticesOwn = {
				(float)102/512, (float)400/512,
				(float)154/512, (float)400/512,
				(float)102/512, (float)320/512,
				(float)154/512, (float)320/512
		};

		// The vertex array is enabled once for all points. This method does not disable it at the
		// end; drawTroops later sets its own vertex pointer.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, GridBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		FloatBuffer texBuffer = null;
		// An empty point list draws no flash for this movement.
		for (PointF gl_point : gl_points) {
			switch (movement.getType()) {
			case OWN:
				texBuffer = floatBufferFor(verticesOwn);		
				break;
			case ENEMY:
				texBuffer = floatBufferFor(verticesEnemy);		
				break;
			}

			gl.glEnable(GL10.GL_TEXTURE_2D);										
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);			
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);				

			gl.glMatrixMode(GL10.GL_MODELVIEW);	
			gl.glLoadIdentity();												
			gl.glPushMatrix();													
			// Translating before rotating turns each quad about its own centre. glRotatef takes
			// degrees, so angle() is used as a value in degrees.
			gl.glTranslatef(gl_point.x, gl_point.y, 0);		
			gl.glRotatef(angle, 0, 0, 1);										
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);					
			gl.glMatrixMode(GL10.GL_MODELVIEW);									
			gl.glPopMatrix();													
			gl.glLoadIdentity();												

			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);				
			gl.glDisable(GL10.GL_TEXTURE_2D);									
		}
	}

}
