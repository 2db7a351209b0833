/*
 * Shows the beacon message as a dialog, with a choice to open the app. It reads the message and
 * object id extras that BeaconService.showMessage supplies. Cancel only closes the activity, while
 * the positive button closes it and starts MainActivity carrying the beacon flag and object id.
 */
package travel.itours.omura.tw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CallDialogActivity extends Activity {

    String object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Expects the extras that showMessage adds; launched without any extras, getExtras returns
        // null and this throws.
        Bundle extras = getIntent().getExtras();
        final String msg = extras.getString("msg");
        // Kept in a field because onClickStartBtn runs later, from the button handler.
        object_id = extras.getString("beacon_object_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("長崎 おおむら よかトコなび" )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Negative
                                dialog.cancel();
                                finish();
                            }
                        }
                ).
                setPositiveButton("アプリを起動",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Positive
                                dialog.cancel();
                                finish();
                                // finish only marks the activity to close, so the launch below
                                // still runs with this activity as context.
                                onClickStartBtn();
                            }
                        }
                ).
                setMessage(msg);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the same beacon_flag and beacon_object_id keys as the notification intent in
     * BeaconService, plus start set to 1.
     */
    public void onClickStartBtn(){
        Intent intent =new Intent(this, MainActivity.class);
        intent.putExtra("start",1);
        intent.putExtra("beacon_flag",1);
        intent.putExtra("beacon_object_id", object_id);
        Log.d("itours","onClickStartBtn:"+object_id);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

}
