/*
 * Builds the main screen: a music-volume slider, a bass potentiometer and an equalizer dialog,
 * plus ad and rating hooks. Each control writes its value into a MySettings instance and commits
 * it. It then calls startService so that BassBoosterEqService rereads the preferences and applies
 * them, and checkNotification keeps an ongoing notification while any effect is on. When a preset
 * is picked, the activity clears MySettings.levelsReady, and SlidersTask waits for the service to
 * set it again before copying the applied band levels into the sliders. Slider values are offsets
 * from the equalizer's minimum band level, so 0 is the lowest level.
 */
package vintage.audio.tools.soundbooster;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import hundred.five.tools.ads.HfAds;

public class MainActivity extends Activity {

	private Dialog eqDialog = null, popupDialog = null;
	private Vibrator vib = null;
	private MySettings mySettings = null;
	private SeekBar volume = null;
	private AudioManager audio = null;
	private PotentiometerView potentiometer = null;
	/**
	 * Top of the bass range; it matches BassBoost strength 0..1000 and makes the display read
	 * 100%.
	 */
	private int bassMax = 1000;
	private String[] presetList;
	/**
	 * Index i here, in eqLabels and in the MySettings level arrays all mean band i, so both arrays
	 * need EQ_BANDS entries.
	 */
	private int[] eqSliders = {R.id.eq1SeekBar, R.id.eq2SeekBar, R.id.eq3SeekBar, R.id.eq4SeekBar, R.id.eq5SeekBar}; 
	private int[] eqLabels = {R.id.eq1TextView, R.id.eq2TextView, R.id.eq3TextView, R.id.eq4TextView, R.id.eq5TextView};
	private ImageView dropButton = null;
	private TextView presetLabel = null;
	private HfAds hfAds = null;
	private AppRater appRater = null;
	private TextView display = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		hfAds = new HfAds(this, new HfAds.OnSplashClose(){
			@Override
			public void onSplashClose() {
			}});
		
		setContentView(R.layout.activity_main);
		appRater = new AppRater(this);
		
		vib =  (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  
		mySettings = new MySettings(this);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initDisplay();
		
		ImageView eqButton = (ImageView) findViewById(R.id.eqImageView);
		eqButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					((ImageView) v).setImageResource(R.drawable.eq_button_p);
					vib.vibrate(10);
					break;
				case MotionEvent.ACTION_UP:
					((ImageView) v).setImageResource(R.drawable.eq_button);
					vib.vibrate(30);
					// eqDialog is null only if initEqDialog threw, and in that case this button is
					// hidden.
					eqDialog.show();
					break;
				}
				return true;
			}});

		volume = (SeekBar) findViewById(R.id.volumeSeekBar);
		volume.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Set before the listener is attached, so the initial value does not call setStreamVolume.
		volume.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {					
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				vib.vibrate(20);				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for user and programmatic changes alike; FLAG_SHOW_UI shows the system
				// volume panel.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
				setDisplay();
			}});
		
		potentiometer = (PotentiometerView) findViewById(R.id.potentiometerView);
		potentiometer.setProgress(mySettings.bbLevel);
		potentiometer.setOn(mySettings.bbLevel > 0);
		
		potentiometer.setPotentiometerListener(new PotentiometerView.PotentiometerListener(){
			@Override
			public void onPotentiometerChanged(int progress) {
				// Snaps the last few steps to full strength, e.g. 997 becomes 1000 while 995 stays
				// 995.
				int level = progress > (bassMax - 5)?bassMax:progress;				
				mySettings.bbLevel = level;
				// Zero means off, so turning the knob fully down disables bass boost.
				mySettings.bbEnabled = mySettings.bbLevel != 0;
				mySettings.saveBbSettings();
				setDisplay();
				checkNotification();
				checkService();
			}});

		updateBass();
		
		try{
		// Creating an Equalizer can throw, so a failure here leaves the EQ dialog uninitialised
		// and hides the EQ button instead of stopping onCreate.
		initEqDialog();
		}catch (Exception e)
		{			
			eqButton.setVisibility(View.GONE);
		}
		hfAds.onCreate();
		
		checkExternalDevice();
	}

	/**
	 * Busy-waits on a background thread until the service sets the volatile levelsReady flag, then
	 * on the UI thread moves each slider to the levels the service applied. Those moves are not
	 * from the user, so the slider listeners do not save them back.
	 */
	private class SlidersTask extends AsyncTask<Void, Integer, Integer>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void ... v) {
			// wait until the service has applied the levels
			while(!MySettings.levelsReady)
			{				
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(Integer result) {

			for(int i=0; i<mySettings.EQ_BANDS; i++)
			{
				SeekBar bar = (SeekBar) eqDialog.findViewById(eqSliders[i]);
				bar.setProgress(MySettings.eqCurrentLevels[i]);
			}
		}

	}
	
	private void setSliders()
	{
		SlidersTask sTask = new SlidersTask();
		sTask.execute();		
	}
	
	private void setEqInterface()
	{
		// eqPreset indexes presetList directly, with 0 being Custom.
		presetLabel.setText(mySettings.eqEnabled?presetList[mySettings.eqPreset]:"Off");
		dropButton.setEnabled(mySettings.eqEnabled);
		for(int i=0; i<mySettings.EQ_BANDS; i++)
		{
			SeekBar bar = (SeekBar) eqDialog.findViewById(eqSliders[i]);
			bar.setEnabled(mySettings.eqEnabled);
		}
		
		checkNotification();
		checkService();
	}
	
	private void initEqDialog()
	{
		eqDialog = new Dialog(this);
		eqDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		eqDialog.setContentView(R.layout.activity_equalizer);
		eqDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dropButton = (ImageView) eqDialog.findViewById(R.id.dropImageView);
        presetLabel = (TextView) eqDialog.findViewById(R.id.presetTextView);
		final ImageView eqOnOff = (ImageView) eqDialog.findViewById(R.id.eqOnOffImageView);
		eqOnOff.setImageResource(mySettings.eqEnabled?R.drawable.on:R.drawable.off);
		eqOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySettings.eqEnabled = !mySettings.eqEnabled;
				mySettings.saveEqSettings();
				eqOnOff.setImageResource(mySettings.eqEnabled?R.drawable.on:R.drawable.off);
				vib.vibrate(30);
				
				setEqInterface();
			}});
		
		dropButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					((ImageView) v).setImageResource(R.drawable.button_enabled);
					vib.vibrate(10);
					break;
				case MotionEvent.ACTION_UP:
					((ImageView) v).setImageResource(R.drawable.button_disabled);
					vib.vibrate(20);
					
					// Cycles through Custom and each device preset, then wraps to Custom: with 3
					// presets the list has 4 entries and 3 goes back to 0.
					mySettings.eqPreset++;
					if(presetList.length <= mySettings.eqPreset)
						mySettings.eqPreset = 0;
					mySettings.saveEqSettings();
					// Cleared before starting the service so that SlidersTask waits for the new
					// preset's levels instead of reading stale ones.
					MySettings.levelsReady = false;
					checkService();
					setSliders();
					setEqInterface();
					break;
				}
				return true;
			}});
		
		ImageView cancelButton = (ImageView) eqDialog.findViewById(R.id.closeImageView);
		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					((ImageView) v).setImageResource(R.drawable.close_button_p);
					vib.vibrate(10);
					break;
				case MotionEvent.ACTION_UP:
					((ImageView) v).setImageResource(R.drawable.close_button);
					vib.vibrate(30);
					eqDialog.dismiss();
					hfAds.showAppOfTheDay();
					break;
				}
				return true;
			}});
		
		int minEQLevel;
		int maxEQLevel;
        // A temporary equalizer used only to read the level range, presets and centre frequencies,
        // and released at the end. Its constructor can throw, which onCreate catches.
        Equalizer eq = new Equalizer(111, 0);
    	minEQLevel = eq.getBandLevelRange()[0]; 
    	maxEQLevel = eq.getBandLevelRange()[1];
    	short nprs = eq.getNumberOfPresets();
    	// One extra slot because entry 0 is Custom, which maps to eqPreset 0 and to the service's
    	// custom-level branch.
    	presetList = new String[nprs+1];
    	presetList[0] = "Custom";
    	for(short i=0; i<nprs; i++)
    	{
			presetList[i+1] = eq.getPresetName(i);
    	}

		setEqInterface();
		checkService();
		setSliders();

		// Changes only the in-memory value; it is committed only if a later save runs.
		if(mySettings.eqEnabled == false)
			mySettings.eqPreset = 0;
		for(int i=0; i<mySettings.EQ_BANDS; i++)
		{
			// -1 marks a band never saved; it becomes the slider position for 0 mB, e.g. a minimum
			// of -1500 gives 1500, the middle of 0..3000.
			if(-1 == mySettings.eqLevels[i])
			{
				mySettings.eqLevels[i] = 0 - minEQLevel;
				mySettings.saveEqSettings();
			}
		
			SeekBar bar = (SeekBar) eqDialog.findViewById(eqSliders[i]);
			bar.setMax(maxEQLevel - minEQLevel);
			bar.setProgress(mySettings.eqLevels[i]);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					vib.vibrate(20);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Ignores programmatic moves such as SlidersTask's, which would otherwise save
					// preset levels as custom ones.
					if(fromUser)
					{
						//if any changed we enterring to custom mode
						if(mySettings.eqPreset != 0)
						{
								//copying all seekbars values to settings for initializing 'custom' preset
								for(int i=0; i<mySettings.EQ_BANDS; i++)
								{
									// Copies every slider, including the one just moved, so
									// switching to Custom keeps the preset's shape plus this
									// change.
									mySettings.eqLevels[i] = ((SeekBar)eqDialog.findViewById(eqSliders[i])).getProgress();
								}
								mySettings.eqPreset = 0;
								presetLabel.setText(presetList[0]);
						}else
							mySettings.eqLevels[(Integer) seekBar.getTag()] = progress;
						
						mySettings.saveEqSettings();
						checkService();
					}
				}});
			// The tag is the band index that the listener above reads.
			bar.setTag(i);
		}
		
		for(short i=0; i<mySettings.EQ_BANDS; i++)
		{
			TextView tv = (TextView) eqDialog.findViewById(eqLabels[i]);
			// getCenterFreq reports milliHertz, so 3600000 becomes 3600 Hz and then the label 3
			// KHz, because the division truncates.
			int fr = eq.getCenterFreq(i) / 1000;
			if(1000 > fr)
				tv.setText(fr + " Hz");
			else
				tv.setText((fr/1000) + " KHz");
		}
		eq.release();
	}
	
	public void onEqButtonClick(View view)
	{
	}
	private void initDisplay()
	{
		display = (TextView) findViewById(R.id.displayTextView);
	}

	private void setDisplay()
	{
		// bbLevel runs 0..1000, so dividing by 10 gives a percentage, e.g. 455 shows 45%.
		display.setText("Volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "   Bass "
				+ (mySettings.bbEnabled ? mySettings.bbLevel / 10 + "%" : "Off"));
		potentiometer.setOn(mySettings.bbEnabled);
	}
	
	private void updateBass()
	{
		potentiometer.setProgress(mySettings.bbLevel);	
		setDisplay();
		checkNotification();
		checkService();
	}
	
	public void onBassClicked(View view)
	{
		vib.vibrate(50);
		mySettings.bbEnabled = !mySettings.bbEnabled;
		// Switching on always jumps to full strength; switching off keeps bbLevel, which the knob
		// still shows while the service disables the effect.
		if(mySettings.bbEnabled)
			mySettings.bbLevel = bassMax;
		mySettings.saveBbSettings();
		updateBass();
	}
	
	private void checkNotification()
	{
	    NotificationManager notifier = 
	        	(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    if(mySettings.bbEnabled || mySettings.eqEnabled)
	    {
			Notification notify = new Notification();
			notify.icon = R.drawable.ic_launcher;
			notify.when = System.currentTimeMillis();
			  
			notify.flags |= Notification.FLAG_ONGOING_EVENT; 
		
	    	Intent toLaunch = new Intent(getBaseContext(), StartActivity.class);
	    	
			PendingIntent intentBack = PendingIntent.getActivity(this, 0,toLaunch, 0);
	    	
			notify.setLatestEventInfo(this, "Sound Booster", "Booster enabled", intentBack);
	    	// A fixed id means each call updates the same notification; cancelAll clears every
	    	// notification this app posted.
	    	notifier.notify(710927, notify);
	    }else
		       notifier.cancelAll();
	}

	private void checkService()
	{
        // Starting a service that is already running just delivers another start command, so this
        // is how each setting change reaches checkBoost.
        Intent service = new Intent(this, BassBoosterEqService.class);
    	startService(service);
	}    

    @Override
    public void onBackPressed() {
    	// Back navigation proceeds only when hfAds.onBackPressed returns true for this AppRater.
    	if(hfAds.onBackPressed(appRater))
    		super.onBackPressed();
    }
    
    @Override
    public void onResume() {
    	super.onResume();    	
    	hfAds.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	hfAds.onPause();
    }
    
    private void initPopupDialog()
    {
		popupDialog = new Dialog(this, R.style.CustomAlertDialog);	
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_dialog);
		TextView dtv = (TextView) popupDialog.findViewById(R.id.textView1);
		dtv.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
		
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				hfAds.loadAppNext();
			}});
		
		Button gotIt = (Button) popupDialog.findViewById(R.id.gotItButton);
		gotIt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
		Button stopIt = (Button) popupDialog.findViewById(R.id.stopItButton);
		stopIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persisted, so checkExternalDevice never shows the popup again.
				mySettings.showPopupDialog = false;
				mySettings.savePopupDialogSettings();
				popupDialog.dismiss();
			}
		});
    }
    
    protected void checkExternalDevice()
    {
    	AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Without a wired headset, shows the tip popup, whose dismissal loads the ad; otherwise
		// the ad loads after one second, so both paths reach loadAppNext.
		if(!audio.isWiredHeadsetOn() && mySettings.showPopupDialog)
    		
		{
			initPopupDialog();
			popupDialog.show();
		}else
		{
	    	Handler h = new Handler();
	    	Runnable r = new Runnable(){
	    		@Override
	    		public void run() {
	    			hfAds.loadAppNext();
	    		}};
	    	h.postDelayed(r, 1000);
		}
    	
    }
}
