/*
 * Drives the finance screen as a user would, then checks FinanceFilter, getFinancesDiagramItems,
 * getFinanceNextPeriodDate and FinanceDiagramItem sums directly. Entries are built by finance and
 * stored through addFinance; screens are reached with showFinancesScreen and always worked on
 * through top, the dialog on top. Widgets are found by their exact label text under a root, and a
 * tap clicks the label's parent. Totals are read from the label next to a row's name, with
 * expenses shown negative.
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.calrinor.eggscounter.TestApp.day;
import static ru.calrinor.eggscounter.TestApp.t;
import static ru.calrinor.eggscounter.TestApp.top;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;

import ru.calrinor.eggscounter.gui.MyDialog;
import ru.calrinor.eggscounter.objects.finances.Finance;
import ru.calrinor.eggscounter.objects.finances.FinanceDiagramItem;
import ru.calrinor.eggscounter.objects.finances.FinanceFilter;

/**
 * The finance screen's jobs as a user does them, then the rules they rest on. Dates are local
 * midnights from java.time in the default zone.
 */
public class FinanceTest {
    /**
     * Fixed once when the class loads.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private static Finance finance(boolean income, float cost, long date, int... keys) {
        // Builds an entry from an income flag, a positive cost, a date and integer key codes; the
        // title is "f" plus the float cost, so a cost of 12 gives "f12.0".
        Finance f = new Finance();
        f.setIncome(income);
        f.setCost(cost);
        f.setDate(date);
        f.setTitle("f" + cost);
        for (int k : keys) f.addKey(k);
        f.finalizePurchase();
        return f;
    }

    private static void add(Finance... finances) {
        TestApp.run(() -> {
            // Each entry goes into the logic in argument order, all in one TestApp.run.
            for (Finance f : finances) TestApp.app.logic.addFinance(f);
        });
    }

    private static void open() {
        TestApp.run(() -> TestApp.app.showFinancesScreen());
    }

    /** The first actor of the type under root whose text is exactly text (any, for null). */
    private static <T extends Actor> T in(Actor root, Class<T> type, String text) {
        // A null text accepts any actor of the type, which finds the first TextField.
        return TestApp.run(() -> TestApp.find(root, type, text == null ? a -> true : TestApp.hasText(text)));
    }

    /** Taps the widget holding the label with exactly this text. */
    private static void tap(Actor root, String text) {
        Label label = in(root, Label.class, text);
        // The text doubles as the failure message, so a missing widget is named.
        assertNotNull(text, label);
        TestApp.click(label.getParent());
    }

    /** The amount printed left of a totals row's name, e.g. the net total. */
    private static String total(Actor view, String key) {
        Label name = in(view, Label.class, t(key));
        // The amount is the sibling just before the name label in the same parent, found by
        // identity.
        return TestApp.run(() -> ((Label) name.getParent().getChildren().get(name.getParent().getChildren().indexOf(name, true) - 1)).getText().toString());
    }

    /** The view's row of tab buttons sits in its content table, the filter button next. */
    private static Actor filterButton(Actor view) {
        Label tab = in(view, Label.class, t("day").toUpperCase());
        // Three parents up from the day tab's label is the container whose child 1 is taken as the
        // filter button.
        return TestApp.run(() -> tab.getParent().getParent().getParent().getChildren().get(1));
    }

    private static Actor plusButton(Actor view) {
        TextButton prev = in(view, TextButton.class, "<");
        // The "+" button is taken as child 1 of the "<" button's parent.
        return TestApp.run(() -> prev.getParent().getChildren().get(1));
    }

    private static MyDialog openAdd() {
        // The form opened by "+" becomes the new top dialog.
        TestApp.click(plusButton(top()));
        return top();
    }

    private static void fill(MyDialog form, String title, String cost) {
        // The title goes into the form's first TextField; the cost is keyed into the picker one
        // character at a time, the dot included.
        TestApp.run(() -> TestApp.find(form, TextField.class, a -> true).setText(title));
        tap(form, t("financesCost"));
        MyDialog picker = top();
        for (char c : cost.toCharArray()) tap(picker, String.valueOf(c));
        tap(picker, t("ok"));
        // Fifteen frames run before the form is used again.
        TestApp.frames(15);
    }

    @Test
    public void viewsShowBarsTotalsAndOpenFinerViews() {
        TestApp.reset();
        // An expense of 25 on the 1st of this month and an income of 40 today; last year an
        // expense of 10 in March and an income of 60 in September.
        int last = TODAY.getYear() - 1;
        add(finance(false, 25, day(TODAY.withDayOfMonth(1)), 11), finance(true, 40, day(TODAY), 15),
                finance(false, 10, day(last, 3, 5), 13), finance(true, 60, day(last, 9, 20), 14));
        open();
        MyDialog view = top();
        // The opening view shows this month: 40 − 25 = 15.
        assertEquals("15", total(view, "financeStatTotalSum"));
        assertEquals("-25", total(view, "finances11"));
        assertEquals("40", total(view, "finances15"));
        // the view scrolls: its content sits in a ScrollPane
        Label dayTab = in(view, Label.class, t("day").toUpperCase());
        assertTrue(TestApp.run(() -> {
            for (Actor a = dayTab; a != null; a = a.getParent())
                if (a instanceof ScrollPane) return true;
            return false;
        }));

        tap(view, t("year").toUpperCase());
        view = top();
        // The year view sums every year: 15 + (60 − 10) = 65.
        assertEquals("65", total(view, "financeStatTotalSum"));
        // a year column opens all months of that year
        tap(view, String.valueOf(last));
        view = top();
        // Last year alone: 60 − 10 = 50.
        assertEquals("50", total(view, "financeStatTotalSum"));
        assertNotNull(in(view, Label.class, TestApp.app.locales.getShortMonthString(day(last, 3, 5))));
        assertNotNull(in(view, Label.class, TestApp.app.locales.getShortMonthString(day(last, 9, 20))));
        TextButton prev = in(view, TextButton.class, "<");
        // Last year holds the first entry, so there is no earlier period to open.
        assertFalse(TestApp.run(() -> prev.isVisible()));
        // next year, then this month's column opens the day view
        TestApp.click(in(view, TextButton.class, TODAY.getYear() + ">"));
        view = top();
        assertEquals("15", total(view, "financeStatTotalSum"));
        tap(view, TestApp.app.locales.getShortMonthString(day(TODAY)));
        view = top();
        // The day view lists the month's two entries.
        assertNotNull(in(view, Label.class, t("financeListOfPurchases").toUpperCase() + " (2)"));
        assertEquals("15", total(view, "financeStatTotalSum"));
    }

    @Test
    public void addIncomeAndExpenseUpToTheFreeLimit() {
        TestApp.reset();
        // A quail flock named "hens", used later for the expense.
        String hens = TestApp.run(() -> TestApp.family("hens", Tag.FamilyType.QUAIL, 0).getFamilyID());
        open();
        MyDialog form = openAdd();
        tap(form, t("financesIncome"));
        // An income of 40 with keys 14 and 22, its bird type set to chicken.
        fill(form, "Chicks", "40");
        tap(form, t("finances14"));
        tap(form, t("finances22"));
        tap(form, t("familyType"));
        tap(form, TestApp.app.locales.getBirdName(Tag.FamilyType.CHICKEN));
        tap(form, t("ok").toUpperCase());
        form = openAdd();
        // An expense of 12.5 with key 11, bound to the flock Hens.
        fill(form, "Hay", "12.5");
        tap(form, t("finances11"));
        tap(form, t("selectFamilyMessage").toUpperCase());
        tap(top(), "Hens");
        TestApp.frames(15);
        tap(form, t("ok").toUpperCase());
        // 40 − 12.5 = 27.5.
        assertEquals("27.5", total(top(), "financeStatTotalSum"));

        // a new start reads them back
        TestApp.run(() -> TestApp.app.load());
        Array<Finance> saved = TestApp.run(() -> TestApp.app.logic.getFinancesDiagramItems(3, null, day(TODAY)).first().getFinances());
        // The order of the two entries isn't fixed, so each is picked by its income flag.
        Finance hay = saved.get(saved.get(0).isIncome() ? 1 : 0), chicks = saved.get(saved.get(0).isIncome() ? 0 : 1);
        assertEquals("Chicks", chicks.getTitle());
        assertEquals(40, chicks.getCost(), 0);
        assertEquals("[14, 22]", java.util.Arrays.toString(chicks.getParams()));
        assertEquals(Tag.FamilyType.CHICKEN, chicks.getFamilyType());
        assertEquals(-12.5, hay.getCost(), 0);
        assertEquals(day(TODAY), hay.getDate());
        assertEquals(11, hay.getType());
        assertEquals(hens, hay.getFamilyID());
        // The expense takes the bird type of the chosen flock, quail.
        assertEquals(Tag.FamilyType.QUAIL, hay.getFamilyType());

        // the free version stops at 50 entries and offers the purchase
        for (int i = 0; i < 48; i++) add(finance(false, 1, day(TODAY)));
        TestApp.run(() -> TestApp.app.showFinancesScreen());
        Actor plus = plusButton(top());
        TestApp.click(plus);
        // At the limit "+" opens the purchase dialog, not a form, and the count stays at 50.
        assertNotNull(in(top(), Label.class, t("purchasesRestore")));
        assertNull(in(top(), TextField.class, null));
        assertEquals(50, (int) TestApp.run(() -> TestApp.app.logic.getFinancesSize()));
        TestApp.setPaid();
        // Once paid, the same button opens the form.
        TestApp.click(plus);
        assertNotNull(in(top(), TextField.class, null));
    }

    @Test
    public void listDetailsAndDeleteAfterConfirm() {
        TestApp.reset();
        // An expense of 12 with keys 11 and 21, and an income of 30.
        add(finance(false, 12, day(TODAY), 11, 21), finance(true, 30, day(TODAY), 15));
        open();
        tap(top(), t("financeListOfPurchases").toUpperCase() + " (2)");
        tap(top(), "f12.0");
        MyDialog info = top();
        // The details show key 21's name and the signed cost.
        assertNotNull(in(info, Label.class, t("finances21")));
        assertNotNull(in(info, Label.class, "-12"));
        // Delete in the details dialog asks for confirmation first.
        tap(info, t("delete").toUpperCase());
        MyDialog confirm = top();
        tap(confirm, t("delete"));
        TestApp.frames(20);
        // After twenty frames the confirmation dialog has left the stage and one entry remains.
        assertNull(TestApp.run(() -> confirm.getStage()));
        assertEquals(1, (int) TestApp.run(() -> TestApp.app.logic.getFinancesSize()));
        assertNull(in(top(), Label.class, "f12.0"));
        assertNotNull(in(top(), Label.class, "f30.0"));
    }

    @Test
    public void filterNarrowsResetsAndKeepsItsChangesOnBack() {
        TestApp.reset();
        String hens = TestApp.run(() -> TestApp.family("hens", Tag.FamilyType.CHICKEN, 0).getFamilyID());
        // Feed: chicken expense of 25 with keys 11 and 21; chicks: quail income of 40; pills:
        // chicken expense of 5 bound to the flock hens.
        Finance feed = finance(false, 25, day(TODAY), 11, 21), chicks = finance(true, 40, day(TODAY), 14, 22),
                pills = finance(false, 5, day(TODAY), 13);
        feed.setFamilyType(Tag.FamilyType.CHICKEN);
        chicks.setFamilyType(Tag.FamilyType.QUAIL);
        pills.setFamilyType(Tag.FamilyType.CHICKEN);
        pills.setFamilyID(hens);
        add(feed, chicks, pills);
        open();
        TestApp.click(filterButton(top()));
        tap(top(), t("financesExpense"));
        tap(top(), t("finances11"));
        tap(top(), t("ok").toUpperCase());
        // Expense with key 11 leaves only feed: −25.
        assertEquals("-25", total(top(), "financeStatTotalSum"));
        TestApp.click(filterButton(top()));
        tap(top(), t("financesFilterReset").toUpperCase());
        // After reset all three count: 40 − 25 − 5 = 10.
        assertEquals("10", total(top(), "financeStatTotalSum"));
        TestApp.click(filterButton(top()));
        tap(top(), t("financesIncome"));
        // Leaving with the back button keeps the income choice, so only chicks' 40 is left.
        TestApp.click(top().getBackButton());
        assertEquals("40", total(top(), "financeStatTotalSum"));
        // one bird type
        TestApp.click(filterButton(top()));
        tap(top(), t("financesIncome"));
        tap(top(), TestApp.app.locales.getBirdName(Tag.FamilyType.QUAIL));
        tap(top(), t("ok").toUpperCase());
        assertEquals("40", total(top(), "financeStatTotalSum"));
        // one flock instead of the bird type
        TestApp.click(filterButton(top()));
        MyDialog filter = top();
        tap(filter, t("family"));
        tap(filter, t("selectFamilyMessage").toUpperCase());
        tap(top(), "Hens");
        TestApp.frames(15);
        tap(filter, t("ok").toUpperCase());
        // Pills is the only entry bound to Hens: −5.
        assertEquals("-5", total(top(), "financeStatTotalSum"));
    }

    private static String items(int period, FinanceFilter filter, long date) {
        // Renders each bar as its local date, "=", and its sum, separated by spaces; no bars give
        // "".
        StringBuilder s = new StringBuilder();
        for (FinanceDiagramItem item : TestApp.run(() -> TestApp.app.logic.getFinancesDiagramItems(period, filter, date)))
            s.append(Instant.ofEpochMilli(item.getDate()).atZone(ZoneId.systemDefault()).toLocalDateTime().toLocalDate())
                    .append('=').append(item.getSum()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void diagramItemsSplitByDayMonthAndYearFromTheFirstEntry() {
        TestApp.reset();
        assertEquals("", items(3, null, day(TODAY)));
        add(finance(true, 100, day(2024, 2, 10), 14), finance(false, 10, day(2023, 3, 5), 11),
                finance(true, 30, day(2023, 3, 5), 15), finance(true, 7, day(2023, 3, 6)), finance(false, 4, day(2023, 11, 20), 13));
        // Days of March 2023: 30 − 10 = 20 on the 5th and 7 on the 6th; days without entries get
        // no bar.
        assertEquals("2023-03-05=20.0 2023-03-06=7.0", items(1, null, day(2023, 3, 31)));
        // Months of 2023: March 20 + 7 = 27, November −4; months without entries are skipped.
        assertEquals("2023-03-01=27.0 2023-11-01=-4.0", items(2, null, day(2023, 12, 31)));
        assertEquals("2023-03-01=27.0", items(2, null, day(2023, 3, 31)));
        // The first year's bar starts at the first entry: 20 + 7 − 4 = 23, then 100 for 2024.
        assertEquals("2023-03-05=23.0 2024-01-01=100.0", items(3, null, day(2024, 12, 31)));
        assertEquals("", items(1, null, day(2023, 2, 28)));
        FinanceFilter incomes = new FinanceFilter();
        incomes.setIsIncome(true);
        // Incomes only: 30 + 7 = 37 in 2023.
        assertEquals("2023-03-05=37.0 2024-01-01=100.0", items(3, incomes, day(2024, 12, 31)));
        assertEquals("2023-03-01=37.0", items(2, incomes, day(2023, 12, 31)));
        // midnight is kept for the first year and every month start
        assertEquals(day(2023, 3, 5), (long) TestApp.run(() -> TestApp.app.logic.getFinancesDiagramItems(3, null, day(TODAY)).first().getDate()));
    }

    @Test
    public void filterMatchesWithinAGroupAndAcrossGroups() {
        // hens is an expense with keys 11, 21 and 32, chicken type and flock "7"; sale is an
        // income with keys 14 and 22.
        Finance hens = finance(false, 1, 0, 11, 21, 32), sale = finance(true, 1, 0, 14, 22);
        hens.setFamilyType(Tag.FamilyType.CHICKEN);
        hens.setFamilyID("7");
        FinanceFilter f = new FinanceFilter();
        // An empty filter matches everything.
        assertTrue(f.match(hens) && f.match(sale));
        f.switchFilter(11);
        f.switchFilter(14);
        // With 11 and 14 both on, either key is enough.
        assertTrue(f.match(hens) && f.match(sale));
        f.switchFilter(21);
        // Adding 21 also requires it, so sale, which has 22, drops out.
        assertTrue(f.match(hens));
        assertFalse(f.match(sale));
        f.switchFilter(21);
        f.switchFilter(33);
        // With only 33 on, neither entry has it.
        assertFalse(f.match(hens) || f.match(sale));
        f.switchFilter(33);
        f.setIsIncome(true);
        assertFalse(f.match(hens));
        assertTrue(f.match(sale));
        f.setIsIncome(false);
        f.setFamilyType(Tag.FamilyType.CHICKEN);
        assertTrue(f.match(hens));
        f.setFamilyType(null);
        f.setFamilyID("7");
        assertTrue(f.match(hens));
        // With flock "7" required, an entry without a flock fails, as does a different flock ID.
        assertFalse(f.match(finance(false, 1, 0, 11)));
        f.setFamilyID("8");
        assertFalse(f.match(hens));
    }

    private static Long next(boolean forward, int period, long date) {
        return TestApp.run(() -> TestApp.app.logic.getFinanceNextPeriodDate(forward, period, date));
    }

    @Test
    public void nextPeriodStopsAtTodayAndAtTheFirstEntry() {
        TestApp.reset();
        // No entries, no earlier period.
        assertNull(next(false, 1, day(TODAY)));
        // A single entry on 5 March 2023 bounds backward stepping.
        add(finance(false, 1, day(2023, 3, 5)));
        assertNull(next(true, 1, day(TODAY)));
        // Forward by month lands on the next month's end, 30 April; by year, on 31 December of the
        // next year.
        assertEquals(day(2023, 4, 30), (long) next(true, 1, day(2023, 3, 5)));
        assertEquals(day(2024, 12, 31), (long) next(true, 2, day(2023, 12, 31)));
        // Stepping forward into the current period gives today, not the period's end.
        assertEquals(day(TODAY), (long) next(true, 1, day(TODAY.minusMonths(1))));
        assertEquals(day(TODAY), (long) next(true, 2, day(TODAY.minusYears(1))));
        // Backward from April gives 31 March; from March, which holds the first entry, null.
        assertEquals(day(2023, 3, 31), (long) next(false, 1, day(2023, 4, 30)));
        assertNull(next(false, 1, day(2023, 3, 31)));
        assertNull(next(false, 1, day(2023, 3, 5)));
        // Backward by year from 2024 gives 31 December 2023, and from 2023 null.
        assertEquals(day(2023, 12, 31), (long) next(false, 2, day(2024, 6, 1)));
        assertNull(next(false, 2, day(2023, 12, 31)));
        // Period 3 has no next period either way.
        assertNull(next(true, 3, day(2023, 3, 5)));
        assertNull(next(false, 3, day(TODAY)));
    }

    @Test
    public void diagramItemSumIsSigned() {
        FinanceDiagramItem item = new FinanceDiagramItem();
        // An empty item sums to 0; expenses subtract and incomes add: −20 + 50.5 = 30.5.
        assertEquals(0, item.getSum(), 0);
        item.addFinance(finance(false, 20, 0));
        assertEquals(-20, item.getSum(), 0);
        item.addFinance(finance(true, 50.5f, 0));
        assertEquals(30.5, item.getSum(), 0);
    }
}
