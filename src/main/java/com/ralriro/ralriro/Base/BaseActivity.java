/*
 * Shared base activity that builds each screen's content, binds its views to a JSON model through
 * a GuiModelBinder, and routes fragment navigation inside one container. setView either inflates a
 * navigation drawer layout and puts the requested layout inside it, or uses the layout alone; it
 * then hands the decor view and model to the binder. ShowFragment and onBackPressed share
 * mainFragmentLayout and the fragments' request listeners, so requested fragments keep appearing
 * in the same container. Confirmation dialogs, a blur overlay, permission requests and sign-in
 * result routing are shared across screens. The current-user listener is registered in onResume
 * and removed in onPause, and onDestroy unregisters the socket listener, clears the views and
 * calls reset.
 */
package com.ralriro.ralriro.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mmin18.widget.RealtimeBlurView;
import com.ralriro.ralriro.Account.SignInActivity;
import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.FlowCommon.ContactUsDialog;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.GuiElements.GTTitle;
import com.ralriro.ralriro.Interfaces.IBackButtonAction;
import com.ralriro.ralriro.Interfaces.IGTActivityContainer;
import com.ralriro.ralriro.Interfaces.gtValidatable;
import com.ralriro.ralriro.Listeners.gtClickListener;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Listeners.gtOnFragmentRequestListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.PermissionModel;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFieldSelection;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Socket.DataReceivedListener;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.GuiModelBinder;
import com.ralriro.ralriro.Utils.gtAnimations;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the container interface used by fragments and also listens for drawer menu
 * selections, clicks and current-user changes, so one instance serves as the listener for all of
 * them.
 */
public class BaseActivity extends AppCompatActivity implements IGTActivityContainer, NavigationView.OnNavigationItemSelectedListener, gtClickListener, CurrentUserManager.OnCurrentUserUpdated {

    /**
     * Set by subclasses; onDestroy removes it from Globals.socket and disposes it, so data
     * callbacks stop once the activity is gone.
     */
    protected DataReceivedListener dataReceivedListener;
    /**
     * When set, getOnClickListener returns it instead of this activity's own onClick.
     */
    public View.OnClickListener clickListener;
    /**
     * Created in the constructor so it already exists when onCreate calls setControlsByModel;
     * reset clears it and sets it to null, so binder-backed methods work only until onDestroy.
     */
    GuiModelBinder guiModelBinder;
    /**
     * The container last used by ShowFragment or overlayFragment; the one-argument ShowFragment
     * overloads reuse it.
     */
    public int mainFragmentLayout;
    boolean bindToModel;

    /**
     * Builds the binder before any lifecycle callback, because onCreate and setView use it without
     * a null check.
     */
    public BaseActivity() {
        guiModelBinder = new GuiModelBinder(this);
    }


   /**
    * Any back stack restored by the superclass is dropped here, so a recreated activity begins
    * from its first screen and not from a saved fragment trail.
    */
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in screen may rotate; every other screen is locked to portrait.
        if (!(this instanceof SignInActivity))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Combined with a null name, POP_BACK_STACK_INCLUSIVE pops every back stack entry, so a
        // recreated activity starts with no restored fragment history.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Binds controls using whatever view and model the binder holds at this point, before any
        // setView call.
        setControlsByModel();
    }

    /**
     * A value wrapped in brackets is treated as a label key, e.g. "[Home]" becomes
     * GetLabel("Home"); a null or empty value hides the title view.
     */
    public void setPageTitle(String value){
        boolean emptyTitle = GuiFunctions.IsNullOrEmptyString(value);
        // Both brackets must be present; a string like "[Home" is shown unchanged.
        if (!emptyTitle && value.startsWith("[") && value.endsWith("]")) {
            value = GuiFunctions.GetLabel(value.substring(1, value.length() - 1));
        }
        // Screens without a pageTitle view skip both the text and the visibility change.
        GTTitle pageTitle = findItemById(R.id.pageTitle);
        if (pageTitle != null) {
            pageTitle.setText(value);
            pageTitle.setVisibility(emptyTitle ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reads the text currently shown in the pageTitle view.
     */
    public String getPageTitle(){
        GTTitle pageTitle = findItemById(R.id.pageTitle);
        return pageTitle.getText().toString();
    }

    /**
     * Created at field initialisation on the thread that constructs the activity; onDestroy
     * removes its pending callback and sets it to null.
     */
    Handler immersiveHandler = new Handler();

    /**
     * Posts immersiveRunnable, which calls this method again, so the flags are re-applied every
     * 2000 ms until onDestroy removes the callback.
     */
    public void setImmersiveMode() {
        // Lay the content out behind the status bar and hide the status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Re-apply periodically in case the status bar came back.
        immersiveHandler.postDelayed(immersiveRunnable, 2000L);
    }

    /**
     * Loops back into setImmersiveMode to keep the status bar hidden.
     */
    Runnable immersiveRunnable = new Runnable() {
        @Override
        public void run() {
            setImmersiveMode();
        }
    };

    /**
     * Drops references to listeners, the binder, the drawer and the options menu; it runs at the
     * end of onDestroy.
     */
    @Override
    public void reset() {
        clickListener = null;
        dataReceivedListener = null;
        if (guiModelBinder != null) {
            guiModelBinder.clear();
            guiModelBinder = null;
        }
        drawer = null;
        optionMenu = null;
    }

    /**
     * Walks the view tree from the given view, or from the bound root when it is null, and returns
     * false if any visible gtValidatable inside it fails; hidden views and their subtrees count as
     * valid.
     */
    public boolean validate(final View view) {
        View v=view;
        if (v==null)
            v = getView();

        if (v!=null) {
            // A plain ViewGroup is traversed, but a ViewGroup that is itself gtValidatable is
            // validated as one unit and its children are not visited.
            if (v.getVisibility()==View.VISIBLE && v instanceof ViewGroup && !(v instanceof gtValidatable)) {
                boolean valid = true;
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    // The recursive call is made before valid is checked, so every child is
                    // validated even after an earlier one has failed.
                    if (validate(((ViewGroup) v).getChildAt(i)) && valid)
                        valid = true;
                    else
                        valid = false;
                }
                return valid;
            } else if (v.getVisibility()==View.VISIBLE && v instanceof gtValidatable) {
                return ((gtValidatable) v).validate(true);
            } else
                return true;
        } else
            return true;
    }

    /**
     * Teardown order: stop the immersive loop, detach the socket listener, clear views and
     * containers, then reset the fields before the superclass finishes.
     */
    @Override
    protected void onDestroy() {
        // Removes any pending re-post of immersiveRunnable.
        immersiveHandler.removeCallbacks(immersiveRunnable);
        immersiveRunnable = null;
        immersiveHandler = null;

        // Only a subclass that set a listener has one to remove and dispose.
        if (dataReceivedListener != null)
        {
            Globals.socket.removeOnDataReceivedListener(dataReceivedListener);
            dataReceivedListener.Dispose();
            dataReceivedListener = null;
        }

        // Views and containers are cleared before reset sets guiModelBinder to null.
        GuiFunctions.clearContainer(this);
        GuiFunctions.clearViews(this.getWindow().getDecorView());
        reset();
        super.onDestroy();
    }

    /**
     * Short form: the layout goes inside the navigation drawer, with an empty model and no model
     * binding.
     */
    @Override
    public void setView(final int layoutId) {
        setView(layoutId, true, new JsonSourceObject(), false);
    }

    @Override
    public void setView(final int layoutId, final boolean openNavDrawer) {
        setView(layoutId, openNavDrawer, new JsonSourceObject(), false);
    }

    @Override
    public View getView() {
        return guiModelBinder.getView();
    }

    /**
     * Any model that is not a JsonSourceObject, including null, is replaced by an empty
     * JsonSourceObject.
     */
    @Override
    public void setView(final int layoutId, final Object model) {
        // Callers with no model (null) get an empty source object, as before.
        setView(layoutId, true, model instanceof JsonSourceObject ? (JsonSourceObject) model : new JsonSourceObject(), false);
    }

    @Override
    public void setView(final int layoutId, final boolean openNavDrawer, final JsonSourceObject model) {
        setView(layoutId, openNavDrawer, model, false);
    }

    /**
     * Main content setup; the other setView overloads call it, and it stores bindToModel for later
     * use.
     */
    @Override
    public void setView(final int layoutId, final boolean openNavDrawer, final JsonSourceObject model, boolean bindToModel) {
        // Set our main content view
        this.bindToModel = bindToModel;

        try {
            // With the drawer, the drawer layout becomes the content view and the requested layout
            // is inflated into its drawerLayoutContent area further down; without it, the
            // requested layout is the whole content view.
            if (openNavDrawer) {
                setContentView(R.layout.nav_drawer_layout);
                updateCurrentUser();
            } else {
                setContentView(layoutId);
            }

            // Set our toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);

            if (openNavDrawer) {
                //Create the drawer
                drawer = findViewById(R.id.drawer_layout);
                if (drawer != null) {
                    drawer.setScrimColor(Color.TRANSPARENT);
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    drawer.setDrawerListener(toggle);
                    toggle.syncState();
                }

                // Chooses and rebuilds the drawer menu for this activity type and sign-in state.
                inflateMenu();

                //Load the required content
                LayoutInflater inflater = getLayoutInflater();
                // Passing a parent attaches the inflated layout directly to drawerLayoutContent.
                inflater.inflate(layoutId, findViewById(R.id.drawerLayoutContent));
            }

            if (toolbar != null) {
                // The toolbar becomes the action bar with no title text, no elevation, and no
                // overflow or navigation icons, so the layout's own views take their place.
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setElevation(0);
                toolbar.setOverflowIcon(null);
                toolbar.setNavigationIcon(null);
            }

            //Set source data and controls
            setModel(new WeakReference<>(model));
            // The WeakReference is unwrapped by setModel, so the binder gets the model itself; the
            // binder's root is the whole decor view, which includes the toolbar and drawer.
            guiModelBinder.setView(this.getWindow().getDecorView());

            //Set all the controls by the model
            setControlsByModel();
            // Runs again after the content is in place so the header shows the current user once
            // the views are bound.
            updateCurrentUser();
        } catch (Exception ex) {
        }
    }

  /**
   * Clears and rebuilds the drawer menu each time it is called, so repeated calls from
   * updateCurrentUser and sign-out do not add duplicate items.
   */
  public void inflateMenu()
    {
        final NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView == null)
            return;

        Menu menu = navigationView.getMenu();
        // Removes existing items so the inflate call below starts from an empty menu.
        if (menu != null)
            menu.clear();

        navigationView.setNavigationItemSelectedListener(this);
        // Menu choice: a CoachFlowActivity always gets the coach menu; a FlowActivity or
        // PredictorFlow with a signed-in user gets the applicant menu; every other case gets the
        // default menu.
        navigationView.inflateMenu(this instanceof CoachFlowActivity ? R.menu.menu_nav_drawer_coach : CurrentUserManager.getInstance().hasUserId() && (this instanceof FlowActivity || this instanceof PredictorFlow) ? R.menu.menu_nav_drawer_applicant : R.menu.menu_nav_drawer);
        // 0x55ffffff is white with an alpha of 0x55, so the blurred content behind the drawer
        // shows through.
        navigationView.setBackgroundColor(0x55ffffff);

        // The blur view is inserted at index 0 so that it is drawn beneath the menu items.
        RealtimeBlurView blur = new RealtimeBlurView(this, null);
        blur.setBlurRadius(80);
        blur.setDownsampleFactor(7);
        // With an alpha byte of zero, this overlay colour adds no tint on top of the blur.
        blur.setOverlayColor(0xffffff);
        blur.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        navigationView.addView(blur, 0);
        GuiFunctions.setMenuLabels(navigationView.getMenu());
    }

    @Override
    public void setControlsByModel() {
        guiModelBinder.setControlsByModel();
    }

    /**
     * Accepts either a model or a WeakReference to one; a WeakReference is unwrapped before being
     * passed to the binder.
     */
    @Override
    public void setModel(final Object model) {
        // A cleared WeakReference passes null to the binder.
        guiModelBinder.setModel(model instanceof WeakReference ? ((WeakReference) model).get() : model);
    }

    @Override
    public WeakReference<JsonSourceObject> getModel() {
        return guiModelBinder.getModel();
    }

    @Override
    public Object getValueFromView(final String controlName) {
        return guiModelBinder.getValueFromControl(controlName);
    }

    /**
     * Registers for user changes only while in the foreground and refreshes the drawer header,
     * since the user may have changed while the screen was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CurrentUserManager.getInstance().addListener(this);
        updateCurrentUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CurrentUserManager.getInstance().removeListener(this);
    }

    /**
     * The view with this id, searched from the binder's root, must be a TextView or a subclass
     * such as EditText.
     */
    @Override
    public String getValueFromView(final int id) {
        return ((TextView) guiModelBinder.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads the value for the given element id from the bound model through the binder's
     * WeakReference.
     */
    @Override
    public Object getValueFromModel(final String JsonElementId) {
        return guiModelBinder.getModel().get().getValue(JsonElementId);
    }

    /**
     * Shows the fragment in the last-used container, with automatic handling of fragment requests
     * and a back stack entry.
     */
    public void ShowFragment(final Fragment frag) {
        ShowFragment(frag, mainFragmentLayout, true,true);
    }

    public void ShowFragment(final Fragment frag, boolean addToBackStack) {
        ShowFragment(frag, mainFragmentLayout, true,addToBackStack);
    }

    /**
     * After the fragment is shown, a GTFragment records its container and gets a request listener,
     * so each fragment it asks for is shown in the same container and receives the same listener
     * in turn.
     */
    public void ShowFragment(final Fragment frag, final int layout, final boolean autoChangeFragment,boolean addToBackStack ) {
        ShowFragment(frag, layout,addToBackStack);
        // With autoChangeFragment false, or for fragments that are not GTFragment, requests from
        // the fragment are not routed here.
        if (autoChangeFragment && frag instanceof GTFragment) {
            final GTFragment fragment = (GTFragment) frag;
            fragment.containerLayoutId = layout;

            // Requested fragments keep this fragment's back stack setting
            fragment.setOnFragmentRequestListener(new gtOnFragmentRequestListener() {
                @Override
                public void onFragmentRequest(final GTFragment fragment, boolean requestedAddToBackStack) {
                    // SetTimeForMeeting is never added to the back stack; other requested
                    // fragments use the addToBackStack value of the call that showed the
                    // requesting fragment.
                    ShowFragment(fragment, layout, true,fragment instanceof SetTimeForMeeting ? false : addToBackStack);
                }
            });
        }
    }

    /**
     * Replaces whatever the container holds with the fragment; it slides in on forward navigation
     * and uses the reverse slides when popped.
     */
    @Override
    public void ShowFragment(final Fragment frag, final int layout, boolean addToBackStack) {
        mainFragmentLayout = layout;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //Set animation
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        // Without a back stack entry, Back cannot return to the replaced fragment.
        if (addToBackStack)
            transaction.addToBackStack(null);
        // commit is asynchronous, so the new fragment is not in the container until the manager
        // runs the transaction.
        transaction.replace(layout, frag).commit();
    }

    /**
     * Adds the fragment on top of the container's current content instead of replacing it, so the
     * fragment beneath stays attached; it fades in and out.
     */
    public void overlayFragment(Fragment frag, int layout, boolean addToBackStack) {
        mainFragmentLayout = layout;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //Set animation
        transaction.setCustomAnimations(R.anim.none, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        // add rather than replace keeps the earlier fragment in the container.
        transaction.add(layout, frag);

        // When no back stack entry is requested, disallowAddToBackStack makes any later
        // addToBackStack call on this transaction throw.
        if (addToBackStack)
            transaction.addToBackStack(null);
        else
            transaction.disallowAddToBackStack();

        transaction.commit();
    }

    /**
     * One reusable blur overlay, shared by dialogs and the sign-in launch.
     */
    RealtimeBlurView blurView = null;

    /**
     * Passing true puts a darkened blur on top of the bound root view; passing false removes it
     * and drops the instance.
     */
    public void setBlurredBackground(boolean blur) {
        if (blur) {
            if (getView() != null) {
                if (blurView == null)
                    blurView = new RealtimeBlurView(this, null);
                else {
                    // A view can have only one parent, so the reused overlay is detached before it
                    // is added again.
                    if (blurView.getParent() != null)
                        ((ViewGroup) blurView.getParent()).removeView(blurView);
                }
                blurView.setBlurRadius(100);
                blurView.setDownsampleFactor(10);
                blurView.setOverlayColor(0x99000000);
                blurView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ((ViewGroup) getView()).addView(blurView);
                // Added last, so it is drawn above the root's other children; 0x99000000 above is
                // translucent black.
                gtAnimations.fadeInView(blurView);
            }
        } else {
            // Nothing to do if no overlay was ever created.
            if (blurView != null) {
                if (blurView.getParent() != null)
                    ((ViewGroup) blurView.getParent()).removeView(blurView);
                // The next call with true builds a fresh overlay.
                blurView = null;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The view with this id must be a ViewGroup; all of its children are removed.
     */
    @Override
    public void cleanLayout(final int layoutId) {
        ((ViewGroup) findViewById(layoutId)).removeAllViews();
    }

    /**
     * Get the string value of the given control.
     * The id is used to find an EditText in the content of the current activity.
     *
     * @param id The id of the control to get the value from.
     * @return The string value of the control with the given id.
     */
    public String GetTextFromControl(final int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    public void ShowMessage(final String text) {
        GuiFunctions.ShowMessage(text);
    }

    /**
     * Opens the activity with no extras, leaving the current one open.
     */
    public void OpenActivity(final Class<?> activity) {
        OpenActivity(activity, null, false);
    }

    public void OpenActivity(final Class<?> activity, Bundle bundle) {
        OpenActivity(activity, bundle, false);
    }

    public void OpenActivity(final Class<?> activity, boolean CloseCurrent) {
        OpenActivity(activity, null, CloseCurrent);
    }

    /**
     * Uses the application context for the Intent; FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing instance of that activity to the front instead of starting a new one.
     */
    public void OpenActivity(final Class<?> activity, @Nullable Bundle bundle, boolean CloseCurrent) {
        final Intent intent = new Intent(Globals.appContext, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        //Open the activity
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);

        // finish runs after startActivity, so the new screen has already been requested when this
        // one closes.
        if (CloseCurrent)
            finish();
    }

    public void setChildVisibility(final View root, final int visibility) {
        if (root != null) {
            root.setVisibility(visibility);
        }
    }

    /**
     * Only the toolbar hamburger is handled; every other id is ignored.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            default:
                break;

            case R.id.btToolBarHamburger:
                // The drawer opens from the left in left-to-right locales and from the right in
                // right-to-left locales, following the default locale.
                if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR) {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
                } else {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT);
                }
                break;
        }
    }

    /**
     * Set in onPrepareOptionsMenu so code outside the menu callbacks can reach the action bar
     * menu; reset clears it.
     */
    public Menu optionMenu;

    /**
     * Inflates the main menu and replaces its item titles with labels.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);

        GuiFunctions.setMenuLabels(menu);
        return true;
    }

    /**
     * Found in setView only when the drawer layout is used; null otherwise, so the drawer checks
     * in onBackPressed and onNavigationItemSelected are skipped.
     */
    DrawerLayout drawer;

    /**
     * Returns the last GTPageFragment in the manager's fragment list, or null when there is none.
     */
    public Fragment getCurrentPageFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        GTList<Fragment> fragments = new GTList<>();
        fragments.addAll(fragmentManager.getFragments());

        // Fragments that are not page fragments, such as dialogs or overlays, are left out of the
        // result.
        GTList<Fragment> pageFragments = fragments.filter(p -> p instanceof GTPageFragment);
        return pageFragments.size() > 0 ? pageFragments.get(pageFragments.size()-1) : null;
    }

    /**
     * Back handling: close an open drawer first, then let the top fragment handle Back or pop it,
     * and only at the root confirm exit in flow activities or finish otherwise.
     */
    @Override
    public void onBackPressed() {
        // Only the drawer on the start side is checked.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            GTList<Fragment> fragments = new GTList<>();
            for (Fragment fragment : fragmentManager.getFragments())
                fragments.add(fragment);


            // With one entry or none, popping would leave the container without a screen, so the
            // activity-level exit path is used instead.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                // The last fragment in the manager's list is taken to be the one on screen.
                Fragment currentFragment = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);
                // A fragment implementing IBackButtonAction that returns true has handled Back,
                // and nothing is popped.
                if (!(currentFragment instanceof IBackButtonAction) || !((IBackButtonAction) currentFragment).backButtonAction())
                {
                    boolean fragmentIsGTFragment = currentFragment instanceof GTFragment;
                    if (fragmentIsGTFragment) {
                        // The previous fragment is taken from index size-2 when there are more
                        // than 3 fragments, else size-1; e.g. with 5 fragments index 3 is used,
                        // while with 3 fragments index 2, the current fragment itself, is used.
                        Fragment prevFragment = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - (fragmentManager.getFragments().size() > 3 ? 2 : 1));

                        final GTFragment fragment = (GTFragment) currentFragment;
                        // popBackStack is asynchronous, so the fragment list does not change until
                        // the manager runs it.
                        fragmentManager.popBackStack();

                        // After the pop, requests from the previous fragment are shown in the
                        // container of the fragment that was just popped.
                        if (fragmentIsGTFragment && prevFragment instanceof GTFragment) {
                            final GTFragment prevGtFragment = (GTFragment) prevFragment;
                            prevGtFragment.setOnFragmentRequestListener(new gtOnFragmentRequestListener() {
                                @Override
                                public void onFragmentRequest(final GTFragment requestedFragment, boolean addToBackStack) {
                                    ShowFragment(requestedFragment, fragment.containerLayoutId, true,addToBackStack);
                                }
                            });
                        }
                    }
                    else
                        fragmentManager.popBackStack();
                }
            } else if (this instanceof FlowActivity || this instanceof CoachFlowActivity || this instanceof PredictorFlow) {
                // Flow activities ask before closing at the root; the negative answer leaves the
                // screen as it is.
                ask("Are you sure you want to exit RalriRo?", new gtDialogAnswerListener() {
                    @Override
                    public void onPositiveAnswer() {
                        finish();
                    }

                    @Override
                    public void onNegativeAnswer() {
                    }
                });

            } else
                finish();
        }
    }

    /**
     * Empties the whole fragment back stack at once.
     */
    public void clearFragmentBackStack() {
        try {
            // Exceptions are ignored; FragmentManager can throw here, for example when state has
            // already been saved.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        } catch (Exception ex) {

        }
    }

    @Override
    public <T extends View> T findItemById(int id) {
        return findViewById(id);
    }

    /**
     * Stores the menu each time it is prepared and returns true so the menu is still shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionMenu = menu;
        return true;
    }

    /**
     * Closes the drawer if it is open, then handles sign-out; returning true marks any item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);

        // navSignOut is the only item with an action here.
        if (item.getItemId() == R.id.navSignOut) {
            Globals.logOut();
            // PredictorFlow stays open after sign-out: its menu is rebuilt for the signed-out
            // state, the back stack is cleared and the field selection screen is shown; any other
            // activity opens PredictorFlow and closes itself.
            if (BaseActivity.this instanceof PredictorFlow) {
                inflateMenu();
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ShowFragment(new PredictorFieldSelection());
            } else {
                OpenActivity(PredictorFlow.class);
                finish();
            }
        }

        return true;
    }

    /**
     * Launching sign-in blurs this screen behind it; onActivityResult removes the blur.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        if (requestCode == SIGN_IN_ACTIVITY_RESULT)
            setBlurredBackground(true);
    }

    /**
     * The blur is removed for every result; permission results re-run the permission check, and a
     * successful sign-in moves to the matching flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        setBlurredBackground(false);
        switch (requestCode) {
            default:
                break;

            case REQUEST_PERMISSIONS:
                checkForRequiredPermissions();
                break;

            // On RESULT_OK, a coach goes to CoachFlowActivity and anyone else to PredictorFlow;
            // the result extras are passed along and this activity closes.
            case SIGN_IN_ACTIVITY_RESULT:
                if (resultCode == Activity.RESULT_OK)
                    OpenActivity(CurrentUserManager.getInstance().getIsCoach() ? CoachFlowActivity.class : PredictorFlow.class, data.getExtras(), true);
                break;
        }
    }

    /**
     * Does nothing here; onActivityResult calls it for REQUEST_PERMISSIONS.
     */
    public void checkForRequiredPermissions() {

    }

    /**
     * Asks a yes/no question under the default title, with the labels for "Yes" and "No".
     */
    public void ask(String question, gtDialogAnswerListener answerListener) {
        ask(null, question, GuiFunctions.GetLabel("Yes"), GuiFunctions.GetLabel("No"), answerListener);
    }

    public void ask(String title, String question, gtDialogAnswerListener answerListener) {
        ask(title, question, GuiFunctions.GetLabel("Yes"), GuiFunctions.GetLabel("No"), answerListener);
    }

    public void ask(String title, String question, String positiveText, gtDialogAnswerListener answerListener) {
        ask(title, question, positiveText, GuiFunctions.GetLabel("No"), answerListener);
    }

    public void ask(String title, String question, String positiveText, String negativeText, gtDialogAnswerListener answerListener) {
        ask(title, question, positiveText, negativeText, answerListener, "");
    }

    /**
     * helpImage is not used by this method. question and positiveText must not be null, since
     * startsWith is called on them; a null negativeText leaves out the negative button.
     */
    public void ask(String title, String question, String positiveText, String negativeText, gtDialogAnswerListener answerListener, String helpImage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.roundCorners);

        final gtDialogAnswerListener dialogAnswerListener = answerListener;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialogAnswerListener.onPositiveAnswer();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialogAnswerListener.onNegativeAnswer();
                        //No button clicked
                        break;
                }
            }
        };

        // A bracketed value such as "[Exit]" is replaced by the label for the key between the
        // brackets.
        if (question.startsWith("["))
            question = GuiFunctions.GetLabel(question.substring(1, question.length() - 1));
        if (positiveText.startsWith("["))
            positiveText = GuiFunctions.GetLabel(positiveText.substring(1, positiveText.length() - 1));
        if (negativeText!= null && negativeText.startsWith("["))
            negativeText = GuiFunctions.GetLabel(negativeText.substring(1, negativeText.length() - 1));

        // A null title falls back to the app's fixed title.
        builder.setTitle(title == null ? "RalriRo - Study Abroad" : title);

        // Not cancelable, so Back or an outside tap cannot close the dialog; only its buttons can.
        builder.setMessage(question).setPositiveButton(positiveText, dialogClickListener)
                .setCancelable(false);

        if (negativeText!= null)
            builder.setNegativeButton(negativeText, dialogClickListener);

        // The blur is shown before the dialog and removed when it is dismissed, which happens
        // after either button.
        setBlurredBackground(true);

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setBlurredBackground(false);
            }
        });

        dialog.show();
    }

    /**
     * Falls back to this activity's onClick when no clickListener has been set.
     */
    public View.OnClickListener getOnClickListener() {
        return clickListener != null ? clickListener : this;
    }

    /**
     * Request codes: REQUEST_PERMISSIONS and SIGN_IN_ACTIVITY_RESULT are matched in
     * onActivityResult, and startActivityForResult checks SIGN_IN_ACTIVITY_RESULT.
     */
    public static final int REQUEST_PERMISSIONS = 180;
    public static final int RESULT_LOAD_IMAGE = 200;
    public static final int SIGN_IN_ACTIVITY_RESULT = 2000;

    /**
     * Collects every entry in Globals.appPermissions whose name equals permissionName and requests
     * them; with no match, nothing is requested.
     */
    public void checkForPermission(String permissionName, final boolean forceRequest)
    {
        List<PermissionModel> permissions = new ArrayList<>();
        for (PermissionModel permissionModel : Globals.appPermissions)
            if (permissionModel.name.equals(permissionName))
                permissions.add(permissionModel);

        checkForPermissions(permissions, forceRequest);
    }

    /**
     * Requests all the given permission names in one system dialog with REQUEST_PERMISSIONS; an
     * empty list makes no request.
     */
    public void checkForPermissions(List<PermissionModel> appPermissions, final boolean forceRequest) {
        List<String> permissionsList = new ArrayList<>();
        for (PermissionModel permissionModel : appPermissions)
            permissionsList.add(permissionModel.name);

        // permissionsList is created above, so it is never null here; only the size check matters.
        if (permissionsList != null && permissionsList.size() > 0)
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    public void showContactUsForm()
    {
        ContactUsDialog dialog = new ContactUsDialog();
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Forwards the result only to visible fragments, so a fragment that requested a permission and
     * is no longer visible does not receive it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null && f.isVisible())
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Full screen here means hiding the app bar; the system UI is not changed.
     */
    public void setFullScreen(boolean fullScreen)
    {
        View appBarView = findItemById(R.id.appBarLayout);
        if (appBarView != null)
            appBarView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Forwards the value to the title view when the screen has one.
     */
    public void setProgress(float value)
    {
        GTTitle title = findItemById(R.id.pageTitle);
        if (title != null)
            title.setProgress(value);
    }

    /**
     * Called by CurrentUserManager while this activity is resumed; the drawer header is refreshed
     * after a 1000 ms delay.
     */
    @Override
    public void currentUserUpdated() {
        // The Handler is created on the calling thread, so that thread must have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentUser();
            }
        }, 1000);
    }

    /**
     * Fills the drawer header with the current user's image, name and role, then rebuilds the
     * drawer menu; it returns early when there is no drawer or header.
     */
    void updateCurrentUser() {
        NavigationView navigationView = findItemById(R.id.nav_view);
        if (navigationView == null)
            return;

        // Only the first header view is used.
        ViewGroup headerLayout = (ViewGroup) navigationView.getHeaderView(0);
        if (headerLayout == null)
            return;

        ImageView image = headerLayout.findViewById(R.id.myImage);
        TextView name = headerLayout.findViewById(R.id.myName);
        TextView description = headerLayout.findViewById(R.id.myDescription);

        if (name != null && description != null && image != null) {
            String userName = CurrentUserManager.getInstance().getUserName();
            String userImage = CurrentUserManager.getInstance().getUserImage();
            boolean isCoach = CurrentUserManager.getInstance().getIsCoach();

            // With no user image, the default profile picture is shown; otherwise Picasso loads
            // the profile URL into the view.
            if (userImage != null)
                Picasso.with(Globals.appContext).load(GuiFunctions.GetProfileImageUrl(userImage)).into(image);
            else
                image.setImageResource(R.drawable.default_profile_image);

            name.setText(userName);
            // The description is the label for "CoachAtRalriRo" or "ApplicantAtRalriRo", depending
            // on the user's role.
            description.setText(GuiFunctions.GetLabel(isCoach ? "CoachAtRalriRo" : "ApplicantAtRalriRo"));
        }
        // The menu is rebuilt even when the header views are missing, because the menu choice
        // depends on whether a user is signed in.
        inflateMenu();
    }
}
