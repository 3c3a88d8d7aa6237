/*
 * Base binding for activity_web_detail, plus static factories that inflate that layout and return
 * its binding. The constructor keeps six views as public fields, and the inflate methods let a
 * caller obtain the binding from a LayoutInflater alone.
 */
package com.nortetor.ip360.activity.k;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dapp.guangzhou.internetnotaryoffice.R;

public abstract class ActivityWebDetailBinding extends ViewDataBinding {

  public final Button button;

  public final EditText etName;

  public final EditText secondEditText;

  public final EditText etUrl;

  public final ImageView firstImageView;

  public final ImageView secondImageView;

  /**
   * Parameter names differ from field names: firstEditText goes to etName and thirdEditText to
   * etUrl, while secondEditText keeps its name.
   */
  protected ActivityWebDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, EditText firstEditText, EditText secondEditText, EditText thirdEditText,
      ImageView firstImageView, ImageView secondImageView, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.etName = firstEditText;
    this.secondEditText = secondEditText;
    this.etUrl = thirdEditText;
    this.firstImageView = firstImageView;
    this.secondImageView = secondImageView;
  }

  public static ActivityWebDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebDetailBinding inflate(LayoutInflater inflater, Object component) {
    // Inflates with a null parent and attachToParent false, so the caller must attach the returned
    // root. The cast holds because the mapper's case 5 builds ActivityWebDetailBindingImpl for
    // this layout.
    return (ActivityWebDetailBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_web_detail, null, false, component);
  }
}
