// Stand-in for the Baidu (Duoku) single-game SDK's IDKSDKCallBack (not served by any registry
// here). Every DKPlatform answer is a JSON string.
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
    void onResponse(String result);
}
