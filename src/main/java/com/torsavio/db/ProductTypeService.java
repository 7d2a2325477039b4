/*
 * Reads and writes product category data in an Android SQLite database handed in by the caller.
 * getProductTypes lists every row of tblProductCategory, and saveUserProductTypes stores the
 * chosen categories of a user as rows in tblUserProductCategory. getUserProductTypes reads those
 * link rows back, and getViewProductTypes turns them into full category records by looking up each
 * id in tblProductCategory. The database reference is the only shared state; the service never
 * opens or closes it, so it must stay open while any method runs.
 */
package com.torsavio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsavio.entity.ProductType;
import com.torsavio.entity.UserProductType;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeService {

	private SQLiteDatabase database;

	public ProductTypeService(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Issues one insert per list entry with no enclosing transaction, so if one insert throws, the
	 * rows already written stay. Only UserID and the entry's category id are written. Calling
	 * twice with the same list adds the rows again unless the table forbids it.
	 */
	public void saveUserProductTypes(List<ProductType> userTypeList,
			String UserId) {
		for (int i = 0; i < userTypeList.size(); i++) {
			database.execSQL(
					"insert into tblUserProductCategory( UserID, ProductCategoryID) values(?,?)",
					new Object[] { UserId,
							userTypeList.get(i).getCategoryId() });
		}
	}

	public List<UserProductType> getUserProductTypes(String UserId) {
		List<UserProductType> userTypeList = new ArrayList<UserProductType>();
		Cursor cursor = database.rawQuery(
				"select * from tblUserProductCategory where UserID=?",
				new String[] { UserId });
		int isActivity;
		while (cursor.moveToNext()) {
			UserProductType userProductType = new UserProductType();
			userProductType.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			userProductType.setUserId(cursor.getString(cursor
					.getColumnIndex("UserID")));
			userProductType.setProductCategoryId(cursor.getString(cursor
					.getColumnIndex("ProductCategoryID")));
			// Only a stored value of exactly 1 counts as active; 0, 2 or any other number gives
			// false.
			isActivity = cursor.getInt(cursor.getColumnIndex("ActiveFlg"));
			if (isActivity == 1) {
				userProductType.setActiveFlg(true);
			} else {
				userProductType.setActiveFlg(false);
			}
			userTypeList.add(userProductType);
		}
		cursor.close();
		return userTypeList;

	}

	public List<ProductType> getViewProductTypes(List<UserProductType> list) {

		List<ProductType> userTypeList = new ArrayList<ProductType>();
		// Runs one query per input entry and keeps the input order. An id with no category row
		// adds nothing, and an id given twice adds its category twice, so the result size need not
		// match the input.
		for (int i = 0; i < list.size(); i++) {
			Cursor cursor = database.rawQuery(
					"select * from tblProductCategory where CategoryID=?",
					new String[] { list.get(i).getProductCategoryId() });
			int isActivity;
			while (cursor.moveToNext()) {
				ProductType productType = new ProductType();
				productType.setCategoryId(cursor.getString(cursor
						.getColumnIndex("CategoryID")));
				productType.setCategoryName(cursor.getString(cursor
						.getColumnIndex("CategoryName")));
				productType.setDateTime(cursor.getString(cursor
						.getColumnIndex("CreateDate")));
				isActivity = cursor.getInt(cursor.getColumnIndex("ActiveFlg"));
				if (isActivity == 1) {
					productType.setActiveFlg(true);
				} else {
					productType.setActiveFlg(false);
				}
				userTypeList.add(productType);
			}
			cursor.close();
		}
		return userTypeList;

	}
	
	
	public List<ProductType> getProductTypes() {

		List<ProductType> userTypeList = new ArrayList<ProductType>();
			Cursor cursor = database.rawQuery(
					"select * from tblProductCategory",null );
			int isActivity;
			while (cursor.moveToNext()) {
				ProductType productType = new ProductType();
				productType.setCategoryId(cursor.getString(cursor
						.getColumnIndex("CategoryID")));
				productType.setCategoryName(cursor.getString(cursor
						.getColumnIndex("CategoryName")));
				productType.setDateTime(cursor.getString(cursor
						.getColumnIndex("CreateDate")));
				isActivity = cursor.getInt(cursor.getColumnIndex("ActiveFlg"));
				if (isActivity == 1) {
					productType.setActiveFlg(true);
				} else {
					productType.setActiveFlg(false);
				}
				userTypeList.add(productType);
			}
			cursor.close();
		return userTypeList;

	}


}
