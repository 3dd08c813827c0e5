/*
 * Stand-in for the MaterialFilePicker library, which no registry here serves: starts the small
 * FilePickerActivity beside it for a result.
 */
package com.nbsp.materialfilepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class MaterialFilePicker {

    private Fragment fragment;
    private int requestCode;
    private boolean showHidden;

    public MaterialFilePicker withSupportFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean show) {
        this.showHidden = show;
        return this;
    }

    public void start() {
        // Only a support fragment can start this picker, while the library also takes an activity
        // through withActivity.
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_SHOW_HIDDEN, showHidden);
        fragment.startActivityForResult(intent, requestCode);
    }
}
