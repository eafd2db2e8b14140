/*
 * Shows the connect screen, where the button opens a progress dialog and starts
 * ConnectionViewModel.connect, whose result comes back through onConnectResult. Failure shows a
 * toast, and success opens MainViewController with a stream url built from the camera.ip system
 * property. onDestroy dismisses the dialog and releases the view model, so no result arrives after
 * the fragment is gone.
 */
package com.renvofen.ui.home

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import com.pixstar.GPCamDemo.R
import com.renvofen.ui.BaseFragment

import tortenia.com.GPCamDemo.MainViewController

class ConnectionFragment : BaseFragment() {
    override fun layout(): Int {
        return com.renvofen.lton.R.layout.frg_connection
    }
    /**
     * Created on the first click and reused, so each later click only shows it again.
     */
    private var loadingDialog:ProgressDialog? = null
    private lateinit var viewModel: ConnectionViewModel
    override fun onViewInit() {
        super.onViewInit()

        viewModel = ConnectionViewModel().apply {
            connectResult = this@ConnectionFragment::onConnectResult
        }

        requireView().findViewById<Button>(R.id.btnConnectionView).setOnClickListener {
            if(loadingDialog == null) {
                loadingDialog = ProgressDialog.show(context, "", getString(com.renvofen.lton.R.string.connecting))
            }
            loadingDialog?.show()
            viewModel.connect()
        }
    }

    private fun onConnectResult(success:Boolean){
        loadingDialog?.cancel()
        if(!success){
            Toast.makeText(context, com.renvofen.lton.R.string.connected_fail, Toast.LENGTH_SHORT).show()
        }else{
            val intent = Intent(context, MainViewController::class.java)
            val bundle = Bundle()
            bundle.putString("url", "http://${System.getProperty("camera.ip", "192.168.25.1")}:8080/?action=stream")
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        // viewModel is set only in onViewInit, so this check avoids reading an uninitialized
        // lateinit.
        if (this::viewModel.isInitialized) {
            viewModel.release()
        }
    }
}
