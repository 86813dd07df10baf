package com.renvirex.strategy;

import android.graphics.PointF;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/**
 * Static 2D helpers for PointF in screen coordinates, where y grows downward.
 */
public class Vector {

    /**
     * ===============
     * column vectors
     * ===============
     <p>
     *    |     x   y  /---> x
     *    |
     *    |
     *    |
     *    /
     *    y
     */

    /**
     * get the length of a 2d vector
     * @param vectorA
     * @return <-- the length of the given vector (float)
     */
    public static float lengthForVector(PointF vectorA) {
        return (float) sqrt( pow(vectorA.x, 2) + pow(vectorA.y, 2) );
    }

    /**
     * convert a vector into proportion so that it represents a vector with the length 1
     * @param vectorA
     * @return <-- the vector scaled to length 1 (PointF)
     */
    public static PointF unitVectorForVector(PointF vectorA) {
        float distance = (float) sqrt( pow(vectorA.x, 2) + pow(vectorA.y, 2) );
        // A zero-length vector divides by zero and gives NaN components.
        return new PointF(vectorA.x/distance, vectorA.y/distance);
    }

    private static float dotProduct(PointF vectorA, PointF vectorB) {
        return (vectorA.x * vectorB.x) + (vectorA.y * vectorB.y);
    }

    /**
     * calculate the angle of the vector starting from the "origin", which would be the vector(0,1)
     * @param vectorFromOrigin
     * @return <-- the angle of the vector to the origin(0, 1)
     */
    public static float angleForVector(PointF vectorFromOrigin) {
        PointF originVector = new PointF(0,1);
        float dotProduct = dotProduct(originVector, vectorFromOrigin);
        float distForOriginVector = lengthForVector(originVector);
        float distForCustomVector = lengthForVector(vectorFromOrigin);
        // acos only returns 0 to 180 degrees, so the sign of x picks the half-turn. For example,
        // (-1,0) gives 90, (0,-1) gives 180 and (1,0) gives 270. A zero vector gives NaN.
        float angle = degreeForRad((float) acos(dotProduct / (distForOriginVector * distForCustomVector)));
        if (vectorFromOrigin.x > 0) {
            return 360 - angle;
        }
        return angle;
    }

    private static float degreeForRad(float rad) {
        return (rad * 180) / (float)PI;
    }

    public static float radForDegree(float degree) {
        // For example, 90 degrees gives about 1.5708 radians.
        return (degree/180)*(float)PI;
    }
}
