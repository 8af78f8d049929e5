package com.zenredor.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Scans a badge (its PDF417 code holds the person's scan id) and tells the platform, which adds
 * the person to my scanned list. The camera is a device: here the code is handed in as text in
 * place of the camera's preview.
 */
public class BarcodeScanPDF417Activity extends BaseActivityNew {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        ((TextView) findViewById(R.id.barcode_scan_title_tv)).setText(App.data.getTranslation().scanHeader);
        findViewById(R.id.barcode_scan_back).setOnClickListener(v -> finish());
        TextView scan = findViewById(R.id.barcode_scan_btn);
        scan.setText(App.data.getTranslation().scanActionLabel);
        scan.setOnClickListener(v -> onCodeScanned(((EditText) findViewById(R.id.barcode_scan_code_et)).getText().toString().trim()));
    }

    private void onCodeScanned(String code) {
        RetrofitApi.getInstance().getApiInterface().postScan(App.getCurrentContainerId(), code).enqueue(new Callback<BaseModel<User>>() {
            @Override
            public void onResponse(Call<BaseModel<User>> call, Response<BaseModel<User>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(BarcodeScanPDF417Activity.this, R.string.swipe_more_badge_not_found, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(BarcodeScanPDF417Activity.this, response.body().data.getName(), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(Call<BaseModel<User>> call, Throwable t) {
                showAndLogError(t.getMessage());
            }
        });
    }
}
