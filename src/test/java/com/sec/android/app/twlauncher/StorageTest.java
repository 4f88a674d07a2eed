package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Main-menu folders and their apps are saved and come back at the next start of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private static final ComponentName ALPHA = new ComponentName("org.example.alpha", "org.example.alpha.Main");
    private static final ComponentName BETA = new ComponentName("org.example.beta", "org.example.beta.Main");
    private static final UserFolderModel.FolderModelCanContinueCB ALWAYS = () -> true;

    private Context mContext;

    @Before
    public void installApps() throws PackageManager.NameNotFoundException {
        mContext = RuntimeEnvironment.getApplication();
        for (ComponentName cn : new ComponentName[] { ALPHA, BETA }) {
            shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    /** Starts the launcher; its onCreate loads the model from the package manager and database. */
    private LauncherModel start() {
        Robolectric.buildActivity(Launcher.class).setup();
        return Launcher.getModel();
    }

    /** First start: a folder "Tools" holding both apps, saved. */
    private void saveFolderOfBoth() {
        LauncherModel model = start();
        UserFolderModel folders = model.getUserFolderModel();
        UserFolderInfo folder = folders.createUserFolderInfo(-1, false);
        folder.setTitle("Tools");
        folder.add(model.getApplicationInfo(ALPHA));
        folder.add(model.getApplicationInfo(BETA));
        folders.commit();
        model.save(mContext, ALWAYS);
    }

    @Test
    public void folderWithTwoAppsComesBack() {
        saveFolderOfBoth();

        LauncherModel model = start();
        assertEquals(1, model.getUserFolderModel().numFolders());
        UserFolderInfo folder = model.getUserFolderModel().getUserFolders().get(0);
        assertEquals("Tools", folder.getTitle().toString());
        assertEquals(Arrays.asList(model.getApplicationInfo(ALPHA), model.getApplicationInfo(BETA)),
                folder.getContents());
        assertEquals(folder.id, model.getApplicationInfo(BETA).getParentId());
    }

    @Test
    public void deletedFolderReleasesItsApps() {
        saveFolderOfBoth();
        LauncherModel model = start();
        UserFolderModel folders = model.getUserFolderModel();
        folders.deleteFolder(folders.getUserFolders().get(0));
        folders.commit();
        model.save(mContext, ALWAYS);

        model = start();
        assertEquals(0, model.getUserFolderModel().numFolders());
        assertEquals(-1, model.getApplicationInfo(ALPHA).getParentId());
        assertEquals(-1, model.getApplicationInfo(BETA).getParentId());
    }

    @Test
    public void appRemovedFromFolderIsDetached() {
        saveFolderOfBoth();
        LauncherModel model = start();
        UserFolderModel folders = model.getUserFolderModel();
        folders.getUserFolders().get(0).remove(model.getApplicationInfo(BETA));
        folders.commit();
        model.save(mContext, ALWAYS);

        model = start();
        UserFolderInfo folder = model.getUserFolderModel().getUserFolders().get(0);
        assertEquals(Arrays.asList(model.getApplicationInfo(ALPHA)), folder.getContents());
        assertEquals(-1, model.getApplicationInfo(BETA).getParentId());
    }
}
