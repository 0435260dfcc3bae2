/*
 * Shows a titled page whose only action is the left button, which closes it; the right header
 * button is hidden, and other clicks are ignored.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlera.wuliaotu.R;

/**
 * 更多推广（推广界面的"更多推广"）：只有标题和返回。
 */
public class ExpandMoreActivity extends Activity implements View.OnClickListener {
	private Button btnLeft, btnRight;
	private TextView tvTittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expand_more_layout);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		// INVISIBLE rather than GONE keeps the header layout the same as on screens that use the
		// right button.
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("更多推广");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		}
	}

}
