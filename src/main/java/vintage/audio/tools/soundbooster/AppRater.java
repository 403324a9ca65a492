/*
 * Counts calls to doRate in a private preferences file and, once the launch and day thresholds are
 * met, shows a rate dialog built from the rate_dialog layout. Both thresholds are zero, so the
 * first doRate call on each new instance shows the dialog unless the love-it button was tapped
 * before or the stored prompt time lies in the future. Tapping love-it stores a flag that makes
 * every later doRate return true at once, while the later button only dismisses the dialog.
 */
package vintage.audio.tools.soundbooster;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater{
    private final static int DAYS_UNTIL_PROMPT = 0;
    private final static int LAUNCHES_UNTIL_PROMPT = 0;
    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * Cleared right after the dialog is shown, so each instance prompts at most once.
     */
    private Boolean showDialog = true;

    public AppRater(Context context){

    	this.context = context;
        this.prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the dialog was just shown or the thresholds are not yet met, and true
     * when nothing is shown.
     */
    public Boolean doRate()
    {
    	if(!showDialog)
    		return true;
        if(prefs.getBoolean("dontshowagain", false))
        	return true;
        
        Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0);
        launch_count = launch_count + 1;
        
        editor.putLong("launch_count",launch_count);
        editor.commit();          
        
       	// Overwritten with the current time each time the dialog appears, so the day wait counts
       	// from the last prompt rather than the first launch; it is 0 before any prompt.
       	Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        if (LAUNCHES_UNTIL_PROMPT > launch_count) 
        {
        	return false;
        } 
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) 
        {
            if (System.currentTimeMillis() >= date_firstLaunch +(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) 
            {
            	showRateDialog(editor);
            	editor.putLong("date_firstlaunch",System.currentTimeMillis());
            	editor.commit();
            	showDialog = false;
            	return false;
            }
        }         
        return true;
    }

    public void showRateDialog(Editor editor) 
    {    
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button iloveitButton = (Button) dialog.findViewById(R.id.i_love_it);
        iloveitButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {            
            	try
            	{
            		// Opens the store listing for this package; if no app handles market URIs the
            		// exception is swallowed and the flag below is still stored.
            		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            	}catch (ActivityNotFoundException e)
            	{
            	}

            	Editor editor = prefs.edit();
            	editor.putBoolean("dontshowagain",true);
            	editor.commit();
            	
                dialog.dismiss();
            }
        });

        // Leaves dontshowagain unset, so a later AppRater instance prompts again.
        Button laterButton = (Button) dialog.findViewById(R.id.maybe_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button appBtn = (Button) dialog.findViewById(R.id.another_cool_app_btn);
        appBtn.setVisibility(View.GONE);

        dialog.show();
    }
}
