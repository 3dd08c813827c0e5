/*
 * Stand-in for MaterialFilePicker's picker screen: lists the folders and files of external
 * storage; a folder opens, a file is returned as "result_file_path" with RESULT_OK.
 */
package com.nbsp.materialfilepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * No up entry or file filter is offered, and back simply closes the picker, while the library's
 * back returns to the parent folder until it reaches its start folder.
 */
public class FilePickerActivity extends ListActivity {

    public static final String EXTRA_SHOW_HIDDEN = "show_hidden";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File dir) {
        setTitle(dir.getPath());
        boolean showHidden = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        files.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (showHidden || !child.isHidden()) {
                    files.add(child);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            open(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getPath()));
            finish();
        }
    }
}
