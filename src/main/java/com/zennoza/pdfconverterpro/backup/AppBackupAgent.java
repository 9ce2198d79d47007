/*
 * Backs up the app's shared preferences file through Android's backup service by registering one
 * helper when the agent is created.
 */
package com.zennoza.pdfconverterpro.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class AppBackupAgent extends BackupAgentHelper
{
    private static final String SHARED_PREFS_NAME = "com.zennoza.pdfconverterpro_preferences";

    @Override
    public void onCreate()
    {
        SharedPreferencesBackupHelper spbs = new SharedPreferencesBackupHelper( this, SHARED_PREFS_NAME );
        // The file name also serves as the helper key that labels this data set.
        addHelper( SHARED_PREFS_NAME, spbs );
    }
}
