/*
 * onCreate stacks two text views, then starts a request with returnId 34. DataDownloadTask routes
 * that reply back to showDetail on the main thread.
 */
package travel.itours.omura.tw;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Loads the object of the ShopId extra from the API server and shows its name and description.
 */
public class ShopDetailActivity extends Activity {

	/**
	 * Kept as a field so that showDetail can read the task's reply after it finishes.
	 */
	DataDownloadTask ht;
	TextView name;
	TextView desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		name = new TextView(this);
		desc = new TextView(this);
		layout.addView(name);
		layout.addView(desc);
		setContentView(layout);

		ht = new DataDownloadTask();
		ht.returnId = 34;
		ht.ctx = this;
		ht.mode = "2";
		ht.order = "3";
		// Identifies this install to the server, the same id on every run.
		ht.did = YoshizouUtil.getUUID(this);
		// The object id comes from the launching intent, set by MainActivity or a stamp row.
		ht.shopId = getIntent().getStringExtra("ShopId");
		ht.execute();
	}

	public void showDetail() {
		JSONObject object = ht.shopData.jsonObject;
		// A key missing from the reply, as after a failed request, shows as blank text rather than
		// throwing.
		name.setText(object.optString("name"));
		desc.setText(object.optString("desc"));
	}
}
