/*
 * Draws a circular outline with centred text: either a time string, or an attendee count above a
 * people label when conferenceMode is set. Each setter stores its value and calls invalidate, and
 * onDraw reapplies every paint setting from the stored colours on each pass. In time mode onDraw
 * rewrites the time field itself, moving an AM or PM marker onto its own line, so later draws see
 * the string already split.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.util.CallConfig;
import app.resources.Dimens;
import app.resources.StringIds;

public class RoundTimeView extends View {

	public Paint circlePaint = new Paint();
	public TextPaint textPaint = new TextPaint();
	public TextPaint subtitlePaint = new TextPaint();

	public String time = "";
	public String attendeesNum = "";
	public int circleColor, textColor;
	public Context context;

	// Draws the attendee count instead of the time
	public boolean conferenceMode = false;

	public RoundTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Inserts at the first occurrence of item. Callers here check contains first, because indexOf
	 * returns -1 for a missing item and StringBuffer.insert throws on a negative offset.
	 */
	public final String insertBefore(String src, String item, String insert) {
		StringBuffer str = new StringBuffer(src);
		str.insert(src.indexOf(item), insert);
		return str.toString();
	}

	public void enableConferenceMode() {
		this.conferenceMode = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		circlePaint.setStrokeWidth(CallConfig.ratio);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);

		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);

		subtitlePaint.setAntiAlias(true);
		subtitlePaint.setColor(Color.GRAY);

		if (conferenceMode) {
			textPaint.setTextSize(context.getResources().getDimension(Dimens.Text_TextView_S) * 3 / 4);
			textPaint.setTextAlign(Paint.Align.CENTER);

			subtitlePaint.setTextSize(context.getResources().getDimension(Dimens.Text_TextView_S) * 3 / 4);
			subtitlePaint.setTextAlign(Paint.Align.CENTER);

			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			// The count's baseline sits one descent above the vertical centre, and the label is
			// drawn one full line height (bottom minus top) lower, so the two stack around the
			// middle.
			canvas.drawText(attendeesNum, width / 2, height / 2 - fontMetrics.descent, textPaint);
			canvas.drawText(context.getString(StringIds.conference_call_people), width / 2, height / 2 - fontMetrics.descent
					+ (fontMetrics.bottom - fontMetrics.top) , subtitlePaint);

			// The radius is the smaller half-side minus 5 px, which keeps the stroke inside the
			// view; for a 200x120 view it is 55.
			if (width > height) {
				canvas.drawCircle(width / 2, height / 2, height / 2 - 5, circlePaint);
			} else {
				canvas.drawCircle(width / 2, height / 2, width / 2 - 5, circlePaint);
			}
		} else {

			textPaint.setTextSize(context.getResources().getDimension(Dimens.Text_TextView_S) * 3 / 4);
			// Example: "10:30 AM" loses its space, giving "10:30AM", then becomes "10:30\nAM"; "AM
			// 10:30" becomes "AM10:30", then "10:30AM", then is split the same way. The newline
			// test skips strings an earlier draw already split.
			if ((time.contains("AM") || time.contains("PM")) && !time.contains("\n")) {
				time = time.replace(" ", "");
				if (time.contains("AM")) {
					if (time.startsWith("AM")) {
						time = time.substring(2) + "AM";
					}
					time = insertBefore(time, "AM", "\n");
				} else if (time.contains("PM")) {
					if (time.startsWith("PM")) {
						time = time.substring(2) + "PM";
					}
					time = insertBefore(time, "PM", "\n");
				}
			}
			// The layout spans the full view width with centred alignment, so it handles
			// horizontal centring and only a vertical translate is needed.
			StaticLayout layout = new StaticLayout(time, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			if (width > height) {
				canvas.drawCircle(width / 2, height / 2, height / 2 - 10, circlePaint);
			} else {
				canvas.drawCircle(width / 2, height / 2, width / 2 - 10, circlePaint);
			}

			canvas.save();
			// A two-line AM/PM string is shifted up by 1.25 line heights and a single line by
			// 0.75; save and restore keep this translation from affecting later drawing.
			if (time.contains("PM") || time.contains("AM")) {
				canvas.translate(0, height / 2 + fontMetrics.descent * 2 - (fontMetrics.bottom - fontMetrics.top) - (fontMetrics.bottom - fontMetrics.top) / 4);
			} else {
				canvas.translate(0, height / 2 + fontMetrics.descent * 2 - (fontMetrics.bottom - fontMetrics.top) * 3 / 4);
			}

			layout.draw(canvas);

			canvas.restore();
		}
	}

	public void setAttendeesNum(String num) {
		attendeesNum = num;
		invalidate();
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setTime(String time) {
		this.time = time;
		invalidate();
	}
}
