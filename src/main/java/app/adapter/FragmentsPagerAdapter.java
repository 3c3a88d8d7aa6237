/*
 * Serves a fixed list of fragments to a pager by position, and the page count is the list size.
 * The Context argument is accepted but not stored.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment 分页adapter
 */
public class FragmentsPagerAdapter extends FragmentPagerAdapter{

	private List<Fragment> fragments;

	public FragmentsPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context){
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
		// that position yet, so later changes to the list may not appear.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
