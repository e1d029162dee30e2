/*
 * Shows a list-based screen with a banner ad and two image buttons that each load and show an
 * interstitial ad. The banner is only requested on API levels above FROYO, and both buttons go
 * through showAdMobAds.
 */
package in.co.lanbefen.free.gems;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MoneyFragment extends ListFragment {

	public static final String TAG = MoneyFragment.class.getSimpleName();

	Dialog share_dialog;
	
	/**
	 * Replaced by each showAdMobAds call.
	 */
	public InterstitialAd mInterstitialAd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_money, container,
				false);
		
		// The banner request is skipped at API level FROYO and below, where the view is inflated
		// but never loaded.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			AdView mAdView = UI.findViewById(rootView, R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		
		// watch_now and watch_ads share the same handler, so either image gives the same result.
		ImageView watch_now = UI.findViewById(rootView, R.id.watch_now);
		watch_now.setOnClickListener(new View.OnClickListener() { 
			@Override  
			public void onClick(View v) {
				showAdMobAds();
			} 
		}); 
		
		ImageView watch_ads = UI.findViewById(rootView, R.id.watch_ads);
		watch_ads.setOnClickListener(new View.OnClickListener() { 
			@Override  
			public void onClick(View v) {
				showAdMobAds();
			} 
		});

		return rootView;
	}
	
	/**
	 * Each tap creates and loads a new interstitial and shows it once loaded. The field only holds
	 * the latest one.
	 */
	private void showAdMobAds() {
		// The final local keeps a reference to this call's ad for the listener, since the field
		// may be replaced by a later tap before the load finishes.
		final InterstitialAd interstitialAd = mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mInterstitialAd.loadAd(adRequest);
	    // The listener is attached after loadAd has started; once the load succeeds, onAdLoaded
	    // shows the ad.
	    mInterstitialAd.setAdListener(new AdListener() {
	        public void onAdLoaded() {
	        		interstitialAd.show();
	        }   
	    });
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() { 
		super.onPause();
	}

}
