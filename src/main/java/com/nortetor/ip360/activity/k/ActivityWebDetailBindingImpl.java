/*
 * Maps each id of the layout to a fixed slot. mapBindings fills an eight-element array with the
 * root at slot 0 and the other views at their slots. The private constructor then casts the slots
 * into the superclass fields. The layout has no variables, so a rebind only clears the dirty flag.
 */
package com.nortetor.ip360.activity.k;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dapp.guangzhou.internetnotaryoffice.R;

/**
 * Binding for activity_web_detail with eight slots. Slot 0 is the root LinearLayout and slots 1
 * to 7 are the views with ids.
 */
public class ActivityWebDetailBindingImpl extends ActivityWebDetailBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The slot numbers are indexes into the bindings array, so they must be distinct and lie in 1
    // to 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.first_edit_text, 1);
    sViewsWithIds.put(R.id.first_image_view, 2);
    sViewsWithIds.put(R.id.third_edit_text, 3);
    sViewsWithIds.put(R.id.second_image_view, 4);
    sViewsWithIds.put(R.id.view, 5);
    sViewsWithIds.put(R.id.second_edit_text, 6);
    sViewsWithIds.put(R.id.button, 7);
  }
  /**
   * Starts with all bits set; invalidateAll in the constructor narrows it to bit 0.
   */
  private long mDirtyFlags = -1L;
  private final LinearLayout mboundView0;

  public ActivityWebDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 8 is the array size and must exceed the highest slot number.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ActivityWebDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observed variables. The casts follow the superclass's parameter order, not slot order,
    // which is why slot 7, the button, comes first.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[7]
        , (android.widget.EditText) bindings[1]
        , (android.widget.EditText) bindings[6]
        , (android.widget.EditText) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[4]
        , (android.view.View) bindings[5]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the tag on the root LinearLayout; setRootTag then records this binding on the root
    // view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The flags are read and written only under this lock, because rebind requests can come
        // from more than one thread.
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
      // With nothing to bind, clearing the flags completes the rebind.
      mDirtyFlags = 0;
    }
  }
}
