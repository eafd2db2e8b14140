/*
 * Shows a full-screen start screen whose connect button, when Wi-Fi is enabled, starts a
 * background worker that probes the camera address, asks the CamWrapper SDK to connect and polls
 * its status. On success the UI thread opens MainViewController with a stream URL. On failure it
 * starts a fresh worker, up to ten times, and then shows a failure toast. The static thread field
 * acts as the guard: a new worker starts only while it is null. The button, each worker and the
 * retries share connectCounter and m_Dialog.
 */
package tortenia.com.GPCamDemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvofen.lton.R;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPINIReader;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MainActivity extends Activity {
    private static String TAG = "MainActivity";
    private static Thread m_connectGPWifiDeviceThread;
    private View imgbtn_connect;
    private CamWrapper m_CamWrapper;
    private GPINIReader m_GPINIReader;
    private String strSaveDirectory;
    private int connectCounter = 0;
    private ProgressDialog m_Dialog;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An intent with the EXIT extra set to true finishes this activity; the extra defaults to
        // false, so a plain launch goes on.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        // This directory is later handed to the SDK as the download path once a connection
        // succeeds; mkdir does nothing if it already exists.
        strSaveDirectory = Environment.getExternalStorageDirectory().getPath() + "/GoPlusCam";
        File destDir = new File(strSaveDirectory);
        destDir.mkdir();
        File filePath = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/PILOT/");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        if (m_CamWrapper == null)
            m_CamWrapper = new CamWrapper();
        if (m_GPINIReader == null)
            m_GPINIReader = new GPINIReader();

        imgbtn_connect = findViewById(R.id.btnConnectionView);
        imgbtn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only checks that the Wi-Fi radio is enabled, not which network it is joined to,
                // so a wrong network still leads to a connection attempt.
                if(!isWiFiActive(MainActivity.this)){
                    Toast.makeText(MainActivity.this,R.string.no_connect_dv_wifi,Toast.LENGTH_LONG).show();
                }else{
                    // Resetting here gives each press a fresh budget of ten automatic retries.
                    connectCounter=0;
                    // A press while a worker is still running does nothing.
                    if (m_connectGPWifiDeviceThread == null) {//判断wifi重连接线程
                        // The dialog is built once and reused by later presses and retries.
                        if (m_Dialog == null) {
                            m_Dialog = new ProgressDialog(mContext);
                            m_Dialog.setCanceledOnTouchOutside(false);
                            m_Dialog.setMessage(getString(R.string.connecting));
                        }
                        m_Dialog.show();
                        m_connectGPWifiDeviceThread = new Thread(new ConnectGPWifiDeviceRunnable());
                        m_connectGPWifiDeviceThread.start();
                    }

                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connecting dialog belongs to this window, so it is dismissed with it.
        if (m_Dialog != null) {
            m_Dialog.dismiss();
        }
    }
    /**
     * The WifiManager is taken from the application context; the result is true whenever Wi-Fi is
     * switched on, whether or not it is connected.
     */
    private boolean isWiFiActive(Context inContext) {
        Context context = inContext.getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }


    /**
     * Each instance keeps its own counters and flags, so every retry starts with full probe and
     * poll budgets.
     */
    class ConnectGPWifiDeviceRunnable implements Runnable {
        boolean bCheckWifiStatus = false;
        int i32Status;
        /**
         * Each probe blocks for up to the 200 ms timeout, so 100 probes give about 20 seconds to
         * find the camera.
         */
        int i32RetryCheckWifiStatusCount = 100;
        int i32CheckWifiStatusDelayTime = 200; //ms

        boolean bCheckConnectStatus = false;
        /**
         * Shared by every status but 2; at one poll per 500 ms, 20 polls give about 10 seconds
         * before disconnecting.
         */
        int i32RetryCount = 20;

        @Override
        public void run() {
            // The address comes from the camera.ip system property, with a fixed default; the SDK
            // control port 8081 differs from the stream port 8080 used below.
            String strIP = System.getProperty("camera.ip", "192.168.25.1");
            int i32Port = 8081;
            // If the lookup or a probe throws, bCheckWifiStatus stays false and the SDK connection
            // is skipped, which counts as a failed attempt.
            try {
                InetAddress addrIp = InetAddress.getByName(strIP);
                //尋找WiFi
                while (i32RetryCheckWifiStatusCount > 0 && bCheckWifiStatus == false) {

                    //到Delay ms後 仍未直到IP
                    bCheckWifiStatus = addrIp.isReachable(i32CheckWifiStatusDelayTime);
                    i32RetryCheckWifiStatusCount--;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The SDK connection is tried only if a reachability probe succeeded.
            if (bCheckWifiStatus) {
                //call SDK to make connection
                CamWrapper.getComWrapperInstance().GPCamConnectToDevice(strIP, i32Port);
                // The loop ends either on status 2 or once the poll budget reaches zero, since
                // both paths clear bCheckWifiStatus.
                while (bCheckWifiStatus) {
                    //Delay half a second
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //call SDK to get connection status
                    i32Status = CamWrapper.getComWrapperInstance().GPCamGetStatus();
                    switch (i32Status) {
                        // Status 2 is the only value that sets bCheckConnectStatus, so only it
                        // leads to the viewer; it also sets the download directory and requests
                        // Menu.xml before polling once more.
                        case 2:
                            bCheckConnectStatus = true;
                            bCheckWifiStatus = false;
                            CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(strSaveDirectory);
                            CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
                            CamWrapper.getComWrapperInstance().GPCamGetStatus();
                            break;

                        // Every other status counts against i32RetryCount.
                        case 0:
                        case 1:
                        case 3:
                        case 10:
                        default:
                            // For example, with a budget of 20, the twentieth non-2 status brings
                            // the count to 0, which disconnects and ends the loop.
                            i32RetryCount--;
                            if (i32RetryCount == 0) {
                                bCheckConnectStatus = false;
                                bCheckWifiStatus = false;
                                CamWrapper.getComWrapperInstance().GPCamDisconnect();
                            }
                            break;
                    }
                }
            }
            m_Dialog.dismiss();
            // The outcome is handled on the UI thread, because starting an activity, showing a
            // toast and showing the dialog touch the window.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bCheckConnectStatus) {
                        m_Dialog.dismiss();
                        Intent oIntent = new Intent(MainActivity.this, MainViewController.class);
                        Bundle bundle = new Bundle();
                        // The viewer gets an HTTP URL on port 8080 with action=stream, built from
                        // the same address that was probed.
                        bundle.putString("url", "http://" + strIP + ":8080/?action=stream");
                        oIntent.putExtras(bundle);
                        startActivity(oIntent);
                    } else {
                        // Failures seen with the counter at 0 through 9 each start a retry, so a
                        // press makes at most eleven attempts before this toast, and the counter
                        // is reset.
                        if (connectCounter >= 10) {
                            Toast.makeText(mContext, R.string.connected_fail, Toast.LENGTH_SHORT).show();
                            m_Dialog.dismiss();
                            connectCounter = 0;
                            return;
                        }
                        try {
                            // A 50 ms pause before the next attempt.
                            Thread.sleep(50);
                            connectCounter++;
                            // The retry starts only if the finished worker has already cleared the
                            // static field below.
                            if (m_connectGPWifiDeviceThread == null) {
                                if (m_Dialog == null) {
                                    m_Dialog = new ProgressDialog(mContext);
                                    m_Dialog.setCanceledOnTouchOutside(false);
                                    m_Dialog.setMessage(getString(R.string.connecting));
                                }
                                // Attempts can outlive the screen, and a destroyed activity cannot show a dialog.
                                if (!isDestroyed()) {
                                    m_Dialog.show();
                                }
                                m_connectGPWifiDeviceThread = new Thread(new ConnectGPWifiDeviceRunnable());
                                m_connectGPWifiDeviceThread.start();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Clearing the guard lets the button or a retry start the next worker.
            m_connectGPWifiDeviceThread = null;
        }
    }

}
