/*
 * Shows a stamp-rally screen. onResume sizes the header for a 640-unit-wide design, then loadData
 * starts a returnId 32 DataDownloadTask behind a progress dialog, and showShop turns the task's
 * data and shopDataObject's entries into rows of views. Each action button stores its row index in
 * no and an action code in action, then calls startGpsGet, which runs the action at once or, for
 * entries with gps 1, waits for a location fix and lets checkGps run it within 500 metres. Camera,
 * tweet, do-type and Facebook share paths end by sending a returnId 33 task with the entry's id
 * and stamp_id. Most state is static, so the static button handlers and callbacks reach the live
 * activity through ctx, mDialog and ht.
 */
package travel.itours.omura.tw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StampActivity extends Activity {

	/**
	 * Container that onResume clears and showShop refills; every view is placed in it by pixel
	 * margins computed from design units times per.
	 */
	static RelativeLayout scrollView;
	/**
	 * Scale from the 640-unit design to real pixels, width / 640; a 1080 px wide display gives
	 * 1.6875, so a 600-unit row button becomes (int) 1012.5 = 1012 px.
	 */
	static float per;
	int width;
	int height;
	/**
	 * Set in onCreate to the newest instance; the static methods start activities and show dialogs
	 * through it, casting it to Activity where a request code is needed.
	 */
	static Context ctx;
	static File dir;
	/**
	 * Most recently created task; showShop reads clear, user_score and msg from its shopData, so
	 * it reads whichever task was last assigned here.
	 */
	static DataDownloadTask ht = null;
	static Activity ac;
	static ProgressDialog mDialog;
	// 位置情報系
	static SimpleLocationManager simpleLocationManager;
	static LocationManager locMan;
	static volatile Location curLocation = null;
	// 選択店
	static int no = 0;
	/**
	 * Set by checkGps from the chosen entry's object_id before the action runs.
	 */
	static int stamp_object_id;
	// 選択アクション
	static int action = 0;

	File picFile = null;

	// 写真登録したかどうか
	static int make = 0;

	// 言語
	static int lang = 1;

	/**
	 * Facebook step to run once login completes; handlePendingAction only acts on POST_PHOTO,
	 * while POST_STATUS_UPDATE is stored by startFacebook and then cleared with no action.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	private ProfileTracker profileTracker;
	private CallbackManager callbackManager;
	private static ShareDialog shareDialog;
	/**
	 * Kept across recreation by onSaveInstanceState and restored in onCreate with valueOf on the
	 * saved enum name.
	 */
	private static PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Computed once in onCreate; when true startFacebook always uses the share dialog and never
	 * the ShareApi fallback.
	 */
	private static boolean canPresentShareDialog;
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
	private static final String PERMISSION = "publish_actions";

	/**
	 * Registered with shareDialog and also passed to ShareApi.share; a success that carries a post
	 * id submits the same returnId 33 request as photoToken, but without showing mDialog.
	 */
	private static FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

		@Override
		public void onCancel() {
			Log.d("itours", "Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("itours",
					String.format("Error: %s", error.toString()));
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			// 写真送信
			if (result.getPostId() != null) {
				ht = new DataDownloadTask();
				ht.returnId = 33;
				// Uses the row index saved in no when the action button was pressed, so no must
				// not change before the share finishes.
				String stampsub_id = shopDataObject.shopList.get(no);
				JSONObject stampsub = shopDataObject.shopData
						.get(stampsub_id);
				// If id or stamp_id is missing the exception is only printed and the task below
				// still executes with those fields unset.
				try {
					ht.subId = stampsub.getString("id");
					ht.shopId = stampsub.getString("stamp_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ht.ctx = ctx;
				ht.mode = "2";
				ht.order = "3";
				ht.did = YoshizouUtil.getUUID(ctx);
				ht.execute();
			}
		}
	};

	/**
	 * No-op listener handed to every stamp image in showShop.
	 */
	private static final UrlImageView.OnImageLoadListener imageLoadListener = new UrlImageView.OnImageLoadListener() {
		@Override
		public void onStart(String url) {
		}

		@Override
		public void onComplete(String url) {
		}
	};

	// ////////////////////////////////////////////////////////////////////////////////////////
	// リスナー関連
	// ////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stamp);
		
		// Static code reaches this instance through ctx, so it must be set before any button or
		// callback can fire.
		ctx = this;
		ImageButton imgButton = null;
		imgButton = (ImageButton) this
				.findViewById(R.id.header_btn_back);
		imgButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only wraps the system service here; updates start in startGpsGet and stop in checkGps.
		simpleLocationManager = new SimpleLocationManager(locationManager);
		mDialog = new ProgressDialog(this);
		ac = this;

		 // facebook setting
		FacebookSdk.sdkInitialize(getApplicationContext());
		// onActivityResult forwards every result to this manager, which is how login and share
		// dialogs deliver their outcomes.
		callbackManager = CallbackManager.Factory.create();
		// On login success the pending action runs; on cancel, or on an authorization error, a
		// pending action is dropped after an alert.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				handlePendingAction();
				updateUI();
			}
			@Override
			public void onCancel() {
				if (pendingAction != PendingAction.NONE) {
					showAlert();
					pendingAction = PendingAction.NONE;
				}
				updateUI();
			}
			@Override
			public void onError(FacebookException exception) {
				if (pendingAction != PendingAction.NONE
						&& exception instanceof FacebookAuthorizationException) {
					showAlert();
					pendingAction = PendingAction.NONE;
				}
				updateUI();
			}
			private void showAlert() {
				new AlertDialog.Builder(StampActivity.this)
						.setTitle("キャンセル")
						.setMessage(
								"Facebookに関する権限が見つかれませんでした"
								)
						.setPositiveButton("OK", null).show();
			}
		});
		// Restores the action stored by onSaveInstanceState so a login that finishes after
		// recreation can still run it.
		if (savedInstanceState != null) {
			String name = savedInstanceState
					.getString(PENDING_ACTION_BUNDLE_KEY);
			pendingAction = PendingAction.valueOf(name);
		}
		// Also runs the pending action when the profile changes; handlePendingAction clears it
		// first, so only one of this and the login callback acts. Stopped in onDestroy.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile) {
				updateUI();
				handlePendingAction();
			}
		};
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareCallback);
		// Checked against link content, the only kind startFacebook builds.
		canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
	
	}

	/**
	 * Shows a non-cancelable Loading dialog and replaces ht with a returnId 32 request (mode 2,
	 * order 3, empty shopId, appId from lang, device UUID as did). A dialog still showing is
	 * dismissed first so show can be called again.
	 */
	public static void loadData() {
		mDialog.setCancelable(false);
		if(mDialog != null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		mDialog.setMessage("Loading");
		mDialog.show();
		ht = new DataDownloadTask();
		ht.returnId = 32;
		ht.ctx = ctx;
		ht.mode = "2";
		ht.did = YoshizouUtil.getUUID(ctx);
		ht.order = "3";
		ht.shopId = "";
		ht.appId = Integer.toString(lang);
		ht.execute();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}
	@Override
	protected void onDestroy() {
		profileTracker.stopTracking();
		super.onDestroy();
	}
	private void updateUI() {
	}
	/**
	 * Resets pendingAction to NONE before acting, so a callback fired while the action runs cannot
	 * repeat it.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;
		switch (previouslyPendingAction) {
		case NONE:
			break;
		case POST_PHOTO:
			startFacebook();
			break;
		case POST_STATUS_UPDATE:
			break;
		}
	}

	/**
	 * True only when an access token exists and its granted permissions include publish_actions.
	 */
	private static boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains(PERMISSION);
	}

	/**
	 * With a token that has publish permission, runs the action now; with a token lacking it, asks
	 * for publish login and leaves the action pending for the login callback; with no token, runs
	 * it only when allowNoToken is true.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
				return;
			} else {
				// We need to get new permissions, then complete the action when
				// we get called back.
				LoginManager.getInstance().logInWithPublishPermissions(
						this, Arrays.asList(PERMISSION));
				return;
			}
		}
		if (allowNoToken) {
			pendingAction = action;
			handlePendingAction();
		}
	}


	@Override
	protected void onResume() {
		// onActivityResult sets make to 1 after saving a camera photo and runs before onResume, so
		// returning from the camera skips one rebuild and reload; make is then reset to 0.
		if (make == 0) {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();
		per = width / 640.0f;
		dir = getFilesDir();
		ImageView image = null;
		ImageButton imageBtn = null;
		RelativeLayout.LayoutParams params;

		image = (ImageView) this
				.findViewById(R.id.cource_top_bg1);
		params = new RelativeLayout.LayoutParams((int) (640 * per),
				(int) (86 * per));
		params.setMargins((int) (0 * per), (int) (0 * per), 0, 0);
		image.setLayoutParams(params);

		imageBtn = (ImageButton) this
				.findViewById(R.id.header_btn_back);
		params = new RelativeLayout.LayoutParams((int) (110 * per),
				(int) (80 * per));
		params.setMargins((int) (0 * per), (int) (0 * per), 0, 0);
		imageBtn.setLayoutParams(params);

		scrollView = (RelativeLayout) this
				.findViewById(R.id.sagemon_scrollview);
		// Old rows are removed before loadData starts a new download.
		scrollView.removeAllViews();
		loadData();
		}
		make = 0;
		super.onResume();
	}

	/**
	 * Dismisses the loading dialog and rebuilds the list. Heights are in design units: the message
	 * block starts at y1 = 100 + 60 + 60 = 220, rows start at 650 and step by 220, so with three
	 * entries the rows sit at 650, 870 and 1090 and the completion button at 1310.
	 */
	@SuppressWarnings("deprecation")
	public static void showShop() {
		if(mDialog != null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		ImageView image = null;
		UrlImageView url = null;
		TextView text = null;
		RelativeLayout.LayoutParams params = null;
		MyImageButton imageBtn = null;
		float H = 60;
		float h = 150 * per;
		scrollView.removeAllViews();
		int y1 = 100;
		int clear = 0;
		image = new ImageView(ctx);
		image.setBackgroundResource(R.drawable.stamp_bg2);
		params = new RelativeLayout.LayoutParams((int) (600 * per),
				(int) (H * per));
		params.setMargins((int) (20 * per), (int) (102 * per), 0, 0);
		scrollView.addView(image, params);
		
		// ヘルプ
		imageBtn = new MyImageButton(ctx);
		imageBtn.setBackgroundResource(R.drawable.stamp_btn_help);
		imageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				help();
			}
		});
		params = new RelativeLayout.LayoutParams((int) (82 * per),
				(int) (36 * per));
		params.setMargins((int) (528 * per), (int) (111 * per), 0, 0);
		scrollView.addView(imageBtn, params);

		y1 = (int) (y1 + H + H);
		int point = 0;
		// A JSON error in any row ends row building and the point sum there; the clear test below
		// still runs with what was read, and if clear itself was unreadable it stays 0 so the
		// completion button is shown.
		try {
			clear = ht.shopData.jsonObject.getInt("clear");
			//点数 
			text = new TextView(ctx);
			params = new RelativeLayout.LayoutParams(
					(int) (440 * per), (int) (40 * per));
			params.setMargins((int) (100* per),
					(int) (112* per), 0, 0);
			text.setText("点:"
					+ ht.shopData.jsonObject.getInt("user_score"));
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER_VERTICAL);
			scrollView.addView(text, params);
			
			text = new TextView(ctx);
			params = new RelativeLayout.LayoutParams(
					(int) (540 * per), (int) (410 * per));
			params.setMargins((int) (50 * per),
					(int) (y1 * per), 0, 0);
			text.setText(
					ht.shopData.jsonObject.getString("msg")
							);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER_VERTICAL);
			scrollView.addView(text, params);
			
			y1 = y1 + 430;
			
			for(int i = 0;i < shopDataObject.shopList.size();i++ ) {
				String stampsub_id = shopDataObject.shopList.get(i);
				JSONObject stampsub = shopDataObject.shopData
						.get(stampsub_id);
	// ボタン
				imageBtn = new MyImageButton(ctx);
				imageBtn.setBackgroundResource(R.drawable.stamp_btn1);
				// Each button carries its row index so its click handler can find the entry in
				// shopList.
				imageBtn.no = i;
				imageBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						objectDetail((MyImageButton) v);
					}
				});
				params = new RelativeLayout.LayoutParams((int) (600 * per),
						(int) (210 * per));  
				params.setMargins((int) (30 * per), (int) (y1 * per), 0, 0);
				scrollView.addView(imageBtn, params);
	
	// アクションボタン
				imageBtn = new MyImageButton(ctx);
				// A completed entry gets a plain button with no listener; otherwise type 1 opens
				// the camera, 2 the SNS choice, 4 calls photoToken, and any other or missing type
				// opens the quiz.
				if(stampsub.has("complete") && stampsub.get("complete") != null && stampsub.getInt("complete") == 1) {
					imageBtn.setBackgroundResource(R.drawable.stamp_btn2);
				} else
					if(stampsub.has("type") && stampsub.get("type") != null && stampsub.getInt("type") == 1) {
						imageBtn.setBackgroundResource(R.drawable.stamp_btn2a);
						imageBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								cameraBtnPush((MyImageButton) v);
							}
						});
					} else if(stampsub.has("type") && stampsub.get("type") != null && stampsub.getInt("type") == 2) {
						imageBtn.setBackgroundResource(R.drawable.stamp_btn2b);
						imageBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								snsBtnPush((MyImageButton) v);
							}
						});
					} else if(stampsub.has("type") && stampsub.get("type") != null && stampsub.getInt("type") == 4) {
						imageBtn.setBackgroundResource(R.drawable.stamp_btn2d);
						imageBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								doBtnPush((MyImageButton) v);
							}
						});
						
					} else {
						imageBtn.setBackgroundResource(R.drawable.stamp_btn2c);
						imageBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								quizBtnPush((MyImageButton) v);
							}
						});
					}
				imageBtn.no = i;
				params = new RelativeLayout.LayoutParams((int) (141 * per), 
						(int) (150 * per));
				params.setMargins((int) (489 * per), 
						(int) ((y1 + 60)  * per), 0, 0);
				scrollView.addView(imageBtn, params);
	
				// タイトル  
				text = new TextView(ctx);
				params = new RelativeLayout.LayoutParams(
						(int) (460 * per), (int) (50 * per));
				params.setMargins((int) (90  * per),
						(int) ((y1 + 4) * per), 0, 0);
				text.setText(stampsub
						.getString("title"));
				text.setTextColor(Color.WHITE);
				text.setGravity(Gravity.CENTER_VERTICAL);
				scrollView.addView(text, params);
				
				// 概要
				text = new TextView(ctx);
				params = new RelativeLayout.LayoutParams(
						(int) (250 * per), (int) (110 * per));
				params.setMargins((int) (230  * per),
						(int) ((y1 + 70) * per), 0, 0);
				text.setText(stampsub
						.getString("desc"));
				text.setTextColor(Color.BLACK);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (15 * per));
				text.setGravity(Gravity.CENTER_VERTICAL);
				scrollView.addView(text, params);
				
				// 点数
				text = new TextView(ctx);
				params = new RelativeLayout.LayoutParams(
						(int) (250 * per), (int) (24 * per));
				params.setMargins((int) (230  * per),
						(int) ((y1 + 180) * per), 0, 0);
				text.setText("点:"+stampsub
						.getString("point"));
				text.setTextColor(Color.BLACK);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (15 * per));
				text.setGravity(Gravity.CENTER_VERTICAL);
				scrollView.addView(text, params);
				
				// スタンプ
				url = new UrlImageView(ctx);
				params = new RelativeLayout.LayoutParams(
						(int) (180 * per), (int) (132 * per));
				params.setMargins((int) (40  * per),
						(int) ((y1 + 70) * per), 0, 0);
				// The image address is built from the entry's stamp_id and id.
				url.setImageUrl("http://img.stamp-tour.example/stamp/101/" + stampsub
						.getString("stamp_id") +"_"+ stampsub
						.getString("id")+".jpg", imageLoadListener);
				scrollView.addView(url, params);
				
				// An entry without complete counts as not done, as for its action button above.
				// Any other key missing in this loop throws, which ends the loop at this entry.
				if (stampsub.optInt("complete") == 1) {
					point = point + stampsub.getInt("point");
				}
				y1 = y1 + 220;
			}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		// Shown when the points of completed entries reach clear; with clear 30 and completed
		// entries worth 10 and 20, point is 30 and the button appears.
		if (point >= clear) {
			// クイズ完了
			imageBtn = new MyImageButton(ctx);
			imageBtn.setBackgroundResource(R.drawable.stamp_btn3);
			imageBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					stampComplete();
				}
			});
			params = new RelativeLayout.LayoutParams((int) (280 * per),
					(int) (65 * per));
			params.setMargins((int) (180* per), (int) (y1 * per), 0, 0);
			scrollView.addView(imageBtn, params);
		}
		y1 = y1 + 220;
}
	/**
	 * Opens the completion page in WebActivity, identified by the device UUID.
	 */
	public static void stampComplete() {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("url", "https://stamp-tour.example/quiz_complete.php?appId=3&did=" + YoshizouUtil.getUUID(ctx));
        intent.setAction(Intent.ACTION_VIEW);
        ctx.startActivity(intent);
	}
	public static void help() {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("url", "http://stamp-tour.example/stamp_help.php?appId=3");
        intent.setAction(Intent.ACTION_VIEW);
        ctx.startActivity(intent);
	}
	/**
	 * Each onClickBtn method returns its own retId, from 1 to 4, to the caller with RESULT_OK and
	 * closes this screen.
	 */
	public void onClickBtn1() {
		Intent intentRet = new Intent();
		intentRet.putExtra("retId", 1);
		setResult(RESULT_OK, intentRet);
		finish();
	}

	public void onClickBtn2() {
		Intent intentRet = new Intent();
		intentRet.putExtra("retId", 2);
		setResult(RESULT_OK, intentRet);
		finish();
	}

	public void onClickBtn3() {
		Intent intentRet = new Intent();
		intentRet.putExtra("retId", 3);
		setResult(RESULT_OK, intentRet);
		finish();
	}

	public void onClickBtn4() {
		Intent intentRet = new Intent();
		intentRet.putExtra("retId", 4);
		setResult(RESULT_OK, intentRet);
		finish();
	}

	/**
	 * Action codes shared by the four push handlers and read by startGpsGet and checkGps: 1
	 * camera, 2 SNS, 3 quiz, 4 direct photoToken.
	 */
	public static void cameraBtnPush(MyImageButton v) {
		no = v.no;
		action = 1;
		startGpsGet();
	}
	public static void quizBtnPush(MyImageButton v) {
		no = v.no;
		action = 3;
		startGpsGet();
	}

	public static void snsBtnPush(MyImageButton v) {
		no = v.no;
		action = 2;
		startGpsGet();
	}
	
	public static void doBtnPush(MyImageButton v) {
		no = v.no;
		action = 4;
		startGpsGet();
	}
	
	/**
	 * Runs from onUpdateLocation: closes the waiting dialog, stops location updates and measures
	 * from the manager's current location to the entry's lat and lon. At 480 m the stored action
	 * runs; at 520 m only an Error alert appears.
	 */
	public void checkGps() {
		String stampsub_id = shopDataObject.shopList.get(no);
		JSONObject stampsub = shopDataObject.shopData
				.get(stampsub_id);
		float range = 0.0f;
		try {
			if(mDialog != null){
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
			simpleLocationManager.stop();
			Location dLoc = new Location("FourSqareApi");
			stamp_object_id = stampsub.getInt("object_id");
			dLoc.setLatitude(stampsub.getDouble("lat"));
			dLoc.setLongitude(stampsub.getDouble("lon"));
			range = simpleLocationManager.currentLocation.distanceTo(dLoc);
			if (range <= 500.0f) {
				if (action == 1) {
					startCamera();
				}
				if (action == 2){
					startSNS();
				}
				if (action == 3) {
					startQuiz();
				}
				if (action == 4) {
					photoToken();
				}
			} else {
				new AlertDialog.Builder(ctx)
				// ダイアログの設定
				.setMessage("Error")
				// ダイアログメッセージ
				.setCancelable(true) // 戻るボタンの使用可否
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Offers Facebook or Twitter; Cancel and the back button just close the dialog.
	 */
	public static void startSNS() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		alertDialogBuilder.setTitle("SNS");
		// アラートダイアログのメッセージを設定します
		alertDialogBuilder.setMessage("");
		alertDialogBuilder.setPositiveButton("facebook", new DialogInterface.OnClickListener() {
			// アラートダイアログのボタンがクリックされた時に呼び出されるコールバックリスナーです
			public void onClick(DialogInterface dialog, int which) {
				startFacebook();		
				}
		});
		alertDialogBuilder.setNeutralButton("twitter", new DialogInterface.OnClickListener() {
			// アラートダイアログのボタンがクリックされた時に呼び出されるコールバックリスナーです
			public void onClick(DialogInterface dialog, int which) {
				startTwitter();
				}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			// アラートダイアログのボタンがクリックされた時に呼び出されるコールバックリスナーです
			public void onClick(DialogInterface dialog, int which) {
				}
		});
		// アラートダイアログのキャンセルが可能かどうかを設定します
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		// アラートダイアログを表示します
		alertDialog.show();

	}
	/**
	 * Request code 1001 is matched in onActivityResult, where RESULT_OK leads to photoToken.
	 */
	public static void startTwitter() {
		Intent tweetIntent = new TweetComposer.Builder(ctx)
		.text("#长崎 大村观光指南")
		.createIntent();
		((Activity) ctx).startActivityForResult(tweetIntent, 1001);
	}
	/**
	 * Prefers the share dialog, then a direct ShareApi post when a profile and publish permission
	 * exist; otherwise it only records POST_STATUS_UPDATE, which handlePendingAction clears
	 * without posting.
	 */
	public static void startFacebook() {
		Profile profile = Profile.getCurrentProfile();
		ShareLinkContent content = new ShareLinkContent.Builder()
		.setContentTitle("长崎 大村观光指南")
		.setContentDescription("长崎 大村观光指南")
		.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=travel.itours.omura.cn"))
		.build();

		if (canPresentShareDialog) {
			shareDialog.show(content);
		} else if (profile != null && hasPublishPermission()) {
			ShareApi.share(content, shareCallback);
		} else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
		
	}
	/**
	 * Entries whose gps value is not 1 run their action at once; if gps cannot be read, the code
	 * falls through to the location lookup. Otherwise updates start with a 15000 timeout and a
	 * non-cancelable dialog that checkGps or onLocationTimeout dismisses.
	 */
	public  static void startGpsGet() {
		String stampsub_id = shopDataObject.shopList.get(no);
		JSONObject stampsub = shopDataObject.shopData
				.get(stampsub_id); 
		try {
			Log.d("itours","GPS:"+stampsub.getInt("gps"));
			if (stampsub.getInt("gps") != 1) {
				if (action == 1) {
					startCamera();
				}
				if (action == 2){
					startSNS();
				}
				if (action == 3) {
					startQuiz();
				}
				if (action == 4) {
					photoToken();
				}
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		simpleLocationManager.timeout = 15000;
		simpleLocationManager.start();
		mDialog.setCancelable(false);
		if(mDialog != null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		mDialog.setMessage(" ");
		mDialog.show();
	}
	/**
	 * Request code 1000 is handled in onActivityResult, which reads the thumbnail from the result
	 * extras under data.
	 */
	public static void startCamera(){
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		((Activity) ctx).startActivityForResult(intent, 1000);
	}
	public static void startQuiz() {
		Intent intent = new Intent(ctx, WebActivity.class);
		String stampsub_id = shopDataObject.shopList.get(no);
		// The shopList key of the chosen row is sent as stamp_id.
		intent.putExtra("url", "https://stamp-tour.example/quiz.php?appId=3&did=" + YoshizouUtil.getUUID(ctx) + "&stamp_id="+stampsub_id);
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);
	}
	/**
	 * Opens the detail screen with object_id as a string under ShopId; any failure, such as a
	 * missing object_id, is swallowed and nothing opens.
	 */
	public static void objectDetail(MyImageButton v) {
		String stampsub_id = shopDataObject.shopList.get(v.no);
		JSONObject stampsub = shopDataObject.shopData
				.get(stampsub_id);
		Intent intent = new Intent(ctx, ShopDetailActivity.class);
		try {
			intent.putExtra("ShopId", stampsub.getInt("object_id")+"");
			intent.setAction(Intent.ACTION_VIEW);
			ctx.startActivity(intent);
		} catch (Exception e) {
		}
	}    
    protected String getPicFileName() {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence +1; fields are not zero-padded, so nine hours and
		// five minutes appear as 9_5.
		return c.get(Calendar.YEAR) + "_" +
				 (c.get(Calendar.MONTH)+1) + "_" +
			 c.get(Calendar.DAY_OF_MONTH) + "_" +
				c.get(Calendar.HOUR_OF_DAY) + "_" +
				c.get(Calendar.MINUTE) + "_" +	
				c.get(Calendar.SECOND) + ".jpg";
	}

	/**
	 * A tweet result (1001) with RESULT_OK submits photoToken. A camera result (1000) with
	 * RESULT_OK saves the thumbnail as JPEG quality 80 under the app's images folder, named from
	 * stamp_id and object_id, sets make, then calls photoToken even if saving failed. All results
	 * also go to callbackManager for Facebook.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("itours","D:onActivityResult:"+requestCode+"/"+resultCode+"/");
		Bitmap bitmap = null;
		if(requestCode==1001&&resultCode==RESULT_OK) {
			photoToken();
		}
		if(requestCode == 1000 && resultCode == RESULT_OK) {
			Log.d("itours","D:onActivityResult OK");
		    if(data != null){
            	if(data.getData() != null){
            	}
		    }
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			mOptions.inSampleSize = 10;
			mOptions.inJustDecodeBounds = false;
			bitmap = (Bitmap) data.getExtras().get("data");
			try {
				File internalFilesDir = new File(getFilesDir() + "/images/");
				if (!internalFilesDir.exists()) {
					internalFilesDir.mkdir();
				}
				String stampsub_id = shopDataObject.shopList.get(no);
				JSONObject stampsub = shopDataObject.shopData
						.get(stampsub_id);
				String AttachName = internalFilesDir.getAbsolutePath()
						+ "/stamp_" + stampsub.getString("stamp_id") +"_"+
						stampsub.getString("object_id") + ".jpg";
					FileOutputStream fos = new FileOutputStream(AttachName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
					fos.close();
					make = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			photoToken();
		}
	    // Every result, matched or not, reaches the Facebook callback manager below.
	    super.onActivityResult(requestCode, resultCode, data);
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a non-cancelable Loading dialog and replaces ht with a returnId 33 task carrying the
	 * chosen entry's id as subId and stamp_id as shopId; missing fields are only printed.
	 */
	public static void photoToken(){

		mDialog.setCancelable(false);
		if(mDialog != null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}

		mDialog.setMessage("Loading");
		mDialog.show();
		ht = new DataDownloadTask();
		ht.returnId = 33;
		String stampsub_id = shopDataObject.shopList.get(no);
		JSONObject stampsub = shopDataObject.shopData
				.get(stampsub_id);
		try {
			ht.subId = stampsub.getString("id");
			ht.shopId = stampsub.getString("stamp_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ht.ctx = ctx;
		ht.mode = "2";
		ht.order = "3";
		ht.did = YoshizouUtil.getUUID(ctx);
		ht.execute();

    }   
	// ////////////////////////////////////////////////////////////////////////////////////////
    // GPSリスナー
    // ////////////////////////////////////////////////////////////////////////////////////////
    final class SimpleLocationManager extends BetterLocationManager {
    	/**
    	 * Passes the system LocationManager to the base class; the overrides below close the
    	 * waiting dialog on timeout and hand accurate fixes to checkGps.
    	 */
    	public SimpleLocationManager(LocationManager locationManager) {
    		super(locationManager);
    	}

    	@Override
    	protected void onLocationProgress(long timeRemaining) {

    		if (getCurrentLocation() == null) {
    		}
    	}

    	/**
    	 * Removes the waiting dialog shown by startGpsGet and reports Error, leaving the action
    	 * unrun.
    	 */
    	@Override
    	protected void onLocationTimeout() {

    		// ダイアログ消す
    		if(mDialog != null){
    			if(mDialog.isShowing()){
    				mDialog.dismiss();
    			}
    		}

    		// ダイアログのPopup表示
    		new AlertDialog.Builder(ctx)
    		// ダイアログの設定
    		.setMessage("Error")
    		// ダイアログメッセージ
    		.setCancelable(true) // 戻るボタンの使用可否
    		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    			}
    		}).show();
    	}

    	/**
    	 * Calls checkGps only when the manager already holds a location with accuracy and the new
    	 * fix is accurate to under 500; checkGps then measures from currentLocation, not from
    	 * newLocation.
    	 */
    	@Override
    	protected void onUpdateLocation(Location newLocation, int siScore) {

    		if (currentLocation != null && currentLocation.hasAccuracy()
    				&& newLocation.getAccuracy() < 500.0f) {

    			// ローディングレイヤーを消して、選択レイヤーを表示する
    			checkGps();
    		}
    	}

    	@Override
    	protected void onLocationProviderNotAvailable() {
    		// それぞれプロバイダの状態判断しているので使わない
    	}
    }
}
