/*
 * Turns app values into display text through the parent bundle lookup, and every localized string
 * passes through the overridden get, which first rewrites the key into camel case. Enum values,
 * month numbers and weekday numbers map to fixed bundle keys. Epoch-millisecond timestamps are
 * split with Joda-Time into day, month and year before the month name is looked up. Numbers go
 * through three shared DecimalFormat instances, and two boolean settings live in a libGDX
 * Preferences store opened lazily on first use, one of which fixTemperature reads.
 */
package ru.calrinor.eggscounter.gui.localemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;

import ru.calrinor.eggscounter.Tag;

public class EggsLocaleManager extends LocaleManager {
    /**
     * Splits on single spaces, upper-cases the first character of every word after the first,
     * joins the words and then drops all hyphens, e.g. "feed morning" gives "feedMorning" and "a-b
     * c" gives "abC"; keys that are already camel case and have no hyphen pass through unchanged.
     */
    public String prepareKeyForBundle(String key) {
        String[] res = key.split(" ");
        for (int i = 1; i < res.length; i++) {
            char[] tmp = res[i].toCharArray();
            // Two spaces in a row produce an empty token, which is skipped here and adds nothing
            // to the result.
            if (tmp.length > 0) {
                tmp[0] = Character.toUpperCase(tmp[0]);
            }
            res[i] = new String(tmp);
        }
        String ret = "";
        for (String s : res)
            ret += s;
        return ret.replaceAll("-", "");
    }

    /**
     * Every lookup in this class, including the month, bird and parameter helpers, goes through
     * this rewrite before reaching the bundle, so keys passed here may contain spaces.
     */
    @Override
    public String get(String key,Object... args) {
        return super.get(prepareKeyForBundle(key),args);
    }
    /**
     * A null birdType throws NullPointerException from the enum switch; the non-localized
     * "Undefined" is returned only for constants without a case.
     */
    public String getBirdName(Tag.FamilyType birdType){

            switch (birdType) {
                case CHICKEN:
                    return get("chicken");
                case QUAIL:
                    return get("quail");
                case GUINEA_FAWL:
                    return get("guineaFawl");
                case MUSK_DUCK:
                    return get("muskDucks");
                case TURKEY:
                    return get("turkey");
                case DUCK:
                    return get("duck");
                case GOOSE:
                    return get("goose");
                case PIGEON:
                    return get("pigeon");
                case OSTRICH:
                    return get("ostrich");
                case OTHER:
                    return get("other");
                default:
                    break;
            }
        return "Undefined";
    }
    /**
     * Takes Joda's month numbering, where 1 is January and 12 is December; any other value yields
     * an empty string instead of a bundle lookup.
     */
    public String get_month(int month) {
        switch (month) {
            case 1:
                return get("january");
            case 2:
                return get("february");
            case 3:
                return get("march");
            case 4:
                return get("april");
            case 5:
                return get("may");
            case 6:
                return get("june");
            case 7:
                return get("july");
            case 8:
                return get("august");
            case 9:
                return get("september");
            case 10:
                return get("october");
            case 11:
                return get("november");
            case 12:
                return get("december");
        }
        return "";
    }

    public String get_short_month(int month) {
        switch (month) {
            case 1:
                return get("januaryShort");
            case 2:
                return get("februaryShort");
            case 3:
                return get("marchShort");
            case 4:
                return get("aprilShort");
            case 5:
                return get("mayShort");
            case 6:
                return get("juneShort");
            case 7:
                return get("julyShort");
            case 8:
                return get("augustShort");
            case 9:
                return get("septemberShort");
            case 10:
                return get("octoberShort");
            case 11:
                return get("novemberShort");
            case 12:
                return get("decemberShort");
        }
        return "";
    }

    /**
     * Constants without a case fall through to the localized "selectParameter" prompt rather than
     * an error.
     */
    public String getParameterName(Tag.FamilyParameter parameter) {
        switch (parameter) {
            case EGGS:
                return get("eggs");
            case BOYS:
                return get("boys");
            case BABY:
                return get("baby");
            case GIRLS:
                return get("girls");
            case TEMPERATURE:
                return get("temperature");
            case FEED_TITLE:
                return get("feedTitle");
            case FEED_AMOUNT:
                return get("feedAmount");
            case FEED_MORNING:
                return get("feedMorning");
            case FEED_AFTERNOON:
                return get("feedAfternoon");
            case FEED_EVENING:
                return get("feedEvening");
            case WATER_AMOUNT:
                return get("water");
            case PILLS_TITLE:
                return get("pills");
            case CLEANING:
                return get("cleaning");
            case DAY_COMMENTS:
                return get("comments");
            default:
                break;
        }
        return get("selectParameter");
    }

    /**
     * Shared by getDateTimeString, which re-applies its pattern on every call before formatting.
     */
    private SimpleDateFormat df = new SimpleDateFormat();
    /**
     * Prints no decimals, so getSuccessPercent(1, 3) computes 33.33 and shows "33%".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##");
    /**
     * Prints at most one decimal, used for converted temperatures.
     */
    private DecimalFormat floatFormat = new DecimalFormat("#.#");
    /**
     * Prints at most two decimals with no trailing zeros, e.g. 3.456 gives "3.46" and 12.5 gives
     * "12.5".
     */
    private DecimalFormat costFormat = new DecimalFormat("#.##");

    public String getDayMonthString(long date) {
        // The DateTime(long) constructor reads the millis in the default time zone, so day and
        // month follow the device's zone; for day 5 of month 3 this returns "5 " followed by the
        // localized March name.
        DateTime dt = new DateTime(date);
        return dt.getDayOfMonth() + " " + get_month(dt.getMonthOfYear());
    }

    public String getDateString(long date) {
        DateTime dt = new DateTime(date);
        return dt.getDayOfMonth() + " " + get_month(dt.getMonthOfYear()) + " " + dt.getYear();
    }

    public String getDateTimeString(long date) {
        df.applyPattern("dd.MM.yyyy (HH:mm)");
        return df.format(new Date(date));
    }

    public String getShortDateString(long date) {
        DateTime dt = new DateTime(date);
        return dt.getDayOfMonth() + " " + get_short_month(dt.getMonthOfYear());
    }

    public String getFullShortDateString(long date) {
        DateTime dt = new DateTime(date);
        return dt.getDayOfMonth() + " " + get_short_month(dt.getMonthOfYear()) + " " + dt.getYear();
    }

    public String getMonthYearDateString(long date) {
        DateTime dt = new DateTime(date);
        return get_month(dt.getMonthOfYear()) + " " + dt.getYear();
    }

    public String getShortMonthString(long date) {
        DateTime dt = new DateTime(date);
        return get_short_month(dt.getMonthOfYear()) + " " + dt.getYear();
    }

    public String getYearDateString(long date) {
        DateTime dt = new DateTime(date);
        return "" + dt.getYear();
    }

    /**
     * The result is the localized years part (only when above zero), the months part and a day
     * count, joined by single spaces; under one year the string starts with a space.
     */
    public String getAgeString(long date) {
        LocalDate now = LocalDate.now();
        // fromDateFields reads the Date in the default time zone, dropping the time of day before
        // the period is measured.
        LocalDate birth = LocalDate.fromDateFields(new Date(date));

        // The standard period type also splits out weeks, so they are folded back into days below:
        // 1 year, 2 months, 1 week and 3 days becomes ageYears(1), ageMonths(2) and ageDays(10).
        Period period = new Period(birth, now);
        String years = "";
        if (period.getYears() > 0) {
            years = get("ageYears", period.getYears());
        }
        String months = get("ageMonths", period.getMonths());
        String days = get("ageDays", period.getDays() + period.getWeeks() * 7);
        // The months part is left out only when its formatted text comes back empty.
        if (!months.isEmpty())
            return years + " " + months + " " + days;
        else
            return years + " " + days;

    }

    /**
     * A zero total returns an empty string instead of dividing by zero.
     */
    public String getSuccessPercent(int part, int all) {
        if (all != 0) {
            return decimalFormat.format((part * 100.0f) / all) + "%";
        } else {
            return "";
        }
    }

    /**
     * Opened lazily by each of the four setting accessors, so the first call needs a running
     * libGDX application for Gdx.app.
     */
    private Preferences localLocalesPrefs;

    public boolean isFahrenheit() {
        if (localLocalesPrefs == null) {
            localLocalesPrefs = Gdx.app.getPreferences("localesmanager1.eggs");
        }
        // A missing key reads as false, so Celsius and the non-Sunday option are the defaults
        // until set.
        return localLocalesPrefs.getBoolean("Fahrenheit");
    }

    public void setFahrenheit(boolean value) {
        if (localLocalesPrefs == null) {
            localLocalesPrefs = Gdx.app.getPreferences("localesmanager1.eggs");
        }
        // flush writes the change to storage immediately.
        localLocalesPrefs.putBoolean("Fahrenheit", value).flush();
    }

    public boolean isSunday() {
        if (localLocalesPrefs == null) {
            localLocalesPrefs = Gdx.app.getPreferences("localesmanager1.eggs");
        }
        return localLocalesPrefs.getBoolean("Sunday");
    }

    public void setSunday(boolean value) {
        if (localLocalesPrefs == null) {
            localLocalesPrefs = Gdx.app.getPreferences("localesmanager1.eggs");
        }
        localLocalesPrefs.putBoolean("Sunday", value).flush();
    }

    public String fixTemperature(String t) {
        if (isFahrenheit()) {
            try {
                // Values below 50 are converted from Celsius, e.g. "37.5" gives 9 * 37.5 / 5 + 32
                // = 99.5, shown as "99.5"; 50 and above come back unchanged.
                if (Float.parseFloat(t) < 50) {
                    return floatFormat.format(9 * Float.parseFloat(t) / 5 + 32);
                }
                return t;
            } catch (NumberFormatException e) {
                return t;
            }
        } else {
            return t;
        }
    }

    public String getDayName(int day) {
        // The number is appended to the key without checking its range, e.g. 3 looks up
        // "calendar3".
        return get("calendar" + day);

    }

    public String getShortDayName(int day) {
        return get("calendarShort" + day);
    }

    public String getShortMonth(long date) {
        DateTime dt = new DateTime(date);
        return get_short_month(dt.getMonthOfYear());
    }

    public String getYear(long date) {
        DateTime dt = new DateTime(date);
        return "" + dt.getYear();
    }

    public String getCost(float cost) {
        return costFormat.format(cost);
    }
}
