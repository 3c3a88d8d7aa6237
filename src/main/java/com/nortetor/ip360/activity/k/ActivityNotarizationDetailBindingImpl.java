/*
 * Concrete binding for the notarization-detail layout. It captures fourteen views with ids, plus
 * the root, into a 15-slot array and passes them to the base class. The layout has no includes and
 * no binding expressions, so the dirty flags only record whether a rebind is pending.
 */
package com.nortetor.ip360.activity.k;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class ActivityNotarizationDetailBindingImpl extends ActivityNotarizationDetailBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    // Null because no included layouts are registered; mapBindings then relies only on the id
    // table.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These are slots 1 to 14; slot 0 is the root, which is why the count passed to mapBindings is
    // 15.
    sViewsWithIds.put(R.id.notarization_name, 1);
    sViewsWithIds.put(R.id.notarization_code, 2);
    sViewsWithIds.put(R.id.notarization_office, 3);
    sViewsWithIds.put(R.id.notarization_applicant, 4);
    sViewsWithIds.put(R.id.notarization_receive_method, 5);
    sViewsWithIds.put(R.id.notarization_receiver, 6);
    sViewsWithIds.put(R.id.notarization_receive_time, 7);
    sViewsWithIds.put(R.id.notarization_matter, 8);
    sViewsWithIds.put(R.id.notarization_purpose, 9);
    sViewsWithIds.put(R.id.notarization_requirement, 10);
    sViewsWithIds.put(R.id.notarization_acceptance_time, 11);
    sViewsWithIds.put(R.id.notarization_notary, 12);
    sViewsWithIds.put(R.id.notarization_status, 13);
    sViewsWithIds.put(R.id.lv_sign_file, 14);
  }
  /**
   * Every bit starts set, so hasPendingBindings() returns true until executeBindings() runs.
   */
  private long mDirtyFlags = -1L;
  private final LinearLayout mboundView0;

  public ActivityNotarizationDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private ActivityNotarizationDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields. The casts follow the base constructor's parameter order, so slot 14
    // (R.id.lv_sign_file) arrives first as a MyListview, and the text views follow in the base
    // class's order rather than slot order.
    super(bindingComponent, root, 0
        , (com.nortetor.ip360.view.MyListview) bindings[14]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[13]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag, which the mapper compared against
    // "layout/activity_notarization_detail_0", before setRootTag attaches this binding to the
    // root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 0x1 is set here, and requestRebind() is called after the lock is released.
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
      // Clearing the flags is the whole pass; nothing else is bound.
      mDirtyFlags = 0;
    }
  }
}
