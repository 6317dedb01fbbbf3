/*
 * Stores news items and categories in SQLite as Gson JSON text, keyed by a text id and stamped
 * with the save time in milliseconds. Save methods first check whether the id already exists and
 * return -1 instead of inserting a second row. Read methods parse each row's data column back with
 * the Gson the caller passes in, so writes and reads must use matching serialisation. Each method
 * opens the database on its own through readableDatabase or writableDatabase, and the schema comes
 * from DBConfig.
 */
package com.example.computer.starterandroid.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.LogUtils
import com.google.gson.Gson

class DBHelper(val context: Context) : SQLiteOpenHelper(context, DBConfig.DB_NAME, null, DBConfig.DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DBConfig.CREATE_TBL_SAVED_NEWS)
        db.execSQL(DBConfig.CREATE_TBL_CATEGORY)
    }

    /**
     * Every upgrade drops both tables with all their rows and rebuilds them empty through
     * onCreate, so no saved news or categories are migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("drop table if exists ${DBConfig.TBL_SAVED}")
        db.execSQL("drop table if exists ${DBConfig.TBL_CATEGORY}")
        onCreate(db)
    }

    fun getLastSavedNews(gson: Gson): News? {
        // Sorting by time descending with limit 1 picks the most recently saved row; an empty
        // table leaves news null.
        val query = "select * from ${DBConfig.TBL_SAVED} order by time desc limit 1"
        val db = readableDatabase
        val cursor = db.rawQuery(query, null)
        var news: News? = null
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val data = cursor.getString(cursor.getColumnIndex("data"))
            news = gson.fromJson(data, News::class.java)
        }
        cursor.close()
        return news
    }

    fun getSavedNews(gson: Gson): List<News> {
        val listNews = mutableListOf<News>()
        // Newest first; an empty table gives an empty list because the loop is skipped.
        val query = "select * from ${DBConfig.TBL_SAVED} order by time desc"
        val db = readableDatabase
        val cursor = db.rawQuery(query, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val data = cursor.getString(cursor.getColumnIndex("data"))
                val news = gson.fromJson(data, News::class.java)
                listNews.add(news)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return listNews
    }

    /**
     * newsData is stored unchanged, so it must be JSON that Gson can read as News for the read
     * methods. A -1 from the duplicate check looks the same as a failed insert, which
     * SQLiteDatabase.insert also reports as -1.
     */
    fun saveNews(id: String, newsData: String): Long {
        if (checkNewsSaved(id)) {
            return -1
        }

        val db = writableDatabase
        val contentValues = ContentValues()
        contentValues.put("id", id)
        contentValues.put("data", newsData)
        contentValues.put("time", System.currentTimeMillis())
        return db.insert(DBConfig.TBL_SAVED, null, contentValues)
    }

    fun unsaveNews(id: String) {
        val query = "delete from ${DBConfig.TBL_SAVED} where id = ?"
        val db = writableDatabase
        // The id is bound as an argument; deleting an id that is not stored changes nothing.
        db.execSQL(query, arrayOf<Any>(id))
    }

    /**
     * Writes the same kind of row as the string overload, but the JSON comes from serialising news
     * with the given Gson.
     */
    fun saveNews(news: News, gson: Gson): Long {
        if (checkNewsSaved(news.id.toString())) {
            return -1
        }

        val db = writableDatabase
        val contentValues = ContentValues()
        contentValues.put("id", news.id.toString())
        contentValues.put("data", gson.toJson(news))
        contentValues.put("time", System.currentTimeMillis())
        return db.insert(DBConfig.TBL_SAVED, null, contentValues)
    }

    fun checkNewsSaved(id: String): Boolean {
        val query = "select * from ${DBConfig.TBL_SAVED} where id = ?"
        val db = readableDatabase
        val cursor = db.rawQuery(query, arrayOf(id))
        // use closes the cursor even if counting throws.
        return cursor.use { it.count > 0 }
    }

    fun clearCategories() {
        val db = writableDatabase
        // Removes every category row but keeps the table, so saveCategory can refill it.
        val query = "delete from ${DBConfig.TBL_CATEGORY}"
        db.execSQL(query)
    }

    fun saveCategory(category: Category, gson: Gson): Long {
        if (checkCategorySaved(category.id.toString())) {
            LogUtils.d("saveCategory : category exist")
            return -1
        }

        val db = writableDatabase
        val contentValues = ContentValues()
        contentValues.put("id", category.id.toString())
        val categoryData = gson.toJson(category)
        LogUtils.d("categoryData = $categoryData")
        contentValues.put("data", categoryData)
        contentValues.put("time", System.currentTimeMillis())
        val result = db.insert(DBConfig.TBL_CATEGORY, null, contentValues)
        LogUtils.d("saveCategory : result = $result")
        return result
    }

    fun checkCategorySaved(id: String): Boolean {
        val query = "select * from ${DBConfig.TBL_CATEGORY} where id = ?"
        val db = readableDatabase
        val cursor = db.rawQuery(query, arrayOf(id))
        return cursor.use { it.count > 0 }
    }

    /**
     * Counts by loading every row into a cursor, which use then closes.
     */
    fun getNumberOfCategory(): Int {
        val query = "select * from ${DBConfig.TBL_CATEGORY}"
        val db = readableDatabase
        return db.rawQuery(query, null).use { it.count }
    }

    fun getSavedCategories(gson: Gson): List<Category> {
        val listCategories = mutableListOf<Category>()
        // With no order by, every category except the Video match keeps whatever order SQLite
        // returns.
        val query = "select * from ${DBConfig.TBL_CATEGORY}"
        val db = readableDatabase
        val cursor = db.rawQuery(query, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val data = cursor.getString(cursor.getColumnIndex("data"))
                val category = gson.fromJson(data, Category::class.java)
                LogUtils.d("CategoryDataGet = $data")
                // The "Video" category is always listed first
                if (category.name.toString().equals("Video", true))
                    // The name match ignores case; if several categories match, the last one read
                    // ends up at index 0.
                    listCategories.add(0, category)
                else
                    listCategories.add(category)
            } while (cursor.moveToNext())
        }
        cursor.close()

        return listCategories
    }

}
