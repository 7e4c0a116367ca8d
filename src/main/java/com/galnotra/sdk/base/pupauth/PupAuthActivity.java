/*
 * Builds its screen in code: a vertical layout with the notice text from EXTRA_CONTENT above a
 * confirm button.
 */
package com.galnotra.sdk.base.pupauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a notice from the SDK's server until the player confirms it.
 */
public class PupAuthActivity extends Activity {
    public static final String EXTRA_CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        // A missing extra leaves the text view empty.
        text.setText(getIntent().getStringExtra(EXTRA_CONTENT));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming only closes the page; nothing is reported back to the SDK here.
                finish();
            }
        });
        layout.addView(text);
        layout.addView(confirm);
        setContentView(layout);
    }
}
