package com.TelnoZo.all_wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns scan-results broadcasts into rows of "name (level dBm)" in the ListView it was given, and
 * publishes the results in a static list that the search and detail screens read. MainActivity can
 * have two instances registered at once, so one broadcast may redraw the list twice. Tapping a row
 * passes the ScanResult at that position to WifiDetail.
 */
public class WifiReceiver extends BroadcastReceiver {

    /**
     * Static so it outlives any receiver; it stays null until a broadcast brings at least one
     * result, and an empty scan leaves the previous list in place.
     */
    static List<ScanResult> scanResultSearchList;
    ListView wifiDeviceList;
    WifiManager wifiManager;

    public WifiReceiver(WifiManager wifiManager, ListView wifiDeviceList) {
        this.wifiManager = wifiManager;
        this.wifiDeviceList = wifiDeviceList;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // Final so the click listener can index it; rows are built in the same order, so row
            // positions match.
            final List<ScanResult> wifiList = wifiManager.getScanResults();
            List<String> list = new ArrayList<String>();
            for (ScanResult scanResult : wifiList) {
                String name = "";
                if (scanResult.SSID.equals("")) {
                    name = "Unnamed";
                } else {
                    name = scanResult.SSID;
                }
                int level = scanResult.level;
                list.add(name + " (" + level + " dBm)");

                // A fresh adapter is set on each pass, so after the last pass the view holds every
                // row, for example three adapters for three networks.
                ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, list.toArray());
                wifiDeviceList.setAdapter(adapter);
                scanResultSearchList = wifiList;
                Log.d("update ui", String.valueOf(scanResultSearchList.size()));
            }

            // Replaced on each broadcast so taps use the newest wifiList.
            wifiDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(view.getContext(), WifiDetail.class);
                    try {
                        intent.putExtra("scan result", wifiList.get(position));
                        // An out-of-range position or a failed start goes to the catch and shows a
                        // toast instead.
                        parent.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(view.getContext(), "Detail Not Available", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
    }
}
