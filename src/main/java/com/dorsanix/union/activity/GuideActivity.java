/*
 * Shows a swipeable guide of full-screen images, then sends the user on to the next screen.
 * onCreate binds the views, and initViewPager builds one ImageView per drawable, gives them to a
 * PagerAdapter and links a dot indicator to the pager. Three paths lead to leaveGuide: tapping the
 * skip text, tapping the last image, or dragging past the last page. The page listener detects
 * that last case from its stored position and scroll flag. leaveGuide chooses login or loading by
 * whether a token is stored, marks the guide as seen and finishes.
 */
package com.dorsanix.union.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.R;
import com.tencent.mmkv.MMKV;
import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.Objects;

public class GuideActivity extends AppCompatActivity {
    private final static String TAG = "GuideActivity";
    private ViewPager viewPager;
    private IndicatorView indicator_view;
    /**
     * Starts false and is cleared when each drag begins; settling or reaching idle sets it true
     * again.
     */
    private boolean isScrolled;
    /**
     * Last selected page index, 0 until a page is selected; compared with the last index (3 for
     * four images) when scrolling goes idle.
     */
    private int mPosition;
    /**
     * Pages appear in this array's order, and its length sets the page count and which page counts
     * as last.
     */
    private final int[] guide_drawable = new int[]{
            R.drawable.yfc_guide01,
            R.drawable.yfc_guide03,
            R.drawable.yfc_guide02,
            R.drawable.yfc_guide04
    };
    /**
     * Filled once in initViewPager; the adapter hands out these same instances instead of creating
     * a view per position.
     */
    private final ArrayList<ImageView> guide_imageView = new ArrayList<>();
    private TextView jump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager = findViewById(R.id.viewPager);
        indicator_view = findViewById(R.id.indicator_view);
        jump = findViewById(R.id.jump);


        initViewPager();
    }


    private void initViewPager() {

        for (int drawableId : guide_drawable) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(drawableId);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            guide_imageView.add(imageView);
        }
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        // Only the final page is clickable, so a tap there leaves the guide just like the skip
        // text does.
        guide_imageView.get(guide_imageView.size() - 1).setOnClickListener(
                v -> leaveGuide()
        );


        indicator_view.setSlideMode(3);
        indicator_view.setIndicatorStyle(0);
        indicator_view.setSliderHeight(getResources().getDimension(R.dimen.dimens_8));
        indicator_view.setSliderWidth(getResources().getDimension(R.dimen.dimens_8));
        indicator_view.setSliderColor(getResources().getColor(R.color.gray_999999), getResources().getColor(R.color.white));
        indicator_view.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                Log.i(TAG, "position----" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example: on the last page, a drag toward a further page gives DRAGGING then IDLE
                // with no SETTLING, so isScrolled is still false and the guide closes. A drag back
                // to the third page passes through SETTLING, which sets the flag true, so the
                // guide stays open.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // A drag on the last page that ended without settling leaves the guide
                        if (!isScrolled && mPosition == guide_imageView.size() - 1) {
                            leaveGuide();
                        }
                        // Re-arming to true means only a fresh drag can make the next idle close
                        // the guide.
                        isScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        isScrolled = true;
                        break;
                    default:
                        Log.i(TAG, "onPageScrollStateChanged-default");
                }
            }
        });

        jump.setOnClickListener(view -> leaveGuide());
    }

    private void leaveGuide() {

        // The token is read with an empty default, so a missing key leads to the login screen
        // class from MyApplication; any non-empty token leads to LoadingActivity.
        if (TextUtils.isEmpty((String) SpUtils.get("token", ""))) {
            startActivity(new Intent(this, MyApplication.getLoginActivityClass()));
        } else {
            startActivity(new Intent(this, LoadingActivity.class));
        }
        // requireNonNull throws if no default MMKV instance is returned, and then finish is not
        // reached.
        Objects.requireNonNull(MMKV.defaultMMKV()).encode("isGuide", true);
        finish();
    }

    class MyPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return guide_imageView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;

            imageView = guide_imageView.get(position);
            // The shared view must have no parent here; destroyItem removing it is what lets the
            // same instance be added again when its page comes back.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
