/*
 * Runs an administration screen whose import button follows USB devices: the button is enabled
 * when a device attaches and grayed out when one detaches. onCreate builds a mutable broadcast
 * PendingIntent and registers mUsbReceiver for the permission reply and for attach and detach
 * events. onDestroy unregisters the receiver, so it lives as long as the activity. On attach, the
 * receiver asks the UsbManager for permission to use the device, and the PendingIntent carries the
 * answer back to the same receiver. Pressing the import button shows the progress bar and message
 * and turns the button green.
 */
package com.o12s.musiccare.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.o12s.musiccare.R;

public class AdministrationActivity extends AppCompatActivity {


    private static final String TAG = "AdministrationActivity";

    /**
     * Built in onCreate before the receiver is registered, so the attach branch never passes it to
     * requestPermission while it is still null.
     */
    private PendingIntent mPermissionIntent = null;

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Button importDatas;

    private ProgressBar progressBar;

    private TextView message;

    private Button import_data;

    private String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private UsbManager usbManger = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administration);

        // importDatas and import_data are found by the same view id, so they are one button; the
        // listener set later in this method replaces this empty one.
        importDatas = (Button) findViewById(R.id.import_data);
        importDatas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.usbManger = (UsbManager)getSystemService(Context.USB_SERVICE);

        // The broadcast action here must match the one the receiver filters on, or permission
        // replies never reach it. The reply's extras are filled in, so the intent is mutable, and
        // explicit as Android 14 requires of a mutable one.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);

        // One filter covers all three actions, so a single receiver handles the permission reply
        // and both device events, and onReceive tells them apart by action.
        IntentFilter usbFilter = new IntentFilter(ACTION_USB_PERMISSION);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        try{
            // Android 14 refuses a receiver of app broadcasts registered without an export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(mUsbReceiver,usbFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(mUsbReceiver,usbFilter);
        }
        catch(Exception ecx){
            Log.d(TAG,"Exception  mUsbReceiver : "+ecx);
        }

        /*
         * Get progressbar for progress display of import task
         */
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        message = (TextView) findViewById(R.id.message);

        import_data = (Button) findViewById(R.id.import_data);
        import_data.setEnabled(true);
        // The click only changes views, and nothing here hides the progress bar or message again
        // once they are shown.
        import_data.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                import_data.setBackgroundColor(getResources().getColor(R.color.green));
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration above may have failed, so unregistering may fail the same way.
        try{
            unregisterReceiver(mUsbReceiver);
        }
        catch(Exception ecx){
            Log.d(TAG,"Exception  mUsbReceiver : "+ecx);
        }
    }


    private void importAllDatas(){
    }


    /**
     * Android calls this on the main thread for each matching broadcast. The device extra is read
     * for every action but used only on attach. A permission reply only logs a denial; the button
     * state depends on attach and detach alone.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if(ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {

                    boolean isGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

                    if(true != isGranted) {
                        Log.d(TAG,"User has denied permission ...");
                    }
                }
            }

            if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    importDatas.setEnabled(false);
                    importDatas.setBackgroundColor(getResources().getColor(R.color.mc_transparent_gray));
                }
            }

            if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    // The answer to this request comes back as an ACTION_USB_PERMISSION broadcast
                    // to this same receiver, and the button is enabled at once without waiting for
                    // it.
                    usbManger.requestPermission(device, mPermissionIntent);
                    importDatas.setEnabled(true);
                    importDatas.setBackgroundColor(getResources().getColor(R.color.design_default_color_primary));
                }
            }
        }
    };
}
