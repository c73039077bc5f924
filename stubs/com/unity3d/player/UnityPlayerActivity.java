// Stand-in for the Unity engine's UnityPlayerActivity (not served by any registry here): a plain
// Activity, the game's launcher that AppicPayLauncherActivity falls back to.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
