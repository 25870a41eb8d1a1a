/*
 * Text view that moves its drawn text down by the gap between the font descent and the bottom of
 * the text's glyph bounds. It can also show a parsed integer in the default locale's number
 * format.
 */
package com.oplus.icloudrestore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class AlignBottomTextView extends AppCompatTextView {
   public Paint.FontMetricsInt fontMetrics;
   /**
    * This rect is reused on each draw. Below API 29 it is never filled and stays all zero, so the
    * shift equals the full descent.
    */
   public Rect textBounds = new Rect();

   public void onDraw(Canvas canvas) {
      if (this.fontMetrics == null) {
         this.fontMetrics = new Paint.FontMetricsInt();
      }

      Paint paint = this.getPaint();
      CharSequence text = this.getText();
      if (paint != null) {
         paint.getFontMetricsInt(this.fontMetrics);
         if (Build.VERSION.SDK_INT >= 29) {
            paint.getTextBounds(text, 0, text.length(), this.textBounds);
         }
      }

      // Shift the text down so its glyph bottom lines up with the font descent
      int translateY = this.fontMetrics.descent - this.textBounds.bottom;
      canvas.translate(0.0F, (float)translateY);
      super.onDraw(canvas);
   }

   public AlignBottomTextView(Context context) {
      super(context);
   }

   public AlignBottomTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public AlignBottomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   public void setLocalNumberText(String text) {
      try {
         int number1 = Integer.parseInt(text);
         // For example "0042" shows as "42" in the locale's digits. Text that is not an integer,
         // or null, is set unchanged.
         text = String.format(Locale.getDefault(), "%d", number1);
      } catch (NumberFormatException e) {
      }

      this.setText(text);
   }
}
