package net.alsatro.english.dao.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import net.alsatro.english.model.article.Article
import net.alsatro.english.model.schedule.Program

/**
 * Bumping this version without a migration wipes every table, because the builder below falls back
 * to destructive migration.
 */
@Database(entities = arrayOf(Article::class, Program::class), version = 3)
abstract class AJDatabase : RoomDatabase() {

    abstract fun articleDao(): ArticleDao

    abstract fun programDao(): ProgramDao

    companion object {
        @Volatile
        private var INSTANCE: AJDatabase? = null

        fun appDatabase(context: Context): AJDatabase {
            if (INSTANCE == null) {
                synchronized(AJDatabase::class) {
                    // The application context keeps the shared instance from holding an activity,
                    // and queries are allowed on the main thread. A thread that waited here keeps
                    // the instance built meanwhile.
                    INSTANCE = INSTANCE ?: Room.databaseBuilder(context.applicationContext, AJDatabase::class.java, "aj_feeds")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build()
                }
            }

            return INSTANCE ?: throw NullPointerException()
        }
    }
}
