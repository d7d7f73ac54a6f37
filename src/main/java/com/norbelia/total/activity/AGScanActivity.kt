/*
 * The capture screen that AGScanUtils.startScan opens through ZXing's IntentIntegrator. The
 * camera preview is zxing-android-embedded's DecoratedBarcodeView, driven by its CaptureManager,
 * which reads the integrator's options (prompt, beep, orientation lock), asks for the camera
 * permission and returns the decoded text as the integrator's activity result. Over it lie the
 * app's own scan box and tip, a back button, and a bottom bar with the torch switch, decoding
 * from an album image (AGScanUtils.decodeQRCodeFromUri, returned the same way as a camera scan)
 * and the user's own account QR code.
 */
package com.norbelia.total.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.zxing.client.android.Intents
import com.hjq.toast.Toaster
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.norbelia.total.databinding.ActivityAgScanBinding
import com.norbelia.total.utils.AGScanUtils
import kotlinx.coroutines.launch

class AGScanActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAgScanBinding
    private lateinit var capture: CaptureManager
    private var torchOn = false

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { decodeAlbumImage(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAgScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The app draws its own frame and tip, so the library's viewfinder and status text hide.
        binding.barcodeScanner.viewFinder.visibility = View.GONE
        binding.barcodeScanner.statusView.visibility = View.GONE
        intent.getStringExtra(Intents.Scan.PROMPT_MESSAGE)?.let { binding.tvScanTip.text = it }

        capture = CaptureManager(this, binding.barcodeScanner)
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()

        binding.barcodeScanner.setTorchListener(object : DecoratedBarcodeView.TorchListener {
            override fun onTorchOn() = setTorchState(true)
            override fun onTorchOff() = setTorchState(false)
        })
        binding.ivScanBack.setOnClickListener { finish() }
        binding.llTorchToggle.setOnClickListener {
            if (torchOn) binding.barcodeScanner.setTorchOff() else binding.barcodeScanner.setTorchOn()
        }
        binding.llScanAlbum.setOnClickListener { pickImage.launch("image/*") }
        binding.llMyQrCode.setOnClickListener { AGScanUtils.showAccountQRCode(this) }
    }

    private fun setTorchState(on: Boolean) {
        torchOn = on
        binding.ivTorchIcon.isSelected = on
    }

    /** A code found in the image ends the scan with the same result a camera scan gives. */
    private fun decodeAlbumImage(uri: Uri) {
        lifecycleScope.launch {
            AGScanUtils.decodeQRCodeFromUri(this@AGScanActivity, uri)
                .onSuccess { text ->
                    setResult(RESULT_OK, Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, text))
                    finish()
                }
                .onFailure { Toaster.k(it.message) }
        }
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        binding.barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
}
