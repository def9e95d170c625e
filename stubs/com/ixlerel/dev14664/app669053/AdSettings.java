/*
 * Declares only the CONTENT position.
 */
package com.ixlerel.dev14664.app669053;

/**
 * Stand-in for the ad service's settings: where a banner would go.
 */
public final class AdSettings {

    public enum AdPosition { CONTENT }

    private AdSettings() {
    }
}
