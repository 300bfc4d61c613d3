// Stand-in for the player animation library's animation layer type (the library can't be had here).
package com.zigythebird.playeranimcore.animation.layered;

public interface IAnimation {
    boolean isActive();
}
