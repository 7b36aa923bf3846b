/*
 * Builds its three buttons in code, without a layout resource. Both scan buttons start
 * ScanActivity for a result with one boolean extra, true for the full scan and false for the quick
 * one. The version button shows BuildInfo.versionName in a dialog with an OK button.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.WellaVik.mVaccine.b2b2c.BuildInfo;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.AppInfo2;

/**
 * Sample screen of the SDK: a full scan, a quick scan, and the SDK's version.
 */
public final class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button("Full scan", new ScanFullClickListener(this)));
        layout.addView(button("Quick scan", new ScanMiniClickListener(this)));
        layout.addView(button("Version", new VersionClickListener(this)));
        setContentView(layout);
    }

    /**
     * Shared by all three buttons: sets the label and attaches the given listener.
     */
    private Button button(String label, Button.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * The only difference between the two scans is this boolean extra.
     */
    private void scan(boolean fullScan) {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra(AppInfo2.decodeString(""), fullScan);
        // Started for a result under ScanActivity's request code.
        startActivityForResult(intent, ScanActivity.REQUEST_RESULT_LOG);
    }

    void scan_full() {
        scan(true);
    }

    void scan_mini() {
        scan(false);
    }

    void getVersion() {
        new AlertDialog.Builder(this).setMessage(BuildInfo.versionName)
                .setPositiveButton(android.R.string.ok, new DismissDialogListener(this)).show();
    }
}
