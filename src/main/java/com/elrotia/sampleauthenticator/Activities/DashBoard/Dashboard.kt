/*
 * Builds the home screen: a two-column grid of fixed feature tiles whose clicks route by tile id,
 * and a list of favourite accounts fed by a favourites LiveData from the database. The
 * E-Transaction tile opens no screen itself. It starts a QR scan whose result returns to
 * onActivityResult, which checks the transaction fields and forwards them as extras to
 * ETransactionActivity.
 */
package com.elrotia.sampleauthenticator.Activities.DashBoard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elrotia.sampleauthenticator.Activities.BarcodeActivity.scanQRCode
import com.elrotia.sampleauthenticator.Activities.ChatBot.ChatBotActivity
import com.elrotia.sampleauthenticator.Activities.BarcodeActivity.scannedContents
import com.elrotia.sampleauthenticator.Activities.EKyc.EkycIntroductoryClass
import com.elrotia.sampleauthenticator.Activities.ETransaction.ETransactionActivity
import com.elrotia.sampleauthenticator.Adapter.DashBoardItemAdapter
import com.elrotia.sampleauthenticator.Adapter.DashBoardOTPAdapter
import com.elrotia.sampleauthenticator.Adapter.LayoutClass
import com.elrotia.sampleauthenticator.DataRepo.AppDatabase
import com.elrotia.sampleauthenticator.DataRepo.DataRepository
import com.elrotia.sampleauthenticator.R

/**
 * Feature tiles, and the favourite accounts with their current codes.
 */
class Dashboard : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val tiles = DashBoardItemAdapter(this)
        tiles.setOnItemClickListener(object : DashBoardItemAdapter.ClickListener {
            override fun onClick(pos: Int, tile: LayoutClass) {
                // Dispatch goes by LayoutClass id, not by position, so reordering the tile list
                // leaves routing unchanged; an id with no branch does nothing.
                when (tile.id) {
                    EKYC -> startActivity(Intent(this@Dashboard, EkycIntroductoryClass::class.java))
                    AUTHENTICATOR -> startActivity(Intent(this@Dashboard, AccountsActivity::class.java))
                    // The transaction QR's answer comes back in onActivityResult
                    E_TRANSACTION -> scanQRCode()
                    CHAT_BOT -> startActivity(Intent(this@Dashboard, ChatBotActivity::class.java))
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_dashboard).apply {
            layoutManager = GridLayoutManager(this@Dashboard, 2)
            adapter = tiles
        }
        // Every tile id must be one of the companion constants for its click to do anything; this
        // order is the grid order, read row by row in two columns.
        tiles.setDatas(listOf(
            LayoutClass(AUTHENTICATOR, R.drawable.ic_authenticator, "Authenticator"),
            LayoutClass(EKYC, R.drawable.ic_ekyc, "E-KYC"),
            LayoutClass(E_TRANSACTION, R.drawable.ic_transaction, "E-Transaction"),
            LayoutClass(CHAT_BOT, R.drawable.ic_chat_bot, "Chat Bot"),
        ))

        val favourites = DashBoardOTPAdapter(this)
        findViewById<RecyclerView>(R.id.rv_favourite).apply {
            layoutManager = LinearLayoutManager(this@Dashboard)
            adapter = favourites
        }
        // Uses its own DataRepository; observe(this) delivers only while the activity is at least
        // started and stops at destroy.
        DataRepository(AppDatabase.getDatabase(this, lifecycleScope).transDao()).favTransaction
            .observe(this) { favourites.setDatas(it) }
    }

    /**
     * A transaction QR opens the request form; Tranno, Issuer and secret are required.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A null from scannedContents (another request code, a non-OK result or an empty scan)
        // returns before any parsing.
        val qr = Uri.parse(scannedContents(requestCode, resultCode, intent) ?: return)
        val tranNo = qr.getQueryParameter("Tranno")
        val issuer = qr.getQueryParameter("Issuer")
        val secret = qr.getQueryParameter("secret")
        // Parameter names are matched as written, so a QR that spells tranno or issuer in lower
        // case is rejected as invalid.
        if (tranNo.isNullOrEmpty() || issuer.isNullOrEmpty() || secret.isNullOrEmpty()) {
            Toast.makeText(this, "Scanned Results are Invalid", Toast.LENGTH_LONG).show()
            return
        }
        // Name, User and baseUrl are not checked, so a QR without them still opens the form, and
        // those extras are null.
        startActivity(Intent(this, ETransactionActivity::class.java)
            .putExtra("tranNo", tranNo)
            .putExtra("customername", qr.getQueryParameter("Name"))
            .putExtra("user", qr.getQueryParameter("User"))
            .putExtra("issuer", issuer)
            .putExtra("secret", secret)
            .putExtra("baseUrl", qr.getQueryParameter("baseUrl")))
    }

    /**
     * Ids shared by the tile list and the click dispatch; they only need to be distinct.
     */
    companion object {
        const val AUTHENTICATOR = 1
        const val EKYC = 2
        const val E_TRANSACTION = 3
        const val CHAT_BOT = 4
    }
}
