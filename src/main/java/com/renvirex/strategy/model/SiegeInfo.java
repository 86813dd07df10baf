/*
 * Plain mutable pair of siege counters, active and remaining, both starting at zero and read and
 * written through getters and setters with no checks or link between them.
 */
package com.renvirex.strategy.model;

public class SiegeInfo {
    private int activeSiegesCount;
    private int remainingSiegesCount;

    public int getActiveSiegesCount() {
        return activeSiegesCount;
    }

    public void setActiveSiegesCount(int activeSiegesCount) {
        this.activeSiegesCount = activeSiegesCount;
    }

    public int getRemainingSiegesCount() {
        return remainingSiegesCount;
    }

    public void setRemainingSiegesCount(int remainingSiegesCount) {
        this.remainingSiegesCount = remainingSiegesCount;
    }
}
