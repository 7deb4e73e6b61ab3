package com.elrotia.sampleauthenticator.DataRepo

import android.util.Log

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData

// Declares the DAO as a private property in the constructor. Pass in the DAO
// instead of the whole database, because you only need access to the DAO
class DataRepository
/**
 * Both LiveData fields are created once here and keep emitting as the table changes.
 */
constructor(private val transactionDAO: DataDAO) {

    /// gets all transaction
    val allTransaction: LiveData<List<Data>> = transactionDAO.getAll()

    /// gets all favourite
    val favTransaction: LiveData<List<Data>> = transactionDAO.getFavourite(true)

    // Need to make sure it's of instance suspend (or background thread)
    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    suspend fun update(
        id: Int,
        isFavourite: Boolean
    ) {
        // The DAO takes the flag first and the id second, the reverse of this method's parameters.
        transactionDAO.update(isFavourite,id);
    }

    /// activate insert suspend function
    @WorkerThread
    suspend fun insert(transaction: Data) {
        // Only id and userId are logged, never secret; before insert, id is normally still null.
        Log.i("Rm1","Data(id=" + transaction.id + ", userId=" + transaction.userId + ")");
        transactionDAO.insert(transaction)
    }

    @WorkerThread
    suspend fun deleteOne(
        id: Long
    ) {
        // Deletes by id alone, whereas delete(Data) matches on the entity's primary key.
        transactionDAO.deleteOne(id);
    }
    @WorkerThread
    suspend fun delete(
        data: Data
    ) {
        transactionDAO.delete(data);
    }

}
