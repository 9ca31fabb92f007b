/*
 * Hosts the app's three top-level screens in a ViewPager and keeps a bottom navigation bar in step
 * with it. onCreate inflates the layout, then builds the pager before the navigation bar. The
 * fragment list, the pager indices and the menu item positions all share the order 0, 1, 2.
 * Tapping a navigation item moves the pager, and each page change checks the matching menu item
 * and sets the title, so either control drives the other.
 */
package com.ixtelor.ruankao.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.ixtelor.ruankao.R;
import com.ixtelor.ruankao.adapter.MainFragmentPagerAdapter;
import com.ixtelor.ruankao.fragment.AboutFragment;
import com.ixtelor.ruankao.fragment.ErrorQuestionFragment;
import com.ixtelor.ruankao.fragment.OldExamsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends RuanKaoBaseActivity {

    private ViewPager viewPager;

    private BottomNavigationView bottomNavigation;

    private Fragment oldExamsFragment;
    private Fragment errorQuestionFragment;
    private Fragment aboutFragment;

    /**
     * Filled once by initFragments; the list order sets the page indices that both listeners below
     * hard-code.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        // pageChangeListener, registered inside initViewPager, reads bottomNavigation, which is
        // only assigned by the next call, so no page change may reach it before
        // initBottomNavigation runs.
        initViewPager();
        initBottomNavigation();
    }

    private void initViewPager() {
        initFragments();
        viewPager = findViewById(R.id.main_fragment);
        MainFragmentPagerAdapter pagerAdapter = new MainFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
    }

    private void initBottomNavigation() {
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
    }

    private void initFragments() {
        oldExamsFragment = new OldExamsFragment();
        errorQuestionFragment = new ErrorQuestionFragment();
        aboutFragment = new AboutFragment();

        fragments.add(oldExamsFragment);
        fragments.add(errorQuestionFragment);
        fragments.add(aboutFragment);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true lets the bar show the tapped item as selected; an unknown id returns
            // false and leaves the selection as it was.
            switch (item.getItemId()) {
                case R.id.navigation_old_exams:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.navigation_error_questions:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_about:
                    viewPager.setCurrentItem(2);
                    return true;
            }
            return false;
        }
    };


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Relies on the menu order matching the fragments list. For example, swiping to page 2
            // checks the third menu item, so a swipe keeps the bar in sync just as a tap does.
            bottomNavigation.getMenu().getItem(position).setChecked(true);
            // Only page 2 gets its own title; pages 0 and 1 both show the app name.
            if (position == 2) {
                setTitle(R.string.title_about);
            } else {
                setTitle(R.string.app_name);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
