// Stand-in for the Baidu (Duoku) single-game SDK's DKPlatformSettings (not served by any registry
// here). AppicPayLauncherActivity only uses SdkMode.SDK_PAY.
package com.duoku.platform.single;

public class DKPlatformSettings {

    public enum SdkMode {
        SDK_PAY
    }
}
