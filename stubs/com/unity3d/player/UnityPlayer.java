// Stand-in for Unity's player class, which Unity itself provides when it loads the plug-in.
// Only the field the plug-in reads: the activity the game runs in, set by whoever hosts it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
