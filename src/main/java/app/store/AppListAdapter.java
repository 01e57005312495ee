/*
 * Backs a fixed four-row list of actions for one app, each row a built-in single-line layout whose
 * text comes from string resources or the app's link. The QR and web rows depend on whether a
 * non-empty link was given, through hasWebsite, which both enables those rows and lets showQrCode
 * proceed.
 */
package app.store;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The actions of one app in the store list: 0 store page, 1 share, 2 QR code, 3 web page.
 */
class AppListAdapter extends BaseAdapter {

    private static final int QR_SIZE = 256;

    private final Activity activity;
    private final String url;

    AppListAdapter(Activity activity, int groupId, String url) {
        this.activity = activity;
        this.url = url;
    }

    boolean hasWebsite() {
        return url != null && !url.isEmpty();
    }

    /**
     * Shows a dialog with a QR code of the app's link.
     */
    void showQrCode() {
        // Without a link there is nothing to encode, so no dialog appears.
        if (!hasWebsite()) return;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Each of the 256 × 256 matrix cells becomes one black or white pixel.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ImageView image = new ImageView(activity);
            image.setImageBitmap(bitmap);
            new AlertDialog.Builder(activity, StyleIds.AppThemeDialogListApps)
                    .setTitle(StringIds.qrcode)
                    .setView(image)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are just the row position, 0 to 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows 0 and 1 are always enabled; rows 2 and 3 need a link. E.g. with url null only
        // positions 0 and 1 are enabled.
        return position < 2 || hasWebsite();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so its text and enabled state are always set below.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView text = row.findViewById(android.R.id.text1);
        switch (position) {
            case 0:
                text.setText(StringIds.storeTakealook);
                break;
            case 1:
                text.setText(StringIds.storeTellafriend);
                break;
            case 2:
                text.setText(StringIds.qrcode);
                break;
            default:
                // Position 3 shows the link itself, or a dash when there is none.
                text.setText(hasWebsite() ? url : "-");
                break;
        }
        // The text is dimmed to match isEnabled for that row.
        text.setEnabled(isEnabled(position));
        return row;
    }
}
