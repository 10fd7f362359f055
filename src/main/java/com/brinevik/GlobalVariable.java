/*
 * Holds two app-wide boolean flags, both false until other code sets them.
 */
package com.brinevik;

import android.app.Application;

public class GlobalVariable extends Application {
    public boolean drawerReady=false;
    public boolean likedUs=false;
}
