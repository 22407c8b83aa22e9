/*
 * Shows the station names from a string-array resource in a list and opens a station's camera
 * screen on a tap, passing the name and code found at the tapped index; the info button opens
 * InformationsActivity. The names and codes live in two separate arrays matched only by position,
 * so both resources must keep the same length and order.
 */
package org.pelrito.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class StationsListActivity extends Activity {

	ListView lst_stations;
	Button btn_info;
	String[] station_names, station_codes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stations_list_layout);

		station_names = getResources().getStringArray(R.array.station_names);
		station_codes = getResources().getStringArray(R.array.station_codes);

		lst_stations = findViewById(R.id.list_stations);
		lst_stations.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, station_names));

		lst_stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(StationsListActivity.this, tab_cameraActivity.class);
				// The adapter's rows come from station_names, so position indexes both arrays; a
				// station_codes array shorter than station_names would throw here for the last
				// rows.
				i.putExtra("station_name", station_names[position]);
				i.putExtra("station_code", station_codes[position]);
				startActivity(i);
			}
		});

		btn_info = findViewById(R.id.btn_info);
		btn_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(StationsListActivity.this, InformationsActivity.class));
			}
		});
	}
}
