/*
 * Wraps the app's stored data behind one object that callers use for reads, edits and derived
 * figures. That data covers families with dated parameter records, incubators, brooders, custom
 * templates and finances. The constructor and importPref first build a PreferencesManager, then
 * build an EggsCounterData and an EggsAlarms, then refresh the purchase flag, so every later call
 * goes through the same data instance. Family parameters are OrderedMaps from date keys to string
 * values: some count only on the exact day, others carry the latest earlier value forward, and the
 * diagram, total and lookup methods share these rules. Finance diagrams walk the finance array one
 * period at a time, and setupAlarmArray turns running incubations and brooder tasks into future,
 * localised alarms.
 */
package ru.calrinor.eggscounter;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.ArrayList;

import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;
import ru.calrinor.eggscounter.objects.MyAlarm;
import ru.calrinor.eggscounter.objects.finances.Finance;
import ru.calrinor.eggscounter.objects.finances.FinanceDiagramItem;
import ru.calrinor.eggscounter.objects.finances.FinanceFilter;
import ru.calrinor.eggscounter.objects.incubator.Bruder;
import ru.calrinor.eggscounter.objects.incubator.BruderData;
import ru.calrinor.eggscounter.objects.incubator.BruderHelper;
import ru.calrinor.eggscounter.objects.incubator.BruderTask;
import ru.calrinor.eggscounter.objects.incubator.Incubation;
import ru.calrinor.eggscounter.objects.incubator.IncubationData;
import ru.calrinor.eggscounter.objects.incubator.IncubationHelper;
import ru.calrinor.eggscounter.objects.incubator.Incubator;

public class EggsCounterLogic {
    /**
     * Set from owned products by updatePurchases, or forced on by setFullVersion; importPref runs
     * updatePurchases again, so a forced value can be overwritten.
     */
    private boolean fullVersion=false;
    /**
     * Supplies the localised words used for alarm titles and descriptions in setupAlarmArray.
     */
    private final EggsLocaleManager locales;
    private DateUtils dateUtils;
    private PreferencesManager preferencesManager;
    /**
     * importPref replaces this object rather than changing it, so lists a caller got earlier from
     * getFamilies, getIncubators or getBruders still belong to the old instance after an import.
     */
    private EggsCounterData data;
    private EggsAlarms alarms;

//------------------------------------------------------basic

    public EggsCounterLogic(EggsLocaleManager locales) {
        // The preferences manager must exist before EggsCounterData, which is built from it; the
        // purchase flag is computed last.
        this.locales = locales;
        dateUtils = new DateUtils();
        preferencesManager = new PreferencesManager();
        data = new EggsCounterData(preferencesManager);
        alarms = new EggsAlarms(null);
        updatePurchases();
    }

    public void setFullVersion() {
        fullVersion = true;
    }

    public boolean isAlarmsFirstLaunch() {
        return alarms.firstLaunch;
    }

    public EggsAlarms getAlarms() {
        return alarms;
    }

    public boolean exportPref() {
        return preferencesManager.exportPref();
    }

    public int importPref(FileHandle saveFile) {
        // A fresh manager imports the file, then data and alarms are rebuilt from it so no state
        // from before the import survives; the import result code is passed back unchanged.
        preferencesManager = new PreferencesManager();
        int result = preferencesManager.importPref(saveFile);
        data = new EggsCounterData(preferencesManager);
        alarms = new EggsAlarms(null);
        updatePurchases();
        return result;
    }

    public ArrayList<Family> getFamilies() {
        return data.families;
    }

    public void loadFamily(Family family) {
        data.loadFamily(family);
    }

    public boolean isFullVersion() {
        return fullVersion;
    }

    public void moveFamilyUp(Family family) {
        data.moveFamilyUp(family);
    }

    public void updateFamily(Family oldFamily, Family newFamily) {
        data.updateFamily(oldFamily, newFamily);
    }

    public Family getActiveFamily() {
        return data.familyActive;
    }

    /**
     * Decides whether a parameter counts only on days that have their own record (true) or takes
     * the latest earlier record on days without one (false). EGGS and CLEANING are exact. Any
     * constant not listed in the switch, such as DAY_COMMENTS, reaches the final return and is
     * also treated as exact.
     */
    private boolean isExactDateParameter(Tag.FamilyParameter parameter) {
        switch (parameter) {
            case EGGS: return true;
            case BOYS: return false;
            case BABY: return false;
            case GIRLS: return false;
            case TEMPERATURE: return false;
            case FEED_TITLE: return false;
            case FEED_AMOUNT: return false;
            case FEED_MORNING: return false;
            case FEED_AFTERNOON: return false;
            case FEED_EVENING: return false;
            case WATER_AMOUNT: return false;
            case PILLS_TITLE: return false;
            case CLEANING: return true;
        }
        return true;
    }

    public OrderedMap<Long, String> getDayComments(String familyActiveID) {
        OrderedMap<Long, String> map = data.getFullArrayParameter(Tag.FamilyParameter.DAY_COMMENTS, familyActiveID);
        // Returns a copy of the stored map, so changes made by the caller do not reach the stored
        // comments.
        return new OrderedMap<Long, String>(map);
    }

    /**
     * Builds, for every parameter, a map from day offset to value over startDate..endDate
     * inclusive, with offset 0 for startDate. Every parameter is walked over the same days, so all
     * inner maps share the same keys; getDiagram relies on this when it iterates the EGGS keys and
     * looks the same index up in the others. Days without a value get a null entry.
     */
    private OrderedMap<Tag.FamilyParameter, OrderedMap<Long, String>> getParametersByDates(long startDate, long endDate) {
        long cDate;
        OrderedMap<Tag.FamilyParameter, OrderedMap<Long, String>> list = new OrderedMap<>();
        long i;
        for (Tag.FamilyParameter par : Tag.FamilyParameter.values()) {
            OrderedMap<Long, String> localParameter = data.getParameter(par);
            i = 0;
            cDate = startDate;
            OrderedMap<Long, String> keys = new OrderedMap<>();
            while (dateUtils.compare(cDate, endDate) <= 0) {
                // Exact parameters use only a record on that very day. The others fall back to the
                // latest record at or before it, so a feed amount set on day 1 still shows on day
                // 5.
                if (isExactDateParameter(par)) {
                    keys.put(i, getParameterValue(localParameter, cDate));
                } else {
                    keys.put(i, getValueFirstBefore(localParameter, cDate));
                }
                i++;
                cDate = dateUtils.getNextDate(true, cDate);
            }
            list.put(par, keys);
        }
        return list;
    }

    public void updateParameter(Tag.FamilyParameter parameter, Long date, String newValue) {
        OrderedMap<Long, String> localParameter = data.getParameter(parameter);
        // If a record already exists on the same day as date, its key is reused, so the new value
        // overwrites it instead of adding a second key for that day.
        Long cDate = getParameterDate(localParameter, date);
        data.updateParameter(parameter, cDate != null ? cDate : date, newValue);
    }

    /**
     * Gives the last date of the period that begins at date. For months it is the result of
     * getMaxDayInMonth, and for years the same call applied to getMaxMonth. For any other type it
     * is date itself, so such periods are one day long.
     */
    private long getEndPeriodDate(int periodType, long date) {
        switch (periodType) {
            case Tag.PERIOD_MONTH: return dateUtils.getMaxDayInMonth(date);
            case Tag.PERIOD_YEAR: return dateUtils.getMaxDayInMonth(dateUtils.getMaxMonth(date));
            default: return date;
        }
    }

    /**
     * Groups daily values into DiagramItems from the start of the period containing date (or the
     * first EGGS record, if that is later) up to date. There is one item per month, year or day,
     * depending on periodType. Each item records its first date, how many days it covers and,
     * through put, the non-null parameter values of those days. With a day-long period type every
     * day becomes its own item with days = 1.
     */
    public Array<DiagramItem> getDiagram(int periodType, long date) {
        Array<DiagramItem> resultList = new Array<>();
        // An empty EGGS map leaves nothing to chart, so an empty array is returned before any date
        // work.
        if (data.getParameter(Tag.FamilyParameter.EGGS).size == 0) return resultList;

        Long startDate = dateUtils.getFromPeriodDate(periodType, date);
        // When the period start coincides with date, or lies before the first EGGS key, the walk
        // starts at the first EGGS key instead.
        if (dateUtils.compare(startDate, date) == 0 || data.getParameter(Tag.FamilyParameter.EGGS).size != 0 &&
                dateUtils.compare(data.getParameter(Tag.FamilyParameter.EGGS).orderedKeys().first(), startDate) > 0) {
            startDate = data.getParameter(Tag.FamilyParameter.EGGS).orderedKeys().first();
        }

        OrderedMap<Tag.FamilyParameter, OrderedMap<Long, String>> localParameters = getParametersByDates(startDate, date);
        Long cDate;
        cDate = startDate;
        long endPeriodDate = getEndPeriodDate(periodType, cDate);
        DiagramItem item = new DiagramItem();
        item.date = cDate;
        item.days = 0;
        // The keys are day offsets 0..n-1, so cDate is advanced alongside them to track the
        // calendar day of each offset.
        for (Long i : localParameters.get(Tag.FamilyParameter.EGGS).orderedKeys()) {
            // Once cDate passes the current period's end, the finished item is stored and a new
            // one opens at cDate with its own end date; the last open item is added after the
            // loop.
            if (dateUtils.compare(cDate, endPeriodDate) > 0) {
                resultList.add(item);
                item = new DiagramItem();
                item.date = cDate;
                item.days = 0;
                endPeriodDate = getEndPeriodDate(periodType, cDate);
            }

            item.days++;
            for (Tag.FamilyParameter par : Tag.FamilyParameter.values()) {
                String value = localParameters.get(par).get(i);
                if (value != null) {
                    item.put(par, value);
                }
            }
            cDate = dateUtils.getNextDate(true, cDate);
        }
        resultList.add(item);

        return resultList;
    }


    /**
     * Steps one period forward or back from date within the range of recorded data. Forward, it
     * returns null when date is already today, and otherwise the next period date capped at today.
     * Back, it returns null when there is no data, when date equals the first recorded date, or
     * when the step would land before that date.
     */
    public Long getNextPeriodDate(boolean dateIncrease, int periodType, long date) {
        Long nextPeriodDate = dateUtils.getNextPeriodDate(dateIncrease,periodType,date);
        if (nextPeriodDate == null) return null;

        if (dateIncrease) {
            long currentDate= dateUtils.today();
            if (dateUtils.compare(date,currentDate)==0) return null;
            return dateUtils.compare(nextPeriodDate,currentDate)<=0?nextPeriodDate:currentDate;
        } else {
            Long firstDate = data.getFirstDate();
            if (firstDate==null) return null;
            // firstDate is unboxed here, so this is a numeric comparison; the null case was
            // handled on the line above.
            if (firstDate==date) return null;
            return dateUtils.compare(nextPeriodDate,firstDate)<0?null:nextPeriodDate;
        }
    }
    /**
     * Same rules as getNextPeriodDate, but the earliest allowed date is the date of the first
     * element of the finance array, and null is returned when there are no finances.
     */
    public Long getFinanceNextPeriodDate(boolean dateIncrease, int periodType, long date) {
        Long nextPeriodDate = dateUtils.getNextPeriodDate(dateIncrease,periodType,date);
        if (nextPeriodDate == null) return null;

        if (dateIncrease) {
            long currentDate= dateUtils.today();
            if (dateUtils.compare(date,currentDate)==0) return null;
            return dateUtils.compare(nextPeriodDate,currentDate)<=0?nextPeriodDate:currentDate;
        } else {
            Long firstDate = null;
            if (data.getFinances() != null && data.getFinances().size > 0) {
                firstDate = data.getFinances().first().getDate();
            }
            if (firstDate==null) return null;
            if (firstDate==date) return null;
            return dateUtils.compare(nextPeriodDate,firstDate)<0?null:nextPeriodDate;
        }
    }

//------------------------------------------------------инкубатор

    public void addIncubator(Incubator incubator) {
        // Each change is saved at once through updateIncubators; removeIncubator does the same.
        data.addIncubator(incubator);
        updateIncubators();
    }

    public void removeIncubator(Incubator incubator) {
        data.removeIncubator(incubator);
        updateIncubators();
    }

    public Incubator getIncubator(int index) {
        // Index -1 yields a new Incubator that is not added to the list. Other indices read the
        // list directly, so an out-of-range index throws IndexOutOfBoundsException.
        return index == -1 ? new Incubator() : data.incubators.get(index);
    }

    public int getIncubatorId(Incubator incubator) {
        // indexOf matches by equals and returns -1 for an incubator not in the list, the same
        // value getIncubator treats as new.
        return data.incubators.indexOf(incubator);
    }

    public void updateIncubators() {
        data.saveIncubators();
    }

    public ArrayList<Incubator> getIncubators() {
        return data.incubators;
    }

    public IncubationHelper getIncubatorHelper(Incubation incubation) {
        return data.getIncubationHelper(incubation);
    }

    //------------------------------------------------------бруддер

    public void addBruder(Bruder bruder) {
        data.addBruder(bruder);
        updateBruders();
    }

    public void removeBruder(Bruder bruder) {
        data.removeBruder(bruder);
        updateBruders();
    }

    public Bruder getBruder(int index) {
        // Same -1 convention as getIncubator, applied to the brooder list.
        return index == -1 ? new Bruder() : data.bruders.get(index);
    }

    public int getBruderId(Bruder bruder) {
        return data.bruders.indexOf(bruder);
    }

    public void updateBruders() {
        data.saveBruders();
    }

    public ArrayList<Bruder> getBruders() {
        return data.bruders;
    }

    public BruderHelper getBruderHelper(BruderTask task) {
        return data.getBruderHelper(task);
    }

//------------------------------------------------------покупки

    public PurchasesManager getPurchasesManager() {
        // Each call creates a new PurchasesManager.
        return new PurchasesManager(null);
    }

    public void updatePurchases() {
        PurchasesManager purchasesManager = getPurchasesManager();
        // Owning either of the two product identifiers is enough to set the full version.
        fullVersion = purchasesManager.contain("ru.calrinor.eggscounter.full")||purchasesManager.contain("ru.calrinor.eggscounter.sub.1month");
    }


//------------------------------------------------------другие

    public boolean showRate() {
        return data.showRate();
    }

    public void rateDisable() {
        data.rateDisable();
    }

    //------------------------------------------------------шаблоны инкубаций

    public IncubationData getCustomIncubationData(String incubationId) {
        return data.getCustomIncubationData(incubationId);
    }

    public Array<String> getCustomIncubations() {
        return data.getCustomIncubations();
    }

    /**
     * The parameter named data shadows the field, hence this.data. With addNew the template is
     * stored under its name, replacing any entry of that name; otherwise that name is removed. The
     * whole set is saved in both cases.
     */
    public void saveCustomIncubation(String incubationName, boolean addNew, IncubationData data) {
        if(addNew) {
            this.data.customIncubationDatas.put(incubationName, data);
        } else {
            this.data.customIncubationDatas.remove(incubationName);
        }
        this.data.saveCustomIncubations();
    }

    /**
     * A name is valid only if no template uses it yet; otherwise put in saveCustomIncubation would
     * replace that template.
     */
    public boolean isValidNewCustomIncubationName(String name) {
        return !data.customIncubationDatas.containsKey(name);
    }
    /**
     * Returns true at the first incubator whose current incubation's helper reports attention;
     * incubators without a current task are skipped.
     */
    public boolean hasIncubationAttention() {
        for (Incubator incubator:getIncubators()) {
            if(incubator.hasCurrentTask()) {
                IncubationHelper helper = getIncubatorHelper(incubator.getCurrentIncubation());
                if(helper.hasAttention()) return true;
            }
        }
        return false;
    }

    //------------------------------------------------------шаблоны для бруддера

    public BruderData getCustomBruderData(String bruderId) {
        return data.getCustomBruderData(bruderId);
    }

    public Array<String> getCustomBruderDatas() {
        return data.getCustomBruderDatas();
    }

    /**
     * The BruderData is built from the arrays only when adding. When removing, only bruderDataName
     * is used and the other arguments are ignored.
     */
    public void saveCustomBruderData(String bruderDataName, boolean addNew, String description, Array<String> temperature, Array<String> lightHour, Array<String> notification) {
        if(addNew) {
            BruderData bruderData = new BruderData(bruderDataName, temperature, lightHour, notification);
            bruderData.setDescription(description);
            this.data.customBruderDatas.put(bruderDataName, bruderData);
        } else {
            this.data.customBruderDatas.remove(bruderDataName);
        }
        this.data.saveCustomBruderDatas();
    }

    public boolean isValidNewCustomBruderDataName(String name) {
        return !data.customBruderDatas.containsKey(name);
    }
    /**
     * Same check as hasIncubationAttention, applied to brooders and their current tasks.
     */
    public boolean hasBruderDataAttention() {
        for (Bruder bruder:getBruders()) {
            if(bruder.hasCurrentTask()) {
                BruderHelper helper = getBruderHelper(bruder.getCurrentBruderTask());
                if(helper.hasAttention()) return true;
            }
        }
        return false;
    }
    //------------------------------------------------------------------------------------

    /**
     * Получить сумму всех яиц.
     *
     * @param familyId - идентификатор семьи
     */
    public long getTotalEggs(String familyId, Long firstDate, Long lastDate) {
        // A null firstDate means no lower bound, and lastDate is inclusive. Each value is parsed
        // with Integer.valueOf, so a non-numeric record throws NumberFormatException. Example:
        // records of 10, 12 and 9 on three days, with firstDate the second day and lastDate the
        // third, give 21.
        Family family = data.getFamily(familyId);
        if (family == null || family.isDeleted()) return 0;
        long totalEggs = 0;
        OrderedMap<Long, String> localParameter = data.getFullArrayParameter(Tag.FamilyParameter.EGGS, familyId);

        for (long key : localParameter.orderedKeys()) {
            if (firstDate != null && dateUtils.compare(key, firstDate) < 0) continue;
            if (dateUtils.compare(key, lastDate) <= 0) {
                totalEggs += Integer.valueOf(localParameter.get(key));
            }
        }

        return totalEggs;
    }

    public int getLastParameterValue(String familyId, Tag.FamilyParameter par) {
        // Reads the value under the last key in the map's insertion order, which is what peek
        // returns. An empty map, a null value, or a value that does not parse as an integer gives
        // 0.
        OrderedMap<Long, String> localParameter = data.getFullArrayParameter(par, familyId);
        if (localParameter.size == 0) return 0;
        String parameterValue = localParameter.get(localParameter.orderedKeys().peek());
        int value = 0;
        if (parameterValue != null) {
            try {
                value = Integer.valueOf(parameterValue);
            } catch (NumberFormatException ignored) {

            }
        }
        return value;
    }


    //-----------------------------------------------------------------------------

    /**
     * Получить сумму всего корма.
     *
     * @param familyId - идентификатор семьи
     */
    public long getTotalFeed(String familyId, Long firstDate, Long lastDate) {
        // Walks the EGGS days and adds, for each day in range, the feed amount in effect then.
        // That is the record on that exact day if there is one, otherwise the last amount met
        // earlier in the walk, starting from the record on the first EGGS day, or 0. Example: eggs
        // on days 1-3, feed 100 on day 1 and 120 on day 3, no bounds, gives 100 + 100 + 120 = 320.
        Family family = data.getFamily(familyId);
        if (family==null||family.isDeleted()) return 0;
        long foodSize = 0;
        OrderedMap<Long, String> feedParameter = data.getFullArrayParameter(Tag.FamilyParameter.FEED_AMOUNT, familyId);
        OrderedMap<Long, String> eggsParameter = data.getFullArrayParameter(Tag.FamilyParameter.EGGS, familyId);
        if (eggsParameter.size == 0 || feedParameter.size == 0) return 0;

        String parameterValue;
        parameterValue = getParameterValue(feedParameter, eggsParameter.orderedKeys().first());
        int currentDayFoodAmount = parameterValue != null ? Integer.valueOf(parameterValue) : 0;
        for (long key : eggsParameter.orderedKeys()) {
            // getParameterDate returns null when the day has no feed record, and getParameterValue
            // then returns null, which leaves the carried amount unchanged.
            parameterValue = getParameterValue(feedParameter, getParameterDate(feedParameter, key));
            if (parameterValue != null) currentDayFoodAmount = Integer.valueOf(parameterValue);
            // The amount was updated before this check, so feed changes on days below the range
            // still carry into the first counted day.
            if (firstDate != null && dateUtils.compare(key, firstDate) < 0) continue;
            if (dateUtils.compare(key, lastDate) <= 0) {
                foodSize += currentDayFoodAmount;
            }
        }
        return foodSize;
    }

    //----------------------------------------------------------------

    /**
     * Возвращает ключ параметра, приходящийся на тот же день, что и указанная дата, либо null.
     */
    private Long getParameterDate(OrderedMap<Long, String> localParameter, Long date) {
        // A linear scan that returns the first key, in insertion order, that dateUtils.compare
        // matches to date; a null date or no match gives null.
        if (date == null) return null;

        for (long key : localParameter.orderedKeys()) {
            if (dateUtils.compare(key, date) == 0) {
                return key;
            }
        }
        return null;
    }

    //-----------------------------------------------------------------------------
    private String getParameterValue(OrderedMap<Long, String> localParameter, Long date) {
        // Same scan as getParameterDate but returns the stored value, which is also null when the
        // matched key holds null.
        if (date == null) return null;

        for (long key : localParameter.orderedKeys()) {
            if (dateUtils.compare(key, date) == 0) {
                return localParameter.get(key);
            }
        }
        return null;
    }

    //-----------------------------------------------------------------------------

    /**
     * Получить значение параметра
     *
     * @param par
     * @param date - дата, на которую требуется значение. Для параметров, не привязанных к точной дате,
     *             берётся последнее значение до этой даты
     */
    public String getParameterValue(Tag.FamilyParameter par, Long date) {
        if (date == null) return null;
        OrderedMap<Long, String> localParameter = data.getParameter(par);

        String parameterValue = getParameterValue(localParameter, date);

        // Non-exact parameters fall back to the latest value at or before date; exact ones give
        // null when the day has no record.
        if (parameterValue == null) {
            if (isExactDateParameter(par)) return null;
            return getValueFirstBefore(data.getParameter(par), date);
        } else {
            return parameterValue;
        }
    }

    //-----------------------------------------------------------------------------
    private Long getDateFirstBefore(OrderedMap<Long, String> localParameter, Long date) {
        // Finds the greatest key not above date by comparing raw long values across all keys, so
        // key order does not matter. Example: keys 5, 9 and 3 with date 6 give 5; date 2 gives
        // null.
        Long foundDate = null;
        for (long key : localParameter.orderedKeys()) {
            if (key <= date) {
                if (foundDate == null || foundDate <key ) foundDate = key;
            }
        }
        return foundDate;
    }

    //-----------------------------------------------------------------------------
    private String getValueFirstBefore(OrderedMap<Long, String> localParameter, Long date) {
        Long dateFirstBefore = getDateFirstBefore(localParameter, date);
        return dateFirstBefore == null ? null : localParameter.get(dateFirstBefore);
    }

    public boolean isReadyForAds() {
        return data.readyForAds;
    }

    public boolean isReadyForUpdatePurchases() {
        return data.isReadyForUpdatePurchases();
    }

    public void setupAlarmArray() {
        // Rebuilds the alarm list only when the GLOBAL type is enabled, otherwise clears it with
        // null. For each incubator and brooder with a current task it collects the last-day alarm
        // and the parameter alarms of every enabled type, keeping only those still in the future.
        if(alarms.containType(EggsAlarms.TYPE.GLOBAL)) {
            ArrayList<MyAlarm> array = new ArrayList<>();
            for (Incubator incubator:data.incubators) {
                if(incubator.hasCurrentTask()) {
                    IncubationHelper helper = getIncubatorHelper(incubator.getCurrentIncubation());
                    // The title is the localised incubator word, a colon and the incubator's name;
                    // it is also handed to each helper alarm.
                    String title = locales.get("incubator")+": "+incubator.getName();
                    if(alarms.containType(EggsAlarms.TYPE.INCUBATOR_LAST_DAY) && helper.getLastDate()>System.currentTimeMillis()) {
                        array.add(new MyAlarm(helper.getLastDate(), title, "", EggsAlarms.TYPE.INCUBATOR_LAST_DAY));
                    }
                    if(alarms.containType(EggsAlarms.TYPE.INCUBATOR_TEMPERATURE)) {
                        for (MyAlarm alarm:helper.getAlarms(Tag.INCUBATION_PARAMETER.TEMPERATURE, title)) {
                            // Alarms at or before the current time are dropped, and the clock is
                            // read again for each alarm.
                            if(alarm.getTime()>System.currentTimeMillis()) array.add(alarm);
                        }
                    }
                    if(alarms.containType(EggsAlarms.TYPE.INCUBATOR_HUMIDITY)) {
                        for (MyAlarm alarm:helper.getAlarms(Tag.INCUBATION_PARAMETER.HUMIDITY, title)) {
                            if(alarm.getTime()>System.currentTimeMillis()) array.add(alarm);
                        }
                    }
                    if(alarms.containType(EggsAlarms.TYPE.INCUBATOR_ROTATION)) {
                        for (MyAlarm alarm:helper.getAlarms(Tag.INCUBATION_PARAMETER.ROTATION, title)) {
                            if(alarm.getTime()>System.currentTimeMillis()) array.add(alarm);
                        }
                    }
                    if(alarms.containType(EggsAlarms.TYPE.INCUBATOR_AERATION)) {
                        for (MyAlarm alarm:helper.getAlarms(Tag.INCUBATION_PARAMETER.AERATION, title)) {
                            if(alarm.getTime()>System.currentTimeMillis()) array.add(alarm);
                        }
                    }
                }
            }
            for (int i = 0; i < data.bruders.size(); i++) {
                Bruder bruder = data.bruders.get(i);
                if(bruder.hasCurrentTask()) {
                    BruderHelper helper = getBruderHelper(bruder.getCurrentBruderTask());
                    String title = locales.get("bruder")+": "+bruder.getName();
                    if(alarms.containType(EggsAlarms.TYPE.BROODER_LAST_DAY) && helper.getLastDate()>System.currentTimeMillis()) {
                        array.add(new MyAlarm(helper.getLastDate(), title, "", EggsAlarms.TYPE.BROODER_LAST_DAY));
                    }
                    if(alarms.containType(EggsAlarms.TYPE.BROODER_TEMPERATURE)) {
                        for (MyAlarm alarm:helper.getAlarms(Tag.BRUDER_PARAMETER.TEMPERATURE, title)) {
                            if(alarm.getTime()>System.currentTimeMillis()) array.add(alarm);
                        }
                    }
                    if(alarms.containType(EggsAlarms.TYPE.BROODER_LIGHTHOUR)) {
                        for (MyAlarm alarm:helper.getAlarms(Tag.BRUDER_PARAMETER.LIGHTHOUR, title)) {
                            if(alarm.getTime()>System.currentTimeMillis()) array.add(alarm);
                        }
                    }
                }
            }
            // Descriptions are set after collection. Temperature, humidity and light-hour types
            // put the label in front of the helper's own description, with temperatures passed
            // through fixTemperature. Last-day, aeration and rotation types replace the
            // description with the label alone.
            for (MyAlarm alarm:array) {
                switch (alarm.getType()) {
                    case BROODER_LAST_DAY:
                        alarm.setDescription(locales.get("notificationLastDay").toUpperCase());
                        break;
                    case BROODER_LIGHTHOUR:
                        alarm.setDescription(locales.get("lightHour").toUpperCase()+" "+alarm.getDescription());
                        break;
                    case BROODER_TEMPERATURE:
                        alarm.setDescription(locales.get("temperature").toUpperCase()+" "+locales.fixTemperature(alarm.getDescription()));
                        break;
                    case INCUBATOR_AERATION:
                        alarm.setDescription(locales.get("aeration").toUpperCase());
                        break;
                    case INCUBATOR_HUMIDITY:
                        alarm.setDescription(locales.get("humidity").toUpperCase()+" "+alarm.getDescription());
                        break;
                    case INCUBATOR_LAST_DAY:
                        alarm.setDescription(locales.get("notificationLastDay"));
                        break;
                    case INCUBATOR_TEMPERATURE:
                        alarm.setDescription(locales.get("temperature").toUpperCase()+" "+locales.fixTemperature(alarm.getDescription()));
                        break;
                    case INCUBATOR_ROTATION:
                        alarm.setDescription(locales.get("rotation").toUpperCase());
                        break;
                }
            }
            alarms.setAlarms(array);
        } else {
            alarms.setAlarms(null);
        }
    }

    /**
     * Walks periods from the start of the one containing date up to date. Each period yields one
     * item holding the finances dated inside it that pass filter, where a null filter accepts all.
     * Periods with no matching finance are left out.
     */
    public Array<FinanceDiagramItem> getFinancesDiagramItems(int periodTypeId, FinanceFilter filter, long date) {
        Array<Finance> finances = data.getFinances();
        Array<FinanceDiagramItem> list = new Array<>();
        // Without finances there is nothing to group, so an empty list is returned.
        if (finances.size==0) return list;

        int i = 0;
        long cDate = dateUtils.getFromPeriodDate(periodTypeId, date);
        // For the year type the walk begins at the first finance's date rather than the period
        // start, so earlier years are covered too.
        if (periodTypeId==Tag.PERIOD_YEAR) cDate = finances.first().getDate();
        long endDate;
        while (dateUtils.compare(cDate, date) <= 0) {
            endDate = getEndPeriodDate(periodTypeId, cDate);
            FinanceDiagramItem item = new FinanceDiagramItem();
            item.setDate(cDate);
            // the index carries over between periods
            for (; i<finances.size; i++) {
                Finance finance = finances.get(i);
                // An entry dated before cDate is skipped and the index moves past it, so no later
                // period counts it. An entry past endDate ends this period's scan and is checked
                // again for the next period, which assumes the array is ordered by date.
                if (dateUtils.compare(finance.getDate(),cDate)>=0) {
                    if (dateUtils.compare(finance.getDate(),endDate)>0) {
                        break;
                    }
                    if (filter==null) {
                        item.addFinance(finance);
                    } else if (filter.match(finance)) {
                        item.addFinance(finance);
                    }
                }
            }
            if (!item.isEmpty()) list.add(item);
            // The next period starts the day after this one ends.
            cDate = dateUtils.getNextDate(true, endDate);
        }
        return list;
    }

    public int getFinancesSize() {
        Array<Finance> finances = data.getFinances();
        // A null finance array counts as empty here.
        return finances!=null?finances.size:0;
    }

    public void addFinance(Finance finance) {
        // The finance is appended at the end, without regard to its date, and the list is saved
        // immediately.
        data.getFinances().add(finance);
        data.saveFinances();
    }

    public void deleteFinance(Finance finance) {
        Array<Finance> finances = data.getFinances();
        // removeValue with identity false matches by equals and removes the first match; its
        // boolean result is printed to standard output before saving.
        System.out.println(finances.removeValue(finance, false));
        data.saveFinances();
    }

    public Family getFlockById(String familyId) {
        // Linear search of the families by ID; a null ID or no match gives null.
        if(familyId==null) return null;
        for (Family family:getFamilies()) {
            if(family.getFamilyID().equals(familyId)) return family;
        }
        return null;
    }
}
