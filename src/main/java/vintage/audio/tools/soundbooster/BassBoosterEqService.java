/*
 * Runs as a sticky background service that applies a global equalizer and bass boost on audio
 * session 0 from the values MainActivity saves. Each start rereads the preferences through its own
 * MySettings. It then configures and enables each effect that is on, disables each that is off,
 * and finally sets MySettings.levelsReady. While either effect is on, an alarm starts the service
 * again about ten seconds later, so the settings are reapplied periodically; once both are off, no
 * new alarm is set. The effects are released when the service is destroyed.
 */
package vintage.audio.tools.soundbooster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import java.util.Calendar;

public class BassBoosterEqService extends Service 
{
	private Equalizer equalizer = null;
	private BassBoost bassBooster = null;

	private Calendar calendar = null;
	private AlarmManager alarmManager = null;
	private MySettings mySettings = null;
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}

	   @Override
	    public void onCreate() 
	    {    
	        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        equalizer = getEqualizer();
	        mySettings = new MySettings(this);
	        calendar = Calendar.getInstance();       	
	    }

	    @Override
	    public void onStart(Intent intent, int startId) 
	    {
	    	checkBoost();
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) 
	    {    
	    	checkBoost(); 	
	        return START_STICKY;
	    }

	    @Override
	    public void onDestroy() 
	    {
	    	if(null != equalizer)
	    		equalizer.release();
	    	if(null != bassBooster)
	    		bassBooster.release();
	    }

	    private void checkBoost()
	    {
	    	// Rereads preferences so that values the activity committed since the last run take
	    	// effect.
	    	mySettings.readSettings();
	    	try
	    	{
		    	if(mySettings.eqEnabled)
		    	{
		    		setEqualizer();
		    		setNextUpdate();
		    	}else
		    	{
		    		if(null == equalizer)
		    			equalizer = getEqualizer();
		    		if(null != equalizer)
		    			equalizer.setEnabled(false);
		    	}
	    	}catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	try
	    	{
		    	if(mySettings.bbEnabled)
		    	{
		    		boostBass();
		    		setNextUpdate();
		    	}else
		    	{
		    		if(null == bassBooster)
		    			bassBooster = getBassBooster();
		    		if(null != bassBooster)
		    			bassBooster.setEnabled(false);
		    	}
	    	}catch (Exception e)
	    	{	    		
	    		// Effect failures are only logged, each effect's apart. levelsReady is still set, so
	    		// SlidersTask always stops waiting.
	    		e.printStackTrace();
	    	}
		   	MySettings.levelsReady = true;	    	
	    }

	    /**
	     * The same intent and request code give an equal PendingIntent, so each call replaces the
	     * pending alarm instead of adding one; with both effects on, the second call replaces the
	     * first.
	     */
	    private void setNextUpdate() 
	    {
	    	Intent intent = new Intent(getApplicationContext(), BassBoosterEqService.class);
	    	PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
	    	
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        calendar.add(Calendar.SECOND, 10);
	        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	    }
	    
	    public Equalizer getEqualizer()
	    {
	    	Equalizer eq = null;
	        try
	        {
	        	// Priority 102 on session 0, the output mix; returns null when the effect cannot
	        	// be created, and every caller checks for that.
	        	eq = new Equalizer(102, 0);	
	       	} catch (Exception e)
	    	{    		
	    	}
	        return eq;
	    }    
	    
	    public void setEqualizer()
	    {
	    	if(null == equalizer)
	    		equalizer = getEqualizer();
	    	if(null != equalizer)
	    	{
	    		if(mySettings.eqPreset > 0)
	    		{
	    			// The preset index is eqPreset minus one, because entry 0 in the activity's
	    			// list is Custom. Read-back levels are shifted by the range minimum into
	    			// slider units, e.g. level 300 with range -1500..1500 gives 1800.
	    			equalizer.usePreset((short)(mySettings.eqPreset-1));	    			
	    			for(short i=0; i<mySettings.EQ_BANDS; i++)
	    				MySettings.eqCurrentLevels[i] = equalizer.getBandLevel(i) - equalizer.getBandLevelRange()[0];	    			
	    		}else
	    		{
		    		for(short i=0; i<mySettings.EQ_BANDS; i++)
		    		{
		    			// Custom mode converts slider units back to millibels: a stored 1500 plus
		    			// a minimum of -1500 gives 0.
		    			equalizer.setBandLevel(i, (short)(mySettings.eqLevels[i] + equalizer.getBandLevelRange()[0]));		    			
		    			MySettings.eqCurrentLevels[i] = mySettings.eqLevels[i];
		    		}
	    		}
	    		equalizer.setEnabled(true);
	    	}
	    }    
	    
	    public BassBoost getBassBooster()
	    {
	    	BassBoost bb = null;
	        try
	        {
	        	bb = new BassBoost(5, 0);	
	       	} catch (Exception e)
	    	{
	    		
	    	}
	        return bb;
	    }
	     
	    
	    public void boostBass()
	    {
	    	if(null == bassBooster)
	    		bassBooster = getBassBooster();
	    	if(null != bassBooster)
	    	{
	    		// bbLevel comes from the activity's potentiometer, 0..1000, the same span
	    		// BassBoost strength uses.
	    		bassBooster.setStrength((short) mySettings.bbLevel);
	    		bassBooster.setEnabled(true);
	    	}
	    }
}
