/*
 * Lists every stored account through the repository's LiveData. A tap flips an account's favourite
 * flag, a confirmed long press deletes it, and a scanned otpauth URI adds one. Every write runs
 * through DataRepository inside a lifecycleScope coroutine. The list redraws only when the
 * observed query emits, never from the handlers themselves.
 */
package com.elrotia.sampleauthenticator.Activities.DashBoard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.elrotia.sampleauthenticator.Activities.BarcodeActivity.scanQRCode
import com.elrotia.sampleauthenticator.Activities.BarcodeActivity.scannedContents
import com.elrotia.sampleauthenticator.Adapter.DataAdapter
import com.elrotia.sampleauthenticator.DataRepo.AppDatabase
import com.elrotia.sampleauthenticator.DataRepo.Data
import com.elrotia.sampleauthenticator.DataRepo.DataRepository
import com.elrotia.sampleauthenticator.R

import kotlinx.coroutines.launch

import org.apache.commons.codec.binary.Base32

/**
 * Every authenticator account with its current code; accounts are added from a scanned otpauth QR.
 */
class AccountsActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any listener or result handler can run.
     */
    private lateinit var repository: DataRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accounts)
        supportActionBar?.title = "Authenticator"
        repository = DataRepository(AppDatabase.getDatabase(this, lifecycleScope).transDao())

        val accounts = DataAdapter(this)
        accounts.setOnItemClickListener(object : DataAdapter.ClickListener {
            override fun onClick(pos: Int, lastSelected: Int, data: Data) {
                // Writes the inverse of the row's current flag; the LiveData emission below then
                // redraws it. The !! requires a row that carries its database id.
                lifecycleScope.launch { repository.update(data.id!!.toInt(), !data.isFavourite) }
            }
        })
        accounts.setOnLongClickListener(object : DataAdapter.LongClickListener {
            override fun onLongClicked(pos: Int, data: Data) {
                AlertDialog.Builder(this@AccountsActivity)
                    .setTitle("Alert")
                    .setMessage("Delete the account ${data.userId}?")
                    .setCancelable(false)
                    .setPositiveButton("YES") { dialog, _ ->
                        lifecycleScope.launch { repository.delete(data) }
                        // Closes the dialog at once; the delete goes on in its coroutine and the
                        // list updates when the query emits.
                        dialog.dismiss()
                    }
                    .setNegativeButton("NO") { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        })
        findViewById<RecyclerView>(R.id.rv_accounts).apply {
            layoutManager = LinearLayoutManager(this@AccountsActivity)
            adapter = accounts
        }
        // Each emission hands the adapter the whole current list, not a change set.
        repository.allTransaction.observe(this) { accounts.setDatas(it) }

        // The capture result comes back to onActivityResult below.
        findViewById<MaterialButton>(R.id.btn_add).setOnClickListener { scanQRCode() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // otpauth://totp/LABEL?secret=S&issuer=...: S is Base32, the code is computed from its decoded bytes
        val authUri = Uri.parse(scannedContents(requestCode, resultCode, intent) ?: return)
        val secret = authUri.getQueryParameter("secret")
        // Only a missing or empty secret rejects the scan; neither the label nor the issuer is
        // required.
        if (secret.isNullOrEmpty()) {
            Toast.makeText(this, "Scanned Results are Invalid", Toast.LENGTH_LONG).show()
            return
        }
        val label = authUri.path.orEmpty().removePrefix("/")
        // Stores the decoded bytes, not the Base32 text; a null id lets the database assign one,
        // and new accounts start as non-favourites.
        lifecycleScope.launch { repository.insert(Data(null, label, Base32().decode(secret), false)) }
    }
}
