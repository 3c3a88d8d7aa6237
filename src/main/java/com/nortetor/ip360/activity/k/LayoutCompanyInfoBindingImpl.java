/*
 * Assigns the six id views of the company block to slots 1 to 6, and mapBindings collects them
 * with the root at slot 0 into a seven-element array. The constructor casts them into the
 * superclass in its own parameter order. No variables are bound, so executeBindings only resets
 * the dirty flag.
 */
package com.nortetor.ip360.activity.k;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dapp.guangzhou.internetnotaryoffice.R;

/**
 * Binding for layout_company_info with seven slots. Slot 0 is the root LinearLayout and slots 1
 * to 6 are the views with ids.
 */
public class LayoutCompanyInfoBindingImpl extends LayoutCompanyInfoBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers follow the layout, while the constructor below reads them in another order.
    sViewsWithIds.put(R.id.request_real_name_text, 1);
    sViewsWithIds.put(R.id.request_address_text, 2);
    sViewsWithIds.put(R.id.legal_person_name_value, 3);
    sViewsWithIds.put(R.id.legal_person_id_value, 4);
    sViewsWithIds.put(R.id.legal_person_phone_value, 5);
    sViewsWithIds.put(R.id.legal_person_post_value, 6);
  }
  /**
   * All bits dirty at first; the constructor's invalidateAll sets it to 1.
   */
  private long mDirtyFlags = -1L;
  private final LinearLayout mboundView0;

  public LayoutCompanyInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Seven slots: the root plus the six ids, one more than the highest slot number.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private LayoutCompanyInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example of the reordering: legal_person_id_value sits in slot 4 but is the first view
    // argument, and slot 1 (request_real_name_text) is the last.
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[4]
        , (android.widget.EditText) bindings[3]
        , (android.widget.EditText) bindings[5]
        , (android.widget.EditText) bindings[6]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root LinearLayout's tag; setRootTag then records this binding on the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Guarded by this lock like every access to mDirtyFlags.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit means a rebind is still pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No bound expressions, so a rebind only resets the flags.
      mDirtyFlags = 0;
    }
  }
}
