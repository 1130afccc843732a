/*
 * Backs up the app's SQLite database through Android's key/value backup API as two entities: the
 * schema version as decimal text, then the raw bytes of the database file. On restore, entities
 * are handled in the order they arrive. A version that differs from DbHelper.DATABASE_VERSION
 * stops reading, so a database entity that comes after it is never applied. Before the file is
 * overwritten, DbHelper opens the database once so the file exists. Every read and write of the
 * database file happens while holding DbHelper.m_clsLock.
 */
package com.bridelia;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class TnetBackupAgent extends BackupAgent
{
    /**
     * Entity key for the schema version; onRestore compares each key against it to tell the
     * version entity from the database entity.
     */
    private static final String DATABASE_VERSION = "DatabaseVersion";

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException
    {
        Log.d("TnetComm", "backup start");

        byte[] arrData;

        // 데이터베이스 버전백업
        arrData = String.format(Locale.KOREA, "%d", DbHelper.DATABASE_VERSION).getBytes();
        // The version is written before the database entity, so on restore a mismatch can stop the
        // loop before the database bytes are reached.
        data.writeEntityHeader(DATABASE_VERSION, arrData.length);
        data.writeEntityData(arrData, arrData.length);

        // 데이터베이스 백업
        File clsDBFile = getDatabasePath(DbHelper.DATABASE_NAME);
        // Holding the DbHelper lock keeps this read from overlapping writes made by other code
        // that takes the same lock.
        synchronized (DbHelper.m_clsLock)
        {
            arrData = readBytesFromFile(clsDBFile);
        }
        // A null result means the file was larger than an int can index or was read short; only
        // the version entity is then backed up.
        if (arrData != null)
        {
            data.writeEntityHeader(DbHelper.DATABASE_NAME, arrData.length);
            data.writeEntityData(arrData, arrData.length);
        }

        Log.d("EggTok", "backup stop");
    }

    @Override
    public void onRestore(BackupDataInput data, int iAppVersionCode, ParcelFileDescriptor newState) throws IOException
    {
        Log.d("EggTok", "restore start");

        // Entities whose key matches neither branch are passed over without reading their data.
        while (data.readNextHeader())
        {
            String strKey = data.getKey();
            // 데이터베이스 버전복원
            if (strKey.equals(DATABASE_VERSION))
            {
                byte arrData[] = new byte[data.getDataSize()];
                String strVersion;
                int iVersion;

                if (arrData == null) continue;

                data.readEntityData(arrData, 0, arrData.length);

                strVersion = new String(arrData);
                // Non-numeric data makes parseInt throw NumberFormatException, which propagates
                // out of onRestore.
                iVersion = Integer.parseInt(strVersion);
                
                // Breaking ends the whole restore and leaves the current database file as it was.
                if (iVersion != DbHelper.DATABASE_VERSION)
                {
                    Log.e("TnetComm", "restore database version(" + iVersion + ") != 1");
                    break;
                }
            }
            else if (strKey.equals(DbHelper.DATABASE_NAME))
            {
                synchronized (DbHelper.m_clsLock)
                {
                    // Opening and closing through the helper creates the database file and its
                    // directory if they are missing, so the FileOutputStream below has a path to
                    // write to.
                    DbHelper clsDBHelper = new DbHelper(getApplicationContext());
                    SQLiteDatabase clsDB = clsDBHelper.getWritableDatabase();
                    clsDB.close();
                    clsDBHelper.close();
                }

                File clsDBFile = getDatabasePath(DbHelper.DATABASE_NAME);
                byte arrData[] = new byte[data.getDataSize()];                

                if (arrData != null)
                {
                    data.readEntityData(arrData, 0, arrData.length);

                    synchronized (DbHelper.m_clsLock)
                    {
                        // The restored bytes replace the file's entire contents.
                        writeBytesToFile(arrData, clsDBFile.getAbsolutePath());
                    }
                }
            }
        }

        Log.d("TnetComm", "restore stop");
    }

    /**
     * FileOutputStream truncates any existing file, so the result holds exactly arrData.
     */
    private static void writeBytesToFile(byte[] arrData, String strFileName) throws IOException
    {
        OutputStream clsOutput = new FileOutputStream(strFileName);

        clsOutput.write(arrData);
        clsOutput.close();
    }

    /**
     * Loads the whole file into one array, looping because a single read may return fewer bytes
     * than requested; for example, a 4096-byte file read as 1024 then 3072 bytes gives offsets
     * 1024 and 4096.
     */
    private static byte[] readBytesFromFile(File clsFile) throws IOException
    {
        InputStream clsInput = new FileInputStream(clsFile);
        long iFileSize = clsFile.length();

        // Files above Integer.MAX_VALUE bytes cannot fit in a Java array and yield null.
        if (iFileSize <= Integer.MAX_VALUE)
        {
            byte arrData[] = new byte[(int)iFileSize];
            int iOffset = 0;
            int iRead;

            while (iOffset < arrData.length)
            {
                iRead = clsInput.read(arrData, iOffset, arrData.length - iOffset);
                iOffset += iRead;
            }
            clsInput.close();

            // A short read leaves the buffer incomplete, so the caller gets null rather than
            // partial data.
            if (iOffset < arrData.length)
                arrData = null;
            return arrData;
        }
        
        clsInput.close();
        
        return null;
    }
}
