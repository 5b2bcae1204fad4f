/*
 * Static helpers shared across the app: a blocking progress dialog and its dismiss, toasts, a
 * network check, field checks, the time-series URL builder, number and currency formatting, and
 * date formatters. The date helpers take one of three inputs: a Calendar, epoch seconds
 * (multiplied by 1000 first) or epoch milliseconds. Every date string comes from a new
 * SimpleDateFormat in the device's default locale and time zone, so month names follow the device
 * language. The dialog that showProgress returns is the one to hand to HideProgress.
 */
package com.fenbevia.utill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.fenbevia.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /* Progress dialog */
    public static Dialog showProgress(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        // Back cannot close it, so every caller must close it with HideProgress.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void HideProgress(Dialog dialog) {
        try {
            // Passing null or an already dismissed dialog does nothing, so HideProgress may be
            // called more than once.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The activity of the dialog may be gone already.
        }
    }

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that case counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when this app's own package is not found; the caller then gets an empty
            // string.
            return "";
        }
    }

    /* Field checks */
    public static boolean isEmpty(EditText editText) {
        // Text made only of spaces counts as empty because it is trimmed first.
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static float getScreenDensity(Context context) {
        // The factor that turns dp into pixels: multiply a dp size by it.
        return context.getResources().getDisplayMetrics().density;
    }

    /* [0] the part up to the baseline or contract demand, [1] the excess above it */
    public static int[] getColors(Context context) {
        // Callers read the two colours by index, as the comment above describes.
        return new int[]{context.getResources().getColor(R.color.bar_chart_green),
                context.getResources().getColor(R.color.bar_red)};
    }

    /* Position in R.array.unit_items_pf to the reading type id stored by SplashActivity */
    public static String getReadingTypeId(Context context, int position) {
        UtilsPref pref = new UtilsPref(context);
        // Positions 1 to 9 map to their own preference ids; 0 and any other value, including
        // out-of-range ones, fall back to the kWh id.
        switch (position) {
            case 1:
                return String.valueOf(pref.getKVA());
            case 2:
                return String.valueOf(pref.getPF());
            case 3:
                return String.valueOf(pref.getKW());
            case 4:
                return String.valueOf(pref.getKVAH());
            case 5:
                return String.valueOf(pref.getVRY());
            case 6:
                return String.valueOf(pref.getVBY());
            case 7:
                return String.valueOf(pref.getIR());
            case 8:
                return String.valueOf(pref.getIB());
            case 9:
                return String.valueOf(pref.getF());
            default:
                return String.valueOf(pref.getKWH());
        }
    }

    public static String getUrl(String sensorId, String readingTypeId, String fromDate, String toDate, String interval) {
        // Parameters are appended unencoded in this fixed order. For example,
        // getUrl("5","3","2024-05-01","2024-05-31","day") ends in
        // sensorid=5&readingtypeid=3&fromdate=2024-05-01&todate=2024-05-31&interval=day.
        return GlobalConstants.URL_API + GlobalConstants.TIME_SERIES + "sensorid=" + sensorId
                + "&readingtypeid=" + readingTypeId + "&fromdate=" + fromDate
                + "&todate=" + toDate + "&interval=" + interval;
    }

    /* Numbers */
    public static String getFormatedValue(long value) {
        // DecimalFormat repeats the last group size, which is three here, so 1234567 prints as
        // 1,234,567 and no decimals are kept.
        return new DecimalFormat("##,##,##,###").format(value);
    }

    public static String getFormatedValue(float value) {
        // Rounds half-even to a whole number: 12.5f gives 12 and 13.5f gives 14.
        return new DecimalFormat("##,##,##,###").format(value);
    }

    /* Consumption with a 3-character unit: kWh, or MWh from 100,000 kWh on; "NA" for no value */
    public static String getDataWithUnit(double value) {
        if (Double.isNaN(value)) {
            return "NA";
        }
        DecimalFormat format = new DecimalFormat("#,##0.##");
        // For example, 99999.5 prints as 99,999.5kWh and 250000 prints as 250MWh, with no space
        // before the unit; negative values always stay in kWh.
        if (value >= 100000) {
            return format.format(value / 1000) + "MWh";
        }
        return format.format(value) + "kWh";
    }

    public static String getDataWithUnit(long value) {
        // Widened to double, so a long can never reach the NaN branch.
        return getDataWithUnit((double) value);
    }

    /* Amount in lakh ("Lac") or crore ("Cr."); "" below one lakh */
    public static String convertInCrore(long amount) {
        DecimalFormat format = new DecimalFormat("0.##");
        // For example, 25000000 gives 2.5Cr., 150000 gives 1.5Lac and 99999 gives an empty string.
        if (amount >= 10000000) {
            return format.format(amount / 10000000.0) + "Cr.";
        } else if (amount >= 100000) {
            return format.format(amount / 100000.0) + "Lac";
        }
        return "";
    }

    public static String getChartToolTipValue(float value) {
        // Always two decimals and a spaced unit, unlike getDataWithUnit: 3.5f gives "3.50 kWh".
        return new DecimalFormat("0.00").format(value) + " kWh";
    }

    /* Dates */
    private static String format(String pattern, Date date) {
        // A new formatter is made on each call, so calls from several threads never share
        // SimpleDateFormat's mutable state.
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String reformat(String from, String to, String date) {
        try {
            // When date does not match the from pattern, today's date in the to pattern is
            // returned instead of an error.
            return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(date));
        } catch (ParseException e) {
            return new SimpleDateFormat(to).format(new Date());
        }
    }

    public static String getFormetedDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /* e.g. Jan'17 */
    public static String getMonthName(Calendar calendar) {
        // Two single quotes in a pattern print one literal apostrophe.
        return format("MMM''yy", calendar.getTime());
    }

    /* Jan17 (getMonthName without the apostrophe) to 2017-01-01 */
    public static String getSmallDateForPicker(String date) {
        // The day is always 01 because the output pattern writes it as literal digits. Input that
        // still has the apostrophe, such as Jan'17, fails to parse and falls back to the first of
        // the current month.
        return reformat("MMMyy", "yyyy-MM-01", date);
    }

    /* e.g. January 2017 */
    public static String getMonthNameFull(Calendar calendar) {
        return format("MMMM yyyy", calendar.getTime());
    }

    public static String getYear(Calendar calendar) {
        return format("yyyy", calendar.getTime());
    }

    /* e.g. 14 Jan 2017 */
    public static String getDateName(Calendar calendar) {
        return format("dd MMM yyyy", calendar.getTime());
    }

    /* 14 Jan 2017 (getDateName) to 2017-01-14 */
    public static String getDateForPicker(String date) {
        return reformat("dd MMM yyyy", "yyyy-MM-dd", date);
    }

    public static String getDateForPicker(Calendar calendar) {
        return format("yyyy-MM-dd", calendar.getTime());
    }

    public static boolean isCurrentMonth(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        // Compares year and month only, in the default time zone; the day is ignored.
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    /* Caption of the figures: "Till date" for the current month, else "Total" */
    public static String isCurrentMont(Calendar calendar) {
        return isCurrentMonth(calendar) ? "Till date" : "Total";
    }

    /* The arguments below are epoch seconds */
    public static String getDate(long time) {
        // Multiplying by 1000 turns seconds into the milliseconds Date expects; a millisecond
        // input would land far in the future.
        return format("dd", new Date(time * 1000));
    }

    public static String getTime(long time) {
        // Gives the same output as getTimeHours: the hour of day on the 24-hour clock, 00 to 23.
        return format("HH", new Date(time * 1000));
    }

    public static String getTimeHours(long time) {
        return format("HH", new Date(time * 1000));
    }

    public static String getTimeMonth(long time) {
        // Gives the same output as getDateMonth; getYearFromMilSec and getDateYear likewise match
        // each other.
        return format("MMM", new Date(time * 1000));
    }

    public static String getYearFromMilSec(long time) {
        return format("yyyy", new Date(time * 1000));
    }

    public static Date getFullDate(long time) {
        return new Date(time * 1000);
    }

    public static String getDateMonth(long time) {
        return format("MMM", new Date(time * 1000));
    }

    public static String getDateYear(long time) {
        return format("yyyy", new Date(time * 1000));
    }

    /* The arguments below are epoch milliseconds */
    public static String getDateFromMilisecond(long time) {
        // Unlike the helpers above, the input here is already in milliseconds.
        return format("dd MMM yyyy", new Date(time));
    }

    public static String getDateFromMilisecondSubtitle(long time) {
        // Uses the 12-hour clock with an AM/PM marker, for example 02:05 PM.
        return format("hh:mm a", new Date(time));
    }

    public static String getDateFromMilisecondDate(long time) {
        return format("yyyy-MM-dd", new Date(time));
    }

    /* The same day in the next month, e.g. 01 Jun 2024 */
    public static String getDatefullNextMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.add clamps to the last day of a shorter month, so 31 Jan gives 28 or 29 Feb.
        calendar.add(Calendar.MONTH, 1);
        return format("dd MMM yyyy", calendar.getTime());
    }

    /* First day of the month, e.g. 2024-05-01 00:00:00 */
    public static String getFromDateReport(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The time part is literal text in the pattern, so the output reads 00:00:00 whatever the
        // hour in time.
        return format("yyyy-MM-dd 00:00:00", calendar.getTime());
    }

    /* Last day of the month, e.g. 2024-05-31 23:59:59 */
    public static String getToDateReport(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // getActualMaximum gives the length of that month, for example 29 for February 2024.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format("yyyy-MM-dd 23:59:59", calendar.getTime());
    }

    public static String getFormetedDateReport(Date date) {
        // A full 24-hour timestamp, for example 2024-05-14 09:30:00.
        return format("yyyy-MM-dd HH:mm:ss", date);
    }
}
