/*
 * Lists one exam's marks. It opens the app's private std_mng.db, runs SQLMark's select for the
 * exam ID from the intent, and copies each row's name, highest mark and mark into a list. It then
 * closes the cursor and the database before handing the list to MarkAdapter. The toolbar shows the
 * exam title, and its arrow goes back.
 */
package com.lanmedex.bnatfollowapp.Activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.MarkAdapter;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLMark;

import java.util.ArrayList;
import java.util.List;

/**
 * One exam: its title (extra "title") and its marks, read from the mark table by the exam's ID
 * (extra "ID"), which ExamFragment stores as each mark's Type.
 */
public class ExamActivity extends AppCompatActivity {

    static final String DB_NAME = "std_mng.db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setTitle(getIntent().getStringExtra("title"));

        List<String[]> marks = new ArrayList<>();
        SQLiteDatabase database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        // Each row is copied into a plain String array, so the cursor and database can be closed
        // straight away without the adapter losing its data.
        Cursor rows = database.rawQuery(SQLMark.onTableSelect(getIntent().getStringExtra("ID")), null);
        // An exam with no matching rows leaves the list empty, and the screen shows no rows.
        while (rows.moveToNext()) {
            // Columns: ID, RID, Name, HMark, Mark, Type.
            marks.add(new String[]{rows.getString(2), rows.getString(3), rows.getString(4)});
        }
        rows.close();
        database.close();

        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MarkAdapter(marks));
    }
}
