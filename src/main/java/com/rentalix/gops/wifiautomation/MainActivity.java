/*
 * Controls eight switches on a Wi-Fi device over TCP. Each on, off, all-on and all-off button
 * sends a text command, and lines the device sends back color the matching button. startConnection
 * or onActivityResult parses the host:port kept in PrefManager into IP and Port. connect then runs
 * connectTask, whose background TCPClient passes each received line to onProgressUpdate on the UI
 * thread. Commands, switch names and line endings are reread from PrefManager on each use, so
 * dialog edits apply on the next press. Banner and interstitial ads follow the static mIsPremium
 * flag, which in-app billing fills when no value is stored.
 */
package com.rentalix.gops.wifiautomation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rentalix.gops.wifiautomation.util.IabHelper;
import com.rentalix.gops.wifiautomation.util.IabResult;
import com.rentalix.gops.wifiautomation.util.Inventory;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate after the connection has been started; button_Click and
     * onProgressUpdate use it to resolve colors.
     */
    Context context;
    /**
     * Assigned on connectTask's background thread and read on the UI thread by button_Click,
     * Disconnect, onBackPressed and the menu. It stays null until the first connectTask has run
     * its doInBackground.
     */
    private TCPClient mTcpClient;
    public Activity activity;
    /**
     * Holds switch names, commands, the device address, display settings and ad state. It is
     * created in initialization, which must run before any other use.
     */
    private PrefManager prefManager;
    /**
     * Kept from onCreateOptionsMenu so connect and connectTask can swap the status icon later; it
     * is null before the menu exists, and every use checks for that.
     */
    private Menu menu;
    Button btnOn1, btnOn2, btnOn3, btnOn4, btnOn5, btnOn6, btnOn7, btnOn8, btnAllon;
    Button btnOff1, btnOff2, btnOff3, btnOff4, btnOff5, btnOff6, btnOff7, btnOff8, btnAlloff;
    /**
     * Host and port parsed from the stored "host:port" string. connectTask reads them, so they
     * must be set before connect runs.
     */
    String IP = null;
    int Port = 0;
    private ProgressDialog progress;
    /**
     * Request code that marks the DeviceListActivity result in onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Kept so alert can tell whether a Not Connected dialog is already on screen.
     */
    public AlertDialog alertDialog;
    connectTask connect_Task;
    /**
     * Kept so onDestroy can unregister the callback registered in onCreate; it stays null below
     * Lollipop, where none is registered.
     */
    ConnectivityManager.NetworkCallback networkCallback;

    AdRequest adRequest_mainActivity;
    AdView mAdView_mainActivity;
    private InterstitialAd mInterstitialAd;

    /**
     * Value of the persisted button-press counter at which a press requests an interstitial ad.
     */
    private final int Ads_Counter_Limit = 20;

    /*In App Purchase*/
    IabHelper mHelper;
    private static final String TAG = "Mainactivity In-App";
    /**
     * Static, so it outlives activity recreation within the process. Null means no stored purchase
     * state and billing must be queried; true hides banners and false loads them.
     */
    static Boolean mIsPremium;


    /**
     * Index 0 is unused in this and the following arrays, so switch n sits at index n; every loop
     * over them starts at 1.
     */
    int txtSwitch[] = {0, R.id.txtSwitch1, R.id.txtSwitch2, R.id.txtSwitch3, R.id.txtSwitch4, R.id.txtSwitch5, R.id.txtSwitch6, R.id.txtSwitch7, R.id.txtSwitch8};
    /**
     * Indices 1-8 are the on buttons and 9-16 the off buttons of switches 1-8; 17 is all-on and 18
     * is all-off. Send_command and Receive_Command use the same indices, so switch 3 off is index
     * 11.
     */
    int buttons[] = {0, R.id.btnOn1, R.id.btnOn2, R.id.btnOn3, R.id.btnOn4, R.id.btnOn5, R.id.btnOn6, R.id.btnOn7, R.id.btnOn8, R.id.btnOff1, R.id.btnOff2, R.id.btnOff3, R.id.btnOff4, R.id.btnOff5,
            R.id.btnOff6, R.id.btnOff7, R.id.btnOff8, R.id.btnAllon, R.id.btnAlloff};
    /**
     * Default names shown in the rename dialog when no name is stored for a switch.
     */
    int Switch_name[] = {0, R.string.switch1, R.string.switch2, R.string.switch3, R.string.switch4, R.string.switch5, R.string.switch6, R.string.switch7, R.string.switch8};
    /**
     * Default command per button index. A stored override from PrefManager replaces an entry when
     * that button is pressed or long-pressed.
     */
    final String[] Send_command = {"", "A", "B", "C", "D", "E", "F", "G", "H", "a", "b", "c", "d", "e", "f", "g", "h", "@", "#"};

    /**
     * Lines the device sends to report a switch state. onProgressUpdate matches only indices 1-16,
     * and the settings dialog hides the response field for 17 and 18.
     */
    final String[] Receive_Command = {"", "A", "B", "C", "D", "E", "F", "G", "H", "a", "b", "c", "d", "e", "f", "g", "h", "@", "#"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come first, because it creates prefManager, which the disclaimer check and every
        // listener below rely on.
        initialization();

        // Replaces the main thread's StrictMode policy with one that permits all operations, so
        // disk and network calls made from UI callbacks raise no policy violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        /*Switching  network traffic  towards WiFi*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Only networks with Wi-Fi transport match this request, so onAvailable fires for
            // Wi-Fi and not for mobile data.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            cm.registerNetworkCallback(builder.build(), networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Binds every socket this process opens to the Wi-Fi network once one is
                    // available. Traffic to the device then stays on Wi-Fi even when that network
                    // has no internet and mobile data would otherwise be chosen. The callback is
                    // registered again on each onCreate and unregistered in onDestroy.
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }

            });
        }


        // The first connection waits until the disclaimer is accepted. Once the agreement is
        // stored, later launches connect straight away.
        if (!(prefManager.getPreferenceBoolean("key_Disclaimer_agree", false))) {
            alertDisclaimer();
        } else {
            startConnection();
        }

        context = this;
        /*Banner Ad*/
        mAdView_mainActivity = findViewById(R.id.adView_mainactivity);

        // One request is built here and reused for the main banner, the exit-dialog banner and the
        // interstitial; the test-device id comes from a string resource.
        adRequest_mainActivity = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.Test_adUnit_Id))
                .build();


        // Makes the banner visible only once an ad has actually loaded.
        mAdView_mainActivity.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView_mainActivity.setVisibility(View.VISIBLE);
            }
        });

        /*Full page Ads*/
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullpage_ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The interstitial is shown as soon as it loads, so a loadAd call from a button
                // listener is all it takes to display it.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            // Resets the persisted press counter to -1 once the ad is on screen, which puts it
            // below Ads_Counter_Limit again.
            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                prefManager.setButtonClickAds_Counter(-1);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.

            }

        });



        /*In App billing*/
        mIsPremium = prefManager.getIsRemove_ads();

        // Null means PrefManager holds no purchase state yet, so billing is set up and queried;
        // mReceivedInventoryListener later stores the result. Until then no banner is requested
        // and the press counters are skipped.
        if(mIsPremium==null)
        {
            String Base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
            Log.d(TAG, "No purchase data available");
            /*In-App billing initialization*/
            mHelper = new IabHelper(getApplicationContext(),Base64EncodedPublicKey);

            // Setup is asynchronous, and the inventory query is issued only after it succeeds. A
            // failed setup leaves mIsPremium null for the rest of this run.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "In-app Billing setup failed: " + result);
                    } else {
                        Log.d(TAG, "In-app Billing is set up OK");
                        // The query result is delivered to mReceivedInventoryListener.
                        mHelper.queryInventoryAsync(mReceivedInventoryListener);
                    }
                }
            });
        }

        else  {
            Log.d(TAG, "Is purchased " + mIsPremium);
            // A stored value skips billing entirely: false requests the banner and true hides it.
            if (!mIsPremium)
                mAdView_mainActivity.loadAd(adRequest_mainActivity);
            else
                mAdView_mainActivity.setVisibility(View.GONE);
        }

        //*****************keypad button click listener*********************//
        for (int i = 1; i <= 18; i++) {
            // A final copy of the index is needed by the anonymous listeners. i runs from 1 to 18,
            // so every keypad entry of buttons is wired and index 0 is skipped.
            final int finalI = i;
            Button btn = findViewById(buttons[i]);
            btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Stored overrides are copied into the arrays first, so the settings dialog
                    // opens with the commands currently in use rather than the defaults.
                    String temp_btn_Send_command=prefManager.get_Switch_Send_Command(finalI);
                    String temp_btn_Receive_Command=prefManager.get_Switch_Receive_Command(finalI);
                    if(temp_btn_Send_command!=null)
                        Send_command[finalI] =temp_btn_Send_command;
                    if(temp_btn_Receive_Command!=null)
                        Receive_Command[finalI] =temp_btn_Receive_Command;


                    // Saving in the dialog writes only to PrefManager. The arrays pick up the new
                    // values on the next press, long-press or received line.
                    showPopup_Command_setting(finalI,Send_command[finalI],Receive_Command[finalI]);


                    /*Ads counter*/
                    if(mIsPremium!=null)
                    {
                        if(!mIsPremium)
                        {
                            if(prefManager.getButtonClickAds_Counter()>=Ads_Counter_Limit)
                                mInterstitialAd.loadAd(adRequest_mainActivity);
                            prefManager.setButtonClickAds_Counter(prefManager.getButtonClickAds_Counter());
                            Log.d("Ads_Load_Counter","" +prefManager.getButtonClickAds_Counter());
                        }

                    }

                    return false;
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same override lookup as the long-press, done on every press so a newly saved
                    // command is sent at once.
                    String temp_btn_Send_command=prefManager.get_Switch_Send_Command(finalI);
                    if(temp_btn_Send_command!=null)
                        Send_command[finalI] =temp_btn_Send_command;
                    Boolean Charecter_Return=true,Line_Feed=true;

                    // The stored line-ending mode picks the terminator: 0 gives CR LF, 1 CR only,
                    // 2 LF only and 3 none. Any other value keeps the CR LF defaults. For example,
                    // mode 1 with command "A" makes button_Click send "A\r".
                    if(prefManager.getButton_CR_LF()==0) {
                        Charecter_Return=true;Line_Feed=true;
                    }else if(prefManager.getButton_CR_LF()==1){
                        Charecter_Return=true;Line_Feed=false;
                    }else if(prefManager.getButton_CR_LF()==2){
                        Charecter_Return=false;Line_Feed=true;
                    }else if(prefManager.getButton_CR_LF()==3) {
                        Charecter_Return=false;Line_Feed=false;
                    }

                    // The pressed view is passed along so button_Click can reset its colors after
                    // sending.
                    button_Click(view,Send_command[finalI],Charecter_Return,Line_Feed);
                    /*Ads counter*/
                    if(mIsPremium!=null)
                    {
                        if(!mIsPremium)
                        {
                            if(prefManager.getButtonClickAds_Counter()>=Ads_Counter_Limit)
                                mInterstitialAd.loadAd(adRequest_mainActivity);
                            prefManager.setButtonClickAds_Counter(prefManager.getButtonClickAds_Counter());
                            Log.d("Ads_Load_Counter","" +prefManager.getButtonClickAds_Counter());
                        }

                    }



                }
            });
        }
        //*************************Switch name long click listener*********//
        for (int i = 1; i <= 8; i++) {

            final int finalI = i;
            // Long-pressing a switch label opens the rename dialog for that switch.
            TextView tv = findViewById(txtSwitch[i]);
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    showPopup(finalI);
                    return false;
                }
            });
            // Applies a saved name at startup; without one, the label keeps the layout's text.
            if(prefManager.get_Switch_name(i)!=null) {
                tv.setText(prefManager.get_Switch_name(i));

            }
        }

    }

    @Override
    public void onBackPressed() {
        // A back press asks for confirmation instead of closing at once. The dialog layout carries
        // its own banner ad.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.terminate_dialog, null);
        builder.setView(view);
        builder.setTitle("Confirmation");
        builder.setMessage("Do you want to Terminate? ");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Stops the client and closes its socket before finishing. Any exception while
                    // doing so is only printed, so the activity still finishes.
                    if (mTcpClient != null) {
                        mTcpClient.stopClient();
                        mTcpClient.socket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();

            }
        });



        AdView mAdView_exit = view.findViewById(R.id.adView_exit_dialog);

        mAdView_exit.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView_exit.setVisibility(View.VISIBLE);
            }
        });
        // The exit banner follows mIsPremium like the main one and stays hidden while the purchase
        // state is unknown.
        if(mIsPremium!=null) {
            if (!mIsPremium)
                mAdView_exit.loadAd(adRequest_mainActivity);
            else
                mAdView_exit.setVisibility(View.GONE);
        }else {
            mAdView_exit.setVisibility(View.GONE);
        }
        // Cancel does nothing beyond the dialog's own dismiss.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        /*keep screen ON*/
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keep-screen is reapplied on every resume. The flag was cleared just above, so turning
        // the preference off in settings takes effect on return.
        if(prefManager.getKeepscreen())
        {Log.d("Keep","true");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The banner is reloaded on each resume when ads apply, and it is hidden while the
        // purchase state is still unknown.
        if(mIsPremium!=null) {
            if (!mIsPremium)
                mAdView_mainActivity.loadAd(adRequest_mainActivity);
            else
                mAdView_mainActivity.setVisibility(View.GONE);
        }else {
            mAdView_mainActivity.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu2, menu);
        // Kept for connect and connectTask, which set the status icon later. If a connected socket
        // already exists when the menu is built, the icon starts green.
        this.menu = menu;

        if (mTcpClient != null && mTcpClient.socket != null && mTcpClient.socket.isConnected()) {
            MenuItem menuItem = menu.findItem(R.id.action_status);

            if (menuItem != null) {
                menuItem.setIcon(R.mipmap.green);
            }
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_selectDevice:

                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

                return true;

            // Refresh reconnects to the stored device using the IP and Port parsed earlier. With
            // no stored device, it falls back to the device picker.
            case R.id.action_refresh:
                if (prefManager.get_Wifi_IP_Address() != null)
                {
                    // Stops the current client before a new connectTask starts. AsyncTask.execute
                    // queues tasks on one serial executor, so the new task begins only after any
                    // earlier doInBackground has returned.
                    Disconnect();

                    connect();
                }else
                {
                    ActionBar_setSubTitile("No device selected");
                    serverIntent = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                }
                return true;

            case R.id.action_help:

                showPopupHelp();
                return true;

            case R.id.action_setting:
                startActivity(new Intent(this, setting_prefs.class));


                return true;

            case R.id.action_View_More:
                startActivity(new Intent(this, View_More.class));

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Creates prefManager and the progress dialog, and looks up the keypad buttons whose
     * per-switch ones onProgressUpdate recolors. It must run after setContentView so that
     * findViewById resolves.
     */
    public void initialization() {
        prefManager = new PrefManager(this);
        activity = this;
        progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        btnOn1 = findViewById(R.id.btnOn1);
        btnOn2 = findViewById(R.id.btnOn2);
        btnOn3 = findViewById(R.id.btnOn3);
        btnOn4 = findViewById(R.id.btnOn4);
        btnOn5 = findViewById(R.id.btnOn5);
        btnOn6 = findViewById(R.id.btnOn6);
        btnOn7 = findViewById(R.id.btnOn7);
        btnOn8 = findViewById(R.id.btnOn8);
        btnAllon = findViewById(R.id.btnAllon);

        btnOff1 = findViewById(R.id.btnOff1);
        btnOff2 = findViewById(R.id.btnOff2);
        btnOff3 = findViewById(R.id.btnOff3);
        btnOff4 = findViewById(R.id.btnOff4);
        btnOff5 = findViewById(R.id.btnOff5);
        btnOff6 = findViewById(R.id.btnOff6);
        btnOff7 = findViewById(R.id.btnOff7);
        btnOff8 = findViewById(R.id.btnOff8);
        btnAlloff = findViewById(R.id.btnAlloff);
    }

    /**
     * Does nothing when the current theme provides no action bar.
     */
    public void ActionBar_setSubTitile(String subTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setSubtitle(subTitle);
    }

    public void alert() {


        // A new dialog is built only if none is showing, so repeated presses while disconnected do
        // not stack alerts.
        if (alertDialog == null || !alertDialog.isShowing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Alert!");
            builder.setMessage("Device not Connected")
                    .setIcon(R.mipmap.error).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        }

    }

    /**
     * Rename dialog for switch i (1-8). It is prefilled with the stored name or the default string
     * resource, and an empty name is rejected with a field error.
     */
    public void showPopup(final int i) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setCancelable(true);

        dialog.setContentView(R.layout.switch_name_setting);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        final EditText btnName = dialog.findViewById(R.id.btn_name);
        if(prefManager.get_Switch_name(i)==null)
            btnName.setText(Switch_name[i]);
        else
            btnName.setText(prefManager.get_Switch_name(i));


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnName.getText().length() <= 0)
                    btnName.setError("Must Enter Name for Switch");
                else {
                    // The label is updated from the stored value right away, so the new name shows
                    // without a restart.
                    prefManager.switch_name(i, btnName.getText().toString());
                    TextView tv = findViewById(txtSwitch[i]);
                    if(prefManager.get_Switch_name(i)!=null) {
                        tv.setText(prefManager.get_Switch_name(i), null);
                    }
                    dialog.dismiss();
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }
    /**
     * Edits the send and receive commands for button index i (1-18), prefilled with cmd1 and cmd2.
     * Both are required and saved to PrefManager, except for 17 and 18, which have only a send
     * command.
     */
    public void showPopup_Command_setting(final int i, String cmd1, String cmd2) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setCancelable(true);

        dialog.setContentView(R.layout.switch_command_setting);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        final EditText Edt_Send_Command = dialog.findViewById(R.id.Edt_send_Comand);
        final EditText Edt_Receive_Command = dialog.findViewById(R.id.Edt_Receive_Comand);
        LinearLayout ll_Response=dialog.findViewById(R.id.ll_Response);

        Edt_Send_Command.setText(cmd1);
        Edt_Receive_Command.setText(cmd2);

        // All-on / all-off buttons have no response command
        if(i==17||i==18)
            ll_Response.setVisibility(View.GONE);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Edt_Send_Command.getText().length() <= 0)
                    Edt_Send_Command.setError("Must Set Command");
                else {
                    if(i==17||i==18)
                        prefManager.setSwitch_Send_Command(i, Edt_Send_Command.getText().toString());
                    else {
                        // Returning here keeps the dialog open with the error shown and saves
                        // neither command.
                        if (Edt_Receive_Command.getText().length() <= 0) {
                            Edt_Receive_Command.setError("Must Set Command");
                            return;
                        }
                        else {
                            prefManager.setSwitch_Send_Command(i, Edt_Send_Command.getText().toString());
                            prefManager.setSwitch_Receive_Command(i, Edt_Receive_Command.getText().toString());

                        }
                    }
                    dialog.dismiss();
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }



    /**
     * Shows the help layout until its close button is pressed.
     */
    public void showPopupHelp() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setCancelable(true);

        dialog.setContentView(R.layout.help);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Button btnCancel = dialog.findViewById(R.id.close);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Creates a player for the click sound; the completion listener releases it so that each press
     * does not keep a player alive.
     */
    public void switch_sound() {
        MediaPlayer player = MediaPlayer.create(this, R.raw.on);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.release();
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
            }
        });

    }


    /**
     * Sends msg with the chosen line ending only when the client's socket reports connected;
     * otherwise it shows the Not Connected alert. Either way the pressed button is reset to its
     * default colors, and highlighting returns only when the device sends back a matching receive
     * command.
     */
    public void button_Click(View view,String msg,boolean Charecter_Return,boolean Line_Feed) {

        if (prefManager.getSwtich_Sound()) {
            switch_sound();
        }
        Button btn = (Button) view;
        if (mTcpClient != null) {
            if (mTcpClient.socket != null && mTcpClient.socket.isConnected()) {
                // When both flags are false, msg is sent unchanged.
                if(Charecter_Return&&Line_Feed)
                    msg=msg+"\r\n";
                else  if(Charecter_Return&&(!Line_Feed))
                {
                    msg=msg+"\r";
                }else if((!Charecter_Return)&&(Line_Feed))
                {
                    msg=msg+"\n";
                }
                mTcpClient.sendMessage(msg);

            } else {
                alert();
            }
        } else {
            alert();
        }
        btn.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
        btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));

    }

    /**
     * Does nothing when no client exists. The socket is closed only if it is still connected, and
     * a close failure is only printed.
     */
    private void Disconnect() {

        if (mTcpClient != null) {
            mTcpClient.stopClient();
            if (mTcpClient.socket != null && mTcpClient.socket.isConnected()) {
                try {
                    mTcpClient.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        // The connection and the network callback belong to this instance; a recreated activity
        // opens its own.
        Disconnect();
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        super.onDestroy();
    }

    /**
     * Starts connectTask against the current IP and Port, and shows a progress dialog and a red
     * status icon until onProgressUpdate reports the outcome. Callers must have parsed IP and Port
     * first.
     */
    private void connect() {


        connect_Task = new connectTask();
        connect_Task.execute("");
        progress.setMessage("Connecting with " + prefManager.get_Wifi_IP_Address());
        if (!progress.isShowing())
            progress.show();


        ActionBar_setSubTitile("Connecting " + prefManager.get_Wifi_IP_Address());
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_status);

            if (menuItem != null) {
                menuItem.setIcon(R.mipmap.red);
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The chosen device is read from PrefManager, not from data, and parsed as in
        // startConnection. Any other result code leaves the current connection as it is.
        if (requestCode == REQUEST_CONNECT_DEVICE) {

            if (resultCode == Activity.RESULT_OK) {
                Disconnect();
                String DataString = prefManager.get_Wifi_IP_Address();
                String[] array = DataString.split(":");
                IP = array[0];
                Port = Integer.parseInt(array[1]);

                connect();

            }

        }


    }

    //*************************connectTask****************************//
    private class connectTask extends AsyncTask<String, String, TCPClient> {

        /**
         * Runs on the background thread: it creates the client for IP and Port and calls run. Each
         * received line goes through publishProgress, so onProgressUpdate handles it on the UI
         * thread; the returned null is never used.
         */
        @Override
        protected TCPClient doInBackground(String... message) {

            //we create a TCPClient object
            mTcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {
                    //this method calls the onProgressUpdate
                    publishProgress(message);
                }
            }, IP, Port);
            Log.d("IP:PORT", IP + ":" + Port);
            mTcpClient.run();


            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Three markers report connection state. "$fail$" and "$dis$" both turn the icon red
            // and set the not-connected subtitle, and "$fail$" also closes the progress dialog.
            // "$Conn$" turns the icon green, shows IP:Port and closes the progress dialog. Any
            // other line is treated as a switch state.
            super.onProgressUpdate(values);
            //response received from server


            if (values[0].equals("$fail$")) {
                if (menu != null) {
                    MenuItem menuItem = menu.findItem(R.id.action_status);

                    if (menuItem != null) {
                        menuItem.setIcon(R.mipmap.red);
                    }
                }
                // Marks the activity's result as cancelled; this only has an effect if the
                // activity was started for a result.
                Intent Output_intent = new Intent();
                MainActivity.this.setResult(Activity.RESULT_CANCELED, Output_intent);
                ActionBar_setSubTitile(getResources().getString(R.string.not_connected));

                if (progress.isShowing()) progress.dismiss();

            } else if (values[0].equals("$dis$")) {
                if (menu != null) {
                    MenuItem menuItem = menu.findItem(R.id.action_status);

                    if (menuItem != null) {
                        menuItem.setIcon(R.mipmap.red);
                    }
                }
                Intent Output_intent = new Intent();
                MainActivity.this.setResult(Activity.RESULT_CANCELED, Output_intent);
                ActionBar_setSubTitile(getResources().getString(R.string.not_connected));

            } else if (values[0].equals("$Conn$")) {


                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();


                if (menu != null) {
                    MenuItem menuItem = menu.findItem(R.id.action_status);

                    if (menuItem != null) {
                        menuItem.setIcon(R.mipmap.green);
                    }
                }

                ActionBar_setSubTitile(IP + ":" + Port);
                if (progress.isShowing()) progress.dismiss();
            } else {

                // Stored receive overrides for indices 1-16 are reloaded on every line, so edits
                // apply to the next message.
                for (int i = 1; i <= 16; i++) {

                    String temp_btn_Receive_Command = prefManager.get_Switch_Receive_Command(i);
                    if (temp_btn_Receive_Command != null)
                        Receive_Command[i] = temp_btn_Receive_Command;
                }


                // Checks run from index 1 to 16 and the first match wins, so if two switches share
                // a receive command only the lower index reacts. With the defaults, "C" turns
                // switch 3's on button green and resets its off button, while "c" (index 11) marks
                // its off button red.
                if (values[0].equals(Receive_Command[1])) {

                    btnOn1.setTextColor(ContextCompat.getColor(context, R.color.button_green_color));
                    btnOn1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOff1.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOff1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));


                } else if (values[0].equals(Receive_Command[2])) {

                    btnOn2.setTextColor(ContextCompat.getColor(context, R.color.button_green_color));
                    btnOn2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOff2.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOff2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[3])) {

                    btnOn3.setTextColor(ContextCompat.getColor(context, R.color.button_green_color));
                    btnOn3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOff3.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOff3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[4])) {

                    btnOn4.setTextColor(ContextCompat.getColor(context, R.color.button_green_color));
                    btnOn4.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOff4.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOff4.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[5])) {

                    btnOn5.setTextColor(ContextCompat.getColor(context, R.color.button_green_color));
                    btnOn5.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOff5.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOff5.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[6])) {

                    btnOn6.setTextColor(ContextCompat.getColor(context, R.color.button_green_color));
                    btnOn6.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOff6.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOff6.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));

                } else if (values[0].equals(Receive_Command[7])) {

                    btnOn7.setTextColor(ContextCompat.getColor(context, R.color.button_green_color));
                    btnOn7.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOff7.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOff7.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[8])) {

                    btnOn8.setTextColor(ContextCompat.getColor(context, R.color.button_green_color));
                    btnOn8.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOff8.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOff8.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[9])) {

                    // Off states mark the off button red and reset the on button, mirroring the on
                    // case above.
                    btnOff1.setTextColor(Color.RED);
                    btnOff1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOn1.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOn1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));


                } else if (values[0].equals(Receive_Command[10])) {

                    btnOff2.setTextColor(Color.RED);
                    btnOff2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOn2.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOn2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[11])) {

                    btnOff3.setTextColor(Color.RED);
                    btnOff3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOn3.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOn3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[12])) {

                    btnOff4.setTextColor(Color.RED);
                    btnOff4.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOn4.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOn4.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[13])) {

                    btnOff5.setTextColor(Color.RED);
                    btnOff5.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOn5.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOn5.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[14])) {

                    btnOff6.setTextColor(Color.RED);
                    btnOff6.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOn6.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOn6.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[15])) {

                    btnOff7.setTextColor(Color.RED);
                    btnOff7.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOn7.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOn7.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                } else if (values[0].equals(Receive_Command[16])) {

                    btnOff8.setTextColor(Color.RED);
                    btnOff8.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign2));
                    btnOn8.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    btnOn8.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttondesign));
                }




            }

        }
    }



    /**
     * Not cancelable and with only an Agree button, so the connection or device picker waits until
     * the user agrees; the agreement is persisted.
     */
    public void alertDisclaimer() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle("Disclaimer");
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.disclaimer_alert)).setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prefManager.savePreferencesBoolean("key_Disclaimer_agree", true);
                startConnection();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Splits the stored "host:port" on ':' into IP and an integer Port, then connects; a value
     * without a colon or with a non-numeric port throws. With nothing stored, it opens the device
     * picker, and onActivityResult connects after a choice.
     */
    public void startConnection()
    {
        if (prefManager.get_Wifi_IP_Address() != null) {

                String DataString = prefManager.get_Wifi_IP_Address();
                String[] array = DataString.split(":");
                IP = array[0];
                Port = Integer.parseInt(array[1]);

                //Connecting
                connect();

        }
            else
        {
            ActionBar_setSubTitile("No device selected");
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    }

    /**************** In App Purchase*****************/
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On failure only a toast is shown and mIsPremium stays null. On success, whether the
        // named purchase is owned is stored, mIsPremium is reloaded from storage, and the banner
        // is requested if ads still apply. Later launches then skip billing.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(),result.getMessage(),Toast.LENGTH_SHORT).show();
            } else {
                // does the user have the premium upgrade?
                Log.d(TAG, "Inventory sync Finished");
                prefManager.setIsRemove_ads(inventory.hasPurchase("wifiautomation.ads.purchased"));
                mIsPremium = prefManager.getIsRemove_ads();
                if(!mIsPremium)
                {
                    Log.d(TAG, "is not Premium");
                    mAdView_mainActivity.loadAd(adRequest_mainActivity);

                }else
                    Log.d(TAG, "is Premium");


            }

        }
    };

}
