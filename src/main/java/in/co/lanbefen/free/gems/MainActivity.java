/*
 * Hosts the app's main screen once a network connection and a signed-in Parse user are present;
 * otherwise it either shows a blocking error dialog or hands off to SignUpActivity. For a
 * signed-in user, onCreate shows an info dialog, builds a custom tabbed action bar and ties the
 * action bar tabs to a ViewPager, so each side follows the other's selection. The share icon
 * builds the share text and opens a share picker dialog, whose choice is passed through an
 * AsyncTask to a send intent. setUserAmount totals the user's balance from four Parse classes into
 * a static TextView, and ads() shows an interstitial ad from the tab and dialog handlers.
 */
package in.co.lanbefen.free.gems;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.FindCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
	
	public static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Set once in onCreate from the cached Parse session; null means nobody is signed in, which
	 * sends onCreate to the sign-up screen.
	 */
	ParseUser currentUser = null;
	/**
	 * Replaced by every ads() call, so it only refers to the most recently requested interstitial.
	 */
	private InterstitialAd mInterstitialAd;
	Intent intent;
	AlertDialog alertDialog;
	
	ImageView share_whatsappImage,share_facebookImage,share_moreImage,share_closeImage,main_Share;
	TextView share_whatsappText,share_facebookText,share_moreText,share_windowText,textViewOk;
	/**
	 * Shared by the share, info and money dialogs; each of those methods overwrites it, so dismiss
	 * calls act on whichever dialog was built last.
	 */
	Dialog share_dialog;
	/**
	 * shareText is filled by the share icon's handler before the picker opens; appShare_PkgName
	 * holds the picker choice ("Whatsapp", "Facebook" or "more") that the AsyncTask branches on.
	 */
	String shareText,appShare_PkgName;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	
	/**
	 * Static running balance written by setUserAmount's query callbacks; it starts again from zero
	 * on each call.
	 */
	static int user_amount; 
	
	/**
	 * Static so the static setUserAmount can update it; it is only assigned in onCreate's
	 * signed-in branch, which must run first.
	 */
	static TextView user_total_amount;
	DatabaseHelper dbHelper;
	
	/**
	 * Looks up the package with flags 0; the lookup throws NameNotFoundException when the package
	 * is absent, and that exception is the only route to a false result.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed = false;
	   try{
	         pm.getApplicationInfo(packagename, 0);
	        app_installed = true;
	   }
	   catch (PackageManager.NameNotFoundException e) {
	       app_installed = false;
	    }

	    return app_installed;
	  }
	
	/**
	 * getActiveNetworkInfo returns null when there is no active network, so the null check comes
	 * before isConnected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		boolean isAvailable = false;
		if (networkInfo != null && networkInfo.isConnected()) {
			isAvailable = true;
		}
		return isAvailable;
	}
	
	/**
	 * Builds a centred, untitled share picker that closes on an outside tap, and wires its three
	 * targets. The intents read the shareText field, not this parameter, so callers must set the
	 * field first, as the share icon's handler does. A non-null view is re-enabled once the dialog
	 * is up.
	 */
	public void new_appShare_Screen(String shareText, final View v) { 
    	
    	share_dialog = new Dialog(MainActivity.this);
    	share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	WindowManager.LayoutParams layoutParams = share_dialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		share_dialog.getWindow().setAttributes(layoutParams);
    	
    	share_dialog.setCanceledOnTouchOutside(true); 
    	share_dialog.setContentView(R.layout.new_share_dialog);
    	share_dialog.setCancelable(true);  
    	share_dialog.show();
    	
    	 if(v != null){
    	 v.setEnabled(true);
    	 }
    	
    	share_whatsappImage =  (ImageView) share_dialog.findViewById(R.id.share_whatsapp);
    	share_whatsappText =  (TextView) share_dialog.findViewById(R.id.share_whatsappName);
    	share_facebookImage =  (ImageView) share_dialog.findViewById(R.id.share_facebook);
    	share_facebookText =  (TextView) share_dialog.findViewById(R.id.share_facebookName);
    	share_moreImage =  (ImageView) share_dialog.findViewById(R.id.share_more);
    	share_moreText =  (TextView) share_dialog.findViewById(R.id.share_moreName);
    	share_windowText =  (TextView) share_dialog.findViewById(R.id.textView1);
    	
    	share_closeImage = (ImageView) share_dialog.findViewById(R.id.close_imageview);
    	
    	share_closeImage.setOnClickListener(new View.OnClickListener() {  
    		@Override  
    		public void onClick(View v) {   
    			share_dialog.dismiss();
    		} 
    	}); 

    	// All three icons are disabled until the AsyncTask's onPostExecute re-enables them, so a
    	// second tap cannot start another share meanwhile; the not-installed branch restores them
    	// at once.
    	share_whatsappImage.setOnClickListener(new View.OnClickListener() {       
    		@Override  
    		public void onClick(View v) { 
    			share_whatsappImage.setEnabled(false);
    			share_facebookImage.setEnabled(false);
    			share_moreImage.setEnabled(false);
    			if(isAppInstalled(MainActivity.this, "com.whatsapp")){
    				appShare_PkgName = "Whatsapp";
    				new_storyShare_loadPic loadPicTask = new new_storyShare_loadPic();
    				loadPicTask.execute();
    			}
    			else{
    				share_dialog.dismiss();
    				share_whatsappImage.setEnabled(true);
        			share_facebookImage.setEnabled(true);
        			share_moreImage.setEnabled(true);
    				Toast.makeText(MainActivity.this, "Whatsapp is not currently installed on your phone", Toast.LENGTH_LONG).show();
    			}
    		} 
    	});  

    	share_facebookImage.setOnClickListener(new View.OnClickListener() {       
    		@Override  
    		public void onClick(View v) { 
    			share_whatsappImage.setEnabled(false);
    			share_facebookImage.setEnabled(false);
    			share_moreImage.setEnabled(false);
    			if(isAppInstalled(MainActivity.this, "com.facebook.katana")){
    				appShare_PkgName = "Facebook";
    				new_storyShare_loadPic loadPicTask = new new_storyShare_loadPic();
    				loadPicTask.execute();
    			}
    			else{
    				share_dialog.dismiss();
    				share_whatsappImage.setEnabled(true);
        			share_facebookImage.setEnabled(true);
        			share_moreImage.setEnabled(true);
    				Toast.makeText(MainActivity.this, "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
    			}
    		} 
    	});    

    	// The generic option needs no install check, so the dialog is closed and the icons
    	// restored before the task runs.
    	share_moreImage.setOnClickListener(new View.OnClickListener() {       
    		@Override  
    		public void onClick(View v) { 
    			share_dialog.dismiss();
    			share_whatsappImage.setEnabled(true);
    			share_facebookImage.setEnabled(true);
    			share_moreImage.setEnabled(true);
    			appShare_PkgName = "more";
    			new_storyShare_loadPic loadPicTask = new new_storyShare_loadPic();
				loadPicTask.execute();
    } 
    	});   
   
    }
	
	/**
	 * The background step only passes appShare_PkgName through; the work happens in onPostExecute
	 * on the UI thread. The tag decides the path: "Whatsapp" and "Facebook" send plain text to
	 * that package after re-checking that it is installed, and any other value opens the system
	 * chooser.
	 */
	public class new_storyShare_loadPic extends AsyncTask<String, Void, String> {	
		@Override
		protected String doInBackground(String... params) {  
           	try { 
           		return appShare_PkgName;	
           	} catch (NullPointerException e) {		        		
           		e.printStackTrace();
           		Log.e("bitmap compress nullpointerexception",e.toString(),e);				
           	}
			return appShare_PkgName;
				
		}		
		@Override
		protected void onPreExecute() {
		}		
		@Override
		protected void onPostExecute(String pkgName) {
			super.onPostExecute(pkgName);
			// Re-enables the icons the click handlers disabled, whatever branch follows.
			share_whatsappImage.setEnabled(true);
        	share_facebookImage.setEnabled(true);
        	share_moreImage.setEnabled(true);
        	// If the package was removed between the click and this point, this branch does
        	// nothing and the dialog stays open.
        	if(appShare_PkgName == "Whatsapp"){
    			if(isAppInstalled(MainActivity.this, "com.whatsapp")){
    				Intent sendIntent = new Intent();
        			sendIntent.setAction(Intent.ACTION_SEND);
        			sendIntent.setType("text/plain");
        			sendIntent.setPackage("com.whatsapp");
        			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        			startActivity(sendIntent);
        			share_dialog.dismiss();
    			}
    		}
    		else if(appShare_PkgName == "Facebook"){
    			if(isAppInstalled(MainActivity.this, "com.facebook.katana")){
    				share_dialog.dismiss();
    				// A failure to start the package's send activity is reported to the user as an
    				// outdated app instead of crashing.
    				try{
    					Intent sendIntent = new Intent();
    					sendIntent.setAction(Intent.ACTION_SEND);
    					sendIntent.setType("text/plain");
    					sendIntent.setPackage("com.facebook.katana");
    					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    					startActivity(sendIntent);
    					share_dialog.dismiss();
    				}  
    				catch (Exception e) {
    					share_dialog.dismiss();
    					Toast.makeText(MainActivity.this, "Please update the Facebook app on your phone", Toast.LENGTH_LONG).show();
    				}
    			}
    			else{
    				share_dialog.dismiss();
    				Toast.makeText(MainActivity.this, "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
    			}
    		}
    		else{
    			share_dialog.dismiss();
    			// createChooser lets the user pick any app that handles ACTION_SEND text; any
    			// failure is only printed.
    			try {
    		        Intent sendIntent = new Intent(Intent.ACTION_SEND);
    		        sendIntent.setType("text/plain");
    		        sendIntent.putExtra(Intent.EXTRA_TEXT,shareText);
    		        MainActivity.this.startActivity(Intent.createChooser(sendIntent,"Get RS40 for each friend who signs up and tries a new app from our app"));
    		    } catch(Exception e) {
    		        e.printStackTrace();
    		    }
    		}
		}
	} 
	
	/**
	 * Shows the modal info dialog that onCreate opens for signed-in users. Outside taps and back
	 * are both disabled, so the OK text is the only way out, and tapping it requests an
	 * interstitial before closing.
	 */
	public void info_Screen(String shareText, final View v) { 
    	
    	share_dialog = new Dialog(MainActivity.this);
    	share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	WindowManager.LayoutParams layoutParams = share_dialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		share_dialog.getWindow().setAttributes(layoutParams);
    	
		
		share_dialog.setCanceledOnTouchOutside(false); 
		share_dialog.setContentView(R.layout.info_screen_dialog);    	
    	share_dialog.setCancelable(false);  
    	share_dialog.show();
    	
    	if(v != null){
  	 	v.setEnabled(true);
    	}
    	
    	textViewOk =  (TextView) share_dialog.findViewById(R.id.textViewOk);
		
		textViewOk.setOnClickListener(new View.OnClickListener() {  
		
			@Override  
			public void onClick(View v) {
				ads(); 
				share_dialog.dismiss();
			} 
		});    	
		
			
   }  
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Analytics and the user lookup run before the network check, so they happen even when the
		// no-network dialog is shown.
		ParseAnalytics.trackAppOpened(getIntent());
		currentUser = ParseUser.getCurrentUser();
		dbHelper = new DatabaseHelper(getApplicationContext());
		
		// Three outcomes: no network shows a dialog that finishes the activity, no signed-in user
		// opens SignUpActivity, and otherwise the tabbed screen is built.
		if(!isNetworkAvailable())
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				alertDialog = new AlertDialog.Builder(
					MainActivity.this).create();
			// Setting Dialog Title
			alertDialog.setTitle("Internet Connection Error");
			// The dialog's button is the only way to close it, and that button also ends the
			// activity.
			alertDialog.setCanceledOnTouchOutside(false);
			// Setting Dialog Message
			alertDialog.setMessage(getString(R.string.no_internet));

			// Setting the button
			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							alertDialog.dismiss();
							finish();
						}
					});
			// Showing Alert Message
			alertDialog.show();
			}
			});
		}
		else
		{	if (currentUser == null) {
				intent = new Intent(getApplicationContext(), SignUpActivity.class);
				// The sign-up activity is started and this one finished from a new thread instead
				// of directly in onCreate.
				new Thread() {
				    public void run() {
				        
				            startActivity(intent);
				            finish();
				        
				    }
			   }.start();			
			} else {	
				// shareText is still null at this point; the info dialog takes the argument
				// without showing it.
				info_Screen(shareText, null);
				
					final ActionBar actionBar = getActionBar();
					
				// ActionBar Code start
					    
					    actionBar.setCustomView(R.layout.actionbar_view);
						// DISPLAY_SHOW_CUSTOM is needed for the inflated actionbar_view (share
						// icon and balance text) to appear next to the home icon.
						actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_HOME);
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
						
						main_Share = (ImageView) actionBar.getCustomView().findViewById(R.id.main_Share);
						
						main_Share.setOnClickListener(new View.OnClickListener() {       
				    		@Override  
				    		public void onClick(View v) { 
				    			// Each share tap also requests an interstitial, which shows once
				    			// it has loaded, independently of the share dialog.
				    			ads();
				    			
				    			// The referral part is only appended when a user is signed in;
				    			// otherwise the text has just the app description and store link.
				    			String code = "";
				    			if (currentUser != null) {
				    				code = " use my referral code " + currentUser.getString("user_code") + " while signup this app.";
				    			}
								shareText = "I just discovered an app that gives you free mobile airtime and Cash for trying apps on your phone. Give it a try"+code
										+" https://play.google.com/store/apps/details?id=in.co.lanbefen.free.gems";
								
								new_appShare_Screen(shareText, null);
				    		} 
				    	});  
						
						// Assigned here so the static setUserAmount has a target; until this line
						// runs, that method has nowhere to write.
						user_total_amount = (TextView) actionBar.getCustomView().findViewById(R.id.user_total_amount);

				// ActionBar Code End
						
						
				// Viewpager main code start
				
				// Create the adapter that will return a fragment for each of the primary sections
				// of the app.
						
					mSectionsPagerAdapter = new SectionsPagerAdapter(this,getSupportFragmentManager());

					// Set up the ViewPager with the sections adapter.
					mViewPager = (ViewPager) findViewById(R.id.pager);
					mViewPager.setAdapter(mSectionsPagerAdapter);
					// Swiping the pager selects the matching tab; onTabSelected handles the other
					// direction, so the two stay in step.
					mViewPager
							.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
								@Override
								public void onPageSelected(int position) {
									actionBar.setSelectedNavigationItem(position);
								}
							});

					// For each of the sections in the app, add a tab to the action bar.
					for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
						// Create a tab with text corresponding to the page title defined by
						// the adapter. Also specify this Activity object, which implements
						// the TabListener interface, as the callback (listener) for when
						// this tab is selected.
						actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i))
								.setTabListener(this));
					}
				// Viewpager main code End
			}
		}	
	}
	
	/**
	 * Resets the balance to zero, then starts four background queries: PakageAmount rows matched
	 * by username and ReferralAmount and ReferrenceAmount rows matched by the user's code are
	 * added, and Recharge rows matched by username are subtracted. Each callback adds its total to
	 * user_amount and redraws the text, so the label shows partial totals until all four finish.
	 * For example, credits 50, 40 and 20 with a recharge of 30 end at "Rs 80" in any completion
	 * order. A signed-in user is required, since getUsername is called on it.
	 */
	public static void setUserAmount()
	{
		user_amount = 0;
		ParseUser currentUser = ParseUser.getCurrentUser();
		String username = currentUser.getUsername();
		String mycode = currentUser.getString("user_code");
		
		ParseQuery<ParseObject> queryPakageAmount = ParseQuery.getQuery("PakageAmount");
		queryPakageAmount.whereEqualTo("username", username);
		queryPakageAmount.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// An empty or failed result (objects null, e set) leaves the balance and label
				// unchanged, so a failed query silently drops its share.
				if (objects != null && objects.size() > 0) {
					for(int i=0;i<objects.size();i++){
						user_amount += objects.get(i).getInt("amount");
						
					}
					user_total_amount.setText("Rs "+String.valueOf(user_amount));
				}
			}
		});
		ParseQuery<ParseObject> queryReferralAmount = ParseQuery.getQuery("ReferralAmount");
		queryReferralAmount.whereEqualTo("my_code", mycode);
		queryReferralAmount.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (objects != null && objects.size() > 0) {
					for(int i=0;i<objects.size();i++){
						user_amount += objects.get(i).getInt("amount");
					}
					user_total_amount.setText("Rs "+String.valueOf(user_amount));
				}
			}
		});
		ParseQuery<ParseObject> queryReferrenceAmount = ParseQuery.getQuery("ReferrenceAmount");
		queryReferrenceAmount.whereEqualTo("my_code", mycode);
		queryReferrenceAmount.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (objects != null && objects.size() > 0) {
					for(int i=0;i<objects.size();i++){
						user_amount += objects.get(i).getInt("amount");
					}
					user_total_amount.setText("Rs "+String.valueOf(user_amount));
				}
			}
		});
		ParseQuery<ParseObject> queryRecharge = ParseQuery.getQuery("Recharge");
		queryRecharge.whereEqualTo("username", username);
		queryRecharge.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (objects != null && objects.size() > 0) {
					for(int i=0;i<objects.size();i++){
						// Recharge rows are spent amounts, so they reduce the running total.
						user_amount -= objects.get(i).getInt("amount");
					}
					user_total_amount.setText("Rs "+String.valueOf(user_amount));
				}
			}
		});
		
	}
	
	/**
	 * Moves the pager to the tapped tab's index, matching the page listener in onCreate. Tabs 1
	 * and 2 request an interstitial, and tab 2 also opens the money dialog, so one tap on that tab
	 * shows both.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
		
	    System.out.println("tester tab "+tab.getPosition());
		if(tab.getPosition() == 1 || tab.getPosition() == 2){
			ads();
		}
		if(tab.getPosition() == 2){
			money_info_Screen();
		}
	}
	
	/**
	 * Same centred, non-cancelable dialog setup as info_Screen, but OK only closes it and requests
	 * no ad.
	 */
	private void money_info_Screen() {
		
    	share_dialog = new Dialog(MainActivity.this);
    	share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	WindowManager.LayoutParams layoutParams = share_dialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		share_dialog.getWindow().setAttributes(layoutParams);
		
		share_dialog.setCanceledOnTouchOutside(false); 
		share_dialog.setContentView(R.layout.money_screen_dialog);    	
    	share_dialog.setCancelable(false);  
    	share_dialog.show();
    	
    	TextView textViewOk =  (TextView) share_dialog.findViewById(R.id.textViewOk);
		
		textViewOk.setOnClickListener(new View.OnClickListener() {  
		
			@Override  
			public void onClick(View v) {
				share_dialog.dismiss();
			} 
		}); 
		
			
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each call creates and loads a new interstitial and shows it in onAdLoaded; the final local
	 * holds the same instance so the listener shows that ad even if a later call has already
	 * replaced mInterstitialAd. The listener is set after loadAd.
	 */
	public void ads(){

			final InterstitialAd interstitialAd = mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
			interstitialAd.show();
			}
			});
		
	}
	
}
