/*
 * Launcher screen. Start opens the mixer on top of this screen. Back replaces this screen with the
 * exit screen by starting it and then finishing itself.
 */
package garrerel.djsongmixer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;

import garrerel.djsongmixer.R;

/**
 * Home screen. Start opens the mixer; Back opens the exit screen in place of this one.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnStart).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DjmixerActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(MainActivity.this, BackActivity.class));
        // Finishing after the start takes this screen off the back stack, so the exit screen is
        // the one the user sees and leaves from.
        finish();
    }
}
