/*
 * Collects a receipt number, a PIN and a picked receipt image for one transaction, then posts them
 * with identifiers passed in the launching intent. onCreate reads the intent extras and fills the
 * header views. It also wires two click handlers: the image view opens a picker, and the upload
 * row validates, checks connectivity, shows the loading fragment and sends the request on an IO
 * coroutine. The picked image reaches the request only through the companion fields receiptFile
 * and receiptPhoto, which onActivityResult sets and onCreate clears. Permission checks gate the
 * picker, and the permission result reopens it with the same request code.
 */
package com.elrotia.sampleauthenticator.Activities.ETransaction

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.elrotia.sampleauthenticator.Activities.Authentication.LoadingFragment
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.elrotia.sampleauthenticator.EKYCNetwork.ApiInterface
import com.elrotia.sampleauthenticator.EKYCNetwork.RetrofitFactory
import com.elrotia.sampleauthenticator.EKYCNetwork.RetrofitUtils
import com.elrotia.sampleauthenticator.R
import com.elrotia.sampleauthenticator.Utilities.Utils
import com.elrotia.sampleauthenticator.Utilities.UtilsImage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ETransactionActivity : AppCompatActivity() {
    /**
     * Each of these is filled from an intent extra in onCreate; getStringExtra gives null for a
     * missing extra, and the request builder applies !! to all of them except baseUrl.
     */
    var tranNo: String? = ""
    var customername: String? = ""
    var user: String? = ""
    var issuerSystem: String? = ""
    var secret: String? = ""
    var baseUrl: String? = ""
    /**
     * Assigned in onCreate before either click handler can fire, so the upload handler can show it
     * and every response path can dismiss it.
     */
    lateinit var lf: LoadingFragment
    val service: ApiInterface = RetrofitFactory.makeRetrofitService()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_transaction)
        tranNo = intent.getStringExtra("tranNo")
        customername = intent.getStringExtra("customername")
        user = intent.getStringExtra("user")
        issuerSystem = intent.getStringExtra("issuer")
        secret = intent.getStringExtra("secret")
        baseUrl = intent.getStringExtra("baseUrl")
        // Clearing the class-level image state here means a picture chosen during an earlier
        // opening cannot pass isValid or be sent.
        receiptFile = null
        receiptPhoto = null

        // The upload below goes through this instance, with baseUrl passed as the url argument of
        // each call.
        val receiptService = Retrofit.Builder().baseUrl("https://demo.api.example/")
            .client(RetrofitUtils.makeOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiInterface::class.java)
        findViewById<TextView>(R.id.txt_company_name).text = issuerSystem
        findViewById<TextView>(R.id.txt_customer_name).text = customername
        lf = LoadingFragment()
        supportActionBar?.apply {
            title = "Request Form"
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<ImageView>(R.id.img_receipt).setOnClickListener {
            openImageSelection(RECEIPT)
        }

        findViewById<LinearLayout>(R.id.receipt_upload).setOnClickListener {
            // Validation runs before the connectivity check, so a missing receipt number or image
            // never reaches the dialog or the loading fragment.
            if (!isValid())
                return@setOnClickListener

            if (!Utils.isNetworkConnected(this@ETransactionActivity)) {
                AlertDialog.Builder(this@ETransactionActivity).run {
                    setTitle("No Connection!")
                    setIcon(R.drawable.ic_wifi_off)
                    setMessage("Please connect to your internet connection.")
                    setCancelable(false)
                    setPositiveButton("Close") { diaLog, i->
                        diaLog.dismiss()
                    }
                    val dialog = create()
                    // The window is styled after create and before show, so the animation applies
                    // to this dialog.
                    dialog.window!!.attributes.windowAnimations = R.style.AppTheme_AlertDialogTheme
                    dialog
                }
                    .show()
                return@setOnClickListener
            }

            // Shown on the main thread before the coroutine starts; each branch that ends in a
            // dialog or toast dismisses it first.
            lf.show(supportFragmentManager,"Receipt Upload")

            // The request is built inside the coroutine from the two text fields as they read at
            // this moment and from the Base64-like string kept in receiptPhoto.
            CoroutineScope(Dispatchers.IO).launch{
                // CreateBy carries the same value as AGENTLOGINID.
                val request = ETransactionRequest(
                    SecretKey = secret!!,
                    PinCode = findViewById<TextInputLayout>(R.id.qr_pin_number).editText!!.text.toString(),
                    AGENTLOGINID = user!!,
                    Tranno = tranNo!!,
                    ReferencePin = findViewById<TextInputLayout>(R.id.receipt_number).editText!!.text.toString(),
                    CustomerName = customername!!,
                    Photo = receiptPhoto!!,
                    Issuer = issuerSystem!!,
                    CreateBy = user!!,
                )
                try {
                    val response = receiptService.postReceiptDocument1(url = baseUrl.toString(), request = request)
                    // Results are handled on Main because dialogs, toasts and fragment dismissal
                    // must run on the UI thread.
                    withContext(Dispatchers.Main){
                        if (response.isSuccessful){
                            val data = response.body()
                            data?.let {
                                lf.dismiss()
                                // On success the YES button starts Dashboard and finishes this
                                // activity, so Back does not return to the filled form; on failure
                                // the server message is shown and the form stays for another try.
                                if (data.success){
                                    AlertDialog.Builder(this@ETransactionActivity).apply {
                                        setTitle("Alert!!")
                                        setMessage(data.message)
                                        setPositiveButton("YES"){ diaLog, i->
                                            startActivity(Intent(this@ETransactionActivity, Dashboard::class.java))
                                            diaLog.dismiss()
                                            finish()
                                        }
                                    }
                                        .create().show()
                                }else{
                                    AlertDialog.Builder(this@ETransactionActivity).apply {
                                        setTitle("Alert!!")
                                        setMessage(data.message)
                                        setPositiveButton("OK"){ diaLog, i->
                                            diaLog.dismiss()
                                        }
                                    }
                                        .create().show()
                                }

                            }
                        }else{
                            lf.dismiss()
                            // The HTTP status goes into the text, so a 500 reply shows "Error
                            // network operation failed with 500".
                            Toast.makeText(this@ETransactionActivity, "Error network operation failed with ${response.code()}",Toast.LENGTH_SHORT).show()
                        }
                    }
                }catch (he : HttpException){
                    Log.e("REQUEST", "Exception ${he.message}")
                    withContext(Dispatchers.Main) {
                        lf.dismiss()
                        Toast.makeText(this@ETransactionActivity, "Error network operation failed", Toast.LENGTH_SHORT).show()
                    }
                }
                catch (t: Throwable) {
                    Log.e("REQUEST", "Exception ${t.message}")
                    withContext(Dispatchers.Main) {
                        lf.dismiss()
                        Toast.makeText(this@ETransactionActivity, "Error network operation failed", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * The request code doubles as the picker type: onImagePicked matches it against RECEIPT, and a
     * permission request made here passes it back to onRequestPermissionsResult, which calls this
     * again.
     */
    private fun openImageSelection(itemId: Int) {
        if (hasPermissions(itemId)) {
            try {
                when (itemId) {
                    RECEIPT -> {
                        EasyImage.openChooserWithDocuments(this, "Select Document Image", itemId)
                    }
                }
            } catch (e: Exception) {
                // If the document chooser throws, the gallery picker is opened with the same code.
                EasyImage.openGallery(this, itemId)
            }
        }
    }

    /**
     * hasPermissions reads index 0 as the camera permission and index 1 as the storage permission,
     * so the order of this array matters.
     */
    private var permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // EasyImage turns the raw activity result into these callbacks; the type passed to each is
        // the code originally handed to the picker.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                super.onImagePickerError(e, source, type)
            }

            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {

                if (imageFile != null) {
                    when (type) {

                        RECEIPT -> {
                            // receiptFile is what isValid checks, and receiptPhoto, set just below
                            // from its path, is what the upload sends.
                            receiptFile = imageFile
                            findViewById<ImageView>(R.id.img_receipt).apply {
                                setImageURI(Uri.fromFile(receiptFile))
                            }

                            // The encoded file is what the request sends as Photo; this is
                            // the only place it is set.
                            receiptPhoto = Utils.encoder(receiptFile!!.path)

                        }
                    }
                } else {
                    Toast.makeText(this@ETransactionActivity, "No Image Selected.", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCanceled(source: EasyImage.ImageSource?, type: Int) {
                super.onCanceled(source, type)
                // Only a canceled camera capture can leave a file behind, so only that source
                // triggers the cleanup.
                if (source === EasyImage.ImageSource.CAMERA) {
                    val photoFile = EasyImage.lastlyTakenButCanceledPhoto(this@ETransactionActivity)
                    photoFile?.delete()
                }
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reopens the picker with the code from the original request once both permissions are
        // granted; if either is still missing, nothing further happens.
        if (UtilsImage.hasPermissions(this, *this.permissions)) {
            openImageSelection(requestCode)
        }
    }

    private fun hasPermissions(permissionCode: Int): Boolean {
        if (UtilsImage.hasPermissions(this, *permissions)) {
            return true
        }
        // shouldShowRequestPermissionRationale returns false before the first request and after a
        // denial with "don't ask again"; a false for either permission sends a new request, and
        // only when both return true does the settings dialog appear.
        val deniedCamera = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
        val deniedStorage = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])

        if (deniedCamera or deniedStorage) {
            ActivityCompat.requestPermissions(this, permissions, permissionCode)
        } else {
            // Permissions were permanently denied, send the user to the app settings
            android.app.AlertDialog.Builder(this)
                .setMessage(this.getString(R.string.permission_message))
                .setPositiveButton(this.getString(R.string.settings)) { _, _ ->
                    val intent = Intent()
                    // ACTION_APPLICATION_DETAILS_SETTINGS with a package URI opens this app's page
                    // in system settings.
                    intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", this.packageName, null)
                    intent.data = uri
                    this.startActivity(intent)
                }
                .show()
        }

        // Both branches return false; after a request the flow resumes in
        // onRequestPermissionsResult, while the settings branch does not reopen the picker by
        // itself.
        return false
    }

    /**
     * Checks stop at the first failure: an empty receipt number gets an inline error and focus,
     * then a missing image file gets a snackbar; the PIN field is not checked.
     */
    internal fun isValid(): Boolean {
        val snackbar = Snackbar.make(findViewById<LinearLayout>(R.id.mainContainer), "", Snackbar.LENGTH_LONG)
        if (findViewById<TextInputLayout>(R.id.receipt_number).editText!!.text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.receipt_number).error = getString(R.string.empty_field)
            findViewById<TextInputLayout>(R.id.receipt_number).requestFocus()
            return false
        }

        if (receiptFile == null) {
            snackbar.setText(getString(R.string.document_selection_error))
            snackbar.show()
            return false
        }
        return true
    }

    /**
     * These live on the class, not the instance; onCreate clears them, so each opening of the
     * screen needs its own pick.
     */
    companion object {
        var receiptFile: File? = null
        var receiptPhoto: String? = null
        /**
         * Used both as the activity request code for the picker and as the type matched in
         * onImagePicked.
         */
        private var RECEIPT = 123
    }
}
