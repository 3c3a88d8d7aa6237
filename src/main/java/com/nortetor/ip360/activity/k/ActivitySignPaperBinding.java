/*
 * Base binding for the sign-paper layout, keeping twelve of the views it receives as public final
 * fields. Among them are a PDFView, a NestedScrollView, the commit button and the agreement
 * checkbox. The subclass constructs it with every captured view in a fixed parameter order.
 */
package com.nortetor.ip360.activity.k;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.github.barteksc.pdfviewer.PDFView;

public abstract class ActivitySignPaperBinding extends ViewDataBinding {

  public final Button btnCommit;

  public final CheckBox cbAgreement;

  public final CheckBox cbForm;

  public final TextView clickToSign;

  public final ImageView ivLiveCheckStatus;

  public final ImageView ivSign;

  public final LinearLayout liveCheck;

  public final PDFView pdfView;

  public final NestedScrollView svCommit;

  public final TextView tvClear;

  public final TextView tvLiveCheckStatus;

  public final TextView tvSignTitle;

  /**
   * Positional like the other bindings: the Impl passes slot 5 (R.id.pdfView) as pdfView and slot
   * 1 (R.id.sv_commit) as svCommit. Reordering parameters here without the matching change there
   * puts views in the wrong fields.
   */
  protected ActivitySignPaperBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCommit, CheckBox cbAgreement, CheckBox cbForm, TextView clickToSign,
      ImageView ivLiveCheck, ImageView ivLiveCheckStatus, ImageView ivSign,
      LinearLayout liveCheck, LinearLayout llAgreement, LinearLayout llClear, LinearLayout llTitle,
      PDFView pdfView, NestedScrollView svCommit, TextView tvClear, TextView tvLiveCheckStatus,
      TextView tvSignTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCommit = btnCommit;
    this.cbAgreement = cbAgreement;
    this.cbForm = cbForm;
    this.clickToSign = clickToSign;
    this.ivLiveCheckStatus = ivLiveCheckStatus;
    this.ivSign = ivSign;
    this.liveCheck = liveCheck;
    this.pdfView = pdfView;
    this.svCommit = svCommit;
    this.tvClear = tvClear;
    this.tvLiveCheckStatus = tvLiveCheckStatus;
    this.tvSignTitle = tvSignTitle;
  }
}
