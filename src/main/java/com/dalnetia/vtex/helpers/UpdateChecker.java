/*
 * Compares the version string returned by VersionChecker with the fixed current version 2.18.13 to
 * decide whether an update exists.
 */
package com.dalnetia.vtex.helpers;

import android.os.AsyncTask;

public class UpdateChecker {

    private static boolean isVersionNewer(String currentV, String latestV){
        String[] a = currentV.split("\\.");
        String[] b = latestV.split("\\.");
        int minLength = Math.min(a.length, b.length);
        //check the parts both versions have
        for(int i = 0; i < minLength; i++) {
            if (a[i].equals(b[i])){
                continue;
            }
            else{
                int c = Integer.valueOf(b[i])-Integer.valueOf(a[i]);
                return c>0;
            }
        }
        //everything is equal up until here
        //longer one wins
        return b.length-a.length>0;
    }

    public boolean isUpdateAvailable(){
        AsyncTask<String, String, String> versionChecker = new VersionChecker();
        String latestVersion = null;
        try {
            // get blocks the calling thread until the task finishes; any exception makes the check
            // report no update.
            latestVersion = versionChecker.execute().get();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }

        AppLogger.info("UpdateChecker", "PlayStore app version: " + latestVersion
                + ", current app version: 2.18.13");

        return isVersionNewer("2.18.13", latestVersion);
    }
}
