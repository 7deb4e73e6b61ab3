/*
 * Room row for transaction_table; a null id lets Room assign the key on insert.
 */
package com.elrotia.sampleauthenticator.DataRepo

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transaction_table")
data class Data (
    @PrimaryKey(autoGenerate = true) var id: Long?,
    var userId: String,
    var secret: ByteArray,
    var isFavourite:Boolean

)
