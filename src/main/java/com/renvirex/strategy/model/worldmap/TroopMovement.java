/*
 * Models one troop march on the world map as a straight segment between two tile draw positions,
 * and turns a server countdown into positions along that segment over time. The constructor fixes
 * both endpoints and a quadrant direction. setProgress records the total and remaining seconds
 * with a timestamp. The gl point methods read the clock on each call to place the troop, so
 * setProgress must run before them. angle and the flash points depend only on the segment.
 */
package com.renvirex.strategy.model.worldmap;

import android.graphics.PointF;

import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.Vector;

import java.util.ArrayList;
import java.util.Date;

public class TroopMovement {

    public enum TroopMovementType {
        OWN,
        ENEMY
    }

    public enum TroopMovementDirection {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    private static final int MILLSECONDS_PER_SECOND = 1000;
    private final TroopMovementType type;
    private PointF from;
    private PointF to;
    private TroopMovementDirection direction;
    /**
     * Seconds as given to setProgress: the whole march length, and what remained at
     * progressReferenceDate.
     */
    private Integer progressTotal;
    private Integer progressLeft;
    private Date progressReferenceDate;

    public TroopMovement(MapPosition from, MapPosition to, TroopMovementType type) {
        this.type = type;
        updateWithMapPositions(from, to);
        calculateDirection();
    }

    public TroopMovementType getType() {
        return this.type;
    }

    public PointF getFrom() {
        return this.from;
    }

    public PointF getTo() {
        return this.to;
    }

    public TroopMovementDirection getDirection() {
        return this.direction;
    }

    private void updateWithMapPositions(MapPosition from, MapPosition to) {
        PointF fromPoint = Worldmap.calculateDrawPositionForTilePosition(from);
        // offset the draw position into the tile
        this.from = new PointF(fromPoint.x + 0.5f, fromPoint.y + 0.25f);

        PointF toPoint = Worldmap.calculateDrawPositionForTilePosition(to);
        // Same offset as the start point, so the segment joins matching spots of the two tiles.
        this.to = new PointF(toPoint.x + 0.5f, toPoint.y + 0.25f);
    }

    private void calculateDirection() {
        PointF vector = troopVector();

        // Zero components count as positive, so a zero-length march reports TOP_RIGHT, and a
        // positive y maps to TOP.
        if (vector.x >= 0) {
            if (vector.y >= 0) {
                this.direction = TroopMovementDirection.TOP_RIGHT;
            } else {
                this.direction = TroopMovementDirection.BOTTOM_RIGHT;
            }
        } else {
            if (vector.y >= 0) {
                this.direction = TroopMovementDirection.TOP_LEFT;
            } else {
                this.direction = TroopMovementDirection.BOTTOM_LEFT;
            }
        }
    }

    private PointF troopVector() {
        return new PointF(this.to.x - this.from.x, this.to.y - this.from.y);
    }

    public void setProgress(Integer progressTotal, Integer progressLeft) {
        this.progressReferenceDate = new Date();
        this.progressTotal = progressTotal;
        this.progressLeft = progressLeft;
    }

    public PointF glPointForTroopPosition() {
        return glPointForTroopPositionWithDistanceBehind(0f);
    }

    public PointF glPointForTroopPositionWithDistanceBehind(float distanceBehind) {
        PointF vector = troopVector();
        // Capped at 1 so an overdue march stops at the destination instead of overshooting. It is
        // not floored, so it can go below 0 when progressLeft exceeds progressTotal.
        float percent = Math.min(progressPercent(), 1.0f);
        vector.x *= percent;
        vector.y *= percent;

        // step back along the movement direction by distanceBehind
        PointF unitVector = Vector.unitVectorForVector(vector);

        PointF offset = new PointF(unitVector.x * distanceBehind, unitVector.y * distanceBehind);


        PointF result = new PointF();

        // from plus the scaled vector is the current spot, and subtracting the offset pulls the
        // point back toward from by distanceBehind units.
        result.x = this.from.x + vector.x - offset.x;
        result.y = this.from.y + vector.y - offset.y;

        return result;
    }

    private float progressPercent() {
        Date now = new Date();
        // Whole seconds since setProgress, truncated. For example, total 100, left 60 and 20.9 s
        // elapsed give remaining 40 and percent 1 - 40/100 = 0.6.
        int elapsedSeconds = (int) ((now.getTime() - this.progressReferenceDate.getTime()) / MILLSECONDS_PER_SECOND);
        int remaining = this.progressLeft - elapsedSeconds;

        float percent = 1.0f - (float)remaining / (float)this.progressTotal;

        return percent;
    }

    public ArrayList<PointF> glPointsForFlashAtPercent(float percent) {
        ArrayList<PointF> result = new ArrayList<>();
        PointF vector = this.troopVector();
        float length = (float)Math.sqrt(Math.pow(vector.x, 2) + Math.pow(vector.y, 2));

        float animationWidthFactor = 1.2f;
        float distance = length / animationWidthFactor;
        // unitVector has length 1.2 (length / distance) and factors run up to distance, so the
        // points are 1.2 units apart and the last can land exactly on the destination.
        PointF unitVector = new PointF(vector.x / distance, vector.y / distance);

        int numPoints = (int)Math.ceil(length);
        for (int i = 0; i < numPoints; ++i) {
            // Example: length 3 gives distance 2.5, and percent 0.5 yields factors 0.5, 1.5 and
            // 2.5, which are points 0.6, 1.8 and 3.0 units from the start. A zero length runs no
            // iterations and returns an empty list.
            float factor = i + percent;
            if (factor > distance) {
                // don't animate "out of vector"
                break;
            }

            PointF point = new PointF(unitVector.x * factor, unitVector.y * factor);
            point.x = this.from.x + point.x;
            point.y = this.from.y + point.y;
            result.add(point);
        }

        return result;
    }

    public float angle() {
        return Vector.angleForVector(this.troopVector());
    }

}
