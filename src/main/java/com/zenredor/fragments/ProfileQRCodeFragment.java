/*
 * Shows a title naming the current container, the scan id from the arguments, and that id drawn as
 * a square QR code bitmap. The back view pops the activity's back stack.
 */
package com.zenredor.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenredor.App;
import com.zenredor.R;

/** My scan id (arg "ARGS_SCAN_ID") as a QR code, for others to scan. */
public class ProfileQRCodeFragment extends BaseFragmentNew {

    private static final int SIZE = 240;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_profile_qr_code;
    }

    @Override
    public void initResources(View view) {
        String scanId = getArguments().getString("ARGS_SCAN_ID");
        // With no container, the [event_name] placeholder is replaced by nothing.
        String event = App.data.getContainer() == null ? "" : App.data.getContainer().getName();
        ((TextView) view.findViewById(R.id.qr_code_title_tv)).setText(App.data.getTranslation().profileQRCodeText.replace("[event_name]", event));
        ((TextView) view.findViewById(R.id.qr_code_scan_id_tv)).setText(scanId);
        view.findViewById(R.id.qr_code_back).setOnClickListener(v -> getMainFragmentActivity().popBackStack());
        // A null id leaves the image empty. An encoding failure is shown and logged through
        // showAndLogError and does not propagate.
        if (scanId != null) {
            try {
                ((ImageView) view.findViewById(R.id.qr_code_iv)).setImageBitmap(qrCode(scanId));
            } catch (WriterException e) {
                showAndLogError(e);
            }
        }
    }

    private static Bitmap qrCode(String text) throws WriterException {
        // Encodes at 240 by 240 pixels. Each dark cell of the matrix becomes black pixels and
        // every other cell becomes white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Pixels are stored row by row: pixel (x, y) sits at y * SIZE + x, so (3, 1) lands
                // at index 1 * 240 + 3 = 243.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // RGB_565 stores two bytes per pixel with no alpha, which is enough for pure black and
        // white.
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.RGB_565);
    }

    @Override
    public void setFragment() {
    }
}
