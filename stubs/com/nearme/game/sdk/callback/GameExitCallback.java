// Stand-in for Oppo's game center SDK GameExitCallback (not served by any registry here).
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
