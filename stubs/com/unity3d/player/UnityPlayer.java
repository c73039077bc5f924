// Stand-in for the Unity engine's UnityPlayer (not served by any registry here). Written from
// APSDKUnityWrapper.sendMessageToUnity: there is no C# side, so each message is kept in order
// for the start and tests to read, and printed.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /**
     * Every message sent, in order, as {object, method, message}.
     */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String object, String method, String message) {
        messages.add(new String[]{object, method, message});
        System.out.println("UnitySendMessage " + object + "." + method + "(" + message + ")");
    }
}
