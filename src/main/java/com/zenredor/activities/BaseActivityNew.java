package com.zenredor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zenredor.util.widgets.ErrorUtils;

import butterknife.ButterKnife;

/** Base of the app's activities: binds their views after setContentView and shows progress and errors. */
public abstract class BaseActivityNew extends AppCompatActivity {

    public static final String TAG = BaseActivityNew.class.getName();
    private ProgressDialog progressDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showAndLogError(String message) {
        ErrorUtils.showAndLogError(findViewById(android.R.id.content), message, TAG);
    }
}
