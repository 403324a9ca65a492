/*
 * Holds the app's persisted booster settings as public fields, loaded from and committed to one
 * private preferences file. Each instance reads them on construction and again on each
 * readSettings call. Callers change fields and then call the matching save method, which commits
 * only that group. The static eqCurrentLevels and levelsReady are shared by every instance in the
 * process, which lets the service hand applied levels to the activity.
 */
package vintage.audio.tools.soundbooster;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MySettings {

	private SharedPreferences prefs = null;
	private Editor editor = null;
	private final String APP_NAME = "BassBoosterEQ";
	public boolean showPopupDialog = true;
	public boolean bbEnabled = false;
	public int bbLevel = 0;
	public final int EQ_BANDS = 5;
	public boolean eqEnabled = false; 
	public int eqPreset = -1;
	public int[] eqLevels = null;
	public static int[] eqCurrentLevels = null;
	/**
	 * volatile because SlidersTask polls it from a background thread while the service sets it on
	 * the main thread.
	 */
	public static volatile boolean levelsReady = false;

	public MySettings(Context context)
	{
		prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		readSettings();
		// Only the first instance in the process sets the shared current levels and levelsReady.
		// Later ones, such as the service's, keep the levels that are live.
		if(null == eqCurrentLevels)
		{
			eqCurrentLevels = new int[EQ_BANDS];
			for(int i=0; i<EQ_BANDS; i++)
				eqCurrentLevels[i] = eqLevels[i];
			
			levelsReady = true;
		}
	}
	
	public void readSettings()
	{
		// Current field values serve as defaults, so keys never written keep the initial values
		// above.
		showPopupDialog = prefs.getBoolean("showPopupDialog", showPopupDialog);
		bbEnabled = prefs.getBoolean("bbEnabled", bbEnabled);
		bbLevel = prefs.getInt("bbLevel", bbLevel);
		eqEnabled = prefs.getBoolean("eqEnabled", eqEnabled);
		eqPreset = prefs.getInt("eqPreset", eqPreset);
		eqLevels = new int[EQ_BANDS];
		
		// -1 means the band was never saved; MainActivity replaces it with the slider position for
		// 0 mB.
		for(int i=0; i<EQ_BANDS; i++)
			eqLevels[i] = prefs.getInt("eqLevel" + i, -1);
	}
	
	public void saveEqSettings()
	{
		editor.putBoolean("eqEnabled", eqEnabled);
		editor.putInt("eqPreset", eqPreset);
		
		for(int i=0; i<EQ_BANDS; i++)
			editor.putInt("eqLevel" + i, eqLevels[i]);
		
		editor.commit();
	}
	
	public void saveBbSettings()
	{
		editor.putBoolean("bbEnabled", bbEnabled);
		editor.putInt("bbLevel", bbLevel);
		editor.commit();
	}
	
	public void savePopupDialogSettings()
	{
		editor.putBoolean("showPopupDialog", showPopupDialog);
		editor.commit();
	}
	
	public void saveSettings()
	{
		saveEqSettings();
		saveBbSettings();
		savePopupDialogSettings();
	}
}
