package com.lormedex.feizao.common.helper;

/**
 * State the room's parts share while a room is shown, cleared when the room is left or switched.
 * No part of the app keeps such state yet, so reset has nothing to clear.
 */
public class RoomStateHelper {

    public static void reset() {
    }
}
