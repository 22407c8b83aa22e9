/*
 * Shows a static information screen whose button fades briefly and closes it, while the system
 * back key does nothing here.
 */
package org.pelrito.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

public class InformationsActivity extends Activity {

	Button btn_back_;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_layout);
		
		btn_back_ = findViewById(R.id.button_back_info);
		
		btn_back_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(200);
				anim.setInterpolator(new LinearInterpolator());
				btn_back_.startAnimation(anim);

				// finish is called right after the fade starts and does not wait for it to
				// complete.
				InformationsActivity.this.finish();

			}
		});
	}

	// Back button is disabled on this screen
	@Override
	public void onBackPressed() {
		
	}
}
