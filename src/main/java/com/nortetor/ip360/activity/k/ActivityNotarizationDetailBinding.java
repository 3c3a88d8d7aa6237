/*
 * An abstract holder of typed references to one list and thirteen text views of the notarization
 * detail layout. The fields are final and set once in the constructor. A subclass must pass the
 * views in exactly the parameter order; swapping two TextView arguments still compiles but makes
 * the screen fill the wrong views.
 */
package com.nortetor.ip360.activity.k;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.nortetor.ip360.view.MyListview;

/**
 * Typed view holder for activity_notarization_detail. The parameters come in the order of the
 * casts in ActivityNotarizationDetailBindingImpl (lv_sign_file, then the notarization_* ids
 * sorted); the fields carry the names NotarizationDetailActivity reads.
 */
public abstract class ActivityNotarizationDetailBinding extends ViewDataBinding {

  /**
   * The list of signed files, a MyListview rather than a plain ListView.
   */
  public final MyListview listView;

  public final TextView updateTime;

  public final TextView userRegisterName;

  public final TextView evidenceCode;

  public final TextView notarizationType;

  public final TextView notarizationName;

  public final TextView notaryNotariesName;

  public final TextView notarial;

  public final TextView notaryCertificateUse;

  public final TextView recipientType;

  public final TextView createTime;

  public final TextView proxyName;

  public final TextView notaryCertificateType;

  public final TextView status;

  /**
   * The three leading arguments go straight to ViewDataBinding; the views follow in field order.
   */
  protected ActivityNotarizationDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MyListview listView, TextView updateTime, TextView userRegisterName,
      TextView evidenceCode, TextView notarizationType, TextView notarizationName,
      TextView notaryNotariesName, TextView notarial, TextView notaryCertificateUse,
      TextView recipientType, TextView createTime, TextView proxyName,
      TextView notaryCertificateType, TextView status) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
    this.updateTime = updateTime;
    this.userRegisterName = userRegisterName;
    this.evidenceCode = evidenceCode;
    this.notarizationType = notarizationType;
    this.notarizationName = notarizationName;
    this.notaryNotariesName = notaryNotariesName;
    this.notarial = notarial;
    this.notaryCertificateUse = notaryCertificateUse;
    this.recipientType = recipientType;
    this.createTime = createTime;
    this.proxyName = proxyName;
    this.notaryCertificateType = notaryCertificateType;
    this.status = status;
  }
}
