/*
 * Extends the SDL activity with a way to open a URL in whatever app handles view intents.
 */
package com.welvonor.cuzcode;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MyActivity extends org.libsdl.app.SDLActivity {

    public void ext_open_url(String url){
        Log.v("cuzcode", "ext_open_url");

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app can show the URL, the call does nothing.
        try {
            startActivity(browserIntent);
        } catch (android.content.ActivityNotFoundException e) {
        }
    }

}
