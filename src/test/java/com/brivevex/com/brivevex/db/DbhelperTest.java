/*
 * Exercises Dbhelper against the Robolectric application in two groups. The first covers counted
 * category names through insert, update, queryOnePerson and query. The second covers stored
 * messages through insertdb, querydb and deletedb. Each test builds its own helper in setUp and
 * seeds its data before asserting. Message counts are taken straight from the "brivevex" table
 * rather than through Dbhelper.
 */
package com.brivevex.com.brivevex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.brivevex.com.brivevex.bean.NewBean;
import com.brivevex.com.brivevex.bean.Recentuse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbhelperTest {

    private Context ctx;
    private Dbhelper helper;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The helper is built first and creatdb is called right after, before any test touches the
        // tables.
        helper = new Dbhelper(ctx, "brivevex.db", null, 1);
        helper.creatdb(ctx);
    }

    /**
     * Only the id varies between messages built here, so the duplicate tests depend on msgId
     * alone.
     */
    private static NewBean msg(String id) {
        NewBean bean = new NewBean();
        bean.setMsgId(id);
        bean.setTime("2016-05-01");
        bean.setContext("text " + id);
        bean.setMsgType(1);
        return bean;
    }

    /**
     * Counts rows directly in the table, independent of Dbhelper's own query methods.
     */
    private long storedMessages() {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "brivevex");
    }

    @Test
    public void insertKeepsAKnownNameAndItsCount() {
        // The second insert of a known name must neither reset the count of 3 set by update nor
        // add a second row.
        helper.insert(ctx, "锁芯", null);
        helper.update(ctx, "锁芯", 3);
        helper.insert(ctx, "锁芯", null);
        assertEquals(3, helper.queryOnePerson(ctx, "锁芯"));
        assertEquals(1, helper.query(ctx).size());
    }

    @Test
    public void queryListsUsedCategoriesMostUsedFirst() {
        // Three names are inserted but only two are updated. The expected list leaves out the
        // untouched name and puts the count of 5 before the count of 2.
        for (String name : new String[]{"汽车开锁", "锁芯", "擦玻璃"}) {
            helper.insert(ctx, name, null);
        }
        helper.update(ctx, "锁芯", 2);
        helper.update(ctx, "擦玻璃", 5);
        ArrayList<String> names = new ArrayList<String>();
        for (Recentuse r : helper.query(ctx)) {
            names.add(r.getName());
        }
        assertEquals(Arrays.asList("擦玻璃", "锁芯"), names);
    }

    @Test
    public void updateCountsANameThatWasNeverSeeded() {
        // A name that was never inserted reads as 0, and update alone must create its count.
        assertEquals(0, helper.queryOnePerson(ctx, "智能锁"));
        helper.update(ctx, "智能锁", 1);
        assertEquals(1, helper.queryOnePerson(ctx, "智能锁"));
    }

    @Test
    public void insertdbSkipsAKnownMsgId() {
        // msg 7 is offered in both calls and msg 8 once, giving 2 rows, so a known msgId is
        // skipped rather than duplicated.
        helper.insertdb(ctx, new ArrayList<NewBean>(Arrays.asList(msg("7"))));
        helper.insertdb(ctx, new ArrayList<NewBean>(Arrays.asList(msg("7"), msg("8"))));
        assertEquals(2, storedMessages());
    }

    @Test
    public void querydbTellsWhetherAMessageIsStored() {
        helper.insertdb(ctx, new ArrayList<NewBean>(Arrays.asList(msg("7"))));
        assertTrue(helper.querydb(ctx, msg("7")));
        assertFalse(helper.querydb(ctx, msg("8")));
        // A bean with no msgId set is reported as not stored.
        assertFalse(helper.querydb(ctx, new NewBean()));
    }

    @Test
    public void deletedbRemovesTheMessageWithThatMsgId() {
        helper.insertdb(ctx, new ArrayList<NewBean>(Arrays.asList(msg("7"), msg("8"))));
        // The second delete of the same id finds nothing and returns false, while msg 8 stays,
        // leaving one row.
        assertTrue(helper.deletedb(ctx, msg("7")));
        assertFalse(helper.deletedb(ctx, msg("7")));
        assertEquals(1, storedMessages());
    }
}
