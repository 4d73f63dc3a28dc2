/*
 * Lists the labels of the string array map_titles and, on a tap, starts the screen class at the
 * same index of MAP_SCREENS with the tapped label as its "title" extra.
 */
package com.dranerel.satpic;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 시작 화면: one entry a map screen, which opens with the entry's text as its title.
 */
public class MainActivity extends ListActivity {

    // In the order of R.array.map_titles.
    static final Class<?>[] MAP_SCREENS = {
            MapActivity.class, SnowRainMapActivity.class, TempMapActivity.class, ForecastMapActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.map_titles)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes MAP_SCREENS directly, so the array must have at least as many entries
        // as map_titles.
        Intent intent = new Intent(this, MAP_SCREENS[position]);
        intent.putExtra("title", (String) l.getItemAtPosition(position));
        startActivity(intent);
    }
}
