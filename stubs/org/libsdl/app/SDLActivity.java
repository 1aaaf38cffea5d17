// Stand-in for SDL's activity, not rebuilt here: as SDL's does, it loads the game's native library.
package org.libsdl.app;

import android.app.Activity;

public class SDLActivity extends Activity {
    static {
        System.loadLibrary("main");
    }
}
