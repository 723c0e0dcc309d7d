// Stand-in for the unserved focus-border part of the TV RecyclerView library (com.views.focus), written from
// its callers in this tree (app.ui.keys.MainMovieAdapter): the border's interface, its builder entry and its
// scale options. The working border is DrawableFocusBorder (on AbsFocusBorder).
package com.views.focus;

import android.view.View;

public interface FocusBorder {

    void setVisible(boolean visible);

    /** Frames the focused view, scaled by the options. */
    void onFocus(View focused, Options options);

    /** Scale options of onFocus; made by OptionsFactory. */
    interface Options {
    }

    class OptionsFactory {
        public static Options get(float scaleX, float scaleY) {
            return AbsFocusBorder.Options.get(scaleX, scaleY);
        }
    }

    class Builder {
        /** A border drawn with a drawable: set borderResId, then build(parent). */
        public DrawableFocusBorder.Builder asDrawable() {
            return new DrawableFocusBorder.Builder();
        }
    }
}
