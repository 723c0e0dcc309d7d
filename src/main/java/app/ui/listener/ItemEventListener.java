package app.ui.listener;

import android.view.KeyEvent;
import android.view.View;

/**
 * Callbacks for an item view at an adapter position: click, selection and key input, plus a
 * release hook.
 */
public interface ItemEventListener {
        /**
         * On item click listener
         */
        void onItemClick(View itemView, int position);

        /**
         * On item selected listener
         */
        void onItemSelected(View itemView, int position);

        /**
         * On Key listeners
         */
        void onItemKey(View itemView, int position, KeyEvent event, int keyCode);

        /**
         * Release
         */
        void release();
    }
