/*
 * doInBackground builds a GET URL from the api_url string plus every field that is set, reads the
 * whole body and parses it into shopData.jsonObject. onPostExecute then runs on the main thread,
 * refreshes the shared stamp list if the reply has one, and calls the receiver chosen by returnId.
 * Callers set the fields and ctx before execute().
 */
package travel.itours.omura.tw;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the API server and hands the reply on by returnId: 32 the stamp list to
 * StampActivity.showShop, 33 a recorded entry to StampActivity.loadData, 34 an object to
 * ShopDetailActivity.showDetail and 99 a beacon to BeaconService.showMessage. A failed request
 * leaves an empty reply.
 */
public class DataDownloadTask extends AsyncTask<Void, Void, Void> {
	Context ctx;
	int returnId;
	String mode;
	String order;
	String did;
	String appId;
	String shopId;
	String subId;
	int major;
	int minor;
	/**
	 * Its jsonObject starts with no keys. A failed request therefore still reaches onPostExecute
	 * and hands on a reply in which every opt lookup finds nothing.
	 */
	shopDataObject shopData = new shopDataObject();

	@Override
	protected Void doInBackground(Void... params) {
		// names and values are matched by index, so the two arrays must stay in the same order.
		// returnId is sent as req. major and minor are boxed ints and are never null, so they are
		// always sent, as 0 when unset. Unset Strings are left out.
		String[] names = { "req", "mode", "order", "did", "appId", "shopId", "subId", "major", "minor" };
		Object[] values = { returnId, mode, order, did, appId, shopId, subId, major, minor };
		Uri.Builder uri = Uri.parse(ctx.getString(R.string.api_url)).buildUpon();
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				uri.appendQueryParameter(names[i], values[i].toString());
			}
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole body is gathered before parsing, because JSONObject needs the complete
			// text.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			shopData.jsonObject = new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.d("itours", "request " + returnId + " failed: " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Only a reply carrying a list array replaces the shared list. Detail and beacon replies
		// leave it as it was.
		JSONArray list = shopData.jsonObject.optJSONArray("list");
		if (list != null) {
			// Both collections are cleared first, so ids from an earlier list cannot linger beside
			// the new ones.
			shopDataObject.shopList.clear();
			shopDataObject.shopData.clear();
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.optJSONObject(i);
				shopDataObject.shopList.add(entry.optString("id"));
				shopDataObject.shopData.put(entry.optString("id"), entry);
			}
		}
		// A returnId not listed here gets no hand-on.
		switch (returnId) {
		case 32:
			StampActivity.showShop();
			break;
		case 33:
			StampActivity.loadData();
			break;
		// For this id, ctx must be the ShopDetailActivity that started the task.
		case 34:
			((ShopDetailActivity) ctx).showDetail();
			break;
		case 99:
			BeaconService.showMessage();
			break;
		}
	}
}
