/*
 * A map view that first hands each touch to a GestureDetector whose gesture and double-tap
 * listeners are the hosting context, and lets the map handle only touches the detector does not
 * consume. The button setters just store references for the host.
 */
package AIN.NearPlus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.MapView;

/* The Google API 를 이용하여 MapView 출력 */
public class MyMapView extends MapView {
	private GestureDetector gestureDetector;

	Toast mToast;
	private long lastTouchTime = -1;

	Button zoominbutton;
	Button zoomoutbutton;
	Button updateAP;
	long startTime = 0;
	long endTime = 0;
	long clickendtime = 0;
	long longclick_inteval1 = 0;
	long longclick_inteval2 = 0;

	float start_X = 0;
	float end_X = 0;
	int longclickflag = 0;

	public int chkedid_map = 1;

	public void setUpdateAP(Button updateAP) {
		this.updateAP = updateAP;
	}

	public void setZoominbutton(Button zoominbutton) {
		this.zoominbutton = zoominbutton;
	}

	public void setZoomoutbutton(Button zoomoutbutton) {
		this.zoomoutbutton = zoomoutbutton;
	}

	/**
	 * The context must implement both GestureDetector.OnGestureListener and OnDoubleTapListener,
	 * or these casts throw ClassCastException when the view is created.
	 */
	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the hosting context handles gestures and double taps
		gestureDetector = new GestureDetector((GestureDetector.OnGestureListener) context);
		gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumed gestures stop here, so MapView's own handling does not also run for them.
		return gestureDetector.onTouchEvent(ev) ? true : super
				.onTouchEvent(ev);
	}

	public void makeToast(String s) {
		mToast = Toast.makeText(this.getContext(), s, Toast.LENGTH_SHORT);
		mToast.show();
	}

}
