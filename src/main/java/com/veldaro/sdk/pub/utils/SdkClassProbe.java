/*
 * Finds out whether optional vendor SDKs are bundled by trying to load one known entry class for
 * each. Every vendor check passes a fixed class name to isClassPresent, so a true result means
 * only that this class was found, not that the SDK was initialized.
 */
package com.veldaro.sdk.pub.utils;

public class SdkClassProbe {
    /**
     * Class.forName also initializes the class it finds, so that class's static initializers run
     * on the first successful probe. Only ClassNotFoundException becomes false. Other errors
     * thrown while loading or initializing the class, such as a linkage failure, reach the caller.
     */
    public static boolean isClassPresent(String className){
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Probes the same class name as isMeizuOfflinePlatformPresent, so the two methods always
     * agree.
     */
    public static boolean isMeizuGameSdkPresent(){
        String classMzGameCenterPlatform = "com.meizu.gamesdk.offline.core.MzGameCenterPlatform";
        return isClassPresent(classMzGameCenterPlatform);
    }

    public static boolean isVivoSdkPresent(){
        String classVivoUnionSDK = "com.vivo.unionsdk.open.VivoUnionSDK";
        return isClassPresent(classVivoUnionSDK);
    }

    public static boolean isMeizuOfflinePlatformPresent(){
        String classMzGameCenterPlatform = "com.meizu.gamesdk.offline.core.MzGameCenterPlatform";
        return isClassPresent(classMzGameCenterPlatform);
    }

    public static boolean isNearMeSdkPresent(){
        String classGameCenterSDK = "com.nearme.game.sdk.GameCenterSDK";
        return isClassPresent(classGameCenterSDK);
    }

    public static boolean isXiaomiSdkPresent(){
        String classHyDJ = "com.xiaomi.hy.dj.HyDJ";
        return isClassPresent(classHyDJ);
    }

    public static boolean isDuokuSdkPresent(){
        String classDKPlatform = "com.duoku.platform.single.DKPlatform";
        return isClassPresent(classDKPlatform);
    }

    /**
     * Looks for a single class, so the presence of other classes from the same SDK has no effect
     * on the result.
     */
    public static boolean isPldSdkPresent(){
        String classJGSDK = "com.pld.paysdk.old.JGSDK";
        return isClassPresent(classJGSDK);
    }

    public static boolean is4399SdkPresent(){
        String classSingleOperateCenter = "cn.m4399.operate.SingleOperateCenter";
        return isClassPresent(classSingleOperateCenter);
    }

    /**
     * Like the other vendor checks, this result can change only if the classpath changes, so
     * callers may safely repeat it.
     */
    public static boolean isHuaweiSdkPresent(){
        String classHMSAgent = "com.huawei.android.hms.agent.HMSAgent";
        return isClassPresent(classHMSAgent);
    }
}
