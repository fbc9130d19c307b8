/*
 * Keeps the device's account list in memory and mirrors it to encrypted JSON files in a hidden
 * .lanravo_cache directory. Lookups by name, getAccounts and getInstance start with
 * synchronizeFromFile, which reads the newest file there, decrypts it with the device's ANDROID_ID
 * and replaces storedAccounts. Each change ends with synchronizeToFile, which serializes,
 * encrypts, writes and reloads. Because reloads replace the list, account objects held by callers
 * may be stale copies, so mutators also update the matching object in the current list. Writes
 * move to a fresh randomly named file when the newest one is missing, unwritable or fails.
 */
package com.lanravo.sso.LanravoAccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.CryptoUtil;
import com.lanravo.util.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

/**
 * LanravoAccountManager - Manages all the user accounts on the device
 * Stored as a single encrypted text file on the user's device
 * Encrypted using the Android ID
 */
public class LanravoAccountManager {

    // Prefixes/Suffixes for hidden files
    private static final String prefix = ".cache-z";
    /**
     * Reading considers every file in the cache directory whatever its name; these only shape the
     * names of newly created files.
     */
    private static final String suffix = ".txt";

    // Persisted info
    private static Type accountListType = new TypeToken<ArrayList<LanravoAccount>>() {
    }.getType();

    // Members
    @SuppressLint("StaticFieldLeak")
    private static LanravoAccountManager instance;
    /**
     * Replaced wholesale on each reload; Gson rebuilds it through accountListType, which keeps the
     * generic element type that erasure drops.
     */
    private ArrayList<LanravoAccount> storedAccounts;
    /**
     * Static and shared; if it is null, encrypt and decrypt calls throw inside their try blocks
     * and are handled there.
     */
    private static CryptoUtil crypt;
    private PermissionUtils mPermissions;
    private Context mContext;


    private LanravoAccountManager(@NonNull Context context) {
        mContext = context;
        storedAccounts = new ArrayList<>();

        mPermissions = LanravoApplicationDelegate.getPermissionUtils();

        try {
            crypt = new CryptoUtil();
        } catch (Exception e) {
            ContraUtils.log("Accounts", "i", "Cannot initialize crypto library: " + e);
        }
    }

    public static LanravoAccountManager getInstance(@NonNull Context context) {
        if (instance == null) {
            // Later calls swap in the newest context, which the storage directory choice and the
            // ANDROID_ID lookup then use; each call also reloads the list from disk.
            instance = new LanravoAccountManager(context);
        } else {
            // Always take the latest context
            instance.mContext = context;
        }

        instance.synchronizeFromFile();

        return instance;
    }

    public boolean renameAccount(LanravoAccount account, @Size(min = 1) String name) {
        if (account == null) {
            ContraUtils.log("Accounts", "w", "renameAccount received null for account");
            return false;
        }

        // findByName reloads the list, so the caller's account may be an older copy; renaming both
        // keeps the caller's object and the one that gets written in step.
        LanravoAccount stored = this.findByName(account.getName());
        account.name = name;
        if (stored != null && stored != account) {
            stored.name = name;
        }
        synchronizeToFile();
        return true;
    }

    //
    //
    // PUBLIC METHODS
    //
    //


    // Getters and Setters
    public ArrayList<LanravoAccount> getAccounts() {
        synchronizeFromFile();
        // A shallow copy: adding or removing entries doesn't touch storedAccounts, but the account
        // objects are shared.
        return (ArrayList<LanravoAccount>) storedAccounts.clone();
    }

    public boolean deleteAccount(@NonNull LanravoAccount account) {
        // No reload happens first, so an account just returned by a lookup is still in this list
        // and can be removed.
        boolean didExist = storedAccounts.remove(account);
        synchronizeToFile();
        return didExist;
    }

    public boolean addAccount(@NonNull LanravoAccount account, @NonNull String passwordString) {
        LanravoAccount alreadyExists = this.findByName(account.getName());
        // Names are compared ignoring case, so an account differing from a stored one only in case
        // is rejected with false.
        if (alreadyExists == null) {
            account.setPassword(passwordString);
            storedAccounts.add(account);
            synchronizeToFile();
            return true;
        } else {
            return false;
        }
    }

    public void setPassword(@NonNull LanravoAccount account, @NonNull String passwordString) {
        // Same stale-copy handling as renameAccount: the password is set on both the given object
        // and the one in the reloaded list.
        LanravoAccount stored = this.findByName(account.getName());
        account.setPassword(passwordString);
        if (stored != null && stored != account) {
            stored.setPassword(passwordString);
        }
        synchronizeToFile();
    }

    public String getPassword(@NonNull LanravoAccount account) {
        return account.getPassword();
    }

    public String getUserId(@NonNull LanravoAccount account) {
        return account.getUserId();
    }

    public LanravoAccount getAccountForName(@NonNull String name) {
        LanravoAccount account = this.findByName(name);
        return account;
    }

    public LanravoAccount createAccount(@NonNull String name, @NonNull String userId, @NonNull Context context) {
        LanravoAccount account = new LanravoAccount(name, userId, context);
        return account;
    }

    public int getAccountCount() {
        // Counts the list from the last reload without reading the file.
        return storedAccounts.size();
    }

    //
    //
    // PRIVATE METHODS
    //
    //

    private LanravoAccount findByName(@NonNull String name) {
        LanravoAccount foundAccount = null;

        // Reload the list from the file
        this.synchronizeFromFile();

        // Case-insensitive linear search
        for (LanravoAccount acc : storedAccounts) {
            // The loop doesn't stop at a match, so when several names match, the last one in the
            // list is returned.
            if (acc.getName().toLowerCase().equals(name.toLowerCase())) {
                foundAccount = acc;
            }
        }

        return foundAccount;
    }

    private File getLastModifiedFile(File lanravoDirectory) {
        File readableFile = null;
        File[] files = lanravoDirectory.listFiles();

        // listFiles returns null when the directory doesn't exist or can't be read; an empty
        // directory also yields null below.
        if (files == null) {
            ContraUtils.log("Accounts", "i", "getLastModifiedFile: Attempted to return the last modified file from a null list");
            return readableFile;
        }

        if (files.length > 0) {
            if (files.length > 1) {
                // Newest first
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // Example: lastModified values 100 and 300 compare as 300 against 100,
                        // putting the 300 file at index 0.
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                });
            }
            readableFile = files[0];
            ContraUtils.log("Account","i", "getLastModifiedFile: " + readableFile.lastModified());
        }

        return readableFile;
    }


    //
    // Note:
    //
    // The "existingUnwritableFile" scheme copies the contents of an older file
    // into the newly created one, so the stored accounts are kept.
    //
    private File getReadableAccountsFile() {
        File documentsRoot = this.getStorageDirectory();
        File lanravoDocumentsDirectory = new File(documentsRoot.getAbsolutePath(), ".lanravo_cache");
        // mkdirs also returns false when the directory already exists, so false here is not by
        // itself an error.
        boolean didCreate = lanravoDocumentsDirectory.mkdirs();
        ContraUtils.log("Account", "i", "get readable file LanravoDirectory, didCreate? " + didCreate);

        File rv = this.getLastModifiedFile(lanravoDocumentsDirectory);

        // If these are null, we need to create!
        if (rv == null) {
            ContraUtils.log("Account", "i", "Readable file does not exist, create: " + rv);
            // With no file yet, a new empty file is created so the read that follows has a file to
            // open.
            rv = this.createWritableFile(lanravoDocumentsDirectory, null);
        }

        return rv;
    }


    //
    // Generation of new files may want:
    //  - an unused directory handle
    //  - and/or reference to the old file to copy its contents
    //
    private File createWritableFile(File lanravoDocumentsDirectory, File existingUnwritableFile) {
        // Create a new file
        String newFileName = prefix + UUID.randomUUID().toString() + suffix;
        File newFile = new File(lanravoDocumentsDirectory.getAbsolutePath(), newFileName);
        try {
            // A creation failure is only logged; the File is still returned, and a later write may
            // create it or fail.
            newFile.createNewFile();
        } catch (Exception e) {
            ContraUtils.log("Account", "i", "Unable to create new file: " + newFile + " exception: " + e);
        }

        // If the existing unwritable file was passed, write all of those contents
        // to the new file
        if (existingUnwritableFile != null) {
            // The new file becomes the newest in the directory, so copying the old contents keeps
            // the previous accounts readable until a write replaces them.
            String existingContents = this.readFromFile(existingUnwritableFile);
            if (existingContents != null) {
                this.writeToFile(newFile, existingContents);
            }
        }


        return newFile;
    }

    private File getWritableAccountsFile(boolean forceCreate) {
        File documentsRoot = this.getStorageDirectory();
        File lanravoDocumentsDirectory = new File(documentsRoot.getAbsolutePath(), ".lanravo_cache");
        boolean didCreate = lanravoDocumentsDirectory.mkdirs();
        ContraUtils.log("Account", "i", "get writable file LanravoDirectory, didCreate? " + didCreate);

        File rv = this.getLastModifiedFile(lanravoDocumentsDirectory);

        // If starting from scratch, or will not accept writes, or forcing creation for any other reason
        if (rv == null || !rv.canWrite() || forceCreate) {
            // Example: with forceCreate false and a writable newest file, that file is reused and
            // overwritten; otherwise a new file is seeded with its contents.
            ContraUtils.log("Account", "i", "Unable to write, or does not exist, create: " + rv);
            rv = this.createWritableFile(lanravoDocumentsDirectory, rv);
        }

        return rv;
    }

    private File getStorageDirectory() {
        File publicDocumentsDirectory;

        // Public documents folder with the storage permission, app files folder otherwise
        if (mPermissions.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Granting or revoking the permission switches directories, and so which set of
            // account files is read and written.
            publicDocumentsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            publicDocumentsDirectory = mContext.getFilesDir();
        }

        return publicDocumentsDirectory;
    }

    private void synchronizeToFile() {
        String gsonString = new Gson().toJson(storedAccounts);

        File writeFile = this.getWritableAccountsFile(false);
        String encrypted = null;
        try {
            // The ANDROID_ID string is the key; synchronizeFromFile must use the same value to
            // decrypt.
            encrypted = crypt.encryptPassword(gsonString, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            ContraUtils.log("Accounts", "i", "Encrypt exception:" + e);
        }
        // The reload at the end runs even when nothing was written, so a failed encrypt or write
        // discards the in-memory change and the list again matches the file.
        if (encrypted != null) {
            boolean didSucceed = writeToFile(writeFile, encrypted);
            ContraUtils.log("Accounts", "i", "attempt synchronize write:" + didSucceed);
            // A failed write deletes that file, so the forced call picks a new file seeded from
            // the newest remaining one, and the encrypted list is written once more.
            if (!didSucceed) {
                // Create a new file, and rewrite
                ContraUtils.log("Accounts","i", "force create, and rewrite:"); 
                writeFile = this.getWritableAccountsFile(true);
                didSucceed = writeToFile(writeFile, encrypted);
                ContraUtils.log("Accounts", "i", "fall back success? " + didSucceed);
            }
        }

        // Reload the stored list from the file
        this.synchronizeFromFile();
    }

    private void synchronizeFromFile() {
        File readFile = this.getReadableAccountsFile();

        String readString = this.readFromFile(readFile);
        try {
            String androidIDString = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Any failure in decrypting or parsing lands in the catch, which empties the in-memory
            // list.
            String decrypted = crypt.decryptPassword(readString, androidIDString);
            storedAccounts = new Gson().fromJson(decrypted, accountListType);
        } catch (Exception e) {
            // An empty file is deleted so the next read falls back to the next newest file.
            if (readFile.exists() && readFile.length() == 0) {
                readFile.delete();
            }
            storedAccounts = new ArrayList<>();
            ContraUtils.log("Accounts", "i", "Decrypt exception:" + e);
        }
    }


    private String readFromFile(File readableFile) {
        String rv = null;

        // The buffer is sized from the file length before opening, and a single read call is made
        // into it.
        byte[] readBytes = new byte[(int) readableFile.length()];
        try (FileInputStream inputStream = new FileInputStream(readableFile)) {
            inputStream.read(readBytes);
        } catch (Exception e) {
            // On failure the file is deleted and a string is still built from the buffer below, so
            // this never returns null.
            if (readableFile.exists()) {
                readableFile.delete();
            }
            ContraUtils.log("Accounts", "i", "Read exception:" + e + " for file: " + readableFile);
        }
        // Uses the platform default charset, matching getBytes in writeToFile.
        rv = new String(readBytes);

        return rv;
    }


    private boolean writeToFile(File writeFile, String writeString) {
        boolean rv;
        // FileOutputStream truncates the file first, so the new encrypted text fully replaces the
        // old.
        try (FileOutputStream outputStream = new FileOutputStream(writeFile)) {
            outputStream.write(writeString.getBytes());
            rv = true;
        } catch (Exception e) {
            // A file that failed to write is deleted so a half-written file can't be picked as the
            // newest on the next read.
            if (writeFile.exists()) {
                writeFile.delete();
            }
            ContraUtils.log("Accounts", "i", "Write exception:" + e + " for file: " + writeFile);
            rv = false;
        }
        return rv;
    }

}
