/*
 * Base binding for the sign-notary-file layout, exposing btnTitleLeft, cbForm, ivDownload, a
 * PDFView and tvTitle as public final fields that its subclass fills.
 */
package com.nortetor.ip360.activity.k;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.github.barteksc.pdfviewer.PDFView;

public abstract class ActivitySignNotaryFileBinding extends ViewDataBinding {

  public final ImageView btnTitleLeft;

  public final CheckBox cbForm;

  public final ImageView ivDownload;

  public final PDFView pdfView;

  public final TextView tvTitle;

  /**
   * Arguments are positional and must match the cast order in the Impl, which for instance passes
   * slot 4 (R.id.pdf_view) as pdfView.
   */
  protected ActivitySignNotaryFileBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView btnTitleLeft, CheckBox cbForm, ImageView ivDownload,
      ImageView ivToTop, PDFView pdfView, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnTitleLeft = btnTitleLeft;
    this.cbForm = cbForm;
    this.ivDownload = ivDownload;
    this.pdfView = pdfView;
    this.tvTitle = tvTitle;
  }
}
