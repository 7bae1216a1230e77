/*
 * Engine settings kept in public static fields, plus one eagerly created instance reachable
 * through sInstance.
 */
package com.lanlera.input.softkeyboard.bean;

public class EngineConfig {
    public static volatile EngineConfig sInstance = new EngineConfig();
    public static boolean mCompletionOn;
    public static boolean mPredictionOn;
    public static int mPlatformScale;
    public static int mUserScale;
}
