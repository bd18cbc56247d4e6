/*
 * Draws a rounded white card with an optional title and one of two line charts: daily usage hours
 * for the last seven days, or study counts for each of 24 hours. refreshDayData and
 * refreshHourData load values from the two preference stores into the arrays and invalidate.
 * onDraw rebuilds all paints from the color and size fields, then picks the chart by chartType.
 * Both charts share one layout: five dashed grid lines in a plot area inset by chartPadding at top
 * and bottom, right-aligned y labels, points spaced evenly between 20 dp and 70 dp from the sides,
 * a gradient fill under the line, and white-centred dots.
 */
package com.obdera.chinaacc.assistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.settings.DayHourStudyCountPrefs;
import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 曲线图
 * 
 */
public class LineChartView extends View {

	private Paint linePaint;
	private Paint pointPaint;
	private Paint backgroundPaint;
	private Paint fillPaint;
	private Paint titlePaint;
	private Paint xTextPaint;
	private Paint yTextPaint;
	private Paint gridPaint;
	private Paint valuePaint;
	private int[] hourValues;
	private int topColor;
	private int bottomColor;
	private int titleColor;
	private int xPositionColor;
	private int yPositionColor;
	private float titleSize;
	private float xTextSize;
	private float yTextSize;
	private String title;
	private int titleY;
	private int leftMargin;
	private int chartPadding;
	private Context context;

	/**
	 * 最近7天每日使用时间（分钟）
	 */
	private int[] minutesPerDayArr;
	/**
	 * Daily usage in hours, truncated to two decimals; index 6 is today and index 0 is six days
	 * earlier.
	 */
	private float[] hoursPerDayArr;
	private String[] dates;
	private int maxMinutes = 0;
	/**
	 * Top of the day chart's y scale in whole hours, between 1 and 24; starting at 1 keeps the
	 * scale nonzero before refreshDayData runs.
	 */
	private int maxHours = 1;
	private int lineColor;
	private int chartType = 11002;

	public LineChartView(Context context) {
		super(context);
		// The array sizes set the layout: 24 hourly points and 7 daily points, and the x spacing
		// divides the width by one less than each length.
		hourValues = new int[24];
		minutesPerDayArr = new int[7];
		hoursPerDayArr = new float[7];
		this.dates = new String[7];
		this.context = context;
		this.initDimensions();
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hourValues = new int[24];
		minutesPerDayArr = new int[7];
		hoursPerDayArr = new float[7];
		this.dates = new String[7];
		this.context = context;
		this.initDimensions();
		// Attributes only set colors, sizes, title and chart type; initPaints copies them into the
		// paints on every draw.
		this.readAttributes(attrs);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hourValues = new int[24];
		minutesPerDayArr = new int[7];
		hoursPerDayArr = new float[7];
		this.dates = new String[7];
		this.context = context;
		this.initDimensions();
		this.readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LineChartView);
		// 11002 is the daily usage chart and 11001 the hourly count chart; any other value falls
		// through to super.onDraw.
		this.chartType = a.getInteger(10, 11002);
		// The defaults are resolved from the color resources.
		this.lineColor = a.getColor(0, context.getResources().getColor(R.color.chart_orange));
		this.topColor = a.getColor(1, context.getResources().getColor(R.color.chart_orange_top));
		this.bottomColor = a.getColor(2, context.getResources().getColor(R.color.chart_orange_bottom));
		this.titleColor = a.getColor(3, context.getResources().getColor(R.color.chart_title));
		// A default passed to getDimension is returned as given, so 14 and 12 here are pixels, not
		// dp.
		this.titleSize = a.getDimension(4, 14);
		this.title = a.getString(5);
		this.xPositionColor = a.getColor(6, context.getResources().getColor(R.color.chart_xposition));
		this.xTextSize = a.getDimension(7, 12);
		this.yPositionColor = a.getColor(8, context.getResources().getColor(R.color.chart_yposition));
		this.yTextSize = a.getDimension(9, 12);

	}

	/**
	 * 初始化常用尺寸，并转化为px
	 */
	private void initDimensions() {
		// These pixel sizes depend only on screen density: the title baseline, the side margin and
		// the gap kept above and below the plot area.
		this.titleY = this.dpToPx(20);
		this.leftMargin = this.dpToPx(10);
		this.chartPadding = this.dpToPx(50);
	}

	private void initPaints() {

		/**
		 * 背景画笔
		 */
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setColor(context.getResources().getColor(
				R.color.white));
		this.backgroundPaint.setAntiAlias(true);
		this.backgroundPaint.setTextSize(5);

		/**
		 * 折线画笔
		 */
		this.linePaint = new Paint();
		this.linePaint.setColor(lineColor);
		this.linePaint.setStyle(Paint.Style.STROKE);
		this.linePaint.setAntiAlias(true);
		this.linePaint.setStrokeWidth(3);

		/**
		 * 数据画笔
		 */
		this.valuePaint = new Paint();
		this.valuePaint.setColor(lineColor);
		this.valuePaint.setAntiAlias(true);
		this.valuePaint.setTextSize(dpToPx(12));
		/**
		 * 点画笔
		 */
		this.pointPaint = new Paint();
		this.pointPaint.setColor(context.getResources().getColor(R.color.white));
		this.pointPaint.setAntiAlias(true);
		this.pointPaint.setStrokeWidth(3);

		/**
		 * 网格画笔
		 */
		this.gridPaint = new Paint();
		this.gridPaint.setColor(context.getResources().getColor(
				R.color.chart_xposition));
		this.gridPaint.setAntiAlias(true);
		this.gridPaint.setStyle(Paint.Style.STROKE);
		DashPathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5 },
				1);
		// 设置画笔的路径效果
		this.gridPaint.setPathEffect(effect);

		/**
		 * 填充画笔
		 */
		this.fillPaint = new Paint();

		/**
		 * 标题画笔
		 */
		this.titlePaint = new Paint();
		this.titlePaint.setColor(this.titleColor);
		this.titlePaint.setAntiAlias(true);
		this.titlePaint.setTextSize(this.titleSize);

		/**
		 * x轴文本
		 */
		this.xTextPaint = new Paint();
		this.xTextPaint.setColor(this.xPositionColor);
		this.xTextPaint.setAntiAlias(true);
		this.xTextPaint.setTextSize(this.xTextSize);
		/**
		 * y轴文本
		 */
		this.yTextPaint = new Paint();
		this.yTextPaint.setColor(this.yPositionColor);
		this.yTextPaint.setAntiAlias(true);
		this.yTextPaint.setTextSize(this.yTextSize);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Because the paints are rebuilt on every draw, a change to a color or size field shows on
		// the next invalidate with no other setup.
		this.initPaints();
		/**
		 * 绘制背景色
		 */
		canvas.drawRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()),
				20, 20, this.backgroundPaint);
		/**
		 * 绘制标题
		 */
		if (title != null) {
			canvas.drawText(title, leftMargin, titleY, this.titlePaint);
		}
		if (chartType == 11002) {
			/**
			 * 每日使用时间
			 */
			drawDayChart(canvas);
		} else if (chartType == 11001) {
			/**
			 * 每小时次数
			 */
			drawHourChart(canvas);
		} else {
			super.onDraw(canvas);
		}

	}
 
	/**
	 * 刷新每日使用时间数据
	 */
	public void refreshDayData() {
		for (int i = 0; i < minutesPerDayArr.length; i++) {
			// Each loadDayData call fills minutesPerDayArr[i] and hoursPerDayArr[i] for one day
			// before the maximum is checked.
			loadDayData(i);
			if (minutesPerDayArr[i] > maxMinutes) {
				maxMinutes = minutesPerDayArr[i];
			}
		}
		// maxHours is the next whole hour above the largest day, capped at 24: 130 minutes gives
		// hour 2 and maxHours 3, while 1440 minutes gives 24.
		int hour = maxMinutes / 60;
		if (hour >= 24) {
			this.maxHours = 24;
		} else {
			this.maxHours = hour + 1;
		}
		this.invalidate();
	}

	/**
	 * 刷新每小时次数数据
	 */
	public void refreshHourData() {
		for (int i = 0; i < 24; i++) {
			try {
				// Keys are the hour numbers "0" to "23"; a missing or non-numeric value throws
				// while parsing and that hour counts as 0.
				hourValues[i] = Integer.valueOf(DayHourStudyCountPrefs
						.getInstance().getValue(String.valueOf(i)));
			} catch (Exception e) {
				hourValues[i] = 0;
			}
		}
		this.invalidate();
	}

	/**
	 * 绘制每日时间折线图
	 */
	private void drawDayChart(Canvas canvas) {

		int line_number = 5;
		float last_line_ratio = line_number - 1;
		// step is one grid interval in hours, equal to maxHours / 4; with maxHours 3 the labels
		// read 3, 2.25, 1.5 and 0.75 hours from the top, and the bottom line gets none.
		float step = maxHours * 60 / last_line_ratio / 60;
		int chartHeight = getHeight() - 2 * chartPadding;
		// 绘制网格
		for (int i = 0; i < line_number; i++) {
			float startX = leftMargin;
			float dotWidth = leftMargin + 6;
			float endX = getWidth() - leftMargin;
			// Each grid line is drawn as 6 px dashes with 3 px gaps from leftMargin, stopping
			// before a dash would pass getWidth() - leftMargin, with gridPaint's dash effect
			// applied on top.
			while (dotWidth <= endX) {
				canvas.drawLine(startX, (chartPadding + (chartHeight / (line_number - 1)) * i),
						dotWidth,
						(chartPadding + (chartHeight / (line_number - 1)) * i), gridPaint);
				startX = dotWidth + 3;
				dotWidth = startX + 6;
			}
			if (i < (line_number - 1)) {
				String yText = "";
				if (i == 0) {
					yText = String.valueOf(maxHours) + "小时";
				} else {
					yText = this.roundToTwoDecimals((line_number - 1 - i)
							* step)
							+ "小时";
				}
				// Subtracting the summed glyph widths from the right margin right-aligns the
				// label, which sits 15 dp below its grid line.
				float width = 0;
				float[] widths = new float[yText.length()];
				xTextPaint.getTextWidths(yText, widths);
				for (int j = 0; j < yText.length(); j++) {
					width += widths[j];
				}
				canvas.drawText(yText, getWidth() - leftMargin - width,
						(chartPadding + (chartHeight / (line_number - 1)) * i)
								+ dpToPx(15), yTextPaint);
			}
		}

		int axisLeft = dpToPx(20);
		int axisRight = dpToPx(70);
		// spaceWidth is an integer division over six gaps; a 400 px wide view at density 1 gives
		// (400 - 20 - 70) / 6 = 51 px.
		int spaceWidth = (getWidth() - axisLeft - axisRight)
				/ (hoursPerDayArr.length - 1);

		// The sample date text only supplies the width used to center each date label under its
		// point.
		String text = "12.12";
		float[] widths = new float[text.length()];
		xTextPaint.getTextWidths(text, widths);
		float width = 0;
		for (int j = 0; j < text.length(); j++) {
			width += widths[j];
		}

		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < hoursPerDayArr.length; i++) {
			Point point = new Point();
			point.x = spaceWidth * i + axisLeft;
			// Hours map onto the plot so that maxHours lands on chartPadding and 0 on the bottom;
			// with maxHours 3, 1.5 hours, chartHeight 200 and chartPadding 50 the point is at 0.5
			// * 200 + 50 = 150.
			point.y = ((int) ((float) ((maxHours - hoursPerDayArr[i]) / ((float) maxHours))
					* chartHeight) + chartPadding);
			points.add(point);
		}

		// The gradient runs vertically from topColor at the top of the plot to bottomColor at its
		// bottom.
		Shader shader = new LinearGradient(axisLeft, chartPadding, axisLeft,
				chartPadding + chartHeight, topColor, bottomColor,
				Shader.TileMode.REPEAT);
		fillPaint.setShader(shader);
		fillPaint.setAlpha(150);
		Path path = new Path();
		// The fill path starts at the bottom under the first point, follows the points, drops to
		// the bottom under the seventh point and closes, which shades the area below the line.
		path.moveTo(axisLeft, chartPadding + chartHeight);
		for (Point point : points) {
			path.lineTo(point.x, point.y);
		}
		path.lineTo(spaceWidth * 6 + axisLeft, chartPadding + chartHeight);
		path.lineTo(axisLeft, chartPadding + chartHeight);
		canvas.drawPath(path, fillPaint);
		int lineRadius = this.dpToPx(3); // 点的半径
		for (int i = 0; i < hoursPerDayArr.length; i++) {

			// Date labels are recomputed from today's date by getDateLabel rather than read from
			// stored values.
			canvas.drawText(getDateLabel(i), spaceWidth * i + axisLeft - width
					/ 2, getHeight() - 20, xTextPaint);
			if (i > 0) {
				canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y,
						points.get(i).x, points.get(i).y, linePaint);
			}
			canvas.drawText(String.valueOf(hoursPerDayArr[i]),
					points.get(i).x - dpToPx(7), points.get(i).y - dpToPx(10),
					valuePaint);
		}
		// Dots are drawn last, a white filled circle and then the line-colored outline, so they
		// cover the line ends.
		for (Point point : points) {
			canvas.drawCircle(point.x, point.y, lineRadius, pointPaint);
			canvas.drawCircle(point.x, point.y, lineRadius, linePaint);
		}
	}

	/**
	 * 绘制每小时次数折线图
	 */
	private void drawHourChart(Canvas canvas) {

		int line_number = 5;

		int chartHeight = getHeight() - 2 * chartPadding;

		// 绘制网格
		for (int i = 0; i < line_number; i++) {
			float startX = leftMargin;
			float dotWidth = leftMargin + 6;
			float endX = getWidth() - leftMargin;
			while (dotWidth <= endX) {
				canvas.drawLine(startX, (chartPadding + (chartHeight / (line_number - 1)) * i),
						dotWidth,
						(chartPadding + (chartHeight / (line_number - 1)) * i), gridPaint);
				startX = dotWidth + 3;
				dotWidth = startX + 6;
			}
			if (i < line_number - 1) {
				String yText = (line_number - 1 - i) * 2 + "次";
				float width = 0;
				float[] widths = new float[yText.length()];
				xTextPaint.getTextWidths(yText, widths);
				for (int j = 0; j < yText.length(); j++) {
					width += widths[j];
				}

				canvas.drawText(yText, getWidth() - leftMargin - width,
						(chartPadding + (chartHeight / (line_number - 1)) * i)
								+ dpToPx(15), yTextPaint);
			}

		}

		int axisLeft = dpToPx(20);
		int axisRight = dpToPx(70);
		// With 24 points the usable width is split into 23 gaps.
		int spaceWidth = (getWidth() - axisLeft - axisRight) / (hourValues.length - 1);

		String text = "12时";
		float[] widths = new float[text.length()];
		xTextPaint.getTextWidths(text, widths);
		float width = 0;
		for (int j = 0; j < text.length(); j++) {
			width += widths[j];
		}
		// Half the width of one digit offsets each value label, which centers single-digit counts
		// over their points.
		String text1 = "1";
		float[] widths1 = new float[text1.length()];
		valuePaint.getTextWidths(text1, widths1);
		float width1 = 0;
		for (int j = 0; j < text1.length(); j++) {
			width1 += widths1[j];
		}

		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < hourValues.length; i++) {
			Point point = new Point();
			point.x = spaceWidth * i + axisLeft;
			// The hour chart's scale is fixed at 8: the top grid line stands for 8 counts, the
			// labels read 8, 6, 4 and 2, and a count of 4 sits halfway down the plot.
			float maxData = 8;
			point.y = ((int) ((float) ((maxData - hourValues[i] * 1.0f) / maxData) * chartHeight + chartPadding));
			points.add(point);
		}

		Shader shader = new LinearGradient(axisLeft, chartPadding, axisLeft,
				chartPadding + chartHeight, topColor, bottomColor,
				Shader.TileMode.REPEAT);
		fillPaint.setShader(shader);
		fillPaint.setAlpha(150);
		Path path = new Path();
		path.moveTo(axisLeft, chartPadding + chartHeight);
		for (Point point : points) {
			path.lineTo(point.x, point.y);
		}
		path.lineTo((hourValues.length - 1) * spaceWidth + axisLeft,
				chartPadding + chartHeight);
		path.lineTo(axisLeft, chartPadding + chartHeight);
		canvas.drawPath(path, fillPaint);
		int lineRadius = this.dpToPx(3); // 点的半径
		// Only hour 0, hour 12 and the last point get x labels, and the last point is labelled
		// "0时" as well.
		String[] xTexts = new String[] { "0时", "", "", "", "", "", "", "",
				"", "", "", "", "12时", "", "", "", "", "", "", "", "", "", "",
				"0时" };
		for (int i = 0; i < hourValues.length; i++) {

			canvas.drawText(xTexts[i], spaceWidth * i + axisLeft - width / 2,
					getHeight() - 20, xTextPaint);
			if (i > 0) {
				canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y,
						points.get(i).x, points.get(i).y, linePaint);
			}
			// Values are printed at every fourth hour and at the last point.
			if (i == 0 || i == 4 || i == 8 || i == 12 || i == 16 || i == 20
					|| i == 23) {
				canvas.drawText(String.valueOf(hourValues[i]), points.get(i).x
						- width1 / 2, points.get(i).y - dpToPx(10), valuePaint);
			}
		}
		for (Point point : points) {
			canvas.drawCircle(point.x, point.y, lineRadius, pointPaint);
			canvas.drawCircle(point.x, point.y, lineRadius, linePaint);
		}
	}

	/**
	 * dp 转 px
	 */
	public int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23 px.
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	/**
	 * 加载某天数据
	 */
	private String loadDayData(int i) {
		String msg;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calenda = Calendar.getInstance();
			Date date1 = new Date();
			calenda.setTime(date1);
			// i counts forward to today: i = 6 is today and i = 0 is six days back.
			calenda.add(Calendar.DATE, -(6 - i));
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
			String date = sdf1.format(calenda.getTime());
			date = date.replace("-", ".");
			msg = date;
			this.dates[i] = date;
			int min = 0;
			try {

				// Usage minutes are keyed by the full yyyy-MM-dd date; a missing or unparsable
				// value leaves min at 0.
				min = Integer.valueOf(DayUseTimePrefs.getInstance().getValue(
						(sdfTime.format(calenda.getTime()))));

			} catch (Exception e) {

			}

			// Capping at 1440, the minutes in a day, keeps maxHours within 24.
			if (min > 1440) {
				min = 1440;
			}
			minutesPerDayArr[i] = min;
			// 100 minutes gives 1.666..., which is stored as 1.66.
			hoursPerDayArr[i] = roundToTwoDecimals((min) / 60f);

		} catch (Exception e) {
			e.printStackTrace();
			msg = "";
		}
		// The returned MM.dd label is "" if formatting failed.
		return msg;

	}

	/**
	 * Uses the same date arithmetic as loadDayData and returns the day as MM.dd, with dots in
	 * place of dashes.
	 */
	private String getDateLabel(int i) {
		String date = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calenda = Calendar.getInstance();
			Date date1 = new Date();
			calenda.setTime(date1);
			calenda.add(Calendar.DATE, -(6 - i));
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
			date = sdf1.format(calenda.getTime());
			date = date.replace("-", ".");
		} catch (Exception e) {
			e.printStackTrace();
			date = "";
		}
		return date;
	}

	public float roundToTwoDecimals(float value) {
		float result = 0f;
		if (value != 0) {
			// Truncates toward zero rather than rounding: 1.239 becomes 1.23 and -0.567 becomes
			// -0.56.
			result = ((int) (value * 100)) / 100f;
		}
		return result;
	}
}
