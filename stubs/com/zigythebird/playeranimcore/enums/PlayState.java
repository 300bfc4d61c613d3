// Stand-in for the player animation library's com.zigythebird.playeranimcore.enums.PlayState (the library can't be had here).
package com.zigythebird.playeranimcore.enums;

public enum PlayState {
    CONTINUE,
    STOP
}
