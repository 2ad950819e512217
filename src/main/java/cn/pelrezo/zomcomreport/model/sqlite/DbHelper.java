/*
 * Stores member records in a local SQLite table whose seven columns are all text, and maps them to
 * and from MemberModelData. onCreate makes no tables, so createMemberTable must run before inserts
 * or queries; tabIsExist can check first. The insert, delete and query methods each open the
 * writable database through the helper and close it before returning, so none of them holds a
 * connection between calls. Query and delete take an optional column name and value, where a null
 * column name means every row.
 */
package cn.pelrezo.zomcomreport.model.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private Context context;
    /**
     * Set only in onCreate, from the handle the framework passes in; close() closes it when it was
     * set.
     */
    private SQLiteDatabase db;
    /**
     * File name handed to SQLiteOpenHelper, which creates the file in the app's database directory
     * on first open.
     */
    private static final String DB_NAME = "zk_bgt.db";

    /**
     * The version goes straight to SQLiteOpenHelper; raising it calls onUpgrade, which is empty,
     * so existing tables are kept as they are.
     */
    public DbHelper(Context context,int version) {
        super(context, DB_NAME, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, and creates no tables.
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //创建成员数据表
    public void createMemberTable(){
        // The IF NOT EXISTS in the statement lets this be called on every start without failing
        // once the table exists.
        SQLiteDatabase db = this.getWritableDatabase();
        //创建语句
        String sql = CREATE_MEMBER_TABLE;
        //创建数据表
        db.execSQL(sql);
        //关闭数据库
        db.close();
    }

    ///////////////////////////////////////成员数据表/////////////////////////////////////////////////
    public static final String MEMBER_TABLE = "memberTable";
    /**
     * There is no primary key or unique constraint, so inserting the same id twice stores two
     * rows, and update or delete by id then acts on both.
     */
    private static final String CREATE_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS '"
            + MEMBER_TABLE
            + "' ('id' TEXT, '"
            + "name" + "' TEXT, '"
            + "relationship"  + "' TEXT, '"
            + "birthday"  + "' TEXT, '"
            + "sex"  + "' TEXT, '"
            + "mobile"  + "' TEXT, '"
            + "card"  + "' TEXT) ";

    //插入成员数据表
    public void insertMemberTable(MemberModelData model){
        //打开数据库
        SQLiteDatabase db = this.getWritableDatabase();
        //绑定语句
        String sql = "INSERT INTO '" + MEMBER_TABLE
                + "' ('" + "id" + "', '"
                + "name" + "', '"
                + "relationship" + "', '"
                + "sex" + "', '"
                + "birthday" + "', '"
                + "mobile" + "', '"
                + "card" + "') VALUES (?,?,?,?,?,?,?)";
        // Values bind to the placeholders in the order of the column list above, which puts sex
        // before birthday, unlike the table definition; keep both lists in step or values land in
        // the wrong columns.
        String obj [] = new String[]{
                model.getId(),
                model.getName(),
                model.getRelationship(),
                model.getSex(),
                model.getBirthday(),
                model.getMobile(),
                model.getId_card()
        };
        //插入
        db.execSQL(sql, obj);
        //关闭数据库
        db.close();
    }

    /**
     * key is a column name placed into the SQL text and value is bound as a parameter; a null key
     * deletes every row, so deleteMember("id", "3") removes all rows with id 3 and
     * deleteMember(null, null) empties the table.
     */
    public void deleteMember(String key,String value){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql;
        if(key == null){
            sql = "DELETE  FROM " + MEMBER_TABLE;
        }else{
            sql = "DELETE  FROM " + MEMBER_TABLE + " WHERE " + key + " = ?";
        }
        //删除
        db.execSQL(sql, key == null ? new Object[0] : new Object[]{value});
        //关闭数据库
        db.close();
    }

    /**
     * Overwrites the six non-id columns of each row whose id equals the model's id; a null field
     * in the model is stored as NULL.
     */
    public void updateMember(MemberModelData modelData){
        SQLiteDatabase db = this.getWritableDatabase();
        String whereStr;
        ContentValues cv = new ContentValues();
        cv.put("name", modelData.getName());//需要修改的内容
        cv.put("birthday", modelData.getBirthday());//需要修改的内容
        cv.put("relationship", modelData.getRelationship());//需要修改的内容
        cv.put("sex", modelData.getSex());//需要修改的内容
        cv.put("mobile", modelData.getMobile());//需要修改的内容
        cv.put("card", modelData.getId_card());//需要修改的内容
        whereStr = "id=?";//需要修改的数据
        String[] whereValue = {modelData.getId()};//这个id对应的值，同样上面的"?"的值根据下面的数组来

        // The returned count of changed rows is ignored; it is zero when no row has that id.
        db.update(MEMBER_TABLE, cv, whereStr, whereValue);
    }

    //查询成员数据表
    public List<MemberModelData> queryMemberTable(String key,String value){
        // key is a column name put into the SQL text and value is bound; a null key returns all
        // rows, and an empty result gives an empty list, never null.
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c;
        //查询语句
        if (key != null) {
            where = key + "=?";
            String selectionArgs[] = new String[]{value};
            c = db.rawQuery("select * from " + MEMBER_TABLE + " where " + where, selectionArgs);
        }else{
            c = db.rawQuery("select * from " + MEMBER_TABLE, null);
        }
        //数据
        List<MemberModelData> list = new ArrayList<>();
        // moveToFirst is false for an empty result, so the loop body never runs and the list stays
        // empty.
        if (c.moveToFirst()) {
            do {
                //查询
                String id = c.getString(c.getColumnIndex("id"));
                // Columns are found by name, so their position in the table does not matter for
                // reading.
                String name = c.getString(c.getColumnIndex("name"));
                String birth = c.getString(c.getColumnIndex("birthday"));
                String relationship = c.getString(c.getColumnIndex("relationship"));
                String sex = c.getString(c.getColumnIndex("sex"));
                String mobile = c.getString(c.getColumnIndex("mobile"));
                String card = c.getString(c.getColumnIndex("card"));

                MemberModelData memberModelData = new MemberModelData();
                memberModelData.setId(id);
                memberModelData.setName(name);
                memberModelData.setRelationship(relationship);
                memberModelData.setSex(sex);
                memberModelData.setMobile(mobile);
                memberModelData.setBirthday(birth);
                memberModelData.setId_card(card);
                list.add(memberModelData);

            } while (c.moveToNext());
        }

        // The cursor is closed before the database that produced it.
        c.close();
        db.close();
        return list;
    }
    ////////////////////////////////End 成员数据表/////////////////////////////////////////////////

    //关闭数据库
    @Override
    public void close() {
        // Closes the handle kept from onCreate, then lets the helper close its own database.
        if (this.db != null) {
            this.db.close();
        }
        super.close();
    }

    //表是否存在
    public boolean tabIsExist(String tableName){
        // A null name gives false, and so does any exception from the lookup; otherwise the
        // trimmed name is matched against tables in sqlite_master, e.g. MEMBER_TABLE gives true
        // after createMemberTable.
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        if(tableName == null){
            return false;
        }
        Cursor cursor;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if(cursor.moveToNext()){
                // count(*) always yields one row, so a value above 0 means a table with that name
                // exists.
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) { }
        return result;
    }

}
