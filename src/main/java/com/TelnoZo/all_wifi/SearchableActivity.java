/*
 * Shows the networks from the latest scan whose SSID contains the search text, and opens the
 * detail screen for a tapped row. onCreate takes the query from an ACTION_SEARCH intent and hands
 * it to doMySearch. doMySearch filters the static WifiReceiver.scanResultSearchList into display
 * strings and a parallel list of ScanResult objects with matching positions.
 */
package com.TelnoZo.all_wifi;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SearchableActivity extends Activity {
    private ListView searchResultList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        searchResultList = findViewById(R.id.searchResultList);
        Intent intent = getIntent();
        // Any other launch action sets no adapter, so the list stays empty.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doMySearch(query);
        }
    }

    public void doMySearch(String query)
    {
        //search for "query"
        List<String> list = new ArrayList<String>();
        // Kept index for index with list, so a tapped row position picks the ScanResult shown in
        // that row.
        final List<ScanResult> searchedScanResults = new ArrayList<ScanResult>();
        // no scan has delivered results yet
        if (WifiReceiver.scanResultSearchList != null) {
            for(ScanResult scanResult: WifiReceiver.scanResultSearchList) {
                // For example, query "Home" matches SSID "myhome", and an empty query matches
                // every network.
                if (scanResult.SSID.toLowerCase().contains(query.toLowerCase())) { // list is case insensitive
                    String name = "";
                    int level = scanResult.level;
                    // Matching uses the raw SSID, so a hidden network shown as "Unnamed" is found
                    // only by an empty query.
                    if (scanResult.SSID.equals("")) {
                        name = "Unnamed";
                    } else {
                        name = scanResult.SSID;
                    }
                    list.add(name + " (" + level + " dBm)");
                    searchedScanResults.add(scanResult);
                }

            }
        }


        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, list.toArray());
        Log.d("SEARCH RESULT", list.toString());
        Log.d("ADAPTER", adapter.toString());

        searchResultList.setAdapter(adapter);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), WifiDetail.class);
                try {
                    // ScanResult is Parcelable, so it travels in the intent; WifiDetail reads it
                    // back under the same "scan result" key.
                    intent.putExtra("scan result", searchedScanResults.get(position));
                } catch (Exception e) {
                    Toast.makeText(view.getContext(), "Detail Not Available", Toast.LENGTH_SHORT).show();
                }

                startActivity(intent);
            }
        });

    }

}
