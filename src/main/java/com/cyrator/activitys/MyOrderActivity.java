/*
 * Builds the order screen as a set of tabs, each an OrderViewPagerFragment for one order state.
 * initDatas reads the companyBt preference and fills TAB_COUNT and tabTitles before the pager
 * adapter is attached. Values 2 and 3 give a seven-tab layout; any other value gives an eight-tab
 * layout whose first tab handles QR-code order taking. MyPagerAdapter maps each position to a
 * pagerType string in the fragment's arguments. Only the QR-code tab also receives the name, pn
 * and company taken from the launching intent.
 */
package com.cyrator.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.fragments.OrderViewPagerFragment;
import com.cyrator.modes.Company;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.Utils;

@Layout(R.layout.activity_order)
public class MyOrderActivity extends BaseActivity {


    private static final int TAB_0 = 0;
    private static final int TAB_1 = 1;
    private static final int TAB_2 = 2;
    private static final int TAB_3 = 3;
    private static final int TAB_4 = 4;
    private static final int TAB_5 = 5;
    private static final int TAB_6 = 6;
    private static final int TAB_7 = 7;

    /**
     * Static, so every instance of this activity shares it. It must be set in initDatas before the
     * adapter is attached, because getCount returns it.
     */
    private static int TAB_COUNT;
    @BindView(R.id.tab_layout)
    private TabLayout mLayoutTab;
    @BindView(R.id.vp_tab_pager)
    private ViewPager mPageVp;
    public MyPagerAdapter adapter;
    /**
     * getPageTitle indexes this array, so its length must equal TAB_COUNT.
     */
    private String[] tabTitles;
    public String name;
    public String pn;
    public Company company;
    /**
     * Set in initDatas to "1", "2" or "3"; getItem reads it to choose the position mapping.
     */
    public String bt = "";

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void initDatas(JumpParameter jump) {

        SharedPreferences preferences = getSharedPreferences("sthj", MODE_PRIVATE);
        // The preference is stored as a string and parsed. A missing value falls back to "0" and
        // lands in the eight-tab branch, while a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(preferences.getString("companyBt", "0")) == 2) {
            bt = "2";
            TAB_COUNT = 7;
            tabTitles = new String[]{
                    "待承接", "待提货", "待运抵", "待收货",
                    "待审核", "待支付", "已完成"
            };
        } else if (Integer.parseInt(preferences.getString("companyBt", "0")) == 3) {
            bt = "3";
            TAB_COUNT = 7;
            tabTitles = new String[]{
                    "待承接", "待提货", "待运抵", "待收货",
                    "待审核", "待支付", "已完成"
            };
        } else {
            bt = "1";
            TAB_COUNT = 8;
            tabTitles = new String[]{
                    "二维码接单", "待承接", "待提货", "待运抵", "待收货",
                    "待审核", "待支付", "已完成"
            };
        }

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        name = getIntent().getStringExtra("name");
        pn = getIntent().getStringExtra("pn");
        pn = getIntent().getStringExtra("pn");
        // Falls back to an empty Company, so the QR-code tab is never given a null company.
        if ((company = (Company) getIntent().getSerializableExtra("company")) == null) {
            company = new Company();
        }

        mPageVp.setAdapter(adapter);
        // The currentId extra selects the opening tab, or 0 when it is absent.
        mPageVp.setCurrentItem(getIntent().getIntExtra("currentId", 0));
        mPageVp.setOffscreenPageLimit(0);
        // Called after setAdapter, so the tabs take their titles from getPageTitle.
        mLayoutTab.setupWithViewPager(mPageVp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Produces the tab fragments: their arguments come from getItem and their titles from
     * tabTitles.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            boolean isEtch = true;
            // In the seven-tab layout, positions 0 to 6 map directly to the states. In the
            // eight-tab layout every state moves up by one, so the state at position 2 here is at
            // position 3 there.
            if (bt == "2" || bt == "3") {
                switch (position) {
                    case TAB_0: {
                        bundle.putString("pagerType", "待承接");
                        break;
                    }
                    case TAB_1: {
                        bundle.putString("pagerType", "待提货");
                        break;
                    }
                    case TAB_2: {
                        bundle.putString("pagerType", "待运抵");
                        break;
                    }
                    case TAB_3: {
                        bundle.putString("pagerType", "待收货");
                        break;
                    }
                    case TAB_4: {
                        bundle.putString("pagerType", "待审核");
                        break;
                    }
                    case TAB_5: {
                        bundle.putString("pagerType", "待支付");
                        break;
                    }
                    case TAB_6: {
                        bundle.putString("pagerType", "已完成");
                        break;
                    }
                    // For a position outside the layout, isEtch stays false and getItem returns
                    // null.
                    default:
                        isEtch = false;
                        break;
                }
            } else {
                switch (position) {
                    case TAB_0: {
                        bundle.putString("name", name);
                        bundle.putString("pn", pn);
                        bundle.putSerializable("company", company);
                        bundle.putString("pagerType", "二维码接单");
                        break;
                    }
                    case TAB_1: {
                        bundle.putString("pagerType", "待承接");
                        break;
                    }
                    case TAB_2: {
                        bundle.putString("pagerType", "待提货");
                        break;
                    }
                    case TAB_3: {
                        bundle.putString("pagerType", "待运抵");
                        break;
                    }
                    case TAB_4: {
                        bundle.putString("pagerType", "待收货");
                        break;
                    }
                    case TAB_5: {
                        bundle.putString("pagerType", "待审核");
                        break;
                    }
                    case TAB_6: {
                        bundle.putString("pagerType", "待支付");
                        break;
                    }
                    case TAB_7: {
                        bundle.putString("pagerType", "已完成");
                        break;
                    }
                    default:
                        isEtch = false;
                        break;
                }
            }

            if (isEtch) {
                return OrderViewPagerFragment.newInstance(bundle);
            } else {
                return null;
            }
        }

        /**
         * POSITION_NONE makes the pager drop and re-instantiate each page whenever
         * notifyDataSetChanged is called, as setTitles does.
         */
        @Override
        public int getItemPosition(Object object) {
            // 告知FragmentPagerAdapter数据发生了改变，需要重新初始化
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Logs each position as the pager instantiates it; the base class does the actual
            // work.
            Log.e("zrg", "instantiateItem: 当前位置position=" + position);
            return super.instantiateItem(container, position);
        }

        /**
         * Only triggers notifyDataSetChanged; the titles are then read again from tabTitles
         * through getPageTitle.
         */
        public void setTitles() {
            notifyDataSetChanged();
        }
    }
}
