/*
 * Concrete binding for the sign-notary-file layout. mapBindings fills a 7-slot array, with slot 0
 * as the root and slots 1 to 6 as the views in the id table, and the constructor hands them to the
 * base class. With no includes and no expressions, a pass only clears the dirty flags.
 */
package com.nortetor.ip360.activity.k;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class ActivitySignNotaryFileBindingImpl extends ActivitySignNotaryFileBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_title_left, 1);
    sViewsWithIds.put(R.id.tv_title, 2);
    sViewsWithIds.put(R.id.cb_form, 3);
    sViewsWithIds.put(R.id.pdf_view, 4);
    sViewsWithIds.put(R.id.iv_to_top, 5);
    sViewsWithIds.put(R.id.iv_download, 6);
  }
  /**
   * All bits are set until the constructor's invalidateAll replaces them with 0x1. Either way,
   * hasPendingBindings reports true before the first pass.
   */
  private long mDirtyFlags = -1L;
  private final LinearLayout mboundView0;

  public ActivitySignNotaryFileBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ActivitySignNotaryFileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The cast order follows the base constructor, not the slot order: slot 6 (R.id.iv_download)
    // comes before slot 5 (R.id.iv_to_top).
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.CheckBox) bindings[3]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[5]
        , (com.github.barteksc.pdfviewer.PDFView) bindings[4]
        , (android.widget.TextView) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only bit 0x1, so hasPendingBindings() stays true until executeBindings() clears it. requestRebind() is called outside the
        // lock.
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
      // Resetting to 0 is all a pass does; afterwards hasPendingBindings returns false.
      mDirtyFlags = 0;
    }
  }
}
