/*
 * Supplies a pager with three pages. It builds a new fragment for each position and reads each
 * title from string resources.
 */
package in.co.lanbefen.free.gems;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's pages: 0 the app list, 1 top up, 2 money.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

	private final Context context;

	public SectionsPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 and 1 falls to the money page. getPageTitle uses the same
		// mapping, so both switches and getCount must change together. FragmentPagerAdapter keeps
		// the fragments it creates in the manager, so getItem runs only the first time a page is
		// needed.
		switch (position) {
		case 0:
			return new AppListFragment();
		case 1:
			return new TopUpFragment();
		default:
			return new MoneyFragment();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return context.getString(R.string.title_section_applist);
		case 1:
			return context.getString(R.string.title_section_topup);
		default:
			return context.getString(R.string.title_section_money);
		}
	}
}
