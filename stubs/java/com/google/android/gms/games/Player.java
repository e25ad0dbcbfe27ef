/*
 * Stand-in for Google Play Games' Player: the local player of the GoogleApiClient stand-in.
 */
package com.google.android.gms.games;

public class Player {
    private final String name;

    Player(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }
}
