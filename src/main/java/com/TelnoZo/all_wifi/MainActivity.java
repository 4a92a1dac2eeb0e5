/*
 * Lists nearby Wi-Fi networks and keeps them fresh by rescanning. onCreate turns Wi-Fi on if it is
 * off and registers a receiver that stays until onDestroy. It then either asks for coarse location
 * or starts updateScan, which calls startScan and posts itself again every mInterval ms.
 * onPostResume registers a second receiver and scans through getWifi, and onPause unregisters that
 * receiver. The receivers fill wifiList, while the scan button, a granted permission and the
 * search button lead to a new scan or to the search screen.
 */
package com.TelnoZo.all_wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity{

    /**
     * Replaced on every onPostResume and unregistered in onPause, so each resume registers exactly
     * one of these and the next pause removes it.
     */
    WifiReceiver receiverWifi;
    private WifiReceiver createdReceiverWifi; // registered from onCreate until onDestroy
    private boolean locationDenied; // the user's last answer; then only the scan button asks again
    private Handler mHandler;
    /**
     * Delay in milliseconds between the runs of updateScan.
     */
    private int mInterval = 500;

    private ListView wifiList;
    private WifiManager wifiManager;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this app's location
     * request.
     */
    private final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        wifiList = findViewById(R.id.wifiList);
        Button buttonScan = findViewById(R.id.scanBtn);
        wifiManager =  (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        createdReceiverWifi = new WifiReceiver(wifiManager, wifiList);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // This receiver keeps the scan results coming while the screen is paused, until onDestroy
        // unregisters it; onPostResume and onPause register and unregister another one.
        registerReceiver(createdReceiverWifi, intentFilter);
        mHandler = new Handler(); // handle to start and stop the task

        // turning wifi on if it is off
        if(!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            Toast.makeText(getApplicationContext(), "Turning WiFi ON...", Toast.LENGTH_LONG).show();

        }
        // The periodic task starts only if permission is already held; a grant given later leads
        // onRequestPermissionsResult to run one scan, not the repeating task.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
        } else {
            startRepeatingTask(); // will be executed repeatedly unless stopped
        }

        buttonScan.setOnClickListener(new View.OnClickListener() {  // button er click (listen) e action
            @Override
            public void onClick(View v) {
                // provide permission runtime
                if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
                } else {
                    wifiManager.startScan();
                }

            }
        });

        // take input for search
        Button dialogButton = findViewById(R.id.show_dialog_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });

    }

//activity lifecycle override

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
        unregisterReceiver(createdReceiverWifi);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A new receiver is needed each time because onPause unregisters the previous one.
        receiverWifi = new WifiReceiver(wifiManager, wifiList);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(receiverWifi, intentFilter);
        getWifi();
    }

    private void getWifi() {
        // Runtime permission checks apply only from Android M on; older versions scan straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "location turned off", Toast.LENGTH_SHORT).show();
                // Once the user has declined, resumes stop asking again and only show the toast;
                // the scan button still asks.
                if (!locationDenied) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
                }
            } else {
                wifiManager.startScan();
            }
        } else {
            Toast.makeText(this, "scanning", Toast.LENGTH_SHORT).show();
            wifiManager.startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiverWifi);
    }

    /**
     * The repost sits in finally, so an exception from startScan still schedules the next run
     * after the delay.
     */
    Runnable updateScan = new Runnable() {
        @Override
        public void run() {
            try {
                wifiManager.startScan();
            } finally {
                // rescan again after mInterval ms
                mHandler.postDelayed(updateScan, mInterval);
            }
        }
    };

    void startRepeatingTask() {
        // Running directly performs the first scan at once; each later run is posted by the one
        // before it.
        updateScan.run();
    }

    void stopRepeatingTask() {
        // Removes the pending post, which ends the chain, since each run is scheduled only by its
        // predecessor.
        mHandler.removeCallbacks(updateScan);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant, an empty grantResults (an interrupted request) or another request code each set
        // this to false, so only an explicit denial of this request blocks re-asking.
        locationDenied = requestCode == MY_PERMISSIONS_ACCESS_COARSE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED;
        if (requestCode == MY_PERMISSIONS_ACCESS_COARSE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // can use scan method
            wifiManager.startScan();
        }
    }

}
