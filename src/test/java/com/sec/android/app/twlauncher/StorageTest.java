/*
 * Before each test, installs Alpha and Beta and stores a folder titled Tools holding both, through
 * storeFolder, which starts one launcher and saves. Each test restarts the launcher so the model
 * is loaded again, may change the folders and save them, then restarts again and checks the
 * folders' contents and each app's parent id. A parent id of -1 goes with an app that is in no
 * folder, as the deletion and removal tests check.
 */
package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.component;
import static com.sec.android.app.twlauncher.LauncherDriver.installApp;
import static com.sec.android.app.twlauncher.LauncherDriver.saveFolders;
import static com.sec.android.app.twlauncher.LauncherDriver.start;
import static com.sec.android.app.twlauncher.LauncherDriver.storeFolder;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Main-menu folders and their apps are saved and come back at the next start of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Components org.example.alpha and org.example.beta, each with activity Main, from
     * component().
     */
    private static final ComponentName ALPHA = component("Alpha");
    private static final ComponentName BETA = component("Beta");

    @Before
    public void installAppsAndStoreAFolder() {
        installApp(ALPHA, "Alpha");
        installApp(BETA, "Beta");
        // Alpha is stored before Beta, and folderWithTwoAppsComesBack expects that order back.
        storeFolder("Tools", ALPHA, BETA);
    }

    /** Starts the launcher again; its onCreate loads the model from the package manager and database. */
    private static LauncherModel restart() {
        // The launcher itself is not kept; Launcher.getModel is read after the start, so it gives
        // the model this start loaded.
        start();
        return Launcher.getModel();
    }

    @Test
    public void folderWithTwoAppsComesBack() {
        LauncherModel model = restart();
        assertEquals(1, model.getUserFolderModel().numFolders());
        UserFolderInfo folder = model.getUserFolderModel().getUserFolders().get(0);
        assertEquals("Tools", folder.getTitle().toString());
        assertEquals(Arrays.asList(model.getApplicationInfo(ALPHA), model.getApplicationInfo(BETA)),
                folder.getContents());
        // A stored app's parent id is the id of its folder.
        assertEquals(folder.id, model.getApplicationInfo(BETA).getParentId());
    }

    @Test
    public void deletedFolderReleasesItsApps() {
        LauncherModel model = restart();
        UserFolderModel folders = model.getUserFolderModel();
        folders.deleteFolder(folders.getUserFolders().get(0));
        // saveFolders commits and saves the deletion, so the next restart loads it.
        saveFolders(model);

        model = restart();
        assertEquals(0, model.getUserFolderModel().numFolders());
        // Both apps come back with parent id -1 once their folder is gone.
        assertEquals(-1, model.getApplicationInfo(ALPHA).getParentId());
        assertEquals(-1, model.getApplicationInfo(BETA).getParentId());
    }

    @Test
    public void appRemovedFromFolderIsDetached() {
        LauncherModel model = restart();
        // Removes Beta, the second app stored, so Alpha alone must remain in the folder.
        model.getUserFolderModel().getUserFolders().get(0).remove(model.getApplicationInfo(BETA));
        saveFolders(model);

        model = restart();
        UserFolderInfo folder = model.getUserFolderModel().getUserFolders().get(0);
        assertEquals(Arrays.asList(model.getApplicationInfo(ALPHA)), folder.getContents());
        assertEquals(-1, model.getApplicationInfo(BETA).getParentId());
    }
}
