/*
 * Keeps the PickerItems in the same order as the texts handed to WheelView, so the index the wheel
 * reports maps back to the item at that position. onSelected reads data by that index, so setData
 * has to come before any drag is reported.
 */
package com.nortetor.ip360.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/** A wheel of PickerItems that tells its listener the item a drag ends on. */
public class PickerScrollView extends WheelView {
	public interface OnSelectListener {
		void onSelect(PickerItem item);
	}

	private List<PickerItem> data = new ArrayList<PickerItem>();
	private OnSelectListener listener;

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<PickerItem> data) {
		// The list is stored as passed, not copied, but the wheel's texts are built only now.
		this.data = data;
		List<String> texts = new ArrayList<String>();
		for (PickerItem item : data) {
			texts.add(item.getText());
		}
		setItems(texts);
	}

	public void setSelected(int index) {
		select(index);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSelected(int index) {
		if (listener != null) {
			// The index is WheelView's selected row, which stays inside the texts given in
			// setData.
			listener.onSelect(data.get(index));
		}
	}
}
