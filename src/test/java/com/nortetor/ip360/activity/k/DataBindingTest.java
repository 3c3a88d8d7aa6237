/*
 * Sets activity_commitmsg through DataBindingUtil.setContentView, which asks the app's registered
 * mappers for its binding. It then checks that the binding's root is the content view's child.
 * Each listed binding field, including the fields of the included company-info layout's binding,
 * must be the same object findViewById returns for its id.
 */
package com.nortetor.ip360.activity.k;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.dapp.guangzhou.internetnotaryoffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What every binding screen rests on: a binding layout set through DataBindingUtil gives its views in the binding's fields. */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

	@Test
	public void commitmsgBindingHoldsEachBoundViewAndTheIncludedLayoutsBinding() {
		// A plain Activity is enough, because the binding comes from the layout alone.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityCommitmsgBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_commitmsg);

		assertSame(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), binding.getRoot());
		LayoutCompanyInfoBinding company = binding.layoutCompanyInfo;
		assertNotNull(company);
		// Each row pairs a binding field with the id it must match.
		Object[][] fields = {
				{binding.cbGreffierAppoint, R.id.cb_greffier_appoint}, {binding.cbGreffierAuto, R.id.cb_greffier_auto},
				{binding.etPhonenumShenqing, R.id.et_phonenum_shenqing}, {binding.etShenqingEmail, R.id.et_shenqing_email},
				{binding.etShenqingPost, R.id.et_shenqing_post}, {binding.llGreffierAppoint, R.id.ll_greffier_appoint},
				{binding.llGreffierAuto, R.id.ll_greffier_auto}, {binding.llShenqingPost, R.id.ll_shenqing_post},
				{binding.rlCurrloc, R.id.rl_currloc}, {binding.rlOfficeuser, R.id.rl_officeuser},
				{binding.tvGongzhengyuan, R.id.tv_gongzhengyuan}, {binding.tvRequiredGoget, R.id.tv_required_goget},
				{company.requestRealNameText, R.id.request_real_name_text},
				{company.requestAddressText, R.id.request_address_text},
				{company.legalPersonNameValue, R.id.legal_person_name_value},
				{company.legalPersonIdValue, R.id.legal_person_id_value},
				{company.legalPersonPhoneValue, R.id.legal_person_phone_value},
				{company.legalPersonPostValue, R.id.legal_person_post_value}};
		for (Object[] field : fields) {
			View view = activity.findViewById((Integer) field[1]);
			// The id's resource entry name is the failure message, and the null check runs first
			// so an absent view is reported apart from a mismatched one.
			assertNotNull(activity.getResources().getResourceEntryName((Integer) field[1]), view);
			assertSame(activity.getResources().getResourceEntryName((Integer) field[1]), view, field[0]);
		}
	}
}
