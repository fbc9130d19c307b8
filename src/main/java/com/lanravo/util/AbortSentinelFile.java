/*
 * Persists markers for how a match ended as files in the app's internal files directory, one file
 * per abort type. install serialises a map of match id, tournament player id and user id into the
 * file for the instance's type. uninstall deletes that file, and exists reports whether it is
 * there. getSentinelFileForType reads a map back and rebuilds an instance for that type, so an
 * abort recorded before the process died can be found on a later run.
 */
package com.lanravo.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class AbortSentinelFile {
    public String mMatchId;
    public String mTournamentPlayerId;
    public String mUserId;
    public MatchAbortType mAbortType;

    public enum MatchAbortType {
        BACKGROUND_ABORT, TERMINATED_ABORT, INTENTIONAL_ABORT, UNINTENTIONAL_ABORT, SYNC_CONNECT_FAILED_ABORT, TIMEOUT_ABORT, UNKNOWN;

        /**
         * These labels, not the constant names, feed the file names. Changing one moves where that
         * type's file is stored, and older files are no longer found.
         */
        @Override
        public String toString () {
            switch (this) {
                case BACKGROUND_ABORT:
                    return "BACKGROUNDED";
                case TERMINATED_ABORT:
                    return "TERMINATED";
                case INTENTIONAL_ABORT:
                    return "INTENTIONAL";
                case UNINTENTIONAL_ABORT:
                    return "UNINTENTIONAL";
                case SYNC_CONNECT_FAILED_ABORT:
                    return "CONNECTION_FAILED";
                case TIMEOUT_ABORT:
                    return "TIMEOUT";
                case UNKNOWN:
                    return "UNKNOWN";
                // Only reached by a constant that has no case above.
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * install and getSentinelFileForType must use the same keys, or entries read back come out
     * null.
     */
    private static final String matchIdKey = "MATCH_ID";
    private static final String tournamentPlayerIdKey = "TOURNAMENT_PLAYER_ID";
    private static String userIdKey = "USER_ID";

    public static String getFileNameForAbortType(MatchAbortType abortType) {
        // For example, BACKGROUND_ABORT maps to ".match-info-BACKGROUNDED"; the leading dot makes
        // it a hidden file name.
        return ".match-info-" + abortType.toString();
    }

    private static File getFileForAbortType (Context context, MatchAbortType abortType) {
        File file = new File(context.getFilesDir(), getFileNameForAbortType(abortType));
        return file;
    }

    public static boolean exists(Context context, MatchAbortType abortType) {
        File file = getFileForAbortType(context, abortType);
        return file.exists();
    }

    /**
     * Returns null when the file is absent, cannot be read, or holds a class that cannot be
     * resolved. A key missing from the stored map leaves that field null.
     */
    public static AbortSentinelFile getSentinelFileForType(Context context, MatchAbortType abortType) {
        if (!exists(context, abortType)) {
            return null;
        }

        HashMap<String, String> info;
        File file = getFileForAbortType(context, abortType);

        try {
            FileInputStream fileIn = new FileInputStream(file);
            ObjectInputStream objIn = new ObjectInputStream(fileIn);
            info = (HashMap<String, String>) objIn.readObject();
        } catch (IOException e) {
            ContraUtils.log("AbortSentinelFile", "d", "Failed to generate an AbortSentinelFile from disk for the given type: " + abortType.toString());
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            ContraUtils.log("AbortSentinelFile", "d", "Couldn't find HashMap in saved file: " + abortType.toString());
            e.printStackTrace();
            return null;
        }

        AbortSentinelFile sentinelFile =
                new AbortSentinelFile(
                        info.get(matchIdKey),
                        info.get(tournamentPlayerIdKey),
                        info.get(userIdKey),
                        abortType);

        return sentinelFile;
    }

    /**
     * Leaves the ids null, so install on such an instance returns false. uninstall still works
     * because it needs only the type.
     */
    public AbortSentinelFile(MatchAbortType abortType) {
        this.mAbortType = abortType;
    }

    public AbortSentinelFile(String matchId, String tournamentPlayerId, String userId, MatchAbortType abortType) {
        mMatchId = matchId;
        mTournamentPlayerId = tournamentPlayerId;
        mUserId = userId;
        mAbortType = abortType;
    }

    public boolean install (Context context) {
        // All four values are required; if any is missing, nothing is written and false is
        // returned.
        if (mMatchId == null || mTournamentPlayerId == null || mUserId == null || mAbortType == null) {
            ContraUtils.log("AbortSentinelFile", "d", "Couldn't install AbortSentinelFile, missing data");
            return false;
        }

        HashMap<String, String> info = new HashMap<>();
        info.put(matchIdKey, mMatchId);
        info.put(tournamentPlayerIdKey, mTournamentPlayerId);
        info.put(userIdKey, mUserId);

        try {
            // Opening the stream replaces any existing file for this type, so a second install
            // overwrites the earlier ids.
            FileOutputStream fileOut = new FileOutputStream(getFileForAbortType(context, mAbortType));
            ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(info);

            objOut.close();
            fileOut.close();

            ContraUtils.log("AbortSentinelFile", "d", "Set AbortSentinelFile for type: " + mAbortType.toString());
        } catch (IOException i){
            ContraUtils.log("AbortSentinelFile", "d", "Error writing data to file.");
            i.printStackTrace();
            return false;
        }

        return true;
    }

    public void uninstall(Context context) {
        File file = getFileForAbortType(context, mAbortType);
        // Deleting an absent file is a no-op, and the result of delete is not checked.
        if (!file.exists()) {
            return;
        }
        file.delete();
    }
}
