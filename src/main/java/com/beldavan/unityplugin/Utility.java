/*
 * Hands plug-in code the activity Unity's player currently runs the game in, read straight from
 * UnityPlayer.
 */
package com.beldavan.unityplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Utility {

	/**
	 * The activity that Unity runs the game in.
	 */
	public static Activity GetActivity() {
		return UnityPlayer.currentActivity;
	}
}
