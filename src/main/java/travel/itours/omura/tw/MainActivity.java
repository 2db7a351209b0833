/*
 * onCreate starts BeaconService, makes a single stamp-rally button the whole screen, and then
 * checks the launching intent for beacon extras.
 */
package travel.itours.omura.tw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The launcher: starts BeaconService and offers the stamp rally. Opened with beacon_flag 1 (from
 * the beacon notification or CallDialogActivity), it opens the beacon's object.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on every creation. A service that is already running just receives another
		// start request.
		startService(new Intent(this, BeaconService.class));

		Button stamp = new Button(this);
		stamp.setText(R.string.stamp_rally);
		stamp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, StampActivity.class));
			}
		});
		setContentView(stamp);

		// Any other beacon_flag value, or none, only shows the button. beacon_object_id is passed
		// on unchanged as ShopId.
		if (getIntent().getIntExtra("beacon_flag", 0) == 1) {
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("ShopId", getIntent().getStringExtra("beacon_object_id"));
			startActivity(intent);
		}
	}
}
