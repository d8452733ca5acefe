/*
 * Holds the app's working data in memory: families, incubators, Bruder units, finance records,
 * per-family date-keyed parameter series, and the built-in and custom incubation and Bruder
 * schedules. The constructor reads each collection from PreferencesManager strings through one
 * shared Json instance and swaps in an empty collection when the parse yields null. Built-in
 * schedules are rebuilt in code on every construction and are never saved, while custom schedules
 * are read from and written to their own preference keys. Parameter series exist only after
 * loadFamily has chosen the active family, because their storage keys are built from that family's
 * ID. Nothing is persisted automatically except where a method writes to preferences itself; add
 * and remove calls change memory only until the matching save method runs.
 */
package ru.calrinor.eggscounter;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Sort;

import java.util.ArrayList;
import java.util.Collections;

import ru.calrinor.eggscounter.objects.finances.Finance;
import ru.calrinor.eggscounter.objects.finances.FinancesComparator;
import ru.calrinor.eggscounter.objects.incubator.Bruder;
import ru.calrinor.eggscounter.objects.incubator.BruderData;
import ru.calrinor.eggscounter.objects.incubator.BruderHelper;
import ru.calrinor.eggscounter.objects.incubator.BruderTask;
import ru.calrinor.eggscounter.objects.incubator.Incubation;
import ru.calrinor.eggscounter.objects.incubator.IncubationData;
import ru.calrinor.eggscounter.objects.incubator.IncubationHelper;
import ru.calrinor.eggscounter.objects.incubator.Incubator;

/**
 * A single instance owns every collection below and is the one place where their JSON form is read
 * or written. Callers reach most data through public fields or live references, so changes made
 * through them reach storage only when a save method is called afterwards.
 */
public class EggsCounterData {

    /**
     * Maps each FamilyParameter to a series keyed by a Long date and valued by a String, all for
     * familyActive. It stays null until loadFamily runs, so getParameter, getFirstDate, getEndDate
     * and updateParameter all need loadFamily to have been called first.
     */
    private OrderedMap<Tag.FamilyParameter, OrderedMap<Long, String>> param;

    /**
     * List order is the order written back under the Family simple-name key and is changed by
     * moveFamilyUp. Entries that report isDeleted stay in the list; moveFamilyUp only skips over
     * them.
     */
    public ArrayList<Family> families;

    /**
     * Assigned only by loadFamily; getTag reads it to build each parameter's storage key, so it
     * must be set before any parameter is loaded or saved.
     */
    public Family familyActive;

    /**
     * Copied once from preferences in the constructor; a later change in preferences is not seen
     * here unless this field is assigned again.
     */
    public boolean readyForAds = false;

    /**
     * Every load and save in this class goes through this object, each pairing a fixed or derived
     * key string with a JSON string.
     */
    private PreferencesManager preferencesManager;

    /**
     * Shared by every fromJson and toJson call here, so data is written and read back with the
     * same Json settings from JsonHelper.
     */
    private Json json;
    /**
     * One reusable Sort used to put the key arrays of parameter series into ascending order in
     * place.
     */
    private Sort sort;
    /**
     * The same instance is handed to every IncubationHelper and BruderHelper built by
     * getIncubationHelper and getBruderHelper.
     */
    private DateUtils dateUtils;

    /**
     * Loads stored collections before building the schedule tables; the table builders then also
     * read the custom schedules from preferences. loadFamily is not called here, so param and
     * familyActive remain null until a caller picks a family.
     */
    public EggsCounterData(PreferencesManager preferencesManager) {
        this.preferencesManager = preferencesManager;
        this.json = new JsonHelper().json;
        this.sort = new Sort();
        this.dateUtils = new DateUtils();

        // Each load step reads its own preference key and does not depend on the others, so their
        // relative order only matters for loadIncubators, which may also write back.
        loadFamilies();
        // Besides loading, this can write the incubator list straight back to preferences after
        // filling in empty incubation types.
        loadIncubators();
        loadBruders();
        loadFinances();
        // The schedule tables are built after the loads; getIncubationHelper and getBruderHelper
        // need them, so neither helper may be requested before construction finishes.
        setIncubationHelperArrays();
        setBruderHelperArrays();
        // The value is captured here once; see the field for why later preference changes are not
        // reflected.
        readyForAds = preferencesManager.isReadyForAds();
    }

    /**
     * Unlike readyForAds, this asks preferences on every call, so it always reflects the stored
     * value at that moment.
     */
    public boolean isReadyForUpdatePurchases(){
        return preferencesManager.isReadyForUpdatePurchases();
    }

    /**
     * Public list persisted only by saveIncubators; addIncubator and removeIncubator change this
     * list without writing it.
     */
    public ArrayList<Incubator> incubators;
    /**
     * Public list persisted only by saveBruders; addBruder and removeBruder change this list
     * without writing it.
     */
    public ArrayList<Bruder> bruders;
    /**
     * Private, but getFinances hands out this same Array, so callers edit it in place and then
     * call saveFinances.
     */
    private Array<Finance> finances;
    /**
     * Built-in incubation tables keyed by FamilyType name. Rebuilt from code on every construction
     * and never saved, so edits to it last only for the life of this instance.
     */
    public ObjectMap<String, IncubationData> incubationDatas;
    /**
     * User-defined incubation tables, persisted under the "Custom Incubation Data" key by
     * saveCustomIncubations and consulted by getIncubationHelper only after the built-in map.
     */
    public ObjectMap<String, IncubationData> customIncubationDatas;
    /**
     * Creates a new built-in map and fills it per FamilyType. In each builder chain a temperature,
     * humidity, rotation and aeration call together append one row, and rows are kept in the order
     * written. Every value is a String; rotation and aeration values are bracketed lists of long
     * numbers, and rows without entries use either "[]" or "", so any code parsing these strings
     * meets both forms.
     */
    private void setIncubationHelperArrays(){
        incubationDatas = new ObjectMap<>();
        // CHICKEN has 21 rows. Rotation lists hold four values in rows 1 to 7 and six in rows 8 to
        // 18; aeration is "[]" until row 14 and a two-value list in rows 15 to 18. Rows 19 to 21
        // drop temperature to 37.5 and have an empty rotation list.
        incubationDatas.put(Tag.FamilyType.CHICKEN.name(), new IncubationData (Tag.FamilyType.CHICKEN.name())
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.8").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.8").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.8").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[]").addAerationValue("[]")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[]").addAerationValue("[]")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[]").addAerationValue("[]"));
        // QUAIL has 17 rows and, unlike CHICKEN, uses "" instead of "[]" for empty rotation and
        // aeration. Temperature is 37.7 for rows 1 to 12 and 37.2 afterwards; row 16 has no
        // rotation but still has aeration, and row 17 has neither.
        incubationDatas.put(Tag.FamilyType.QUAIL.name(), new IncubationData (Tag.FamilyType.QUAIL.name())
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.7").addHumidityValue("56").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.2").addHumidityValue("67").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.2").addHumidityValue("67").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.2").addHumidityValue("67").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.2").addHumidityValue("67").addRotationValue("").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.2").addHumidityValue("67").addRotationValue("").addAerationValue(""));
        // GUINEA_FAWL has 28 rows. Rows 9 to 11 carry a single-value aeration list rather than the
        // two-value list used from row 12 on. The last four rows have no rotation or aeration,
        // with humidity 58 in rows 25 and 26 and 96 in rows 27 and 28.
        incubationDatas.put(Tag.FamilyType.GUINEA_FAWL.name(), new IncubationData (Tag.FamilyType.GUINEA_FAWL.name())
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[46800000]")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[46800000]")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[46800000]")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("50").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.5").addHumidityValue("58").addRotationValue("").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("58").addRotationValue("").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("96").addRotationValue("").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("96").addRotationValue("").addAerationValue(""));
        // TURKEY has 28 rows and is the only table here whose rotation list holds a single value.
        // Temperature goes 37.8 for rows 1 to 8, 37.6 for rows 9 to 21, 37.0 for rows 22 to 25 and
        // 37.4 for the last three, so the column does not only fall.
        incubationDatas.put(Tag.FamilyType.TURKEY.name(), new IncubationData (Tag.FamilyType.TURKEY.name())
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[46800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[46800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[46800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[46800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[46800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[46800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[46800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("60").addRotationValue("[46800000]").addAerationValue("")
                .addTemperatureValue("37.6").addHumidityValue("50").addRotationValue("[46800000]").addAerationValue("[46800000]")
                .addTemperatureValue("37.6").addHumidityValue("50").addRotationValue("[46800000]").addAerationValue("[46800000]")
                .addTemperatureValue("37.6").addHumidityValue("50").addRotationValue("[46800000]").addAerationValue("[46800000]")
                .addTemperatureValue("37.6").addHumidityValue("50").addRotationValue("[46800000]").addAerationValue("[46800000]")
                .addTemperatureValue("37.6").addHumidityValue("50").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.6").addHumidityValue("50").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.6").addHumidityValue("50").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.6").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.6").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.6").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.6").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.6").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.6").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.0").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.0").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.0").addHumidityValue("70").addRotationValue("[46800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.0").addHumidityValue("70").addRotationValue("").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("").addAerationValue(""));
        // DUCK has 28 rows and its temperature rises over the table: 37.5 for rows 1 to 15, 38.0
        // for rows 16 to 21 and 39.0 for rows 22 to 28. Rotation switches from four to six values
        // at row 8.
        incubationDatas.put(Tag.FamilyType.DUCK.name(), new IncubationData (Tag.FamilyType.DUCK.name())
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.5").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("39.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("39.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("39.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("39.0").addHumidityValue("65").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("39.0").addHumidityValue("70").addRotationValue("").addAerationValue("")
                .addTemperatureValue("39.0").addHumidityValue("70").addRotationValue("").addAerationValue("")
                .addTemperatureValue("39.0").addHumidityValue("70").addRotationValue("").addAerationValue(""));
        // GOOSE has 30 rows and mixes both empty forms in one table: aeration is "" in rows 1 to 3
        // and "[]" in rows 4 to 13, before a two-value list in rows 14 to 26. The last four rows
        // use "" for both lists.
        incubationDatas.put(Tag.FamilyType.GOOSE.name(), new IncubationData (Tag.FamilyType.GOOSE.name())
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("")
                .addTemperatureValue("38.0").addHumidityValue("65").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("38.0").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("[28800000,43200000,57600000,72000000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("70").addRotationValue("").addAerationValue(""));
        // MUSK_DUCK has 35 rows, the longest incubation table. Rotation stops at row 30 while the
        // two-value aeration list runs from row 17 through the final row 35. Humidity is 55, then
        // 45 from row 26, then 75 from row 33.
        incubationDatas.put(Tag.FamilyType.MUSK_DUCK.name(), new IncubationData (Tag.FamilyType.MUSK_DUCK.name())
                .addTemperatureValue("37.8").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.8").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("55").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("45").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("45").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("45").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("45").addRotationValue("[28800000,37800000,46800000,55800000,64800000,73800000]").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.4").addHumidityValue("45").addRotationValue("").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.1").addHumidityValue("45").addRotationValue("").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.1").addHumidityValue("45").addRotationValue("").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.1").addHumidityValue("75").addRotationValue("").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.1").addHumidityValue("75").addRotationValue("").addAerationValue("[28800000,72000000]")
                .addTemperatureValue("37.1").addHumidityValue("75").addRotationValue("").addAerationValue("[28800000,72000000]"));

        // The target class is raw ObjectMap, so the value type of each entry is not stated here
        // and comes from the stored JSON and the Json configuration. The key string has to match
        // saveCustomIncubations exactly.
        customIncubationDatas = json.fromJson(ObjectMap.class,  preferencesManager.getString("Custom Incubation Data"));
        // A null parse result is replaced by an empty map so getIncubationHelper and
        // getCustomIncubations can use the map without null checks.
        if(customIncubationDatas == null) customIncubationDatas = new ObjectMap<>();
    }

    /**
     * Built-in Bruder tables keyed by FamilyType name, and user-defined ones persisted under
     * "Custom Bruder Data"; the same built-in-first lookup rule applies as for incubation data.
     */
    public ObjectMap<String, BruderData> bruderDatas, customBruderDatas;
    /**
     * Same scheme as setIncubationHelperArrays, but each row has only a temperature and a
     * light-hour value, one temperature call and one light-hour call per row. In every built-in
     * table below, neither column ever rises from one row to the next.
     */
    private void setBruderHelperArrays(){
        bruderDatas = new ObjectMap<>();
        // CHICKEN has 30 rows; temperature steps down 35, 32, 28, 25, 22, 20, and light hours go
        // from 24 down to 13.
        bruderDatas.put(Tag.FamilyType.CHICKEN.name(), new BruderData(Tag.FamilyType.CHICKEN.name())
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("18")
                .addTemperatureValue("32").addLightHourValue("18")
                .addTemperatureValue("32").addLightHourValue("18")
                .addTemperatureValue("32").addLightHourValue("16")
                .addTemperatureValue("32").addLightHourValue("16")
                .addTemperatureValue("28").addLightHourValue("14")
                .addTemperatureValue("28").addLightHourValue("14")
                .addTemperatureValue("28").addLightHourValue("14")
                .addTemperatureValue("25").addLightHourValue("14")
                .addTemperatureValue("25").addLightHourValue("14")
                .addTemperatureValue("25").addLightHourValue("14")
                .addTemperatureValue("25").addLightHourValue("13")
                .addTemperatureValue("25").addLightHourValue("13")
                .addTemperatureValue("25").addLightHourValue("13")
                .addTemperatureValue("25").addLightHourValue("13")
                .addTemperatureValue("25").addLightHourValue("13")
                .addTemperatureValue("25").addLightHourValue("13")
                .addTemperatureValue("25").addLightHourValue("13")
                .addTemperatureValue("25").addLightHourValue("13")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("20").addLightHourValue("13")
                .addTemperatureValue("20").addLightHourValue("13")
                .addTemperatureValue("20").addLightHourValue("13")
        );
        // QUAIL has 28 rows: temperature 36 for rows 1 to 8, 30 for rows 9 to 15 and 27
        // afterwards, while light hours stay at 24 until row 13 and are 17 from row 14.
        bruderDatas.put(Tag.FamilyType.QUAIL.name(), new BruderData(Tag.FamilyType.QUAIL.name())
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("17")
                .addTemperatureValue("30").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
        );
        // GUINEA_FAWL has 58 rows, the longest Bruder table, stepping temperature through 36, 30,
        // 27, 25 and 20 and light hours through 24, 20, 19 and 17.
        bruderDatas.put(Tag.FamilyType.GUINEA_FAWL.name(), new BruderData(Tag.FamilyType.GUINEA_FAWL.name())
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("36").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("30").addLightHourValue("24")
                .addTemperatureValue("27").addLightHourValue("24")
                .addTemperatureValue("27").addLightHourValue("24")
                .addTemperatureValue("27").addLightHourValue("24")
                .addTemperatureValue("27").addLightHourValue("24")
                .addTemperatureValue("27").addLightHourValue("24")
                .addTemperatureValue("27").addLightHourValue("24")
                .addTemperatureValue("27").addLightHourValue("24")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("27").addLightHourValue("20")
                .addTemperatureValue("25").addLightHourValue("20")
                .addTemperatureValue("25").addLightHourValue("20")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("25").addLightHourValue("19")
                .addTemperatureValue("20").addLightHourValue("19")
                .addTemperatureValue("20").addLightHourValue("19")
                .addTemperatureValue("20").addLightHourValue("19")
                .addTemperatureValue("20").addLightHourValue("19")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
                .addTemperatureValue("20").addLightHourValue("17")
        );
        // TURKEY has 35 rows; temperature goes 35, 30, 27, 22, 21 and light hours 24, 20, 19, 17,
        // 16.
        bruderDatas.put(Tag.FamilyType.TURKEY.name(), new BruderData(Tag.FamilyType.TURKEY.name())
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("24")
                .addTemperatureValue("35").addLightHourValue("20")
                .addTemperatureValue("35").addLightHourValue("20")
                .addTemperatureValue("30").addLightHourValue("20")
                .addTemperatureValue("30").addLightHourValue("20")
                .addTemperatureValue("30").addLightHourValue("20")
                .addTemperatureValue("30").addLightHourValue("20")
                .addTemperatureValue("30").addLightHourValue("20")
                .addTemperatureValue("30").addLightHourValue("19")
                .addTemperatureValue("27").addLightHourValue("19")
                .addTemperatureValue("27").addLightHourValue("19")
                .addTemperatureValue("27").addLightHourValue("19")
                .addTemperatureValue("27").addLightHourValue("19")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("27").addLightHourValue("17")
                .addTemperatureValue("22").addLightHourValue("17")
                .addTemperatureValue("22").addLightHourValue("17")
                .addTemperatureValue("22").addLightHourValue("17")
                .addTemperatureValue("22").addLightHourValue("17")
                .addTemperatureValue("22").addLightHourValue("17")
                .addTemperatureValue("22").addLightHourValue("17")
                .addTemperatureValue("22").addLightHourValue("16")
                .addTemperatureValue("21").addLightHourValue("16")
                .addTemperatureValue("21").addLightHourValue("16")
                .addTemperatureValue("21").addLightHourValue("16")
                .addTemperatureValue("21").addLightHourValue("16")
                .addTemperatureValue("21").addLightHourValue("16")
                .addTemperatureValue("21").addLightHourValue("16")
        );
        // DUCK has 28 rows; temperature goes 28, 24, 22, 19 and light hours 24, 19, 17, 15, 13.
        bruderDatas.put(Tag.FamilyType.DUCK.name(), new BruderData(Tag.FamilyType.DUCK.name())
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("19")
                .addTemperatureValue("28").addLightHourValue("19")
                .addTemperatureValue("28").addLightHourValue("19")
                .addTemperatureValue("24").addLightHourValue("17")
                .addTemperatureValue("24").addLightHourValue("17")
                .addTemperatureValue("24").addLightHourValue("17")
                .addTemperatureValue("24").addLightHourValue("15")
                .addTemperatureValue("24").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
                .addTemperatureValue("19").addLightHourValue("13")
        );
        // GOOSE has 35 rows, the only table ending below 19 degrees at 17, with light hours
        // falling to 11.
        bruderDatas.put(Tag.FamilyType.GOOSE.name(), new BruderData(Tag.FamilyType.GOOSE.name())
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("24").addLightHourValue("24")
                .addTemperatureValue("24").addLightHourValue("24")
                .addTemperatureValue("24").addLightHourValue("24")
                .addTemperatureValue("24").addLightHourValue("20")
                .addTemperatureValue("24").addLightHourValue("20")
                .addTemperatureValue("22").addLightHourValue("18")
                .addTemperatureValue("22").addLightHourValue("18")
                .addTemperatureValue("22").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("15")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("22").addLightHourValue("13")
                .addTemperatureValue("21").addLightHourValue("13")
                .addTemperatureValue("21").addLightHourValue("13")
                .addTemperatureValue("21").addLightHourValue("13")
                .addTemperatureValue("21").addLightHourValue("13")
                .addTemperatureValue("21").addLightHourValue("13")
                .addTemperatureValue("21").addLightHourValue("13")
                .addTemperatureValue("21").addLightHourValue("13")
                .addTemperatureValue("21").addLightHourValue("11")
                .addTemperatureValue("21").addLightHourValue("11")
                .addTemperatureValue("20").addLightHourValue("11")
                .addTemperatureValue("20").addLightHourValue("11")
                .addTemperatureValue("20").addLightHourValue("11")
                .addTemperatureValue("20").addLightHourValue("11")
                .addTemperatureValue("20").addLightHourValue("11")
                .addTemperatureValue("20").addLightHourValue("11")
                .addTemperatureValue("20").addLightHourValue("11")
                .addTemperatureValue("20").addLightHourValue("11")
                .addTemperatureValue("17").addLightHourValue("11")
                .addTemperatureValue("17").addLightHourValue("11")
                .addTemperatureValue("17").addLightHourValue("11")
        );
        // MUSK_DUCK has 28 rows; temperature goes 28, 24, 22, 19 and light hours 24, 20, 18, 16.
        bruderDatas.put(Tag.FamilyType.MUSK_DUCK.name(), new BruderData(Tag.FamilyType.MUSK_DUCK.name())
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("24")
                .addTemperatureValue("28").addLightHourValue("20")
                .addTemperatureValue("28").addLightHourValue("20")
                .addTemperatureValue("28").addLightHourValue("20")
                .addTemperatureValue("28").addLightHourValue("20")
                .addTemperatureValue("24").addLightHourValue("20")
                .addTemperatureValue("24").addLightHourValue("18")
                .addTemperatureValue("24").addLightHourValue("18")
                .addTemperatureValue("24").addLightHourValue("18")
                .addTemperatureValue("22").addLightHourValue("18")
                .addTemperatureValue("22").addLightHourValue("18")
                .addTemperatureValue("22").addLightHourValue("16")
                .addTemperatureValue("22").addLightHourValue("16")
                .addTemperatureValue("22").addLightHourValue("16")
                .addTemperatureValue("22").addLightHourValue("16")
                .addTemperatureValue("22").addLightHourValue("16")
                .addTemperatureValue("19").addLightHourValue("16")
                .addTemperatureValue("19").addLightHourValue("16")
                .addTemperatureValue("19").addLightHourValue("16")
                .addTemperatureValue("19").addLightHourValue("16")
                .addTemperatureValue("19").addLightHourValue("16")
                .addTemperatureValue("19").addLightHourValue("16")
        );

        // Read with a raw ObjectMap class like the custom incubation data; the key string must
        // match saveCustomBruderDatas exactly.
        customBruderDatas = json.fromJson(ObjectMap.class,  preferencesManager.getString("Custom Bruder Data"));
        // An empty map replaces a null parse result so lookups in getBruderHelper and key listing
        // work without checks.
        if(customBruderDatas == null) customBruderDatas = new ObjectMap<>();
    }

    /**
     * Writes the whole custom incubation map under the same key the constructor reads; callers
     * change customIncubationDatas directly and then call this.
     */
    public void saveCustomIncubations(){
        preferencesManager.putString("Custom Incubation Data", json.toJson(customIncubationDatas));
    }

    /**
     * Writes the whole custom Bruder map under the key setBruderHelperArrays reads back.
     */
    public void saveCustomBruderDatas(){
        preferencesManager.putString("Custom Bruder Data", json.toJson(customBruderDatas));
    }

    /**
     * Looks only in the custom map; a built-in type name returns null here unless a custom entry
     * with that name exists.
     */
    public IncubationData getCustomIncubationData(String key){
        return customIncubationDatas.get(key);
    }

    /**
     * Looks only in the custom map and returns null for a missing key.
     */
    public BruderData getCustomBruderData(String key){
        return customBruderDatas.get(key);
    }

    /**
     * Builds a new Array of the custom names on each call; ObjectMap keeps no insertion order, so
     * the order of names is not fixed.
     */
    public Array<String> getCustomIncubations(){
        return customIncubationDatas.keys().toArray();
    }

    /**
     * Same as getCustomIncubations but for the custom Bruder map; each call returns a new Array.
     */
    public Array<String> getCustomBruderDatas(){
        return customBruderDatas.keys().toArray();
    }


    //family
    private void loadFamilies(){
        // Stored under the Family class's simple name; updateFamily and moveFamilyUp write to that
        // same key.
        families = json.fromJson(ArrayList.class,  preferencesManager.getString(Family.class.getSimpleName()));
        // An empty list replaces a null parse result, so getFamily and updateFamily can always
        // iterate.
        if(families == null) families = new ArrayList<>();
    }

    //incubator
    private void loadIncubators(){
        // Read as a raw ArrayList; element types are not given here and depend on the stored JSON
        // and the Json configuration.
        incubators = json.fromJson(ArrayList.class,  preferencesManager.getString(Incubator.class.getSimpleName()));
        // With an empty list the loop below does not run, so nothing is written back.
        if(incubators == null) incubators = new ArrayList<>();
        // Normalizes stored incubations: any whose type is the empty string is given the CHICKEN
        // type name, so getIncubationHelper later finds the built-in CHICKEN table for it.
        for (Incubator incubator : incubators){
            // Only an incubator that reports a current task has its current incubation checked.
            if(incubator.hasCurrentTask()){
                if(incubator.getCurrentIncubation().getType().equals("")){
                    incubator.getCurrentIncubation().setType(Tag.FamilyType.CHICKEN.name());
                }
            }
            // Past incubations are checked whether or not there is a current task.
            for (Incubation incubation : incubator.getLastIncubations()) {
                if(incubation.getType().equals("")){
                    incubation.setType(Tag.FamilyType.CHICKEN.name());
                }
            }
            // Inside the loop, so the whole list is written once for every incubator; with three
            // incubators the same list is written three times, the last write holding every
            // filled-in type.
            saveIncubators();
        }
    }
    private void loadBruders(){
        // Unlike loadIncubators, no field is normalized after loading Bruder objects.
        bruders = json.fromJson(ArrayList.class,  preferencesManager.getString(Bruder.class.getSimpleName()));
        if(bruders == null) bruders = new ArrayList<>();
    }
    public void saveIncubators(){
        // Serializes the whole list under the Incubator simple-name key that loadIncubators reads.
        preferencesManager.putString(Incubator.class.getSimpleName(), json.toJson(incubators));
    }
    public void saveBruders(){
        // Serializes the whole list under the Bruder simple-name key that loadBruders reads.
        preferencesManager.putString(Bruder.class.getSimpleName(), json.toJson(bruders));
    }

    //finances
    private void loadFinances(){
        // Read as a raw libgdx Array under the Finance simple-name key; an empty Array replaces a
        // null result.
        finances = json.fromJson(Array.class, preferencesManager.getString(Finance.class.getSimpleName()));
        if(finances == null) finances = new Array<>();
    }

    /**
     * Returns the live Array, not a copy; saveFinances later sorts this same object.
     */
    public Array<Finance> getFinances() {
        return finances;
    }

    public void saveFinances(){
        // Sorting happens in place before writing, so the Array callers hold from getFinances is
        // reordered too and stays in FinancesComparator order after each save.
        finances.sort(new FinancesComparator());
        preferencesManager.putString(Finance.class.getSimpleName(), json.toJson(finances));
    }

    //parameters
    public void loadFamily(Family familyActive) {
        // Must be assigned before the loop, because loadParameters builds its keys through getTag,
        // which reads familyActive.
        this.familyActive = familyActive;

        // A fresh map drops the previous family's series, so references obtained earlier from
        // getParameter keep pointing at the old family's data.
        param = new OrderedMap<>();
        for (Tag.FamilyParameter parameter : Tag.FamilyParameter.values()) {
            // Loads one series per FamilyParameter value, so after this call getParameter returns
            // a non-null map for every parameter.
            param.put(parameter, loadParameters(parameter));
        }
    }

    /**
     * Matches the whole ID, so "7" does not match "17". The result is null when none match.
     */
    public Family getFamily(String familyId){
        // Linear scan over every family, deleted ones included; if two families share an ID the
        // earlier one in the list is returned.
        for (int i = 0; i<families.size(); i++){
            if(families.get(i).getFamilyID().equals(familyId))
                return families.get(i);
        }
        return null;
    }

    /**
     * Keys are kept ascending by loadParameters and updateParameter, so the first ordered key is
     * the smallest date. Example: EGGS keys 100, 200, 300 give 100; an empty EGGS series gives
     * null. Requires loadFamily to have run.
     */
    public Long getFirstDate(){
        return getParameter(Tag.FamilyParameter.EGGS).size != 0 ? getParameter(Tag.FamilyParameter.EGGS).orderedKeys().first() : null;
    }

    /**
     * Returns the last ordered key, the largest date when keys are sorted: with keys 100, 200,
     * 300, size is 3 and index 2 gives 300. An empty series gives null.
     */
    public Long getEndDate(){
        return getParameter(Tag.FamilyParameter.EGGS).size != 0 ? getParameter(Tag.FamilyParameter.EGGS).orderedKeys().get(getParameter(Tag.FamilyParameter.EGGS).size - 1) : null;
    }

    /**
     * A null parameter returns null instead of reaching the map. The returned map is the live
     * series, so edits through it skip the sorting and saving that updateParameter does.
     */
    public OrderedMap<Long, String> getParameter(Tag.FamilyParameter parameter){
        return parameter == null ? null : param.get(parameter);
    }

    /**
     * Writes the entire series, not only the changed entry, under the key getTag builds for the
     * active family.
     */
    private void saveParameterArray(Tag.FamilyParameter parameter, OrderedMap<Long, String> map){
        preferencesManager.putString(getTag(parameter), json.toJson(map));
    }

    /**
     * The raw OrderedMap class leaves key and value types to the stored JSON, hence the unchecked
     * suppression.
     */
    @SuppressWarnings("unchecked")
    private OrderedMap<Long, String> loadParameters(Tag.FamilyParameter parameter) {
        OrderedMap<Long, String> map = json.fromJson(OrderedMap.class, preferencesManager.getString(getTag(parameter)));
        if(map == null) map = new OrderedMap<>();
        // OrderedMap iterates in the order of its orderedKeys array, and sorting that array in
        // place makes iteration ascending by date. Example: keys stored as 300, 100, 200 become
        // 100, 200, 300.
        sort.sort(map.orderedKeys());
        return map;
    }

    /**
     * Joins the parameter name and the active family ID with an underscore; for EGGS and family ID
     * "7" the key is "EGGS_7". getFullArrayParameter builds the same form for any family ID.
     */
    private String getTag(Tag.FamilyParameter parameter){
        return parameter.name() + "_" + familyActive.getFamilyID();
    }

    public void updateParameter(Tag.FamilyParameter parameter, Long date, String value) {
        // Putting an existing date replaces its value and keeps its position; a new date is
        // appended to the end of the ordered keys.
        param.get(parameter).put(date, value);
        // Re-sorting moves an appended date into place. Example: keys 100, 300 plus a new 200
        // become 100, 300, 200 after the put and 100, 200, 300 after this sort, which keeps
        // getFirstDate and getEndDate correct.
        sort.sort(param.get(parameter).orderedKeys());
        // Saves immediately, so each update rewrites the whole series for the active family.
        saveParameterArray(parameter, param.get(parameter));
    }

    /**
     * Three cases: newFamily null removes oldFamily; oldFamily null adds newFamily with the next
     * ID from preferences; otherwise newFamily takes oldFamily's ID and place. For the replace
     * case oldFamily must be in the list, since indexOf returns -1 otherwise and set then throws.
     * Every case ends by writing the full list.
     */
    public void updateFamily(Family oldFamily, Family newFamily){
        if(newFamily == null) families.remove(oldFamily);
        else if (oldFamily == null) {
            // The ID comes from preferences rather than from the list, so a new family gets it
            // even when earlier families have been removed.
            newFamily.setFamilyID(preferencesManager.getNextID());
            families.add(newFamily);
        }
        else {
            // Keeping the old ID keeps the family's parameter series reachable, because their
            // storage keys are built from that ID.
            newFamily.setFamilyID(oldFamily.getFamilyID());
            families.set(families.indexOf(oldFamily), newFamily);
        }
        preferencesManager.putString(Family.class.getSimpleName(), json.toJson(families));
    }

    /**
     * Moves the family towards the end of the list by swapping it with the next family that is not
     * marked deleted. Example: for A, B (deleted), C and moving A, index is 0, the scan skips B
     * and stops at C, so the swap gives C, B, A.
     */
    public void moveFamilyUp(Family family) {
        // targetIndex starts at the adjacent slot, so if every later family is deleted the swap
        // still uses that adjacent deleted entry. The family must be present and not last:
        // otherwise index is -1 or targetIndex equals the list size and the swap throws.
        int index = families.indexOf(family), targetIndex = index + 1;
        for (int i = targetIndex; i<families.size(); i++){
            if(!families.get(i).isDeleted()) {
                targetIndex = i;
                break;
            }
        }
        Collections.swap(families, index, targetIndex);
        // Writes the reordered list under the same key loadFamilies reads.
        preferencesManager.putString(Family.class.getSimpleName(), json.toJson(families));
    }

    public void addIncubator(Incubator incubator) {
        // Memory only; call saveIncubators to persist the new incubator.
        incubators.add(incubator);
    }

    public void addBruder(Bruder bruder) {
        // Memory only; call saveBruders to persist the new Bruder.
        bruders.add(bruder);
    }

    public void removeIncubator(Incubator incubator) {
        // Removes by equality and does not write; saveIncubators must follow for the removal to
        // persist.
        incubators.remove(incubator);
    }

    public void removeBruder(Bruder bruder) {
        // Removes by equality and does not write; saveBruders must follow for the removal to
        // persist.
        bruders.remove(bruder);
    }

    /**
     * Chooses schedule data by the incubation's type name: built-in first, then custom, then a new
     * empty IncubationData with that name. A custom entry named like a built-in type, such as
     * CHICKEN, is therefore never used here.
     */
    public IncubationHelper getIncubationHelper(Incubation incubation){
        if(incubationDatas.containsKey(incubation.getType())){
            return new IncubationHelper(incubation, incubationDatas.get(incubation.getType()), dateUtils);
        } else if(customIncubationDatas.containsKey(incubation.getType())){
            return new IncubationHelper(incubation, customIncubationDatas.get(incubation.getType()), dateUtils);
        } else {
            // The fallback IncubationData is created on each call and is not stored in either map.
            return new IncubationHelper(incubation, new IncubationData(incubation.getType()), dateUtils);
        }
    }

    /**
     * Same lookup order as getIncubationHelper, using the task's type name: built-in Bruder data,
     * then custom, then a new empty BruderData.
     */
    public BruderHelper getBruderHelper(BruderTask task){
        if(bruderDatas.containsKey(task.getType())){
            return new BruderHelper(task, bruderDatas.get(task.getType()), dateUtils);
        } else if (customBruderDatas.containsKey(task.getType())){
            return new BruderHelper(task, customBruderDatas.get(task.getType()), dateUtils);
        } else {
            // This fallback is also built per call and never added to either map.
            return new BruderHelper(task, new BruderData(task.getType()), dateUtils);
        }
    }

    /**
     * Delegates to preferences on each call; nothing is cached here.
     */
    public boolean showRate(){
        return preferencesManager.showRate();
    }

    /**
     * Delegates to preferences; this class keeps no rating state of its own.
     */
    public void rateDisable() {
        preferencesManager.rateDisable();
    }

    /**
     * Reads a series for any family ID without calling loadFamily, and does not store it in param.
     * The key has the same form as getTag, for example "EGGS_12" for EGGS and ID "12".
     */
    public OrderedMap<Long, String> getFullArrayParameter(Tag.FamilyParameter parameter, String familyId) {
        String key = parameter.name() + "_" + familyId;
        // Unlike loadParameters, the keys are not re-sorted here, so the map iterates in whatever
        // order it was stored.
        OrderedMap<Long, String> map = json.fromJson(OrderedMap.class, preferencesManager.getString(key));
        // A missing or unparsable entry yields a new empty map, so callers can iterate without
        // checking for null.
        if(map == null) return new OrderedMap<>();
        return map;
    }
}
