/*
 * Custom LinearLayout that paints a speech-balloon background behind its children and turns taps
 * on two child views into Handler messages. setHandler must be called after the layout's children
 * exist, since bind() looks them up by id to attach listeners. The arrow's tag carries a "type.id"
 * key that becomes the data of the go-to message.
 */
package de.dalralia.dmyv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.R;
import de.dalralia.dmyv.activity.Nearby;

public class InfoWindowLayout extends LinearLayout {

	private Handler handler;
	
	public void setHandler(Handler _handler){
		handler = _handler;
		bind();
	}

	public InfoWindowLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void dispatchDraw(Canvas c){

		// All sizes are fixed pixel values, independent of the view's measured size.
		Paint r = new Paint();
		// Alpha 0, so this first rectangle leaves no visible mark.
		r.setARGB(0, 0, 0, 0);
		// draw a transparent rectangle over the entire layers size
		RectF rectTransparent = new RectF();
		rectTransparent.set(0, 0, 320, 100);
		c.drawRoundRect(rectTransparent, 5f, 5f, r);

		// draw a rounded rectangle as the balloon body
		RectF rect1 = new RectF();
		rect1.set(0, 0, 320, 80);
		// Alpha 200 gives a mostly opaque dark grey body.
		r.setARGB(200, 40, 40, 40);
		c.drawRoundRect(rect1, 10f, 10f, r);

		// draw the balloon tip
		Path triangle = new Path();
		// Filled with the same paint, the triangle spans x 160 to 240 below the body's bottom edge
		// at y 80 and points down to (160,100).
		triangle.moveTo(200, 80);
		triangle.lineTo(160, 100);
		triangle.lineTo(240, 80);
		c.drawPath(triangle, r);

		// Called last so the children are drawn on top of the balloon.
		super.dispatchDraw(c);
	}
	
	private void bind(){
		// Without a handler only an error is logged and no listeners are attached.
		if(handler == null){
			Log.e(this.getClass().getSimpleName(), "handler is null in InfoWindowLayout - did you forget to call setHandler?");
		} else {
			
			// arrow handling
			View img_arrow = findViewById(R.id.img_arrow);		
			img_arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					String key = (String)_view.getTag();
					
					Message m = Message.obtain(handler, Nearby.HANDLER_MESSAGE_GOTO_STATION);
					
					Bundle b = new Bundle();
					// The tag is split on a literal dot, so "abc.42" gives type "abc" and id 42.
					b.putString(App.EXTRA_LOCATION_TYPE, key.split("\\.")[0]);
					b.putLong(App.EXTRA_LOCATION_ID, Long.valueOf(key.split("\\.")[1]));
					m.setData(b);
					
					m.sendToTarget();
				}
			});
			
			// text view handling
			View llText = findViewById(R.id.ll_text);
			llText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					Message m = Message.obtain(handler, Nearby.HANDLER_MESSAGE_HIDE_INFO_WINDOW);
					m.sendToTarget();
				}
			});
		}
	}
}
