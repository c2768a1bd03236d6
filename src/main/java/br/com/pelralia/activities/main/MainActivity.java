/*
 * Hosts a two-page swipeable pager kept in step with a row of tab indicators. On start-up it also
 * tints the status bar, runs an offline validation for a logged-in user, fetches the
 * push-messaging token for storage, and forwards a listing deep link. The inner adapter owns both
 * the pages and the TabHost, and each addTab appends a fragment class and a tab indicator at the
 * same index, so tab and page positions match. Swipes and tab taps both go through the adapter's
 * positionOld field, which records which tab icon is tinted. Page fragments are tracked by
 * position so they can be told when they are shown or dismissed.
 */
package br.com.pelralia.activities.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.pelralia.API.services.PromotionServices;
import br.com.pelralia.R;
import br.com.pelralia.activities.ListingActivity;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.PelraliaFragment;
import br.com.pelralia.utils.PreferenceData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

public class MainActivity extends PelraliaActivity {

    private ViewPager mViewPager;
    private PageAdater adapter;

    @Override
    public void configureView(Bundle savedInstanceState) {
        mViewPager = findViewById(R.id.pager);
        // The pager must be assigned first, because the adapter constructor registers a
        // page-change listener on mViewPager.
        adapter = new PageAdater(getSupportFragmentManager());

        mViewPager.setAdapter(adapter);
        // With only two tabs, a limit of 2 keeps both pages alive once created.
        mViewPager.setOffscreenPageLimit(2);

        // The call order sets the positions: promotion is 0 and menu is 1. Each call runs
        // notifyDataSetChanged, so the pager picks up the new count even though the adapter was
        // set while empty.
        adapter.addTab("promotion", R.drawable.tab_promotion, "Ofertas", PromotionListFragment.class);
        adapter.addTab("menu", R.drawable.tab_menu, "Mais", MenuFragment.class);

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.appOrange), 0);

        if (PreferenceData.isUserLogedIn()) {
            PromotionServices.validateOffline(this);
        }

        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the stack trace is printed and no token is stored.
                        if (!task.isSuccessful()) {
                            task.getException().printStackTrace();
                            return;
                        }

                        // Store the FCM registration token
                        PreferenceData.setPushToken(task.getResult(), MainActivity.this);
                    }
                });

        // A launch intent carrying a listing id opens ListingActivity through its static fields.
        // The "promotion" extra may be absent, and getStringExtra then gives null. listing is
        // reset so an earlier listing object is not left paired with the new ids.
        if (getIntent().hasExtra("listing")) {
            ListingActivity.listingId = getIntent().getStringExtra("listing");
            ListingActivity.promotionId = getIntent().getStringExtra("promotion");
            ListingActivity.listing = null;

            callNewActivity(ListingActivity.class, null);
        }

    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    /**
     * The mTabHost initializer runs before the constructor body and uses the activity's
     * findViewById, so the content view must already be set when the adapter is built.
     */
    private class PageAdater extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {
        /**
         * -1 means no tab has been tinted yet.
         */
        private int positionOld = -1;

        private ArrayList<Class> infos = new ArrayList<>();
        /**
         * Keyed by pager position and filled only between instantiateItem and destroyItem, so it
         * holds just the fragments the pager currently has.
         */
        private SparseArrayCompat<PelraliaFragment> fragments = new SparseArrayCompat<>();
        private TabHost mTabHost = findViewById(R.id.tabHost);

        public PageAdater(FragmentManager fm) {
            super(fm);

            mTabHost.setup();
            mTabHost.getTabWidget().setDividerDrawable(R.drawable.clear_box);
            mTabHost.setOnTabChangedListener(this);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int positionFinal) {
                    // Example, swipe from 0 to 1: tab 0 is untinted and its fragment dismissed,
                    // tab 1 is tinted, then positionOld becomes 1.
                    if (positionOld != -1) {
                        deselectPosition(positionOld);

                        if (fragments.size() > positionOld && fragments.get(positionOld) != null) {
                            fragments.get(positionOld).onDismiss();
                        }
                    }

                    selectPosition(positionFinal);

                    positionOld = positionFinal;
                    // Last, so the tab listener it fires already sees the new positionOld.
                    mTabHost.setCurrentTab(positionFinal);

                    // callOnShow is deferred to a later UI loop pass, and the fragment is looked
                    // up again then, since it may have been removed in the meantime.
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragments.get(positionFinal) != null) {
                                fragments.get(positionFinal).callOnShow();
                            }
                        }
                    });
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }


        /**
         * Assumes a tab exists at position; getChildAt returns null otherwise and the lookup would
         * throw.
         */
        public void selectPosition(int position) {
            ImageView image = mTabHost.getTabWidget().getChildAt(position).findViewById(R.id.tab_image);
            image.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.appOrange));
        }


        public void deselectPosition(int position) {
            ImageView image = mTabHost.getTabWidget().getChildAt(position).findViewById(R.id.tab_image);
            image.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.textLight));
        }

        /**
         * Runs on a tab tap and also from setCurrentTab in onPageSelected. In the second case
         * positionOld already equals position, so the tab is untinted and retinted, and
         * setCurrentItem targets the page already shown. On a tap from 0 to 1, setCurrentItem runs
         * before positionOld is updated, so the page listener still sees 0 and dismisses that
         * fragment.
         */
        @Override
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();

            if (positionOld != -1) {
                deselectPosition(positionOld);
            }

            selectPosition(position);

            mViewPager.setCurrentItem(position);

            positionOld = position;
        }

        /**
         * Called only when the pager has no fragment for this position. The class is built by name
         * through the fragment factory, so it needs a constructor with no arguments.
         */
        @Override
        public Fragment getItem(int position) {
            Class fragmentClass = infos.get(position);

            return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass.getName());
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        /**
         * The fragment class is stored before the tab is added. On the first addTab, TabHost makes
         * tab 0 current and fires onTabChanged, which tints tab 0 orange, moves the pager to page
         * 0 and sets positionOld to 0, and getCount must already be 1 for that.
         */
        public void addTab(String tabTag, int image, String title, Class fragmentClass) {
            mTabHost.setup();

            TabHost.TabSpec spec = mTabHost.newTabSpec(tabTag);

            View tabIndicator = View.inflate(MainActivity.this, R.layout.view_tab, null);
            ImageView tab_image = tabIndicator.findViewById(R.id.tab_image);
            tab_image.setImageResource(image);
            tab_image.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.textLight));

            TextView tabText = tabIndicator.findViewById(R.id.tab_text);
            tabText.setText(title);

            spec.setIndicator(tabIndicator);

            // Pages come from the pager, but TabHost still requires content for each tab, so an
            // empty view is supplied.
            spec.setContent(new DummyTabFactory(MainActivity.this));

            infos.add(fragmentClass);

            mTabHost.addTab(spec);

            notifyDataSetChanged();
        }

        class DummyTabFactory implements TabHost.TabContentFactory {

            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }

        }


        /**
         * Also runs when the base adapter returns an existing fragment, so the map is refreshed
         * after recreation.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page class to extend PelraliaFragment.
            PelraliaFragment fragment = (PelraliaFragment) super.instantiateItem(container, position);

            fragments.put(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is dropped before the fragment is detached, so the page listener stops
            // calling onDismiss or callOnShow on it.
            fragments.remove(position);

            super.destroyItem(container, position, object);
        }
    }

}
