/*
 * Builds the concrete binding for activity_commitmsg by walking the inflated view tree once and
 * handing each found view to the base class. The static tables decide where each view lands in an
 * 83-slot array: slot 0 is the root, slot 1 the container of the included layout, slot 2 that
 * included layout's binding, and slots 3 to 82 the views with ids. The binding has no expressions
 * of its own, so its dirty flags only track whether a pass is pending. invalidateAll,
 * hasPendingBindings and executeBindings each consult the included company-info binding as well as
 * this one.
 */
package com.nortetor.ip360.activity.k;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class ActivityCommitmsgBindingImpl extends ActivityCommitmsgBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    // 83 is the total slot count and must equal the size passed to mapBindings in the public
    // constructor. setIncludes tells the mapper that the view in slot 1 contains one include of
    // layout_company_info, whose binding goes into slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(83);
    sIncludes.setIncludes(1, new String[] {"layout_company_info"}, new int[] {2}, new int[] {R.layout.layout_company_info});
    // Maps each view id to its slot; views whose ids are not listed here are not captured. For
    // example, R.id.btn_commit lands in slot 82, which the private constructor passes as the first
    // view argument.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sv_commit, 3);
    sViewsWithIds.put(R.id.tv_zhengju, 4);
    sViewsWithIds.put(R.id.iv_shuxian1, 5);
    sViewsWithIds.put(R.id.tv_name, 6);
    sViewsWithIds.put(R.id.et_name, 7);
    sViewsWithIds.put(R.id.tv_filecount, 8);
    sViewsWithIds.put(R.id.tv_totalSize, 9);
    sViewsWithIds.put(R.id.rl_gongzhengchu, 10);
    sViewsWithIds.put(R.id.tv_gongzhengchu, 11);
    sViewsWithIds.put(R.id.tv_gongzhengchu_address_name, 12);
    sViewsWithIds.put(R.id.tv_gongzhengchu_address, 13);
    sViewsWithIds.put(R.id.tv_gongzhengchu_num, 14);
    sViewsWithIds.put(R.id.rl_lingquren, 15);
    sViewsWithIds.put(R.id.iv_lingquren, 16);
    sViewsWithIds.put(R.id.tv_receiver, 17);
    sViewsWithIds.put(R.id.tv_fenshu, 18);
    sViewsWithIds.put(R.id.et_fenshu, 19);
    sViewsWithIds.put(R.id.tv_remark, 20);
    sViewsWithIds.put(R.id.et_remark, 21);
    sViewsWithIds.put(R.id.ll_greffier_auto, 22);
    sViewsWithIds.put(R.id.cb_greffier_auto, 23);
    sViewsWithIds.put(R.id.ll_greffier_appoint, 24);
    sViewsWithIds.put(R.id.cb_greffier_appoint, 25);
    sViewsWithIds.put(R.id.rl_officeuser, 26);
    sViewsWithIds.put(R.id.tv_gongzhengyuan, 27);
    sViewsWithIds.put(R.id.iv_shuxian2, 28);
    sViewsWithIds.put(R.id.tv_request_name1, 29);
    sViewsWithIds.put(R.id.tv_name_shenqing, 30);
    sViewsWithIds.put(R.id.tv_cardid, 31);
    sViewsWithIds.put(R.id.tv_cardid_shenqing, 32);
    sViewsWithIds.put(R.id.line_above_phonenum_shenqing, 33);
    sViewsWithIds.put(R.id.ll_phonenum_shenqing, 34);
    sViewsWithIds.put(R.id.et_phonenum_shenqing, 35);
    sViewsWithIds.put(R.id.rl_shenqing_email, 36);
    sViewsWithIds.put(R.id.tv_shenqing_email, 37);
    sViewsWithIds.put(R.id.et_shenqing_email, 38);
    sViewsWithIds.put(R.id.line_above_currloc, 39);
    sViewsWithIds.put(R.id.rl_currloc, 40);
    sViewsWithIds.put(R.id.tv_currloc, 41);
    sViewsWithIds.put(R.id.et_currloc, 42);
    sViewsWithIds.put(R.id.ll_shenqing_post, 43);
    sViewsWithIds.put(R.id.et_shenqing_post, 44);
    sViewsWithIds.put(R.id.ll_use_y, 45);
    sViewsWithIds.put(R.id.cb_use_y, 46);
    sViewsWithIds.put(R.id.ll_use_n, 47);
    sViewsWithIds.put(R.id.cb_use_n, 48);
    sViewsWithIds.put(R.id.ll_use_other, 49);
    sViewsWithIds.put(R.id.cb_use_other, 50);
    sViewsWithIds.put(R.id.ll_required_goget, 51);
    sViewsWithIds.put(R.id.cb_required_goget, 52);
    sViewsWithIds.put(R.id.tv_required_goget, 53);
    sViewsWithIds.put(R.id.ll_required_download, 54);
    sViewsWithIds.put(R.id.cb_required_download, 55);
    sViewsWithIds.put(R.id.ll_required_send, 56);
    sViewsWithIds.put(R.id.cb_required_send, 57);
    sViewsWithIds.put(R.id.ll_lingqu, 58);
    sViewsWithIds.put(R.id.iv_shuxian3, 59);
    sViewsWithIds.put(R.id.tv_name_lingqu, 60);
    sViewsWithIds.put(R.id.et_name_lingqu, 61);
    sViewsWithIds.put(R.id.tv_carsid_lingqu, 62);
    sViewsWithIds.put(R.id.et_carsid_lingqu, 63);
    sViewsWithIds.put(R.id.tv_phonenum, 64);
    sViewsWithIds.put(R.id.et_phonenum, 65);
    sViewsWithIds.put(R.id.tv_email, 66);
    sViewsWithIds.put(R.id.et_email, 67);
    sViewsWithIds.put(R.id.ll_proxy_address, 68);
    sViewsWithIds.put(R.id.tv_proxy_address, 69);
    sViewsWithIds.put(R.id.et_proxy_address, 70);
    sViewsWithIds.put(R.id.ll_post_info, 71);
    sViewsWithIds.put(R.id.et_post_name, 72);
    sViewsWithIds.put(R.id.et_post_phonenum, 73);
    sViewsWithIds.put(R.id.tv_post_address, 74);
    sViewsWithIds.put(R.id.et_post_address, 75);
    sViewsWithIds.put(R.id.ll_agreement, 76);
    sViewsWithIds.put(R.id.cb_agreement, 77);
    sViewsWithIds.put(R.id.live_check, 78);
    sViewsWithIds.put(R.id.iv_live_check, 79);
    sViewsWithIds.put(R.id.iv_live_check_status, 80);
    sViewsWithIds.put(R.id.tv_live_check_status, 81);
    sViewsWithIds.put(R.id.btn_commit, 82);
  }
  /**
   * Every bit is set, so hasPendingBindings() reports pending work until executeBindings() clears the flags.
   */
  private long mDirtyFlags = -1L;
  /**
   * The root (slot 0) and the include's container (slot 1) are held here; the base class has no
   * field for either.
   */
  private final LinearLayout mboundView0;
  private final LinearLayout mboundView1;

  public ActivityCommitmsgBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills an Object[83] by matching view ids and tags against the two static tables.
    // The count must cover slot 82, the highest index the private constructor reads.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 83, sIncludes, sViewsWithIds));
  }
  private ActivityCommitmsgBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The third argument, 1, is the local field count handed to ViewDataBinding. The cast list
    // follows the base constructor's parameter order position by position. For example, slot 77
    // (R.id.cb_agreement) goes to cbAgreement, and slot 2 supplies the included
    // LayoutCompanyInfoBinding. If a slot's actual view type does not match its cast, construction
    // throws ClassCastException here.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[82]
        , (android.widget.CheckBox) bindings[77]
        , (android.widget.CheckBox) bindings[25]
        , (android.widget.CheckBox) bindings[23]
        , (android.widget.CheckBox) bindings[55]
        , (android.widget.CheckBox) bindings[52]
        , (android.widget.CheckBox) bindings[57]
        , (android.widget.CheckBox) bindings[48]
        , (android.widget.CheckBox) bindings[50]
        , (android.widget.CheckBox) bindings[46]
        , (android.widget.EditText) bindings[63]
        , (android.widget.EditText) bindings[42]
        , (android.widget.EditText) bindings[67]
        , (android.widget.EditText) bindings[19]
        , (android.widget.EditText) bindings[7]
        , (android.widget.EditText) bindings[61]
        , (android.widget.EditText) bindings[65]
        , (android.widget.EditText) bindings[35]
        , (android.widget.EditText) bindings[75]
        , (android.widget.EditText) bindings[72]
        , (android.widget.EditText) bindings[73]
        , (android.widget.EditText) bindings[70]
        , (android.widget.EditText) bindings[21]
        , (android.widget.EditText) bindings[38]
        , (android.widget.EditText) bindings[44]
        , (android.widget.ImageView) bindings[16]
        , (android.widget.ImageView) bindings[79]
        , (android.widget.ImageView) bindings[80]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[28]
        , (android.widget.ImageView) bindings[59]
        , (android.view.View) bindings[39]
        , (android.view.View) bindings[33]
        , (android.widget.LinearLayout) bindings[78]
        , (android.widget.LinearLayout) bindings[76]
        , (com.nortetor.ip360.activity.k.LayoutCompanyInfoBinding) bindings[2]
        , (android.widget.LinearLayout) bindings[24]
        , (android.widget.LinearLayout) bindings[22]
        , (android.widget.LinearLayout) bindings[58]
        , (android.widget.LinearLayout) bindings[34]
        , (android.widget.LinearLayout) bindings[71]
        , (android.widget.LinearLayout) bindings[68]
        , (android.widget.LinearLayout) bindings[54]
        , (android.widget.LinearLayout) bindings[51]
        , (android.widget.LinearLayout) bindings[56]
        , (android.widget.LinearLayout) bindings[43]
        , (android.widget.LinearLayout) bindings[47]
        , (android.widget.LinearLayout) bindings[49]
        , (android.widget.LinearLayout) bindings[45]
        , (android.widget.LinearLayout) bindings[40]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.RelativeLayout) bindings[15]
        , (android.widget.RelativeLayout) bindings[26]
        , (android.widget.LinearLayout) bindings[36]
        , (android.widget.ScrollView) bindings[3]
        , (android.widget.TextView) bindings[31]
        , (android.widget.TextView) bindings[32]
        , (android.widget.TextView) bindings[62]
        , (android.widget.TextView) bindings[41]
        , (android.widget.TextView) bindings[66]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[14]
        , (android.widget.EditText) bindings[27]
        , (android.widget.TextView) bindings[81]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[60]
        , (android.widget.TextView) bindings[30]
        , (android.widget.TextView) bindings[64]
        , (android.widget.TextView) bindings[74]
        , (android.widget.TextView) bindings[69]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[20]
        , (android.widget.TextView) bindings[29]
        , (android.widget.TextView) bindings[53]
        , (android.widget.TextView) bindings[37]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[4]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the layout tags that the mapper's tag check read. setRootTag below then stores this
    // binding on the root view, so it can be found from that view later.
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    // Called last, so every field, including the included binding that invalidateAll touches, is
    // set before the first rebind is scheduled.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The flags are assigned rather than OR-ed, so any other bits are dropped; the nonzero
        // value alone keeps hasPendingBindings true.
        mDirtyFlags = 0x2L;
    }
    // The child is invalidated before requestRebind, so the scheduled pass also refreshes the
    // company-info views.
    layoutCompanyInfo.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Checked outside the lock, after this binding's own flags. A pending change in the included
    // layout alone is enough to report true.
    if (layoutCompanyInfo.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Flags are cleared under the lock before the child runs. An invalidateAll that arrives
      // during the child's pass therefore sets them again and is not lost.
      mDirtyFlags = 0;
    }
    // This binding has no expressions of its own; its whole pass is to execute the included
    // binding's pending work.
    executeBindingsOn(layoutCompanyInfo);
  }
}
