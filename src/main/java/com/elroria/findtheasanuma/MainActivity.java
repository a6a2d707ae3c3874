package com.elroria.findtheasanuma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Start screen between the splash and the title. Its start button opens the title.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.start_button).setOnClickListener(new StartButtonListener(this));
    }

    /**
     * name starts with a dot and is taken relative to the package, e.g. ".TitleActivity".
     */
    void startActivityByName(String name) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), getPackageName() + name);
        startActivity(intent);
    }
}
