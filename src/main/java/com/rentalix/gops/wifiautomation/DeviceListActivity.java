/*
 * Checks the host field first and then the port, showing an error on the first empty one and
 * leaving the screen open. Only when both are filled does it write the address through
 * PrefManager, set the result and finish.
 */
package com.rentalix.gops.wifiautomation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Where the user gives the board's address and port. Connect stores "host:port" and returns
 * RESULT_OK to MainActivity; Back returns RESULT_CANCELED with nothing stored.
 */
public class DeviceListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        final EditText edtHost = findViewById(R.id.edt_host);
        final EditText edtPort = findViewById(R.id.edt_port);
        Button btnConnect = findViewById(R.id.btnConnect);

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one error shows per press. With both fields empty, only the host gets an
                // error, and the port is checked on a later press.
                if (edtHost.getText().length() <= 0)
                    edtHost.setError(getString(R.string.must_enter_host));
                else if (edtPort.getText().length() <= 0)
                    edtPort.setError(getString(R.string.must_enter_port));
                else {
                    new PrefManager(DeviceListActivity.this).set_Wifi_IP_Address(
                            edtHost.getText().toString().trim() + ":" + edtPort.getText());
                    // The result is set before finish() so that it is the one delivered when the
                    // screen closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }
}
