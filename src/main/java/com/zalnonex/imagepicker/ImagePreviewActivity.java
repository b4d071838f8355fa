/*
 * Full-screen pager over every image in PickerAdapter.allList, opened from the picker grid at the
 * image that was tapped. The check icon adds or removes the current image in the shared
 * PickerAdapter.checkedList, under the same limit as the grid. The counter shows how many are
 * selected against how many are allowed. Back finishes without a result, and confirm returns
 * RESULT_OK so the picker runs its confirm step. Both static lists must exist, so this screen
 * works only while the picker's adapter is alive.
 */
package com.zalnonex.imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.fresco.FrescoImageLoader;

/**
 * 图片展示界面
 */
public class ImagePreviewActivity extends AppCompatActivity {

    ViewPager vpImg;
    Button btBack;
    ImageView ivCheck;
    TextView tvNum;
    TextView tvConfirm;
    PreviewAdapter previewAdapter;
    Context mContext;
    View.OnClickListener onClickListener;


    /**
     * The selection limit, which is the picker's mMaxCount passed as the "count" extra. A value of
     * 1 means single-select.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The BigImageViewer loader must be set before PreviewAdapter shows any BigImageView.
        BigImageViewer.initialize(FrescoImageLoader.with(this));
        setContentView(R.layout.activity_image_preview);
        setNoTitle();
        findViewById();
        setAdapter();
        setNum();

    }

    private void setNum() {
        // Defaults to 1 when the extra is absent. The counter reads selected/limit, for example
        // 2/3, and is greyed when the selection is empty.
        count = getIntent().getIntExtra("count", 1);
        tvNum.setText(PickerAdapter.checkedList.size() + "/" + count);
        if (PickerAdapter.checkedList.size() == 0) {
            tvNum.setTextColor(Color.parseColor("#808080"));
            tvConfirm.setTextColor(Color.parseColor("#808080"));
            tvConfirm.setBackgroundResource(R.drawable.bg_item_type);
        } else {
            tvNum.setTextColor(Color.parseColor("#f0f0f0"));
            tvConfirm.setTextColor(Color.parseColor("#f0f0f0"));
            tvConfirm.setBackgroundResource(R.drawable.bg_confirm);
        }
    }

    private void setAdapter() {
        previewAdapter = new PreviewAdapter();
        vpImg.setAdapter(previewAdapter);
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The pager index i is an index into allList. That is why the grid subtracts its
                // camera tile before passing "position".
                if (PickerAdapter.checkedList.contains(PickerAdapter.allList.get(i))) {
                    ivCheck.setImageResource(R.drawable.radio_checked);
                } else {
                    ivCheck.setImageResource(R.drawable.radio_unchecked);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
        vpImg.setOnPageChangeListener(onPageChangeListener);
        // Opens on the image that was tapped in the grid; page 0 is selected without a callback, so its check
        // icon is set here.
        vpImg.setCurrentItem(getIntent().getIntExtra("position", 0));
        onPageChangeListener.onPageSelected(vpImg.getCurrentItem());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending image loads so none of them finishes after the activity is gone.
        BigImageViewer.imageLoader().cancelAll();
    }

    private void findViewById() {
        vpImg = findViewById(R.id.vp_img);
        btBack = findViewById(R.id.btn_back);
        tvNum = findViewById(R.id.tv_num);
        tvConfirm = findViewById(R.id.tv_confirm);
        ivCheck = findViewById(R.id.ll_check);
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    finish();
                } else if (v.getId() == R.id.tv_confirm) {
                    // No data is attached here. The chosen paths are already in
                    // PickerAdapter.checkedList, which the picker reads when it handles this
                    // result.
                    setResult(RESULT_OK);
                    finish();
                } else if (v.getId() == R.id.ll_check) {
                    // The same rules as the grid apply. A checked image is unchecked. In
                    // single-select the new image replaces the old one. In multi-select it is
                    // added only while below the limit, so with count 3 and three images chosen a
                    // tap changes nothing.
                    String url = PickerAdapter.allList.get(vpImg.getCurrentItem());
                    if (PickerAdapter.checkedList.contains(url)) {
                        PickerAdapter.checkedList.remove(url);
                        ivCheck.setImageResource(R.drawable.radio_unchecked);
                    } else if (count == 1) {
                        PickerAdapter.checkedList.clear();
                        PickerAdapter.checkedList.add(url);
                        ivCheck.setImageResource(R.drawable.radio_checked);
                    } else if (PickerAdapter.checkedList.size() < count) {
                        PickerAdapter.checkedList.add(url);
                        ivCheck.setImageResource(R.drawable.radio_checked);
                    }
                    setNum();
                }
            }
        };
        btBack.setOnClickListener(onClickListener);
        tvConfirm.setOnClickListener(onClickListener);
        ivCheck.setOnClickListener(onClickListener);
    }

    private void setNoTitle() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
    }
}
