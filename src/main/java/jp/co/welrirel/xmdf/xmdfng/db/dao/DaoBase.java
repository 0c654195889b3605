/*
 * Reflection-driven SQLite table access: a subclass names its columns with public fields prefixed
 * COLN_, gives each column's Java type through the return type of a public getCOLV_ method, and
 * receives row values through setCOLV_ setters. The table name comes from the subclass's simple
 * name, and together these build the CREATE, DROP, INSERT and SELECT text. The constructor first
 * collects primary keys through addPrimaryKey, then opens the database through the pooled
 * DaoFactory. Query results become new instances of the subclass, one per row, so the subclass
 * needs an accessible no-argument constructor.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public abstract class DaoBase {

    /**
     * Stays null when the constructor gets a null Context; the query methods then throw on it.
     */
    protected SQLiteDatabase _DataBase = null;
    private DaoFactory _daoFactory;
    /**
     * Column names marked as primary key; read only while building the CREATE TABLE text.
     */
    private ArrayList _keys = new ArrayList();

    public DaoBase(Context context, String dbName) {
    	// Called before the database is opened and, by Java rules, before the subclass's field
    	// initializers and constructor body run, so an override sees those fields still unset.
    	addPrimaryKey();
        if(context != null) {
            _daoFactory = DaoFactory.getInstance(context, dbName);
            _DataBase = _daoFactory.getReadableDatabase(dbName);
        }
    }
    
    public abstract void addPrimaryKey();


	private String getColumnName( Field field ) {
		// Uses the field's name, not its value: COLN_TITLE gives column TITLE.
		String name = field.getName().substring("COLN_".length(), field.getName().length());
		return name;
	}
	
	private String getColumnName( Method method ) {
		// getCOLV_TITLE gives column TITLE, matching the field-based name.
		String name = method.getName().substring("getCOLV_".length(), method.getName().length());
		return name;
	}

	private boolean isColumnName( Field field ) {
		if( !field.getName().startsWith("COLN_") ) {
			return false;
		}
		
		return true;
	}
	
	private boolean isColumnName( Method method ) {
		if( !method.getName().startsWith("getCOLV_") ) {
			return false;
		}
		
		return true;
	}	

	private final boolean isExistsTable() {
	
		// Counts sqlite_master entries of type table with this name; the name is bound as a
		// parameter rather than concatenated.
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append("     COUNT(*) AS ROWCOUNT ");
		sql.append(" FROM ");
		sql.append("     sqlite_master ");
		sql.append(" WHERE ");
		sql.append("     type = 'table' ");
        sql.append(" AND name = ? ");
    
        Cursor cursor = _DataBase.rawQuery(sql.toString(), new String[]{getTableName()});
        cursor.moveToFirst();
        int nowCount = cursor.getInt(cursor.getColumnIndex("ROWCOUNT"));
        cursor.close();
        
        if( nowCount >= 1 ) {
        	return true;
        }

        return false;
    }


    public void addPrimaryKeys(String key){
    	this._keys.add(key);
     }

	/**
	 * Skips creation when the table already exists, so repeated calls leave the schema unchanged.
	 */
	public void createTable() throws ClassNotFoundException {
		if (!isExistsTable()) {
			_DataBase.execSQL(getCreateTableString());
		}
	}

    public boolean deleteData(ArrayList objList){
        return true;
    }

	public void dropTable() {
		if (isExistsTable()) {
			_DataBase.execSQL(getDropTableString());
		}
	}

	/**
	 * Column order follows getFields, which Java does not fix, so positions in this list should
	 * not be relied on.
	 */
	protected ArrayList getColumnNames() throws ClassNotFoundException {
		ArrayList columnNamesList = new ArrayList();
		Class<?> c = Class.forName(this.getClass().getName());
		Field[] fields = c.getFields();
		for (Field field : fields) {
			if (isColumnName(field)) {
				columnNamesList.add(getColumnName(field));
			}
		}
		return columnNamesList;
	}

	/**
	 * Maps each column to the generic return type of its getCOLV_ getter; a column without such a
	 * getter gets no entry.
	 */
	protected HashMap getColumnTypes() throws ClassNotFoundException {
		HashMap columnHashMap = new HashMap();

		Class<?> c = Class.forName(this.getClass().getName());
		Method[] methods = c.getMethods();
		for (Method method : methods) {
			if (isColumnName(method)) {
				columnHashMap.put(getColumnName(method), method
						.getGenericReturnType());
			}
		}
		return columnHashMap;
	}

	protected String getCreateTableString() throws ClassNotFoundException {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" CREATE TABLE ");
		sbSql.append(getTableName());

		HashMap<String, Type> columns = getColumnTypes();

		sbSql.append(" ( ");

		ArrayList<String> columnsString = getColumnNames();
		ArrayList<String> sqlcolumn = new ArrayList<String>();

		StringBuffer sb = new StringBuffer();
		for (String column : columnsString) {
			sb.delete(0, sb.length());
			sb.append(column);

			// A column with no entry in the type map makes this equals call throw; types other
			// than Integer and String get no SQL type name.
			if (columns.get(column).equals(Integer.class)) {
				sb.append(" INTEGER ");
			} else if (columns.get(column).equals(String.class)) {
				sb.append(" TEXT ");
			}
	       	// Example: key ID with an Integer getter yields "ID INTEGER  PRIMARY KEY NOT NULL".
	       	if (_keys.contains(column)) {
	       		sb.append( " PRIMARY KEY NOT NULL");
        	}
			sqlcolumn.add(sb.toString());
		}

		sbSql.append(ViewerUtil.joinStrings(sqlcolumn, ", "));
		sbSql.append(" ) ");

		return sbSql.toString();
	}

	protected String getDropTableString() {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" DROP TABLE ");
		sbSql.append(getTableName());
		return sbSql.toString();
	}

	/**
	 * One placeholder per COLN_ field, in the same getFields order as the column list, so values
	 * bound to this statement must follow that order.
	 */
	protected String getInsertInAllCOlumnsString() throws ClassNotFoundException {
		StringBuffer sbSql = new StringBuffer();
		Class<?> c = Class.forName(this.getClass().getName());
		Field[] fields = c.getFields();

		sbSql.append(" INSERT INTO ");
		sbSql.append(getTableName());

		sbSql.append(" ( ");
		ArrayList<String> columnNames = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		for (Field field : fields) {

			if (isColumnName(field)) {
				columnNames.add(getColumnName(field));
				values.add("?");
			}
		}
		sbSql.append(ViewerUtil.joinStrings(columnNames, ", "));
		sbSql.append(" ) VALUES ( ");
		sbSql.append(ViewerUtil.joinStrings(values, ", "));
		sbSql.append(" ) ");

		return sbSql.toString();
	}

	/**
	 * With nullCheck, a SQL NULL is told apart from a stored 0 by checking isNull only when getInt
	 * returned 0; without it, the getInt value is returned as is.
	 */
	public Integer getIntData( Cursor cursor,  int columnIndex , boolean nullCheck ){
		int cur = cursor.getInt( columnIndex );
		if( nullCheck && (cur == 0) && (cursor.isNull(columnIndex))){
			return null;
		}
		return cur;
	}
    
    public String getStrData( Cursor cursor , int columnIndex ){
    	return cursor.getString(columnIndex);
    }
    
    public ArrayList selectAll() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
    	return selectAll("");
    }
    
    /**
     * An empty orderBy adds no ORDER BY clause; a null one throws in getSelectAllString.
     */
    public ArrayList selectAll(String orderBy) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{

        String sql = this.getSelectAllString(orderBy);

        Cursor cursor = _DataBase.rawQuery(sql, null);

        // the cursor is closed by setDaoDataList
        ArrayList list = setDaoDataListAllColumn( cursor );

        return list;
    }
    
    /**
     * Maps rows the same way as selectAll, and setDaoDataList closes the cursor.
     */
    public ArrayList select(ArrayList columns , String where,String orderBy) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{

        String sql = this.getSelectString(where, orderBy);

        Cursor cursor = _DataBase.rawQuery(sql, null);

        ArrayList list = setDaoDataList( cursor );
        
        return list;
    } 
    
    protected String getSelectAllString( String orderBy ) throws ClassNotFoundException{
        StringBuffer sbSql = new StringBuffer();
        sbSql.append(" SELECT ");

        ArrayList<String> columnsString = getColumnNames();

        ArrayList<String> sqlcolumn = new ArrayList<String>();

        StringBuffer sb = new StringBuffer();
        for (String column : columnsString) {
            sb.delete(0, sb.length());
            sb.append(column);

            sqlcolumn.add(sb.toString());
        }
        sbSql.append(ViewerUtil.joinStrings(sqlcolumn, ", "));

        sbSql.append(" FROM ");
        sbSql.append(getTableName());

        if(!orderBy.equals("")){
            sbSql.append(" ORDER BY ");
            sbSql.append(orderBy);
        }

        return sbSql.toString();
    }

    protected String getSelectString(String where,String orderBy) throws ClassNotFoundException{
        StringBuffer sbSql = new StringBuffer();
        sbSql.append(" SELECT ");

        ArrayList<String> columnsString = getColumnNames();

        ArrayList<String> sqlcolumn = new ArrayList<String>();

        StringBuffer sb = new StringBuffer();
        for (String column : columnsString) {
            sb.delete(0, sb.length());
            sb.append(column);

            sqlcolumn.add(sb.toString());
        }
        sbSql.append(ViewerUtil.joinStrings(sqlcolumn, ", "));

        sbSql.append(" FROM ");
        sbSql.append(getTableName());

        // The where text is appended verbatim after WHERE, so any values in it must already be
        // quoted; an empty string omits the clause.
        if(!where.equals("")){
            sbSql.append(" WHERE ".concat(where));
        }

        if(!orderBy.equals("")){
            sbSql.append(" ORDER BY ");
            sbSql.append(orderBy);
        }
        

        return sbSql.toString();
    }
    
    protected String getSelectString(ArrayList columns , String where,String orderBy) throws ClassNotFoundException{
        StringBuffer sbSql = new StringBuffer();
        sbSql.append(" SELECT ");

        ArrayList<String> columnsString = getColumnNames();

        ArrayList<String> sqlcolumn = new ArrayList<String>();

        StringBuffer sb = new StringBuffer();
        for (String column : columnsString) {
            // Keeps only mapped columns that also appear in the requested list, in mapped order;
            // requested names with no mapped column are dropped.
            if( columns.indexOf(column) != -1 ){
                sb.delete(0, sb.length());
                sb.append(column);
    
                sqlcolumn.add(sb.toString());
            }
        }
        sbSql.append(ViewerUtil.joinStrings(sqlcolumn, ", "));

        sbSql.append(" FROM ");
        sbSql.append(getTableName());

        if(!where.equals("")){
            sbSql.append(" WHERE ".concat(where));
        }

        if(!orderBy.equals("")){
            sbSql.append(" ORDER BY ");
            sbSql.append(orderBy);
        }
        

        return sbSql.toString();
    }

    @SuppressWarnings("unused")
	protected ArrayList setDaoDataList( Cursor cursor ) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
        ArrayList list = new ArrayList();
        try {
        Class<?> c = Class.forName(this.getClass().getName());
        
		HashMap<String, Type> columns = getColumnTypes();
		
		ArrayList<String> columnsString = getColumnNames();
		
		while( cursor.moveToNext() ) {
			// Each row gets a fresh subclass instance built by its no-argument constructor.
			DaoBase daobase = (DaoBase)c.newInstance();
	        for (String column : columnsString) {
				if(columns.get(column).equals(Integer.class)){
					// A SQL NULL in an Integer column reaches the setter as null rather than 0.
					if (cursor.isNull(cursor.getColumnIndex(column)))
					{
						Method method = c.getMethod("setCOLV_".concat(column),Integer.class);
						method.invoke(daobase, (Integer)null );
					}else
					{
						Method method = c.getMethod("setCOLV_".concat(column),Integer.class);
						method.invoke(daobase, cursor.getInt(cursor.getColumnIndex(column)) );
					}
				}else if(columns.get(column).equals(String.class)){
					Method method = c.getMethod("setCOLV_".concat(column),String.class);
					method.invoke(daobase, cursor.getString(cursor.getColumnIndex(column)) );
				}
			}
			list.add(daobase);
		}
        } finally {
            // Closing here covers both the normal end and any reflection failure, so callers never
            // close the cursor themselves.
            cursor.close();
        }
        return list;
    }

    protected ArrayList setDaoDataListAllColumn(Cursor cursor ) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
        return setDaoDataList( cursor );
    }

    public int updateData(ArrayList objList){
        return 0;
    }

	public String getTableName() {
		// Removes the first "Dao" from the simple class name: DaoBook and BookDao both become
		// Book.
		String className = this.getClass().getSimpleName().replaceFirst("Dao",
				"");
		return className;
	}
}
