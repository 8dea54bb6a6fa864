/*
 * Serves as the splash screen: it shows the welcome layout, then starts two background
 * ProgressDialogThread tasks and does one piece of work on the UI thread. The first task waits two
 * seconds, opens LandActivity and finishes this screen. On the UI thread, the T_APP_INFO table
 * decides whether this is the first launch; if so, it records a login time and asks the launcher
 * for a home-screen shortcut. The second task fetches the newest version from the server, and the
 * result handler compares it with the installed versionCode, posting a notification that links to
 * the store when the server's version is higher. Nothing orders the two background tasks against
 * each other.
 */
package com.ixlerio.newsmarthome.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.ixlerio.newsmarthome.ui.data.DatabaseHelper;
import com.ixlerio.newsmarthome.ui.data.HttpURLRequest;
import com.ixlerio.newsmarthome.ui.support.ProgressDialogThread;
import com.ixlerio.newsmarthome.util.DateUtilities;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Class Name: WelcomeActivity.java </p>
 * <p>Description: The splash screen.  </p>
 */
public class WelcomeActivity extends BaseActivity {
    /** Initializes the components. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.welcome);
        
        //start a new thread and a progressDialog
        startProgressDialogThread(); 
        // The shortcut check runs synchronously on the UI thread, so its database query happens
        // while the splash timer is already counting down.
        createAppShortCut();
        getUpdVersionInfo();
    }
    
    /**
     * <p>Method Name: startProgressDialogThread</p>
     * <p>Description: The sub thread deals business.</p>
     */
    private void startProgressDialogThread() {
        ProgressDialogThread progressThread = new ProgressDialogThread(this){
            @Override
            public Object onRun() {
                try {
                    //sleep 2 seconds
                    Thread.sleep(2*1000);
                    
                    // After the wait, the next screen starts from onRun; finish() then removes the
                    // splash so Back does not return to it.
                    Intent it = new Intent(WelcomeActivity.this, LandActivity.class);
                    startActivity(it);
                    isOnHome = false;
                    finish();
                } catch (InterruptedException e) {
                    // onRun declares no checked exceptions, so the interruption is rethrown
                    // unchecked.
                    throw new RuntimeException(e.toString());
                }
                
                return null;
            }

            /** @see com.ixlerio.newsmarthome.ui.support.ProgressDialogThread#onSuccess(java.lang.Object) */
            @Override
            public void onSuccess(Object data) {
            }
            
            @Override
            public void onException(RuntimeException e) {
            }

            @Override
            public void onFinally() {
                //do nothing
            }
        };
        
        progressThread.start();
    }
    
    /**
     * Create the app short cut info and add to process when firsty use.
     */
    private void createAppShortCut() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        String selSql = "select * from T_APP_INFO;";
        List<Map<String, String>> data = dbHelper.rawQuery(selSql, null);
        
        // First-run detection depends only on the row count: zero rows means first launch, and one
        // or more means the app has run before.
        boolean isFirst = true;
        
        if (data.size() > 0) {
            isFirst = false;
        }
        
        if (isFirst) {
            //insert the latest login time.
            String insSql = "insert into T_APP_INFO(LOGIN_TIME) values (?)";
            // Inserting a row here makes the next launch see one row and skip both the insert and
            // the shortcut broadcast.
            dbHelper.execSQL(insSql, new Object[] { DateUtilities.getSysDateTime()});
            
            //show short cut
            Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            String appName = getString(R.string.app_name);
            Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
    
            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // The shortcut launches this activity's own starting intent, so tapping it reopens the
            // splash screen.
            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getIntent());
            sendBroadcast(addShortcut);
        }
    }
    
    /**
     * Get the update version info from server in background thread.
     */
    private void getUpdVersionInfo() {
        ProgressDialogThread progressCheckVersionThread = new ProgressDialogThread(this){
            @Override
            public Object onRun() {
                String url = "http://" + HttpURLRequest.HTTP_URL_PORT + 
                "/NewSmartHomeServer/GenericActionServlet?action=get_max_version";

                try {
                    // Both network and parse failures are wrapped into RuntimeException, the type
                    // that the onException hook below accepts.
                    String result = HttpURLRequest.getHttpData(url, "UTF-8");
                    return new JSONObject(result);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            /** @see com.ixlerio.newsmarthome.ui.support.ProgressDialogThread#onSuccess(java.lang.Object) */
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObj = (JSONObject)data;
                
                try {
                    // The response must contain an integer version_code and a string version_name,
                    // or this throws JSONException and is only logged.
                    int maxVersionCode = jsonObj.getInt("version_code");
                    String maxVersionName = jsonObj.getString("version_name");
                    // Although its value is discarded, reading version_description still makes the
                    // key required: if it is absent, the JSONException skips the version check.
                    jsonObj.getString("version_description");
                    
                    //get the version code from the AndroidManifest.xml
                    PackageManager packageManager = getPackageManager();
                    String packageName = getPackageName();
                    PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                    
                    // For example, server version 5 against installed version 4 posts the
                    // notification with the server's name in parentheses, while 4 against 4 or 3
                    // against 4 posts nothing.
                    if (maxVersionCode > info.versionCode) {
                        showNotification(getString(R.string.notify_msg_info2) + "(" + maxVersionName + ")");
                    }
                } catch (JSONException e) {
                    Log.e("getUpdVersionInfo", "Can't get the max version info.", e);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("getUpdVersionInfo", "Can't get the package information.", e);
                }
            }
            
            @Override
            public void onException(RuntimeException e) {
                Log.e("getUpdVersionInfo", "Failed.", e);
            }

            @Override
            public void onFinally() {
                //do nothing
            }
        };
        
        progressCheckVersionThread.start();
    }
    
    /**
     * Show the notification.
     * @param message The message to be shown
     */
    private void showNotification(String message) {
        NotificationManager nfManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        Notification nf = new Notification(R.drawable.icon, message, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        nf.flags = Notification.FLAG_AUTO_CANCEL;
        
        // The market URI searches the store by this app's package name, so the tap opens its
        // listing.
        Uri uri = Uri.parse("market://search?q=pname:com.ixlerio.newsmarthome.ui");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the current time cast to int, so it differs between calls.
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        nf.setLatestEventInfo(this, getString(R.string.app_name), message, contentIntent);
        // The icon's resource id doubles as the notification id, so a later update notice replaces
        // an earlier one instead of stacking.
        nfManager.notify(R.drawable.icon, nf);
    }
}
