/*
 * Keeps map troop movements in two lists split by type. addAndGetTroopMovementWithType builds a
 * movement, files it under its type and returns it so the caller can go on to set its progress.
 */
package com.renvirex.strategy.model.worldmap;

import com.renvirex.strategy.MapPosition;

import java.util.ArrayList;

public class TroopMovements {

    private final ArrayList<TroopMovement> ownMovements = new ArrayList<>();
    private final ArrayList<TroopMovement> enemyMovements = new ArrayList<>();

    public TroopMovements() {

    }

    public TroopMovement addAndGetTroopMovementWithType(TroopMovement.TroopMovementType type, MapPosition from, MapPosition to) {
        TroopMovement troopMovement = new TroopMovement(from, to, type);
        switch (type) {
            case OWN -> {
                this.ownMovements.add(troopMovement);
            }
            case ENEMY -> {
                this.enemyMovements.add(troopMovement);
            }
        }
        return troopMovement;
    }

    /**
     * Returns the live list, so changes made by the caller affect this collection.
     */
    public ArrayList<TroopMovement> getOwnMovements() {
        return ownMovements;
    }
    public ArrayList<TroopMovement> getEnemyMovements() {
        return enemyMovements;
    }
}
