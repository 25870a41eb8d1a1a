/*
 * Draws a horizontal progress bar. setProgressPercent clamps a fraction to 0..1 and invalidates
 * the view. onDraw then fills that fraction of the width with a solid color, inside a
 * rounded-rectangle clip that spans the whole view. In right-to-left locales the fill grows from
 * the right edge. Paint, corner radius and margins come from resources in the constructor, and the
 * path and rects are reused across draws.
 */
package com.oplus.icloudrestore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.icloudrestore.R;

import com.oplus.backuprestore.common.utils.Logger;

import java.util.Locale;

public class ProgressView extends View {
   public float progressPercent;
   public RectF bounds;
   public Path clipPath;
   public Rect clipRect;
   public Paint progressPaint;
   public int cornerRadius;
   public boolean isRtl;
   public int marginBottom;
   public int marginStartEnd;
   /**
    * Because it is static, each construction overwrites it for all instances with the same
    * resource value.
    */
   public static int defaultBottomMargin;

   public float getCurrentPercent() {
      return this.progressPercent;
   }

   public void onDraw(Canvas canvas) {
      // For example, a 400-pixel view at 0.25 fills 100 pixels: 0..100, or 300..400 when right to
      // left.
      int width = (int)((float)this.getMeasuredWidth() * this.progressPercent);
      if (!this.isRtl) {
         this.clipRect.set(0, 0, width, this.getHeight());
      } else {
         this.clipRect.set(this.getMeasuredWidth() - width, 0, this.getMeasuredWidth(), this.getHeight());
      }

      this.bounds.left = 0.0F;
      this.bounds.right = (float)this.getMeasuredWidth();
      // Uses local coordinates, 0 to the view height, so the rounded clip lines up with the view.
      this.bounds.top = 0.0F;
      this.bounds.bottom = (float)this.getHeight();
      this.clipPath.reset();
      this.clipPath.addRoundRect(this.bounds, (float)this.cornerRadius, (float)this.cornerRadius, Path.Direction.CW);
      // Clipping before drawing rounds the ends of the fill to the track's corners.
      canvas.clipPath(this.clipPath);
      canvas.drawRect(this.clipRect, this.progressPaint);
   }

   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // Passes the margin values in place of the given edge coordinates.
      super.onLayout(changed, this.marginStartEnd, 0, this.marginStartEnd, this.marginBottom);
   }

   public void setProgressPercent(float percent) {
      if (percent < 0.0F) {
         // Out-of-range input is clamped, so 1.5 draws full and -0.2 draws empty.
         percent = 0.0F;
      } else if (percent > 1.0F) {
         percent = 1.0F;
      }

      this.progressPercent = percent;
      this.invalidate();
   }

   public ProgressView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0);
   }

   public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      this.progressPercent = 0.0F;
      // The direction is read once, from the default locale. 1 is the right-to-left value, and a
      // later locale change is not picked up by this instance.
      this.isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
      Logger.d("ProgressView", "mIsRTL:" + this.isRtl);
      this.marginStartEnd = this.getResources().getDimensionPixelSize(R.dimen.icloud_content_data_margin_start_end);
      this.marginBottom = defaultBottomMargin = this.getResources().getDimensionPixelSize(R.dimen.icloud_progress_view_margin_bottom);
      this.progressPaint = new Paint();
      this.progressPaint.setColor(context.getResources().getColor(R.color.icloud_progress_drawable_color));
      this.cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.icloud_progress_drawable_corner_size);
      this.bounds = new RectF();
      this.clipRect = new Rect();
      this.clipPath = new Path();
   }
}
