// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer): its native renderer (pdfium) can't
// load here. It reads the document and counts its pages; nothing is drawn.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private int pageCount;

	public PDFView(Context context, AttributeSet set) {
		super(context, set);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file, null);
	}

	public Configurator fromBytes(byte[] bytes) {
		return new Configurator(null, bytes);
	}

	/** Pages of the loaded document; 0 before a load or when it is not a PDF. */
	public int getPageCount() {
		return pageCount;
	}

	public class Configurator {
		private final File file;
		private final byte[] bytes;

		private Configurator(File file, byte[] bytes) {
			this.file = file;
			this.bytes = bytes;
		}

		public void load() {
			pageCount = 0;
			try {
				String text = new String(file != null ? Files.readAllBytes(file.toPath()) : bytes,
						StandardCharsets.ISO_8859_1);
				if (text.startsWith("%PDF-")) {
					Matcher m = PAGE.matcher(text);
					while (m.find()) {
						pageCount++;
					}
				}
			} catch (Exception e) {
				pageCount = 0;
			}
			invalidate();
		}
	}
}
