package com.allaria;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.allaria.objects.configs;

/**
 * The main screen: action bar tabs over a pager, tab 0 the main menu and tab 1 the survey list,
 * both built for the signed-in user's configs. The main menu removes and re-adds the survey tab.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_list);
		final configs userConfigs = (configs) getIntent().getSerializableExtra("userConfigs");
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText("Main Menu").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Survey").setTabListener(this));

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? MainMenuFragment.newInstance(userConfigs)
						: SurveyListFragment.newInstance(userConfigs);
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The survey page has no tab while the main menu has removed it.
				if (position < actionBar.getTabCount()) actionBar.setSelectedNavigationItem(position);
				else pager.setCurrentItem(0);
			}
		});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (pager != null) pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
