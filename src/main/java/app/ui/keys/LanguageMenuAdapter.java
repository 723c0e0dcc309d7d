/*
 * Lists the app's supported languages from two string-array resources: a display name for each row
 * and a tag at the same position. Each row's clicks, focus changes and key presses go to
 * registered ItemEventListener objects. The arrays are read once in the constructor, and
 * getLanguageTag maps a row position back to its tag. The focus listener also records, in
 * focusedHolder, the holder of the row whose focus changed. release clears the arrays, the
 * listeners and the RecyclerView reference; after that getLanguageTag returns null and row
 * callbacks return early.
 */
package app.ui.keys;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.global.video.notime.R;

import app.ui.listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

public class LanguageMenuAdapter extends RecyclerView.Adapter<LanguageMenuAdapter.LanguageViewHolder> {
	public LanguageClickListener clickListener;
	public LanguageFocusListener focusListener;
	public LanguageKeyListener keyListener;
	public List<ItemEventListener> listeners;
	public int listenerCount;
	public RecyclerView recyclerView;
	public int itemCount;
	public LanguageViewHolder focusedHolder;
	public String[] languageNames;
	public String[] languageTags;

	public LanguageMenuAdapter(Fragment fragment) {
		this.languageNames = fragment.getResources().getStringArray(R.array.app_support_language);
		// The tag array must be at least as long as the names array and in the same order.
		// itemCount comes from the names alone, and getLanguageTag indexes the tags by row.
		this.languageTags = fragment.getResources().getStringArray(R.array.app_support_language_tag);
		this.itemCount = languageNames.length;
		clearListeners();
		clickListener = new LanguageClickListener(this);
		keyListener = new LanguageKeyListener(this);
		focusListener = new LanguageFocusListener(this);
		this.listeners = new ArrayList();
		this.init();
	}

	public void init() {

	}

	/**
	 * The row layout must contain a view with id language_menu_item_v, which becomes the holder's
	 * textView.
	 */
	public LanguageViewHolder createHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_language_menu_item, parent, false);
		return new LanguageViewHolder(v);
	}

	@Override
	public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return this.createHolder(parent);
	}

	/**
	 * Ignores null, a listener already present by equals, and any call after release.
	 */
	public void addRvItemListener(ItemEventListener l) {
		if (l != null && this.listeners != null) {
			int idx = this.listeners.indexOf(l);
			if (idx < 0) {
				this.listeners.add(l);
				listenerCount++;
			}
		}
	}

	/**
	 * Removes l if present and keeps listenerCount in step with the list.
	 */
	public void delVodKindListener(ItemEventListener l) {
		if (l != null && listeners != null) {
			int idx = this.listeners.indexOf(l);
			if (idx >= 0) {
				listeners.remove(l);
				listenerCount--;
			}
		}
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
		// itemCount equals languageNames.length, so every bound position is a valid index.
		String name = languageNames[position];
		holder.textView.setText(name);

		if (holder.itemView != null) {
			// Listeners go on the whole row view, so getChildAdapterPosition receives the item's
			// root.
			holder.itemView.setOnClickListener(clickListener);
			holder.itemView.setOnFocusChangeListener(focusListener);
			holder.itemView.setOnKeyListener(keyListener);
		}
	}

	/**
	 * Returns null for a position out of range, such as -1 from a view that is no longer bound,
	 * and after release.
	 */
	public String getLanguageTag(int position) {
		if (position >= 0 && position < itemCount && languageTags != null) {
			return languageTags[position];
		}

		return null;
	}

	public void release() {
		clearListeners();
		recyclerView = null;
		languageNames = null;
		languageTags = null;
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
	}

	/**
	 * Nulls owner on each shared listener, so rows that still hold that listener ignore further
	 * events.
	 */
	public final void clearListeners() {
		if (clickListener != null) {
			clickListener.owner = null;
			clickListener = null;
		}

		if (keyListener != null) {
			keyListener.owner = null;
			keyListener = null;
		}

		if (focusListener != null) {
			focusListener.owner = null;
			focusListener = null;
		}
	}

	public static class LanguageViewHolder extends RecyclerView.ViewHolder {
		public SuperTextView textView;

		public LanguageViewHolder(View itemView) {
			super(itemView);
			textView = itemView.findViewById(R.id.language_menu_item_v);
		}
	}

	public static class LanguageClickListener implements View.OnClickListener {
		public LanguageMenuAdapter owner;

		public LanguageClickListener(LanguageMenuAdapter owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			if (owner == null) return;
			int position = -1;
			try {
				position = owner.recyclerView.getChildAdapterPosition(v);
				int count = owner.listenerCount;
				for (int i = 0; i < count; i++) {
					ItemEventListener l = owner.listeners.get(i);
					l.onItemClick(v, position);
				}
			} catch (Exception ignored) {
			}
		}
	}

	public static class LanguageFocusListener implements View.OnFocusChangeListener {
		public LanguageMenuAdapter owner;

		public LanguageFocusListener(LanguageMenuAdapter owner) {
			this.owner = owner;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (owner == null) return;

			int position = -1;
			try {
				// Runs on both gain and loss of focus, and each time sets focusedHolder to the
				// holder of the view whose focus changed. Only gaining focus is reported to
				// listeners.
				position = owner.recyclerView.getChildAdapterPosition(v);
				owner.focusedHolder = (LanguageViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
				if (hasFocus) {
					int count = owner.listenerCount;
					for (int i = 0; i < count; i++) {
						owner.listeners.get(i).onItemSelected(v, position);
					}
				}
			} catch (Exception ignored) {
			}
		}
	}

	public static class LanguageKeyListener implements View.OnKeyListener {
		public LanguageMenuAdapter owner;

		public LanguageKeyListener(LanguageMenuAdapter owner) {
			this.owner = owner;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Key-up events are passed over.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return false;
			}

			if (owner != null) {
				int position = -1;
				try {
					position = owner.recyclerView.getChildAdapterPosition(v);
					int count = owner.listenerCount;
					for (int i = 0; i < count; i++) {
						owner.listeners.get(i).onItemKey(v, position, event, keyCode);
					}
				} catch (Exception ignored) {
				}
			}
			// Always false, so listeners see key events but never consume them.
			return false;
		}
	}
}
