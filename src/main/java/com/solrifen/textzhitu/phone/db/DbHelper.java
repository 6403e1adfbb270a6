/*
 * Opens the local SQLite database "zhituphone.db" at version 3 through a lazily created shared
 * helper and makes sure its seven tables exist. The constructor calls createTable, whose
 * getWritableDatabase call first lets SQLiteOpenHelper run onUpgrade when the stored version is
 * older. Only then do the CREATE TABLE IF NOT EXISTS statements run, in one transaction, before
 * the connection is closed again. As a result an upgrade drops every table and the same
 * createTable call recreates them empty. onCreate does nothing, so a new database gets its tables
 * only because the constructor always runs createTable. The String constants give table and column
 * names for other code to use.
 */
package com.solrifen.textzhitu.phone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrifen.textzhitu.phone.util.LogUtil;

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "DbHelper";

    /**
     * Returns the shared helper, building it from the given context on the first call. Later calls
     * ignore their context argument and get the first instance. The constructor is public as well,
     * and each direct construction runs createTable again.
     */
    public static DbHelper getInstance(Context context) {
        if(db == null) {
            db = new DbHelper(context);
        }
        return db;
    }

    /**
     * These table names are also written out literally in the CREATE and DROP statements below, so
     * changing a constant here does not rename a table.
     */
    public static final String Table_My_Course = "my_course";
    public static final String Table_Chapter = "chapter";
    public static final String Table_Section = "section";
    public static final String Table_Lecture = "lecture";
    public static final String Table_Search = "Search";
    public static final String Table_Log = "Log";
    public static final String Table_Subtitle="Subtitle";


    /**
     * Column names for the my_course, chapter, section and lecture tables. The SQL below spells
     * them out again, so a constant and its column must be edited together; for example,
     * Lecture_Down_Status must stay "down_tatus" to match the lecture table.
     */
    public static final String User_Id = "user_id";
    public static final String Course_Id = "course_id";
    public static final String Course_Name = "course_name";
    public static final String Course_SessionId = "course_session_id";
    public static final String Course_SessionName = "course_session_name";
    public static final String Course_CoverUrl = "course_coverurl";
    public static final String Course_VideoUrl = "course_videoUrl";
    public static final String Course_TeacherName = "course_tname";
    public static final String Course_TeacherHeadUrl = "course_theadurl";
    public static final String Course_School_Name = "course_school_name";
    public static final String Course_StartDate = "course_start_date";
    public static final String Course_LeftTime = "course_left_time";
    public static final String Course_End_Date = "course_end_date";
    public static final String Course_Total_Week = "course_total_week";
    public static final String Course_Elapsed_Week = "course_elapsed_week";
    public static final String Course_CourseProgress = "course_sprogress";
    public static final String Course_Status = "course_status";
    public static final String Course_Page = "course_page";
    public static final String Course_Last_LectureId = "last_lecture_id";
    public static final String Course_Last_Position = "last_position";
    public static final String Chapter_ID = "chapter_id";
    public static final String Chapter_NO = "chapter_no";
    public static final String Chapter_Order = "chapter_order";
    public static final String Chapter_Name = "chapter_name";
    public static final String Chapter_Size = "chapter_size";
    public static final String Chapter_Score = "chapter_score";
    public static final String Section_ID = "section_id";
    public static final String Section_NO = "section_no";
    public static final String Section_Order = "section_order";
    public static final String Section_Name = "section_name";
    public static final String Section_Size = "section_size";
    public static final String Section_Score = "section_score";
    public static final String Lecture_Item_Id = "item_id";
    public static final String Lecture_Order = "lecture_order";
    public static final String Lecture_Item_Name = "item_name";
    public static final String Lecture_Item_Type = "item_type";
    public static final String Lecture_Meta = "meta";
    public static final String Lecture_LastPos = "lastPos";
    public static final String Lecture_MaxPos = "maxPos";
    public static final String Lecture_Is_Update = "is_update";
    public static final String Lecture_Status = "status";
    public static final String Lecture_Down_Status = "down_tatus";
    public static final String Lecture_Is_Over = "is_over";
    public static final String Lecture_Start = "start";
    public static final String Lecture_End = "end";
    public static final String Lecture_File_Path = "file_path";
    public static final String Lecture_Cache_Down_Status = "cache_down_status";
    public static final String Lecture_Cache_Start = "cache_start";
    public static final String Lecture_Cache_End = "cache_end";
    public static final String Lecture_Cache_File_Path = "cache_file_path";
    public static final String Lecture_Url = "url";
    /**
     * Sole column of the Search table.
     */
    public static final String record="record";

    /**
     * Columns of the Subtitle table; Sub_url holds the same "url" text as Lecture_Url.
     */
    public static final String Sub_url="url";
    public static final String Label="label";
    public static final String ItemId="itemid";
    public static final String Path="path";
    public static final String Path_Tag="path_tag";


    /**
     * Column names for the Log table; In maps to column "inn" and At maps to column "att",
     * matching the CREATE statement for Log.
     */
    public static final String Dc="dc";
    public static final String Os="os";
    public static final String Ov="ov";
    public static final String In="inn";
    public static final String Si="si";
    public static final String Vs="vs";
    public static final String Ds="ds";
    public static final String It="it";
    public static final String Sp="sp";
    public static final String At="att";
    public static final String Ad="ad";
    public static final String IsUpdate="isupdate";
    public static final String CourseId="courseid";


    /**
     * Raising this makes the next open run onUpgrade, which drops all seven tables and so discards
     * stored rows before createTable recreates them empty.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "zhituphone.db";

    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    private static DbHelper db = null;

    /**
     * super only records the name and version; the file is opened and the schema checked by
     * createTable, on every construction.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        createTable();
    }

    /**
     * SQLiteOpenHelper calls this only for a brand new file. Leaving it empty works because
     * createTable runs right after the open returns and creates every table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表在 createTable() 中创建
    }

    /**
     * Runs inside getWritableDatabase in createTable when the stored version is lower than
     * DATABASE_VERSION. The tables dropped here are recreated by the CREATE statements that follow
     * in the same createTable call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS my_course");
        db.execSQL("DROP TABLE IF EXISTS chapter");
        db.execSQL("DROP TABLE IF EXISTS section");
        db.execSQL("DROP TABLE IF EXISTS lecture");
        db.execSQL("DROP TABLE IF EXISTS Search");
        db.execSQL("DROP TABLE IF EXISTS Log");
        db.execSQL("DROP TABLE IF EXISTS Subtitle");

    }

    private void createTable() {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction groups the seven CREATE statements, so they commit together or are
        // rolled back together.
        db.beginTransaction();
        try {
            // None of these tables declares a key or a unique column, so inserting the same row
            // twice stores two rows. Declared types follow SQLite affinity rules: "Integer" gets
            // INTEGER affinity, "Text" gets TEXT, and "Long" matches no rule and gets NUMERIC.
            db.execSQL("CREATE TABLE IF NOT EXISTS my_course(user_id Long,course_id Text,course_name Text,course_session_id Text,course_session_name Text,course_coverurl Text,course_videoUrl Text,course_tname Text,course_theadurl Text,course_school_name Text,course_start_date Text,course_left_time Text,course_end_date Text,course_elapsed_week Text,course_total_week Text,course_sprogress Integer,last_lecture_id text,last_position Text,course_status Integer,course_page Integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS chapter(user_id Long,course_id Text,course_session_id Text,chapter_id Text,chapter_no Text,chapter_order Text,chapter_name Text,chapter_size Integer,chapter_score Integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS section(section_id Text,user_id Long,course_id Text,course_session_id Text,chapter_id Text,section_no Text,section_order Text,section_name Text,section_size Integer,section_score Integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Subtitle(user_id Long,course_id Text,course_session_id Text,chapter_id Text,section_id Text,item_id text,label text,path text,url text,path_tag text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Search(record Text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS lecture(user_id Long,course_id Text,course_session_id Text,chapter_id Text,section_id Text,item_id Text,lecture_order Text,item_name Text,item_type Integer,meta Integer,lastPos Integer,maxPos Integer,is_update Integer,status Integer,down_tatus Integer,is_over Integer,start Integer,end Integer,file_path Text,cache_down_status Integer,cache_start Integer,cache_end Integer,cache_file_path Text,url Text)");
            // In the Log table user_id is Text, while the other tables declare it Long.
            db.execSQL("CREATE TABLE IF NOT EXISTS Log(itemid Text,user_id Text,course_session_id Text,ds Text,dc Text,os Text,ov Text,inn Text,si Text,vs Text,it Text,sp Text,att Text,ad Text,isupdate Text)");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "create setting table fail");
        } finally {
            // Commits or rolls back depending on whether setTransactionSuccessful ran. close then
            // releases the connection, so later callers reopen it through getWritableDatabase or
            // getReadableDatabase.
            db.endTransaction();
            db.close();
        }
    }


}
