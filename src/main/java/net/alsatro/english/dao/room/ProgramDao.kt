package net.alsatro.english.dao.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import net.alsatro.english.model.schedule.Program

/**
 * Every insert replaces a row with the same primary key. getLatestPrograms returns the stored
 * programs in id order. deleteBeforeId removes only rows whose id is strictly lower.
 */
@Dao
interface ProgramDao {

    /*
         This will add the given program to room database
       */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(program: Program)

    /*
      This will add all the retrieved programs to room database
    */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(programs: List<Program>)

    /*
      This will return back all the programs save in the database
    */
    @Query("SELECT * FROM Programs")
    fun getPrograms(): List<Program>

    /*
      This will return back the programs save in the database, oldest first
    */
    @Query("SELECT * FROM Programs ORDER BY id")
    fun getLatestPrograms(): List<Program>


    /*
       This will delete all the programs save in the database
    */
    @Query("DELETE FROM Programs")
    fun deletePrograms(): Int

    /*
        This will delete the programs with an id lower than the provided [id] from database
    */
    @Query("DELETE FROM Programs WHERE id < :id")
    fun deleteBeforeId(id: Int)
}
