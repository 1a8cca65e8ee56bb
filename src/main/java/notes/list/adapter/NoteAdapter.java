/*
 * Backs a RecyclerView with one flat list in which each YearMonthHeader row is followed by the
 * NoteBean rows that share its sortKey. sectionPositions maps each sortKey to the index of its
 * header, and every add, insert or removal shifts the later entries so the map matches the list.
 * Headers keep a running count of their notes and of those whose ear is 1, and the header row
 * shows both numbers. settings.sortOrder picks the date (update for 0 and 1, creation otherwise)
 * and the direction: orders 0 and 2 put larger keys and later times first. Checked rows are
 * tracked by adapter position, separately from the list.
 */
package notes.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import app.note.model.DateFormats.NoteItem;
import app.note.model.NoteBean;
import app.note.model.YearMonthHeader;
import app.prefs.AppPreferences;

import com.cytetro.miminote.R;
import com.cytetro.miminote.widget.CapsuleView;
import com.cytetro.miminote.widget.NoteItemView;
import com.cytetro.miminote.widget.SelectableFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map.Entry;

public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private LayoutInflater inflater;
	private AppPreferences settings;
	private OnClickListener itemClickListener;
	private OnLongClickListener longClickListener;
	/**
	 * Shared with the caller by reference, so changes made outside the adapter show up without any
	 * notify call.
	 */
	private ArrayList<NoteItem> items;
	/**
	 * Keyed by adapter position, not note id; insertNote and removeNote do not shift it, so it
	 * stays correct only while positions are unchanged.
	 */
	private SparseBooleanArray checkedStates;
	private OnClickListener earClickListener;
	/**
	 * sortKey to header index; the header always sits directly above its section's notes.
	 */
	private HashMap<Integer, Integer> sectionPositions;

	public NoteAdapter(Context context, ArrayList<NoteItem> items, AppPreferences settings) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.settings = settings;
		checkedStates = new SparseBooleanArray();
		sectionPositions = new HashMap<Integer, Integer>();
		// Stable ids come from getItemId, so a row keeps its id while it moves between positions.
		setHasStableIds(true);
	}


	/**
	 * Counts over every current position, headers included, so entries left at positions past the
	 * end are not counted.
	 */
	public int getCheckedCount() {
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			if (isChecked(i)) {
				count++;
			}
		}
		return count;
	}


	public YearMonthHeader getSection(int sectionID) {
		int position = sectionPositions.get(sectionID);
		return (YearMonthHeader) items.get(position);
	}


	/**
	 * Flips the state at one position; update=false lets a caller flip several rows before one
	 * refresh.
	 */
	public void toggleChecked(int position, boolean update) {
		checkedStates.put(position, !isChecked(position));
		if (update) {
			notifyItemChanged(position);
		}
	}


	public void setEarClickListener(OnClickListener listener) {
		earClickListener = listener;
	}


	public void setLongClickListener(OnLongClickListener listener) {
		longClickListener = listener;
	}


	/**
	 * Appends at the end, so notes must arrive already in display order. A key seen before reuses
	 * its header wherever that header is. count tallies the notes and foldedCount tallies those
	 * with ear 1.
	 */
	public void addNote(NoteBean note) {
		if (!sectionPositions.containsKey(note.sortKey)) {
			// The header takes the next free index, and the note is appended right after it.
			sectionPositions.put(note.sortKey, getItemCount());

			int year = 0;
			int month = 0;

			// sort orders 0 and 1 group the notes by their update date
			if (settings.sortOrder == 0
					|| settings.sortOrder == 1) {
				year = note.updateYear;
				month = note.updateMonth;
			}
			else {
				year = note.creationYear;
				month = note.creationMonth;
			}

			items.add(getItemCount(), new YearMonthHeader(year, month));
		}
		items.add(getItemCount(), note);

		int position = sectionPositions.get(note.sortKey);
		YearMonthHeader header = (YearMonthHeader) items.get(position);
		header.count++;
		if (note.ear == 1) {
			header.foldedCount++;
		}
	}


	/**
	 * Expects position from findInsertPosition; with a new section it is where the header goes,
	 * and the note lands one below it.
	 */
	public void insertNote(NoteBean note, int position, boolean update) {
		int additionalItems = 0;

		if (sectionPositions.containsKey(note.sortKey)) {
			// the section can be found
			items.add(position, note);
			additionalItems = 1;
		} else {
			// need to add a section
			sectionPositions.put(note.sortKey, position);

			int year = 0;
			int month = 0;

			if (settings.sortOrder == 0
					|| settings.sortOrder == 1) {
				year = note.updateYear;
				month = note.updateMonth;
			}
			else {
				year = note.creationYear;
				month = note.creationMonth;
			}

			items.add(position, new YearMonthHeader(year, month));
			items.add(position + 1, note);
			additionalItems = 2;
		}

		// Only sections on the far side of the note's key move down; the strict comparison leaves
		// the note's own section alone. Example with sortOrder 0: headers 5 at 0 and 3 at 3, a
		// note with key 5 inserted at 1 moves header 3 to 4.
		for (Entry<Integer, Integer> e : sectionPositions.entrySet()) {
			boolean condition = (settings.sortOrder == 0
					|| settings.sortOrder == 2) ? note.sortKey > e.getKey()
							: note.sortKey < e.getKey();
					if (condition) {
						sectionPositions.put(e.getKey(), e.getValue() + additionalItems);
					}
		}

		int sectionPosition = sectionPositions.get(note.sortKey);
		YearMonthHeader header = (YearMonthHeader) items.get(sectionPosition);
		header.count++;
		if (note.ear == 1) {
			header.foldedCount++;
		}

		if (update) {
			// An existing section only needs its header redrawn for the new count; a new section
			// inserts the header row first, then the note row one below it.
			if (additionalItems == 1) {
				notifyItemChanged(sectionPosition);
			} else {
				notifyItemInserted(position);
				position++;
			}
			notifyItemInserted(position);
		}
	}


	public void removeNote(NoteBean note, boolean update) {
		// The note's index is taken before any removal, because removing its header first shifts
		// the note up by one.
		int position = items.indexOf(note);
		int sectionPosition = sectionPositions.get(note.sortKey);
		YearMonthHeader h = (YearMonthHeader) items.get(sectionPosition);
		h.count--;
		int additionalItems = 1;
		if (note.ear == 1) {
			h.foldedCount--;
		}

		// A section that still has notes keeps its header. The last note of a section takes the
		// header away too, so later headers move up by 2 instead of 1.
		if (h.count > 0) {
			if (update) {
				notifyItemChanged(sectionPosition);
			}
		} else {
			// entire surrounding section must be deleted, hence the
			// positions changes
			items.remove(sectionPosition);
			sectionPositions.remove(note.sortKey);
			if (update) {
				notifyItemRemoved(sectionPosition);
			}
			position--;
			additionalItems = 2;
		}
		Log.d("ADAPTER", "KESU = " + note.text);
		items.remove(position);
		if (update) {
			notifyItemRemoved(position);
		}

		for (Entry<Integer, Integer> e : sectionPositions.entrySet()) {
			boolean condition = (settings.sortOrder == 0
					|| settings.sortOrder == 2) ? note.sortKey > e.getKey()
							: note.sortKey < e.getKey();
					if (condition) {
						sectionPositions.put(e.getKey(), e.getValue() - additionalItems);
					}
		}

	}


	/**
	 * Clears the checked states before the rows so no checked position outlives the list.
	 */
	public void clear(boolean update) {
		sectionPositions.clear();
		clearChecked(update);
		items.clear();
		if (update) {
			notifyDataSetChanged();
		}
	}


	/**
	 * Returns the index where insertNote should put the note, or the header index for a note that
	 * starts a new section.
	 */
	public int findInsertPosition(NoteBean note) {
		if (sectionPositions.containsKey(note.sortKey)) {
			// the section can be found
			int sectionPosition = sectionPositions.get(note.sortKey);
			// so the new note is under the section
			Calendar calendar = Calendar.getInstance();
			Calendar temp = Calendar.getInstance();


			if (settings.sortOrder == 0
					|| settings.sortOrder == 1) {
				calendar.set(note.updateYear, note.updateMonth, note.updateDay, note.updateHour, note.updateMinute, note.updateSecond);
			}
			else {
				calendar.set(note.creationYear, note.creationMonth, note.creationDay, note.creationHour, note.creationMinute, note.creationSecond);
			}

			// Walks only the section's own notes and stops at the next header. With orders 0 and 2
			// the note goes above the first note that is not newer than it; with other orders it
			// goes above the first note that is later than it.
			for (int i = sectionPosition + 1; i < items.size(); i++) {
				if (!(items.get(i) instanceof NoteBean)) {
					return i;
				}

				NoteBean other = (NoteBean) items.get(i);

				if (settings.sortOrder == 0
						|| settings.sortOrder == 1) {
					temp.set(other.updateYear, other.updateMonth, other.updateDay, other.updateHour, other.updateMinute, other.updateSecond);
				}
				else {
					temp.set(other.creationYear, other.creationMonth, other.creationDay, other.creationHour, other.creationMinute, other.creationSecond);
				}

				if (settings.sortOrder == 0
						|| settings.sortOrder == 2) {
					if (calendar.compareTo(temp) >= 0) {
						return i;
					}
				} else {
					if (calendar.compareTo(temp) < 0) {
						return i;
					}
				}
			}

			return items.size();
		}

		// An empty list needs no search, and the new section starts at 0.
		if (getItemCount() <= 0)
		{
			return 0;
		}

		// find the nearest
		int nearest = -1;

		// Picks the section that should come right after the new one: with orders 0 and 2 the
		// largest key below note.sortKey, with other orders the smallest key above it. The new
		// header then takes that header's index.
		for (Integer sectionID : sectionPositions.keySet()) {
			Log.d("ADAPTER", "sectionID2 = " + sectionID);
			boolean condition = (settings.sortOrder == 0
					|| settings.sortOrder == 2) ? sectionID < note.sortKey
							: sectionID > note.sortKey;

					if (condition) {
						if (nearest == -1) {
							nearest = sectionID;
						} else {
							condition = (settings.sortOrder == 0
									|| settings.sortOrder == 2) ? sectionID > nearest
											: sectionID < nearest;

									if (condition) {
										nearest = sectionID;
									}
						}
					}
		}

		// No section follows the new one, so it goes at the end.
		if (nearest == -1) {
			// append to bottom
			return items.size();
		} else {
			return sectionPositions.get(nearest);
		}
	}


	public SparseBooleanArray getCheckedStates() {
		return checkedStates;
	}


	public void setItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}


	public void clearChecked(boolean update) {
		checkedStates.clear();
		if (update) {
			notifyDataSetChanged();
		}
	}


	public boolean isChecked(int position) {
		return checkedStates.get(position);
	}


	/**
	 * Runs over the positions that existed before any removal, because checkedStates still uses
	 * those. position counts the rows already removed, so i - position is the note's current
	 * index. Example: [H5, N, N, H3, N] with 1 and 4 checked removes index 1, then header 3 at 2
	 * and the note at 4 - 2 = 2.
	 */
	public void deleteChecked() {
		int position = 0;
		int additionalItems = 0;
		int count = items.size();

		for (int i = 0; i < count; i++) {
			if (isChecked(i)) {
				// Only note rows are expected to be checked; the cast assumes this.
				NoteBean note = (NoteBean) items.get(i - position);
				int sectionPosition = sectionPositions.get(note.sortKey);
				YearMonthHeader h = (YearMonthHeader) items.get(sectionPosition);
				h.count--;
				if (note.ear == 1) {
					h.foldedCount--;
				}

				if (h.count > 0) {
					additionalItems = 1;
					// Unlike removeNote, this always notifies the RecyclerView.
					notifyItemChanged(sectionPosition);
				} else {
					// entire surrounding section must be deleted, hence the
					// positions changes
					items.remove(sectionPosition);
					sectionPositions.remove(note.sortKey);
					notifyItemRemoved(sectionPosition);
					position++;
					additionalItems = 2;
				}

				Log.d("ADAPTER", "KESU = " + note.text);
				items.remove(i - position);
				notifyItemRemoved(i - position);
				position++;

				for (Entry<Integer, Integer> e : sectionPositions.entrySet()) {
					boolean condition = (settings.sortOrder == 0
							|| settings.sortOrder == 2) ? note.sortKey > e.getKey()
									: note.sortKey < e.getKey();
							if (condition) {
								sectionPositions.put(e.getKey(), e.getValue() - additionalItems);
							}
				}
			}
		}

		// The row notifications above have already been sent, so no full refresh is requested
		// here.
		clearChecked(false); // update is implied
	}


	/**
	 * Call after note.ear has changed. A note now at 1 adds one to its header's foldedCount, one
	 * now at 0 or 2 takes one away, and any other value leaves it unchanged.
	 */
	public void updateNoteState(NoteBean note) {
		int position = sectionPositions.get(note.sortKey);
		YearMonthHeader h = (YearMonthHeader) items.get(position);

		if (note.ear == 1) {
			h.foldedCount++;
		}

		if (note.ear == 0
				|| note.ear == 2) {
			h.foldedCount--;
		}
		// Only the header row is redrawn; the note row itself is not notified here.
		notifyItemChanged(position);
	}


	public NoteItem getItem(int position) {
		return items.get(position);
	}


	@Override
	public int getItemCount() {
		return items.size();
	}


	@Override
	public long getItemId(int position) {
		NoteItem i = items.get(position);
		if (i instanceof NoteBean) {
			return ((NoteBean) i).id;
		}
		else if (i instanceof YearMonthHeader) {
			// A header's id is its negated sortKey, so it stays the same when the header moves.
			return -((YearMonthHeader) i).sortKey;
		}
		else {
			return -1;
		}
	}


	@Override
	public int getItemViewType(int position) {
		NoteItem i = items.get(position);
		if (i instanceof NoteBean) {
			// 0 marks note rows and 1 marks header rows; onCreateViewHolder relies on these
			// values.
			return 0;
		} else {
			return 1;
		}
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		NoteItem i = items.get(position);

		if (i instanceof NoteBean) {
			NoteViewHolder vh = (NoteViewHolder) holder;
			NoteBean m = (NoteBean) i;

			if (settings.sortOrder == 0
					|| settings.sortOrder == 1) {
				vh.dayView.setText(m.updateDayText());
				vh.hourView.setText(m.updateHourText());
				vh.minuteView.setText(m.updateMinuteText());
			}
			else {
				vh.dayView.setText(m.creationDayText());
				vh.hourView.setText(m.creationHourText());
				vh.minuteView.setText(m.creationMinuteText());
			}

			// When useBrackets is off, line breaks are replaced with spaces so the note shows as
			// one line.
			if (settings.useBrackets) {
				vh.contentView.setText(m.text);
			} else {
				vh.contentView.setText(m.text.replaceAll("\n", " "));
			}

			vh.noteView.setEar(m.ear);

			// The checked state is read by adapter position, matching how toggleChecked stores it.
			vh.frame.setChecked(isChecked(position));
		} else if (i instanceof YearMonthHeader) {
			SectionViewHolder vh = (SectionViewHolder) holder;
			YearMonthHeader s = (YearMonthHeader) i;
			vh.dateView.setText(s.label());
			vh.capsuleView.setCounts(s.foldedCount, s.count);
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view types here must match the values returned by getItemViewType.
		if (viewType == 0) {
			View view = inflater.inflate(R.layout.list_item_note, parent, false);
			return new NoteViewHolder(view);
		} else if (viewType == 1) {
			View view = inflater.inflate(R.layout.list_item_section, parent, false);
			return new SectionViewHolder(view);
		} else {
			return null;
		}
	}


	/**
	 * The item and long-click listeners are read when the holder is built, so holders made before
	 * a setter call keep the old ones. The ear listener is read on each click.
	 */
	class NoteViewHolder extends RecyclerView.ViewHolder {

		TextView dayView;
		TextView hourView;
		TextView minuteView;
		TextView contentView;
		ImageView earView;
		NoteItemView noteView;
		Checkable frame;


		public NoteViewHolder(View v) {
			super(v);
			this.frame = (SelectableFrameLayout) v;
			this.noteView = (NoteItemView) v.findViewById(R.id.note);
			this.dayView = (TextView) v.findViewById(R.id.day);
			this.hourView = (TextView) v.findViewById(R.id.hour);
			this.minuteView = (TextView) v.findViewById(R.id.minute);
			this.contentView = (TextView) v.findViewById(android.support.v4.R.id.text);
			this.earView = (ImageView) v.findViewById(R.id.ear);
			// The ear's tag holds the whole row view, so the ear click is passed on with the row
			// view.
			this.earView.setTag(v);
			if (itemClickListener != null) {
				v.setOnClickListener(itemClickListener);
			}
			if (longClickListener != null) {
				v.setOnLongClickListener(longClickListener);
			}
			this.earView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (earClickListener != null) {
						// the ear's tag holds the whole item view
						earClickListener.onClick((View) view.getTag());
					}
				}
			});
		}

	}

	/**
	 * Holds the label and the capsule that shows a header's folded and total counts.
	 */
	class SectionViewHolder extends RecyclerView.ViewHolder {

		TextView dateView;
		CapsuleView capsuleView;


		public SectionViewHolder(View v) {
			super(v);
			this.dateView = (TextView) v.findViewById(R.id.date);
			this.capsuleView = (CapsuleView) v.findViewById(R.id.capsule);
		}
	}

}
