/*
 * Sets each cell's insets from its adapter position alone.
 */
package com.nortetor.ip360.kotlin.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even gaps of spacing pixels between the cells of a grid with spanCount columns. */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;
	private final int spanCount;

	public GridSpaceItemDecoration(int spacing, int spanCount) {
		this.spacing = spacing;
		this.spanCount = spanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int column = position % spanCount;
		// With spacing 12 and spanCount 3, the columns get left/right insets of 0/8, 4/4 and 8/0.
		// Each cell loses 8 pixels, so the widths match and every gap is 12.
		outRect.left = column * spacing / spanCount;
		outRect.right = spacing - (column + 1) * spacing / spanCount;
		// The first row gets no top gap.
		outRect.top = position >= spanCount ? spacing : 0;
	}
}
