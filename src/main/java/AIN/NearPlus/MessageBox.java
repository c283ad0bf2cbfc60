package AIN.NearPlus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageBox extends AlertDialog {

    public MessageBox(Context context) 
    {
        super(context);
        setButton( "OK", new DialogInterface.OnClickListener() 
                { 
                    public void onClick( DialogInterface dialog, int whichButton ) 
                    { 
                    	dismiss();
                    } 
                }); 

    }

    /**
     * Static function to display a MessageBox. This creates the MessageBox
     * object and displays it.
     * 
     * @param context The application's environment.
     * @param text    The text to display in the MessageBox.
     */
    public static void show(Context context, CharSequence text) 
    {
    	MessageBox box = new MessageBox(context);
    	box.setMessage(text);
        box.show();
    }
}
