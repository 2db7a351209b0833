/*
 * Runs as a background service that watches for beacon advertisements and, on entering a watched
 * region, reports the beacon to the server and can show a message from the reply. onCreate
 * prepares a shared notification and launch intent in static fields, registers the beacon layout
 * and starts one region bootstrap per minor number. didEnterRegion starts a download task and
 * ranging; didExitRegion stops ranging. showMessage is static and reads the download task's parsed
 * JSON, so it depends on onCreate having set ctx and the notification fields and on a task stored
 * in ht by didEnterRegion.
 */
package travel.itours.omura.tw;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONException;

import java.util.ArrayList;

public class BeaconService extends Service implements BootstrapNotifier {
    public static final String TAG = "itours";
    /**
     * Layout handed to BeaconParser in onCreate; it tells the library which advertisements to
     * parse as beacons and where their identifiers lie.
     */
    public static  final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private BeaconManager beaconManager;
    private Region region;
    private Identifier identifier;
    private String beaconName;
    /**
     * Kept so onDestroy can disable every bootstrap created in onCreate.
     */
    private ArrayList<RegionBootstrap> regionBootstraps = new ArrayList<RegionBootstrap>();
    /**
     * Launch intent for MainActivity built in onCreate; showMessage adds extras to this one shared
     * object on every call, overwriting the previous values.
     */
    static  Intent intent;

    @Override
    public void onCreate(){
        super.onCreate();

        ctx = this;
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Built once here; showMessage later rebuilds it with title, text and tap intent, keeping
        // these defaults and flags.
        notification = new Notification(R.drawable.icon, "長崎 おおむら よかトコなび", System.currentTimeMillis());

        intent = new Intent(ctx, MainActivity.class);

        notification.defaults |= Notification.DEFAULT_SOUND; // ＜音＞
        notification.defaults |= Notification.DEFAULT_LIGHTS;// ＜ライト＞
        notification.defaults |= Notification.DEFAULT_VIBRATE;// ＜振動＞

        // Removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.icon;

        beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(IBEACON_FORMAT));
        // 3000 ms pause between scan cycles, the same whether the app is in the foreground or
        // background.
        beaconManager.setForegroundBetweenScanPeriod(3000);
        beaconManager.setBackgroundBetweenScanPeriod(3000);

        // Minor runs 1 to 99, giving 99 regions that share the same UUID and major and differ only
        // in minor and in their id string.
        for(int minor=1; minor<100; minor++) {
            // 監視するビーコンの情報を登録する
            Region region = new Region("itours-3701-" + Integer.toString(minor),
                    Identifier.parse("33741b27-0000-4df5-a9be-4675122d84ed"),
                    Identifier.parse("3701"),
                    Identifier.parse(Integer.toString(minor)));
            // 登録した情報から、ビーコンの監視を開始する
            regionBootstraps.add(new RegionBootstrap(this, region));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy(){
        // Stops the monitoring that onCreate started, so no region calls back into this service.
        for (RegionBootstrap regionBootstrap : regionBootstraps) {
            regionBootstrap.disable();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Needs ht to hold a finished task with parsed JSON and ctx, notification and
     * notificationManager set by onCreate. A JSONException from any missing key is caught and
     * printed, which skips whatever steps follow it.
     */
    public static void showMessage() {

        Intent intent = new Intent(ctx, CallDialogActivity.class);
        // NEW_TASK is required because ctx is a service, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Only errCode 0 shows the dialog and the notification.
            if(ht.shopData.jsonObject.getInt("errCode")==0) {
                intent.putExtra("beacon_object_id", ht.shopData.jsonObject.getString("object_id"));
                intent.putExtra("msg", ht.shopData.jsonObject.getString("msg"));
                ctx.startActivity(intent);

                BeaconService.intent.putExtra("beacon_flag",1);
                BeaconService.intent.putExtra("beacon_object_id", ht.shopData.jsonObject.getString("object_id") );

                // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so tapping the
                // notification delivers the newest object id.
                contentIntent = PendingIntent.getActivity(ctx, 0, BeaconService.intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification = Notification.Builder.recoverBuilder(ctx, notification).setContentTitle("長崎 おおむら よかトコなび")
                        .setContentText(ht.shopData.jsonObject.getString("msg")).setContentIntent(contentIntent).build();
                // Fixed id 1, so each new beacon message replaces the previous notification.
                notificationManager.notify(1, notification);

                Log.d(TAG, "Beacon:" + ht.shopData.jsonObject.getString("object_id"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so the static showMessage can reach them; they stay null until onCreate runs.
     */
    static Context ctx;
    static Notification notification;
    static PendingIntent contentIntent;
    static NotificationManager notificationManager;

    @Override
    public void didEnterRegion(Region region) {
        Log.d(TAG, "Enter Region");

        // ビーコン検出したらAPIサーバにデータ送信
        ht = new DataDownloadTask();
        ht.returnId  = 99;
        ht.ctx       = ctx;
        ht.mode      = "2";
        ht.did       = YoshizouUtil.getUUID(ctx);
        ht.order     = "3";
        ht.shopId    = "";
        ht.appId     = "1";
        // For the regions built in onCreate, major is 3701 and minor is between 1 and 99.
        ht.major     = region.getId2().toInt();
        ht.minor     = region.getId3().toInt();

        // ht is replaced on each entry, so showMessage reads whichever task was started last.
        ht.execute();

        try {
            // RemoteException is only printed; monitoring of the region continues either way.
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Log.d(TAG, "Exit Region");

        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        Log.d(TAG, "Determine State: " + state);
    }

    static DataDownloadTask ht;
}
