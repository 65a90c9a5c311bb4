/*
 * Returns the typed text to the caller as the "strSearch" extra under result code 1, the code
 * MainActivity checks. Leaving with Back sets no result, so the caller gets RESULT_CANCELED.
 */
package com.example.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Keyword entry: the search button returns result code 1 with the keyword as "strSearch".
 */
public class SearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        final EditText searchEdit = (EditText) findViewById(R.id.etSearch);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes back as typed, with no trimming, even when it is empty; setResult
                // comes before finish so the result is set when the screen closes.
                setResult(1, new Intent().putExtra("strSearch", searchEdit.getText().toString()));
                finish();
            }
        });
    }
}
