package com.elrotia.sampleauthenticator.Activities.DashBoard

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elrotia.sampleauthenticator.Activities.EKyc.EkycIntroductoryClass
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
            override fun onClick(pos: Int, list: LayoutClass) {
                when (list.id) {
                    EKYC -> startActivity(Intent(this@Dashboard, EkycIntroductoryClass::class.java))
                    AUTHENTICATOR -> startActivity(Intent(this@Dashboard, AccountsActivity::class.java))
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_dashboard).apply {
            layoutManager = GridLayoutManager(this@Dashboard, 2)
            adapter = tiles
        }
        tiles.setDatas(listOf(
            LayoutClass(AUTHENTICATOR, R.drawable.ic_authenticator, "Authenticator"),
            LayoutClass(EKYC, R.drawable.ic_ekyc, "E-KYC"),
        ))

        val favourites = DashBoardOTPAdapter(this)
        findViewById<RecyclerView>(R.id.rv_favourite).apply {
            layoutManager = LinearLayoutManager(this@Dashboard)
            adapter = favourites
        }
        DataRepository(AppDatabase.getDatabase(this, lifecycleScope).transDao()).favTransaction
            .observe(this) { favourites.setDatas(it) }
    }

    companion object {
        const val AUTHENTICATOR = 1
        const val EKYC = 2
    }
}
