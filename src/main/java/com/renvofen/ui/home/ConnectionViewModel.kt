package com.renvofen.ui.home

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Environment

import com.renvofen.a.NiceCoroutineScope

import tortenia.com.GPCamLib.CamWrapper

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 * @Description:    主界面ViewModel
 *
 */
class ConnectionViewModel:NiceCoroutineScope(Dispatchers.Main) {

    /**
     * Invoked on the main thread with the result of _connect, or with false if the job ends
     * exceptionally. release clears it, so nothing is reported after that.
     */
    var connectResult:((Boolean)->Unit)?=null

    fun release(){
        connectResult = null
        cancelJob()
    }

    fun isWiFiActive(inContext:Context):Boolean {
        val wm = inContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wm.isWifiEnabled
    }

    fun connect() {
        launch {
            val result = withContext(Dispatchers.IO) {
                _connect()
            }
            connectResult?.invoke(result)
        }.invokeOnCompletion {
            if(it!=null)
                connectResult?.invoke(false)
        }
    }

    private fun _connect(): Boolean {
        // The download folder is created up front and handed to the camera once status 2 is
        // reached.
        val path = Environment.getExternalStorageDirectory().path + "/GoPlusCam"
        val file = File(path)
        if (!file.exists())
            file.mkdirs()

        var active = false
        // Up to 100 reachability probes with a 200 ms timeout each; the loop stops at the first
        // success.
        var retryCount = 100
        var reConnected = 20
        var result = false
        val ip = System.getProperty("camera.ip", "192.168.25.1")
        try {
            val address = InetAddress.getByName(ip)
            while (retryCount > 0 && !active) {
                active = address.isReachable(200)
                retryCount--
            }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (active) {
            val camWrapper = CamWrapper.getComWrapperInstance()
            camWrapper.GPCamConnectToDevice(ip, 8081)
            active = true
            // Status is polled every 500 ms until 2 (success), release, or the reConnected budget
            // runs out.
            while (active && isActive) {
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                when (camWrapper.GPCamGetStatus()) {
                    2 ->{
                        camWrapper.SetGPCamSetDownloadPath(path)
                        camWrapper.SetGPCamSendGetParameterFile("Menu.xml")
                        camWrapper.GPCamGetStatus()
                        active = false
                        result = true
                    }
                    else -> {
                        // Every status but 2 counts against one budget, so 20 polls in total
                        // (about 10 s) lead to disconnect and failure.
                        if (--reConnected != 0)
                            continue
                        camWrapper.GPCamDisconnect()
                        active = false
                        result = false
                    }
                }
            }
        }

        return result
    }
}
