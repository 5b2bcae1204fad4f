/*
 * Shows one month's billing figures for the sensor id read from UtilsPref. It fetches the billing
 * record for the month held in calendar, fills the amount and penalty text views, animates the
 * saving figure, and draws a pie chart of three charge types plus a speedometer for the average
 * power factor. The month comes from the fragment arguments and can be changed through a
 * month-only date picker. Each change recomputes fromDate and toDate before fetching again. When
 * the speedometer reports a selection through onSpeedSelect, the record is fetched again with that
 * pf value and only the pie chart is redrawn.
 */
package com.fenbevia.fragment;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.TODActivity;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.SpeedListner;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.valuebar.ValueBar;
import com.fenbevia.valuebar.ValueBarSelectionListener;
import com.fenbevia.view.SpeedometerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows the billing and power factor details of the selected month
 * 
 */
public class PFFragment extends Fragment implements View.OnClickListener, ValueBarSelectionListener, OnChartValueSelectedListener, SpeedListner {

	private PieChart pieChart;

	/**
	 * The TextView type here is the custom com.fenbevia.digicorp class, so each findViewById
	 * result below is cast to it.
	 */
	private TextView tvBillAmount, tvTilt, tvLowPenaltyAmount, tvSavedAmount, tvSavedAmountLable,tvOvershootAmount, tvTotalAmount, tvMonth, txtCotact,tvSelected, tvNoData;

	/**
	 * Slice labels, indexed the same way as chargeValues and the first three entries of colors;
	 * onValueSelected depends on these three orders matching.
	 */
	protected String[] mParties = new String[] { "Fixed charges", "Penalty charges", "Variable charges" };
	/**
	 * Filled from the fixcharges, penalties and othervariablecharges fields of the response, at
	 * indexes 0, 1 and 2, before the pie chart is built.
	 */
	private int[] chargeValues = new int[mParties.length];
	/**
	 * Slice colours, shared between setPieData, which adds them, and onValueSelected, which reads
	 * the swatch colour for a tapped slice by its x index.
	 */
	private ArrayList<Integer> colors = new ArrayList<Integer>();

	private SpeedometerView speedometer;

	/**
	 * The selected month, taken from the arguments and changed in place by the date picker; only
	 * its year and month matter, because the day is reset to 1.
	 */
	private Calendar calendar;

	private View viewSelected;

	public ImageView ivExpandArrow, ivRefreshPie, ivClose;

	private View rootView;

	public RelativeLayout layExpand, layDetailTitle;
	private LinearLayout layChart, layDetail;
	private ScrollView scrollView;

	private DatePickerPopWin pickerPopWin;

	/**
	 * pf is the response's avgpf, and minPf is pf minus 0.1; PFtoAngle reads minPf, so both must
	 * be set before the speedometer is drawn.
	 */
	private double pf, minPf;
	/**
	 * Query range for the billing request, set by getCurrnetMothDates; both must be set before
	 * getBilling or updateBilling builds its URL.
	 */
	private String fromDate, toDate;
	private Typeface tf;
	private UserPrefManager userPrefManager;


	/**
	 * This method used to initialize the components
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up in intCompo before the info dialog is shown, so the first billing
		// request is already under way while the dialog is open.
		rootView = inflater.inflate(R.layout.frg_pf, container, false);
		intCompo(rootView);
		showAlert();
		return rootView;
	}

	private void intCompo(View rootView) {
		// The token from this manager is sent in the Authorization header of both billing
		// requests.
		userPrefManager	= UserPrefManager.sharedManager(getActivity());

		tvBillAmount 	= (TextView) rootView.findViewById(R.id.tvBillAmount);
		tvTilt 			= (TextView) rootView.findViewById(R.id.tvTilt);
		tvSavedAmount 	= (TextView) rootView.findViewById(R.id.tvSavedAmount);
		tvSavedAmountLable 	= (TextView) rootView.findViewById(R.id.tvAmount);
		tvLowPenaltyAmount = (TextView) rootView.findViewById(R.id.tvLowPenalty);
		tvOvershootAmount 	= (TextView) rootView.findViewById(R.id.tvMDpenalty);
		tvTotalAmount 	= (TextView) rootView.findViewById(R.id.tvTotalAmount);
		txtCotact 		= (TextView) rootView.findViewById(R.id.month_btn_contact);
		tvMonth 		= (TextView) rootView.findViewById(R.id.txt_month);

		// Underlines the month label, which also opens the date picker when tapped.
		tvMonth.setPaintFlags(tvMonth.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvMonth.setOnClickListener(this);

		scrollView 	= (ScrollView) rootView.findViewById(R.id.scrollMain);
		layChart 	= (LinearLayout) rootView.findViewById(R.id.layChart);
		pieChart 	= (PieChart) rootView.findViewById(R.id.pie_chart);
		speedometer = (SpeedometerView) rootView.findViewById(R.id.halfpie_chart);
		// Kept invisible until a non-empty billing response lets initHalfPieChart draw it.
		speedometer.setVisibility(View.INVISIBLE);
		ivExpandArrow =(ImageView) rootView.findViewById(R.id.ivExpandChangeDetail);
		ivExpandArrow.setOnClickListener(this);
		ivRefreshPie 	= (ImageView) rootView.findViewById(R.id.ivHomeRefresh);
		ivRefreshPie.setOnClickListener(this);
		ivClose	= (ImageView) rootView.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(this);
		layDetail 	= (LinearLayout) rootView.findViewById(R.id.layDetail);
		layExpand 	= (RelativeLayout) rootView.findViewById(R.id.layExpand);
		layDetailTitle 	= (RelativeLayout) rootView.findViewById(R.id.layChangeTitle);
		layDetailTitle.setOnClickListener(this);


		txtCotact.setOnClickListener(this);
		viewSelected = rootView.findViewById(R.id.viewSelected);
		tvSelected = (TextView) rootView.findViewById(R.id.tvSelected);
		tvNoData= (TextView) rootView.findViewById(R.id.tvNoData);

		// get the selected month from the arguments
		calendar = (Calendar) getArguments().getSerializable("val");
		tvMonth.setText(Utils.getMonthName(calendar));
		pickerPopWin = new DatePickerPopWin.Builder(getActivity(),new DatePickerPopWin.OnDatePickedListener() {
			@Override
			public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
				// The picker reports a 1-based month, while Calendar months start at 0, so picking
				// March arrives as 3 and is stored as 2; the day is forced to 1.
				calendar.set(year, month-1, 1);
				tvMonth.setText(Utils.getMonthName(calendar));
				// Recomputes the query range before fetching, because getBilling reads fromDate
				// and toDate.
				getCurrnetMothDates(calendar);
				if (Utils.isNetworkAvailable(getActivity())) {
					getBilling();
				} else {
					Utils.ShowToast(getActivity(),
							getString(R.string.error_internet));
				}
			}

		}).dateChose(Utils.getFormetedDate(calendar.getTime()))
				.build();
		// Only month and year are chosen, which matches the way the day is ignored in the
		// callback.
		pickerPopWin.hideDay(true);
		// Must run after layExpand and ivExpandArrow are found, because it checks and may collapse
		// that section.
		getCurrnetMothDates(calendar);

		if (Utils.isNetworkAvailable(getActivity())) {
			getBilling();
		} else {
			Utils.ShowToast(getActivity(),
					getString(R.string.error_internet));
		}		
	}

	// custom alert
	private void showAlert() {
		// A one-time info dialog shown on each creation of the view; cancelling it only dismisses
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Info");
		builder.setMessage(
				"Move the needle to know your PF Rebate/Penalty")
				.setCancelable(true)
				.setPositiveButton("OK, GOT IT",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// draw the pie chart
	private void initPieChart() {
		// enable hole and configure
		pieChart.setUsePercentValues(true);
		pieChart.setDescription("");
		pieChart.setOnChartValueSelectedListener(this);
		pieChart.setDragDecelerationFrictionCoef(0.95f);
		// The hole's centre text shows the sum of the three charges, so chargeValues must be
		// filled before this call.
		pieChart.setCenterText(generateCenterSpannableText());
		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColorTransparent(true);
		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);
		pieChart.setHoleRadius(60f);
		pieChart.setTransparentCircleRadius(60f);
		pieChart.setDrawCenterText(true);
		pieChart.setTouchEnabled(true);
		// A fixed start angle of 180 with rotation off keeps the slices in the same place between
		// redraws.
		pieChart.setRotationAngle(180);
		pieChart.setRotationEnabled(false);
		pieChart.setHighlightPerTapEnabled(true);

		pieChart.setDrawSliceText(false);

		// customize legends
		Legend l = pieChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		l.setTypeface(tf);
		l.setYOffset(2f);
		l.setYEntrySpace(2f);
		l.setTextSize(12f);
		l.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
		// set data to pie chart
		setPieData();
	}

	// draw the half pie chart
	private void initHalfPieChart() {
		// Hides the no-data message shown by a previous empty or failed response.
		speedometer.setVisibility(View.VISIBLE);
		tvNoData.setVisibility(View.GONE);
		// Registers this fragment as the SpeedListner, so the speedometer's selections arrive in
		// onSpeedSelect.
		speedometer.setListner(this);
		speedometer.setMaxSpeed(180);
		speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
			@Override
			public String getLabelFor(double progress, double maxProgress) {
				// Scale labels are the progress value rounded to a whole number.
				return String.valueOf((int) Math.round(progress));
			}
		});

		speedometer.setDefaultColor(getActivity().getResources().getColor(R.color.bar_red));
		speedometer.setMajorTickStep(5);

		speedometer.setMinorTicks(15);
		// Three coloured bands split at the angle from PFtoAngle: red from 0 to the angle, a
		// 1-wide white marker, then green up to 180. For example, with pf 0.95, minPf is 0.85 and
		// the angle works out to about 120, so red spans 0 to about 120 and green about 121 to
		// 180.
		speedometer.addColoredRange(0, PFtoAngle(pf), getActivity().getResources().getColor(R.color.bar_red));
		speedometer.addColoredRange(PFtoAngle(pf), PFtoAngle(pf) + 1, Color.WHITE);
		speedometer.addColoredRange(PFtoAngle(pf) + 1, 180, getActivity().getResources().getColor(R.color.bar_green));

		// Sets the speedometer's value to the same angle, so it starts on the white marker between
		// the bands.
		speedometer.setSpeed(PFtoAngle(pf), 2000, 200);
		speedometer.setMinValue(String.valueOf(minPf));
	}

	private SpannableString generateCenterSpannableText() {
		// Sum of the three charges; for example 1000, 250 and 3000 give 4250 before formatting.
		int all = chargeValues[0] + chargeValues[1] + chargeValues[2];
		String main = Utils.getFormatedValue(all)
				+ "\n Overall charges";
		SpannableString s = new SpannableString(main);
		// The formatted total, up to its own length, is drawn 1.5 times larger, bold and black;
		// the caption after it is gray at normal size.
		s.setSpan(new RelativeSizeSpan(1.5f), 0,
				Utils.getFormatedValue(all).length(),
				0);
		s.setSpan(new StyleSpan(Typeface.BOLD), 0, Utils.getFormatedValue(all).length(), 0);
		s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, Utils.getFormatedValue(all).length(), 0);
		s.setSpan(
				new ForegroundColorSpan(Color.GRAY),
				Utils.getFormatedValue(all).length(),
				main.length(),
				0);
		s.setSpan(new RelativeSizeSpan(1.0f), Utils.getFormatedValue(all).length(), main.length(), 0);
		s.setSpan(new ForegroundColorSpan(Color.GRAY), main.length(), s.length(), 0);
		return s;
	}

	// set data to pie chart
	private void setPieData() {
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		// One entry per charge, with x index equal to the array index; that x index is what
		// onValueSelected later uses to look up the label and colour.
		for (int i = 0; i < chargeValues.length; i++)
			yVals1.add(new Entry(chargeValues[i], i));

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < chargeValues.length; i++)
			xVals.add(mParties[i % mParties.length]);

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(2f);

		// Colours are appended in slice order: blue for fixed, red for penalty, and the blank
		// colour for variable charges; the fourth colour has no matching slice.
		colors.add(getActivity().getResources().getColor(R.color.home_chart_blue));
		colors.add(getActivity().getResources().getColor(R.color.bar_red));
		colors.add(getActivity().getResources().getColor(R.color.bar_blank));
		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);
		dataSet.setSelectionShift(2f);

		// instantiate PieData object now
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setDrawValues(true);
		data.setValueTextColor(Color.WHITE);
		// Replacing the data and clearing highlights means a slice selected before a refetch is no
		// longer marked.
		pieChart.setData(data);

		// undo all highlights
		pieChart.highlightValues(null);

		// update pie chart
		pieChart.invalidate();

	}

	/**
	 * Capture the button clicks
	 */
	@Override
	public void onClick(View view) {
		// The expand icon and the title row share one case, so tapping either toggles the detail
		// section.
		switch (view.getId()) {
			case R.id.ivHomeRefresh:
				if (Utils.isNetworkAvailable(getActivity())) {
					getBilling();
				} else {
					Utils.ShowToast(getActivity(),
							getString(R.string.error_internet));
				}
				break;
			case R.id.txt_month:
				pickerPopWin.showPopWin(getActivity());
				break;
			case R.id.month_btn_contact:
				((TODActivity) getActivity()).setTitleName("Contact Us");
				ContactUsFragment contactUsFragment = new ContactUsFragment();
				// The contact screen is added on top of this fragment and put on the back stack,
				// so onBackClick can pop it.
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.container, contactUsFragment)
						.addToBackStack(null).commit();
				break;
			case R.id.layChangeTitle:
			case R.id.ivExpandChangeDetail:
				// The icon is set to show the action the next tap will perform, and the layout is
				// then animated to the new state.
				if (layExpand.getVisibility() == View.VISIBLE) {
					ivExpandArrow
							.setImageResource(R.drawable.expand_icon);
					collapse(layExpand);

				} else {
					ivExpandArrow
							.setImageResource(R.drawable.collapse_icon);
					expand(layExpand);
				}
				break;
			case R.id.ivClose:
				// Returns from the slice detail panel to the chart panel that onValueSelected hid.
				if (layChart.getVisibility() == View.GONE) {
					layChart.setVisibility(View.VISIBLE);
					layDetail.setVisibility(View.GONE);
				}
				break;
		}
	}

	private void getBilling() {

		// The progress dialog is a static shared with HomeActivity; a new one is shown only when
		// none exists or the existing one is hidden, so overlapping requests reuse one dialog.
		if (HomeActivity.DIALOG != null) {
			if (!HomeActivity.DIALOG.isShowing()) {
				HomeActivity.DIALOG = Utils.showProgress(getActivity());
			}
		} else {
			HomeActivity.DIALOG = Utils.showProgress(getActivity());
		}

		// The query sends the sensor id and the month range; the server is expected to answer with
		// a JSON array of billing records.
		String url = "https://billing.example:8090/api/billing/?" + "sensorid="
				+ new UtilsPref(getActivity()).getSensorId()+"&fromdate="+ fromDate+"&todate="+toDate;
		System.out.println("URL "+url);
		// The callback runs when the request completes; result is null when the request failed or
		// the body could not be read as a JSON array, and that case falls through to the NA
		// display below.
		Ion.with(getActivity()).load(url).setHeader("Authorization", "token:"+userPrefManager.getToken()).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception e, JsonArray result) {
				System.out.println("response "+result);
				if(result != null){
					try {
						JSONArray jsonArray = new JSONArray(result.toString());
						if (jsonArray.length() > 0) {
							tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null,
									null, null);
							tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null,
									null, null);

							// Only the first record of the array is used; opt getters return 0 for
							// missing fields, so absent amounts show as zero rather than failing.
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							tvBillAmount.setText(Utils.getFormatedValue(jsonObject.optLong("amount")));
							tvLowPenaltyAmount.setText(Utils.getFormatedValue(jsonObject.optLong("PFPenalties")));
							tvOvershootAmount.setText(Utils.getFormatedValue(jsonObject.optLong("MDPenalties")));
							// The total shown is PF penalties plus MD penalties, for example 1200
							// plus 300 giving 1500; it is not the bill amount.
							tvTotalAmount.setText(Utils.getFormatedValue(jsonObject.optLong("PFPenalties")+jsonObject.optLong("MDPenalties")));

							ValueAnimator animator = new ValueAnimator();
							int amt = jsonObject.optInt("saving");
							// A saving of exactly 0 leaves the colour and label from the previous
							// response unchanged.
							if (amt > 0) {
								tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.bar_green));
								tvSavedAmountLable.setText("Amount Saved");
							} else if (amt < 0) {
								tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.bar_red));
								tvSavedAmountLable.setText("Amount Lost");
							}
							// Counts the displayed saving from 0 to the saving over 1.5 seconds;
							// the custom evaluator keeps the values integers, so toString can be
							// parsed as a long, and at fraction 0.5 with a saving of -500 the
							// value is -250.
							animator.setObjectValues(0, amt);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									tvSavedAmount.setText(Utils.getFormatedValue(Long.parseLong(animation.getAnimatedValue().toString())));
								}
							});
							animator.setEvaluator(new TypeEvaluator<Integer>() {
								public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
									return Math.round(startValue + (endValue - startValue) * fraction);
								}
							});
							animator.setDuration(1500);
							animator.start();

							// If avgpf is missing, optDouble gives NaN, minPf is also NaN, and
							// PFtoAngle then returns 0.
							pf = jsonObject.optDouble("avgpf");
							minPf = pf - 0.1;
							chargeValues[0] = jsonObject.optInt("fixcharges");
							chargeValues[1] = jsonObject.optInt("penalties");
							chargeValues[2] = jsonObject.optInt("othervariablecharges");
							// The speedometer is drawn before the pie chart, and both read the
							// fields set just above.
							initHalfPieChart();
							initPieChart();
						}else {
							tvBillAmount.setText("NA");
							tvSavedAmount.setText("NA");
							tvTilt.setText("");
							tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null,
									null, null);
							tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(null, null,
									null, null);
							tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
							speedometer.setVisibility(View.INVISIBLE);
							tvNoData.setVisibility(View.VISIBLE);
							pieChart.clear();
							pieChart.setTouchEnabled(false);
							if (getActivity() != null)
								Utils.ShowToast(getActivity(),getString(R.string.error_nodata));
						}
					} catch (JSONException e1) {
						// Parse or view errors are only printed; the views keep whatever they held
						// before, and the progress dialog is still hidden below.
						e1.printStackTrace();
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}else {
					speedometer.setVisibility(View.INVISIBLE);
					tvNoData.setVisibility(View.VISIBLE);
					tvBillAmount.setText("NA");
					tvSavedAmount.setText("NA");
					tvTilt.setText("");
					tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					if (getActivity() != null)
						tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
					pieChart.clear();
					pieChart.setTouchEnabled(false);
					if (getActivity() != null)
						Utils.ShowToast(getActivity(),getString(R.string.error_nodata));
				}
				// Runs on every completion path, including failures, so the progress dialog never
				// stays open after a response.
				Utils.HideProgress(HomeActivity.DIALOG);
			}
		});
	}

	/**
	 * Same request as getBilling with the pf chosen on the speedometer added as a query parameter.
	 * On success it updates the text views and the pie chart but leaves the speedometer as the
	 * user set it; an empty array shows no toast.
	 */
	private void updateBilling(String pfValue) {

		if (HomeActivity.DIALOG != null) {
			if (!HomeActivity.DIALOG.isShowing()) {
				HomeActivity.DIALOG = Utils.showProgress(getActivity());
			}
		} else {
			HomeActivity.DIALOG = Utils.showProgress(getActivity());
		}

		String url = "https://billing.example:8090/api/billing/?" + "sensorid="
				+ new UtilsPref(getActivity()).getSensorId()+"&fromdate="+ fromDate+"&todate="+toDate+"&pf="+pfValue;
		System.out.println("URL "+url);
		Ion.with(getActivity()).load(url).setHeader("Authorization", "token:"+userPrefManager.getToken()).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception e, JsonArray result) {
				System.out.println("response "+result);
				if(result != null){
					try {
						JSONArray jsonArray = new JSONArray(result.toString());
						if (jsonArray.length() > 0) {
							tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null,
									null, null);
							tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null,
									null, null);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							tvBillAmount.setText(Utils.getFormatedValue(jsonObject.optLong("amount")));
							tvLowPenaltyAmount.setText(Utils.getFormatedValue(jsonObject.optLong("PFPenalties")));
							tvOvershootAmount.setText(Utils.getFormatedValue(jsonObject.optLong("MDPenalties")));
							tvTotalAmount.setText(Utils.getFormatedValue(jsonObject.optLong("PFPenalties")+jsonObject.optLong("MDPenalties")));

							int amt = jsonObject.optInt("saving");
							if (amt > 0) {
								tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.bar_green));
								tvSavedAmountLable.setText("Amount Saved");
							} else if (amt < 0) {
								tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.bar_red));
								tvSavedAmountLable.setText("Amount Lost");
							}
							ValueAnimator animator = new ValueAnimator();
							// Same integer count-up as in getBilling, from 0 to the new saving.
							animator.setObjectValues(0, amt);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate (ValueAnimator animation){
									tvSavedAmount.setText(Utils.getFormatedValue(Long.parseLong(animation.getAnimatedValue().toString())));
								}
							});
							animator.setEvaluator(new TypeEvaluator<Integer>() {
								public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
									return Math.round(startValue + (endValue - startValue) * fraction);
								}
							});
							animator.setDuration(1500);
							animator.start();

							pf = jsonObject.optDouble("avgpf");
							minPf = pf - 0.1;
							chargeValues[0] = jsonObject.optInt("fixcharges");
							chargeValues[1] = jsonObject.optInt("penalties");
							chargeValues[2] = jsonObject.optInt("othervariablecharges");
							// Only the pie chart is rebuilt, so the needle position chosen by the
							// user is kept.
							initPieChart();
						}else {
							tvBillAmount.setText("NA");
							tvSavedAmount.setText("NA");
							tvTilt.setText("");
							tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null,
									null, null);
							tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(null, null,
									null, null);
							tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
							speedometer.setVisibility(View.INVISIBLE);
							tvNoData.setVisibility(View.VISIBLE);
							pieChart.clear();
							pieChart.setTouchEnabled(false);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}else {
					tvBillAmount.setText("NA");
					tvSavedAmount.setText("NA");
					tvTilt.setText("");
					tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					if (getActivity() != null)
						tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
					speedometer.setVisibility(View.INVISIBLE);
					tvNoData.setVisibility(View.VISIBLE);
					pieChart.clear();
					pieChart.setTouchEnabled(false);
					if (getActivity() != null)
						Utils.ShowToast(getActivity(),getString(R.string.error_nodata));
				}
				Utils.HideProgress(HomeActivity.DIALOG);
			}
		});
	}

	@Override
	public void onSelectionUpdate(float val, float maxval, float minval,
			ValueBar bar) {

	}

	@Override
	public void onValueSelected(float val, float maxval, float minval,
			ValueBar bar) {

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// A tapped slice hides the chart and shows the detail panel, with a swatch and label taken
		// from that slice's x index; ivClose or a collapse reverses this.
		layChart.setVisibility(View.GONE);
		layDetail.setVisibility(View.VISIBLE);
		viewSelected.setBackgroundColor(colors.get(e.getXIndex()));
		tvSelected.setText(mParties[e.getXIndex()]);
	}

	@Override
	public void onNothingSelected() {

	}

	public void expand(final View view) {
		// Measures the view's natural height before it is shown, so the animation knows the height
		// to grow to.
		view.measure(
				RelativeLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		final int targetHeight = view.getMeasuredHeight();

		// Starts the layout at 1 pixel before making it visible, so it appears collapsed on the
		// first frame.
		view.getLayoutParams().height = 1;
		view.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Grows the height in proportion to animation time and switches to WRAP_CONTENT at
				// the end, so later content changes can still resize the section.
				view.getLayoutParams().height = interpolatedTime == 1
						? FrameLayout.LayoutParams.WRAP_CONTENT
						: (int)(targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// Duration is the height in density-independent pixels plus 200 ms; for example 600 px at
		// density 2 gives 300 plus 200, which is 500 ms.
		a.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density) + 200);
		view.startAnimation(a);
		// scroll down smoothly so the expanded section is visible

		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ValueAnimator realSmoothScrollAnimation =
						ValueAnimator.ofInt(scrollView.getScrollY(), (rootView.getBottom()- 20));
				realSmoothScrollAnimation.setDuration(1000);
				realSmoothScrollAnimation.addUpdateListener( new ValueAnimator.AnimatorUpdateListener(){
					@Override
					public void onAnimationUpdate(ValueAnimator animation){
						int scrollTo = (Integer) animation.getAnimatedValue();
						scrollView.scrollTo(0, scrollTo);
					}
				});
				realSmoothScrollAnimation.start();
			}
		}, 400);

	}

	public void collapse(final View view) {
		// Shrinks from the last measured height, the one left by expand or by layout.
		final int initialHeight = view.getMeasuredHeight();
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame the section is hidden and the chart panel is restored, closing
				// any slice detail along with it.
				if(interpolatedTime == 1){
					view.setVisibility(View.GONE);
					layChart.setVisibility(View.VISIBLE);
					layDetail.setVisibility(View.GONE);
				}else{
					view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// Uses the same timing rule as expand: the height in density-independent pixels plus 200
		// ms.
		a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density) + 200);
		view.startAnimation(a);
	}

	/**
	 * Returns true when a back-stack entry, such as the contact screen, was popped; false lets the
	 * caller handle back itself.
	 */
	public boolean onBackClick() {
		boolean isBack = false;
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getActivity().getSupportFragmentManager().popBackStack();
			isBack = true;
		} else {
			isBack = false;
		}
		return isBack;
	}

	/***
	 * get start and end date of the given month
	 * @param cal
	 */
	public void getCurrnetMothDates(Calendar cal){
		tvTilt.setText(Utils.isCurrentMont(cal));
		{// first day of the given month and first day of the next month
			// Works on a copy so the caller's calendar keeps its own day.
			Calendar aCalendar = (Calendar) cal.clone();
			// fromDate is the first day of the month and toDate the first day of the next; for
			// example a December calendar gives December 1 and January 1 of the following year,
			// because Calendar.add rolls the year over.
			aCalendar.set(Calendar.DATE, 1);
			Date firstDateOfPreviousMonth = aCalendar.getTime();
			fromDate = Utils.getFormetedDate(firstDateOfPreviousMonth);
			aCalendar.add(Calendar.MONTH, 1);
			Date lastDateOfPreviousMonth = aCalendar.getTime();
			toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);
		}

		// A month change also closes the detail section, which restores the chart panel at the end
		// of the animation.
		if (layExpand.getVisibility() == View.VISIBLE) {
			ivExpandArrow
					.setImageResource(R.drawable.expand_icon);
			collapse(layExpand);

		}
	}

	/***
	 * Convert PF value to the Angle
	 * @param pf
	 */
	private int PFtoAngle(double pf){
		// The angle is derived from the minPf field as 18 divided by (1 - minPf), truncated to an
		// int; with pf 0.9, minPf is 0.8 and the result is about 90.
		int angle = (int) (18 / (float)(1 - minPf));
		return angle;
	}

	@Override
	public void onSpeedSelect(String val) {
		// Called with the speedometer's selected value, which is sent as the pf query parameter of
		// a new request when a network is available.
		if (Utils.isNetworkAvailable(getActivity())) {
			updateBilling(val);
		} else {
			Utils.ShowToast(getActivity(),
					getString(R.string.error_internet));
		}
	}
}
