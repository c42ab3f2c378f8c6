package com.lanmedex.bnatfollowapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanmedex.bnatfollowapp.Fragment.AccountFragment;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.adapter.AppDatabase;
import com.lanmedex.bnatfollowapp.adapter.ProcessFiles;

/**
 * Readies local storage (the picture folders and the std_mng.db tables every screen uses), then
 * opens StartActivity when an account is stored, and otherwise shows the sign-in screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Folders and tables must exist before any screen opens, StartActivity included.
        ProcessFiles files = new ProcessFiles(getApplicationContext());
        files.createDir();
        files.createDBTable();

        if (AppDatabase.Companion.getAppDatabase(this).userDao().isThereUsers() > 0) {
            startActivity(new Intent(this, StartActivity.class));
            // finish keeps back from returning here; return keeps the sign-in layout from being
            // set.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores AccountFragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new AccountFragment())
                    .commit();
        }
    }
}
