/*
 * Folds a flat ListAdapter into rows of perRow cells. Row r holds items r*perRow up to
 * r*perRow+perRow-1, and each cell is a FrameLayout holding the view that the wrapped adapter
 * returns for that item. Observers, emptiness and item lookups go to the wrapped adapter, so its
 * change notifications also refresh the rows.
 */
package in.co.lanbefen.free.gems;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Shows the wrapped adapter's items perRow to a row, spacing pixels apart. The rows themselves
 * are not enabled, so a tap reaches the item's own view.
 */
public class MultiItemRowListAdapter implements WrapperListAdapter {

	private final Context context;
	private final ListAdapter adapter;
	private final int perRow;
	private final int spacing;

	public MultiItemRowListAdapter(Context context, ListAdapter adapter, int perRow, int spacing) {
		this.context = context;
		this.adapter = adapter;
		this.perRow = perRow;
		this.spacing = spacing;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public int getCount() {
		// Ceiling division: 10 items at 3 per row give (10+2)/3 = 4 rows, the last holding one
		// item. Zero items give zero rows. perRow must be at least 1.
		return (adapter.getCount() + perRow - 1) / perRow;
	}

	@Override
	public Object getItem(int position) {
		// The row's first item stands for the whole row.
		return adapter.getItem(position * perRow);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, which is why hasStableIds returns false.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// A recycled row already has perRow cells, because there is only one view type. Each cell
		// gets equal weight and a left margin of spacing, except the first cell. The bottom
		// padding separates the rows.
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(0, 0, 0, spacing);
			for (int i = 0; i < perRow; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				params.leftMargin = i == 0 ? 0 : spacing;
				row.addView(new FrameLayout(context), params);
			}
		}
		for (int i = 0; i < perRow; i++) {
			FrameLayout cell = (FrameLayout) row.getChildAt(i);
			int item = position * perRow + i;
			if (item < adapter.getCount()) {
				View old = cell.getChildAt(0);
				// The cell's current child is passed as the convert view so the wrapped adapter
				// can reuse it; the child is replaced only when a different view comes back.
				View view = adapter.getView(item, old, cell);
				if (view != old) {
					cell.removeAllViews();
					cell.addView(view);
				}
				cell.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the width of the empty cells, so a short last
				// row lines up with the full rows above it.
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
