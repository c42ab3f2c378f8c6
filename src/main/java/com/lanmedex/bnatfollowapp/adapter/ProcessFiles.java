/*
 * Downloads and deletes the local copies of pictures attached to news, advice, massage and note
 * items, and creates the app's SQLite tables. createDir makes one folder per kind under the app's
 * private files directory, and it must run before writeFile, because a save into a missing folder
 * fails and the failure is ignored. Each picture is saved as its item's date and id joined by an
 * underscore with a .jpg ending, and deleteFile rebuilds the same names from query rows to find
 * the files. In both methods, type 1 to 4 selects news, advice, massage or note, and the work runs
 * on a new background thread.
 */
package com.lanmedex.bnatfollowapp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAbsence;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAdvice;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAnswer;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLChat;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLExam;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLLate;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLMark;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLMassage;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLNews;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLNote;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLQuestion;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLQuiz;
import com.lanmedex.bnatfollowapp.model.NEN;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProcessFiles {
    Context context;
    SessionManagement sessionManagement;
    ConnectionDetector connectionDetector;

    static final String DB_NAME = "std_mng.db";
    /**
     * The cursor, query and path list are kept in instance fields, and deleteFile fills them on
     * its background thread.
     */
    SQLiteDatabase database;
    Cursor rows;
    String queryPhotoSelect;
    ArrayList<String> photoArrayList;

    /**
     * Each call replaces these with a new thread, and the empty threads made in the constructor
     * are never started.
     */
    Thread writeThread;
    Thread deleteThread;

    /**
     * This constructor leaves context and database null, but every method here uses context, so
     * callers need the Context constructor.
     */
    public ProcessFiles() {
    }

    public ProcessFiles(Context context) {
        this.context = context;
        // This handle is shared with deleteFile, which closes it when done and reopens it through
        // openSQL on its next call.
        database = this.context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        connectionDetector = new ConnectionDetector(this.context);
        sessionManagement = new SessionManagement(this.context);

        writeThread = new Thread();
        deleteThread = new Thread();
    }

    /**
     * mkdir creates only a single level, which works because getFilesDir makes sure the parent
     * files directory exists.
     */
    public void createDir() {
        File NDN = new File(context.getFilesDir().getPath() + "/" + "news" + "/");
        File Advice = new File(context.getFilesDir().getPath() + "/" + "advice" + "/");
        File MSG = new File(context.getFilesDir().getPath() + "/" + "massage" + "/");
        File Note = new File(context.getFilesDir().getPath() + "/" + "note" + "/");

        if (!Advice.exists())
            Advice.mkdir();

        if (!NDN.exists())
            NDN.mkdir();

        if (!MSG.exists())
            MSG.mkdir();

        if (!Note.exists())
            Note.mkdir();
    }

    public void createDBTable() {
        final String[] CreateTable = {
                SQLAbsence.onTableCreate(),
                SQLAdvice.onTableCreate(),
                SQLAnswer.onTableCreate(),
                SQLChat.onTableCreate(),
                SQLExam.onTableCreate(),
                SQLLate.onTableCreate(),
                SQLMark.onTableCreate(),
                SQLMassage.onTableCreate(),
                SQLNews.onTableCreate(),
                SQLNote.onTableCreate(),
                SQLQuestion.onTableCreate(),
                SQLQuiz.onTableCreate(),
        };

        // Opening a separate handle means closing it after the statements does not close the
        // shared database field.
        final SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

        Runnable createTable = new Runnable() {
            public void run() {
                for (String sql:CreateTable){
                    database.execSQL(sql);
                }
                database.close();
            }
        };

        Thread thread = new Thread(createTable);
        // start returns at once, so the tables may not exist yet when createDBTable returns.
        thread.start();
    }

    public void writeFile(final List<NEN> NENList, final int type) {
        try {
            writeThread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    for (int i = 0; i < NENList.size(); i++) {
                        NEN n = NENList.get(i);
                        // Items whose image is the text "null" have no picture to fetch.
                        if (n.getImg().equals("null")) {
                            continue;
                        }
                        String PHOTO_URL = "";
                        final String typeImg;

                        // For type 2 and image a.png, the URL is the session's section prefix,
                        // then the advice upload folder, then a.png, and the file goes under
                        // advice/.
                        if (type == 1) {
                            PHOTO_URL = sessionManagement.getSECTION() + RequestURL.PHOTO_IMG_NEWS + n.getImg();
                            typeImg = "/" + "news" + "/";
                        }
                        else if (type == 2) {
                            PHOTO_URL = sessionManagement.getSECTION() + RequestURL.PHOTO_IMG_ADVICE + n.getImg();
                            typeImg = "/" + "advice" + "/";
                        }
                        else if (type == 3) {
                            PHOTO_URL = sessionManagement.getSECTION() + RequestURL.PHOTO_IMG_MASSAGE + n.getImg();
                            typeImg = "/" + "massage" + "/";
                        }
                        else if (type == 4) {
                            PHOTO_URL = sessionManagement.getSECTION() + RequestURL.PHOTO_IMG_NOTE + n.getImg();
                            typeImg = "/" + "note" + "/";
                        }
                        else {
                            typeImg = "";
                        }

                        // The callback runs after the loop has moved on, so it keeps a fixed copy
                        // of i and reads the item again from NENList, which must stay unchanged
                        // until the responses arrive.
                        final int index = i;
                        // Spaces in the image name become %20. Width and height of 0 tell Volley
                        // to keep the decoded bitmap at full size.
                        ImageRequest imageRequest = new ImageRequest(PHOTO_URL.replace(" ", "%20"),
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        try {
                                            // The name pattern date_id.jpg must match the one
                                            // deleteFile builds from query columns, and any write
                                            // error is dropped, leaving no picture.
                                            File file = new File(context.getFilesDir().getPath()
                                                    + typeImg
                                                    + NENList.get(index).getDate() + "_" + NENList.get(index).getId() + ".jpg");
                                            FileOutputStream stream = new FileOutputStream(file);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            stream.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }, 0, 0, null,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                        // This only queues the request, so the loop finishes without waiting for
                        // any download.
                        AppController.getInstance().addToRequestQueue(imageRequest);
                    }
                }
            };
            writeThread.start();
        }
        catch (Exception ignored){}
    }

    /**
     * selectPhoto is a full SQL query: column 1 of each row must hold the item id and column 4 its
     * date, to match the names writeFile uses.
     */
    public void deleteFile(final String selectPhoto, final int type) {
        try {
            deleteThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    final String typeImg;

                    if (type == 1) {
                        typeImg = "/" + "news" + "/";
                    }
                    else if (type == 2) {
                        typeImg = "/" + "advice" + "/";
                    }
                    else if (type == 3) {
                        typeImg = "/" + "massage" + "/";
                    }
                    else if (type == 4) {
                        typeImg = "/" + "note" + "/";
                    }
                    else {
                        // Any other type looks for files directly in the files directory.
                        typeImg = "";
                    }
                    queryPhotoSelect = selectPhoto;

                    // An earlier deleteFile call closes the shared database, so it is reopened
                    // here when needed.
                    openSQL();

                    rows = database.rawQuery(queryPhotoSelect, null);
                    photoArrayList = new ArrayList<>();

                    // An empty result skips the loop and deletes nothing.
                    if (rows.moveToFirst()) {
                        do {
                            photoArrayList.add(context.getFilesDir().getPath() + typeImg + rows.getString(4) + "_" + rows.getString(1) + ".jpg");
                        } while (rows.moveToNext());
                    }

                    for (int i = 0; i < photoArrayList.size(); i++) {
                        File file = new File(photoArrayList.get(i));
                        // Files that are already gone are skipped, so deleting the same items
                        // twice causes no error.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    rows.close();
                    // Because the database is closed here, the next call depends on openSQL to
                    // reopen it.
                    closeSQL();
                }
            };
            deleteThread.start();
        }
        catch (Exception ignored) {}
    }

    private void openSQL() {
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    private void closeSQL() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
