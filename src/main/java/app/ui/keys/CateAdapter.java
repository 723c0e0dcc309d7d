/*
 * Shows a list of strings as focusable TextView rows in a RecyclerView, draws one row in a
 * highlight colour, and passes each row's clicks, gained focus and key presses to registered
 * ItemEventListener objects. setKindNames supplies the rows and their count.
 * onAttachedToRecyclerView stores the RecyclerView that setSelection, applySelectedColor and the
 * three nested listeners use to look up positions, so the adapter must be attached before any of
 * them runs. srcSelIndex marks the row coloured at bind time, while selIndex tracks the row last
 * given focus through setSelection. One instance of each nested listener is shared by every row,
 * and each reaches the adapter through its owner field.
 */
package app.ui.keys;

import app.util.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;
import com.linklib.utils.MLog;

import app.ui.listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

public class CateAdapter extends RecyclerView.Adapter<CateAdapter.CateViewHolder> {
	public List<String> kindNames;
	public CateClickListener clickListener;
	public CateFocusListener focusListener;
	public CateKeyListener keyListener;
	/**
	 * Receivers of row events, kept free of duplicates by addRvItemListener. The nested listeners
	 * loop over the first listenerCount entries.
	 */
	public List<ItemEventListener> listeners;
	/**
	 * Matches listeners.size(), because addRvItemListener and delVodKindListener change it only
	 * when the list itself changes.
	 */
	public int listenerCount;
	public RecyclerView recyclerView;
	/**
	 * Row count reported to RecyclerView. setKindNames sets it from kindNames, and it is 0 when
	 * the names are null.
	 */
	public int itemCount;
	public CateViewHolder selectedHolder;
	/**
	 * Holder currently drawn in the highlight colour, recorded by onBindViewHolder and
	 * setSrcSelIndex so that resetFocusedColor can turn it back to white.
	 */
	public CateViewHolder focusedHolder;
	public int selectedColor;
	public int selIndex;

	public CateAdapter(Context context) {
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

		// One listener of each kind is made per adapter and attached to every bound row. Each
		// callback reads positions and listeners through its owner reference.
		clickListener = new CateClickListener(this);
		keyListener = new CateKeyListener(this);
		focusListener = new CateFocusListener(this);
		this.listeners = new ArrayList();
		this.selectedColor = context.getResources().getColor(R.color.vod_main_kind_text_color);
		// -1 matches no position, so no row is highlighted at bind time until setSrcSelIndex is
		// called.
		this.srcSelIndex = -1;
	}

	public int srcSelIndex;

	/**
	 * Inflates the row without attaching it. CateViewHolder casts the root view to TextView, so
	 * the layout's root must be a TextView.
	 */
	public CateViewHolder createHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_juji_cate_layout, parent, false);
		return new CateViewHolder(v);
	}

	@Override
	public CateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return this.createHolder(parent);
	}

	/**
	 * Ignores null, a listener already present by equals, and any call after release has set
	 * listeners to null.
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
	 * Moves focus to row index and records it as selIndex; indexes outside 0..itemCount-1 are
	 * ignored. If the row has no holder because it is not laid out, the list scrolls first and the
	 * lookup is repeated in a posted Runnable, which runs after the scroll. If there is still no
	 * holder at that point, selIndex is left unchanged.
	 */
	public void setSelection(final int index) {
		MLog.d("CateAdapter", String.format("setSelection %d", index));
		if (index >= 0 && index < itemCount) {
			selectedHolder = (CateViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
			if (selectedHolder == null) {
				recyclerView.scrollToPosition(index);
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						selectedHolder = (CateViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
						if (selectedHolder != null) {
							selIndex = index;
							ViewUtils.setFocus(selectedHolder.itemView, true, true);
						}
					}
				});
			} else {
				selIndex = index;
				ViewUtils.setFocus(selectedHolder.itemView, true, true);
			}
		}
	}

	/**
	 * Only a row that is currently laid out can be coloured here. Rows bound later get their
	 * colour in onBindViewHolder, which compares against srcSelIndex.
	 */
	public void applySelectedColor() {
		selectedHolder = (CateViewHolder) recyclerView.findViewHolderForAdapterPosition(selIndex);
		if (selectedHolder != null) {
			selectedHolder.textView.setTextColor(selectedColor);
		}
	}

	/**
	 * Clears the list object that was passed to setKindNames, so the caller's list is emptied too.
	 */
	public void clearDatas() {
		if (kindNames != null) {
			kindNames.clear();
			kindNames = null;
		}
	}

	/**
	 * Opaque white is the colour of rows that are not highlighted.
	 */
	public void resetFocusedColor() {
		if (focusedHolder != null) {
			focusedHolder.textView.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Removes l if it is present and decrements listenerCount to match. Does nothing for null, for
	 * a listener that is absent, or after release.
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
		// Kept for position lookups in setSelection, applySelectedColor and the nested listeners.
		this.recyclerView = recyclerView;
	}

	@Override
	public void onBindViewHolder(@NonNull CateViewHolder holder, int position) {
		// Colour is set on every bind because a recycled holder keeps the colour of the row it
		// showed before.
		boolean isSelected = position == srcSelIndex;
		if (isSelected) {
			focusedHolder = holder;
		}

		holder.textView.setTextColor(isSelected ? selectedColor : Color.WHITE);

		// kindNames must be non-null whenever itemCount is above 0; setKindNames sets the two
		// together.
		String name = kindNames.get(position);
		holder.textView.setText(name);

		if (holder.textView != null) {
			// The TextView is also the item's root view, so the callbacks pass the root view to
			// getChildAdapterPosition.
			holder.textView.setOnClickListener(clickListener);
			holder.textView.setOnFocusChangeListener(focusListener);
			holder.textView.setOnKeyListener(keyListener);
		}
	}

	/**
	 * Sets both the highlighted row and the focus index, then recolours that row if it has a
	 * holder, which becomes focusedHolder.
	 */
	public void setSrcSelIndex(int index) {
		MLog.d("CateAdapter", String.format("setSrcSelIndex %d", index));
		this.srcSelIndex = index;
		this.selIndex = index;
		applySelectedColor();
		// If that row is not laid out, selectedHolder is null, and resetFocusedColor then has no
		// row to whiten.
		focusedHolder = selectedHolder;
	}

	public int getSrcSelIndex() {
		return srcSelIndex;
	}

	/**
	 * Drops both cached holders because they belong to the old rows. notifyDataSetChanged rebinds
	 * the visible rows, which records focusedHolder again for srcSelIndex.
	 */
	public void setKindNames(List<String> names) {
		this.selectedHolder = null;
		this.focusedHolder = null;
		this.kindNames = names;
		this.itemCount = this.kindNames == null ? 0 : this.kindNames.size();
		notifyDataSetChanged();
	}

	/**
	 * Only records the index; it neither moves focus nor recolours.
	 */
	public void setSelIndex(int index) {
		MLog.d("CateAdapter", String.format("setSelIndex %d", index));
		this.selIndex = index;
	}

	public int getSelIndex() {
		return this.selIndex;
	}

	/**
	 * Drops the data, the RecyclerView reference and all listeners. Row callbacks then deliver
	 * nothing, because their lookups throw inside their try blocks.
	 */
	public void release() {
		clearDatas();
		recyclerView = null;
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
	}

	public static class CateViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;

		public CateViewHolder(View itemView) {
			super(itemView);
			// The inflated root view must be a TextView, or this cast throws.
			textView = (TextView) itemView;
		}
	}

	public static class CateClickListener implements View.OnClickListener {
		public CateAdapter owner;

		public CateClickListener(CateAdapter owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			if (owner == null) return;
			int position = -1;
			try {
				// Listeners receive the adapter position, which is RecyclerView.NO_POSITION (-1)
				// for a view that is no longer bound. An exception in any listener ends the loop,
				// so later listeners miss that event.
				position = owner.recyclerView.getChildAdapterPosition(v);
				int count = owner.listenerCount;
				for (int i = 0; i < count; i++) {
					owner.listeners.get(i).onItemClick(v, position);
				}
			} catch (Exception e) {
			}
		}
	}

	public static class CateFocusListener implements View.OnFocusChangeListener {
		public CateAdapter owner;

		public CateFocusListener(CateAdapter owner) {
			this.owner = owner;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (owner == null) return;
			// Only gaining focus is reported; losing focus sends nothing.
			if (hasFocus) {
				int position = -1;
				try {
					position = owner.recyclerView.getChildAdapterPosition(v);
					int count = owner.listenerCount;
					for (int i = 0; i < count; i++) {
						owner.listeners.get(i).onItemSelected(v, position);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public static class CateKeyListener implements View.OnKeyListener {
		public CateAdapter owner;

		public CateKeyListener(CateAdapter owner) {
			this.owner = owner;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key events that are not key-up reach listeners. The method returns false in
			// every case, so the event always goes on to default handling and listeners cannot
			// consume it.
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
				} catch (Exception e) {
				}
			}

			return false;
		}
	}
}
