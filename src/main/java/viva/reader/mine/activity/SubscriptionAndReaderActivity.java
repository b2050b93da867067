/*
 * Shows two paged tabs of one user's relationship lists, subscriptions on page 0 and readers on
 * page 1, for the uid passed through invoke. onCreate reads the tab and uid from the Intent,
 * decides whether the viewer is that user, and sets the titles to match. It then wires a ViewPager
 * to a header of two tab layouts. Tab taps, page swipes and the initial selection all go through
 * setSubBtn or setReaderBtn, which keep exactly one tab highlighted. Hosted pages call back
 * through changeList, refreshSubNum and refreshReaderNum to update the header and the visible
 * list.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.meta.Login;
import viva.reader.mine.adapter.SubAndReaderPagerAdapter;

public class SubscriptionAndReaderActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Page indexes, also used as the value of the "subscriptionOrReader" extra; they must match
     * the pager's page order, because onClick and refreshTab hard-code 0 and 1.
     */
    public static final int SUBSCRIPTION = 0;
    public static final int READER = 1;

    private long uid;
    private int type;
    private boolean isSelf = true;

    private ImageView btnReturn;
    private TextView tvTitle;
    private ViewPager mPager;

    private SubAndReaderPagerAdapter subAndReaderPagerAdapter;

    private RelativeLayout subLayout;
    private ImageView subBottomLine;
    private TextView subTitle, subNum;

    private RelativeLayout readerLayout;
    private ImageView readerBottomLine;
    private TextView readerTitle, readerNum;

    /**
     * Both extras are read back in onCreate under the same keys, and uid must be put as a long so
     * that getLongExtra finds it.
     */
    public static void invoke(Context context, int type, long uid) {
        Intent intent = new Intent(context, SubscriptionAndReaderActivity.class);
        intent.putExtra("subscriptionOrReader", type);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_and_reader);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("subscriptionOrReader", SUBSCRIPTION);
            // A missing uid becomes -1, which is then compared against the logged-in id to set
            // isSelf.
            uid = intent.getLongExtra("uid", -1);
        }

        // The result picks between the "my" and the "his or her" title strings below.
        isSelf = Login.getLoginId(this) == uid;

        btnReturn = (ImageView) findViewById(R.id.btn_activity_subscription_and_reader_return);
        btnReturn.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_activity_subscription_and_reader_title);

        // This must run before the title texts are set, because it assigns subTitle and
        // readerTitle; otherwise those calls would hit null fields.
        initTabLayout();
        if (isSelf) {
            tvTitle.setText(R.string.my_subscription);
            subTitle.setText(R.string.my_subscription);
            readerTitle.setText(R.string.my_reader);
        } else {
            tvTitle.setText(R.string.his_or_her_subscription);
            subTitle.setText(R.string.his_or_her_subscription);
            readerTitle.setText(R.string.his_or_her_reader);
        }

        subAndReaderPagerAdapter = new SubAndReaderPagerAdapter(getSupportFragmentManager(), uid, this);
        mPager = (ViewPager) this.findViewById(R.id.view_pager);
        mPager.setOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // tear down the other page.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(subAndReaderPagerAdapter);

        // The header is highlighted directly here rather than left to onPageSelected, so the
        // requested tab shows as selected from the start.
        refreshTab(type);
        mPager.setCurrentItem(type);
    }

    private void initTabLayout() {

        subLayout = (RelativeLayout) findViewById(R.id.rl_sub_layout);
        subBottomLine = (ImageView) findViewById(R.id.sub_bottom_line);
        subTitle = (TextView) findViewById(R.id.sub_title);
        subNum = (TextView) findViewById(R.id.sub_num);

        readerLayout = (RelativeLayout) findViewById(R.id.rl_reader_layout);
        readerBottomLine = (ImageView) findViewById(R.id.reader_bottom_line);
        readerTitle = (TextView) findViewById(R.id.reader_title);
        readerNum = (TextView) findViewById(R.id.reader_num);

        subLayout.setOnClickListener(this);
        readerLayout.setOnClickListener(this);
    }

    /**
     * 修改关注列表
     */
    public void changeList(int position, int friends) {
        int current = mPager.getCurrentItem();
        Fragment fragment = subAndReaderPagerAdapter.getItemAt(current);
        if (fragment instanceof SubscriptionAndReaderFragment) {
            ((SubscriptionAndReaderFragment) fragment).changeList(position, friends);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_activity_subscription_and_reader_return) {
            finish();
        } else if (id == R.id.rl_sub_layout) {
            // The highlight is set here as well as through onPageSelected, because tapping the tab
            // that is already current causes no page change.
            setSubBtn();
            mPager.setCurrentItem(0);
        } else if (id == R.id.rl_reader_layout) {
            setReaderBtn();
            mPager.setCurrentItem(1);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        refreshTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Position 0 highlights subscriptions and 1 highlights readers; any other value leaves the
     * header as it is.
     */
    public void refreshTab(int position) {
        switch (position) {
            case 0:
                setSubBtn();
                break;
            case 1:
                setReaderBtn();
                break;
        }
    }

    private void setSubBtn() {
        // Each of these two setters sets its own tab's underline and selected state and clears the
        // other tab's, so exactly one tab stays highlighted.
        subBottomLine.setBackgroundResource(R.drawable.tab_selector);
        subTitle.setSelected(true);
        subNum.setSelected(true);

        // Resource id 0 removes the underline background.
        readerBottomLine.setBackgroundResource(0);
        readerTitle.setSelected(false);
        readerNum.setSelected(false);
    }

    private void setReaderBtn() {
        readerBottomLine.setBackgroundResource(R.drawable.tab_selector);
        readerTitle.setSelected(true);
        readerNum.setSelected(true);

        subBottomLine.setBackgroundResource(0);
        subTitle.setSelected(false);
        subNum.setSelected(false);
    }

    /**
     * Negative counts are ignored and leave the previous text in place; for num = 12, the string
     * "12" is formatted into sub_or_reader_num_str.
     */
    public void refreshSubNum(int num) {
        if (num >= 0) {
            String s = String.format(getString(R.string.sub_or_reader_num_str), num + "");
            subNum.setText(s);
        }
    }

    /**
     * Applies the same negative-count guard and formatting as refreshSubNum, but writes to the
     * reader tab's count.
     */
    public void refreshReaderNum(int num) {
        if (num >= 0) {
            String s = String.format(getString(R.string.sub_or_reader_num_str), num + "");
            readerNum.setText(s);
        }
    }
}
