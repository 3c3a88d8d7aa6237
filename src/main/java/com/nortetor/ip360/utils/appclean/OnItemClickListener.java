package com.nortetor.ip360.utils.appclean;

/** A row of the app list was tapped. */
public interface OnItemClickListener {
	void onItemClick(int position);
}
