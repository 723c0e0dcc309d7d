/*
 * Opens the app-private SharedPreferences file "vod_pref" once, from the Context given at
 * construction.
 */
package app.vod;

import android.content.Context;
import android.content.SharedPreferences;

public class VodPreferences {
    public SharedPreferences prefs;
    public Context context;

    public VodPreferences(Context ctx){
        context = ctx;
        prefs = context.getSharedPreferences("vod_pref", Context.MODE_PRIVATE);
    }
}
