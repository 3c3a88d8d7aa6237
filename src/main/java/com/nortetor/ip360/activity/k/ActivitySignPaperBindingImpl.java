/*
 * Concrete binding for the sign-paper layout. mapBindings captures the root in slot 0 and sixteen
 * views with ids in slots 1 to 16 of a 17-slot array, and the private constructor casts them and
 * passes them to the base class. The layout has no includes and no binding expressions, so each
 * pass simply clears the dirty flags.
 */
package com.nortetor.ip360.activity.k;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class ActivitySignPaperBindingImpl extends ActivitySignPaperBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sv_commit, 1);
    sViewsWithIds.put(R.id.ll_title, 2);
    sViewsWithIds.put(R.id.tv_sign_title, 3);
    sViewsWithIds.put(R.id.cb_form, 4);
    // This layout's PDF viewer id is R.id.pdfView, a different id from the R.id.pdf_view used by
    // the sign-notary-file binding.
    sViewsWithIds.put(R.id.pdfView, 5);
    sViewsWithIds.put(R.id.ll_agreement, 6);
    sViewsWithIds.put(R.id.cb_agreement, 7);
    sViewsWithIds.put(R.id.iv_sign, 8);
    sViewsWithIds.put(R.id.click_to_sign, 9);
    sViewsWithIds.put(R.id.ll_clear, 10);
    sViewsWithIds.put(R.id.tv_clear, 11);
    sViewsWithIds.put(R.id.live_check, 12);
    sViewsWithIds.put(R.id.iv_live_check, 13);
    sViewsWithIds.put(R.id.iv_live_check_status, 14);
    sViewsWithIds.put(R.id.tv_live_check_status, 15);
    sViewsWithIds.put(R.id.btn_commit, 16);
  }
  /**
   * -1L sets every bit, so the binding reports pending work until executeBindings() clears it.
   */
  private long mDirtyFlags = -1L;
  private final LinearLayout mboundView0;

  public ActivitySignPaperBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 17 covers slot 16, the highest index in the id table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private ActivitySignPaperBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow the base constructor's parameter order: slot 16 (R.id.btn_commit) comes first
    // as the Button, and slot 13 (R.id.iv_live_check) comes fifth as an ImageView.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[16]
        , (android.widget.CheckBox) bindings[7]
        , (android.widget.CheckBox) bindings[4]
        , (android.widget.TextView) bindings[9]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.LinearLayout) bindings[12]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.LinearLayout) bindings[10]
        , (android.widget.LinearLayout) bindings[2]
        , (com.github.barteksc.pdfviewer.PDFView) bindings[5]
        , (androidx.core.widget.NestedScrollView) bindings[1]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[3]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after the root tag is cleared and the binding attached, so the first rebind is
    // requested on a fully built object.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only bit 0x1, then calls requestRebind() outside the lock.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // This is the only work of a pass; afterwards hasPendingBindings returns false until
      // invalidateAll runs again.
      mDirtyFlags = 0;
    }
  }
}
