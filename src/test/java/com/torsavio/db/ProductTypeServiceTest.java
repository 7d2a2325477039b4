/*
 * Tests ProductTypeService against a fresh in-memory SQLite database built before each test,
 * holding a category table and a per-user category table. Three categories are seeded, two active
 * and one inactive, and the tests save a user's choices through the service, read them back, join
 * them to category rows for display, and list all categories. A cursor factory records every
 * cursor the service opens, so one test can check that each read closes what it opened.
 */
package com.torsavio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.torsavio.entity.ProductType;
import com.torsavio.entity.UserProductType;

/** ProductTypeService on a database its caller opens holding the two tables its SQL names. */
@RunWith(RobolectricTestRunner.class)
public class ProductTypeServiceTest {

    private SQLiteDatabase db;
    private ProductTypeService service;
    private final List<Cursor> cursors = new ArrayList<Cursor>();

    @Before
    public void open() {
        // Every query the service runs goes through this factory, which builds the usual
        // SQLiteCursor but keeps it in the list so its closed state can be checked later.
        db = SQLiteDatabase.create((database, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        });
        db.execSQL("create table tblProductCategory(CategoryID text primary key, CategoryName text,"
                + " CreateDate text, ActiveFlg integer default 1)");
        db.execSQL("create table tblUserProductCategory(ID integer primary key autoincrement, UserID text,"
                + " ProductCategoryID text, ActiveFlg integer default 1)");
        // ActiveFlg is 1 for Cotton and Silk and 0 for Linen, so the flag reads back as true,
        // true, false.
        category("c1", "Cotton", 1);
        category("c2", "Silk", 1);
        category("c3", "Linen", 0);
        service = new ProductTypeService(db);
    }

    private void category(String id, String name, int active) {
        // The second character of the id becomes the day of the stored date, so c1 gets day 01,
        // which the view test reads back; an id with more than two characters would still use only
        // its second one.
        db.execSQL("insert into tblProductCategory values(?,?,?,?)",
                new Object[] { id, name, "2014-05-0" + id.charAt(1), active });
    }

    private static ProductType type(String id) {
        ProductType t = new ProductType();
        t.setCategoryId(id);
        return t;
    }

    @Test
    public void savesAUsersCategoriesAndShowsThem() {
        service.saveUserProductTypes(Arrays.asList(type("c1"), type("c2")), "u1");
        // u2's row shares category c1 with u1, so reading u1's list back with two rows shows rows
        // are filtered by user.
        service.saveUserProductTypes(Arrays.asList(type("c1")), "u2");

        List<UserProductType> mine = service.getUserProductTypes("u1");
        assertEquals(2, mine.size());
        assertEquals("u1", mine.get(0).getUserId());
        assertEquals("c1", mine.get(0).getProductCategoryId());
        assertEquals("c2", mine.get(1).getProductCategoryId());
        // IDs come from autoincrement, so the later insert has the larger id and the rows read
        // back in the order saved.
        assertTrue(mine.get(1).getId() > mine.get(0).getId());
        // True whether the service writes 1 or leaves the column's default of 1.
        assertTrue(mine.get(0).isActiveFlg());

        // Each saved row is joined to its category row, and the view keeps the order of the saved
        // list.
        List<ProductType> view = service.getViewProductTypes(mine);
        assertEquals(2, view.size());
        assertEquals("Cotton", view.get(0).getCategoryName());
        assertEquals("2014-05-01", view.get(0).getDateTime());
        assertEquals("Silk", view.get(1).getCategoryName());
        assertTrue(view.get(1).isActiveFlg());
    }

    @Test
    public void inactiveFlagsReadAsFalse() {
        // Inserted directly rather than through the service so the row can carry an ActiveFlg of
        // 0.
        db.execSQL("insert into tblUserProductCategory(UserID, ProductCategoryID, ActiveFlg) values(?,?,?)",
                new Object[] { "u1", "c3", 0 });
        List<UserProductType> mine = service.getUserProductTypes("u1");
        assertFalse(mine.get(0).isActiveFlg());
        ProductType linen = service.getViewProductTypes(mine).get(0);
        assertEquals("Linen", linen.getCategoryName());
        assertFalse(linen.isActiveFlg());

        List<ProductType> all = service.getProductTypes();
        assertEquals(3, all.size());
        assertTrue(all.get(0).isActiveFlg());
        // The full list includes inactive categories; index 2 is Linen because the rows come back
        // in insertion order.
        assertFalse(all.get(2).isActiveFlg());
    }

    @Test
    public void emptyListsAndUnknownCategories() {
        // An empty list writes no rows, and both reads give an empty list rather than null.
        service.saveUserProductTypes(new ArrayList<ProductType>(), "u1");
        assertTrue(service.getUserProductTypes("u1").isEmpty());
        assertTrue(service.getViewProductTypes(new ArrayList<UserProductType>()).isEmpty());

        // A saved category the category table does not hold is left out of the view.
        service.saveUserProductTypes(Arrays.asList(type("c9")), "u1");
        assertTrue(service.getViewProductTypes(service.getUserProductTypes("u1")).isEmpty());

        db.execSQL("delete from tblProductCategory");
        // With no categories at all the result is an empty list.
        assertTrue(service.getProductTypes().isEmpty());
    }

    @Test
    public void everyReadClosesItsCursors() {
        service.saveUserProductTypes(Arrays.asList(type("c1"), type("c2")), "u1");
        // Cleared after the save so only cursors opened by the reads below are counted.
        cursors.clear();
        service.getViewProductTypes(service.getUserProductTypes("u1"));
        service.getProductTypes();
        // With two saved rows the three reads open four cursors in all; if the service runs a
        // different number of queries, this count changes.
        assertEquals(4, cursors.size());
        for (Cursor c : cursors) {
            assertTrue(c.isClosed());
        }
    }
}
