/*
 * Holds typed references to the company block's four legal-person edit fields and two text views,
 * all final and set once. A subclass must pass the views in this parameter order, since fields of
 * the same type can be swapped without a compile error.
 */
package com.nortetor.ip360.activity.k;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for layout_company_info, the company block included in activity_commitmsg.
 */
public abstract class LayoutCompanyInfoBinding extends ViewDataBinding {

  public final EditText legalPersonIdValue;

  public final EditText legalPersonNameValue;

  public final EditText legalPersonPhoneValue;

  public final EditText legalPersonPostValue;

  public final TextView requestAddressText;

  public final TextView requestRealNameText;

  /**
   * Parameter order is alphabetical by field name, not the order of the views in the layout.
   */
  protected LayoutCompanyInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText legalPersonIdValue, EditText legalPersonNameValue, EditText legalPersonPhoneValue,
      EditText legalPersonPostValue, TextView requestAddressText, TextView requestRealNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.legalPersonIdValue = legalPersonIdValue;
    this.legalPersonNameValue = legalPersonNameValue;
    this.legalPersonPhoneValue = legalPersonPhoneValue;
    this.legalPersonPostValue = legalPersonPostValue;
    this.requestAddressText = requestAddressText;
    this.requestRealNameText = requestRealNameText;
  }
}
