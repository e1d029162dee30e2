/*
 * Signs a user up with the Parse backend, using the e-mail as the username and a password kept on
 * the phone, then opens MainActivity with the back stack cleared. onCreate prefills the form and
 * wires the buttons. The sign-up click checks the fields, shows the shared progressDialog, and
 * calls signUpInBackground. On success it records referral rows in the background and moves on at
 * once. If the username is already taken, it logs in with the same stored password instead. Any
 * failure goes to showError, which also closes progressDialog.
 */
package in.co.lanbefen.free.gems;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class SignUpActivity extends Activity {

	protected EditText mName;
	protected EditText mEmail;
	protected EditText mMobile;
	protected EditText mRefCode;
	protected Button mSignUpButton;
	protected Button mCancelButton ;
	protected ProgressDialog progressDialog = null;
	String refCode = null;
    String email ;
    Util util;
    /**
     * Set in onCreate to util.imei(), or to the ANDROID_ID setting when that is null, and saved on
     * the new user under "imei".
     */
    static String imei =  null;
    static String androidSerialNumber = null;
    DatabaseHelper dbHelper ;
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    
    public String emailId(){
    	String possibleEmail = null ;
    	Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    	Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
    	for(Account acc: accounts){
    		if(emailPattern.matcher(acc.name).matches())
    			possibleEmail =  acc.name;
    	}
    	return possibleEmail;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Looked up before the layout exists, then written into mEmail once the views are found.
		String play_email = emailId();
		
		setContentView(R.layout.activity_sign_up);

		
		// hide default action bar
		ActionBar ab = getActionBar();
		ab.hide();
		
		util = new Util(getApplicationContext());
		imei =  util.imei();
		
		if(imei == null){
			androidSerialNumber = Settings.Secure.getString(getApplicationContext().getContentResolver(),
	                Settings.Secure.ANDROID_ID);
			imei = androidSerialNumber ;
		}
		
		dbHelper = new DatabaseHelper(getApplicationContext());

		mName = (EditText) findViewById(R.id.nameField);
		mMobile = (EditText) findViewById(R.id.usernameField);
		mEmail = (EditText) findViewById(R.id.emailField);
		mRefCode = (EditText) findViewById(R.id.refCodeField);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		
		mEmail.setText(play_email);
		// Removing the key listener makes the field read-only whenever a device account e-mail was
		// found, so the username stays that account's address.
		if(play_email != null)
			mEmail.setKeyListener(null);

		mCancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		// intialized sign up button
		mSignUpButton = (Button) findViewById(R.id.signupButton);

		mSignUpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String mobile 	 = mMobile.getText().toString().trim();
				String name   	 = mName.getText().toString().trim();
				email 	 = mEmail.getText().toString().trim();
				refCode  = mRefCode.getText().toString().trim();

				// check if name, mobile and email is blank
				if (name.length() == 0 || mobile.length() == 0 || email.length() == 0) {

					// Alert user with dialog box
					new AlertDialog.Builder(
							SignUpActivity.this)
							.setTitle(R.string.signup_error_title)
							.setMessage(R.string.singup_error_message)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										// while pressed, dismiss dialog
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else if(mobile.length() < 8 || mobile.length() > 13){
					
					// Reached when the trimmed mobile has fewer than 8 or more than 13 characters.
					// Only the length is checked: 10 characters pass, 7 or 14 fail.
					new AlertDialog.Builder(
							SignUpActivity.this)
							.setTitle(R.string.login_error_title)
							.setMessage(R.string.invalid_mobile_number)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										// while pressed, dismiss dialog
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					
					
				} else {
					 // Set up a progress dialog
				    progressDialog = ProgressDialog.show(SignUpActivity.this, null,
				        "Please Wait...", true, false);
					// Save name, mobile, and email (used as username) in parse database,
				    // with a password that only this phone holds

				    final ParseUser newUser = new ParseUser();
					  
				    // The same code is stored on the user as "user_code" and used as "my_code" in
				    // the referral rows below.
				    final String code = generate_user_code();
					
					newUser.setUsername(email);
					// password() returns the value stored in preferences, creating it on first
					// use. The USERNAME_TAKEN branch relies on getting this same value back to log
					// in.
					newUser.setPassword(password());
					newUser.setEmail(email);
					
					// add custom fields
					newUser.put("mobile", mobile);
					newUser.put("name", name);
					
					// add user code
					newUser.put("user_code", code);
					
					// add IMEI 
					newUser.put("imei", imei);
					
					// where is this user coming from 
					newUser.put("register_from", "Earn Talktime");
					
					newUser.signUpInBackground(new SignUpCallback() {
						// signUp function require to implement done
						@SuppressLint("DefaultLocale")
						public void done(ParseException e) {

							if (e == null) {

								// check valid ref code
								if(!refCode.equals(null) && refCode.length() >= 0){
									
									// convert to uppercase
									refCode = refCode.toUpperCase();
									
									// check is valid reference code
									ParseQuery<ParseUser> refQuery = ParseUser.getQuery();
									// refCode was upper-cased just before this, so it can match
									// generated codes, which hold only capital letters and digits.
									refQuery.whereEqualTo("user_code", refCode);
									refQuery.findInBackground(new FindCallback<ParseUser>() {
										
										@Override
										public void done(List<ParseUser> ruser, ParseException e) {
											
											// Rows are written only when some user owns the
											// entered code. A failed lookup passes no list, so
											// nothing is recorded.
											if(ruser != null && ruser.size() > 0){
											
												ParseQuery<ParseObject> checkQuery = ParseQuery.getQuery("ReferralAmount");
												checkQuery.whereEqualTo("my_code", code);
												checkQuery.whereEqualTo("referral_code", refCode);
												checkQuery.findInBackground(new FindCallback<ParseObject>() {
													
													@Override
													public void done(List<ParseObject> referalAccounts,
															ParseException arg1) {
														
														// A ReferralAmount row is added only when none
														// exists yet for this pair of codes. The
														// ReferrenceAmount row below is saved without such a
														// check, and without waiting for this query.
														if(referalAccounts != null && referalAccounts.size() == 0){
															
																									
															// add referral entry
															ParseObject referralAmount = new ParseObject("ReferralAmount");
															
															referralAmount.put("my_code", code);
															referralAmount.put("referral_code", refCode);
															referralAmount.put("amount", 10);
															
															// The result of the save is ignored, so a failed
															// write leaves no trace on screen.
															referralAmount.saveInBackground(new SaveCallback() {
																
																@Override
																public void done(ParseException arg0) {
																	
																}
															});
														}
														
													}
												});
												
												
												// add reference entry
												ParseObject referenceAmount = new ParseObject("ReferrenceAmount");
												
												referenceAmount.put("my_code", refCode);
												referenceAmount.put("referrence_code", code);
												referenceAmount.put("amount", 10);
												
												referenceAmount.saveInBackground(new SaveCallback() {
													
													@Override
													public void done(ParseException arg0) {
														
													}
												});
												
											}
											
											
											
										}
									});
									
								}
								

								// Reached while the referral queries may still be running.
								// Navigation does not wait for them.
								if(null != progressDialog)
									progressDialog.dismiss();
								// Take them to MainActivity
								
								Intent intent = new Intent(SignUpActivity.this, MainActivity.class);

								// prevents user from returning to signup
								// when back button is pressed
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);

							} else if(e.getCode() == ParseException.USERNAME_TAKEN) {

								// If the user is already signed up with account 
								ParseUser.logInInBackground(email, password(), new LogInCallback() {
									
									// Login succeeds only when this install's stored password is
									// the one the account was created with. Otherwise the
									// backend's error is shown.
									@Override
									public void done(ParseUser newuser, ParseException e) {

										if (e == null) {
											
											if(null != progressDialog)
												progressDialog.dismiss();
											
											Intent intent = new Intent(SignUpActivity.this, MainActivity.class);

											// prevents user from returning to signup
											// when back button is pressed
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity(intent);
											
											
										}else{
											
											showError(e);
										}
									}
								});

							} else {

								showError(e);
							}
						}
					});

				}
			}
		});
	}
	
	
	// Closes the progress dialog and tells why signing up or in failed
	public void showError(ParseException e){
		// progressDialog is null when no sign-up attempt has shown it yet, so the null check
		// avoids a crash.
		if(null != progressDialog)
			progressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SignUpActivity.this);
		builder.setMessage(e.getMessage());
		builder.setTitle(R.string.signup_error_title);
		builder.setPositiveButton(android.R.string.ok,
				null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// A random password, made once and kept in this app's preferences (which Android backs up
	// with the phone's account), so that knowing the e-mail is not enough to log in
	public String password(){
		// Kept in the private "signup" preferences under the key "password".
		SharedPreferences prefs = getSharedPreferences("signup", MODE_PRIVATE);
		String password = prefs.getString("password", null);
		if(password == null){
			// 130 random bits written in base 32 give at most 26 characters. A value with leading
			// zero bits comes out shorter.
			password = new BigInteger(130, new SecureRandom()).toString(32);
			// commit() writes synchronously, so the password is stored before the sign-up request
			// that uses it is sent.
			prefs.edit().putString("password", password).commit();
		}
		return password;
	}
	
	/**
	 * Builds a code of three consecutive capital letters followed by a five-digit number, for
	 * example "DEF12345", eight characters in all.
	 */
	public String generate_user_code(){
		
		// first get 3 random characters from A-Z
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// nextInt(23) gives 0 to 22, so the slice runs from "ABC" (start 0) to "WXY" (start 22).
		int start = new Random().nextInt(23);
		int end = start + 3;
		String codetxt = abc.substring(start, end);
		
		// now get a random number between 10000-29999
		Random rng = new Random(System.currentTimeMillis());
		// nextInt(20000) gives 0 to 19999; adding 10000 keeps the result between 10000 and 29999,
		// always five digits.
		int toInt = rng.nextInt( 20000) + 10000 ;
		
		String code = codetxt + toInt ;
		
		return code;
	}
	
}
