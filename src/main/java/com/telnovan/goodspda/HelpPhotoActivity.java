/*
 * Shows a download QR image loaded from the address cached under QR, with an exit button that
 * closes the screen.
 */
package com.telnovan.goodspda;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telnovan.bg.R;

public class HelpPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_photo);
        initView();
    }

    /**
     * 组件初始化，加载下载二维码图片
     */
    void initView() {
        ImageView iv_help_download = (ImageView) findViewById(R.id.iv_help_download);
        Button btn_exit = (Button) findViewById(R.id.btn_exit);
        // Closing uses the same slide-out animation pair as the other help screens.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        // Glide shows the bundled qr300x300 drawable until the cached image loads, and dontAnimate
        // swaps the image in without a fade.
        Glide.with(this)
                .load(mACache.getAsString(QR))
                .dontAnimate()
                .placeholder(R.drawable.qr300x300)
                .into(iv_help_download);
    }
}
