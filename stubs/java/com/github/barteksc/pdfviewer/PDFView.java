// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer): its native renderer (pdfium) can't
// load here. So far only what inflating it from a layout needs.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {
	public PDFView(Context context, AttributeSet set) {
		super(context, set);
	}
}
