/*
 * Shows a barcode's stored photo. The "photo" extra is the record's IMAGE path ("./bgimg/x.jpg"
 * from the query screen, "bgimg/x.jpg" from the others); it is joined to Constants.Basic_URL_Img
 * with one "/" and loaded with Glide.
 */
package com.telnovan.goodspda;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;

public class BGBarcodePhoto extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_barcode_photo);
		((TextView) findViewById(R.id.titleName)).setText("高清照片");
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		String photo = getIntent().getStringExtra("photo");
		Glide.with(this)
				.load(Constants.Basic_URL_Img + "/" + photo)
				.dontAnimate()
				.into((ImageView) findViewById(R.id.iv_barcode_photo));
	}
}
