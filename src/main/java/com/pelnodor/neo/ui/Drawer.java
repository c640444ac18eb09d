/*
 * Serves as the base activity for the drawer screens: a subclass inflates its layout, then calls
 * prepareDrawerLayout to build the five drawer entries, store its own position in AppData and
 * install the toolbar with its drawer toggle. A tap on positions 0 to 3 looks up the activity
 * class in drawerClass, starts it and finishes the current screen, so one drawer screen is open at
 * a time. Position 4 starts the reset chain: a confirmation dialog, a progress dialog,
 * ClearDataTask running shredAppData in the background, and a restart dialog that relaunches the
 * app. Back must be pressed twice within 1.5 seconds to exit. prepareCast must run before
 * startCast, since startCast relies on the cast manager that prepareCast fetches.
 */
package com.pelnodor.neo.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.DrawerItem;
import com.pelnodor.neo.db.DBHelper;
import com.pelnodor.neo.utils.MenuListAdapter;
import com.pelnodor.neo.utils.Utils;

import java.util.ArrayList;

public class Drawer extends ActionBarActivity{

    protected MenuListAdapter mMenuAdapter;
    /**
     * Built once by populateDrawer. Each entry's index in this list is the position the click
     * listener receives and looks up in drawerClass.
     */
    protected ArrayList<DrawerItem> items;
    /**
     * Registered with the cast manager in prepareCast.
     */
    protected MiniController mMini;
    protected PublisherInterstitialAd interstitialAd;
    /**
     * confirmExit stays true for 1.5 seconds after a first back press. isClosed becomes true in
     * onDestroy and from then on blocks showing or dismissing the progress dialog.
     */
    protected boolean confirmExit = false, isClosed = false;
    /**
     * Destroyed in onDestroy if a subclass has set it.
     */
    protected PublisherAdView bottomAdView;
    protected LinearLayout adsBottomContainer;
    protected ProgressDialog progDialog;
    /**
     * Maps drawer positions 0 to 3 to the activity each one opens. Position 4 (Reset) has no
     * entry, because the click listener handles it before any lookup.
     */
    public static final SparseArray<Class<?>> drawerClass = new SparseArray<>();
    static {
        drawerClass.put(0,UrduHeadlinesList.class);
        drawerClass.put(1,LiveStream.class);
        drawerClass.put(2,ShowsList.class);
        drawerClass.put(3,About.class);
    }
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected MenuItem mediaRouteMenuItem;
    /**
     * Fetched in prepareCast and used by startCast.
     */
    protected VideoCastManager mCastManager;
    protected VideoCastConsumer mCastConsumer;
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * Shows an indeterminate dialog that back can cancel but a touch outside cannot. It is skipped
     * once the activity is destroyed, because there is no window left to attach it to.
     */
    void showProgressDialog(String message) {
        if (!isClosed) {
            progDialog = ProgressDialog.show(this, "Neo TV", message, true);
            progDialog.setCancelable(true);
            progDialog.setCanceledOnTouchOutside(false);
        }
    }

    void closeProgressDialog() {
        if (!isClosed) {
            if (progDialog != null && progDialog.isShowing()) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * closeProgressDialog has to run before isClosed is set, because its guard would otherwise
     * skip the dismissal.
     */
    @Override
    protected void onDestroy() {
        closeProgressDialog();
        isClosed = true;

        if (bottomAdView != null) {
            bottomAdView.destroy();
        }
        super.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the list only when it is still null, so repeated prepareDrawerLayout calls on the
     * same instance keep one set of entries. The tags are the strings that getPosition matches
     * against.
     */
    private void populateDrawer(){
        if (items == null) {
            items = new ArrayList<>();
            items.add(new DrawerItem("Headlines", 0, "Headlines", 0));
            items.add(new DrawerItem("Live", 0, "Live", 1));
            items.add(new DrawerItem("Shows", 0, "Shows", 2));
            items.add(new DrawerItem("About", 0, "About", 3));
            items.add(new DrawerItem("Reset",0, "Reset",4));
        }
    }

    /**
     * Must be called after setContentView, since every view is looked up by id. Example: tag
     * "Shows" matches the Shows entry, its position is stored in AppData, and a later tap on Shows
     * is ignored because it equals the stored position.
     */
    protected void prepareDrawerLayout(String tagActivity){
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.listview_drawer);

        populateDrawer();
        mMenuAdapter = new MenuListAdapter(this, items);
        setposition(getPosition(tagActivity));
        mDrawerList.setAdapter(mMenuAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // A cache color hint of 0 makes the list draw over a transparent background while it
        // scrolls.
        mDrawerList.setCacheColorHint(0);
        mDrawerList.setDivider(null);
        mDrawerList.setDividerHeight(0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.open,
                R.string.close);

        mDrawerToggle.setDrawerIndicatorEnabled(true);

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Makes the toolbar indicator match the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }



    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        boolean result = false;
        switch (item.getItemId()){
            // The home button opens the drawer when it is closed and closes it when it is open.
            // All other items go to the superclass.
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(mDrawerList))
                    mDrawerLayout.closeDrawer(mDrawerList);
                else mDrawerLayout.openDrawer(mDrawerList);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Reset (position 4) stores 4 as the current position and then opens the confirmation dialog.
     * Any other position starts a new screen only when it differs from the stored one. Example:
     * from Shows (2), tapping Shows does nothing, while tapping Live (1) starts LiveStream and
     * finishes Shows. After a reset the stored position is 4, so any of 0 to 3 navigates.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position == 4){
                AppData.setcurrentCatPos(position);
                mDrawerLayout.closeDrawer(mDrawerList);
                showClearAppDataDialog();
            }
            else if (AppData.getcurrentCatPos() != position) {
                setposition(position);
                Intent i;
                i = new Intent(Drawer.this,drawerClass.get(position));
                startActivity(i);
                finish();
            }
            if (mDrawerLayout.isDrawerOpen(mDrawerList))
                mDrawerLayout.closeDrawer(mDrawerList);
            else mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    //dialog to clear app database.
    public void showClearAppDataDialog() {
        // The dialog cannot be cancelled, so the user has to choose a button. The positive button
        // shows progress before the task starts, and the task's onPostExecute dismisses it.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.clear_data_message))
                .setTitle(getResources().getString(R.string.clear_data_title))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.clear_data_positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showProgressDialog(getResources().getString(R.string.clear_data_progress_message));
                        new ClearDataTask().execute();
                    }
                }).setNegativeButton(getResources().getString(R.string.clear_data_negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * doInBackground runs off the UI thread. onPostExecute runs back on the UI thread, where the
     * dialogs can be touched.
     */
    private class ClearDataTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... sum) {
            shredAppData(null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            closeProgressDialog();
            // A screen destroyed meanwhile has no window left to show the dialog on.
            if (!isClosed)
                showAppRestartDialog();
        }
    }

    /**
     * Restart finishes this screen and then starts the package's launch intent with NEW_TASK and
     * CLEAR_TOP, so the app begins again from its entry activity.
     */
    public void showAppRestartDialog() {

        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.restart_app_message))
                .setTitle(getResources().getString(R.string.restart_app_title))
                .setCancelable(false).setPositiveButton(getResources().getString(R.string.restart_app_positive_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        Intent launchIntent = getPackageManager().
                                getLaunchIntentForPackage(getPackageName());
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);

                    }
                });

            }
        })
                .create().show();

    }

    /**
     * Purges the database through the shared DBHelper and recreates the app tables. It then
     * empties the four static AppData lists and clears the cache and shared preferences. Called
     * from ClearDataTask on a background thread.
     */
    public void shredAppData(SQLiteDatabase db) {

        DBHelper db_helper = DBHelper.getInstance(
                this);
        db_helper.purgeDB(db);
        db_helper.createAppTables(null);

        AppData.showList.clear();
        AppData.videoList.clear();
        AppData.categoryList.clear();
        AppData.urduCategoryList.clear();
        Utils.clrCache(this);
        Utils.clrSharedPrefs(this);
    }

    @Override
    public void onBackPressed()
    {

        // A second press inside the window empties the lists, resets the position to 0 and
        // finishes.
        if (confirmExit)
        {
          
        	clearLists();
            finish();
            return;
        }
        this.confirmExit = true;
        Toast.makeText(this, "Press back again to exit",
                Toast.LENGTH_SHORT).show();
        // The Handler is created on the UI thread, so the reset runs there too. Example: presses
        // at 0 s and 1.0 s exit the app; presses at 0 s and 2.0 s show the toast a second time.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                confirmExit = false;
            }

        }, 1500);//time 1.5 second
    }


    public void setposition(int position) {

    	AppData.setcurrentCatPos(position);

    }

    /**
     * Compares tags without regard to case and takes the first match. An unmatched tag returns 0,
     * which is Headlines. items must already be filled, which prepareDrawerLayout ensures by
     * calling populateDrawer first.
     */
    private int getPosition(String tag) {
        int pos = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTag().equalsIgnoreCase(tag)) {
                pos = items.get(i).getPosition();

                break;
            }
        }
        return pos;
    }

    public boolean isclosed() {
        return false;
    }


    public Context getContext() {
        return null;
    }

    /**
     * Unlike shredAppData, this leaves the database, cache and preferences alone. It only resets
     * the stored position to 0 and empties the in-memory lists.
     */
    void clearLists() {
    		setposition(0);
            AppData.videoList.clear();
		    AppData.showList.clear();
		    AppData.categoryList.clear(); 
		    AppData.urduCategoryList.clear();
    }

    /**
     * id is the view id of the MiniController in the subclass's layout. The controller is
     * registered with the shared VideoCastManager instance. Every callback in the consumer is
     * empty.
     */
    protected void prepareCast(int id){
        VideoCastManager
                .checkGooglePlayServices(this);
        mCastManager = VideoCastManager.getInstance();
        mMini = (MiniController) findViewById(id);
        mCastManager.addMiniController(mMini);

        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onFailed(int resourceId,
                                 int statusCode) {

            }

            @Override
            public void onConnectionSuspended(
                    int cause) {

            }

            @Override
            public void onConnectivityRecovered() {

            }

            @Override
            public void onCastDeviceDetected(
                    final MediaRouter.RouteInfo info) {

            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {

            }

        };

        mCastManager.reconnectSessionIfPossible(20);
    }

    /**
     * A live stream is sent as an HLS playlist with the live stream type, and anything else as
     * buffered MP4. Image URLs that are empty strings are skipped. The media info is converted to
     * a bundle and handed to the cast manager's controller activity, starting at position 0 with
     * autoplay on.
     */
    protected void startCast(Boolean live, String title, String subtitle, String imgURL, String imgURL2, String contentURL, Context ctx) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        if (!imgURL.equals(""))
            mediaMetadata.addImage(new WebImage(Uri.parse(imgURL)));
        if (!imgURL2.equals(""))
            mediaMetadata.addImage(new WebImage(Uri.parse(imgURL2)));

        MediaInfo mediaInfo = new MediaInfo.Builder(
                contentURL)
                .setContentType(live?"application/vnd.apple.mpegurl":"video/mp4")
                .setStreamType(live?MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();
        final Bundle bundle = com.google.android.libraries.cast.companionlibrary.utils.Utils.mediaInfoToBundle(mediaInfo);
        mCastManager.startVideoCastControllerActivity(ctx, bundle, 0, true);
    }

}
