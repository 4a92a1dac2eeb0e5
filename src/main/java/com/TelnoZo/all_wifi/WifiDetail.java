/*
 * Shows one access point's name, signal level, estimated distance and address, and refreshes them
 * from newer scans. onCreate reads the ScanResult passed under "scan result", shows it and
 * remembers its BSSID. While the screen is resumed, updateDistance looks that BSSID up in
 * WifiReceiver.scanResultSearchList every mInterval ms and redraws the text when it finds a match.
 * If the newest scan does not contain the BSSID, the text keeps its last values.
 */
package com.TelnoZo.all_wifi;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

public class WifiDetail extends AppCompatActivity {

    private TextView text;
    private Handler mHandler;
    private int mInterval = 500; // refresh interval in ms
    private ScanResult scanResult;
    /**
     * Lookup key for refreshes: the BSSID is used rather than the SSID, since several access
     * points can share one SSID.
     */
    private String bssid;
    /**
     * Counts matching entries over all runs for the log; a run adds one for every entry with this
     * BSSID.
     */
    int cntr = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detail);
        text  = findViewById(R.id.text);
        mHandler = new Handler(); // handle to start and stop the task
        Intent intent = getIntent();

        this.scanResult = (ScanResult) intent.getExtras().get("scan result");
        this.bssid = this.scanResult.BSSID;
        String name = "";
        if (scanResult.SSID.equals("")) {
            name = "Unnamed";
        } else {
            name = scanResult.SSID;
        }
        int level = scanResult.level;
        String display = "SSID(name): " +  name + "\n\nRSSI: " + level + " dBm";
        // Distance is 10^((-34 - level) / 20), shown with two decimals: level -54 gives 10^1 =
        // "10.00", -74 gives "100.00", and -34 gives "1.00".
        display += "\n\nDistance: " + new DecimalFormat("0.00").format(Math.pow(10, (-34 - level) / 20.0))
                + " meter(s)" + "\n\nAccess Point Address: " + "\n" + scanResult.BSSID;
        text.setText(display);

        Log.d("Initial Showing", display);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the stop in onPause, so each visible period runs one refresh chain.
        startRepeatingTask(); // will be executed repeatedly unless stopped
    }

    Runnable updateDistance = new Runnable() {
        @Override
        public void run() {
            try {
                ScanResult currentScan = null;
                // The loop does not break, so when several entries share the BSSID the last one is
                // shown.
                for(ScanResult scanResult: WifiReceiver.scanResultSearchList) {
                    if (scanResult.BSSID.equals(bssid)) {
                        cntr++;
                        currentScan = scanResult;
                    }
                }
                if (currentScan != null) {
                    String name = "";
                    if (currentScan.SSID.equals("")) {
                        name = "Unnamed";
                    } else {
                        name = currentScan.SSID;
                    }
                    int level = currentScan.level;
                    String display = "SSID(name): " + name + "\n\nRSSI: " + level + " dBm";
                    display += "\n\nDistance: " + new DecimalFormat("0.00").format(Math.pow(10, (-34 - level) / 20.0)) + " meter(s)" + "\n\nAccess Point Address: " + "\n" + currentScan.BSSID;

                    text.setText(display);
                    Log.d("Updated ", cntr + " times");

                }
            } finally {
                // refresh again after mInterval ms
                mHandler.postDelayed(updateDistance, mInterval);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops refreshing while the screen is hidden, so pending posts do not keep updating the
        // view; onResume starts it again.
        stopRepeatingTask();
    }

    void startRepeatingTask() {
        updateDistance.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(updateDistance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

}
