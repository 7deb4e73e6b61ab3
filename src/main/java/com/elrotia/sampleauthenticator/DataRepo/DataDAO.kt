/*
 * Room DAO for transaction_table; suspend methods write off the main thread and LiveData queries
 * re-emit on each table change.
 */
package com.elrotia.sampleauthenticator.DataRepo

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface DataDAO {

    @Insert
    suspend fun insert(data: Data)

    @Insert
    suspend fun insertAll(data: Data)

    @Query("DELETE from transaction_table")
    suspend fun delete()

    @Query("DELETE from transaction_table WHERE id = :id")
    suspend fun deleteOne(id: Long)


    @Delete
    suspend fun delete(data: Data)

    @Query("Select * from transaction_table")
    fun getAll():LiveData<List<Data>>

    /**
     * true returns only favourites; false returns every non-favourite row.
     */
    @Query("Select * from transaction_table WHERE isFavourite = :isFavourite")
    fun getFavourite(isFavourite: Boolean):
            LiveData<List<Data>>



    /**
     * Rows are matched by primary key; ids not in the table change nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateData(vararg datas: Data)

    @Query("UPDATE transaction_table SET isFavourite = :isFavourite WHERE id = :id")
    suspend fun update(isFavourite: Boolean?, id: Int)

    /**
     * REPLACE deletes any row with the same primary key before inserting, so this acts as an
     * upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun DefaultFavourite(data: Data)


}
