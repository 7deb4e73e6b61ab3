/*
 * Collects an identity document type, a QR password and front and back document images, then
 * starts the upload work in the background. onCreate reads customer and issuer data from the
 * launching intent, builds the network clients and the bottom sheet, and wires the taps. Image
 * taps pass through the permission check to EasyImage, whose results come back through
 * onActivityResult into ImagePickerCallback. The upload tap runs isValid and, only if it passes,
 * shows the loading fragment and launches the profile upload block on the IO dispatcher.
 * frontSuccess and backSuccess are the shared state that decides whether uploading may start.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.elrotia.sampleauthenticator.Activities.Authentication.LoadingFragment
import com.elrotia.sampleauthenticator.Activities.Authentication.LoadingFragment1
import com.elrotia.sampleauthenticator.EKYCNetwork.ApiInterface
import com.elrotia.sampleauthenticator.EKYCNetwork.RetroFitPythonFactory
import com.elrotia.sampleauthenticator.EKYCNetwork.RetrofitFactory
import com.elrotia.sampleauthenticator.EKYCNetwork.RetrofitUtils
import com.elrotia.sampleauthenticator.R
import com.elrotia.sampleauthenticator.Utilities.Utils
import com.elrotia.sampleauthenticator.Utilities.UtilsImage

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import pl.aprilapps.easyphotopicker.EasyImage

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class EKycActivity : AppCompatActivity() {

    lateinit var lf: LoadingFragment
    lateinit var frontImageFile: File
    lateinit var backImageFile: File

    lateinit var lf1: LoadingFragment1
    /**
     * Filled from the launching intent in onCreate; each becomes null when its extra is absent,
     * replacing the empty default.
     */
    var customerId: String? = ""
    var customername: String? = ""
    var user: String? = ""
    var issuerSystem: String? = ""
    var secret: String? = ""
    var baseUrl: String? = ""

    /**
     * Both services are built when the activity object is constructed, before onCreate runs, while
     * retrofit below is built inside onCreate.
     */
    val service: ApiInterface = RetrofitFactory.makeRetrofitService()
    val pythonService: ApiInterface = RetroFitPythonFactory.makeRetrofitPythonService()

    /**
     * PPIC, FRONT and BACK are request codes: openImageSelection switches on them, and the same
     * value is passed to requestPermissions so onRequestPermissionsResult can reopen the matching
     * picker.
     */
    private val PPIC = 123
    lateinit var retrofit: Retrofit
    val FRONT = 223
    val BACK = 333

    private lateinit var idList: ArrayList<DocumentTypeClass>
    private lateinit var recyclerView: RecyclerView
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var idTypeListAdapter: DocumentListAdapter

    companion object
    /**
     * An instance property despite following the companion declaration; the order matters because
     * hasPermissions checks the rationale for entries 0, 1 and 2 one by one.
     */
    private var permissions = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Both start false, and isValid refuses to upload while either is false; this file only reads
     * them.
     */
    var frontSuccess : Boolean ? = false
    var backSuccess : Boolean ? = false

    var profilePhoto: String? = null
    var frontDocumentPhoto: String? = null
    var backDocumentPhoto: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kyc)

        customerId = intent.getStringExtra("customerId")
        customername = intent.getStringExtra("customername")
        user = intent.getStringExtra("user")
        issuerSystem = intent.getStringExtra("issuer")
        secret = intent.getStringExtra("secret")
        baseUrl = intent.getStringExtra("baseUrl")

        val tvCompanyName=findViewById<TextView>(R.id.txt_company_name)
        tvCompanyName.text=issuerSystem

        val tvCustomerName=findViewById<TextView>(R.id.txt_customer_name)
        tvCustomerName.text= customername

        lf = LoadingFragment()
        lf1 = LoadingFragment1()

        supportActionBar?.apply {
            title = "E-KYC"
            setDisplayHomeAsUpEnabled(true)
        }

        retrofit = Retrofit.Builder()
            .baseUrl("https://kyc.paysample.example/")
            .client(RetrofitUtils.makeOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        bottomSheetDialog =
            BottomSheetDialog(this@EKycActivity, R.style.AppBottomSheetDialogTheme)
        bottomSheetDialog.setContentView(R.layout.fragment_bottom_dialog)
        idList = arrayListOf()
        // The bottom sheet layout must contain recyclerView, or the !! throws during onCreate. The
        // same RecyclerView is kept, and showIdTypeDialog only swaps its adapter.
        recyclerView = bottomSheetDialog.findViewById(R.id.recyclerView)!!
        val mLayoutManager = LinearLayoutManager(this@EKycActivity)

        recyclerView.layoutManager = mLayoutManager
        Utils.checkNetworkConnection(this@EKycActivity)

        findViewById<ImageView>(R.id.img_front).setOnClickListener {
            val fV = findViewById<ImageView>(R.id.img_front_verified)
            // Clears the front verified marker before a new image is picked.
            fV.visibility = View.GONE
            openImageSelection(FRONT)
        }


        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            val fV = findViewById<ImageView>(R.id.img_back_verified)
            fV.visibility = View.GONE
            openImageSelection(BACK)
        }

        findViewById<TextInputEditText>(R.id.documentType).setOnClickListener {
            showIdTypeDialog()
        }

        findViewById<LinearLayout>(R.id.upload).setOnClickListener {
            // lf is shown before the launch, so the loading state is already up while the
            // background work runs.
            if (isValid()) {
                lf.show(supportFragmentManager, "Profile Upload")
                profilepicUpload()
            }
        }
    }

    private fun profilepicUpload() {
        // Runs ProfilepicUploadBlock, which is given this activity, in a new IO scope that is not
        // tied to the activity lifecycle.
        CoroutineScope(Dispatchers.IO).launch(block = ProfilepicUploadBlock(this))
    }

    /**
     * internal rather than private, so other code in the module can start this step; nothing in
     * this file calls it.
     */
    internal fun frontDocumentUpload() {
        CoroutineScope(Dispatchers.IO).launch(block = FrontDocumentUploadBlock(this))
    }

    internal fun backDocumentUpload() {
        CoroutineScope(Dispatchers.IO).launch(block = BackDocumentUploadBlock(this))
    }


    private fun openImageSelection(itemId: Int) {
        if (hasPermissions(itemId)) {
            try {
                // An itemId other than the three codes matches no branch and opens nothing.
                when (itemId) {
                    PPIC -> {
                        EasyImage.openCamera(this, itemId)
                    }
                    FRONT -> {
                        EasyImage.openChooserWithDocuments(this, "Select Document Image", itemId)
                    }
                    BACK -> {
                        EasyImage.openChooserWithDocuments(this, "Select Document Image", itemId)
                    }
                }
            } catch (e: Exception) {
                // Any exception from opening the camera or the chooser falls back to the plain
                // gallery with the same request code.
                EasyImage.openGallery(this, itemId)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // EasyImage decodes the result and hands it to ImagePickerCallback, built with this
        // activity; requestCode still carries the code that was given to EasyImage.
        EasyImage.handleActivityResult(
            requestCode,
            resultCode,
            data,
            this,
            ImagePickerCallback(this)
        )
    }

    internal fun showError(string: String) {
        // lf1 is dismissed only when it is visible or still attached to a fragment manager; in
        // both branches the message goes to a long snackbar anchored on profileDisplay.
        if (!lf1.isVisible && lf1.fragmentManager == null) {
            Snackbar.make(findViewById(R.id.profileDisplay), string, Snackbar.LENGTH_LONG).show()
        } else {
            lf1.dismiss()

            Snackbar.make(findViewById(R.id.profileDisplay), string, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // this.permissions picks the class array of three, not the parameter. grantResults is not
        // read: all three permissions are checked again, and on success the request code, which is
        // the itemId passed in, reopens the picker. For example, tapping the back image without
        // permission requests with 333, and granting calls openImageSelection(333), which opens
        // the document chooser.
        if (UtilsImage.hasPermissions(this, *this.permissions))
            openImageSelection(requestCode)
    }

    private fun hasPermissions(permissionCode: Int): Boolean {
        // Returns true at once when all three are granted. Otherwise it either requests them or
        // offers the settings screen, and returns false so the caller opens nothing until
        // onRequestPermissionsResult runs.
        if (UtilsImage.hasPermissions(this@EKycActivity, *permissions)) return true
        // Only send the user to the app settings when a rationale applies to every permission
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
            || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])
            || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])
        ) {
            ActivityCompat.requestPermissions(this, permissions, permissionCode)
        } else {
            // The dialog has only a positive button, which opens this app's details page in system
            // settings; no image selection follows from it.
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.permission_message))
                .setPositiveButton(getString(R.string.settings)) { dialog, i ->
                    val myAppSettings = Intent()
                    myAppSettings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    myAppSettings.data = Uri.fromParts("package", packageName, null)
                    startActivity(myAppSettings)
                }.show()
        }
        return false
    }

    override fun onSupportNavigateUp(): Boolean {
        // onBackPressed already applies the same transition, and finish then ends the activity.
        onBackPressed()
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        finish()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    private fun showIdTypeDialog() {
        val tv = bottomSheetDialog.findViewById<TextView>(R.id.titleTextView)!!
        tv.text = getString(R.string.select_id_type)
        // Clearing first keeps the list from collecting duplicate entries each time the sheet
        // opens; a new adapter and a new listener are set on every call.
        idList.clear()
        idList.addAll(DocumentTypeList())
        idTypeListAdapter = DocumentListAdapter(idList)
        recyclerView.adapter = idTypeListAdapter

        idTypeListAdapter.setOnItemClickListener(object : DocumentListAdapter.ClickListener {
            override fun onClick(pos: Int, documentType: DocumentTypeClass) {
                // Writing docname into this field is what lets the first isValid check pass.
                findViewById<TextInputLayout>(R.id.document_type).editText?.setText(documentType.docname)
                bottomSheetDialog.dismiss()
            }

        })

        bottomSheetDialog.show()
    }

    private fun isValid(): Boolean {
        val snackbar =
            Snackbar.make(findViewById(R.id.mainContainer), "", Snackbar.LENGTH_LONG)
        // Checks run in this order and stop at the first failure: document type, then QR password,
        // then both images. An empty field gets an inline error and focus, while a missing image
        // uses the snackbar created above.
        if (findViewById<TextInputLayout>(R.id.document_type).editText!!.text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.document_type).error = getString(R.string.empty_field)
            findViewById<TextInputLayout>(R.id.document_type).requestFocus()
            return false
        } else if (findViewById<TextInputLayout>(R.id.qrPassword).editText!!.text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.qrPassword).error = getString(R.string.empty_field)
            findViewById<TextInputLayout>(R.id.qrPassword).requestFocus()
            return false
        }else if (frontSuccess == false || backSuccess == false) {
            snackbar.setText(getString(R.string.image_both_validation_error))
            snackbar.show()
            return false
        }
        return true
    }
}
