package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (Unity is not rebuilt here). It holds the game's activity and takes
 * the messages the plug-in sends to the game's objects: each is printed and recorded.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	/** Each message as {gameObjectName, methodName, message}, oldest first. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObjectName, String methodName, String message) {
		System.out.println("UnitySendMessage " + gameObjectName + "." + methodName + ": " + message);
		synchronized (messages) {
			messages.add(new String[] {gameObjectName, methodName, message});
		}
	}
}
