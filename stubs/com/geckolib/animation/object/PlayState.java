// Stand-in for GeckoLib's com.geckolib.animation.object.PlayState (the library can't be had here).
package com.geckolib.animation.object;

public enum PlayState {
    CONTINUE,
    STOP
}
