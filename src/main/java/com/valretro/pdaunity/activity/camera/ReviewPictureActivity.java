/*
 * Shows the strings from the "path" extra as a read-only swipeable pager, opening on the
 * "position" extra. One empty ImageView is created up front for each path, and Glide fills each
 * one only when the ViewPager instantiates that page. The back and next buttons step one page
 * within bounds, and both the finish button and the back key close the screen without setting a
 * result.
 */
package com.valretro.pdaunity.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bumptech.glide.Glide;
import com.valretro.pdaunity.R;

import java.util.ArrayList;

public class ReviewPictureActivity extends Activity implements OnClickListener {

    private ViewPager pager;
    private LinearLayout back;
    private LinearLayout next;
    private LinearLayout finish;
    private TextView count;
    private TextView positionTv;
    private int position;
    private ArrayList<String> mImageFilePath;
    /**
     * Holds one ImageView per path, in the same order, so the adapter can use its position index
     * for both lists.
     */
    private ArrayList<ImageView> viewList = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_picture);
        // initParam and initView must run before initPagerView, which reads the path list and
        // writes to the labels.
        initParam();
        initView();
        initPagerView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = this.getIntent();
        position = intent.getIntExtra("position", 0);
        // Required: getStringArrayListExtra yields null without it, and initPagerView calls size()
        // on the result.
        mImageFilePath = intent.getStringArrayListExtra("path");
    }

    private void initView() {
        pager = (ViewPager) findViewById(R.id.pager);
        back = (LinearLayout) findViewById(R.id.back);
        positionTv = (TextView) findViewById(R.id.position_tv);
        next = (LinearLayout) findViewById(R.id.next);
        count = (TextView) findViewById(R.id.count);
        finish = (LinearLayout) findViewById(R.id.finish);
    }

    private void initViewListener() {
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        finish.setOnClickListener(this);
    }

    public void initPagerView() {
        viewList.clear();
        // The 1-based label is set here because the page listener is only attached after the first
        // setCurrentItem; for example, position 0 of 3 shows "1" and "/3".
        positionTv.setText((position + 1) + "");
        count.setText("/" + mImageFilePath.size());
        for (String item : mImageFilePath) {
            // 创建imageView  并加入viewpager
            ImageView view = new ImageView(this);
            viewList.add(view);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 根据下标加载相片
                Glide.with(ReviewPictureActivity.this)
                        .load(mImageFilePath.get(position))
                        .into(viewList.get(position));
                // 将imageView加载到viewpager
                container.addView(viewList.get(position));
                // 返回imageView
                return viewList.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Any notifyDataSetChanged would rebuild every page; nothing in this class calls
                // it.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };
        pager.setAdapter(pagerAdapter);
        // Runs before the listener is registered, so this first jump does not pass through
        // onPageSelected.
        pager.setCurrentItem(position);
        pager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                positionTv.setText((arg0 + 1) + "");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // back stops at page 0 and next stops at getCount() - 1; with 3 pages, next on
                // page 2 does nothing.
                int currentItem = pager.getCurrentItem();
                if (currentItem > 0) {
                    pager.setCurrentItem(currentItem - 1);
                }
                break;
            case R.id.next:
                currentItem = pager.getCurrentItem();
                if (currentItem < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(currentItem + 1);
                }
                break;
            case R.id.finish:
                finishReviewPhoto();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        finishReviewPhoto();
    }

    private void finishReviewPhoto() {
        // Only closes the screen; no result intent is set, because nothing can be changed here.
        ReviewPictureActivity.this.finish();
    }
}
