/*
 * Stores pairs of an atName and a myName in the SQLite table t_at through DbManager's shared
 * database, and reads them back as AtVO objects. add calls isExists and then delete before
 * inserting, so a pair is kept as one row carrying the newest _id, and getList returns one
 * myName's rows newest first. The t_at table must already exist, as CREATE_TABLE_SQL defines it,
 * before any of these static methods run.
 */
package com.cybelix.model.square;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

public class AtVO
{
    public static final String TABLE_NAME="t_at";
    /**
     * The column order here (_id, atName, myName) is what getList relies on when it reads columns
     * by position 0, 1 and 2.
     */
    public static final String CREATE_TABLE_SQL="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
            "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "atName text NOT NULL," +
            "myName text NOT NULL);";
    
    private int _id;
    private String atName;
    private String myName;
    
    /**
     * Counts rows matching both names and returns true when the count is above zero. The cursor is
     * closed on both branches before returning.
     */
    public static boolean isExists(String atName,String myName)
    {
        String sql="select count(_id) from t_at where atName=? and myName=?";
        boolean isExists=false;
        Cursor c=DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{atName,myName});
        c.moveToFirst();
        if(c.isAfterLast())
        {
            c.close();
        } else
        {
            int num=c.getInt(0);
            c.close();
            if(num>0)
            {
                isExists=true;
            }
        }
        return isExists;
    }
    
    public static void delete(String atName,String myName)
    {
        SQLiteDatabase db=DbManager.getInstance().getMyDb();
        db.delete(TABLE_NAME, "atName=? and myName=?", new String[]{atName,myName});
    }
    
    /**
     * Deleting first and then inserting gives the pair a fresh, higher _id, so a repeated add
     * moves the pair to the top of getList's descending order instead of creating a duplicate row.
     */
    public static void add(String atName,String myName)
    {
        if(isExists(atName,myName))
        {
            delete(atName, myName);
        }
        ContentValues values = new ContentValues();
        values.put("atName", atName);
        values.put("myName", myName);
        DbManager.getInstance().insertValues(TABLE_NAME, values);
    }
    
    
    /**
     * Builds a new list from a select * cursor, newest _id first; no matching rows gives an empty
     * list. Columns are read by index, so a change to the table's column order would mix up the
     * fields.
     */
    public static List<AtVO> getList(String myName) {
        String sql = "select * from "+TABLE_NAME+" where myName=? order by _id desc";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql,new String[]{myName});
        List<AtVO> list = new ArrayList<AtVO>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            AtVO atvo = new AtVO();
            atvo.set_id(c.getInt(0));
            atvo.setAtName(c.getString(1));
            atvo.setMyName(c.getString(2));
            list.add(atvo);
            c.moveToNext();
        }
        c.close();
        return list;
    }
    
    
    /**
     * @return the _id
     */
    public int get_id() {
        return _id;
    }
    /**
     * @param _id the _id to set
     */
    public void set_id(int _id) {
        this._id = _id;
    }
    /**
     * @return the atName
     */
    public String getAtName() {
        return atName;
    }
    /**
     * @param atName the atName to set
     */
    public void setAtName(String atName) {
        this.atName = atName;
    }
    /**
     * @return the myName
     */
    public String getMyName() {
        return myName;
    }
    /**
     * @param myName the myName to set
     */
    public void setMyName(String myName) {
        this.myName = myName;
    }
    
}
