// Stand-in for the 4399 single-game SDK's OperateCenterConfig (not served by any registry here).
// Written from APPub's 4399 init: only the Builder setters that caller chains.
package cn.m4399.operate;

import android.content.Context;

/**
 * 4399 game configuration. The stand-in's Builder only keeps what it was given.
 */
public class OperateCenterConfig {

    private OperateCenterConfig() {
    }

    public static class Builder {
        private final Context context;
        private boolean debugEnabled;
        private int orientation;
        private boolean supportExcess;
        private String gameKey;
        private String gameName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public OperateCenterConfig build() {
            return new OperateCenterConfig();
        }
    }
}
