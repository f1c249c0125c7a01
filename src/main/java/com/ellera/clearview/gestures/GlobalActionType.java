/*
 * Enumerates global action kinds; RECENTS is the only constant.
 */
package com.ellera.clearview.gestures;

public enum GlobalActionType
{
    RECENTS
}
