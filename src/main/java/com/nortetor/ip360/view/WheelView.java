/*
 * Keeps the index of the centred row and a pixel offset for the drag in progress. onDraw paints
 * the rows around the selected one, shifted by that offset, between two lines that mark the middle
 * row. A drag adds its movement to the offset. Each time the offset passes half a row, the
 * selection moves by one and a row is taken back off the offset. On release the offset returns to
 * zero and onSelected, a hook for subclasses, receives the index.
 */
package com.nortetor.ip360.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: dragging moves the rows, and the row that ends in the middle is the selected one.
 */
public class WheelView extends View {
	private static final int VISIBLE_ROWS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float rowHeight;
	private List<String> items = new ArrayList<String>();
	private int selected;
	private float offset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 40 dp in pixels; at density 3 a row is 120 px.
		rowHeight = 40 * density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * density);
	}

	public void setItems(List<String> items) {
		this.items = items;
		selected = 0;
		offset = 0;
		invalidate();
	}

	public int getSeletedIndex() {
		return selected;
	}

	public String getSeletedItem() {
		return items.isEmpty() ? null : items.get(selected);
	}

	/** Moves the selection to the row (when there is one). */
	protected void select(int index) {
		if (index >= 0 && index < items.size()) {
			selected = index;
			invalidate();
		}
	}

	/** A drag ended on the row. */
	protected void onSelected(int index) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : (int) (rowHeight * VISIBLE_ROWS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, middle - rowHeight / 2, getWidth(), middle - rowHeight / 2, paint);
		canvas.drawLine(0, middle + rowHeight / 2, getWidth(), middle + rowHeight / 2, paint);
		// Runs i from -3 to 3, one row more than fits on each side, so rows sliding in during a
		// drag are already painted.
		for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
			int index = selected + i;
			if (index >= 0 && index < items.size()) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				// Subtracting half of ascent plus descent centres the glyphs on the row's middle;
				// i × rowHeight places the neighbours above and below.
				float y = middle + i * rowHeight + offset - (paint.ascent() + paint.descent()) / 2;
				canvas.drawText(items.get(index), getWidth() / 2f, y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				// With rowHeight 120, a downward drag that takes the offset to 70 passes 60. The
				// previous row is selected and the offset becomes -50, so the text stays under the
				// finger.
				while (offset > rowHeight / 2 && selected > 0) {
					selected--;
					offset -= rowHeight;
				}
				while (offset < -rowHeight / 2 && selected < items.size() - 1) {
					selected++;
					offset += rowHeight;
				}
				// At the first or last row the loops stop, and this clamp keeps the offset within
				// half a row, so the wheel cannot be pulled past its ends.
				offset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, offset));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The part of a row still dragged is dropped, and the selected row snaps back to
				// the middle.
				offset = 0;
				invalidate();
				if (!items.isEmpty()) {
					onSelected(selected);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
