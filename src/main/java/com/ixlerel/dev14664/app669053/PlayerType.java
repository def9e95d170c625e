/*
 * Its only value is the default that getPlayerType parses stored settings into.
 */
package com.ixlerel.dev14664.app669053;

/**
 * How the audio screens play their tracks: streamed by AudioService.
 */
public enum PlayerType {
    STREAM
}
