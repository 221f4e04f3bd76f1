package com.obsarix.downloader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarix.downloader.R;

/**
 * Main screen: a search box, a Search button and the results list. Shows the cross promotion on
 * open when the stored settings ask for it.
 */
public class MainActivity extends AppCompatActivity {

	SearchEngine searchEngine = new SearchEngine();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		final EditText searchBox = findViewById(R.id.search_box);
		final ListView listview = findViewById(R.id.listview);
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cloud flag is read on every click, so a value stored after the screen opened
				// still applies. False here keeps the normal search; true would send it to the
				// archive whatever the flag.
				searchEngine.run(MainActivity.this, listview, searchBox.getText().toString(),
						false, new AppSettings().getIsCloudEnabled(MainActivity.this));
			}
		});
		// The stored flag defaults to false, so a fresh install opens without the promotion
		// dialog.
		if (new AppSettings().getHasPromotion(this)) {
			CrossPromotion.showPromotion(this);
		}
	}

}
