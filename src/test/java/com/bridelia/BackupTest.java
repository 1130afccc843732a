/*
 * Robolectric test of TnetBackupAgent's backup and restore of the Tnet SQLite database. Rows are
 * written and read through DbHelper on the agent's context. The entities from onBackup are
 * captured with BackupDataOutputFactory and fed back to onRestore through BackupDataInputBuilder.
 * The test checks the two entities in order, that a restore drops rows added after the backup, and
 * that an unknown DatabaseVersion leaves the database as it is.
 */
package com.bridelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

// The backup agent's copy of the Tnet database.
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    TnetBackupAgent m_clsAgent;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        m_clsAgent = Robolectric.buildBackupAgent(TnetBackupAgent.class).create().get();
    }

    void insert(String strName) {
        // Each helper opens and closes its own connection, so the agent sees committed data
        // between steps.
        SQLiteDatabase clsDB = new DbHelper(m_clsAgent).getWritableDatabase();
        ContentValues clsValues = new ContentValues();
        clsValues.put("name", strName);
        clsValues.put("country", "us");
        clsValues.put("handphone", "2125551234");
        clsDB.insert("CONTACT", null, clsValues);
        clsDB.close();
    }

    /**
     * Names come back in id order, each followed by a semicolon: Ann and Ben give "Ann;Ben;", and
     * an empty table gives an empty string.
     */
    String names() {
        SQLiteDatabase clsDB = new DbHelper(m_clsAgent).getReadableDatabase();
        Cursor clsCursor = clsDB.rawQuery("SELECT name FROM CONTACT ORDER BY id", null);
        String strNames = "";
        while (clsCursor.moveToNext())
            strNames += clsCursor.getString(0) + ";";
        clsCursor.close();
        clsDB.close();
        return strNames;
    }

    void restore(List<BackupDataEntity> clsEntities) throws Exception {
        BackupDataInputBuilder clsBuilder = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity clsEntity : clsEntities)
            clsBuilder.addEntity(clsEntity);
        // Passes 18 as the app version code and no new-state descriptor. The test judges the
        // restore only by the rows it leaves.
        m_clsAgent.onRestore(clsBuilder.build(), 18, null);
    }

    @Test
    public void backupWritesTheVersionAndTheDatabaseAndRestorePutsItBack() throws Exception {
        insert("Ann");
        insert("Ben");
        BackupDataOutput clsOutput = BackupDataOutputFactory.newInstance();
        m_clsAgent.onBackup(null, clsOutput, null);
        List<BackupDataEntity> clsEntities = shadowOf(clsOutput).getEntities();
        assertEquals(2, clsEntities.size());
        assertEquals("DatabaseVersion", clsEntities.get(0).key());
        assertArrayEquals("1".getBytes(), clsEntities.get(0).data());
        assertEquals("Tnet", clsEntities.get(1).key());
        // The second entity must equal the database file byte for byte, so the backup holds the
        // whole file as it was at onBackup.
        assertArrayEquals(Files.readAllBytes(m_clsAgent.getDatabasePath("Tnet").toPath()), clsEntities.get(1).data());

        insert("Cy");
        // Cy was added after the backup, so putting back the saved file leaves only Ann and Ben.
        restore(clsEntities);
        assertEquals("Ann;Ben;", names());

        // an unknown version stops the restore before the database
        insert("Cy");
        // The saved file is offered again, but under version "2", so the expected list keeps the
        // newly added Cy.
        restore(List.of(BackupDataEntity.create("DatabaseVersion", "2"), clsEntities.get(1)));
        assertEquals("Ann;Ben;Cy;", names());
    }
}
