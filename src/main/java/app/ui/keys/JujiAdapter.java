/*
 * Shows one page of numbered rows in a RecyclerView, one row for each absolute index from
 * startIndex up to endIndex, each labelled index+1. Clicks, gained focus and key presses on each
 * row go to registered ItemEventListener objects. loadDatas sets the page bounds and the index to
 * highlight, rebinds the rows, and can then move focus to that row; highlightPosition recolours a
 * row without rebinding. Row positions are relative to the page, while initPos and isInRange use
 * absolute indexes, and loadDatas and highlightPosition convert between them with % 40. The
 * RecyclerView stored by onAttachedToRecyclerView must be set before loadDatas, setSelection,
 * highlightPosition or any row callback runs.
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

public class JujiAdapter extends RecyclerView.Adapter<JujiAdapter.JujiViewHolder> {
	public JujiViewHolder selectedHolder;
	public JujiViewHolder focusedHolder;
	public JujiClickListener clickListener;
	public JujiFocusListener focusListener;
	public JujiKeyListener keyListener;
	public List<ItemEventListener> listeners;
	public int listenerCount;
	/**
	 * Absolute index of the first row; row position p shows index p + startIndex.
	 */
	public int startIndex;
	/**
	 * One past the last absolute index on the page.
	 */
	public int endIndex;
	public int itemCount;
	/**
	 * Page-relative row last focused through setSelection, or the row that loadDatas derives from
	 * initPos.
	 */
	public int selectedPos;
	/**
	 * Absolute index drawn in the highlight colour, or -1 for none.
	 */
	public int initPos;
	public int selectedColor;
	public RecyclerView recyclerView;

	public JujiAdapter(Context context) {
		if (clickListener != null) {
			clickListener.owner = null;
			clickListener = null;
		}

		if (focusListener != null) {
			focusListener.owner = null;
			focusListener = null;
		}

		if (keyListener != null) {
			keyListener.owner = null;
			keyListener = null;
		}

		clickListener = new JujiClickListener(this);
		keyListener = new JujiKeyListener(this);
		focusListener = new JujiFocusListener(this);
		this.listeners = new ArrayList();
		this.selectedColor = context.getResources().getColor(R.color.vod_main_kind_text_color);
	}

	public JujiViewHolder createHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_juji_item_layout, parent, false);
		return new JujiViewHolder(v);
	}

	@Override
	public JujiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return this.createHolder(parent);
	}

	public void addRvItemListener(ItemEventListener l) {
		if (l != null && this.listeners != null) {
			int idx = this.listeners.indexOf(l);
			if (idx < 0) {
				this.listeners.add(l);
				listenerCount++;
			}
		}
	}

	public int getStartIndex() {
		return this.startIndex;
	}

	public void resetFocusedColor() {
		if (focusedHolder != null) {
			focusedHolder.textView.setTextColor(Color.WHITE);
		}
	}

	/**
	 * index is a page-relative row, and values outside 0..itemCount-1 are ignored, including a
	 * negative value passed by loadDatas. A row that is not laid out is scrolled to and looked up
	 * again in a posted Runnable after the scroll. selectedPos changes only when a holder is
	 * found.
	 */
	public void setSelection(final int index) {
		MLog.d("JujiAdapter", String.format("setSelection %d", index));
		if (index >= 0 && index < itemCount) {
			selectedHolder = (JujiViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
			if (selectedHolder == null) {
				recyclerView.scrollToPosition(index);
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						selectedHolder = (JujiViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
						if (selectedHolder != null) {
							selectedPos = index;
							ViewUtils.setFocus(selectedHolder.itemView, true, true);
						}
					}
				});
			} else {
				selectedPos = index;
				ViewUtils.setFocus(selectedHolder.itemView, true, true);
			}
		}
	}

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
	public void onBindViewHolder(@NonNull JujiViewHolder holder, int position) {
		// Example: with startIndex 40, position 0 gives index 40 and the label "41".
		int index = position + this.startIndex;
		String juji = String.valueOf(index + 1);
		holder.textView.setText(juji);

		// initPos is absolute, so it is compared with index rather than position.
		boolean isSelected = index == initPos;
		if (isSelected) {
			focusedHolder = holder;
		}
		// Colour is set on every bind because a recycled holder keeps the colour of its previous
		// row.
		holder.textView.setTextColor(isSelected ? selectedColor : Color.WHITE);

		if (holder.textView != null) {
			holder.textView.setOnClickListener(clickListener);
			holder.textView.setOnFocusChangeListener(focusListener);
			holder.textView.setOnKeyListener(keyListener);
		}
	}

	/**
	 * position is an absolute index. It is stored as initPos even when it lies outside the page,
	 * so a later bind of that page highlights it. Example: for page 40..80, position 45 looks up
	 * row 45 % 40 = 5, which is the matching row when startIndex is a multiple of 40. The row
	 * highlighted before keeps its colour unless resetFocusedColor is called first.
	 */
	public void highlightPosition(int position) {
		this.initPos = position;
		if (isInRange(position)) {
			// position within the 40-item page
			focusedHolder = (JujiViewHolder) recyclerView.findViewHolderForAdapterPosition(position % 40);
			if (focusedHolder != null) {
				focusedHolder.textView.setTextColor(selectedColor);
			}
		}
	}

	public void setSelectedPos(int pos) {
		this.selectedPos = pos;
	}

	/**
	 * end must be at least start. Example: start 40, end 80 and initPos 45 give 40 rows labelled
	 * 41 to 80 and selectedPos 45 % 40 = 5. With requestFocus, the posted step then calls
	 * setSelection(5). initPos -1 gives selectedPos 0 and no highlighted row.
	 */
	public void loadDatas(final int start, final int end, final int initPos, final boolean requestFocus) {
		MLog.d("JujiAdapter", String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b", start, end, initPos, requestFocus));
		// Cached holders belong to the old page, so they are dropped before rebinding.
		this.selectedHolder = null;
		this.focusedHolder = null;
		this.startIndex = start;
		this.endIndex = end;
		this.itemCount = end - start;
		this.selectedPos = initPos == -1 ? 0 : (initPos % 40);
		this.initPos = initPos;
		notifyDataSetChanged();
		// Posted so that focus is requested after notifyDataSetChanged has rebound the rows. The
		// Runnable uses the final parameters, which shadow the fields, so a later call does not
		// change this request.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (requestFocus) {
					// setSelection takes the row within the page, so initPos is taken relative to start.
					setSelection(initPos - start);
				}
			}
		});
	}

	public int getSelectedPos() {
		return selectedPos;
	}

	/**
	 * Absolute-index test; endIndex is exclusive.
	 */
	public boolean isInRange(int index) {
		return index >= startIndex && index < endIndex;
	}

	/**
	 * Row callbacks stop delivering once recyclerView is null, because their lookups throw inside
	 * their try blocks.
	 */
	public void release() {
		recyclerView = null;
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
	}

	public static class JujiViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;

		public JujiViewHolder(View itemView) {
			super(itemView);
			// The inflated root view must be a TextView, or this cast throws.
			textView = (TextView) itemView;
		}
	}

	public static class JujiClickListener implements View.OnClickListener {
		public JujiAdapter owner;

		public JujiClickListener(JujiAdapter owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			if (owner == null) return;
			int position = -1;
			try {
				// The position is page-relative and is -1 for a view that is no longer bound. An
				// exception in any listener ends the loop for that click.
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

	public static class JujiFocusListener implements View.OnFocusChangeListener {
		public JujiAdapter owner;

		public JujiFocusListener(JujiAdapter owner) {
			this.owner = owner;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (owner == null) return;
			// Only gaining focus is reported.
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

	public static class JujiKeyListener implements View.OnKeyListener {
		public JujiAdapter owner;

		public JujiKeyListener(JujiAdapter owner) {
			this.owner = owner;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Key-up events are passed over. Returning false in every case leaves each event to
			// default handling.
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
