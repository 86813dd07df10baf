package com.renvirex.strategy;

/**
 * Frame rate counter held by GameRenderer. The renderer creates it but never uses it, so it has
 * no members beyond its constructor.
 */
public class FPSCounter {

    public FPSCounter() {

    }
}
