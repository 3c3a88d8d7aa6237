/*
 * Declares the typed view handles for the activity_commitmsg layout. A subclass supplies every
 * view as a constructor argument, and this class keeps thirteen of them as public final fields.
 * One of those fields is the binding of an included company-info layout rather than a plain view.
 * Callers reach these views through the fields instead of looking them up by id.
 */
package com.nortetor.ip360.activity.k;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityCommitmsgBinding extends ViewDataBinding {

  public final CheckBox cbGreffierAppoint;

  public final CheckBox cbGreffierAuto;

  public final EditText etPhonenumShenqing;

  public final EditText etShenqingEmail;

  public final EditText etShenqingPost;

  /**
   * Not a view: this is the binding object of the included company-info layout, taken from slot 2
   * of the Impl's bindings array.
   */
  public final LayoutCompanyInfoBinding layoutCompanyInfo;

  public final LinearLayout llGreffierAppoint;

  public final LinearLayout llGreffierAuto;

  public final LinearLayout llShenqingPost;

  /**
   * Typed LinearLayout despite its prefix. The Impl casts slot 40 (R.id.rl_currloc) to
   * LinearLayout, so that view in the layout must be a LinearLayout or construction throws
   * ClassCastException.
   */
  public final LinearLayout rlCurrloc;

  public final RelativeLayout rlOfficeuser;

  /**
   * An EditText despite its prefix, filled from slot 27 (R.id.tv_gongzhengyuan).
   */
  public final EditText tvGongzhengyuan;

  public final TextView tvRequiredGoget;

  /**
   * Every argument is positional: the Impl passes casts of its bindings array in exactly this
   * order. Inserting or reordering a parameter without changing that call hands views to the wrong
   * fields or fails a cast.
   */
  protected ActivityCommitmsgBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCommit, CheckBox cbAgreement, CheckBox cbGreffierAppoint, CheckBox cbGreffierAuto,
      CheckBox cbRequiredDownload, CheckBox cbRequiredGoget, CheckBox cbRequiredSend,
      CheckBox cbUseN, CheckBox cbUseOther, CheckBox cbUseY, EditText etCarsidLingqu,
      EditText etCurrloc, EditText etEmail, EditText etFenshu, EditText etName, EditText etNameLingqu,
      EditText etPhonenum, EditText etPhonenumShenqing, EditText etPostAddress, EditText etPostName,
      EditText etPostPhonenum, EditText etProxyAddress, EditText etRemark, EditText etShenqingEmail,
      EditText etShenqingPost, ImageView ivLingquren, ImageView ivLiveCheck,
      ImageView ivLiveCheckStatus, ImageView ivShuxian1, ImageView ivShuxian2, ImageView ivShuxian3,
      View lineAboveCurrloc, View lineAbovePhonenumShenqing, LinearLayout liveCheck,
      LinearLayout llAgreement, LayoutCompanyInfoBinding layoutCompanyInfo,
      LinearLayout llGreffierAppoint, LinearLayout llGreffierAuto, LinearLayout llLingqu,
      LinearLayout llPhonenumShenqing, LinearLayout llPostInfo, LinearLayout llProxyAddress,
      LinearLayout llRequiredDownload, LinearLayout llRequiredGoget, LinearLayout llRequiredSend,
      LinearLayout llShenqingPost, LinearLayout llUseN, LinearLayout llUseOther,
      LinearLayout llUseY, LinearLayout rlCurrloc, RelativeLayout rlGongzhengchu,
      RelativeLayout rlLingquren, RelativeLayout rlOfficeuser, LinearLayout rlShenqingEmail,
      ScrollView svCommit, TextView tvCardid, TextView tvCardidShenqing, TextView tvCarsidLingqu,
      TextView tvCurrloc, TextView tvEmail, TextView tvFenshu, TextView tvFilecount,
      TextView tvGongzhengchu, TextView tvGongzhengchuAddress,
      TextView tvGongzhengchuAddressName, TextView tvGongzhengchuNum, EditText tvGongzhengyuan,
      TextView tvLiveCheckStatus, TextView tvName, TextView tvNameLingqu, TextView tvNameShenqing,
      TextView tvPhonenum, TextView tvPostAddress, TextView tvProxyAddress, TextView tvReceiver,
      TextView tvRemark, TextView tvRequestName1, TextView tvRequiredGoget, TextView tvShenqingEmail,
      TextView tvTotalSize, TextView tvZhengju) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbGreffierAppoint = cbGreffierAppoint;
    this.cbGreffierAuto = cbGreffierAuto;
    this.etPhonenumShenqing = etPhonenumShenqing;
    this.etShenqingEmail = etShenqingEmail;
    this.etShenqingPost = etShenqingPost;
    this.layoutCompanyInfo = layoutCompanyInfo;
    // Registers this binding as the container of the included binding, so rebind requests from the
    // company-info layout are routed through this one. It relies on the field being assigned on
    // the line above.
    setContainedBinding(this.layoutCompanyInfo);
    this.llGreffierAppoint = llGreffierAppoint;
    this.llGreffierAuto = llGreffierAuto;
    this.llShenqingPost = llShenqingPost;
    this.rlCurrloc = rlCurrloc;
    this.rlOfficeuser = rlOfficeuser;
    this.tvGongzhengyuan = tvGongzhengyuan;
    this.tvRequiredGoget = tvRequiredGoget;
  }
}
